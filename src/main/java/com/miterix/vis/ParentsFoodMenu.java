/*
 * Fetches the food menu when the view is created and shows one list row per entry. onCreateView
 * picks the server path from SchoolFlag and starts GetData for the two known flags only. GetData
 * parses a JSON array into the parallel arrays date, day and lunch plus validation, and sets b
 * from the entries. onPostExecute then either binds the arrays to CustomAdapter or shows a no-data
 * toast and hides the list. Each row's image cycles through eight color drawables by position.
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

public class ParentsFoodMenu extends Fragment
{
	SharedPreferences sp,cc;
	Button btn_submit;
	EditText txt_date;
	TextView txt_day,txt_snake,txt_lunch;
	ListView listitem;
	private String url = "", jsonStr = "", sel_month_id;
	private ProgressDialog pdialog;
	String desc;
	private static final String TAG_VALIDATION = "validation";
	private static final String TAG_LUNCH = "food_name";
	private static final String TAG_DAY = "day";
	private static final String TAG_DATE= "date";
	/**
	 * Parallel arrays sized to the reply length; index i belongs to reply entry i, and date, day
	 * and lunch stay null for any entry whose validation is not true.
	 */
	String[] validation,lunch,date,day;
	 /**
	  * Null until some entry carries validation true or false; onPostExecute treats null like
	  * false.
	  */
	 public Boolean b;
     static  ArrayAdapter<String> adapter;
     /**
      * Eight drawables; getView picks one by row position modulo 8.
      */
     int[] colors={R.drawable.clr1,R.drawable.clr2,R.drawable.clr3,R.drawable.clr4,R.drawable.clr5,R.drawable.clr6,R.drawable.clr7,R.drawable.clr8};
	/**
	 * Written by each getView call just before it is used, so it holds only the index of the row
	 * being drawn.
	 */
	int color_pos;
	
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.parents_food_menu, container, false);
		sp=this.getActivity().getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		cc=this.getActivity().getSharedPreferences("CC", Context.MODE_PRIVATE);
		listitem=(ListView) rootView.findViewById(R.id.listitem);
		
		// With a flag other than borsad or khambhat no request is made and the list stays empty,
		// with no toast.
		if(sp.getString("SchoolFlag","").toString().equals("borsad"))
        {
			url="http://school.example/admin/index.php/webservice/get_food_menu";
			new GetData().execute();
        }
        else if(sp.getString("SchoolFlag","").toString().equals("khambhat"))
        {
        	url="http://school.example/khambhat/admin/index.php/webservice/get_food_menu";
        	new GetData().execute();
        }
		
		return rootView;
	}
	private class GetData extends AsyncTask<Void, Void, Void> 
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			pdialog = new ProgressDialog(getActivity());
			pdialog.setMessage("Please wait..");
			// Not cancelable, so the dialog stays until onPostExecute dismisses it.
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
					// caught and leaves the arrays and b as they were, so a first load shows the
					// no-data toast.
					JSONArray jsonarray=new JSONArray(jsonStr);
				    date=new String[jsonarray.length()];
				    day=new String[jsonarray.length()];
	 	 		    lunch=new String[jsonarray.length()];
	 	 	          validation=new String[jsonarray.length()];
	 	 	          
	 	 	           for (int i = 0;  i<jsonarray.length(); i++)
                        { 
                          JSONObject jsonobj=jsonarray.getJSONObject(i);
                          validation[i]=new String();
                          validation[i]=jsonobj.getString(TAG_VALIDATION).toString();
                          
                          // b follows the latest entry marked true or false: a reply of [true,
                          // false] ends with b false, so the whole list is hidden even though
                          // entry 0 was filled.
                          if(validation[i].equals("false"))
	                      {
	                    	  b=false;	                    	 
	                      }
	                      else if(validation[i].equals("true"))
	                        {
	                    	  b=true;	                    	  
	                          date[i]=new String();
	                          date[i]=jsonobj.getString(TAG_DATE).toString();
	                          day[i]=new String();
	                          day[i]=jsonobj.getString(TAG_DAY).toString();
	                          lunch[i]=new String();
	                          lunch[i]=jsonobj.getString(TAG_LUNCH).toString();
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
					// The adapter keeps references to the arrays, and its row count is the full
					// reply length, including entries that were not filled.
					listitem.setAdapter(new CustomAdapter(getActivity(), date,day,lunch));
                  }
                  else
                  {
                	Toast.makeText(getActivity(), "No Data Available.", Toast.LENGTH_LONG).show();
                	// On no data the list is taken out of the layout instead of being left empty.
                	listitem.setVisibility(View.GONE);
                  }
				}
			});
		}
	}
	/**
	 * Shows one list_row_parents_food_menu row per entry, with its date, day and lunch text and a
	 * colored image.
	 */
	public class CustomAdapter extends BaseAdapter 
	{

	    private Activity activity;
	    private String[] dates;
	    private String[] days;
	    private String[] lnch;
	    private LayoutInflater inflater=null;

	    public CustomAdapter(Activity a, String[] dts,String[] dy,String[] ln) 
	    {
	        activity = a;
	        dates=dts;
	        days=dy;
	        lnch=ln;
	        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }

	    @Override
	    public int getCount() 
	    {
	    	// The row count comes from dates alone, so days and lnch must be at least as long.
	    	return dates.length;
	    }

	    @Override
	    public Object getItem(int position) 
	    {
	    	// Items are identified only by their position; no row data is returned.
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
	            vi = inflater.inflate(R.layout.list_row_parents_food_menu, null);
	        
	        TextView txt_date = (TextView)vi.findViewById(R.id.txt_date);
	        TextView txt_snack = (TextView)vi.findViewById(R.id.txt_snacks);
	        TextView txt_lunch = (TextView)vi.findViewById(R.id.txt_lunch);
	        ImageView img_view = (ImageView)vi.findViewById(R.id.img_view);
	          txt_date.setText(dates[position]);
	          // The day string is shown in the view with id txt_snacks.
	          txt_snack.setText(days[position]);
	          txt_lunch.setText(lnch[position]);
	          
	        // Keeps the color index in 0..7: positions 0 to 7 map to themselves and later ones
	        // wrap, for example position 10 gives 10 % 8 = 2 and uses clr3.
	        if(position>7)
	        {
	          int a=position%8;
	          
	          Log.d("a", ""+a);
	          color_pos=a;
	        
	        }else
	        {
	        	color_pos=position;
	        }img_view.setImageDrawable(getResources().getDrawable(colors[color_pos]));
	        return vi;
	    }
	}
}
