/*
 * Shows the message thread for one complaint and lets the user post a reply to it. onCreate reads
 * the school flag, the user code, the complaint code and the sender name from three
 * SharedPreferences files. ParentsMessageList writes the last two before it starts this activity.
 * onCreate then builds a URL for the matching school and runs GetData, whose parsed arrays feed
 * CustomAdapter. The send button builds a second URL into the same url field and runs
 * GetData_Send, which reads only validation flags. Both tasks share the url, pdialog, jsonStr,
 * validation and b fields, so each URL must be set just before its task's execute call.
 */
package com.miterix.vis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentsMessageDetails extends Activity {
	CustomAdapter adapter;
	ListView listoptions;
	private String url="";
	private ProgressDialog pdialog;
	private String jsonStr="";
	public Boolean b;
	/**
	 * Parallel arrays filled by GetData, where index k of each describes the same message; after
	 * trimming they hold only the entries whose validation was "true".
	 */
	String[] msg, msg_date, msg_type, sender_nm, validation;
	String desc_sel, date_sel, srno_sel, title_sel, send_msg, sender_name;
	Button btn_send;
	SharedPreferences sp, cc, msg_data;
	EditText txt_msg;
	TextView txt_name;
	private static final String TAG_SENDER_NAME = "first_name";
	private static final String TAG_MSG = "description";
	private static final String TAG_DATE = "date";
	private static final String TAG_MSG_TYPE = "sender_code";
	private static final String TAG_VALIDATION = "validation";
	    
	@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.parents_message_details);
	        sp = getSharedPreferences("LoginData", Context.MODE_PRIVATE);
	        cc = getSharedPreferences("CC", Context.MODE_PRIVATE);
	        msg_data = getSharedPreferences("Msg_Data", Context.MODE_PRIVATE);
	        
	        listoptions = (ListView)findViewById(R.id.listoptions);
	        btn_send = (Button)findViewById(R.id.btn_send);
	        txt_msg = (EditText)findViewById(R.id.txt_msg);
	        txt_name = (TextView)findViewById(R.id.txt_name);
	        
	        // ParentsMessageList stores this value when a row is tapped; a missing key gives an
	        // empty header.
	        sender_name =msg_data.getString("Msg_From","").toString();
	        txt_name.setText(sender_name);
	 	  
	        // Only "borsad" and "khambhat" start a fetch; any other flag, including an empty one,
	        // leaves the list empty.
	        if(sp.getString("SchoolFlag", "").toString().equals("borsad")){
	    		url = "http://school.example/admin/index.php/webservice/get_complain_by_code?complaint_code="+msg_data.getString("Complain_Code","").toString();
	    		new GetData().execute();
	    	}
	    	else if(sp.getString("SchoolFlag", "").toString().equals("khambhat")){
	    		url = "http://school.example/khambhat/admin/index.php/webservice/get_complain_by_code?complaint_code="+msg_data.getString("Complain_Code","").toString();
	    		new GetData().execute();
	    	}
	        
	        btn_send.setOnClickListener(new View.OnClickListener() {
	    		
	    		@Override
	    		public void onClick(View v) {
	    			try {
						// Encoding keeps the text whole inside the query string, so "Hi there &
						// bye" becomes "Hi+there+%26+bye"; without it the '&' would start a new
						// parameter.
						send_msg = URLEncoder.encode(txt_msg.getText().toString(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
	    			// Overwrites the shared url field with the send endpoint; GetData_Send reads
	    			// that field in the background, so the assignment must come before execute.
	    			if(sp.getString("SchoolFlag", "").toString().equals("borsad")){
	    	    		url = "http://school.example/admin/index.php/webservice/send_complaint?usercode="+cc.getString("User_Code","").toString()+"&complaint_code="+msg_data.getString("Complain_Code","").toString()+"&description="+send_msg;
	    	    		new GetData_Send().execute();
	    	    	}
	    	    	else if(sp.getString("SchoolFlag", "").toString().equals("khambhat")){
	    	    		url = "http://school.example/khambhat/admin/index.php/webservice/send_complaint?usercode="+cc.getString("User_Code","").toString()+"&complaint_code="+msg_data.getString("Complain_Code","").toString()+"&description="+send_msg;
	    	    		new GetData_Send().execute();
	    	    	}
	    		
	    		}
	    		
	    		
	    	});
	}
	/**
	 * Fetches the thread off the UI thread, packs the valid entries into the parallel arrays and
	 * sets b, then either binds the list or reports that there is no data.
	 */
	private class GetData extends AsyncTask<Void, Void, Void> {
		 
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdialog = new ProgressDialog(ParentsMessageDetails.this);
			pdialog.setMessage("Please wait..");
			pdialog.setCancelable(true);
			pdialog.show();
		}
		 
		@Override
		protected Void doInBackground(Void... params) {
			ServiceHandler sh = new ServiceHandler();
			// A null result skips parsing and leaves the arrays and b as they were.
			jsonStr = sh.makeServiceCall(url, 1);
			if (jsonStr != null) {
				try {
					JSONArray jsonarray = new JSONArray(jsonStr);
					msg = new String[jsonarray.length()];
					msg_date = new String[jsonarray.length()];
					msg_type= new String[jsonarray.length()];
					sender_nm= new String[jsonarray.length()];
					validation = new String[jsonarray.length()];
					// count is the next free slot in the packed arrays; for validations true,
					// false, true it ends at 2, and response entry 2 is stored at index 1.
					int count = 0;
					
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject jsonobj = jsonarray.getJSONObject(i);
						
						validation[i]=new String();
						validation[i]= jsonobj.getString(TAG_VALIDATION).toString();

						// b ends as the flag of the last entry marked "true" or "false", so true
						// followed by false hides the list even though one row was parsed; other
						// values change nothing and that entry is dropped.
						if(validation[i].equals("false")){
							b=false;
						}
						else if(validation[i].equals("true")){
							b=true;
							msg[count]=new String();
							// getString throws JSONException when a key is absent, which ends the
							// loop and goes to the catch below.
							msg[count]=jsonobj.getString(TAG_MSG).toString();
							
							msg_date[count]=new String();
							msg_date[count]=jsonobj.getString(TAG_DATE).toString();
							
							msg_type[count]=new String();
							msg_type[count]=jsonobj.getString(TAG_MSG_TYPE).toString();
							
							sender_nm[count]=new String();
							sender_nm[count]=jsonobj.getString(TAG_SENDER_NAME).toString();
							count++;
						}
					}
					// invalid entries fill no row
					msg = Arrays.copyOf(msg, count);
					msg_date = Arrays.copyOf(msg_date, count);
					msg_type = Arrays.copyOf(msg_type, count);
					sender_nm = Arrays.copyOf(sender_nm, count);
				} catch (JSONException e) {
					// Any parse failure, including a response that is not a JSON array, is handled
					// as no data.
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
			// onPostExecute already runs on the UI thread, so this Runnable runs at once.
			ParentsMessageDetails.this.runOnUiThread(new Runnable() {
		      	public void run() {
		      		// Boolean.TRUE.equals treats a null b as false and does not unbox it.
		      		if(Boolean.TRUE.equals(b)){
		      			listoptions.setAdapter(new CustomAdapter(ParentsMessageDetails.this, msg, msg_date, sender_nm, msg_type));
				    }
				    else{
					    Toast.makeText(getApplicationContext(), "No Data Found", Toast.LENGTH_LONG).show();
					    // On failure the list is hidden and the input box is made visible, so a
					    // reply can still be typed.
					    txt_msg.setVisibility(View.VISIBLE);
					    listoptions.setVisibility(View.GONE);
				    }
		        }
			});
		 
		}
	}
	/**
	 * Posts the reply and decides success only from the validation flags; it does not reload the
	 * thread.
	 */
	private class GetData_Send extends AsyncTask<Void, Void, Void> {
		 
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdialog = new ProgressDialog(ParentsMessageDetails.this);
			pdialog.setMessage("Please wait..");
			pdialog.setCancelable(true);
			pdialog.show();
		}
		 
		@Override
		protected Void doInBackground(Void... params) {
			// Clearing b first means an empty array, a null response or a parse error all end in
			// the failure toast, and GetData's earlier result is not reused.
			b = null;
			ServiceHandler sh = new ServiceHandler();
			jsonStr = sh.makeServiceCall(url, 1);
			if (jsonStr != null) {
				try {
					JSONArray jsonarray = new JSONArray(jsonStr);
					validation = new String[jsonarray.length()];
					
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject jsonobj = jsonarray.getJSONObject(i);
						
						validation[i]=new String();
						validation[i]= jsonobj.getString(TAG_VALIDATION).toString();

						// As in GetData, the last entry marked "true" or "false" decides b.
						if(validation[i].equals("false")){
							b=false;
						}
						else if(validation[i].equals("true")){
							b=true;
						}
					}
				} catch (JSONException e) {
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
			ParentsMessageDetails.this.runOnUiThread(new Runnable() {
		      	public void run() {
		      		// On success the input is cleared; on failure the typed text stays for another
		      		// try.
		      		if(Boolean.TRUE.equals(b)){
		      			Toast.makeText(getApplicationContext(), "Message Sent.", Toast.LENGTH_LONG).show();
		      			txt_msg.setText("");
				    }
				    else{
					    Toast.makeText(getApplicationContext(), "No Data Found.", Toast.LENGTH_LONG).show();
				    }
		        }
			});
		 
		}
	}
	/**
	 * Binds the four parallel arrays to chat-style rows; getCount uses Msg alone, so the other
	 * arrays need at least as many entries.
	 */
	public class CustomAdapter extends BaseAdapter{ 
     
	    private Activity activity;
	    private String[] Msg, Date, SenderNm, MsgType;
	    private LayoutInflater inflater=null;
	    
	 	public CustomAdapter(Activity a, String[] ms, String[] dt, String[] sn, String[] mt) { 
	        activity = a;
	        Msg = ms;
	        Date = dt;
	        SenderNm = sn;
	        MsgType = mt;
	        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	    } 

	    public int getCount() { 
	        return Msg.length; 
		} 

	    /**
	     * Returns the position itself; row data is read from the arrays, not from this item.
	     */
	    public Object getItem(int position) { 
	        return position; 
		} 

	    public long getItemId(int position) { 
	        return position; 
		} 

	    @SuppressLint("InflateParams") public View getView(int position, View convertView, ViewGroup parent) { 
	        View vi = convertView; 

	        // Reuses a recycled row when one is given; inflating with a null parent is why the
	        // InflateParams warning is suppressed.
	        if(convertView==null) 
	        vi = inflater.inflate(R.layout.list_row_parents_message, null);

	        LinearLayout  layout_recive = (LinearLayout)vi.findViewById(R.id.layout_recive);
	        LinearLayout  layout_send = (LinearLayout)vi.findViewById(R.id.layout_send);
	        TextView  txt_recive= (TextView)vi.findViewById(R.id.txt_recive);
	        TextView  txt_recive_date= (TextView)vi.findViewById(R.id.txt_recive_date);
	        TextView  txt_send= (TextView)vi.findViewById(R.id.txt_sender);
	        TextView  txt_send_date= (TextView)vi.findViewById(R.id.txt_send_date);
	        
	        String temp_msg, temp_date, type_check;
	        
	        // A null entry in any of these arrays throws here.
	        type_check=MsgType[position].toString();	
	        temp_msg=Msg[position].toString();
	        temp_date=Date[position].toString();
	        
	        // sender code "0" shows the message as received, "1" as sent
	        if(type_check.equals("0")){
	        	// Both layouts are set on each bind because a recycled row may have shown the
	        	// other kind; codes other than "0" and "1" leave the row as it was last bound.
	        	layout_send.setVisibility(View.GONE);
	        	layout_recive.setVisibility(View.VISIBLE);
	        	
	        	txt_recive.setText(temp_msg);
	        	txt_recive_date.setText(temp_date);
	        }
	        else if(type_check.equals("1")){
	        	layout_recive.setVisibility(View.GONE);
	        	layout_send.setVisibility(View.VISIBLE);
	        	
	        	txt_send.setText(temp_msg);
	        	txt_send_date.setText(temp_date);
	        }
	        return vi; 
	    } 
	} 
}
