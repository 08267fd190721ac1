/*
 * Shows a parent's exam timetable for a chosen student, split into two lists. On creation it
 * builds the student-list request from the stored username and password and runs GetData_Student,
 * which fills the spinner with a "Select Student" prompt followed by the returned students.
 * Choosing a real student builds url_final from that student's code and the stored account year
 * code, then runs GetData_Final, which parses the exam entries into parallel arrays. Its post step
 * puts "Internal-1" rows in listitem1 and all other rows in listitem2, each through CustomAdapter.
 * The tasks share data only through fragment fields, and pdialog holds whichever dialog was
 * created last.
 */
package com.miterix.vis;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentsExamSchedule extends Fragment{
	
	Spinner sp_student;
	SharedPreferences loginPrefs, accountYearPrefs;
	ListView listitem1,listitem2;
	/**
	 * Parallel arrays: index i of each exam array describes the same exam entry, and index i of
	 * stud_code matches index i of stud_name.
	 */
	String [] stud_code, stud_name, sub_code,sub_name, ecode, ename, edate, subject, estime,eetime,e_sub_code, sub_validation;
	String sel_stud_code;
	private ProgressDialog pdialog;
	private String jsonStr="";
	private String url_stud_list = "";
	private String url_load_data = "" ;
	private String url_final = "";	
	static ArrayAdapter<String> adapter;
	/**
	 * Row lists for the two ListViews, rebuilt each time GetData_Final completes; each map uses
	 * the Exam_* keys that CustomAdapter reads.
	 */
	ArrayList<HashMap<String, String>> First, Second;
	private static final String TAG_EXAM_CODE = "examination_code";
	private static final String TAG_STUDENT_CODE = "student_code";
	private static final String TAG_STUDENT_NAME = "first_name";
	private static final String TAG_EXAM_NAME = "examination_name";
	private static final String TAG_EXAM_DATE = "examination_date";
	private static final String TAG_EXAM_SUB_CODE = "subject_code";
	private static final String TAG_EXAM_SUB_NAME = "subject_name";
	private static final String TAG_EXAM_STIME = "examination_fromtime";
	private static final String TAG_EXAM_ETIME = "examination_totime";
	
	public ParentsExamSchedule(){		
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View rootView = inflater.inflate(R.layout.parents_exam_shedule, container, false);
		
		
		// LoginData supplies the credentials used in both request URLs, and CC supplies the
		// account year code.
		loginPrefs = getActivity().getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		accountYearPrefs = getActivity().getSharedPreferences("CC", Context.MODE_PRIVATE);
		
		sp_student = (Spinner) rootView.findViewById(R.id.sp_student);
		listitem1 = (ListView) rootView.findViewById(R.id.listitem1);
		listitem2 = (ListView) rootView.findViewById(R.id.listitem2);
		
		// Uri.encode keeps characters such as & or = in the credentials from breaking the query
		// string.
		url_stud_list = "http://203.0.113.10/app/jaxrs/student/studentList?username=" + Uri.encode(loginPrefs.getString("Username","").toString()) + "&password=" + Uri.encode(loginPrefs.getString("Password", "").toString());
		new GetData_Student().execute();		
		
		return rootView;
	}
	
	public class CustomAdapter extends BaseAdapter{
		
		private Activity activity;
		private LayoutInflater inflater=null;
		ArrayList<HashMap<String, String>> data;
		
		
		public CustomAdapter(Activity a, ArrayList<HashMap<String,String>> d){
			activity = a;
			data = d;	
			inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the row's map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi=convertView;
			if(convertView==null)
				vi = inflater.inflate(R.layout.parents_exam_list_row, null);
			
			TextView txt_date = (TextView) vi.findViewById(R.id.txt_date);
			TextView txt_subject = (TextView) vi.findViewById(R.id.txt_subject);
			TextView txt_stime = (TextView) vi.findViewById(R.id.txt_stime);
			TextView txt_etime = (TextView) vi.findViewById(R.id.txt_etime);
			
			// The maps are built in GetData_Final's post step with the keys Exam_Date,
			// Exam_Subject, Exam_STime and Exam_ETime, so renaming a key there means renaming it
			// here too.
			HashMap<String, String> ExamData = data.get(position);
			
			txt_date.setText(ExamData.get("Exam_Date"));
			txt_subject.setText(ExamData.get("Exam_Subject"));
			txt_stime.setText(ExamData.get("Exam_STime"));
			txt_etime.setText(ExamData.get("Exam_ETime"));
						
			return vi;
		}
		
	}
	
	/**
	 * Fetches the schedule from url_final, which the spinner listener must set before execute.
	 */
	private class GetData_Final extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			// Overwrites the shared pdialog field; this dialog cannot be cancelled, so the user
			// waits for the schedule.
			pdialog = new ProgressDialog(getActivity());
			pdialog.setMessage("Please wait..");
			pdialog.setCancelable(false);
			pdialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// ename also marks success: it stays null on a null response or a parse error, and the
			// post step then builds two empty lists.
			ename = null;
			ServiceHandler sh = new ServiceHandler();
			
			// Making a request to url and getting response
			jsonStr = sh.makeServiceCall(url_final, 1);
			
			if (jsonStr != null){
				try{
					JSONArray jsonarray = new JSONArray(jsonStr);
					edate = new String[jsonarray.length()];
					subject = new String[jsonarray.length()];
					estime = new String [jsonarray.length()];
					eetime = new String [jsonarray.length()];
					ename = new String[jsonarray.length()];
					e_sub_code = new String [jsonarray.length()];
					ecode = new String[jsonarray.length()];
					// An entry missing any of the seven keys throws JSONException, which discards
					// the whole result rather than just that entry.
					for(int i=0;i<jsonarray.length();i++){ 
						JSONObject jsonobj = jsonarray.getJSONObject(i);
						ecode[i] = new String();
						ecode[i] = jsonobj.getString(TAG_EXAM_CODE).toString();
						e_sub_code[i] = new String();
						e_sub_code[i] = jsonobj.getString(TAG_EXAM_SUB_CODE).toString();
						edate[i] = new String();
						edate[i] = jsonobj.getString(TAG_EXAM_DATE).toString();
						subject[i] = new String();
						subject[i] = jsonobj.getString(TAG_EXAM_SUB_NAME).toString();
						estime[i] = new String();
						estime[i] = jsonobj.getString(TAG_EXAM_STIME).toString();
						eetime[i] = new String();
						eetime[i] = jsonobj.getString(TAG_EXAM_ETIME).toString();
						ename[i] = new String();
						ename[i] = jsonobj.getString(TAG_EXAM_NAME).toString();						
						

					}					
				}catch(JSONException e){
					e.printStackTrace();
					ename = null;
				}
							
			} else {
				Log.d("ServiceHandler", "Couldn't get any data from the url");
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result){
			super.onPostExecute(result);
			if(pdialog.isShowing()){
				pdialog.dismiss();
			}
			if (getActivity() == null)
				return;
			getActivity().runOnUiThread(new Runnable() {
		           @Override
		           public void run() {
		        	   First = new ArrayList<HashMap<String, String>>();
		        	   Second = new ArrayList<HashMap<String, String>>();
		        	   // Checking ename for null in the loop condition lets a failed fetch clear
		        	   // both lists instead of throwing.
		        	   for(int i=0; ename != null && i < ename.length;i++){
		        		   // Only the exact name "Internal-1" goes to the first list; every other
		        		   // name goes to the second. Example: names Internal-1, Internal-2,
		        		   // Internal-1 give two rows in listitem1 and one in listitem2.
		        		   if(ename[i].equals("Internal-1")){
		        			   HashMap<String,String> map = new HashMap<String,String>();
		        			   map.put("Exam_Date", edate[i]);
		        			   map.put("Exam_Subject", subject[i]);
		        			   map.put("Exam_STime", estime[i]);
		        			   map.put("Exam_ETime", eetime[i]);
		        			   First.add(map);
		        		   }else{
		        			   HashMap<String,String> map = new HashMap<String,String>();
		        			   map.put("Exam_Date", edate[i]);
		        			   map.put("Exam_Subject", subject[i]);
		        			   map.put("Exam_STime", estime[i]);
		        			   map.put("Exam_ETime", eetime[i]);
		        			   Second.add(map);
		        		   }
		        	   }
		        	   listitem1.setAdapter(new CustomAdapter(getActivity(), First));
		        	   listitem2.setAdapter(new CustomAdapter(getActivity(), Second));
		           }
		    
		    });
		}
		
	}
	
	/**
	 * Loads the student list and then wires the spinner; the listener is attached only after
	 * stud_code has been filled, so a selection cannot start a schedule fetch before the codes
	 * exist.
	 */
	public class GetData_Student extends AsyncTask<Void, Void, Void>{
		@SuppressLint("NewApi")
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			pdialog = new ProgressDialog(getActivity());
			pdialog.setMessage("Please wait..");
			// This dialog can be dismissed by the user, but no cancel listener is set, so the task
			// keeps running and still fills the spinner.
			pdialog.setCancelable(true);
			pdialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Default spinner contents, so the prompt still appears when the response is null.
			stud_name = new String[]{"Select Student"};
			ServiceHandler sh = new ServiceHandler();
			
			// Making a request to url and getting response
			jsonStr = sh.makeServiceCall(url_stud_list, 1);
			
			if (jsonStr != null){
				try{
					int j = 0;
					JSONArray jsonarray = new JSONArray(jsonStr);
					// Both arrays are one longer than the response to leave room for the prompt at
					// index 0, and j is always i - 1. Example: two students give length 3, and
					// spinner position 2 maps to JSON entry 1.
					stud_code = new String[jsonarray.length()+1];					
					stud_name = new String[jsonarray.length()+1];					
					for(int i=0;i<jsonarray.length()+1;i++){
						
						stud_code[i] = new String();
						stud_name[i] = new String();
						// index 0 holds the "Select Student" placeholder
						if(i == 0){
							// The code at index 0 is never sent, because the listener rejects
							// position 0.
							stud_code[i] = "rID";
							stud_name[i] = "Select Student";
						}else{
							JSONObject jsonobj = jsonarray.getJSONObject(j);
							stud_code[i] = jsonobj.getString(TAG_STUDENT_CODE).toString();
							stud_name[i] = jsonobj.getString(TAG_STUDENT_NAME).toString();
							j++;
						}

					}					
				}catch(JSONException e){
					e.printStackTrace();
					// On a parse error only the name array is reset, so the spinner shows just the
					// prompt.
					stud_name = new String[]{"Select Student"};
				}
							
			} else {
				Log.d("ServiceHandler", "Couldn't get any data from the url");
			}
			
			return null;
		}
		
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Void result){
			super.onPostExecute(result);
			if(pdialog.isShowing()){
				pdialog.dismiss();
			}
			if (getActivity() == null)
				return;
			getActivity().runOnUiThread(new Runnable() {
		           @SuppressLint("NewApi")
				@Override
		           public void run() {
		        	    // Passing stud_name directly keeps spinner positions aligned with
		        	    // stud_code indexes, which the listener relies on.
		        	    adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_dropdown_item, stud_name);
					 	
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

						sp_student.setAdapter(adapter);
						
						sp_student.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

							@Override
							public void onItemSelected(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								// Position 0 is the prompt, so it only asks for a choice and
								// starts no request.
								if(arg2 == 0){
									Toast.makeText(getActivity(), "Please Select Student", Toast.LENGTH_SHORT).show();
								}else{
									sel_stud_code = stud_code[arg2].toString();
									Toast.makeText(getActivity(), sel_stud_code, Toast.LENGTH_LONG).show();
									// Each real selection rebuilds url_final from the current
									// preferences and the chosen code, then starts a new
									// GetData_Final that replaces both lists.
									url_final = "http://203.0.113.10/app/jaxrs/examination_schedule/getExamSchedule?username=" + Uri.encode(loginPrefs.getString("Username", "").toString()) + "&password=" + Uri.encode(loginPrefs.getString("Password", "").toString()) + "&student_code=" + sel_stud_code + "&account_year_code="+accountYearPrefs.getString("Account_Year_Code", "");
									new GetData_Final().execute();									
								}								
							}

							@Override
							public void onNothingSelected(AdapterView<?> arg0) {
							}
							
						});
		           }
		    
		    });
		 	
		}
	}
	
	
}
