/*
 * Shows a list of exeat entries for boarders, fetched from a school web service chosen by the
 * SchoolFlag stored in the LoginData preferences. onCreateView picks the URL and starts GetData,
 * which shows a non-cancellable progress dialog, parses a JSON array into the fragment's date,
 * description and validation arrays on a worker thread, then either binds them to CustomAdapter or
 * shows a toast. The adapter reads those same shared arrays and tints each row with one of eight
 * colour drawables. showDialog separately builds a detail dialog from strings passed to it.
 */
package com.miterix.vis;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class ParentsHostelExeatBoarders extends Fragment{
	/**
	 * Set in onCreateView before GetData runs; it stays empty when SchoolFlag matches neither
	 * known value, and then no request is made.
	 */
	private String url= "";
	private ProgressDialog pdialog;
	private String jsonStr = "";
	
	Spinner sp_month,sp_year;
	Button btn_submit;
	
	static ArrayAdapter<String> adapter;
	ListView listitem;
	
	private static final String TAG_VALIDATION = "validation";
	private static final String TAG_DATE="date";
	private static final String TAG_DESCRIPTION="description";
	SharedPreferences sp,cc;
	/**
	 * Filled by GetData, one slot per JSON element; slots for rows whose validation is not "true"
	 * stay null.
	 */
	String[] date,description,validation;
	Dialog dialog;
	/**
	 * Shared index written by both showDialog and CustomAdapter.getView; getView reads it right
	 * after setting it.
	 */
	int color_pos;
	String[] holiday,note;
	private String url_stud_list="",url_load_data="",url_final="";
	
	
	/**
	 * Eight row tints indexed by color_pos, so any index used must fall in 0..7.
	 */
	int[] colors={R.drawable.clr1,R.drawable.clr2,R.drawable.clr3,R.drawable.clr4,R.drawable.clr5,R.drawable.clr6,R.drawable.clr7,R.drawable.clr8};
	int sel_month_id=0;
	String sel_year_id="";
	/**
	 * Set per row by GetData, so it ends up holding the value of the last row whose validation was
	 * "true" or "false"; it stays null if no row had either.
	 */
	public Boolean b;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.parents_hostel_exeat_boarders, container, false);
		sp = getActivity().getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		cc = getActivity().getSharedPreferences("CC", Context.MODE_PRIVATE);
		
		listitem = (ListView)rootView.findViewById(R.id.listitem);
		
		// Only these two SchoolFlag values start a load; any other value, including the empty
		// default, leaves the list empty and shows no toast.
		if(sp.getString("SchoolFlag", "").toString().equals("borsad"))
		{
			url="http://school-portal.example/admin/index.php/webservice/get_exeat_boarder";
			new GetData().execute();
		}

		else if(sp.getString("SchoolFlag", "").toString().equals("khambhat"))
		{
			url="http://school-portal.example/khambhat/admin/index.php/webservice/get_exeat_boarder";
			new GetData().execute();
		}
		
		
		// Row taps have no effect.
		listitem.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
			}
		});
			
		return rootView;
	}

	/**
	 * Opens a translucent, title-less dialog with the date in italics, the title and the
	 * description; the cancel image dismisses it. Each call overwrites the dialog field with the
	 * new dialog.
	 */
	public void showDialog(String dt,String title,String desc,int pos)
	{
		dialog = new Dialog(getActivity(),
		        android.R.style.Theme_Translucent_NoTitleBar);
		
		dialog.setContentView(R.layout.holiday_dialog);
		dialog.show();
		
		// Colours wrap every six positions here: position 7 gives 7 % 6 = 1. The adapter below
		// wraps every eight.
		if(pos>5)
		{
			color_pos = pos % 6;
		}
		else
		{
			color_pos = pos;
		}
	
		ImageView img_cancel = (ImageView)dialog.findViewById(R.id.img_cancel);
		
		TextView txtDate = (TextView)dialog.findViewById(R.id.txtDate);
		txtDate.setText(dt);
		txtDate.setTypeface(null, Typeface.ITALIC);
		
		TextView txtTitle = (TextView)dialog.findViewById(R.id.txtTitle);
		txtTitle.setText(title);
		
		
		TextView txtDescription = (TextView)dialog.findViewById(R.id.txtDescription);
		txtDescription.setText(desc);
		
		img_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Loads the exeat list on a worker thread and fills the date, description and validation
	 * arrays; the adapter later reads the dates and descriptions.
	 */
	private class GetData extends AsyncTask<Void, Void, Void> {
		 
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created fresh for each load and dismissed in onPostExecute; because it cannot be
            // cancelled, the user waits until the request finishes.
            pdialog = new ProgressDialog(getActivity());
            pdialog.setMessage("Please wait..");
            pdialog.setCancelable(false);
            pdialog.show();
        }
 
        @Override
        protected Void doInBackground(Void... params) {
            ServiceHandler sh = new ServiceHandler();
            // The network call runs here, off the UI thread; a null result skips parsing and only
            // logs.
            jsonStr = sh.makeServiceCall(url,
                    1);
           
            if (jsonStr != null) {
                try {
                	
                    JSONArray jsonarray = new JSONArray(jsonStr);
                    // The arrays are sized to the full JSON length up front, so the adapter's row
                    // count includes rows that are skipped below.
                    date = new String[jsonarray.length()];
                    description = new String[jsonarray.length()];
                    validation = new String[jsonarray.length()];
                    
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobj = jsonarray.getJSONObject(i);
                      
                        validation[i] = new String();
                        validation[i] = jsonobj.getString(TAG_VALIDATION).toString();
                        
                        // Validation is compared as a string, and any value other than "true" or
                        // "false" leaves b unchanged. Example: rows true then false end with b =
                        // false and no list.
                        if(validation[i].equals("false")){
                        	b=false;
                        }
                        else if(validation[i].equals("true")){
                        	b=true;
                        	date[i] = new String();
                            date[i] = jsonobj.getString(TAG_DATE).toString();
                            
                            description[i] = new String();
                            description[i] = jsonobj.getString(TAG_DESCRIPTION).toString();
                        }
                    }
                } catch (JSONException e) {
                    // A malformed element ends the loop; rows parsed before it stay in the arrays,
                    // and b keeps its last value.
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
            // The fragment may have been detached while loading; without this check the
            // getActivity() calls below would get null.
            if (getActivity() == null)
            	return;
            
            getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// b stays null when nothing was parsed
					if(b != null && b){
						// The adapter receives the same arrays GetData filled.
						listitem.setAdapter(new CustomAdapter(getActivity(),date,description));	
					}else{
						Toast.makeText(getActivity(), "No Data Available.", Toast.LENGTH_LONG).show();
					}
				}
			});
			 
        }
        
	}
	
	/**
	 * Binds the parallel date and description arrays to list rows; getCount uses dates.length, so
	 * descs must be at least that long.
	 */
	public class CustomAdapter extends BaseAdapter {
		private Activity activity;
		private LayoutInflater inflater=null;
		private String[] dates,descs;
		
		public CustomAdapter(Activity act,String[] dts,String[] desc){
			activity = act;
			dates = dts;
			descs = desc;
			inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		public int getCount() {
			return dates.length;
		}
		
		public Object getItem(int position) {
			// Returns the position itself, not the row data.
			return position;
		}
		
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View vi=convertView;
	        // A recycled row view is reused, and only its texts and image are reset below.
	        if(convertView==null)
	            vi = inflater.inflate(R.layout.list_row_parents_hostel_exeat, null);
			
	        
	        ImageView img_view = (ImageView)vi.findViewById(R.id.img_view);
	        TextView txt_date = (TextView)vi.findViewById(R.id.txt_date);
	        TextView txt_desc = (TextView)vi.findViewById(R.id.txt_desc);
	        
	        txt_date.setText(dates[pos]);
	      
	        txt_desc.setText(descs[pos]);
	      
	        // cycle through the eight colour drawables
	        if(pos>7)
			{
				// Example: position 10 gives 10 % 8 = 2, the third drawable; positions 0 to 7 map
				// to themselves, so both branches equal pos % 8.
				int wrapped = pos % 8;
				Log.d("a",""+wrapped);
				color_pos = wrapped;
			}
			else
			{
				color_pos = pos;
			}
			img_view.setImageDrawable(getResources().getDrawable(colors[color_pos]));
	        
			return vi;
		}
		
	}
}
