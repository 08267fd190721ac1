/*
 * Lets a teacher mark absent roll numbers in a chosen standard. onCreateView builds the
 * standard-list request and runs GetData_Standard, which fills a spinner headed by a placeholder.
 * Choosing a standard clears absent_nos, builds url_final and runs GetData_Final, which reads the
 * class strength and fills a grid with roll numbers 1 to strength. Tapping a grid cell adds or
 * removes its number in absent_nos, which ImageAdapter also reads to colour cells; the submit
 * button joins that list with "|" and shows it. url, url_final and jsonStr are static, so all
 * instances of the fragment share them.
 */
package com.miterix.vis;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherAttendance extends Fragment {
	public TeacherAttendance() {
	}

	private ProgressDialog pdialog;

	private static final String TAG_STANDARD_NAME = "standard_name";
	private static final String TAG_STANDARD_CODE = "standard_code";
	/**
	 * Static, so every instance of this fragment shares it; it is set in onCreateView before the
	 * task reads it.
	 */
	private static String url = "";
	private static String jsonStr = "";
	static ArrayAdapter<String> adapter;
	/**
	 * Both arrays start with only the placeholder, so position 0 exists before the list has
	 * loaded.
	 */
	String std_code[] = { "rID" };
	String std_name[] = { "Select Standard" };
	public String absent_string="";
	public String sel_std_code;
	SharedPreferences sp, cc;
	Spinner sp_std;
	GridView gd;
	String student_nos[];
	String days_count[];

	
	public String attendence="";
	/**
	 * The grid's roll numbers, each preceded by "|", rebuilt in GetData_Final.
	 */
	public String students_numbers="";
	public String count;

	Button btn_sumbmit;
	/**
	 * Number of students in the selected standard. It is 0 when the request or its parse fails,
	 * which gives an empty grid.
	 */
	int strength = 0;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.teacher_attendance,
				container, false);
		sp = getActivity().getSharedPreferences("LoginData",
				Context.MODE_PRIVATE);
		cc = getActivity().getSharedPreferences("CC", Context.MODE_PRIVATE);
		gd = (GridView) rootView.findViewById(R.id.gridView1);

		sp_std = (Spinner) rootView.findViewById(R.id.sp_std);
		btn_sumbmit= (Button) rootView.findViewById(R.id.btn_submit);

		url = "http://203.0.113.1/VIS/jaxrs/standard/getStandard?username="
				+ Uri.encode(sp.getString("Username", "").toString()) + "&password="
				+ Uri.encode(sp.getString("Password", "").toString()) + "&staff_code="
				+ cc.getString("Id_code", "").toString();
		new GetData_Standard().execute();
		
		btn_sumbmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
						   // Joins the absent numbers with "|" and no separator before the first:
						   // ["3","7"] gives "3|7", and an empty list gives an empty string.
						   int i=0;
						   absent_string="";
						   for(String obj:absent_nos)
						   {
							 if(i==0)
							   absent_string=obj;
							 else
							  absent_string=absent_string+"|"+obj;  
							   
						    i++;
						   }
					  Toast.makeText(getActivity(), "abs string :"+absent_string, Toast.LENGTH_LONG).show();
					  Toast.makeText(getActivity(), "total students :"+students_numbers, Toast.LENGTH_SHORT).show();
			}
		});
		
		return rootView;

	}
	/**
	 * Roll numbers marked absent, kept in tap order with no duplicates, since a tap adds a number
	 * only when it isn't already there. The list is cleared on each new standard and is read by
	 * the grid adapter and the submit button.
	 */
	ArrayList<String> absent_nos = new ArrayList<String>();

	public class GetData_Standard extends AsyncTask<Void, Void, Void> {

		@SuppressLint("NewApi")
		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			pdialog = new ProgressDialog(getActivity());
			pdialog.setMessage("Please wait..");
			pdialog.setCancelable(true);
			pdialog.show();

		}

		@Override
		protected Void doInBackground(Void... arg0) {

			ServiceHandler sh = new ServiceHandler();

			// Making a request to url and getting response
			jsonStr = sh.makeServiceCall(url, 1);

			if (jsonStr != null) {
				try {
					JSONArray jsonarray = new JSONArray(jsonStr);

					// One extra slot holds the placeholder at index 0.
					std_code = new String[jsonarray.length() + 1];
					std_name = new String[jsonarray.length() + 1];

					int j=0;
					// j trails i by one, so index i ≥ 1 gets object i-1. optJSONObject returns
					// null instead of throwing when the index is out of range, so for an empty
					// array the i=0 pass reads null without using it and the spinner shows only
					// the placeholder.
					for (int i = 0; i < (jsonarray.length() + 1); i++) {

						JSONObject jsonobj = jsonarray.optJSONObject(j);

						std_code[i] = new String();
						std_name[i] = new String();

						if (i == 0) {
							std_code[i] = "rID";
							std_name[i] = "Select Standard";
						} else {

							std_code[i] = jsonobj.getString(TAG_STANDARD_CODE)
									.toString();

							std_name[i] = jsonobj.getString(TAG_STANDARD_NAME)
									.toString();

							j++;
						}

					}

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

			if (pdialog.isShowing())

				pdialog.dismiss();

			if (getActivity() == null)
				return;

			getActivity().runOnUiThread(new Runnable() {

				@SuppressLint("NewApi")
				@Override
				public void run() {
					// The spinner lists std_name, and the listener maps the chosen position back
					// to std_code at the same index.
					adapter = new ArrayAdapter<String>(getActivity(),
							android.R.layout.simple_spinner_dropdown_item,
							std_name);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sp_std.setAdapter(adapter);

					sp_std.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {

							if (arg2 == 0) {
								Toast.makeText(getActivity(),
										"Please Select Student",
										Toast.LENGTH_SHORT).show();
							} else {

								sel_std_code = std_code[arg2].toString();
								// Marks from the previous standard are dropped before the new grid
								// loads.
								absent_nos.clear();

								Toast.makeText(
										getActivity(),
										cc.getString("Account_Year_Code", "")
												.toString(), Toast.LENGTH_LONG)
										.show();

								url_final = "http://203.0.113.1/VIS/jaxrs/standard/getStandardStrength?username="
										+ Uri.encode(sp.getString("Username", "")
												.toString()) + "&password="
										+ Uri.encode(sp.getString("Password", "")
												.toString())
										+ "&account_year_code="
										+ cc.getString("Account_Year_Code", "")
												.toString() + "&current_standard="
										+ sel_std_code;

								new GetData_Final().execute();

							}

						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {

						}

					});

				}
			});

		}
	}

	private static String url_final = "";

	private static final String TAG_STRENGTH = "strength";

	public class GetData_Final extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			pdialog = new ProgressDialog(getActivity());
			pdialog.setMessage("Please wait..");
			pdialog.setCancelable(true);
			pdialog.show();

		}

		@Override
		protected Void doInBackground(Void... arg0) {

			ServiceHandler sh = new ServiceHandler();

			// Making a request to url and getting response
			jsonStr = sh.makeServiceCall(url_final, 1);

			if (jsonStr != null) {
				try {
					JSONArray jsonarray = new JSONArray(jsonStr);

					// Only the first object's strength is used. An empty array throws here, and
					// the catch sets strength to 0.
					JSONObject jsonobj = jsonarray.getJSONObject(0);

					strength = Integer.parseInt(jsonobj.getString(TAG_STRENGTH)
							.toString());

				} catch (JSONException e) {
					strength = 0;
					e.printStackTrace(); 
				}

			} else {

				strength = 0;
				Log.d("ServiceHandler", "Couldn't get any data from the url");

			}

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);

			if (pdialog.isShowing())

				pdialog.dismiss();

			if (getActivity() == null)
				return;

			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// GRID VIEW
					students_numbers="";
					// Roll numbers are 1..strength as text: strength 3 gives {"1","2","3"} and
					// students_numbers "|1|2|3".
					student_nos = new String[strength];
					for (int i = 0; i < strength; i++) {
						student_nos[i] = "" + (i + 1);
						students_numbers=students_numbers+"|"+student_nos[i];
					}

					// A new adapter is set for each standard, and its cell colours come from
					// absent_nos, which was just cleared.
					gd.setAdapter(new ImageAdapter(student_nos));

					// GRID VIEW CLICK
					gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						

						@Override
						public void onItemClick(AdapterView<?> parent, View v,
								int position, long id) {

							// The tapped cell's text view is recoloured directly, so the change
							// shows at once.
							TextView tv=(TextView)v.findViewById(R.id.txt_item);
							Boolean b=false;
						    int n=0;
							int i=0;
							// n keeps the 1-based index of the match. With absent_nos ["2","5"],
							// tapping 5 gives n=2, and the n-- below turns that into index 1 for
							// remove.
							for(String obj:absent_nos)
							  {
							       i++;
								  if(obj.equals(student_nos[position]))
								  {b=true;n=i;}
							}
							
							if(!b)
							{
								absent_nos.add(student_nos[position]);
								tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.grid_shell_select) );	
							}
							else
							{
							n--;

							Toast.makeText(getActivity(), "Value of removal :"+absent_nos.get(n), Toast.LENGTH_SHORT).show();
							// n is an int, so remove(int) removes by index and takes out the
							// matched number.
							absent_nos.remove(n);
							tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.grid_shell) );
							Toast.makeText(getActivity(), "Removed stack :"+absent_nos, Toast.LENGTH_SHORT).show();
							}
					 	 Toast.makeText(getActivity(), "Selected cells :"+absent_nos, Toast.LENGTH_SHORT).show();


						}
					});

				}
			});

		}
	}

	public class ImageAdapter extends BaseAdapter {

		private String[] student_nos;

		/**
		 * Keeps the array it is given, which shadows the fragment's field of the same name.
		 */
		public ImageAdapter(String[] student_nos) {
			this.student_nos = student_nos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View gridView;

			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// A recycled cell still carries its old background, so the background is always set
			// again below.
			if (convertView == null)
				 {
				     
				// get layout from grid_row.xml
				gridView = inflater.inflate(R.layout.grid_row, null);

			} else {

				gridView = convertView;

			}

			TextView textView = (TextView) gridView
					.findViewById(R.id.txt_item);

			textView.setText(student_nos[position]);
			// The colour follows absent_nos, so a recycled cell shows the right state for its new
			// number.
			textView.setBackgroundDrawable(getResources().getDrawable(
					absent_nos.contains(student_nos[position]) ? R.drawable.grid_shell_select
							: R.drawable.grid_shell));

			return gridView;

		}

		@Override
		public int getCount() {
			return student_nos.length;
		}

		@Override
		public Object getItem(int position) {
			// The click handler reads student_nos by position, so no item object is returned.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

	}
}
