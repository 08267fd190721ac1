/*
 * Sends free-text feedback from the signed-in user to a web service and reports the outcome in a
 * toast. The submit button's listener rejects empty text, clears the field, builds the request URL
 * into the url field and starts GetData. GetData runs the request in the background and stores the
 * response's "validation" and "n" values in fields. Its UI step reads them to show either the
 * returned feedback ID or a failure message, putting the text back on failure.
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

public class StudentFeedback extends Fragment {

	Button btn_submit;
	EditText txt_feedback1;
	SharedPreferences sp;
	SharedPreferences cc;
	public String validation,n;
	private ProgressDialog pdialog;
	private String url="";
	private String jsonStr = "";
	private static final String TAG_VALIDATION = "validation";
	private static final String TAG_N = "n";
	/**
	 * The last submitted text, kept so a failed submission can restore it.
	 */
	String desc;
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.student_feedback, container, false);

		sp = getActivity().getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		cc = getActivity().getSharedPreferences("CC", Context.MODE_PRIVATE);
		btn_submit = (Button) rootView.findViewById(R.id.btn_submit);
		txt_feedback1 = (EditText) rootView.findViewById(R.id.txt_feedback1);
		
		btn_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 desc = txt_feedback1.getText().toString();
				// Only an empty string is rejected; text made only of spaces is still sent.
				if(desc.length()==0){
					
					Toast.makeText(getActivity(), "Please enter Feedback.", Toast.LENGTH_LONG).show();
				}
				else{
					
					txt_feedback1.setText("");
					try {
						// URLEncoder turns spaces into "+", so the later space replacement affects
						// only the usercode part, which is appended without encoding.
						url = "http://203.0.113.10/VIS/jaxrs/feedback/saveData?username="+URLEncoder.encode(sp.getString("Username", "").toString(),"UTF-8") +"&password="
 						       + URLEncoder.encode(sp.getString("Password", "").toString(),"UTF-8") + "&usercode="+cc.getString("User_code","").toString()+"&details="
 						       + URLEncoder.encode(desc.toString(),"UTF-8");
					} catch (UnsupportedEncodingException e) {
						// UTF-8 is a charset every Java platform must support, so this branch is
						// not expected to run.
						e.printStackTrace();
					}
					
					
				        new GetData().execute();
				        
				}		
			}
		});
		
		
		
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
		protected Void doInBackground(Void... arg0) {
			// Reset before each request so a result left from an earlier submission cannot be
			// reported again; a null validation counts as failure.
			validation = null;
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();
			url=url.replaceAll(" ", "%20");

			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(url, 1);
			
			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					
					validation = jsonObj.getString(TAG_VALIDATION);
					n = jsonObj.getString(TAG_N);

					
				} catch (JSONException e) {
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
			// Dismiss the progress dialog
			if (pdialog.isShowing())
				pdialog.dismiss();
			if (getActivity() == null)
				return;

			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// Success requires exactly the string "true", and a null validation falls to
					// the failure branch; n is shown as the feedback ID.
					if("true".equals(validation)){
						
						Toast.makeText(getActivity(), "Feedback submitted successfully. \n Your Feedback ID is : "+n, Toast.LENGTH_LONG).show();
						
					}
					else{
						
						Toast.makeText(getActivity(), "Feedback is not submitted.", Toast.LENGTH_LONG).show();
						// give back the text, cleared when it was sent
						txt_feedback1.setText(desc);
					}

				

				}

			});

		}

	}
	

}
