/*
 * Fetches staff records from a web service and lists the names of those whose category is exactly
 * "Facilitator". onCreate builds the URL from the saved login and starts GetData. Its background
 * step parses a JSON array into the parallel arrays ename, ecategory and eid. onPostExecute then
 * filters those arrays into staff, a list of maps keyed "Staff_Name", and gives that list to
 * CustomAdapter. The progress dialog cannot be cancelled, so the screen stays blocked until the
 * task finishes.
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
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminTeachingStaffNew extends Activity {

	private static String url = "";
	private static final String TAG_NAME = "Name";
	private static final String TAG_CATEGORY = "staff_category";
	private static final String TAG_ID = "Id";

	// Given the static keyword, this member data will persist
	private static String jsonStr = "";
	SharedPreferences sp, cc;
	ListView listoptions;
	ArrayList<HashMap<String, String>> staff;
	CustomAdapter adapter;

	String[] ename, ecategory, eid;
	private ProgressDialog pdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.admin_teaching_staff);

		sp = getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		cc = getSharedPreferences("CC", Context.MODE_PRIVATE);
		// The username and password are percent-encoded, so separators inside them cannot split
		// the query; missing values become empty strings.
		url = "http://203.0.113.10/VIS/jaxrs/staff?username=" + Uri.encode(sp.getString("Username", ""))
				+ "&password=" + Uri.encode(sp.getString("Password", ""));

		// staff must exist before the task starts, because onPostExecute appends to it.
		staff = new ArrayList<HashMap<String, String>>();
		listoptions = (ListView) findViewById(R.id.listoptions);
		new GetData().execute();
	}

	/**
	 * Async task class to get json by making HTTP call
	 */
	private class GetData extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pdialog = new ProgressDialog(AdminTeachingStaffNew.this);
			pdialog.setMessage("Please wait..");
			pdialog.setCancelable(false);
			pdialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			ServiceHandler sh = new ServiceHandler();

			// The result may be null, which the else branch below only logs, leaving the arrays
			// unset.
			jsonStr = sh.makeServiceCall(url, 1);

			if (jsonStr != null) {
				try {
					// Expects a top-level array of objects, each with Name, staff_category and Id.
					// A missing key makes getString throw, and the loop stops with the later slots
					// still null. For example, if element 2 of 5 lacks Id, entries 3 and 4 stay
					// null in all three arrays.
					JSONArray jsonarray = new JSONArray(jsonStr);
					ename = new String[jsonarray.length()];
					ecategory = new String[jsonarray.length()];
					eid = new String[jsonarray.length()];
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject jsonobj = jsonarray.getJSONObject(i);

						ename[i] = new String();
						ename[i] = jsonobj.getString(TAG_NAME).toString();

						ecategory[i] = new String();
						ecategory[i] = jsonobj.getString(TAG_CATEGORY)
								.toString();

						eid[i] = new String();
						eid[i] = jsonobj.getString(TAG_ID).toString();
					}
				} catch (JSONException e) {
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
			// The dialog is dismissed only if it is still showing.
			if (pdialog.isShowing())
				pdialog.dismiss();

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The null check covers a null response or a parse failure before the arrays
					// were created; the loop then adds nothing and the list shows empty.
					for (int i = 0; ecategory != null && i < ecategory.length; i++) {
						// Putting the constant first means null slots left by a parse failure
						// compare as false instead of throwing. The match is case-sensitive, so
						// "facilitator" is skipped.
						if ("Facilitator".equals(ecategory[i])) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("Staff_Name", ename[i]);
							staff.add(map);
						}
					}

					// The adapter keeps a reference to staff itself, so rows reflect the list
					// contents at the time they are drawn.
					listoptions.setAdapter(new CustomAdapter(AdminTeachingStaffNew.this,
							staff));
				}
			});

		}

	}

	public class CustomAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;
		private Activity activity;
		ArrayList<HashMap<String, String>> name;

		public CustomAdapter(Activity a,
				ArrayList<HashMap<String, String>> n) {
			activity = a;
			name = n;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// The row count comes straight from the shared list's current size.
			return name.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			if (convertView == null)
				vi = inflater.inflate(R.layout.list_row_admin_teaching, null);
			TextView txt_name = (TextView) vi.findViewById(R.id.txt_name);
			// Reads the "Staff_Name" key that the filter loop stored for each matching staff
			// member.
			txt_name.setText(name.get(position).get("Staff_Name"));
			return vi;
		}
	}
}
