/*
 * Shows a student's attendance month by month. When the view is created, it reads login and
 * student settings from two shared preference files, builds one request address from them and
 * starts a background task. That task downloads a JSON array and splits each object's fields into
 * parallel arrays held on the fragment. When it finishes, it hands those arrays to a list adapter
 * that draws one row per entry. The arrays are written on the background thread and read on the UI
 * thread only after the download step has returned.
 */
package com.miterix.vis;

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

public class StudentAttendance extends Fragment {

	SharedPreferences sp, cc;
	TextView txt_tot_working_days, txt_tot_present_days, txt_tot_abs_days;

	private ProgressDialog pdialog;
	private String url_total = "";
	private String jsonStr = "";
	private String url_stud_list = "";
	private String url_load_data = "";
	private String url_final = "";
	ListView listitem;
		
	static ArrayAdapter<String> adapter;
	CustomAdapter cus_adapter;

	String sel_stud_code;
		
	private static final String TAG_MONTH = "Month";
	private static final String TAG_PRESENT = "Total_Present";
	private static final String TAG_ABSENT = "Total_Absent";
	private static final String TAG_SRNO = "srno";
	private static final String TAG_TOT_ABS_DAYS = "date";
	private static final String TAG_TOT_PRE_DAYS = "srno";
	private static final String TAG_TOT_WR_DAYS = "id";
	
	String[] row_id, sub_name, sub_code, stud_code, sub_validation,
	tot_pre_days, tot_abs_days,  tot_wr_days,
	stud_name, sr_no, month, present, absent;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.student_attendance,
				container, false);

		// LoginData supplies the credentials and CC supplies the student code and account year; a
		// missing key reads as an empty string, and the request is still sent.
		sp = getActivity().getSharedPreferences("LoginData",
				Context.MODE_PRIVATE);
		cc = getActivity().getSharedPreferences("CC",
				Context.MODE_PRIVATE);
		
				
		txt_tot_working_days = (TextView) rootView
				.findViewById(R.id.txt_tot_working_days);
		txt_tot_present_days = (TextView) rootView
				.findViewById(R.id.txt_tot_present_days);
		txt_tot_abs_days = (TextView) rootView
				.findViewById(R.id.txt_tot_absent_days);
		
		listitem = (ListView) rootView
				.findViewById(R.id.listitem);
			
		// Username and password are URL-encoded, while the student code and account year are
		// appended exactly as stored, so they must already be valid in a query string.
		url_final = "http://203.0.113.10/VIS/jaxrs/attendance?username="
				+ Uri.encode(sp.getString("Username", "").toString()) + "&password="
				+ Uri.encode(sp.getString("Password", "").toString()) + "&student_code="
				+ cc.getString("Id_code", "") + "&account_year_code="
				+ cc.getString("Account_Year_Code", "");
		// The request runs off the UI thread, so this method returns the empty view first and rows
		// appear later through GetData_Final.onPostExecute.
		new GetData_Final().execute();
		
		return rootView;
	}
	
	/**
	 * Draws rows from parallel arrays that must share length and order, where index i describes
	 * one month in every array.
	 */
	public class CustomAdapter extends BaseAdapter {

	    String[] months, sr_nos, absents,
	    presents, row_ids;
	  
	    private Context activity;
	    private LayoutInflater inflater = null;

	    public CustomAdapter(Context context, String[] srn, String[] mon, String[] abs, String[] pre, String[] rd) {

	    activity = context;
	    sr_nos = srn;
	    months = mon;
	    absents = abs;
	    presents = pre;
	    row_ids = rd;

	    inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	    }

	    public int getCount() {
	        // No rows when the data could not be loaded
	        return sr_nos == null ? 0 : sr_nos.length;
	    }

	    /**
	     * Returns the position itself rather than a data object, so callers of getItem get back
	     * only the index.
	     */
	    public Object getItem(int position) {
	        return position;
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    /**
	     * Reuses convertView when the list offers one, so only the text is reset for each row;
	     * serial number, month and absent count are all read at the same index.
	     */
	    public View getView(final int position, View convertView, ViewGroup parent) {
	        View vi = convertView;
	        if (convertView == null)
	            vi = inflater.inflate(R.layout.parents_attendane_row, null);

	        TextView txt_srno = (TextView) vi.findViewById(R.id.txt_srno);
	        TextView txt_month = (TextView) vi.findViewById(R.id.txt_month);
	        TextView txt_absent = (TextView) vi.findViewById(R.id.txt_absent);

	        txt_srno.setText(sr_nos[position]);
	        txt_month.setText(months[position]);
	        txt_absent.setText(absents[position]);

	        return vi;
	    }
	}
    
	/**
	 * Runs the attendance request in three steps: it shows a dialog before the download, downloads
	 * and parses on a worker thread, and sets the list adapter back on the UI thread.
	 */
	public class GetData_Final extends AsyncTask<Void, Void, Void> {
        
		protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pdialog = new ProgressDialog(getActivity());
            pdialog.setMessage("Please wait..");
            // The user can cancel the dialog, but the download keeps running and still fills the
            // list when it ends.
            pdialog.setCancelable(true);
            pdialog.show();
        }
        
        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();
            // This is a blocking network call, and null means no response, which leaves the arrays
            // as they were before the call.
            jsonStr = sh.makeServiceCall(url_final, 1);
            
            if (jsonStr != null) {
                try {
                    JSONArray jsonarray = new JSONArray(jsonStr);
                    
                    // Each array is sized to the response, so twelve objects give twelve slots in
                    // each array and an empty JSON array gives zero rows.
                    sr_no = new String[jsonarray.length()];
                    month = new String[jsonarray.length()];
                    absent = new String[jsonarray.length()];
                    present = new String[jsonarray.length()];
                  
                    for (int i = 0; i < jsonarray.length(); i++) {
                       JSONObject jsonobj = jsonarray.getJSONObject(i);
                   
                       sr_no[i] = new String();
           			   sr_no[i] = jsonobj.getString(TAG_SRNO).toString();
           			   
           			   month[i] = new String();
       				   month[i] = jsonobj.getString(TAG_MONTH).toString();
       		           
       				   present[i] = new String();
       				   present[i] = jsonobj.getString(TAG_PRESENT).toString();
       				   
       				   absent[i] = new String();
       		           absent[i] = jsonobj.getString(TAG_ABSENT).toString();
     
                    }
                } catch (JSONException e) {
                    // If parsing fails after the arrays were created, every slot from the failing
                    // index onward stays null, and the list is still built from them.
                    e.printStackTrace();
                }
                
            } 
            else 
            {
                  Log.d("ServiceHandler", "Couldn't get any data from the url");
            }

           return null; 
        }
        
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog after fetching the data
            if (pdialog.isShowing())
                pdialog.dismiss();
            // The fragment may have been detached during the download, and without an activity
            // there is no context for the adapter.
            if (getActivity() == null)
                return;
            
            getActivity().runOnUiThread(new Runnable()
            {
            	public void run()
            	{
            		// A new adapter is built on every completed download from the arrays filled in
            		// doInBackground.
            		listitem.setAdapter(new CustomAdapter(getActivity(), sr_no, month, absent, present, row_id));
            	}
            });
            
        }
    }
}
