/*
 * Shows a username and password form, or skips straight to MainActivity when the LoginData
 * preferences already hold LoginFlag "true". On a click that passes the input checks, the entered
 * credentials are saved to LoginData, a request URL is built into the url field, and GetData runs
 * the request off the main thread. GetData's background step parses the JSON reply into the static
 * fields and copies selected codes into the CC preferences. Its completion step shows the
 * validation value, and only when that value equals "true" does it record LoginFlag and open
 * MainActivity. The url field and the static validation field carry state from the click handler
 * through the background step to the completion step.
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
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity {
	EditText txt_unm, txt_password;
	Button btn_login;
	public  String unm,password;
	/**
	 * Written as LoginFlag after a successful login; onCreate compares the stored value with
	 * "true" to decide whether to bypass this screen.
	 */
	public String flag="true";
	public String loginflag;
	/**
	 * sp is the LoginData file holding the credentials and LoginFlag; cc receives the identifiers
	 * copied from the server reply.
	 */
	SharedPreferences sp,cc,store_data;
	// JSON Node names
	private static final String TAG_STANDARD_CODE = "standard_code";
	private static final String TAG_USER_TYPE = "user_type_id";
	private static final String TAG_END_CODE = "endcode";
	private static final String TAG_USER_NAME = "username";
	private static final String TAG_EMAIL = "email";
	private static final String TAG_FIRST_NAME = "first_name";
	private static final String TAG_USER_CODE = "usercode";
	private static final String TAG_STATUS = "status";
	private static final String TAG_ID_CODE = "idcode";
	private static final String TAG_LAST_NAME = "last_name";
	private static final String TAG_VALIDATION = "validation";
	private static final String TAG_MOBILE = "mobile";
	private static final String TAG_CURRENT_STANDARD = "current_standard";
	private static final String TAG_STUDENT_YEARLY_CODE = "student_yearly_code";
	private static final String TAG_ACCOUNT_YEAR_CODE = "account_year_code";

	/**
	 * Public static, so the values parsed by GetData outlive this activity instance and can be
	 * read as Login fields from other classes; each successful parse overwrites them.
	 */
	public static String standard_code,user_type_id, end_code, user_name, email,
	first_name, user_code, status, id_code, last_nm, validation,mobile,std_yr_code,acc_yr_code,current_std;

	static String SRID = "";

	private ProgressDialog pdialog;
	/**
	 * Set by the click handler just before GetData starts; doInBackground reads it, so the
	 * assignment has to come first.
	 */
	private String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		sp=getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		cc=getSharedPreferences("CC", Context.MODE_PRIVATE);
		// An absent LoginFlag reads as the empty string, so a first run falls through to the form.
		loginflag=sp.getString("LoginFlag", "");

		if(loginflag.equals("true"))
		{
			// finish() only marks this activity for closing, and the startActivity call below
			// still runs; MainActivity opens with this screen already gone from the back stack.
			finish();
			startActivity(new Intent(getApplicationContext(),MainActivity.class));	
		}

		else
		{

			txt_unm = (EditText)findViewById(R.id.txt_unm);
			txt_password=(EditText)findViewById(R.id.txt_password);
			btn_login=(Button)findViewById(R.id.btn_login);

			btn_login.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					unm=txt_unm.getText().toString();
					password=txt_password.getText().toString();
					// The checks run in order, so an empty username is reported even when the
					// password is also empty; neither case sends a request.
					if(unm.length()==0)
					{
						Toast.makeText(getApplicationContext(), "Please enter Username.", Toast.LENGTH_LONG).show();
					}
					else if(password.length()==0)
					{
						Toast.makeText(getApplicationContext(), "Please enter Password.", Toast.LENGTH_LONG).show();
					}

					else
					{
						// The credentials are committed here, before the server has answered, so
						// they are stored whether or not the login later succeeds.
						SharedPreferences.Editor ed=sp.edit();
						ed.putString("Username",unm );
						ed.putString("Password", password);
						ed.commit();
						Log.d("->->->->",unm );
						// Uri.encode escapes reserved characters, so a password such as "a&b" is
						// sent as "a%26b" and cannot split into an extra query parameter.
						url="http://203.0.113.10/service/jaxrs/user?username="+Uri.encode(unm)+"&password="+Uri.encode(password);

						// execute() returns at once, so the fields below are cleared while the
						// request is still in flight; unm and password keep the typed values.
						new GetData().execute();
						txt_password.setText("");
						txt_unm.setText("");
					}

				}
			});		

		}

	}


	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	private class GetData extends AsyncTask<Void, Void, Void> 
	{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			pdialog = new ProgressDialog(Login.this);
			pdialog.setMessage("Please wait..");
			pdialog.setCancelable(false);
			pdialog.show();

		}

		@Override
		protected Void doInBackground(Void... arg0) 
		{
			// Reset first, so a null reply or a parse error leaves validation empty, and
			// onPostExecute then treats the attempt as a failed login.
			validation = "";
			ServiceHandler sh = new ServiceHandler();

			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(url, 1);

			Log.d("", String.valueOf(jsonStr));

			if (jsonStr != null) {
				try {
					// getString throws JSONException when a key is absent, so a reply missing any
					// of these keys jumps to the catch: fields read earlier keep their new values,
					// and nothing is written to CC.
					JSONObject jsonObj = new JSONObject(jsonStr);

					standard_code=jsonObj.getString(TAG_STANDARD_CODE);


					user_type_id=jsonObj.getString(TAG_USER_TYPE);

					end_code=jsonObj.getString(TAG_END_CODE);

					first_name=jsonObj.getString(TAG_FIRST_NAME);


					user_name=jsonObj.getString(TAG_USER_NAME);

					user_code=jsonObj.getString(TAG_USER_CODE);

					status=jsonObj.getString(TAG_STATUS);

					email=jsonObj.getString(TAG_EMAIL);
					id_code=jsonObj.getString(TAG_ID_CODE);

					validation=jsonObj.getString(TAG_VALIDATION);
					last_nm=jsonObj.getString(TAG_LAST_NAME);
					mobile=jsonObj.getString(TAG_MOBILE);

					std_yr_code=jsonObj.getString(TAG_STUDENT_YEARLY_CODE);
					acc_yr_code=jsonObj.getString(TAG_ACCOUNT_YEAR_CODE);
					current_std=jsonObj.getString(TAG_CURRENT_STANDARD);

					// Only seven values go to CC; end_code, first_name, user_name, status, email,
					// last_nm and mobile stay in the static fields alone.
					SharedPreferences.Editor ed1=cc.edit();
					ed1.putString("Student_Yearly_Code",std_yr_code);
					ed1.putString("Standard_Code",standard_code);
					ed1.putString("User_Type",user_type_id);
					ed1.putString("Account_Year_Code",acc_yr_code);
					ed1.putString("current_standard",current_std);
					ed1.putString("User_code",user_code);
					ed1.putString("Id_code",id_code);

					ed1.commit();

				} catch (JSONException e) {
					validation = "";
					e.printStackTrace();
				}
			} else {
				// With no reply, validation stays empty from the reset above, so the login counts
				// as failed.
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

			// onPostExecute already runs on the main thread, so runOnUiThread executes this
			// Runnable immediately.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Shows the raw validation string, which is empty after any failure, before
					// the outcome message.
					Toast.makeText(getApplicationContext(), validation, Toast.LENGTH_LONG).show();
					// Only the exact string "true" counts as success; any other value, such as
					// "false" or "", shows the error toast and leaves LoginFlag untouched.
					if ("true".equals(validation)) {

						// Storing flag, which is "true", is what makes the next onCreate skip the
						// form.
						sp.edit().putString("LoginFlag", flag).commit();
						startActivity(new Intent(Login.this,
								MainActivity.class));
					} else {
						Toast.makeText(getApplicationContext(),
								"Invalid Username or Password.", Toast.LENGTH_LONG)
								.show();

					}
				}
			});
		}

	}

}
