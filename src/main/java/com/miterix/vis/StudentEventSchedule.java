/*
 * Lists school events for a month and year the user picks. Two spinners record the choice, and
 * whenever either one changes, the code checks that both hold a real selection. If they do, it
 * builds the request address and sets a flag, and the submit button starts the download only while
 * that flag is set. A background task fetches a JSON array and keeps the date part of each event
 * timestamp and the event name in parallel arrays. It then installs an adapter that shows one row
 * per event.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentEventSchedule extends Fragment {

	SharedPreferences sp, cc;
	private static final String TAG_EVENT_NAME = "event_name";
	private static final String TAG_DATE = "event_dt";
	/**
	 * This is true only while the latest spinner change left a real month and a real year
	 * selected, and the submit button checks it before downloading.
	 */
	boolean hasValidSelection = false;

	private ProgressDialog pdialog;
	private String url_event = "";
	private String jsonStr = "";
	private String url_stud_list = "";
	private String url_load_data = "";
	private String url_final = "";
	ListView listitem;
		
	static ArrayAdapter<String> adapter;
	Spinner sp_month, sp_year;
	Button btn_submit;
	String[] ename, edate;
	/**
	 * Index 0 is a prompt, so each month's position equals its calendar number; March is 3, and
	 * that position is sent as the month.
	 */
	String[] months = { "Select Month", "January", "February", "March",
			"April", "May", "June", "July", "August", "September", "October",
			"November", "December" };
	/**
	 * Entry 0 is a prompt, and for the other entries the chosen text itself is sent as the year.
	 */
	String[] years = { "Select Year", "2014", "2015", "2016" };
	/**
	 * A month value of 0 stands for the prompt, meaning no month is chosen yet.
	 */
	int sel_month_id = 0;
	String sel_year_id = "";
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.student_event_schedule,
				container, false);

		sp = getActivity().getSharedPreferences("LoginData",
				Context.MODE_PRIVATE);
		cc = getActivity().getSharedPreferences("CC",
				Context.MODE_PRIVATE);
		
		sp_month = (Spinner) rootView
				.findViewById(R.id.sp_month);
		sp_year = (Spinner) rootView
				.findViewById(R.id.sp_year);
		listitem = (ListView) rootView
				.findViewById(R.id.listitem);
		btn_submit = (Button) rootView
				.findViewById(R.id.btn_submit);

		// The static adapter field is reassigned for the year spinner below, but each spinner
		// keeps the adapter instance it was given here.
		adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, months);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_month.setAdapter(adapter);

		adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, years);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_year.setAdapter(adapter);

		// Both listeners run the same check, so month and year can be chosen in either order, and
		// the most recent change decides the flag and the address.
		sp_month.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				sel_month_id = position;

				Toast.makeText(getActivity(), "" + sel_month_id,
						Toast.LENGTH_SHORT).show();

				// Choosing either prompt entry clears the flag, so an address left from an earlier
				// valid choice cannot be submitted.
				if ((sel_year_id.equals("Select Year" ))
						|| sel_month_id == 0) {
					Toast.makeText(getActivity(), "Please Select Year",
							Toast.LENGTH_LONG).show();
					hasValidSelection = false;
				} else {

					// Credentials are URL-encoded, while month and year are plain list values;
					// month 3 with year 2015 gives month=3&year=2015.
					url_event = "http://203.0.113.10/VIS/jaxrs/events/getDetails?username="
						+ Uri.encode(sp.getString("Username", "").toString())
						+ "&password="
						+ Uri.encode(sp.getString("Password", "").toString())
						+ "&month="
						+ sel_month_id
						+ "&year=" + sel_year_id;
					Log.d("Month", "month=" + sel_month_id + "&year=" + sel_year_id);
					hasValidSelection = true;
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		sp_year.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Stores the entry's text, while the month listener stores the position.
				sel_year_id = ""						
						+ sp_year.getItemAtPosition(arg2).toString();

				Toast.makeText(getActivity(), "" + sel_year_id,
						Toast.LENGTH_SHORT).show();

				if (sel_month_id == 0 ||
						sel_year_id.equals("Select Year"))
				{
					Toast.makeText(
							getActivity(),
							"Please Select Month",
							Toast.LENGTH_LONG).show();
					hasValidSelection = false;
				} else {

					url_event = "http://203.0.113.10/VIS/jaxrs/events/getDetails?username="
							+ Uri.encode(sp.getString("Username", "").toString())
							+ "&password="
							+ Uri.encode(sp.getString("Password", "").toString())
							+ "&month="
							+ sel_month_id
							+ "&year=" + sel_year_id;
					Log.d("Year", "month=" + sel_month_id + "&year=" + sel_year_id);
					hasValidSelection = true;
				}

			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

		// Only this click starts a download, and spinner changes just prepare the address and the
		// flag.
		btn_submit.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				
						if (!hasValidSelection)
							Toast.makeText(getActivity(),
									"Please Select Month/Year",
									Toast.LENGTH_LONG).show();
						else
							new GetData().execute();
					
				
			}
		});

		return rootView;

	}
	
	/**
	 * Shows event dates and names from two parallel arrays of equal length, matched by index.
	 */
	public class CustomAdapter extends BaseAdapter {

	    private Activity activity;
	    private String[] date, name;

	    private LayoutInflater inflater = null;

	    public CustomAdapter(Activity context, String[] dates, String[] names) {

	    activity = context;
	    date = dates;
	    name = names;

	    inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	    }

	    public int getCount() {
	        // No rows when the data could not be loaded
	        return date == null ? 0 : date.length;
	    }

	    public Object getItem(int position) {
	        return position;
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    /**
	     * Reuses convertView when the list offers one and fills the date and name fields from the
	     * same index.
	     */
	    public View getView(final int position, View convertView, ViewGroup parent) {
	        View vi = convertView;
	        if (convertView == null)
	            vi = inflater.inflate(R.layout.list_row_activities, null);

	        TextView txt_date = (TextView) vi.findViewById(R.id.txt_date);
	        TextView txt_name = (TextView) vi.findViewById(R.id.txt_activity);

	        txt_date.setText(date[position]);
	        txt_name.setText(name[position]);

	        return vi;
	    }
	}
	
	/**
	 * Fetches the selected month's events, parses them on a worker thread and replaces the list's
	 * adapter when it finishes.
	 */
	private class GetData extends AsyncTask<Void, Void, Void> {
        
		protected void onPreExecute() {
            super.onPreExecute();
            // no rows unless this month's events are read
            edate = null;
            
            pdialog = new ProgressDialog(getActivity());
            pdialog.setMessage("Please wait..");
            // The dialog cannot be cancelled, so the screen stays blocked until the task reaches
            // onPostExecute.
            pdialog.setCancelable(false);
            pdialog.show();
        }
        
        @Override
        protected Void doInBackground(Void... arg0) {

        	ServiceHandler sh = new ServiceHandler();
            // Uses whatever address the spinner listeners built most recently, and a null result
            // leaves edate null, which shows no rows.
            jsonStr = sh.makeServiceCall(url_event, 1);
            
            if (jsonStr != null) {
                try {
                    JSONArray jsonarray = new JSONArray(jsonStr);
                                      
                    ename = new String[jsonarray.length()];
                    edate = new String[jsonarray.length()];
                   
                    for (int i = 0; i < jsonarray.length(); i++) {
                       JSONObject jsonobj = jsonarray.getJSONObject(i);
                   
                       edate[i] = new String();
           			   String str = jsonobj.getString(TAG_DATE).toString();
           			   
           			   // Keep only the date part of "date time"
           			   String[] separated = str.split(" ");

           			   // Each value must contain a space, since the piece after it is read as
           			   // well; only the piece before the first space is stored as the date.
           			   String dateSTR = separated[0];
           			   String time = separated[1];
           			   		    
       				   edate[i] = dateSTR; 
       				   
       				   ename[i] = new String();
       		           ename[i] = jsonobj.getString(TAG_EVENT_NAME).toString();
     
                    }

                } catch (JSONException e) {
                    // If an object lacks a key, parsing stops there and the slots from that index
                    // onward stay null, yet the adapter is still built.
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
            // The fragment may have been detached during the download, and without an activity no
            // adapter can be made.
            if (getActivity() == null)
                return;
            
            getActivity().runOnUiThread(new Runnable()
            {
            	public void run()
            	{
            		// Passing edate as the row source means the count of rows follows the number
            		// of parsed dates.
            		listitem.setAdapter(new CustomAdapter(getActivity(), edate, ename));
            	}	
            		
            });
            
        }
    }
}
