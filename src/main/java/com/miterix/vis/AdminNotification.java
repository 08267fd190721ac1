/*
 * Collects a notification title, a description and target groups from a form, then sends them to
 * the web service and reports the returned id. The submit handler reads the fields, turns each
 * checkbox into a "1" or "0" flag and checks the input. If every check passes, it builds url and
 * starts GetData. GetData sends url on a background thread and stores the response's n value in
 * the field n, which onPostExecute uses to choose a success or failure toast.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AdminNotification extends Fragment {

	Button btn_submit;
	SharedPreferences sp, cc;
	Spinner sp_group;
	CheckBox ck_parents, ck_student, ck_teacher;
	String[] group = { "Select Group", "Parents", "Student", "Teacher" };
	EditText txt_feedback1, txt_tittle;
	String desc, title;
	public String n;
	private String url = "";
	private String jsonStr = "";
	private static final String TAG_VALIDATION = "validation";
	private static final String TAG_N = "n";
	public String validation;
	private ProgressDialog pdialog;
	private String paretns, student, teacher;

	static ArrayAdapter<String> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.admin_notification,
				container, false);
		sp = getActivity().getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		cc = getActivity().getSharedPreferences("CC", Context.MODE_PRIVATE);
		btn_submit = (Button) rootView.findViewById(R.id.btn_submit);
		ck_parents = (CheckBox) rootView.findViewById(R.id.ck_paretns);
		ck_student = (CheckBox) rootView.findViewById(R.id.ck_student);
		ck_teacher = (CheckBox) rootView.findViewById(R.id.ck_teacher);
		txt_feedback1 = (EditText) rootView.findViewById(R.id.txt_feedback1);
		txt_tittle = (EditText) rootView.findViewById(R.id.txt_tittle);
		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				desc = txt_feedback1.getText().toString();
				title = txt_tittle.getText().toString();
				// The three checkboxes become "1"/"0" strings because they go straight into the
				// query string as the student, parent and teacher parameters.
				if (ck_parents.isChecked()) {
					paretns = "1";
				} else {
					paretns = "0";
				}
				if (ck_student.isChecked()) {
					student = "1";
				} else {
					student = "0";
				}
				if (ck_teacher.isChecked()) {
					teacher = "1";
				} else {
					teacher = "0";
				}
				// The checks run in order: description, then title, then at least one group. Only
				// the first failing check shows a toast, and nothing is sent.
				if (desc.length() == 0) {
					Toast.makeText(getActivity(), "Please enter Description.",
							Toast.LENGTH_LONG).show();
				} else if (title.equals("")) {
					Toast.makeText(getActivity(), "Please enter Title.",
							Toast.LENGTH_LONG).show();
				} else if (student.equals("0") && paretns.equals("0")
						&& teacher.equals("0")) {
					Toast.makeText(getActivity(), "Select Group to Send.",
							Toast.LENGTH_LONG).show();
				} else {
					try {
						// User-typed values and credentials go through URLEncoder with UTF-8,
						// which turns spaces into '+'. User_code from the CC preferences and the
						// three flags are appended without encoding.
						url = "http://203.0.113.10/VIS/jaxrs/Notification/sendNotification?username="
								+ URLEncoder.encode(sp.getString("Username", ""), "UTF-8")
								+ "&password="
								+ URLEncoder.encode(sp.getString("Password", ""), "UTF-8")
								+ "&title="
								+ URLEncoder.encode(title.toString(), "UTF-8")
								+ "&description="
								+ URLEncoder.encode(desc.toString(), "UTF-8")
								+ "&usercode="
								+ cc.getString("User_code", "").toString()
								+ "&student="
								+ student
								+ "&parent="
								+ paretns
								+ "&teacher=" + teacher;

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					// execute returns immediately. Clearing the fields right after it does not
					// change the request, because title and description are already inside url.
					new GetData().execute();
					txt_feedback1.setText("");
					txt_tittle.setText("");
				}

			}
		});
		return rootView;
	}

	private class GetData extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			pdialog = new ProgressDialog(getActivity());
			pdialog.setMessage("Please wait..");
			pdialog.setCancelable(false);
			pdialog.show();

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Reset before each call so a failed request cannot reuse the id from an earlier
			// success.
			n = null;
			ServiceHandler sh = new ServiceHandler();
			// Only unencoded parts such as usercode can still contain spaces here, since
			// URLEncoder already replaced spaces in the encoded values.
			url = url.replaceAll(" ", "%20");
			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(url, 1);

			if (jsonStr != null) {
				try {
					JSONObject jsonobj = new JSONObject(jsonStr);

					// getString throws when the response lacks an n key. The catch then leaves n
					// null, which onPostExecute reports as not submitted.
					n = jsonobj.getString(TAG_N);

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
			// The fragment can be detached by the time the request ends. The progress dialog is
			// dismissed first so it does not stay on screen, and the toasts are skipped because
			// they need a context.
			if (getActivity() == null)
				return;
			getActivity().runOnUiThread(new Runnable() {
				public void run() {

					if (n != null) {
						Toast.makeText(
								getActivity(),
								"Feedback submitted successfully. \n Your Feedback ID is : "
										+ n, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getActivity(),
								"Feedback is not submitted.",
								Toast.LENGTH_LONG).show();
					}

				}
			});

		}

	}

}
