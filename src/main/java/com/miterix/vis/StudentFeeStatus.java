/*
 * Fetches the student's fee payments from a web service and shows each payment's serial number,
 * date and amount in a list. Above the list sits a summary of total fee, paid amount, discount,
 * net and due amounts. onCreateView finds the summary TextViews, builds the request URL from the
 * "LoginData" and "CC" preferences and starts GetData_Final. Its background step fills the srno,
 * date and amount arrays and the summary strings from the JSON array. The UI step then binds the
 * list and computes net and due from those strings.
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
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentFeeStatus extends Fragment {

	ListView listitem;
	/**
	 * srno, date and amount are parallel arrays, with one slot per payment record.
	 */
	String[] sub_name, sub_code, stud_name, stud_code, sub_validation, date,
			amount, srno;
	private ProgressDialog pdialog;
	private String jsonStr = "";
	private String url_stud_list = "";
	private String url_load_data = "";
	private String url_final = "";
	/**
	 * tot_amt, paid_amt, discount_amt and discount_per are text copied from the records; tot_amt
	 * stays null until a record is fully read, which the UI step checks.
	 */
	String sel_stud_code, tot_amt, paid_amt, discount_amt, discount_per,due_amt,net_amt;
	/**
	 * net is total fee minus discount; due is net minus total paid.
	 */
	float due,net;
	private static final String TAG_SRNO = "srno", TAG_DATE = "date",
			TAG_AMOUNT = "paid", TAG_STUDENT_CODE = "student_code",
			TAG_STUDENT_NAME = "first_name", TAG_PAID_AMOUNT = "Total_Paid_Amount",
			TAG_TOT_AMOUNT = "Total_Fee", TAG_DIS_AMOUNT = "Discount",TAG_DIS_PER="Discount_Per";
	SharedPreferences sp;
	SharedPreferences cc;
	static ArrayAdapter<String> adapter;
	TextView txt_tot_amt,txt_paid_amt,txt_due_amt,txt_net_amt,txt_dis_amt,txt_dis_per;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.student_fee_status,
				container, false);

		sp = getActivity().getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		cc = getActivity().getSharedPreferences("CC", Context.MODE_PRIVATE);
		this.listitem = (ListView) rootView.findViewById(R.id.listitem);
		txt_tot_amt = (TextView) rootView.findViewById(R.id.txt_tot_amt);
		txt_paid_amt = (TextView) rootView.findViewById(R.id.txt_paid_amt);
		txt_due_amt = (TextView) rootView.findViewById(R.id.txt_due_amt);
		txt_net_amt = (TextView) rootView.findViewById(R.id.txt_net_amt);
		txt_dis_per = (TextView) rootView.findViewById(R.id.txt_dis_per);
		txt_dis_amt = (TextView) rootView.findViewById(R.id.txt_dis_amt);
		
		// Credentials are percent-encoded, while the year and student codes are appended as
		// stored.
		url_final = "http://203.0.113.10/VIS/jaxrs/fees1/getStudentFeeDetails?username="+Uri.encode(sp.getString("Username", "").toString()) +"&password="
                 + Uri.encode(sp.getString("Password", "").toString()) + "&account_year_code="+cc.getString("Account_Year_Code","")+"&student_code="+cc.getString("Id_code", "");
         new GetData_Final().execute();	

		return rootView;
	}

	/**
	 * Shows three parallel arrays as parents_fee_status_row rows; the row count comes from srnos,
	 * so dates and amts must be at least as long.
	 */
	public class CustomAdapter extends BaseAdapter {
		private Activity activity;
		private String[] srnos, dates, amts;
		private LayoutInflater inflater = null;

		public CustomAdapter(Activity a, String[] srno, String[] date,
				String[] amt) {
			activity = a;
			srnos = srno;
			dates = date;
			amts = amt;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return srnos.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			if (convertView == null)
				vi = inflater.inflate(R.layout.parents_fee_status_row, null);

			TextView txt_srno = (TextView) vi.findViewById(R.id.txt_srno);
			TextView txt_date = (TextView) vi.findViewById(R.id.txt_date);
			TextView txt_amont = (TextView) vi.findViewById(R.id.txt_amount);

			txt_srno.setText(srnos[position]);
			txt_date.setText(dates[position]);
			txt_amont.setText(amts[position]);

			return vi;
		}
	}
	
	private class GetData_Final extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdialog = new ProgressDialog(getActivity());
			pdialog.setMessage("Please wait..");
			pdialog.setCancelable(false);
			pdialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();

			// Making a request to url and getting response
			jsonStr = sh.makeServiceCall(url_final, 1);
			if (jsonStr != null) {
				try {
					JSONArray jsonarray = new JSONArray(jsonStr);
                    // Sized to the record count before the loop; an empty array leaves them empty
                    // and tot_amt null, so nothing is bound.
                    srno = new String[jsonarray.length()];
                    date = new String[jsonarray.length()];
                    amount = new String[jsonarray.length()];

                    for (int i=0;i<jsonarray.length();i++)
                    {
                    	JSONObject jsonobj = jsonarray.getJSONObject(i);
                    	
                    	srno[i] = new String();
                    	srno[i] = jsonobj.getString(TAG_SRNO).toString();
  
                    	
                    	date[i] = new String();
                    	// keep only the date part of "date time"
                    	String[] separated = jsonobj.getString(TAG_DATE).toString().split(" ");
	                    // Only the text before the first space is displayed as the date; the part
	                    // after it is not shown.
	                    String dateSTR = separated[0];
	                    String s = separated[1];
                    	date[i] = dateSTR;
                    	
                    	amount[i] = new String();
                    	amount[i] = jsonobj.getString(TAG_AMOUNT).toString();
                    	
                    	// These totals are read from every record and overwritten on each pass, so
                    	// the last record read supplies the shown summary.
                    	tot_amt =	jsonobj.getString(TAG_TOT_AMOUNT).toString();
                    	paid_amt = jsonobj.getString(TAG_PAID_AMOUNT).toString();
                    	discount_amt = jsonobj.getString(TAG_DIS_AMOUNT).toString();
                    	discount_per = jsonobj.getString(TAG_DIS_PER).toString();
                    	
                    }
                                   
					
				} catch (JSONException e) {
					// A bad record ends parsing; earlier rows and totals stay set.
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

				@Override
				public void run() {
					// nothing to show when no payment row could be read
					if (tot_amt == null)
						return;
					listitem.setAdapter(new CustomAdapter(getActivity(), srno,
							date, amount));
					txt_tot_amt.setText(tot_amt);
	                   txt_paid_amt.setText(paid_amt);
	                    // All three strings must parse as numbers. For example, Total_Fee "10000",
	                    // Discount "500" and Total_Paid_Amount "6000" give a net of 9500.0 and a
	                    // due of 3500.0. Float concatenation adds the trailing ".0".
	                    net = Float.parseFloat(tot_amt) - Float.parseFloat(discount_amt);
	                   txt_net_amt.setText(net+"");
	                   due = net - Float.parseFloat(paid_amt);
	                   txt_due_amt.setText(due+"");
	                   txt_dis_per.setText(discount_per);
	                   txt_dis_amt.setText(discount_amt);
					
				}

			});

		}

	}

}
