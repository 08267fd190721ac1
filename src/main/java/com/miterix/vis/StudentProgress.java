/*
 * Shows one student's marks for each test in a chosen subject. onCreateView builds a subject
 * request from the stored login and student code and runs GetData_Subject, which fills a spinner
 * whose first entry is a placeholder. Picking a real subject builds url_final and runs
 * GetData_Final, which parses the test rows into parallel arrays and hands them to CustomAdapter
 * for the list. Both tasks share pdialog and jsonStr. Fields written in the background are read
 * later on the UI thread in onPostExecute.
 */
package com.miterix.vis;

import android.annotation.SuppressLint;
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
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentProgress extends Fragment {

	public StudentProgress() {
	}

	/**
	 * Set in onCreateView before GetData_Subject starts, because the task reads it in the
	 * background.
	 */
	private String url_subject = "";

	private static final String TAG_SUBJECT_NAME = "subject_name";
	private static final String TAG_SUBJECT_CODE = "subject_code";
	private static final String TAG_SUBJECT_VALIDATION = "validation";

	private String jsonStr = "";

	/**
	 * Parallel arrays indexed by spinner position: index 0 holds the placeholder, and index k (k ≥
	 * 1) holds the (k-1)th subject from the response.
	 */
	String sub_code[];
	String sub_name[];
	String sub_validation[];

	private ProgressDialog pdialog;

	static ArrayAdapter<String> adapter;
	/**
	 * sp supplies Username and Password; cc supplies Id_code and Account_Year_Code, which go into
	 * each request.
	 */
	SharedPreferences sp, cc;
	String sel_sub_code;
	String sel_stud_code;
	String stud_code[], stud_name[];

	Spinner sp_subject;
	ListView listitem;
	Button btn_view_graph;

	private String url_stud_list = "";
	private String url_load_data = "";

	private static final String TAG_TEST_ID = "id";
	private static final String TAG_TEST_SRNO = "srno";
	private static final String TAG_TEST_DATE = "date";
	private static final String TAG_TEST_TOT_MARKS = "total_marks";
	private static final String TAG_TEST_OBT_MARKS = "obtain_marks";

	/**
	 * Parallel arrays with one entry per test row from GetData_Final; CustomAdapter reads each of
	 * them at the same index.
	 */
	String test_date[], obt_marks[], tot_marks[], sr_no[], row_id[];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.student_progress, container,
				false);
		sp = getActivity().getSharedPreferences("LoginData",
				Context.MODE_PRIVATE);

		cc = getActivity().getSharedPreferences("CC", Context.MODE_PRIVATE);

		sp_subject = (Spinner) rootView.findViewById(R.id.sp_subject);
		listitem = (ListView) rootView.findViewById(R.id.listitem);
		btn_view_graph = (Button) rootView.findViewById(R.id.btn_view_graph);

		// Username and password are percent-encoded with Uri.encode; the student code is appended
		// as stored.
		url_subject = "http://203.0.113.1/VIS/jaxrs/subject/getSubjectByStudentCode?username="
				+ Uri.encode(sp.getString("Username", "").toString()) + "&password="
				+ Uri.encode(sp.getString("Password", "").toString())
				+ "&student_code=" + cc.getString("Id_code", "").toString();
		
		// Runs asynchronously, so the spinner stays empty until onPostExecute binds the subjects.
		new GetData_Subject().execute();
		return rootView;
	}

	public class GetData_Subject extends AsyncTask<Void, Void, Void> {

		@SuppressLint("NewApi")
		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			// Each task replaces the shared pdialog, and onPostExecute dismisses whichever dialog
			// the field holds at that time.
			pdialog = new ProgressDialog(getActivity());
			pdialog.setMessage("Please wait..");
			pdialog.setCancelable(true);
			pdialog.show();

		}

		@Override
		protected Void doInBackground(Void... arg0) {

			ServiceHandler sh = new ServiceHandler();

			// Making a request to url and getting response
			jsonStr = sh.makeServiceCall(url_subject, 1);

			// A null response is logged and leaves only the placeholder entry.
			if (jsonStr != null) {
				try {
					JSONArray jsonarray = new JSONArray(jsonStr);

					// One extra slot holds the placeholder, so three subjects give arrays of
					// length 4.
					sub_code = new String[jsonarray.length() + 1];
					sub_validation = new String[jsonarray.length() + 1];
					sub_name = new String[jsonarray.length() + 1];
                   int j=0;
					// After the first pass j trails i by one. At i=0 object 0 is read but not
					// used, i=1 uses object 0 and moves j to 1, and so i=n reads object n-1 and
					// stays in range. An empty array makes the first getJSONObject(0) throw, and
					// the catch turns that into the lone placeholder.
					for (int i = 0; i < (jsonarray.length() + 1); i++) {

						JSONObject jsonobj = jsonarray.getJSONObject(j);

						sub_name[i] = new String();
						sub_code[i] = new String();
						sub_validation[i] = new String();

						if (i == 0) {
							sub_code[i] = "rID";
							sub_name[i] = "Select Subject";
							
						} else {
							
							sub_code[i] = jsonobj.getString(TAG_SUBJECT_CODE)
									.toString();
							sub_name[i] = jsonobj.getString(TAG_SUBJECT_NAME)
									.toString();

							j++;
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
					// only "Select Subject" when the subjects can't be read
					sub_name = new String[] { "Select Subject" };
				}
			} else {

				Log.d("ServiceHandler", "Couldn't get any data from the url");
				sub_name = new String[] { "Select Subject" };

			}

			return null;

		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);

			if (pdialog.isShowing())

				pdialog.dismiss();
			// When the fragment is no longer attached, nothing is bound, since the adapter needs
			// the activity as its context.
			if (getActivity() == null)
				return;

			getActivity().runOnUiThread(new Runnable() {

				@SuppressLint("NewApi")
				@Override
				public void run() {

					// The entries come from sub_name, and sub_code is indexed by the same position
					// when a subject is picked.
					adapter = new ArrayAdapter<String>(getActivity(),
							android.R.layout.simple_spinner_dropdown_item,
							sub_name);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sp_subject.setAdapter(adapter);

					sp_subject
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(
								AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							// Position 0 is the placeholder, so only a prompt is shown and no
							// request is made.
							if (arg2 == 0) {

								Toast.makeText(getActivity(),
										"Please Select Subject",
										Toast.LENGTH_SHORT)
										.show();
							} else {

								sel_sub_code = sub_code[arg2]
										.toString();

								Toast.makeText(getActivity(),
										sel_sub_code,
										Toast.LENGTH_LONG)
										.show();
								// Subject code and account year come from the selection and from
								// cc; only username and password are encoded.
								url_final = "http://203.0.113.1/VIS/jaxrs/student/ProgressReport?username="
										+ Uri.encode(sp.getString("Username", "").toString())
										+ "&password="
										+ Uri.encode(sp.getString("Password", "").toString())
										+ "&student_code="
										+ cc.getString("Id_code","").toString()
										+ "&subject_code="
										+ sel_sub_code
										+ "&account_year_code="+ cc.getString("Account_Year_Code","");

								// Each selection starts a new task, and the list is replaced when
								// that task finishes.
								new GetData_Final().execute();
							}

						}

						@Override
						public void onNothingSelected(
								AdapterView<?> arg0) {

						}

					
					});	
				}
			});
		}}

			/**
			 * Written by the subject listener just before GetData_Final runs, which reads it in
			 * the background.
			 */
			private String url_final = "";
		
		public class GetData_Final extends AsyncTask<Void, Void, Void> {

			@Override
			protected void onPreExecute() {

				super.onPreExecute();
				// no rows unless this subject's marks are read
				sr_no = test_date = new String[0];

				pdialog = new ProgressDialog(getActivity());
				pdialog.setMessage("Please wait..");
				pdialog.setCancelable(true);
				pdialog.show();

			}

			@Override
			protected Void doInBackground(Void... arg0) {

				ServiceHandler sh = new ServiceHandler();

				// Making a request to url and getting response
				jsonStr = sh.makeServiceCall(url_final, 1);

				// A null response, or JSON that fails to parse before the arrays are allocated,
				// leaves sr_no empty as set in onPreExecute, so the list shows no rows.
				if (jsonStr != null) {
					try {
						JSONArray jsonarray = new JSONArray(jsonStr);

						// All five arrays get the response's length, so row i of the list reads
						// index i from each of them.
						row_id = new String[jsonarray.length()];
						sr_no = new String[jsonarray.length()];
						test_date = new String[jsonarray.length()];
						tot_marks = new String[jsonarray.length()];
						obt_marks = new String[jsonarray.length()];

						for (int i = 0; i < (jsonarray.length()); i++) {

							JSONObject jsonobj = jsonarray.getJSONObject(i);

							row_id[i] = new String();
							row_id[i] = jsonobj.getString(TAG_TEST_ID).toString();

							sr_no[i] = new String();
							sr_no[i] = jsonobj.getString(TAG_TEST_SRNO)
									.toString();

							test_date[i] = new String();
							test_date[i] = jsonobj.getString(TAG_TEST_DATE)
									.toString();

							tot_marks[i] = new String();
							tot_marks[i] = jsonobj
									.getString(TAG_TEST_TOT_MARKS).toString();

							obt_marks[i] = new String();
							obt_marks[i] = jsonobj
									.getString(TAG_TEST_OBT_MARKS).toString();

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

				if (pdialog.isShowing())

					pdialog.dismiss();
				if (getActivity() == null)
					return;

				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {

						Log.d("->->->", sr_no.length + "/" + test_date.length);
						// The adapter's row count is sr_no's length, so when it is empty the other
						// arrays are never read.
						listitem.setAdapter(new CustomAdapter(getActivity(), sr_no,
								test_date, tot_marks, obt_marks,row_id));
				

					}
				});

			}
		}
	
		
	// CUstomAdpater
		public class CustomAdapter extends BaseAdapter {

			private Context activity;

			/**
			 * Each array is read at the same position, so each needs at least sr_nos.length
			 * entries.
			 */
			String[] sr_nos, test_dates, tot_marks, obt_marks,row_ids;

			private LayoutInflater inflater = null;

			public CustomAdapter(Context a, String[] srn, String[] dt,
					String[] tot, String[] obt,String[] rd) {

				sr_nos = srn;
				test_dates = dt;
				tot_marks = tot;
				obt_marks = obt;
				row_ids=rd;
				
				activity = a;
				// The inflater comes from the given context and is reused for every new row.
				inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			}

			@Override
			public int getCount() {
				// The row count follows sr_nos alone.
				return sr_nos.length;
			}

			@Override
			public Object getItem(int position) {
				// Returns the position itself, not the row's data.
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				View vi = convertView;

				// A row is inflated only when no recycled view is given; a recycled row is reused
				// with all four texts overwritten, so no old values remain.
				if (convertView == null)
					vi = inflater.inflate(R.layout.progress_report_row, null);
				TextView txt_srno = (TextView) vi.findViewById(R.id.txt_srno);

				TextView txt_date = (TextView) vi.findViewById(R.id.txt_date);

				TextView txt_total = (TextView) vi.findViewById(R.id.txt_total);

				TextView txt_obt = (TextView) vi.findViewById(R.id.txt_obt);
				
			txt_srno.setText(sr_nos[position]);
			txt_date.setText(test_dates[position]);
			txt_total.setText(tot_marks[position]);
				txt_obt.setText(obt_marks[position]);

				return vi;

			}
		}

}
