/*
 * Lets a user send free-text feedback. The submit button rejects empty input; otherwise it clears
 * the field, builds a request URL with the stored credentials, the stored user code and the
 * encoded text, and starts a background task. The task sends the request and reads validation and
 * n from the returned JSON object, and the UI then shows either a success toast with n as the
 * feedback ID or a failure toast. The url, validation and n fields carry state from the click
 * handler to the task and from the task to the toasts.
 */
package com.miterix.vis;

import android.app.Fragment;
import android.app.ProgressDialog;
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

public class AdminFeedback extends Fragment {

	EditText txt_feedback1;
	Button btn_submit;
	SharedPreferences sp;
	SharedPreferences cc;

	private String url = "";
	private ProgressDialog pdialog;
	private String jsonStr = "";
	public String validation;
	/**
	 * Holds the ID returned by the server, shown in the success message.
	 */
	public String n;
	String desc;


	// JSON Node names
	private static final String TAG_VALIDATION = "validation";
	private static final String TAG_N = "n";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.admin_feedback, container,
				false);

		// Getting username password from SP variable
		sp = getActivity().getSharedPreferences("LoginData", MainActivity.MODE_PRIVATE);
		cc = getActivity().getSharedPreferences("CC",MainActivity.MODE_PRIVATE);


		btn_submit = (Button) rootView.findViewById(R.id.btn_submit);
		txt_feedback1 = (EditText) rootView.findViewById(R.id.txt_feedback1);


		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// <--- Validation code Start --->

				desc = txt_feedback1.getText().toString();
				if (desc.length() == 0) 
				{
					Toast.makeText(getActivity(),"Please enter Feedback.", Toast.LENGTH_LONG).show();
				}
				//<--- Validation code End --->
				else 
				{
					// The text is already captured in desc, so clearing the field does not change
					// what is sent.
					txt_feedback1.setText("");
					// URL to get JSON array data
					try {
						// Username, password and details go through URLEncoder with UTF-8, which
						// turns spaces into plus signs; the user code is appended without
						// encoding.
						url = "http://203.0.113.10/VIS/jaxrs/feedback/saveData?username="+ URLEncoder.encode(sp.getString("Username", ""), "UTF-8") + "&password="
								+ URLEncoder.encode(sp.getString("Password", ""), "UTF-8")
								+ "&usercode="+ cc.getString("User_code", "").toString()
								+ "&details=" +URLEncoder.encode(desc.toString(),"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					new GetData().execute();
				}
			}
		});// btn_submit button

		return rootView;

	}

	// GetData......................GetData..........................GetData...................................

	private class GetData extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog

			pdialog = new ProgressDialog(AdminFeedback.this.getActivity());
			pdialog.setMessage("Please wait..");
			pdialog.setCancelable(false);
			pdialog.show();

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Reset on every run so that a failed request or parse falls through to the failure
			// toast instead of reusing an earlier success.
			validation = null;

			// Instance created for service handler class
			ServiceHandler sh = new ServiceHandler();

			// Only spaces still present after encoding are replaced, such as any in the unencoded
			// user code.
			url = url.replaceAll(" ", "%20");
			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(url, 1);

			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);

					// Getting JSON the data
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
			// The fragment may be detached by the time the task ends, and without an activity
			// there is no context for the toasts.
			if (getActivity() == null)
				return;

			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// Compares the string value, so only an exact "true" counts as success; a null
					// value also takes the failure branch.
					if ("true".equals(validation)) {
						
							Toast.makeText(getActivity(),
									"Feedback submitted successfully. \n Your Feedback ID is : "
											+ n, Toast.LENGTH_LONG)
									.show();
					}
					 else {

						Toast.makeText(getActivity(),
								"Feedback is not submitted.",
								Toast.LENGTH_LONG).show();

					}
				}// "run" end
			});

		}

	}

}
