/*
 * Lists the user's complaints and opens one in ParentsMessageDetails when it is tapped.
 * onCreateView reads the school flag and the user code from SharedPreferences, builds a URL for
 * the matching school and runs GetData. GetData parses the response into parallel arrays and sets
 * b. onPostExecute binds four of those arrays to CustomAdapter. The click listener reads
 * complain_code and msg_from at the tapped position and saves them to the "Msg_Data" preferences
 * before it starts the details activity.
 */
package com.miterix.vis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentsMessageList extends Fragment {
	CustomAdapter adapter;
	ListView listoptions;
	private String url="";
	private ProgressDialog pdialog;
	private String jsonStr="";
	public Boolean b;
	/**
	 * Parallel arrays indexed by list row once GetData trims them; complain_code and msg_from feed
	 * only the click handler and are not displayed.
	 */
	String[] msg_to, msg_date, msg_desc, msg_title, srno, msg_from, complain_code, validation;
	String sel_complain_code, sel_msg_from;
	SharedPreferences sp, cc, msg_data;
	TextView txt_msg;
	private static final String TAG_SRNO = "sr_no";
	private static final String TAG_TITLE = "title";
    private static final String TAG_DESC = "description";
    private static final String TAG_DATE = "date";
    private static final String TAG_MSG_TO = "complaint_to";
    private static final String TAG_COMPLAIN_CODE = "complaint_code";
    private static final String TAG_MSG_FROM = "first_name";
    private static final String TAG_VALIDATION = "validation";

	@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        View rootView = inflater.inflate(R.layout.parents_message_list, container, false);
	        
	        sp = getActivity().getSharedPreferences("LoginData", Context.MODE_PRIVATE);
	        cc = getActivity().getSharedPreferences("CC", Context.MODE_PRIVATE);
	        msg_data = getActivity().getSharedPreferences("Msg_Data", Context.MODE_PRIVATE);
	        listoptions = (ListView)rootView.findViewById(R.id.listoptions);
	        
	        // Only these two flags start a fetch; otherwise the list stays empty and no row can be
	        // clicked.
	        if(sp.getString("SchoolFlag", "").toString().equals("borsad")){
	    		url = "http://school.example/admin/index.php/webservice/get_complain?user_code="+cc.getString("User_Code","").toString();
	    		new GetData().execute();
	    	}
	    	else if(sp.getString("SchoolFlag", "").toString().equals("khambhat")){
	    		url = "http://school.example/khambhat/admin/index.php/webservice/get_complain?user_code="+cc.getString("User_Code","").toString();
	    		new GetData().execute();
	    	}
	        
	    	listoptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position indexes the packed arrays in the same order as the adapter rows, so
					// response entry 2, stored at index 1, is what the second row opens.
					sel_complain_code = complain_code[position];
					sel_msg_from = msg_from[position];
					SharedPreferences.Editor ed = msg_data.edit();
					ed.putString("Complain_Code", sel_complain_code);
					ed.putString("Msg_From", sel_msg_from);
				    // commit writes synchronously, so the values are saved before
				    // ParentsMessageDetails reads them in onCreate.
				    ed.commit(); 
					
					Intent i=new Intent(getActivity(), ParentsMessageDetails.class);
					startActivity(i);
				}
	    	});
	    	
	    	return rootView;
	    }
	/**
	 * Uses the same fetch-and-pack approach as the details screen, with seven fields taken from
	 * each valid entry.
	 */
	private class GetData extends AsyncTask<Void, Void, Void> {
		 
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdialog = new ProgressDialog(getActivity());
			pdialog.setMessage("Please wait..");
			pdialog.setCancelable(true);
			pdialog.show();
		}
		 
		@Override
		protected Void doInBackground(Void... params) {
			ServiceHandler sh = new ServiceHandler();
			jsonStr = sh.makeServiceCall(url, 1);
			if (jsonStr != null) {
				try {
					JSONArray jsonarray = new JSONArray(jsonStr);
					srno = new String[jsonarray.length()];
					msg_date = new String[jsonarray.length()];
					msg_title= new String[jsonarray.length()];
					msg_desc= new String[jsonarray.length()];
					complain_code= new String[jsonarray.length()];
					msg_from= new String[jsonarray.length()];
					msg_to= new String[jsonarray.length()];
					validation = new String[jsonarray.length()];
					// count packs the valid entries; for validations false, true it ends at 1,
					// with response entry 1 stored at index 0.
					int count = 0;
					
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject jsonobj = jsonarray.getJSONObject(i);
						
						validation[i]=new String();
						validation[i]= jsonobj.getString(TAG_VALIDATION).toString();

						// b ends as the flag of the last entry marked "true" or "false", so the
						// list appears only when that last one is "true".
						if(validation[i].equals("false")){
							b=false;
						}
						else if(validation[i].equals("true")){
							b=true;
							srno[count]=new String();
							srno[count]=jsonobj.getString(TAG_SRNO).toString();
							
							msg_date[count]=new String();
							msg_date[count]=jsonobj.getString(TAG_DATE).toString();
							
							msg_title[count]=new String();
							msg_title[count]=jsonobj.getString(TAG_TITLE).toString();
							
							msg_desc[count]=new String();
							msg_desc[count]=jsonobj.getString(TAG_DESC).toString();
							
							msg_to[count]=new String();
							msg_to[count]=jsonobj.getString(TAG_MSG_TO).toString();
							
							msg_from[count]=new String();
							msg_from[count]=jsonobj.getString(TAG_MSG_FROM).toString();
							
							complain_code[count]=new String();
							complain_code[count]=jsonobj.getString(TAG_COMPLAIN_CODE).toString();
							count++;
						}
					}
					// invalid entries fill no row
					srno = Arrays.copyOf(srno, count);
					msg_date = Arrays.copyOf(msg_date, count);
					msg_title = Arrays.copyOf(msg_title, count);
					msg_desc = Arrays.copyOf(msg_desc, count);
					msg_to = Arrays.copyOf(msg_to, count);
					msg_from = Arrays.copyOf(msg_from, count);
					complain_code = Arrays.copyOf(complain_code, count);
				} catch (JSONException e) {
					// A response that is not an array, or a missing key on a "true" entry, is
					// handled as no data.
					b=false;
					e.printStackTrace();
				}					 
			} else {
				Log.d("ServiceHandler", "Couldn't get any data from the url");
			}	return null;	 
		}
		 
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pdialog.isShowing())
				pdialog.dismiss();
			// The fragment may be detached by the time the fetch ends, and getActivity() then
			// returns null, so nothing is shown; the dialog is still dismissed before this check.
			if (getActivity() == null)
				return;
			getActivity().runOnUiThread(new Runnable() {
		      	public void run() {
		      		// A null b, left when the first fetch returns null, leads to the toast.
		      		if(Boolean.TRUE.equals(b)){
		      			listoptions.setAdapter(new CustomAdapter(getActivity(), srno, msg_title, msg_desc, msg_date));
				    }
				    else{
					    Toast.makeText(getActivity(), "No Data Found", Toast.LENGTH_LONG).show();
				    }
		        }
			});
		 
		}
	}
	/**
	 * Binds the number, title, description and date for each row; getCount uses the titles, so the
	 * other three arrays need at least as many entries.
	 */
	public class CustomAdapter extends BaseAdapter{ 
     
	    private Activity activity;
	    private String[] Srno, Msg_title, Msg_desc, Msg_date;
	    private LayoutInflater inflater=null; 
	    
	 	public CustomAdapter(Activity a, String[] srno, String[] msg_title, String[] msg_desc, String[] msg_date) { 
	        activity = a;
	        Srno = srno;
	        Msg_title = msg_title;
	        Msg_desc = msg_desc;
	        Msg_date = msg_date;
	        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	    } 

	    public int getCount() { 
	        return Msg_title.length; 
		} 

	    public Object getItem(int position) { 
	        return position; 
		} 

	    public long getItemId(int position) { 
	        return position; 
		} 

	    /**
	     * Recycled rows show correct data because all four text fields are set on every bind.
	     */
	    @SuppressLint("InflateParams") public View getView(int position, View convertView, ViewGroup parent) { 
	        View vi = convertView; 

	        if(convertView==null) 
	        vi = inflater.inflate(R.layout.list_row_parents_msg_list, null);

	        TextView  txt_srno= (TextView)vi.findViewById(R.id.txt_srno);
	        TextView  txt_title= (TextView)vi.findViewById(R.id.txt_title);
	        TextView  txt_desc= (TextView)vi.findViewById(R.id.txt_desc);
	        TextView  txt_date= (TextView)vi.findViewById(R.id.txt_date);
	        
	        String temp_srno, temp_msg_date, temp_desc, temp_title;

	        temp_srno=Srno[position].toString();
	        temp_msg_date=Msg_date[position].toString();
	        temp_desc=Msg_desc[position].toString();
	        temp_title=Msg_title[position].toString();
	        
	        txt_srno.setText(temp_srno);
	        txt_date.setText(temp_msg_date);
	        txt_desc.setText(temp_desc);
	        txt_title.setText(temp_title);
	        
	        return vi; 
	    } 
	} 
}
