/*
 * Shows a list of school activities fetched from a web service, each row with a date, a name and a
 * coloured marker. The yearly list loads when the view is created. Three buttons switch url_event
 * between the yearly, curricular and co-curricular endpoints and each starts a new GetData task.
 * GetData parses the JSON array on a background thread into the shared ename, edate and validation
 * arrays and the flag b. Its post step then binds either those arrays or a one-row blank
 * placeholder to the ListView through CustomAdapter.
 */
package com.miterix.vis;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentsEventSchedule extends Fragment{
	
	static ArrayAdapter<String> adapter;
	Spinner sp_month,sp_year;
	SharedPreferences loginPrefs, accountYearPrefs;
	String [] ename, edate, validation;
	private ProgressDialog pdialog;
	private String jsonStr="";
	private String url_event = "";
	private String url_stud_list = "";
	private String url_load_data = "" ;
	private String url_final = "";
	Button btn_cur,btn_cocur, btn_yearly;
	public Boolean b;
	int color_pos;
	/**
	 * Eight drawables that CustomAdapter.getView picks by list position modulo 8, so adding or
	 * removing entries here means changing the 7 and 8 there.
	 */
	int [] colors = new int[]{R.drawable.clr1,R.drawable.clr2,R.drawable.clr3,R.drawable.clr4,R.drawable.clr5,R.drawable.clr6,R.drawable.clr7,R.drawable.clr8};
	/**
	 * Single empty-string arrays used as a placeholder data set, so the list shows one blank row
	 * when no valid data arrived.
	 */
	String b_name[] = {""};
	String b_date[] = {""};
	private static final String TAG_DATE = "date";
	private static final String TAG_EVENT_NAME = "activity_name";
	private static final String TAG_VALIDATION = "validation";
	ListView listitem;
	
	String [] months = new String[] {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
	String [] years = new String[] { "Select Year", "2014", "2015", "2016"};
	int sel_month_id = 0;
	String sel_year_id = "";
	

	
	public ParentsEventSchedule(){		

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View rootView = inflater.inflate(R.layout.parents_event_schedule, container, false);
		
		
		loginPrefs = getActivity().getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		accountYearPrefs = getActivity().getSharedPreferences("CC", Context.MODE_PRIVATE);
		listitem = (ListView) rootView.findViewById(R.id.listitem);
		btn_cur = (Button) rootView.findViewById(R.id.btn_cur);
		btn_cocur = (Button) rootView.findViewById(R.id.btn_cocur);		
		btn_yearly = (Button) rootView.findViewById(R.id.btn_year_activity);
		url_event = "http://school.example/admin/index.php/webservice/get_activitybyyear";
		// The task reads url_event when it runs, so the URL must be set before execute; the first
		// load uses the yearly endpoint.
		new GetData().execute();
		

		btn_cur.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each button only replaces url_event and starts a new GetData; the list is
				// rebuilt when that task finishes.
				url_event = "http://school.example/admin/index.php/webservice/get_activitybycategory?activity_type=curricular";
				new GetData().execute();
			}
		});
		
		btn_cocur.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				url_event = "http://school.example/admin/index.php/webservice/get_activitybycategory?activity_type=Co-Curricular";
				new GetData().execute();
			}
		});
		
		btn_yearly.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				url_event = "http://school.example/admin/index.php/webservice/get_activitybyyear";
				new GetData().execute();
			}
		});
		
		return rootView;		
	}
	

	/**
	 * Binds parallel date and name arrays to list_row_activities rows; getCount follows the date
	 * array, so name must be at least as long.
	 */
	public class CustomAdapter extends BaseAdapter{
		
		private Activity activity;
		private String[] date;
		private String[] name;		
		private LayoutInflater inflater=null;
		
		public CustomAdapter(Activity a, String[] d, String[] nm){
			activity = a;
			date = d;
			name = nm;
			inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return date.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row's data.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi=convertView;
			// Reuses the recycled row when one is given and inflates a new one only otherwise.
			if(convertView==null)
				vi = inflater.inflate(R.layout.list_row_activities, null);
			
			ImageView img_view = (ImageView) vi.findViewById(R.id.img_view);
			TextView txt_date = (TextView) vi.findViewById(R.id.txt_date);
			TextView txt_name = (TextView) vi.findViewById(R.id.txt_activity);
			txt_date.setText(date[position]);
			txt_name.setText(name[position]);
			// cycle through the eight colour drawables
			if(position > 7){
				int i = position % 8;
				Log.d("a", ""+i);
				color_pos = i;
			}else{
				color_pos = position;
			}
			img_view.setImageDrawable(getResources().getDrawable(colors[color_pos]));
			
			return vi;
		}
		
	}
	
	/**
	 * Results go into fragment fields rather than through AsyncTask's result type, and
	 * onPostExecute reads them back from there.
	 */
	private class GetData extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			// The dialog cannot be cancelled, so it blocks the screen until onPostExecute
			// dismisses it.
			pdialog = new ProgressDialog(getActivity());
			pdialog.setMessage("Please wait..");
			pdialog.setCancelable(false);
			pdialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			ServiceHandler sh = new ServiceHandler();
			
			// Making a request to url and getting response
			jsonStr = sh.makeServiceCall(url_event, 1);
			// b is reset so that a null response or an empty array leaves it null, and the
			// placeholder is shown.
			b = null;
			
			if (jsonStr != null){
				try{
					JSONArray jsonarray = new JSONArray(jsonStr);
					ename = new String[jsonarray.length()];
					edate = new String[jsonarray.length()];
					validation = new String [jsonarray.length()];
					// Each entry overwrites b from its own validation field, so b ends as the
					// result of the last entry marked "true" or "false", and entries marked
					// "false" leave their date and name slots null. Example: entries true, true,
					// false leave b false, so the placeholder is shown even though two rows were
					// parsed.
					for(int i=0;i<jsonarray.length();i++){ 
						JSONObject jsonobj = jsonarray.getJSONObject(i);
						validation[i] = new String();
						validation[i] = jsonobj.getString(TAG_VALIDATION).toString();
						if(validation[i].equals("false")){
							b = false;
						} else if(validation[i].equals("true")){
							b = true;
							edate[i] = new String();
							edate[i] = jsonobj.getString(TAG_DATE).toString();
							ename[i] = new String();
							ename[i] = jsonobj.getString(TAG_EVENT_NAME).toString();
						}						

					}					
				}catch(JSONException e){
					e.printStackTrace();
				}
							
			} else {
				Log.d("ServiceHandler", "Couldn't get any data from the url");
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result){
			super.onPostExecute(result);
			if(pdialog.isShowing()){
				pdialog.dismiss();
			}
			// Once the fragment is detached there is no Activity to build views or toasts with, so
			// the update is skipped.
			if (getActivity() == null)
				return;
			getActivity().runOnUiThread(new Runnable() {
		           @Override
		           public void run() {
		        	   // Boolean.TRUE.equals is used because b may be null, and unboxing a null
		        	   // Boolean would throw.
		        	   if(Boolean.TRUE.equals(b)){					 
						 	listitem.setAdapter(new CustomAdapter(getActivity(), edate, ename));
		        	   }else{
		        		    Toast.makeText(getActivity(), "No Data Available.", Toast.LENGTH_LONG).show();
		        		 
							listitem.setAdapter(new CustomAdapter(getActivity(), b_date, b_name));
		        	   }
		           }
		    
		    });
		}
		
	}
	
	
}
