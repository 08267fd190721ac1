/*
 * A fragment that lets a staff member pick a date, choose a standard and a student, and send that
 * student's height, weight and HB to a web service. Three AsyncTasks run in a chain.
 * GetData_Standard starts in onCreateView and fills the spinner. Picking a standard starts
 * GetData_Final, which fills the student list. Tapping a student opens the entry dialog, whose
 * save button starts GetData_Dialog. Each task reads a URL string field set just before it runs,
 * and all of them share one pdialog field.
 */
package com.miterix.vis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherHealth extends Fragment
{
	Button btn_save, btn_cancel;
	/**
	 * These are static, so they are shared by every instance of this fragment. Each one is written
	 * just before the task that reads it is executed.
	 */
	private static String url = "", url_send, jsonStr = "", url_final = "";
	EditText txt_date;
	public static String date;
	int inch, foot;
	private int year, month, day;
	private int marks;
	static final int DATE_DIALOG_ID = 999;
	SharedPreferences sp, cc;
	public static String sel_date;
	public String sel_stud_code, sel_std_code, sel_sub_code,
			exam, n, validation, desc;
	float hb;
	ArrayList<String> s = new ArrayList<String>();
	// Progress Dialog declaration
	private ProgressDialog pdialog;
	// Dynamic Array
	String[] std_code = { "rID" }, std_name = { "Select Standard" },
			stud_code, stud_name, sub_code, sub_name, srno, grno;
	// Spinner For Standard
	Spinner sp_std;
	/**
	 * This holds the std_name entries shown in sp_std. It is rebuilt each time GetData_Standard
	 * finishes.
	 */
	static ArrayAdapter<String> adapter;
	// dialog declaration
	Dialog dialog;
	/**
	 * Rows here line up index for index with the stud_code, srno and stud_name arrays filled by
	 * GetData_Final.
	 */
	ListView listoptions;
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{

		View rootView = inflater.inflate(R.layout.teacher_health, container,
				false);
		// The "LoginData" preferences supply the Username and Password sent with every request.
		sp = getActivity().getSharedPreferences("LoginData",
				Context.MODE_PRIVATE);
		// The "CC" preferences supply Id_code, User_code and Account_Year_Code for the request
		// URLs.
		cc = getActivity().getSharedPreferences("CC", Context.MODE_PRIVATE);

		// calendar date
		txt_date = (EditText) rootView.findViewById(R.id.txt_date);
		// class spinner
		sp_std = (Spinner) rootView.findViewById(R.id.sp_class);
		listoptions = (ListView) rootView.findViewById(R.id.listitem);

		// Username and password are URI-encoded, but staff_code is appended as stored. The URL
		// must be set before GetData_Standard runs, because its doInBackground reads it.
		url = "http://203.0.113.10/VIS/jaxrs/standard/getStandard?username="
				+ Uri.encode(sp.getString("Username", "").toString()) + "&password="
				+ Uri.encode(sp.getString("Password", "").toString()) + "&staff_code="
				+ cc.getString("Id_code", "").toString();
		// This runs asynchronously, so the spinner stays empty until onPostExecute gives it an
		// adapter.
		new GetData_Standard().execute();

		// get the current date
		final Calendar c = Calendar.getInstance();
		// These seed the date picker with today's date. month is zero-based, as Calendar.MONTH is.
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		txt_date.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				DatePickerDialog dialog = new DatePickerDialog(getActivity(),
						datePickerListener, year, month, day);
				dialog.show();
			}

		});
		// The clicked position indexes stud_code directly. This works because the list adapter was
		// built from srno and stud_name, which GetData_Final fills in the same loop and order.
		listoptions.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3)
			{
				// The dialog opens before sel_stud_code is set, but nothing reads that code until
				// the save button is pressed.
				showDialog();
				sel_stud_code = stud_code[arg2];
				Toast.makeText(getActivity(), sel_stud_code, Toast.LENGTH_LONG)
						.show();
			}
		});

		return rootView;
	}
	/**
	 * DatePicker reports a zero-based month, so 1 is added before display. selectedMonth 0 shows
	 * as 1 in the day/month/year text.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener()
	{
		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay)
		{
			Log.d("", selectedYear + "/" + (selectedMonth + 1) + "/"
					+ selectedDay);
			sel_date = selectedDay + "/" + (selectedMonth + 1) + "/"
					+ selectedYear;
			txt_date.setText(sel_date);
		}
	};
	EditText txt_height, txt_weight, txt_hb, txt_inch;
	ImageView img_cancel;
	String Height;
	int weight;

	// Dialog For Saving the Record
	public void showDialog()
	{
		// A new dialog is built on every student tap, and the txt_* and button fields are rebound
		// to its views each time.
		dialog = new Dialog(getActivity(),
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.teacher_health_dialog);
		dialog.show();
		txt_hb = (EditText) dialog.findViewById(R.id.txt_hb);
		txt_height = (EditText) dialog.findViewById(R.id.txt_height);
		txt_weight = (EditText) dialog.findViewById(R.id.txt_weight);
		btn_save = (Button) dialog.findViewById(R.id.btn_save);

		img_cancel = (ImageView) dialog.findViewById(R.id.img_cancel);

		btn_save.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// Height is kept as raw text and never checked, so it may be empty.
				Height = txt_height.getText().toString();
				try
				{
					// An empty or non-numeric weight or HB throws NumberFormatException. The catch
					// shows a toast and returns, leaving the dialog open. Weight must parse as a
					// whole number and HB as a float.
					weight = Integer.parseInt(txt_weight.getText().toString());
					hb = Float.parseFloat(txt_hb.getText().toString());
				}
				catch (NumberFormatException e)
				{
					Toast.makeText(getActivity(), "Please enter Weight and HB.",
							Toast.LENGTH_LONG).show();
					return;
				}

				// Height and sel_stud_code go in unencoded. Spaces are turned into %20 later,
				// inside GetData_Dialog.
				url_send = "http://203.0.113.10/VIS/jaxrs/student_information/saveData?"
						+ "username="
						+ Uri.encode(sp.getString("Username", "").toString())
						+ "&password="
						+ Uri.encode(sp.getString("Password", "").toString())
						+ "&student_code="
						+ sel_stud_code
						+ "&usercode="
						+ cc.getString("User_code", "").toString()
						+ "&height="
						+ Height
						+ "&weight=" + weight + "&HB=" + hb;
				// The request runs in the background. The fields are cleared and the dialog closed
				// right away, without waiting for the server's reply.
				new GetData_Dialog().execute();
				txt_hb.setText("");
				txt_height.setText("");
				txt_weight.setText("");

				dialog.dismiss();
			}

		});
		img_cancel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				dialog.dismiss();
			}
		});

	}

	/**
	 * This is a two-column row adapter. getCount comes from the date array, so name must have at
	 * least as many entries. Here it is given srno as date and stud_name as name.
	 */
	public class CustomAdapter extends BaseAdapter
	{

		private Activity activity;
		private String[] name, date;
		private LayoutInflater inflater = null;

		public CustomAdapter(Activity act, String[] date, String[] name)
		{
			super();
			this.activity = act;
			this.date = date;
			this.name = name;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount()
		{
			return date.length;
		}

		@Override
		public Object getItem(int arg0)
		{
			// This returns the position itself, boxed, rather than a row object.
			return arg0;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View vi, ViewGroup arg2)
		{

			// A recycled row view is reused, and only newly needed rows are inflated.
			if (vi == null)
			{
				vi = inflater.inflate(R.layout.list_row_activities, null);
			}

			TextView txt_date = (TextView) vi.findViewById(R.id.txt_date);
			TextView txt_name = (TextView) vi.findViewById(R.id.txt_activity);
			txt_date.setText(date[position]);
			txt_name.setText(name[position]);

			return vi;
		}
	}

	/**
	 * This task sends url_send and expects back a JSON object with "validation" and "n". The
	 * result is reported only through a toast.
	 */
	private class GetData_Dialog extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Showing progress dialog
			pdialog = new ProgressDialog(getActivity());
			pdialog.setMessage("Please wait..");
			pdialog.setCancelable(false);
			pdialog.show();
		}

		@Override
		protected Void doInBackground(Void... args)
		{
			// Both are cleared first so a reply from an earlier save cannot show through. A null
			// reply or a parse failure then leaves them null, which counts as a failure below.
			validation = null;
			n = null;

			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();
			// This covers spaces only, such as those in free-text height. Other reserved
			// characters pass through unchanged.
			url_send = url_send.replaceAll(" ", "%20");
			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(url_send, 1);

			if (jsonStr != null)
			{
				try
				{

					JSONObject jsonObj = new JSONObject(jsonStr);
					// validation is read before n. If getString throws on a missing "n",
					// validation keeps its parsed value while n stays null.
					validation = jsonObj
							.getString(TAG_VALIDATION);
					n = jsonObj.getString(TAG_N);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			else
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
			// If the fragment is no longer attached to an activity, there is no context for a
			// toast, so the result is dropped.
			if (getActivity() == null)
				return;

			// onPostExecute already runs on the UI thread, so runOnUiThread runs this Runnable
			// straight away.
			getActivity().runOnUiThread(new Runnable()
			{
				public void run()
				{
					// Only the exact string "true" counts as success. null or any other value
					// shows the failure toast.
					if ("true".equals(validation))
					{
						Toast.makeText(
								getActivity(),
								"Feedback submitted successfully. \n Your Feedback ID is : "
										+ n, Toast.LENGTH_LONG).show();

					}
					else
					{
						Toast.makeText(getActivity(),
								"Feedback is not submitted.", Toast.LENGTH_LONG)
								.show();
					}

				}
			});
		}

	}

	/**
	 * This task loads the standards for the staff code into std_code and std_name. On success,
	 * onPostExecute attaches the spinner adapter and its selection listener.
	 */
	public class GetData_Standard extends AsyncTask<Void, Void, Void>
	{

		@SuppressLint("NewApi")
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Showing progress dialog
			pdialog = new ProgressDialog(getActivity());
			pdialog.setMessage("Please wait..");
			// Unlike the other two tasks, this progress dialog can be cancelled by the user.
			pdialog.setCancelable(true);
			pdialog.show();
		}

		@Override
		protected Void doInBackground(Void... args)
		{

			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();
			// Making a request to url and getting response
			jsonStr = sh.makeServiceCall(url, 1);

			if (jsonStr != null)
			{

				try
				{
					JSONArray jsonarray = new JSONArray(jsonStr);

					// Each array has one extra slot so index 0 can hold the placeholder. Three
					// standards from the server give four entries, with JSON items 0 to 2 stored
					// at indexes 1 to 3.
					std_code = new String[jsonarray.length() + 1];
					std_name = new String[jsonarray.length() + 1];

					int j = 0;
					// j trails i by one after the first pass. At i == 0 the object fetched is
					// ignored, so optJSONObject, which returns null rather than throwing, copes
					// with an empty array.
					for (int i = 0; i < jsonarray.length() + 1; i++)
					{
						JSONObject jsonobj = jsonarray.optJSONObject(j);
						std_code[i] = new String();
						std_name[i] = new String();

						if (i == 0)
						{
							std_code[i] = "rID";
							std_name[i] = "Select Standard";
						}
						else
						{
							std_code[i] = jsonobj.getString(TAG_STANDARD_CODE)
									.toString();
							std_name[i] = jsonobj.getString(TAG_STANDARD_NAME)
									.toString();
							j++;
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				// With no response, std_code and std_name keep their current contents. On first
				// load that is just the placeholder pair.
				Log.d("ServiceHandler", "Couldn't get any data from the url");
			}
			return null;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// Dismiss the progress dialog
			if (pdialog.isShowing())
				pdialog.dismiss();
			if (getActivity() == null)
				return;

			getActivity().runOnUiThread(new Runnable()
			{
				@SuppressLint("NewApi")
				public void run()
				{
					/**
					 * Updating parsed JSON data into the Spinner
					 * */
					adapter = new ArrayAdapter<String>(getActivity(),
							android.R.layout.simple_spinner_dropdown_item,
							std_name);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sp_std.setAdapter(adapter);
					// The listener is reattached every time standards are loaded.
					sp_std.setOnItemSelectedListener(new OnItemSelectedListener()
					{
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id)
						{

							// Position 0 is the "Select Standard" placeholder, so no student
							// request is made for it.
							if (position == 0)
							{
								Toast.makeText(getActivity(),
										"Please Select Student",
										Toast.LENGTH_SHORT).show();
							}
							else
							{
								// std_code and std_name were filled in the same loop, so the
								// spinner position maps straight to the matching code.
								sel_std_code = std_code[position].toString();
								Toast.makeText(getActivity(), sel_std_code,
										Toast.LENGTH_LONG).show();
								// The account year code and the standard code are appended
								// unencoded. GetData_Final reads url_final, so it must be set
								// before execute.
								url_final = "http://203.0.113.10/VIS/jaxrs/standard/getStudentListOfStandard?"
										+ "username="
										+ Uri.encode(sp.getString("Username", "")
												.toString())
										+ "&password="
										+ Uri.encode(sp.getString("Password", "")
												.toString())
										+ "&account_year_code="
										+ cc.getString("Account_Year_Code", "")
												.toString()
										+ "&current_standard=" + sel_std_code;
								new GetData_Final().execute();

							}
						}

						public void onNothingSelected(AdapterView<?> parent)
						{
						}

					});

				}
			});

		}

	}

	/**
	 * This task loads the students of the chosen standard into four parallel arrays, then shows
	 * srno and stud_name in listoptions.
	 */
	private class GetData_Final extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Showing progress dialog
			pdialog = new ProgressDialog(getActivity());
			pdialog.setMessage("Please wait..");
			pdialog.setCancelable(false);
			pdialog.show();
		}

		@Override
		protected Void doInBackground(Void... args)
		{
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();
			// Making a request to url and getting response
			jsonStr = sh.makeServiceCall(url_final, 1);

			if (jsonStr != null)
			{
				try
				{
					JSONArray jsonarray = new JSONArray(jsonStr);

					// All four arrays have the response's length, so index i refers to the same
					// student in each.
					srno = new String[jsonarray.length()];
					stud_name = new String[jsonarray.length()];
					grno = new String[jsonarray.length()];
					stud_code = new String[jsonarray.length()];
					for (int i = 0; i < jsonarray.length(); i++)
					{
						JSONObject jsonobj = jsonarray.getJSONObject(i);
						srno[i] = new String();
						srno[i] = jsonobj.getString(TAG_STUDENT_SRNO)
								.toString();
						stud_name[i] = new String();
						stud_name[i] = jsonobj.getString(TAG_STUDENT_NAME)
								.toString();
						grno[i] = new String();
						grno[i] = jsonobj.getString(TAG_STUDENT_GRNO)
								.toString();
						stud_code[i] = new String();
						stud_code[i] = jsonobj.getString(TAG_STUDENT_CODE)
								.toString();
					}
				}
				catch (JSONException e)
				{
					// On a parse failure or a null response, srno and stud_name point to one
					// shared empty array, so the list shows no rows.
					srno = stud_name = new String[0];
					e.printStackTrace();
				}
			}
			else
			{
				srno = stud_name = new String[0];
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
			if (getActivity() == null)
				return;

			getActivity().runOnUiThread(new Runnable()
			{
				public void run()
				{
					/**
					 * Updating parsed JSON data into ListView
					 * */
					listoptions.setAdapter(new CustomAdapter(getActivity(),
							srno, stud_name));
				}
			});

		}

	}
	/**
	 * These are keys read from the saveData response in GetData_Dialog.
	 */
	private static final String TAG_N = "n";
	private static final String TAG_VALIDATION = "validation";

	// json variables for Standard
	private static final String TAG_STANDARD_CODE = "standard_code",
			TAG_STANDARD_NAME = "standard_name";

	// json variables for Student_Information
	private static final String TAG_STUDENT_NAME = "student_name",
			TAG_STUDENT_GRNO = "grno", TAG_STUDENT_SRNO = "srno";
	/**
	 * This key supplies the code stored in stud_code, which is sent as student_code when a record
	 * is saved.
	 */
	private static final String TAG_STUDENT_CODE = "student_code";

}
