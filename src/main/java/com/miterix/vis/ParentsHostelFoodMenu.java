/*
 * Shows the hostel food menu, one row per entry with date, day, lunch and dinner, fetched from a
 * web service chosen by the SchoolFlag in the LoginData preferences. onCreateView selects the URL
 * and starts GetData. GetData blocks the screen with a progress dialog and parses a JSON array
 * into the fragment's parallel arrays on a worker thread. It then binds those arrays to
 * CustomAdapter, or else shows a toast and hides the list. The adapter reads those shared arrays
 * and tints each row with one of eight drawables.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentsHostelFoodMenu extends Fragment{
	/**
	 * Set in onCreateView before GetData runs; left empty, and no request made, when SchoolFlag
	 * matches neither value.
	 */
	private String url= ""; 
	private ProgressDialog pdialog;
	private String jsonStr = "";
	
	Button btn_submit;
	
	static ArrayAdapter<String> adapter;
	ListView listitem;
	
	private static final String TAG_VALIDATION = "validation";
	private static final String TAG_DATE="date";
	private static final String TAG_DAY="day";
	private static final String TAG_LUNCH="lunch";
	private static final String TAG_DINNER="dinner";
	
	SharedPreferences sp,cc;
	/**
	 * Parallel arrays filled by GetData, one slot per JSON element; slots for rows whose
	 * validation is not "true" stay null.
	 */
	String[] date,lunch,dinner,validation,day;
	String desc;
	/**
	 * Written by CustomAdapter.getView for each row just before it indexes colors.
	 */
	int color_pos;
	
	TextView txt_day,txt_lunch,txt_snake;

	/**
	 * Eight row tints, so color_pos must stay within 0..7.
	 */
	int[] colors={R.drawable.clr1,R.drawable.clr2,R.drawable.clr3,R.drawable.clr4,R.drawable.clr5,R.drawable.clr6,R.drawable.clr7,R.drawable.clr8};
	
	EditText txt_date;
	private String sel_month_id;
	
	/**
	 * Ends holding the validation of the last row that was "true" or "false", or null if none was.
	 */
	public Boolean b;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.parents_food_menu, container, false);
		sp = getActivity().getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		cc = getActivity().getSharedPreferences("CC", Context.MODE_PRIVATE);
		
		listitem = (ListView)rootView.findViewById(R.id.listitem);
		
		
		// Any other SchoolFlag, including the empty default, starts no load and shows no toast.
		if(sp.getString("SchoolFlag", "").toString().equals("borsad"))
		{
			url="http://school-portal.example/admin/index.php/webservice/get_hostel_food_menu";
			new GetData().execute();
		}
		else if(sp.getString("SchoolFlag", "").toString().equals("khambhat"))
		{
			url="http://school-portal.example/khambhat/admin/index.php/webservice/get_hostel_food_menu";	
			new GetData().execute();
		}
		
		return rootView;
	}

	
	private class GetData extends AsyncTask<Void, Void, Void> {
		 
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
           
            pdialog = new ProgressDialog(getActivity());
            pdialog.setMessage("Please wait..");
            pdialog.setCancelable(false);
            pdialog.show();
        }
 
        @Override
        protected Void doInBackground(Void... params) {
            ServiceHandler sh = new ServiceHandler();
            // Runs off the UI thread; a null response skips parsing and only logs.
            jsonStr = sh.makeServiceCall(url,
                    1);
 
            if (jsonStr != null) {
                try {
                    JSONArray jsonarray = new JSONArray(jsonStr);
                    // Every array gets the full JSON length, so skipped rows still count toward
                    // the adapter's rows.
                    date = new String[jsonarray.length()];
                    day = new String[jsonarray.length()];
                    lunch = new String[jsonarray.length()];
                    dinner = new String[jsonarray.length()];
                    validation = new String[jsonarray.length()];
                    
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobj = jsonarray.getJSONObject(i);
                      
                        validation[i] = new String();
                        validation[i] = jsonobj.getString(TAG_VALIDATION).toString();
                        
                        // Example: rows true then false leave b = false, so the whole menu is
                        // replaced by the toast.
                        if(validation[i].equals("false")){
                        	b=false;
                        }
                        else if(validation[i].equals("true")){
                        	b=true;
                        	date[i] = new String();
                        	date[i] = jsonobj.getString(TAG_DATE).toString();
                            
                        	day[i] = new String();
                        	day[i] = jsonobj.getString(TAG_DAY).toString();
                        	
                        	lunch[i] = new String();
                        	lunch[i] = jsonobj.getString(TAG_LUNCH).toString();
                            
                        	dinner[i] = new String();
                        	dinner[i] = jsonobj.getString(TAG_DINNER).toString();
                            
                        }
                    }
                } catch (JSONException e) {
                    // A malformed element ends the loop; earlier rows stay filled and b keeps its
                    // last value.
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
            // Guards against the fragment having been detached during the request, which would
            // make getActivity() null below.
            if (getActivity() == null)
            	return;
            
            getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// b stays null when nothing was parsed
					if(b != null && b){
						listitem.setAdapter(new CustomAdapter(getActivity(),date,day,lunch,dinner));	
					}else{
						Toast.makeText(getActivity(), "No Data Available.", Toast.LENGTH_LONG).show();
						// The list is hidden only on this path; a successful load leaves its
						// visibility as the layout sets it.
						listitem.setVisibility(View.GONE);			
					}
				}
			});
			 
        }
        
	}
	
	/**
	 * Binds four parallel arrays to rows; getCount follows dates.length, and the other three
	 * arrays are read at the same position, so they must be at least that long.
	 */
	public class CustomAdapter extends BaseAdapter {
		private Activity activity;
		private LayoutInflater inflater=null;
		private String[] dates,lnch,diner,days;
		
		public CustomAdapter(Activity act,String[] dts,String[] dy,String[] ln,String[] dn){
			activity = act;
			dates = dts;
			days = dy;
			lnch= ln;
			diner = dn;
			inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		public int getCount() {
			return dates.length;
		}
		
		public Object getItem(int position) {
			// Returns the position itself, not the menu data.
			return position;
		}
		
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View vi=convertView;
	        // A recycled row view is reused, and only its texts and tint are reset.
	        if(convertView==null)
	            vi = inflater.inflate(R.layout.list_row_parents_food_menu_hostel, null);
			
	        TextView txt_date = (TextView)vi.findViewById(R.id.txt_date);
	        TextView txt_day = (TextView)vi.findViewById(R.id.txt_day);
	        TextView txt_lunch = (TextView)vi.findViewById(R.id.txt_lunch);
	        TextView txt_dinner = (TextView)vi.findViewById(R.id.txt_dinner);
	        
	        ImageView img_view = (ImageView)vi.findViewById(R.id.img_view);
	        
	        txt_date.setText(dates[pos]);
	        txt_day.setText(days[pos]);
	        txt_lunch.setText(lnch[pos]);
	        txt_dinner.setText(diner[pos]);
	        // cycle through the eight colour drawables
	        if(pos>7)
			{
				// Example: position 9 gives 9 % 8 = 1, the second drawable; positions 0 to 7 are
				// used directly.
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
