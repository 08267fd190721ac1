/*
 * Lets the user change their password. The submit handler compares the entered old password with
 * the one saved in LoginData, and rejects a wrong old password or a new one equal to it. Otherwise
 * it builds a change_pass URL for the school named by the SchoolFlag preference and starts
 * GetData; any other flag value does nothing. GetData calls the service off the UI thread and sets
 * passwordChanged from the response's validation field. On success, onPostExecute saves the new
 * password to LoginData and opens MainActivity; otherwise it shows an error toast.
 */
package com.miterix.vis;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends Activity {

	private String url = "";

	private static final String TAG_VALIDATION = "validation";
	private static final String TAG_N = "n";
	private ProgressDialog pdialog;
	private String jsonStr = "";

	SharedPreferences sp, cc;
	EditText txt_old_pwd, txt_new_pwd;
	RadioGroup rg_school;
	RadioButton rb_khambhat, rb_borsad;
	Button btn_submit;

	String pwd_match, old_pwd, new_pwd, desc;
	public String validation, password, n;
	Boolean passwordChanged;
	TextView txt_email, txt_contact_1, txt_contact_2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_pwd_dialog);

		sp = getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		cc = getSharedPreferences("CC", Context.MODE_PRIVATE);

		txt_new_pwd = (EditText) findViewById(R.id.txt_new_pwd);
		txt_old_pwd = (EditText) findViewById(R.id.txt_old_pwd);

		btn_submit = (Button) findViewById(R.id.btn_submit);

		// The saved password is read once, when the screen is created, and every submit compares
		// against this copy.
		pwd_match = sp.getString("Password", "").toString();

		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				old_pwd = txt_old_pwd.getText().toString();
				new_pwd = txt_new_pwd.getText().toString();

				/**
				 * condition for existing and new password.
				 * */

				if (!old_pwd.equals(pwd_match) || new_pwd.equals(old_pwd)) {
					// When the old password is wrong and the new one equals it, this check is
					// reached first, so the "different" message wins. For example, with "abc"
					// saved, entering "xyz" twice shows "New Password must be different from old."
					if (new_pwd.equals(old_pwd)) {
						Toast.makeText(getApplicationContext(),
								"New Password must be different from old.",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getApplicationContext(),
								"Enter Correct Existing Password.",
								Toast.LENGTH_LONG).show();
					}
				} else if (sp.getString("SchoolFlag", "").toString().equals(
						"borsad")) {

					// The user code from the CC preferences goes in as stored, while both
					// passwords are percent-encoded. The SchoolFlag comparison is exact and
					// case-sensitive.
					url = "http://school.example/admin/index.php/webservice/change_pass?usercode="
							+ cc.getString("User_Code", "").toString()
							+ "&oldpass="
							+ Uri.encode(old_pwd)
							+ "&newpass="
							+ Uri.encode(new_pwd);
					new GetData().execute();
				}

				else if (sp.getString("SchoolFlag", "").toString()
						.equals("khambhat")) {
					url = "http://school.example/khambhat/admin/index.php/webservice/change_pass?usercode="
							+ cc.getString("User_Code", "").toString()
							+ "&oldpass="
							+ Uri.encode(old_pwd)
							+ "&newpass="
							+ Uri.encode(new_pwd);

					new GetData().execute();
				}
			}
		});
	}

	/**
	 * Async task class to get json by making HTTP call
	 */
	private class GetData extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pdialog = new ProgressDialog(ChangePassword.this);
			pdialog.setMessage("Please wait..");
			pdialog.setCancelable(false);
			pdialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// The flag is reset before each call, so a null response or a parse failure reports as
			// not changed.
			passwordChanged = false;
			ServiceHandler sh = new ServiceHandler();

			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(url, 1);

			// String.valueOf turns a null response into the text "null" instead of failing.
			Log.d("", String.valueOf(jsonStr));

			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);

					validation = jsonObj.getString(TAG_VALIDATION);

					// Any validation value other than exactly "true" or "false" leaves
					// passwordChanged false and leads to the error toast.
					if (validation.equals("false")) {
						passwordChanged = false;
					} else if (validation.equals("true")) {
						passwordChanged = true;
						validation = jsonObj.getString(TAG_VALIDATION);

					}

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
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					if (passwordChanged != null && passwordChanged) {

						// new_pwd holds the text captured at the moment submit was pressed, not
						// the field's current contents.
						password = new_pwd;
						SharedPreferences.Editor ed =  sp.edit();
						ed.putString("Password", password);
						// commit writes synchronously, so LoginData already holds the new password
						// when MainActivity starts.
						ed.commit();
						
						// ChangePassword is not finished here, so it stays on the back stack
						// behind MainActivity.
						startActivity(new Intent(ChangePassword.this,
								MainActivity.class));
						Toast.makeText(getApplicationContext(),
								"Password chnged successfully.",
								Toast.LENGTH_LONG).show();

					} else {
						Toast.makeText(getApplicationContext(),
								"Error to change Password", Toast.LENGTH_LONG)
								.show();
					}
				}
			});
		}
	}
}
