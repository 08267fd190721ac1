/*
 * Runs a login form against one of two school endpoints chosen with radio buttons, then stores the
 * returned student profile. onCreate first reads ClearFlag from LoginData: when it is absent,
 * LoginData is wiped. In both the empty and the "true" case, the screen either forwards to
 * MainActivity when LoginFlag is "true" or wires an identical click handler. The handler checks
 * the inputs, builds the url field and starts GetData. GetData's background step parses the JSON
 * reply into static fields and sets b; only when b is true does its completion step write the
 * credentials and flags to LoginData and the profile to CC, then open ChangePassword or
 * MainActivity.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginNew extends Activity {
	EditText txt_unm, txt_password;
	Button btn_login;
	public String unm, password;
	/**
	 * Stays empty until a click passes the username and password checks; it reaches storage as
	 * LoginFlag only after a successful reply.
	 */
	public String flag = "";
	/**
	 * Outcome of the background step; onPostExecute tests it with Boolean.TRUE.equals, so a null
	 * value also counts as failure.
	 */
	public Boolean b;
	/**
	 * Saved as ClearFlag on success; once it is stored as "true", later launches skip the
	 * LoginData wipe in onCreate.
	 */
	public String clear_flag = "false";
	/**
	 * school_flag is set from the checked radio button and saved as SchoolFlag; it stays null if
	 * no button was ever checked.
	 */
	public String loginflag,school_flag;
	RadioGroup rg_school;
	RadioButton rb_borsad, rb_khambhat;
	SharedPreferences sp, cc, sp_new, store_data;
	private static final String TAG_VALIDATION = "validation";
	private static final String TAG_USER_CODE = "usercode";
	private static final String TAG_USER_TYPE_ID = "user_type_id";
	private static final String TAG_STANDARD_NAME = "standard_name";
	private static final String TAG_GRNO = "grno";
	private static final String TAG_DIVISION_NAME = "division_name";
	private static final String TAG_FIRST_NAME = "first_name";
	private static final String TAG_MIDDLE_NAME = "middle_name";
	private static final String TAG_SURNAME_NAME = "sur_name";
	private static final String TAG_CITY_NAME = "city_name";
	private static final String TAG_STATE_NAME = "state_name";
	private static final String TAG_FATHER_NAME = "father_name";
	private static final String TAG_MOTHER_NAME = "mother_name";
	private static final String TAG_FATHER_MOB_NO = "father_mobile_no";
	private static final String TAG_FATHER_PHONE_NO = "father_phone_no";
	private static final String TAG_FATHER_EMAIL = "father_email";
	private static final String TAG_MOTHER_FIRST_NAME = "mother_first_name";
	private static final String TAG_MOTHER_LAST_NAME = "mother_last_name";
	private static final String TAG_MOTHER_MOBILE_NO = "mother_mobile_no";
	private static final String TAG_MOTHER_PHONE_NO = "mother_phone_no";
	private static final String TAG_BIRTHDAY = "birthdt";
	private static final String TAG_GENDER = "gender";
	private static final String TAG_STUDENT_PIC = "student_photo";
	private static final String TAG_FATHER_PIC = "father_photo";
	private static final String TAG_MOTHER_PIC = "mother_photo";
	private static final String TAG_PASSWORD_CHANGE_REQ = "pass_change_req";
	private static final String TAG_BIRTH_PLACE = "birth_place";
	private static final String TAG_BLOODGROUP = "bloodgrop";
	private static final String TAG_ADDRESS = "address";
	private static final String TAG_STANDARD_CODE = "standard_code";
	private static final String TAG_BOARDING = "boarding";
	private static final String TAG_STUDENT_YEARLY_CODE = "student_yearly_code";
	/**
	 * Public static, so the parsed profile stays reachable after the task finishes; onPostExecute
	 * copies every field declared in these three lines into CC.
	 */
	public static String  user_code,user_type_id,std_name,grno,divisiona_name,first_name,middle_name,surname,city_name,state_name,father_name,mother_name;
	public static String father_mob_no,father_phone_no,father_email,mother_first_name,mother_last_name,mother_mob_no,mother_phone_no,birthdate,gender,password_change_req,student_yearly_code;
	public static String student_photo,father_photo,mother_photo,birth_place,bloodgroup,address,validation,standard_code,boarding;
	
	public static String section_name, phone, mobile,
			father_address, addimition_date, profile_pic;

	static ArrayAdapter<String> adapter;
	static String SRID = "";

	private ProgressDialog pdialog;

	public String SERVER_URL = "&usercode=";
	/**
	 * Assigned by the click handler before execute() and read by doInBackground, which is how the
	 * chosen endpoint reaches the task.
	 */
	private String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		sp = getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		cc = getSharedPreferences("CC", Context.MODE_PRIVATE);
		// An absent ClearFlag reads as "", which selects the wiping branch. Any value other than
		// "" or "true" matches neither branch, and no click handler is set.
		clear_flag = sp.getString("ClearFlag", "").toString();

		if (clear_flag.equals("")) {
			// clear() plus commit removes every LoginData entry, including the stored credentials
			// and LoginFlag, before LoginFlag is read below.
			SharedPreferences.Editor ed2 = sp.edit();
			ed2.clear();
			ed2.commit();
			loginflag = sp.getString("LoginFlag", "");

			if (loginflag.equals("true")) {
				// finish() only marks this activity for closing; startActivity still runs, and
				// MainActivity opens with this screen gone from the back stack.
				finish();
				startActivity(new Intent(getApplicationContext(),
						MainActivity.class));
			}

			else {

				txt_unm = (EditText) findViewById(R.id.txt_unm);
				txt_password = (EditText) findViewById(R.id.txt_password);
				btn_login = (Button) findViewById(R.id.btn_login);
				rg_school = (RadioGroup) findViewById(R.id.rg_school);
				rb_borsad = (RadioButton) findViewById(R.id.rb_borsad);
				rb_khambhat = (RadioButton) findViewById(R.id.rb_khambhat);

				btn_login.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {



						unm = txt_unm.getText().toString();
						password = txt_password.getText().toString();
						// Records the chosen school; when neither button is checked, school_flag
						// keeps whatever value it had before.
						if (rb_borsad.isChecked()) {
							school_flag = "borsad";
						} else if (rb_khambhat.isChecked()) {
							school_flag = "khambhat";

						}

						// The checks go in order: username, then password, then school selection;
						// a request is only sent once all three pass.
						if (unm.length() == 0) {
							Toast.makeText(getApplicationContext(),
									"Please enter Username.", Toast.LENGTH_LONG)
									.show();
						} else if (password.length() == 0) {
							Toast.makeText(getApplicationContext(),
									"Please enter Password.", Toast.LENGTH_LONG)
									.show();
						}

						else {
							// Set before the school check, so flag can already be "true" when the
							// request is refused for a missing school; it is only stored after a
							// successful reply.
							flag="true";
							if (!rb_borsad.isChecked()
									&& !rb_khambhat.isChecked()) {
								Toast.makeText(getApplicationContext(),
										"Please select School.",
										Toast.LENGTH_LONG).show();
							} else {
								// The two radio buttons select different base paths; both send the
								// URI-encoded username and password as query parameters.
								if (rb_borsad.isChecked()) {

									url = "http://school.example/admin/index.php/webservice/login?username="
											+ Uri.encode(unm) + "&password=" + Uri.encode(password);

									// The url assignment above has to come first, since
									// doInBackground reads the field.
									new GetData().execute();

								} else if (rb_khambhat.isChecked()) {

									url = "http://school.example/khambhat/admin/index.php/webservice/login?username="
											+ Uri.encode(unm) + "&password=" + Uri.encode(password);

									new GetData().execute();
								}


								// Cleared immediately rather than on reply, because execute()
								// returns without waiting.
								txt_password.setText("");
								txt_unm.setText("");
							}

						}

					}
				});

			}
		}

		else if (clear_flag.equals("true")) {
			// Reached once a successful login has stored ClearFlag "true". LoginData is kept here,
			// so a stored LoginFlag "true" forwards straight to MainActivity.
			loginflag = sp.getString("LoginFlag", "");

			if (loginflag.equals("true")) {
				finish();
				startActivity(new Intent(getApplicationContext(),
						MainActivity.class));
			}

			else {

				// Same view binding and click handling as the first branch.
				txt_unm = (EditText) findViewById(R.id.txt_unm);
				txt_password = (EditText) findViewById(R.id.txt_password);
				btn_login = (Button) findViewById(R.id.btn_login);
				rg_school = (RadioGroup) findViewById(R.id.rg_school);
				rb_borsad = (RadioButton) findViewById(R.id.rb_borsad);
				rb_khambhat = (RadioButton) findViewById(R.id.rb_khambhat);

				btn_login.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {



						unm = txt_unm.getText().toString();
						password = txt_password.getText().toString();
						if (rb_borsad.isChecked()) {
							school_flag = "borsad";
						} else if (rb_khambhat.isChecked()) {
							school_flag = "khambhat";

						}

						if (unm.length() == 0) {
							Toast.makeText(getApplicationContext(),
									"Please enter Username.", Toast.LENGTH_LONG)
									.show();
						} else if (password.length() == 0) {
							Toast.makeText(getApplicationContext(),
									"Please enter Password.", Toast.LENGTH_LONG)
									.show();
						}

						else {
							flag="true";
							if (!rb_borsad.isChecked()
									&& !rb_khambhat.isChecked()) {
								Toast.makeText(getApplicationContext(),
										"Please select School.",
										Toast.LENGTH_LONG).show();
							} else {
								if (rb_borsad.isChecked()) {

									url = "http://school.example/admin/index.php/webservice/login?username="
											+ Uri.encode(unm) + "&password=" + Uri.encode(password);

									new GetData().execute();

								} else if (rb_khambhat.isChecked()) {

									url = "http://school.example/khambhat/admin/index.php/webservice/login?username="
											+ Uri.encode(unm) + "&password=" + Uri.encode(password);

									new GetData().execute();
								}


								txt_password.setText("");
								txt_unm.setText("");
							}

						}

					}
				});

			}
		}

	}

	@Override
	public void onBackPressed() {
		// The activity is finished explicitly before the default back handling runs.
		finish();

		super.onBackPressed();
	}

	private class GetData extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			pdialog = new ProgressDialog(LoginNew.this);
			pdialog.setMessage("Please wait..");
			pdialog.setCancelable(false);
			// Not cancelable, so the form stays blocked until onPostExecute dismisses the dialog.
			pdialog.show();

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Reset to false, so a null reply, a parse error or a validation other than "true" all
			// end as a failed login.
			b = false;
			ServiceHandler sh = new ServiceHandler();

			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(url, 1);

			Log.d("", String.valueOf(jsonStr));

			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					
					// validation is read first, and the profile keys are read only when it is
					// exactly "true", so a refusing reply does not need to carry them.
					validation=jsonObj.getString(TAG_VALIDATION);
					if (validation.equals("false")) {
						b = false;

					} else if (validation.equals("true")) {
						b = true;
						
						 // Any missing profile key throws JSONException and jumps to the catch,
						 // which sets b to false even though validation was "true"; fields read
						 // before the missing key keep their new values.
						 user_code=jsonObj.getString(TAG_USER_CODE);
						 user_type_id=jsonObj.getString(TAG_USER_TYPE_ID);
						 std_name=jsonObj.getString(TAG_STANDARD_NAME);
						 grno=jsonObj.getString(TAG_GRNO);
						 divisiona_name=jsonObj.getString(TAG_DIVISION_NAME);
						 first_name=jsonObj.getString(TAG_FIRST_NAME);
						 middle_name=jsonObj.getString(TAG_MIDDLE_NAME);
						 surname=jsonObj.getString(TAG_SURNAME_NAME);
						 city_name=jsonObj.getString(TAG_CITY_NAME);
						 state_name=jsonObj.getString(TAG_STATE_NAME);
						 father_name=jsonObj.getString(TAG_FATHER_NAME);
						 mother_name=jsonObj.getString(TAG_MOTHER_NAME);
						 father_mob_no=jsonObj.getString(TAG_FATHER_MOB_NO);
						 father_phone_no=jsonObj.getString(TAG_FATHER_PHONE_NO);
						 mother_name=jsonObj.getString(TAG_MOTHER_NAME);
						 father_email=jsonObj.getString(TAG_FATHER_EMAIL);
						 mother_first_name=jsonObj.getString(TAG_MOTHER_FIRST_NAME);
						 mother_last_name=jsonObj.getString(TAG_MOTHER_LAST_NAME);
						 mother_mob_no=jsonObj.getString(TAG_MOTHER_MOBILE_NO);
						 mother_phone_no=jsonObj.getString(TAG_MOTHER_PHONE_NO);
						 birthdate=jsonObj.getString(TAG_BIRTHDAY);
						 gender=jsonObj.getString(TAG_GENDER);
						 student_photo=jsonObj.getString(TAG_STUDENT_PIC);
						 father_photo=jsonObj.getString(TAG_FATHER_PIC);
						 mother_photo=jsonObj.getString(TAG_MOTHER_PIC);
						 password_change_req=jsonObj.getString(TAG_PASSWORD_CHANGE_REQ);
						 birthdate=jsonObj.getString(TAG_BIRTHDAY);
						 bloodgroup=jsonObj.getString(TAG_BLOODGROUP);
						 birth_place=jsonObj.getString(TAG_BIRTH_PLACE);
						 address=jsonObj.getString(TAG_ADDRESS);
						 validation=jsonObj.getString(TAG_VALIDATION);
						 standard_code=jsonObj.getString(TAG_STANDARD_CODE);
						 boarding=jsonObj.getString(TAG_BOARDING);
						 student_yearly_code=jsonObj.getString(TAG_STUDENT_YEARLY_CODE);
					}

				} catch (JSONException e) {
					b = false;
					e.printStackTrace();
				}
			} else {
				// With no reply, b stays false from the reset above.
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
					// Only an explicit true proceeds; false and null both take the failure branch.
					if (Boolean.TRUE.equals(b)) {
						// Storing ClearFlag "true" means the next onCreate keeps LoginData instead
						// of wiping it, so the saved LoginFlag then forwards straight to
						// MainActivity.
						clear_flag = "true";

						SharedPreferences.Editor ed = sp.edit();
						ed.putString("Username", unm);
						ed.putString("Password", password);
						// flag is "true" here, because a request is only sent after the click
						// handler has set it.
						ed.putString("LoginFlag", flag);

						ed.putString("SchoolFlag", school_flag);
						ed.putString("ClearFlag", clear_flag);
						ed.commit();
						
						SharedPreferences.Editor ed1 = cc.edit();
						 
						 ed1.putString("Boarding",boarding );
						 ed1.putString("Standard_Code", standard_code);
						// The same user_type_id value is stored under two keys, User_Type_Id and
						// User_Type.
						ed1.putString("User_Type_Id",  user_type_id);
						ed1.putString("User_Type", user_type_id);
						 ed1.putString("User_Code", user_code);
						 ed1.putString("Std_Name", std_name);
						 ed1.putString("Grno", grno);
						 ed1.putString("Div_Name", divisiona_name);
						 ed1.putString("First_Name", first_name);
						 ed1.putString("Middle_Name", middle_name);
						 ed1.putString("Surname", surname);
						 ed1.putString("City_Name", city_name);
						 ed1.putString("State_Name", state_name);
						 ed1.putString("Father_Name", father_name);
						 ed1.putString("Mother_Name", mother_name);
						 ed1.putString("Father_Mob_No", father_mob_no);
						 ed1.putString("Father_Phone_No", father_phone_no);
						 ed1.putString("Father_Email", father_email);
						 ed1.putString("Mother_First_Name", mother_first_name);
						 ed1.putString("Mother_Last_Name", mother_last_name);
						 ed1.putString("Mother_Mob_No", mother_mob_no);
						 ed1.putString("Mother_Phone_No", mother_phone_no);
						 ed1.putString("Birthdate", birthdate);
						 ed1.putString("Gender", gender);
						 ed1.putString("Student_Photo", student_photo);
						 ed1.putString("Father_Photo", father_photo);
						 ed1.putString("Mother_Photo", mother_photo);
						 ed1.putString("Bloodgroup", bloodgroup);
						 ed1.putString("Birth_Place", birth_place);
						 ed1.putString("Address", address);
						 ed1.putString("Validation", validation);
						 ed1.putString("Password_Change_Req", password_change_req);
						 ed1.putString("Student_Yearly_Code", student_yearly_code);
						 
						 // commit() writes synchronously, so the profile is stored before the next
						 // activity starts.
						 ed1.commit();

						 // pass_change_req has to be exactly "true" to route to ChangePassword;
						 // any other value, such as "false", opens MainActivity.
						 if(password_change_req.equals("true"))
							{
								
								startActivity(new Intent(LoginNew.this,
										ChangePassword.class));
								Toast.makeText(getApplicationContext(),
										"Need to change password",
										Toast.LENGTH_LONG).show();
								
							}
							else
							{
								startActivity(new Intent(LoginNew.this,
										MainActivity.class));
								Toast.makeText(getApplicationContext(),
										"Login Successful.",
										Toast.LENGTH_LONG).show();
								
							}

					} else {
						// On failure nothing is written, so ClearFlag and LoginFlag keep their
						// previous stored values.
						Toast.makeText(getApplicationContext(),
								"Invalid Username or Password.",
								Toast.LENGTH_LONG).show();

					}
				}
			});
		}

	}

}
