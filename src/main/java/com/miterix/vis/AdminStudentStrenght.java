/*
 * Fetches the number of students per standard for the stored account year and lists it, along with
 * the overall total. onCreateView builds the request URL from the LoginData credentials and the CC
 * account year code, then starts GetData. doInBackground parses a JSON array into the parallel
 * arrays estandard and estrength and sums the strengths into tot_stud. onPostExecute attaches
 * CustomAdapter over the two arrays and writes the total.
 */
package com.miterix.vis;

import android.app.Activity;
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
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminStudentStrenght extends Fragment {

	ListView listoptions;
	SharedPreferences sp, cc;
	CustomAdapter adapter;
	/**
	 * Static fields are shared by every instance of this fragment. Each onCreateView rewrites url
	 * before the task reads it.
	 */
	private static String url = "";
	private static String jsonStr = "";
	String[] names;
	String[] estandard, estrength;
	int tot_stud;
	TextView txt_total;

	private ProgressDialog pdialog;
	private static final String TAG_STANDARD = "standard";
	private static final String TAG_STRENGTH = "strength";

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.admin_student_strength,
				container, false);
		sp = getActivity().getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		cc = getActivity().getSharedPreferences("CC", Context.MODE_PRIVATE);
		listoptions = (ListView) rootView.findViewById(R.id.listoptions);
		txt_total = (TextView) rootView.findViewById(R.id.txt_total);

		// The account year code is appended without encoding, while the credentials pass through
		// Uri.encode.
		url = "http://203.0.113.10/VIS/jaxrs/standard/getStrength?username="
				+ Uri.encode(sp.getString("Username", "")) + "&password="
				+ Uri.encode(sp.getString("Password", ""))
				+ "&account_year_code="
				+ cc.getString("Account_Year_Code", "").toString();

		new GetData().execute();
		return rootView;
	}

	public class CustomAdapter extends BaseAdapter {
		private Activity activity;
		private String[] standard, strength;
		private LayoutInflater inflater = null;

		public CustomAdapter(Activity a, String[] std, String[] str) {
			activity = a;
			standard = std;
			strength = str;

			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			// Both arrays are built from the same JSON array length, so counting by strength also
			// stays within standard.
			return strength.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View vie, ViewGroup parent) {
			View vi = vie;
			if (vie == null)
				vi = inflater.inflate(R.layout.list_row_student_strength, null);

			// The row layout's txt_mon view shows the standard and txt_exp shows its strength.
			TextView txt_std = (TextView) vi.findViewById(R.id.txt_mon);
			TextView txt_str = (TextView) vi.findViewById(R.id.txt_exp);

			txt_std.setText(standard[position]);

			txt_str.setText(strength[position]);

			return vi;
		}

	}

	private class GetData extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			pdialog = new ProgressDialog(getActivity());
			pdialog.setMessage("Please wait..");
			pdialog.setCancelable(false);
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

					// Sized to the response before the loop. A JSONException part way through
					// leaves the later entries null.
					estandard = new String[jsonarray.length()];
					estrength = new String[jsonarray.length()];

					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject jsonobj = jsonarray.getJSONObject(i);

						estandard[i] = new String();
						estandard[i] = jsonobj.getString(TAG_STANDARD)
								.toString();
						estrength[i] = new String();
						estrength[i] = jsonobj.getString(TAG_STRENGTH)
								.toString();
						// Running sum over each strength string. For example, "40" then "35" gives
						// tot_stud 0 + 40 = 40, then 40 + 35 = 75.
						tot_stud = Integer.parseInt(estrength[i].toString())
								+ tot_stud;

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
			// Dismiss the progress dialog
			if (pdialog.isShowing())
				pdialog.dismiss();
			if (getActivity() == null)
				return;

			getActivity().runOnUiThread(new Runnable() {
				public void run() {

					// estandard stays null when the response is null or cannot be parsed as a JSON
					// array, and then no adapter is attached.
					if (estandard != null) {
						listoptions.setAdapter(new CustomAdapter(getActivity(),
								estandard, estrength));
					}
					// Written even when nothing was parsed. Concatenating with "" turns the int
					// into the text that setText needs.
					txt_total.setText("" + tot_stud);

				}
			});

		}

	}

}
