/*
 * Loads one student's health records from a web service and shows each record as a row in a list.
 * onCreateView reads the login from the "LoginData" preferences and the student code from the "CC"
 * preferences, builds the request URL and starts GetData_Final. That task shows a progress dialog
 * the user cannot cancel, then fetches and parses a JSON array on a background thread into five
 * parallel arrays held on the fragment. Back on the main thread it dismisses the dialog and gives
 * those arrays to CustomAdapter, which renders one row per serial number. If no response arrives,
 * the arrays stay null and the list is empty.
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

public class StudentHealth extends Fragment
{
	/**
	 * Gets its adapter only after the background load has finished.
	 */
	ListView listitem;
	
	// Progress Dialog
	private ProgressDialog pdialog;
	
	// URLs of the web service
	private String url_stud_list = "", url_load_data = "", url_final = "";
	
	// JSON Node names
    private static final String TAG_SRNO = "srno";
    /**
     * These keys are looked up in each object of the response array, and lookup is case-sensitive,
     * so "Height" and "HB" must match the service's field names exactly.
     */
    private static final String TAG_DATE = "date";
    private static final String TAG_HEIGHT = "Height";
    private static final String TAG_WEIGHT = "weight";
    private static final String TAG_HB = "HB";
	private static final String TAG_STUDENT_CODE = "student_code";
	private static final String TAG_STUDENT_NAME = "first_name";
	
    /**
     * Holds the latest raw response and is written from the background thread.
     */
    private String jsonStr = "";
    
    /**
     * sp supplies the username and password, and cc supplies the selected student's code; both are
     * read only in onCreateView.
     */
    SharedPreferences sp, cc;
    
    String sub_code[], sub_name[], sub_validation[];
    String[] stud_code, stud_name;
    static ArrayAdapter<String> adapter;
	
	String sel_stud_code;
	/**
	 * Parallel arrays where index i of each holds a field of the i-th JSON object; they stay null
	 * until a response parses.
	 */
	String srno[], date[], height[], weight[], hb[];
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
			View rootView = inflater.inflate(R.layout.student_health, container, false);
			
			// Creating shared preferences object
			sp = getActivity().getSharedPreferences("LoginData", Context.MODE_PRIVATE);
			cc = getActivity().getSharedPreferences("CC", Context.MODE_PRIVATE);
			
			listitem = (ListView) rootView.findViewById(R.id.listitem);
			
			// Uri.encode percent-encodes only the username and password, so a name such as "a b"
			// is sent as "a%20b", while the student code is appended as stored.
			url_final = "http://203.0.113.10/VIS/jaxrs/student/StudentHealthReport?username=" + Uri.encode(sp.getString("Username", "").toString()) + "&password=" + Uri.encode(sp.getString("Password", "").toString()) + "&student_code=" + cc.getString("Id_code", "");		
			// A new load starts each time the view is created, which replaces the arrays from any
			// earlier load.
			new GetData_Final().execute();
			
			return rootView;
	}
	
	/**
	 * Maps each list position to one row built from five arrays; every array must hold at least
	 * getCount entries, because getView indexes each of them by the same position.
	 */
	public class CustomAdapter extends BaseAdapter
	{
		private Activity activity;
		private LayoutInflater inflater = null;
	
		//Creating one array for every column
		private String srnos[];
		private String dates[];
		private String wts[];
		private String hts[];
		private String hbs[];	
	
		// Constructor to get array values
		public CustomAdapter(Activity act, String s[], String d[], String wt[], String ht[], String hb[])
		{
			activity = act;
			
			srnos = s;			
			dates = d;
			wts = wt;
			hts = ht;
			hbs = hb;
			
			inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		// Return length of serial number array
		@Override
		public int getCount()
		{
			// No rows when the data could not be loaded
			return srnos == null ? 0 : srnos.length;
		}
	
		@Override
		public Object getItem(int position)
		{
			return position;
		}
	
		@Override
		public long getItemId(int position)
		{
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View vi = convertView;
			
			// Reuses a recycled row when the list offers one and inflates a new one only
			// otherwise.
			if (convertView == null)
			{
				vi = inflater.inflate(R.layout.parents_health_row, null);
			}
			
			TextView txt_srno = (TextView) vi.findViewById(R.id.txt_srno);
			TextView txt_date = (TextView) vi.findViewById(R.id.txt_date);
			TextView txt_weight = (TextView) vi.findViewById(R.id.txt_weight);
			TextView txt_height = (TextView) vi.findViewById(R.id.txt_height);
			TextView txt_hb = (TextView) vi.findViewById(R.id.txt_hb);
			
			txt_srno.setText(srnos[position]);
			txt_date.setText(dates[position]);
			txt_weight.setText(wts[position]);
			txt_height.setText(hts[position]);
			txt_hb.setText(hbs[position]);
			
			return vi;
		}		
	}
	
	private class GetData_Final extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
         
			// Showing progress dialog
			pdialog = new ProgressDialog(getActivity());
			pdialog.setMessage("Please wait..");
			pdialog.setCancelable(false);
			pdialog.show();
		}
 
		@Override
		protected Void doInBackground(Void... params)
		{
	     // Creating service handler class instance
	     ServiceHandler sh = new ServiceHandler();
	        
	     // Making a request to url and getting response
		 jsonStr = sh.makeServiceCall(url_final, 1);
			
		 if (jsonStr != null)
		 {
		     try
		     {
		    	 // The top level of the response must be an array; anything else throws a
		    	 // JSONException before the arrays are replaced.
		    	 JSONArray jsonarray = new JSONArray(jsonStr);
		    	 
		    	 // Sizing the arrays from the response length means an empty array "[]" yields
		    	 // zero rows.
		    	 srno = new String[jsonarray.length()];
		    	 date = new String[jsonarray.length()];
		    	 weight = new String[jsonarray.length()];
		    	 height = new String[jsonarray.length()];
		    	 hb = new String[jsonarray.length()];
		    	 
		    	 for (int i = 0; i < jsonarray.length(); i++)
		    	 {
		    		JSONObject jsonobj = jsonarray.getJSONObject(i);
		    		
		    		srno[i] = new String();
		    		// getString throws a JSONException when the key is absent, which ends the loop
		    		// at that object.
		    		srno[i] = jsonobj.getString(TAG_SRNO).toString();
		    		
		    		date[i] = new String();
		    		date[i] = jsonobj.getString(TAG_DATE).toString();
		    		
		    		height[i] = new String();
		    		height[i] = jsonobj.getString(TAG_HEIGHT).toString();
		    		
		    		weight[i] = new String();
		    		weight[i] = jsonobj.getString(TAG_WEIGHT).toString();
		    		
		    		hb[i] = new String();
		    		hb[i] = jsonobj.getString(TAG_HB).toString();
		    		
		    	 }		     
	     
		     }
		     catch (JSONException e)
		     {
		    	 e.printStackTrace();
		     }
		    } 
			else 
			{
				Log.d("ServiceHandler", "Couldn't get any data from the url");
			}
		    return null; 
		}	 
	   
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// Dismiss the progress dialog
			if (pdialog.isShowing())
			{
				pdialog.dismiss();
			}
			// The fragment may have been detached during the load, and the adapter constructor
			// needs a live activity for its inflater.
			if (getActivity() == null)
			{
				return;
			}
		         
			getActivity().runOnUiThread(new Runnable() 
			{
		    	public void run() 
		    	{          	
		    		// The weight array goes into the wt slot and the height array into the ht
		    		// slot, matching txt_weight and txt_height in getView.
		    		listitem.setAdapter(new CustomAdapter(getActivity(), srno, date, weight, height, hb));		    		
		    	}
		    });
		}     
	}
}
