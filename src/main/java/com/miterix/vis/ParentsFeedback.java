/*
 * Lets a parent send typed feedback to a school server. A button click reads the text box, builds
 * a request address from SchoolFlag in LoginData and User_Code in CC, and starts GetData. GetData
 * sends the request off the UI thread and stores the reply's validation and id values in the
 * fragment's fields. onPostExecute reads those fields to show either a success toast with the id
 * or a failure toast. The fields url, validation and n are shared by the click handler and the
 * task, so url has to be set before execute() is called.
 */
package com.miterix.vis;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentsFeedback extends Fragment
{
	/**
	 * sp supplies SchoolFlag, which chooses the server path; cc supplies the User_Code sent with
	 * the feedback.
	 */
	SharedPreferences sp,cc;
	Button btn_submit;
	EditText txt_feedback1;
	private String url = "", jsonStr = "";
	private ProgressDialog pdialog;
	private static final String TAG_VALIDATION = "validation";
	private static final String TAG_N = "id";
	/**
	 * Filled by doInBackground from the reply and read by onPostExecute to choose the toast.
	 */
	public String validation,n;
	String desc;
	
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState)
	{
		
		View rootView = inflater.inflate(R.layout.parents_feedback, container, false);
		
		sp=this.getActivity().getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		cc=this.getActivity().getSharedPreferences("CC", Context.MODE_PRIVATE);
		btn_submit=(Button)rootView.findViewById(R.id.btn_submit);
		txt_feedback1=(EditText)rootView.findViewById(R.id.txt_feedback1);
		
		btn_submit.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
            		desc=txt_feedback1.getText().toString();
            	// Empty text shows a prompt and sends nothing; text made only of spaces has a
            	// nonzero length and is still sent.
            	if(desc.length()==0)
        		{
    				Toast.makeText(getActivity(), "Please enter Feedback.", Toast.LENGTH_LONG).show();
         		}
    			else
    			{
    				// The box is cleared before the request, so after this point the feedback
    				// survives only in desc.
    				txt_feedback1.setText("");
    				try
					{
	            	// Only the exact flags borsad and khambhat set a server path; any other flag
	            	// leaves url as it was (empty at first), and the task still runs.
	            	if(sp.getString("SchoolFlag","").toString().equals("borsad"))
	                {
	            		// UTF-8 URL encoding keeps spaces and symbols intact in the query, for
	            		// example a b&c becomes a+b%26c; the user code is appended as stored.
	            		url="http://school.example/admin/index.php/webservice/send_feedback?usercode="+cc.getString("User_Code","").toString()+"&feedback="+URLEncoder.encode(desc.toString(), "UTF-8");
	                }
	                else if(sp.getString("SchoolFlag","").toString().equals("khambhat"))
	                {
	                	url="http://school.example/khambhat/admin/index.php/webservice/send_feedback?usercode="+cc.getString("User_Code","").toString()+"&feedback="+URLEncoder.encode(desc.toString(), "UTF-8");
	                }
					}
					catch(UnsupportedEncodingException e)
	                  {
	                  e.printStackTrace();
	                  }
    				// Runs even if encoding threw, and each click starts its own task.
    				new GetData().execute();
    			}
            }
        });
		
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
			// Back can dismiss the dialog, but the request keeps running.
			pdialog.setCancelable(true);
			pdialog.show();
			}
		@Override
		protected Void doInBackground(Void... arg0) 
		{
			// Resetting first means a failed call or unreadable reply leaves null, which
			// onPostExecute reports as not submitted.
			validation = null;
			ServiceHandler sh = new ServiceHandler();
			// Making a request to url and getting response
			 String jsonStr = sh.makeServiceCall(url, 1);
			if (jsonStr != null) 
			{
				try 
				{					
					JSONObject jsonObj = new JSONObject(jsonStr);
									// getString throws if a key is missing, so a reply without
									// validation leaves it null, and n is read only after
									// validation succeeds.
									validation=jsonObj.getString(TAG_VALIDATION);
									n=jsonObj.getString(TAG_N);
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
			// Once the fragment is detached getActivity() returns null, so no toast is shown.
			if (getActivity() == null)
				return;
			// This already runs on the UI thread, so the Runnable runs at once; only the exact
			// string true counts as success, and null or any other value shows the failure toast.
			getActivity().runOnUiThread(new Runnable() 
			{
				
				@Override
				public void run() 
				{if("true".equals(validation))
                {
					Toast.makeText(getActivity(), "Feedback submitted successfully. \n Your Feedback ID is : "+n, Toast.LENGTH_LONG).show();
                }
                else
                {
                	Toast.makeText(getActivity(), "Feedback is not submitted.", Toast.LENGTH_LONG).show();
                }
				}
			});
		}
	}
}
