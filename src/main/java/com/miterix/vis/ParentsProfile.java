/*
 * Shows a parent's profile screen filled from values cached in the "CC" preferences, downloads the
 * student's photo in the background, and lets the user change the password through a dialog.
 * onCreateView fills the text views and starts GetImage with the stored photo address. The
 * change-password button opens showDialog, which checks the typed old password against "Password"
 * in "LoginData", picks a request address from the school flag and runs GetData. The tasks share
 * fields with the fragment: each onPreExecute replaces pdialog, and GetData reads url and new_pwd
 * and writes validation, which its onPostExecute reads on the main thread.
 */
package com.miterix.vis;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentsProfile extends Fragment {

	Button btn_change_pwd, btn_edit;
	TextView txt_name, txt_address, txt_phone, txt_email, txt_std,
			txt_child_name, txt_ttl;
	SharedPreferences sp, cc;
	/**
	 * pwd_match holds the stored password captured when the dialog opens; the submit listener
	 * compares the typed old password against it.
	 */
	String pwd_match, desc;
	/**
	 * old_pwd and new_pwd are set by the submit listener before GetData starts; new_pwd is saved
	 * to preferences when the server answers "true".
	 */
	public String old_pwd, new_pwd, current_dp;
	EditText txt_feedback1;
	Dialog dialog;
	Bitmap bm;
	/**
	 * Each task's onPreExecute replaces this field, so the dismiss in any onPostExecute acts on
	 * whichever progress dialog was created last.
	 */
	private ProgressDialog pdialog;
	Boolean b;
	/**
	 * validation is written on the worker thread by GetData and read in its onPostExecute; it is
	 * reset to null at the start of each run so a failed call leaves no stale answer.
	 */
	public String validation, n;
	private String url = "", jsonStr = "", url_dp = "", URL = "";
	ImageView img_dp;

	private static final String TAG_VALIDATION = "validation";
	private static final String TAG_N = "n";
	private static final String TAG_CURRENT_DP = "profile_pic";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.parents_profile, container,
				false);

		// "LoginData" holds login state such as the password and school flag, while "CC" holds the
		// profile details shown on this screen.
		sp = getActivity().getSharedPreferences("LoginData",
				Context.MODE_PRIVATE);
		cc = getActivity().getSharedPreferences("CC", Context.MODE_PRIVATE);

		btn_change_pwd = (Button) rootView.findViewById(R.id.btn_change_pwd);
		img_dp = (ImageView) rootView.findViewById(R.id.img_dp);
		txt_name = (TextView) rootView.findViewById(R.id.txt_name);
		txt_address = (TextView) rootView.findViewById(R.id.txt_address);
		txt_phone = (TextView) rootView.findViewById(R.id.txt_mobno);
		txt_std = (TextView) rootView.findViewById(R.id.txt_std);
		txt_email = (TextView) rootView.findViewById(R.id.txt_email);
		txt_child_name = (TextView) rootView.findViewById(R.id.txt_child_name);

		txt_name.setText(cc.getString("Father_Name", "").toString());
		txt_address.setText(cc.getString("Address", "").toString());
		txt_phone.setText(cc.getString("Father_Mob_No", "").toString());
		txt_email.setText(cc.getString("Father_Email", "").toString());
		txt_child_name.setText(cc.getString("First_Name", "").toString());
		// Class, division and Grno are joined with slashes, e.g. "5", "A" and "123" give
		// "5/A/123"; missing values leave empty segments, giving "//".
		String temp = cc.getString("Std_Name", "").toString() + "/"
				+ cc.getString("Div_Name", "").toString() + "/"
				+ cc.getString("Grno", "").toString();
		txt_std.setText(temp);
		// An empty photo address still goes to GetImage, where new URL throws, downloadImage
		// returns null and the image view is cleared.
		URL = cc.getString("Student_Photo", "").toString();

		// This runs on every onCreateView, so the photo is downloaded again each time the view is
		// recreated.
		GetImage task = new GetImage();
		task.execute(new String[] { URL });

		btn_change_pwd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showDialog();
			}
		});
		return rootView;
	}

	/**
	 * Builds a fresh translucent dialog on each call and stores it in the dialog field, which
	 * GetData's onPostExecute dismisses on success.
	 */
	public void showDialog() {
		// Handling dialogue boxes.........................

		dialog = new Dialog(getActivity(),
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.change_pwd_dialog);
		dialog.show();

		final EditText txt_old_pwd, txt_new_pwd;
		Button btn_submit;
		ImageView img_cancel;
		txt_old_pwd = (EditText) dialog.findViewById(R.id.txt_old_pwd);
		txt_new_pwd = (EditText) dialog.findViewById(R.id.txt_new_pwd);
		btn_submit = (Button) dialog.findViewById(R.id.btn_submit);

		img_cancel = (ImageView) dialog.findViewById(R.id.img_cancel);

		// Read once per opening, so a password saved later only takes part in the check when the
		// dialog is opened again.
		pwd_match = sp.getString("Password", "").toString();

		btn_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				old_pwd = txt_old_pwd.getText().toString();
				new_pwd = txt_new_pwd.getText().toString();
				if (new_pwd.equals(old_pwd) && new_pwd.equals("vis123")) {
					Toast.makeText(dialog.getContext(),
							"New Password must be different from old.",
							Toast.LENGTH_LONG).show();
				} else {
					// A request is sent only when the typed old password matches the stored one;
					// the school flag picks the endpoint, and a flag matching neither value sends
					// nothing and shows no message.
					if (old_pwd.equals(pwd_match)) {
						// calling changepwd method....

						if (sp.getString("SchoolFlag", "").toString().equals(
								"borsad")) {
							// Uri.encode percent-escapes the passwords so characters such as & or
							// spaces cannot break the query string; the user code is inserted as
							// stored.
							url = "http://school-portal.example/admin/index.php/webservice/change_pass?usercode="
									+ cc.getString("User_Code", "") + "&oldpass="
									+ Uri.encode(old_pwd) + "&newpass=" + Uri.encode(new_pwd);
							new GetData().execute();
						} else if (sp.getString("SchoolFlag", "").toString()
								.equals("khambhat")) {
							url = "http://school-portal.example/khambhat/admin/index.php/webservice/change_pass?usercode="
									+ cc.getString("User_Code", "") + "&oldpass="
									+ Uri.encode(old_pwd) + "&newpass=" + Uri.encode(new_pwd);
							new GetData().execute();
						}
					} else {
						Toast.makeText(dialog.getContext(),
								"Enter Correct Existing Password.",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		img_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Sends the change request on a worker thread and maps the JSON "validation" field to the
	 * message shown to the user.
	 */
	private class GetData extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdialog = new ProgressDialog(getActivity());
			pdialog.setMessage("Please wait..");
			// Not cancelable, so the user cannot dismiss it while the request is running.
			pdialog.setCancelable(false);
			pdialog.show();

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			validation = null;
			ServiceHandler sh = new ServiceHandler();
			// This local jsonStr hides the field of the same name, so the field keeps its initial
			// empty value.
			String jsonStr = sh.makeServiceCall(url, 1);

			if (jsonStr != null) {
				try {

					// A reply that is not JSON or lacks "validation" throws JSONException, caught
					// below, leaving validation null so neither toast is shown.
					JSONObject jsonObj = new JSONObject(jsonStr);
					validation = jsonObj.getString(TAG_VALIDATION);
					if (validation.equals("false")) {
						b = false;
					} else if (validation.equals("true")) {
						b = true;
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
			// The fragment may be detached by the time the request ends; returning here skips the
			// preference write and the toasts, which need the activity.
			if (getActivity() == null)
				return;
			getActivity().runOnUiThread(new Runnable() {
				public void run() {

					// Putting the literal first tolerates a null validation. Only "true" saves
					// new_pwd as the stored password, keeping later old-password checks in step
					// with the server; any other value, null included, leaves the dialog open.
					if ("true".equals(validation)) {
						sp.edit().putString("Password", new_pwd).commit();
						Toast.makeText(getActivity(),
								"Password chnged successfully.",
								Toast.LENGTH_LONG).show();
						dialog.dismiss();
					} else if ("false".equals(validation)) {
						Toast.makeText(getActivity(),
								"Error in changeing Password",
								Toast.LENGTH_LONG).show();
					}

				}
			});
		}
	}

	private class GetData_Dp extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdialog = new ProgressDialog(getActivity());
			pdialog.setMessage("Please wait..");
			pdialog.setCancelable(true);
			pdialog.show();

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			ServiceHandler sh = new ServiceHandler();
			String jsonStr = sh.makeServiceCall(url_dp, 1);

			if (jsonStr != null) {
				try {

					JSONObject jsonObj = new JSONObject(jsonStr);
					current_dp = jsonObj.getString(TAG_CURRENT_DP);
					validation = jsonObj.getString(TAG_VALIDATION);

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
			getActivity().runOnUiThread(new Runnable() {
				public void run() {

					Editor ed = cc.edit();
					ed.putString("Profile_Pic", current_dp);
					ed.commit();
					URL = cc.getString("Profile_Pic", "").toString();
					GetImage task = new GetImage();
					task.execute(new String[] { URL });

				}

			});

		}
	}

	/**
	 * Downloads each given address in turn, keeps only the last decoded bitmap and shows it in
	 * img_dp.
	 */
	private class GetImage extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdialog = new ProgressDialog(getActivity());
			pdialog.setMessage("Please wait..");
			pdialog.setCancelable(true);
			pdialog.show();
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			Bitmap map = null;
			for (String url : urls) {
				map = downloadImage(url);
			}
			return map;
		}

		// Sets the Bitmap returned by doInBackground
		@Override
		protected void onPostExecute(Bitmap result) {
			// Kept in a field so the Runnable below can read it.
			bm = result;
			if (pdialog.isShowing())
				pdialog.dismiss();
			if (getActivity() == null)
				return;
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// A null result clears whatever image the view held.
					img_dp.setImageBitmap(bm);
				}
			});
		}

		// Downloads the image at the given URL and decodes it into a Bitmap
		private Bitmap downloadImage(String url) {
			Bitmap bitmap = null;

			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			// A sample size of 1 decodes at full resolution with no downscaling.
			bmOptions.inSampleSize = 1;

			try {
				// When the server does not answer 200 the stream is null, and the check below
				// skips closing it.
				InputStream stream = getHttpConnection(url);
				bitmap = BitmapFactory.decodeStream(stream, null, bmOptions);
				if (stream != null)
					stream.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return bitmap;
		}

		// Makes HttpURLConnection and returns InputStream
		private InputStream getHttpConnection(String urlString)
				throws IOException {
			InputStream stream = null;
			// new URL sits outside the try, so a malformed or empty address throws IOException to
			// downloadImage, which logs it and returns null.
			URL url = new URL(urlString);
			URLConnection connection = url.openConnection();

			try {
				// A non-HTTP connection fails this cast; the exception is caught below and the
				// method returns null.
				HttpURLConnection httpConnection = (HttpURLConnection) connection;
				httpConnection.setRequestMethod("GET");
				httpConnection.connect();

				// Any status other than 200, redirects included, leaves the stream null.
				if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					stream = httpConnection.getInputStream();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return stream;
		}
	}

}
