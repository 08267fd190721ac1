/*
 * Loads the notices for the user code stored in the "CC" preferences and lists them, opening a
 * details screen when one is tapped. onCreateView builds the request URL and starts GetData.
 * GetData fetches a JSON array off the UI thread and fills five parallel arrays and the flag b. On
 * the UI thread it then either attaches a CustomAdapter over those arrays or shows an empty-state
 * message. The click listener reads the same arrays by position and hands the chosen notice to
 * TeacherCircularDetails through the "Noti_Data" preferences.
 */
package com.miterix.vis;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherCircular extends Fragment{
	/**
	 * These are parallel arrays indexed by list position. GetData fills them, and the adapter and
	 * click listener read them.
	 */
	String[] title;
	String[] date;
	String[] desc;
	String[] srno;
	String[] validation;
	ListView listoptions;
	TextView txt_msg;
	
	String title_sel;
	String date_sel;
	String desc_sel;
	String srno_sel;
	
	/**
	 * This is null until GetData sets it. Each parsed item overwrites it, and onPostExecute shows
	 * the list only when it ends up TRUE.
	 */
	public Boolean b;
	SharedPreferences sp,cc,noti_data;
	CustomAdapter adapter;
	private ProgressDialog pdialog;
	private static final String TAG_TITLE = "title";
	private static final String TAG_DATE = "date";
	private static final String TAG_DESC = "desc";
	private static final String TAG_SRNO = "sr_no";
	private static final String TAG_VALIDATION = "validation";
	
	/**
	 * url must be set before GetData runs, because doInBackground reads this field rather than a
	 * parameter.
	 */
	private String url = "", jsonStr = "";
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {  
	        final View rootView = inflater.inflate(R.layout.teacher_circular, container, false);
	     
	        
	        sp = getActivity().getSharedPreferences("LoginData", Context.MODE_PRIVATE);
	        cc = getActivity().getSharedPreferences("CC", Context.MODE_PRIVATE);
	        noti_data  = getActivity().getSharedPreferences("Noti_Data", Context.MODE_PRIVATE);
	        
	        listoptions = (ListView)rootView.findViewById(R.id.listoptions);
	        txt_msg = (TextView)rootView.findViewById(R.id.txt_msg);
	        
	        Typeface face = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Tahoma.ttf");
	        txt_msg.setTypeface(face);

	      // A missing user code falls back to an empty string, so the request still goes out with
	      // an empty usercode.
	      url = "http://school.example/admin/index.php/webservice/get_notification/?usercode="+cc.getString("User_code", "").toString();
			new GetData().execute();
			
			listoptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position indexes the same arrays the adapter was built from, so row and data
					// line up.
					title_sel = title[position];
					date_sel= date[position];
					desc_sel = desc[position];
					
					// TeacherCircularDetails reads these three keys back. commit writes
					// synchronously, so the values are stored before the new activity starts.
					SharedPreferences.Editor ed = noti_data.edit();
					ed.putString("Title", title_sel);
					ed.putString("Date", date_sel);
					ed.putString("Desc", desc_sel);
					ed.commit();
					startActivity(new Intent(getActivity(),TeacherCircularDetails.class));
				}
			});
	         return rootView;
	}
	
	 /**
	  * Holds references to the arrays passed in, not copies, and maps row i to element i of each.
	  */
	 public class CustomAdapter extends BaseAdapter {

		private Activity activity;
		private LayoutInflater inflater = null;
		private String[] srnos;
		private String[] notice;
		private String[] date;
		private String[] titls;

		public CustomAdapter(Activity context, String[] srNos, String[] titles,String[] dates, String[] notices) {
			activity = context;
			srnos = srNos;
			notice = notices;
			date = dates;
			titls = titles;
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// The row count comes from the notices array. All four arrays were sized from one JSON
			// array, so any of them gives the same count.
			return notice.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than a notice.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			// Reuses a recycled row when the list supplies one and inflates only when none is
			// given.
			if (convertView == null) {
				vi = inflater.inflate(R.layout.list_row_admin_notice_board, null);
			}
			final TextView txt_srno = (TextView) vi.findViewById(R.id.txt_srno);
			final TextView txt_notice = (TextView) vi.findViewById(R.id.txt_notice);
			final TextView txt_title = (TextView) vi.findViewById(R.id.txt_title);
			final TextView txt_date = (TextView) vi.findViewById(R.id.txt_date);
			// The font asset is loaded again for every row that is bound.
			Typeface face = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Tahoma.ttf");
			txt_notice.setTypeface(face);
			txt_title.setTypeface(face);
			txt_date.setTypeface(face);
			txt_srno.setText(srnos[position]);
			txt_date.setText(date[position]);
			txt_notice.setText(notice[position]);
			txt_title.setText(titls[position]);

			return vi;
		}

	}
	 
	 @SuppressWarnings("unused")
	    private class GetData extends AsyncTask<Void, Void, Void> {

	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	            // The dialog cannot be cancelled, so it blocks the screen until onPostExecute
	            // dismisses it.
	            pdialog = new ProgressDialog(getActivity());
	            pdialog.setMessage("Please wait..");
	            pdialog.setCancelable(false);
	            pdialog.show();
	        }

	        @Override
	        protected Void doInBackground(Void... params) {
	            // Creating service handler class instance
	            ServiceHandler sh = new ServiceHandler();
	            // Runs on a background thread. A null response leaves the arrays and b as they
	            // were.
	            jsonStr = sh.makeServiceCall(url,1);

	            if (jsonStr != null) {
	                try {
	                	JSONArray jsonarray = new JSONArray(jsonStr);
	                	// All five arrays take the length of the one JSON array, which keeps their
	                	// indexes aligned.
	                	srno = new String[jsonarray.length()];
	                	date = new String[jsonarray.length()];
	                	title = new String[jsonarray.length()];
	                	desc = new String[jsonarray.length()];
	                	validation = new String[jsonarray.length()];

	                    for (int i = 0; i < jsonarray.length(); i++) {
	                     JSONObject jsonobj = jsonarray.getJSONObject(i);
	                     
	                     validation[i] = new String();
	                     validation[i] = jsonobj.getString(TAG_VALIDATION).toString();
	                     
	                     	// Only items whose validation is "true" fill srno, date, title and
	                     	// desc; any other item leaves those slots null. b keeps the value from
	                     	// the last item that was "true" or "false". For example, with [true,
	                     	// false], b ends false and "No Data Found" is shown.
	                     	if(validation[i].equals("false"))
	                     	{
	                     		b = false;
	                     	}
	                     	else if(validation[i].equals("true"))
	                     	{
	                     		b = true;
	                     		
	                     		srno[i] = new String();
	                     		srno[i] = jsonobj.getString(TAG_SRNO).toString();
	  	                                      
	                     		date[i] = new String();
	                     		date[i] = jsonobj.getString(TAG_DATE).toString();
	  	                                      
	                     		title[i] = new String();
	                     		title[i] = jsonobj.getString(TAG_TITLE).toString();
	    	                                      
	                     		desc[i] = new String();
	                     		desc[i] = jsonobj.getString(TAG_DESC).toString();
	                     	}
	                    }
	                } catch (JSONException e) {
	                    // On a parse error, parsing stops with the arrays partly filled, and b
	                    // keeps whatever the last parsed item set.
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
	            if (pdialog.isShowing())
	                pdialog.dismiss();
	            // The fragment may have been detached while the task ran, in which case
	            // getActivity() is null and nothing is updated.
	            if (getActivity() == null)
	                return;
	            getActivity().runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
	                	// Boolean.TRUE.equals treats a null b as false. That covers an empty array
	                	// or a failed fetch.
	                	if(Boolean.TRUE.equals(b))
	                	{
	                		listoptions.setAdapter(new CustomAdapter(getActivity(),srno,title,date,desc));
	                	}
	                	else
	                	{
	                		Toast.makeText(getActivity(), "No Data Found", Toast.LENGTH_LONG).show();
	                		// Shows the message view and hides the list, so only the empty-state
	                		// text is visible.
	                		txt_msg.setVisibility(View.VISIBLE);
	     				   listoptions.setVisibility(View.GONE);
	                	}
	                }
	            });
	        }
	        }
}
