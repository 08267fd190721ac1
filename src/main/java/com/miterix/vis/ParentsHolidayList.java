/*
 * Fetches the holiday list when the view is created, shows one row per holiday, and opens a detail
 * dialog when a row is tapped. onCreateView picks the server path from SchoolFlag and starts
 * GetData. GetData fills the parallel arrays date, holiday, day and note from a JSON array and
 * sets b. onPostExecute then binds date, holiday and day to CustomAdapter, or shows a no-data
 * toast. The row click listener reads the same arrays by position and passes the date, title and
 * note to showDialog, so taps depend on the arrays GetData filled.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class ParentsHolidayList extends Fragment
{
	/**
	 * url is set in onCreateView and read by GetData.
	 */
	private String url = "", jsonStr = "",url_stud_list="",url_load_data="",url_final="";
	private ProgressDialog pdialog;
	SharedPreferences sp,cc;
	ListView listitem;
    /**
     * Parallel arrays indexed by reply position; an entry whose validation is not true leaves its
     * slots null.
     */
    String[] date,holiday,note,validation,day;
    /**
     * Set from the last reply entry marked true or false; if it is null, onPostExecute treats it
     * as no data.
     */
    public Boolean b;
    /**
     * Kept in a field so the cancel listener can dismiss it; each tap replaces it with a new
     * dialog.
     */
    Dialog dialog;
    static  ArrayAdapter<String> adapter; 
    /**
     * getView cycles through all eight drawables by position modulo 8.
     */
    int[] colors={R.drawable.clr1,R.drawable.clr2,R.drawable.clr3,R.drawable.clr4,R.drawable.clr5,R.drawable.clr6,R.drawable.clr7,R.drawable.clr8};
	Button btn_submit;
	Spinner sp_month,sp_year;
	/**
	 * color_pos is written by both getView and showDialog, just before each reads or stores it.
	 */
	int sel_month_id=0,color_pos;
	String sel_year_id="";
	
	//holiday
	private static final String TAG_VALIDATION = "validation";
	/**
	 * date, day and title feed the list rows; description is shown only in the detail dialog.
	 */
	private static final String TAG_HOLIDAY_DATE= "holiday_date";
	private static final String TAG_HOLIDAY_DAY= "day";
	private static final String TAG_HOLIDAY_NOTE= "description";
	private static final String TAG_HOLIDAY_NAME= "title";
	
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.parents_holiday_schedule, container, false);
		
		sp=this.getActivity().getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		cc=this.getActivity().getSharedPreferences("CC", Context.MODE_PRIVATE);
		listitem=(ListView) rootView.findViewById(R.id.listitem);
         
        // Only the exact flags borsad and khambhat start a request; any other flag leaves the list
        // empty with no toast.
        if(sp.getString("SchoolFlag","").toString().equals("borsad"))
        {
        	url="http://school.example/admin/index.php/webservice/get_holiday";
        	new GetData().execute();
        }
        else if(sp.getString("SchoolFlag","").toString().equals("khambhat"))
        {
        	url="http://school.example/khambhat/admin/index.php/webservice/get_holiday";
        	new GetData().execute();
        }
        // Rows follow reply order, so position indexes the arrays directly: holiday[position] is
        // the title and note[position] the description.
        listitem.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				showDialog(date[position],holiday[position],note[position],position);		
			}
		});
                 
		return rootView;
	}

	/**
	 * Builds a fresh detail dialog on each call; pos is used only to compute color_pos.
	 */
	public void showDialog(String dt,String title,String desc,int pos)
    {
        // A translucent theme without a title bar lays the holiday_dialog layout over the screen;
        // the text is filled in right after show() within this same call.
        dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.holiday_dialog);
        dialog.show();
         // Keeps pos in 0..5, for example pos 7 gives 7 % 6 = 1; the result is only stored in
         // color_pos here.
         if(pos>5)
    {
      color_pos=pos%6;
    
    }else
    {
      color_pos=pos;
    }
         
        ImageView img_cancel = (ImageView)dialog.findViewById(R.id.img_cancel);
        TextView txtDate = (TextView) dialog.findViewById(R.id.txtDate);
        txtDate.setText(dt);
        // A null typeface with ITALIC gives the default typeface in italic style.
        txtDate.setTypeface(null, Typeface.ITALIC);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setText(title);
        TextView txtDescription = (TextView) dialog.findViewById(R.id.txtDescription);
        txtDescription.setText(desc);
      
        // Tapping the cancel image dismisses the dialog held in the field.
        img_cancel.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
            	dialog.dismiss();
            }
        });
    }
	
	/**
	 * Shows one list_row_parents_holidays row per entry with its date, day, holiday name and a
	 * colored image; the constructor takes names before days, so argument order matters.
	 */
	public class CustomAdapter extends BaseAdapter 
	{

	    private Activity activity;
	    private String[] dates;
	    private String[] days;
	    private String[] holidays;
	    private LayoutInflater inflater=null;

	    public CustomAdapter(Activity a, String[] dts,String[] hldays,String[] dys) 
	    {
	        activity = a;
	        dates=dts;
	        holidays=hldays;
	        days=dys;
	        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }

	    @Override
	    public int getCount() 
	    {
	    	// The row count comes from dates alone, so holidays and days must be at least as long.
	    	return dates.length;
	    }

	    @Override
	    public Object getItem(int position) 
	    {
	    	// Items are identified only by their position; the click listener reads the arrays
	    	// itself.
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
	        // A recycled row is reused when one is passed in; a new one is inflated only when
	        // convertView is null.
	        if(convertView == null)
	            vi = inflater.inflate(R.layout.list_row_parents_holidays, null);
	        
	        ImageView img_view = (ImageView)vi.findViewById(R.id.img_view);
	        TextView txt_date = (TextView)vi.findViewById(R.id.txt_date);
	        TextView txt_day = (TextView)vi.findViewById(R.id.txt_day);
	        TextView txt_holiday = (TextView)vi.findViewById(R.id.txt_holiday);
	          txt_date.setText(dates[position]);
	          txt_day.setText(days[position]);
	          txt_holiday.setText(holidays[position]);
	          
          // Keeps the color index in 0..7, for example position 9 gives 9 % 8 = 1 and uses clr2.
          if(position>7)
          {
            int a=position%8;
            Log.d("a", ""+a);
            color_pos=a;
          }
          else
          {
           color_pos=position;
          }
	         img_view.setImageDrawable(getResources().getDrawable(colors[color_pos]));
	        
	        return vi;
	    }
	}

	private class GetData extends AsyncTask<Void, Void, Void> 
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			pdialog = new ProgressDialog(getActivity());
			pdialog.setMessage("Please wait..");
			// Not cancelable, so the list cannot be tapped until onPostExecute dismisses the
			// dialog.
			pdialog.setCancelable(false);
			pdialog.show();
	        }
		@Override
		protected Void doInBackground(Void... arg0) 
		{
			ServiceHandler sh = new ServiceHandler();
			// Making a request to url and getting response
			jsonStr = sh.makeServiceCall(url, 1);
			if (jsonStr != null) 
			{
				try
				{
					// The reply must be a JSON array; anything else throws JSONException, which is
					// caught and leaves the arrays and b as before, so a first load shows the
					// no-data toast.
					JSONArray jsonarray=new JSONArray(jsonStr);

	 	 		    date=new String[jsonarray.length()];
	 	 		    note=new String[jsonarray.length()];
	 	 		    day=new String[jsonarray.length()];
	 	 		    holiday=new String[jsonarray.length()];
	 	 		    validation=new String[jsonarray.length()];
	 	 		    
	 	 		    for (int i = 0;  i<jsonarray.length(); i++)
                       { 
                         JSONObject jsonobj=jsonarray.getJSONObject(i);

                         validation[i]=new String();
                    	 validation[i]=jsonobj.getString(TAG_VALIDATION).toString();
                    	 
	                      // b follows the latest entry marked true or false: for [true, false] it
	                      // ends false and no list is shown, although entry 0 was filled.
	                      if(validation[i].equals("false"))
	                      {
	                    	  b=false;	                    	 
	                       }
	                      else if(validation[i].equals("true"))
	                        {
	                    	  b=true;	                    	  
	                          date[i]=new String();
	                          date[i]=jsonobj.getString(TAG_HOLIDAY_DATE).toString();
	                          
	                          holiday[i]=new String();
	                          holiday[i]=jsonobj.getString(TAG_HOLIDAY_NAME).toString();
	                          
	                          day[i]=new String();
	                          day[i]=jsonobj.getString(TAG_HOLIDAY_DAY).toString();
	                          
	                          // note never reaches the adapter; it is read only by the click
	                          // listener for the dialog.
	                          note[i]=new String();
	                          note[i]=jsonobj.getString(TAG_HOLIDAY_NOTE).toString();
	                        }
                        }
				}
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
			} else 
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
			if (getActivity() == null)
				return;
			getActivity().runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{if(Boolean.TRUE.equals(b))
                {
					// holiday is passed before day to match the constructor's parameter order.
					listitem.setAdapter(new CustomAdapter(getActivity(), date,holiday,day));
                  }
                  else
                  {
                	// Unlike the food menu screen, the list is left in the layout here, just
                	// without an adapter.
                	Toast.makeText(getActivity(), "No Data Available.", Toast.LENGTH_LONG).show();
                  }
				}
			});
		}
	}
}
