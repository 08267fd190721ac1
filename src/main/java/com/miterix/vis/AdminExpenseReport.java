/*
 * Shows an admin expense report. On creation it builds a request URL from the stored login name
 * and password, then a background task fetches a JSON array of month and expense entries. Every
 * entry except the last fills two parallel arrays that back the list through a custom adapter,
 * while the last entry is shown on its own as the current month and its expense. The arrays and
 * current-month strings are fields written by the background task and read afterwards on the UI
 * thread, so the list gets its adapter only once the task has finished.
 */
package com.miterix.vis;

import android.app.Activity;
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminExpenseReport extends Activity {

	// Getting username password from SP variable
	SharedPreferences sp;
	SharedPreferences cc;

	// Variable declaration for the expense list
	String emonth[];
	/**
	 * Parallel to emonth: index i of both arrays comes from the same JSON entry, and both hold one
	 * fewer element than the response array.
	 */
	String eexpense[];
	ImageView img_back;
	TextView txt_curmonth;
	TextView txt_total;
	CustomAdapter adapter;
	/**
	 * Filled from the last JSON entry, not from the list arrays, and shown above the list together
	 * with current_expense.
	 */
	String current_month;
	String current_expense;
	int tot_stud;

	// Variable initialization for GetData function//
	// URL to get JSON array data...............
	private static String url = "";

	// Progress dialogue..........................
	private ProgressDialog pdialog;

	// JSON variable decalration
	private static final String TAG_MONTH = "Month";

	/**
	 * Key spelled exactly as the response field; if either key is missing from an entry, getString
	 * throws JSONException and parsing stops at that entry.
	 */
	private static final String TAG_EXPENSE = "expence";

	ListView listoptions;

	// Variable for storing json string
	private static String jsonStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admin_expense_report);

		// Parsing data to SP variable..................
		sp = getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		cc = getSharedPreferences("CC", Context.MODE_PRIVATE);

		img_back = (ImageView) findViewById(R.id.img_back);
		txt_curmonth = (TextView) findViewById(R.id.txt_curmon);
		txt_total = (TextView) findViewById(R.id.txt_total);
		listoptions = (ListView) findViewById(R.id.listoptions);

		// onClickListener for back button....
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// url to get all values of month list......
		url = "http://203.0.113.10/VIS/jaxrs/expence?username=" + Uri.encode(sp.getString("Username", ""))
				+ "&password=" + Uri.encode(sp.getString("Password", "")) + "&account_year_code=1";

		// The static url field is assembled just above with both credentials percent-encoded by
		// Uri.encode; it must be set before the task starts because doInBackground reads it.
		new GetData().execute();
	}

	/**
	 * Binds month[i] and expense[i] to one row each; getCount uses only the month array's length,
	 * so the expense array must be at least as long.
	 */
	public class CustomAdapter extends BaseAdapter {

		private Activity activity;
		private String[] month;
		private String[] expense;
		private LayoutInflater inflater=null;


		public CustomAdapter(Activity act, String[] m, String[] e) {
			month = m;
			expense = e;
			activity = act;
			inflater = (LayoutInflater)activity.
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return month.length;
		}       

		@Override
		public Object getItem(int position) {
			// Returns the row position itself, not the row's strings.
			return position;
		} 

		@Override
		public long getItemId(int position) {
			return position;
		} 

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi=convertView;
			// Inflates a new row only when the list offers no recycled view; a recycled row keeps
			// its views and just receives new text below.
			if(convertView==null)
				vi = inflater.inflate(R.layout.list_row_student_strength, null);


			TextView txt_mon=(TextView)vi.findViewById(R.id.txt_mon);
			TextView txt_exp=(TextView)vi.findViewById(R.id.txt_exp);


			txt_mon.setText(month[position]);
			txt_exp.setText(expense[position]);


			return vi;
		}
	} 

	// GetData class..................................GetData class.......................GetData......................
	private class GetData extends AsyncTask<Void, Void, Void> {

		/**
		 * Shows a non-cancelable progress dialog, then fetches and parses in doInBackground, and
		 * fills the views in onPostExecute.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdialog = new ProgressDialog(AdminExpenseReport.this);
			pdialog.setMessage("Please wait..");
			pdialog.setCancelable(false);
			pdialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();
			// Making a request to url and getting response
			jsonStr = sh.makeServiceCall(url, 1);

			if (jsonStr != null) {
				try {
					JSONArray jsonarray = new JSONArray(jsonStr);
					// With n entries the arrays get n-1 slots; for example 4 entries give list
					// rows at indexes 0 to 2, and entry 3 becomes the current month.
					emonth = new String[jsonarray.length() - 1];
					eexpense = new String[jsonarray.length() - 1];

					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject jsonobj = jsonarray.getJSONObject(i);

						// The last entry holds the current month
						if(i==jsonarray.length()-1)
						{
							current_month=jsonobj.getString(TAG_MONTH).toString();
							current_expense=jsonobj.getString(TAG_EXPENSE).toString();
						}
						else
						{
							emonth[i] = new String();
							emonth[i] = jsonobj.getString(TAG_MONTH)
									.toString();
							eexpense[i] = new String();
							eexpense[i] = jsonobj.getString(TAG_EXPENSE)
									.toString();
						}
					}

				} catch (JSONException e) {

					// A parse error leaves whatever was filled so far in the arrays and strings,
					// and onPostExecute still runs with it.
					e.printStackTrace();
				}

			} else {
				Log.d("ServiceHandler", "Couldn't get any data from the url");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismiss the progress dialog
			if (pdialog.isShowing())
				pdialog.dismiss();

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// emonth stays null when the fetch returned null or parsing failed before
					// allocation, and then the list is left without an adapter.
					if (emonth != null)
						listoptions.setAdapter(new CustomAdapter(AdminExpenseReport.this, emonth, eexpense));


					txt_total.setText(current_expense);
					txt_curmonth.setText(current_month);
				}
			});

		}
	}
	// GetData end...................................GetData end....................GetData end.......................
}
