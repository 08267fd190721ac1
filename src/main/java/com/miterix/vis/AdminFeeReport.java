/*
 * Shows the fee figures for one standard chosen by an admin. On creation a first background task
 * fetches all standards with the stored credentials and fills a spinner whose first item is a
 * placeholder; choosing any other item builds a second URL with that standard's code and starts a
 * second task. That task reads collected and total amounts from the response, and the UI shows the
 * first entry's values together with a due amount computed as total minus collected. Both tasks
 * share the progress-dialog and response-string fields, and spinner positions map directly onto
 * the parallel code and name arrays.
 */
package com.miterix.vis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminFeeReport extends Activity {

	// Getting username password from SP variable...
	SharedPreferences sp;
	SharedPreferences cc;

	// Variable declaration for spinner list...........
	String std_name[];
	/**
	 * Same indexes as std_name, so the spinner position picks the code; index 0 holds the
	 * placeholder code.
	 */
	String std_code[];
	String sel_std_code;

	String collected_amt[];
	/**
	 * Set to null at the start of each fee fetch, so null here means the last request or parse
	 * failed before allocation.
	 */
	String tot_amt[];
	
	String sub_name[];
	String sub_code[];
	String sub_validation[];

	ImageView img_back;
	TextView txt_collectedfee;
	TextView txt_total;
	TextView txt_duefee;

	Spinner sp_month;
	Spinner sp_standard;
	String due_amt;
	/**
	 * Static, so it is shared by every instance of this activity.
	 */
	static ArrayAdapter<String> adapter;
	

	// Variable initialization for GetData function//
	// URL to get JSON array data...............
	private String url_total = "";
	private String jsonStr = "";

	private String url_std_list = "";
	private String url_load_data = "";
	private String url_final = "";

	// JSON variable decalration
	private static final String TAG_STANDARD_NAME = "standard_name";
	private static final String TAG_STANDARD_CODE = "standard_code";

	private static final String TAG_COLLECTED_AMT = "collectedamount";
	private static final String TAG_TOTAL_AMT = "totalamount";


	// Progress dialogue..........................
	private ProgressDialog pdialog;

	/**
	 * Only starts the standards fetch; the fee fetch waits until a real spinner item is selected.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admin_fee_report);

		// Parsing data to SP variable..................
		sp = getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		cc = getSharedPreferences("CC", Context.MODE_PRIVATE);

		// Referencing controls to java.................
		sp_standard = (Spinner) findViewById(R.id.sp_standard);

		img_back = (ImageView) findViewById(R.id.img_back);
		txt_collectedfee = (TextView) findViewById(R.id.txt_collectedfee);

		txt_duefee = (TextView) findViewById(R.id.txt_duefee);
		txt_total = (TextView) findViewById(R.id.txt_total);

		// onClickListener for back button....
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	
		// url to get all standard....................
		url_std_list = "http://203.0.113.10/VIS/jaxrs/standard/getAllStandards?username="
				+ Uri.encode(sp.getString("Username", ""))
				+ "&password="
				+ Uri.encode(sp.getString("Password", ""));
		
		 // url_std_list must be built before this call because the task reads it in
		 // doInBackground.
		 new GetData_Standard().execute();

	}// on create end
	
	
	// Getting final data.............................................Get final data..................Getting final data.........  
		public class GetData_Final extends AsyncTask<Void, Void, Void> {
			
			/**
			 * Assigns the shared pdialog field, replacing any dialog reference the standards task
			 * left there; this dialog can be cancelled by the user.
			 */
			@SuppressLint("NewApi")
			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				pdialog = new ProgressDialog(AdminFeeReport.this);
				pdialog.setMessage("Please wait..");
				pdialog.setCancelable(true);
				pdialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				
				// Cleared first so that a null response or one that is not a JSON array leaves it
				// null, and the UI then blanks the three fields.
				tot_amt = null;
				ServiceHandler sh=new ServiceHandler();
				jsonStr = sh.makeServiceCall(url_final, 1);
				
				if (jsonStr != null) {
					try {
						JSONArray jsonarray = new JSONArray(jsonStr);
						// Both arrays are sized to the response, but only index 0 is displayed.
						collected_amt = new String[jsonarray.length()];
						tot_amt = new String[jsonarray.length()];
						
						for (int i = 0; i < jsonarray.length(); i++) {
							
							JSONObject jsonobj = jsonarray.getJSONObject(i);

							collected_amt[i] = new String();
							tot_amt[i] = new String();

							collected_amt[i] = jsonobj.getString(TAG_COLLECTED_AMT).toString();
							tot_amt[i] = jsonobj.getString(TAG_TOTAL_AMT).toString();
							
						}
					}

					catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					Log.d("ServiceHandler", "Couldn't get any data from the url");
				}

					return null;
			}

			@SuppressLint("NewApi")
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Dismiss the progress dialog

				if (pdialog.isShowing())
					pdialog.dismiss();

				runOnUiThread(new Runnable() {
					@SuppressLint("NewApi")
					@Override
					public void run() {
						// Null means no usable response, so figures from an earlier standard are
						// cleared instead of staying on screen.
						if (tot_amt == null) {
							txt_collectedfee.setText("");
							txt_total.setText("");
							txt_duefee.setText("");
							return;
						}
						
						// Parsed as float; for example a total of "5000" and collected "3200" give
						// "1800.0", because String.valueOf of a float keeps a decimal point.
						due_amt=String.valueOf(Float.parseFloat(tot_amt[0])-Float.parseFloat(collected_amt[0]));
						
						txt_collectedfee.setText(collected_amt[0]);
						txt_total.setText(tot_amt[0]);
						txt_duefee.setText(due_amt);
						Toast.makeText(getApplicationContext(), due_amt, Toast.LENGTH_LONG).show();
					}
				});

			}
		}

	// GetData_Final end.............................................GetData_Final end...........................

	// GetData_Standard.........................................GetData_Standard....................GetData_Standard.............
	public class GetData_Standard extends AsyncTask<Void, Void, Void> {

		@SuppressLint("NewApi")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdialog = new ProgressDialog(AdminFeeReport.this);
			pdialog.setMessage("Please wait..");
			pdialog.setCancelable(true);
			pdialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();
			// Making a request to url and getting response
			jsonStr = sh.makeServiceCall(url_std_list, 1);

			if (jsonStr != null) {
				try {
					JSONArray jsonarray = new JSONArray(jsonStr);
					// One extra slot for the placeholder: with 3 standards from the server both
					// arrays get 4 entries.
					std_code = new String[jsonarray.length() + 1];
					std_name = new String[jsonarray.length() + 1];

					// Index 0 is a placeholder entry, so the JSON index j lags behind i
					for (int i = 0, j = 0; i < jsonarray.length() + 1; i++) {

						// j trails i by one after the placeholder: at i=0 the object at j=0 is
						// read but unused, i=1 takes JSON entry 0, and i=3 takes entry 2 in the
						// 3-standard example.
						JSONObject jsonobj = jsonarray.getJSONObject(j);
						std_code[i] = new String();
						std_name[i] = new String();
						if (i == 0) {
							std_code[i] = "rID";
							std_name[i] = "Select Student";
						} else {
							std_code[i] = jsonobj
									.getString(TAG_STANDARD_CODE).toString();
							std_name[i] = jsonobj
									.getString(TAG_STANDARD_NAME).toString();
							j++;
						}// else end

					}// for end
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				Log.d("ServiceHandler", "Couldn't get any data from the url");
			}

			return null;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismiss the progress dialog
			if (pdialog.isShowing())
				pdialog.dismiss();

			runOnUiThread(new Runnable() {
				@SuppressLint("NewApi")
				@Override
				public void run() {
					if (std_name == null)
						return;
					// std_name stays null when the fetch or parse failed before allocation, and
					// then the spinner gets no adapter or listener.
					adapter = new ArrayAdapter<String>(AdminFeeReport.this,
							R.layout.spinner_item, std_name);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sp_standard.setAdapter(adapter);

					sp_standard
							.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								public void onItemSelected(
										AdapterView<?> arg0,
										View arg1, int arg2,
										long arg3) {

									// Position 0 is the placeholder, so it only prompts and starts
									// no fetch.
									if (arg2 == 0) {
										Toast.makeText(
												getApplicationContext(), "Please Select Student",
												Toast.LENGTH_SHORT).show();
									}

									else {
										sel_std_code = std_code[arg2]
												.toString();
										Toast.makeText(
												getApplicationContext(), sel_std_code,
												Toast.LENGTH_LONG).show();
										
										
										// The standard code goes into the query as is while the
										// credentials are percent-encoded; each new selection
										// starts a fresh fee task.
										url_final="http://203.0.113.10/VIS/jaxrs/standard/getStandardFeeReport?username="+Uri.encode(sp.getString("Username", ""))+"&password="
												+Uri.encode(sp.getString("Password", ""))+"&standard_code="+sel_std_code;
										new GetData_Final().execute();
									}// else end
								}

								public void onNothingSelected(
										AdapterView<?> arg0) {

								}

								
								
							});// setOnItemSelectedListener end
				}
			});

		}
	}

	// GetData_Standard end......................................GetData_Standard end...................GetData_Standard end

}
