/*
 * Fetches notices for the logged-in student's yearly record, account year and standard, lists them
 * with colored titles, and opens a detail dialog when a row is tapped. onCreateView builds the URL
 * from the "LoginData" and "CC" preferences, starts GetData and registers the click listener.
 * GetData shows a progress dialog, parses the JSON array into parallel date, title and description
 * arrays on the fragment, and then installs CustomAdapter on the main thread. CustomAdapter and
 * showDialog both choose a title color by cycling through the six-entry colors array by position,
 * so a row and its dialog share a color, and both write the shared color_pos field.
 */
package com.miterix.vis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentNotification extends Fragment
{	
	
	// Progress Dialog
	private ProgressDialog pdialog;
			
	/**
	 * Gets its adapter once GetData finishes; its positions index the same arrays the click
	 * listener reads.
	 */
	ListView listoptions;	
	
	// URL of the notification service
	private static String url = "";
	
	//Json tag    
    private static final String TAG_TITLE = "Title";
    /**
     * Keys looked up in each object of the response; lookup is case-sensitive.
     */
    private static final String TAG_DESCRIPTION = "Desc";
    private static final String TAG_DATE = "Date";
	
	// Raw JSON response
    private static String jsonStr = "";

    /**
     * Parallel arrays indexed by list position, filled by GetData and read by both the adapter and
     * the click listener.
     */
    String[] date, title, description;
    /**
     * Points to the most recently opened detail dialog and is replaced on each tap.
     */
    Dialog dialog;
    
   	ImageView img_back;
    TextView txt_username, txt_photocaption;

    SharedPreferences sp, cc;
    
    /**
     * Six title colors; positions cycle through them, so rows 0 and 6 share color1.
     */
    int colors[] = {R.color.color1, R.color.color2, R.color.color3, R.color.color4, R.color.color5,R.color.color6};
    CustomAdapter adapter;
    
    /**
     * Scratch index that getView and showDialog each set just before reading colors, so its
     * earlier value never matters.
     */
    int color_pos;
    int height = 0;
    
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
			View rootView = inflater.inflate(R.layout.student_notification, container, false);
			
			// Get the screen size
		    Display display = getActivity().getWindowManager().getDefaultDisplay();		
		
		    // Initiate the Point class
		    Point size = new Point();
		
		    display.getSize(size);
		    height = size.y;
					
			// for accessing the login and project data
			sp = getActivity().getSharedPreferences("LoginData", Context.MODE_PRIVATE);
			cc = getActivity().getSharedPreferences("CC", Context.MODE_PRIVATE);
			listoptions = (ListView) rootView.findViewById(R.id.listoptions);

			// Only the username and password are percent-encoded; the three codes from the "CC"
			// preferences are inserted as stored.
			url = "http://203.0.113.10/VIS/jaxrs/Notification?username=" + Uri.encode(sp.getString("Username", "")) + "&password=" + Uri.encode(sp.getString("Password", "")) + "&student_yearly_code=" + cc.getString("Student_Yearly_Code", "") + "&account_year_code=" + cc.getString("Account_Year_Code", "") + "&standard_code=" + cc.getString("Standard_Code", "");
			new GetData().execute();
			
			listoptions.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// The tapped position is passed on so the dialog's title color matches the
					// row's.
					showDialog(date[position], title[position], description[position], position);
				}
			});

			return rootView;
	}
	
	public void showDialog(String dt, String title, String desc, int pos)
	{		
		// Uses a full-screen translucent theme without a title bar, and the content is filled in
		// after show().
		dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.notification_dialog);
		dialog.show();
		
		// For non-negative positions this equals pos % 6; for example, position 8 gives 2 and uses
		// color3, while position 3 stays 3 and uses color4.
		if (pos > 5)
		{
			color_pos = pos % 6;
		}
		else
		{
			color_pos = pos;
		}
		
		TextView txtDate = (TextView) dialog.findViewById(R.id.txtDate);
		txtDate.setText(dt);
		txtDate.setTypeface(null,Typeface.ITALIC);
		
		TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
		txtTitle.setText(title);
		// getColor turns the color resource id chosen above into the actual color value.
		txtTitle.setTextColor(getResources().getColor(colors[color_pos]));
		
		TextView txtDescription = (TextView) dialog.findViewById(R.id.txtDescription);
		txtDescription.setText(desc);
	}
	
	/**
	 * Turns each position into a row built from the three parallel arrays, which must all be at
	 * least as long as date.
	 */
	public class CustomAdapter extends BaseAdapter
	{
		private Activity activity;
		private LayoutInflater inflater = null;
		
		//Creating one array for every column
		private String date[];
		private String title[];
		private String description[];
		
		// Constructor to get array values
		public CustomAdapter(Activity act, String d[], String t[], String de[])
		{
			activity = act;
			
			date = d;
			title = t;
			description = de;
			
			inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		// Return length of date array
		@Override
		public int getCount()
		{
			// No rows when the data could not be loaded
			return date == null ? 0 : date.length;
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
	
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View vi = convertView;
			
			// A recycled row is reused as is; only the text and title color are reset below.
			if (convertView == null)
			{
				vi = inflater.inflate(R.layout.list_row_notification, null);				
			}

			TextView txt_date = (TextView) vi.findViewById(R.id.txt_date);
			TextView txt_title = (TextView) vi.findViewById(R.id.txt_title);
			TextView txt_description = (TextView) vi.findViewById(R.id.txt_description);
			
			// Dates are shown in italics, as in the detail dialog.
			txt_date.setTypeface(null,Typeface.ITALIC);
			txt_date.setText(date[position]);
			txt_title.setText(title[position]);		
			txt_description.setText(description[position]);
			
			// Same cycling as in showDialog; for example, position 7 gives 1 and uses color2,
			// which keeps a row's color equal to its dialog's.
			if (position > 5)
			{
				int colorIndex = position % 6;
				Log.d("a", ""+colorIndex);
				color_pos = colorIndex;
			}
			else
			{
				color_pos = position;
			}
			// The title color is set on every call because a recycled row still carries the color
			// of its previous position.
			txt_title.setTextColor(getResources().getColor(colors[color_pos]));
			
			return vi;
		}		
	}

	private class GetData extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute() {
	         super.onPreExecute();
	         
	         // Showing progress dialog
	         pdialog = new ProgressDialog(getActivity());
	         pdialog.setMessage("Please wait..");
	         // The dialog cannot be cancelled, so the list stays blocked until onPostExecute
	         // dismisses it.
	         pdialog.setCancelable(false);
	         pdialog.show();
		}
	 
	    @Override
	    protected Void doInBackground(Void... params) 
	    {
	        // Creating service handler class instance
	        ServiceHandler sh = new ServiceHandler();
	        
	        // Making a request to url and getting response
			jsonStr = sh.makeServiceCall(url, 1);
				
			if (jsonStr != null)
			{
			     try 
			     {
			    	 // The response must be a top-level JSON array, otherwise a JSONException is
			    	 // thrown before any array is replaced.
			    	 JSONArray jsonarray = new JSONArray(jsonStr);
			    	 
			    	 // Sizing from the response length means "[]" produces an empty list with no
			    	 // clickable rows.
			    	 date = new String[jsonarray.length()];
			    	 title = new String[jsonarray.length()];
			    	 description = new String[jsonarray.length()];
			    	 
			    	 for (int i = 0; i < jsonarray.length(); i++) 
			    	 {
			    		JSONObject jsonobj = jsonarray.getJSONObject(i);
			    		
			    		date[i] = new String();
			    		// getString throws when the key is absent, which stops the loop at that
			    		// object.
			    		date[i] = jsonobj.getString(TAG_DATE).toString();
			    		
			    		title[i] = new String();
			    		title[i] = jsonobj.getString(TAG_TITLE).toString();
			    		
			    		description[i] = new String();
			    		description[i] = jsonobj.getString(TAG_DESCRIPTION).toString();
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
	        	pdialog.dismiss();
	        // The dialog is dismissed first, and the adapter is built only while the fragment
	        // still has an activity to supply its inflater.
	        if (getActivity() == null)
	        	return;
	         
	        getActivity().runOnUiThread(new Runnable() 
	        {
            	public void run() 
            	{                	
            		// The adapter takes the arrays that doInBackground just filled.
            		listoptions.setAdapter(new CustomAdapter(getActivity(), date, title, description));
            	}
            });           
	        
	    }     
	 }
	
}
