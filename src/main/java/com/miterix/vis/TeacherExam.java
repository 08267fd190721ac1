/*
 * Lets a teacher record a quiz or test. It loads the teacher's standards from a web service into
 * one spinner, and picking a standard starts a second request that fills the subject spinner. A
 * date picker, a marks field and a quiz/test radio choice complete the form, and the submit button
 * builds a save request that GetData sends, reporting the outcome in a toast. The three AsyncTasks
 * share the pdialog field and pass data through fields. GetData_Standard fills std_code/std_name,
 * its spinner listener sets url_final for GetData_Final, and the selection listeners set
 * sel_std_code and sel_sub_code for the submit handler.
 */
package com.miterix.vis;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherExam extends Fragment {
	private ProgressDialog pdialog;
	/**
	 * Standard-list request, built in onCreateView and read by GetData_Standard; being static, it
	 * is shared by every instance of the fragment.
	 */
	private static String url = "";
	private static String jsonStr = "";
	/**
	 * Subject-list request for the chosen standard, written by the standard spinner listener just
	 * before it starts GetData_Final.
	 */
	private static String url_final = "";
	public String sel_std_code;
	public String sel_sub_code;
	
	/**
	 * Parallel arrays: std_code[i] is the code for std_name[i], and slot 0 is the placeholder that
	 * the spinner listener ignores. GetData_Standard replaces both arrays wholesale.
	 */
	String[] std_code = { "rID" };
	String[] std_name = { "Select Standard" };
	
	/**
	 * Same parallel layout for subjects, with placeholder slot 0; GetData_Final replaces both
	 * arrays.
	 */
	String[] sub_code = { "rID" };
	String[] sub_name = { "Select Subject" };
	
	SharedPreferences sp;
	SharedPreferences cc;
	
	Spinner sp_std,sp_sub;
	
	/**
	 * Reassigned each time a list loads; each spinner keeps the adapter it was given by
	 * setAdapter.
	 */
	static ArrayAdapter<String> adapter;
	private static final String TAG_STANDARD_CODE = "standard_code";
	private static final String TAG_STANDARD_NAME = "standard_name";
	
	private static final String TAG_INSERTED = "inserted";
	private static final String TAG_SUBJECT_NAME = "subject_name";
	private static final String TAG_SUBJECT_CODE = "subject_code";
	
	ArrayList<String> s=new ArrayList<String>();
	
	RadioGroup radio_exam;
	RadioButton radio_quiz;
	RadioButton radio_test;
	public String exam;
	Button btn_submit;
	TextView txt_date;
	public static String date;
	static final int DATE_DIALOG_ID = 999;
	/**
	 * Seed the date dialog with today's date; month stays zero-based as Calendar reports it.
	 */
	private int year;
    private int month;
    private int day;
    /**
     * Text of the picked date as year/month/day, with a one-based month and no zero padding; read
     * when the submit request is built.
     */
    public static String sel_date;
    private static String url_send;
    /**
     * Result of the last save request; reset before each request and read in
     * GetData.onPostExecute.
     */
    public static String inserted;
    
    TextView txt_marks;
    private int marks;
    
    TextView txt_desc;
    public String desc;
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.teacher_exam, container, false);
		
		sp =getActivity().getSharedPreferences("LoginData", getActivity().MODE_PRIVATE);
		cc=getActivity().getSharedPreferences("CC", getActivity().MODE_PRIVATE);
		
		sp_std = (Spinner)rootView.findViewById(R.id.sp_std);
		sp_sub=(Spinner)rootView.findViewById(R.id.sp_sub);
		
		radio_exam = (RadioGroup)rootView.findViewById(R.id.radio_exam);
		radio_quiz=(RadioButton)rootView.findViewById(R.id.radio_quiz);
		radio_test=(RadioButton)rootView.findViewById(R.id.radio_test);
		
		txt_date=(TextView)rootView.findViewById(R.id.txt_date);
		txt_marks=(TextView)rootView.findViewById(R.id.txt_marks);
		txt_desc=(TextView)rootView.findViewById(R.id.txt_description);
		btn_submit=(Button)rootView.findViewById(R.id.btn_submit);
		
		// Username and password are URI-encoded, while the staff code from CC is appended as
		// stored.
		url= "http://203.0.113.10/VIS/jaxrs/standard/getStandard?username="+Uri.encode(sp.getString("Username","").toString())+"&password="+Uri.encode(sp.getString("Password", "").toString())+"&staff_code="+cc.getString("Id_code", "").toString();
		
		// The subject spinner stays empty of real entries until a standard is picked, because only
		// that listener launches GetData_Final.
		new GetData_Standard().execute();
		
		final Calendar c = Calendar.getInstance();
	    year = c.get(Calendar.YEAR);
	    month = c.get(Calendar.MONTH);
	    day = c.get(Calendar.DAY_OF_MONTH);
		
	    txt_date.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                // year/month/day are set only in onCreateView, so every new dialog opens on
                // today's date rather than on the last pick.
                DatePickerDialog dia = new DatePickerDialog(getActivity(),datePickerListener,year,month,day);
                dia.show();
            }
        });
	    btn_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// parseInt rejects empty text, non-digits and values outside int range; the toast
				// and return stop the submission before any request is made.
				try {
					marks=Integer.parseInt(txt_marks.getText().toString());
				} catch (NumberFormatException e) {
					Toast.makeText(getActivity(), "Please enter Marks.", Toast.LENGTH_LONG).show();
					return;
				}
				desc=txt_desc.getText().toString();
				
				// Every state other than quiz checked, including no choice at all, is sent as
				// Test.
				if(radio_quiz.isChecked())
					exam="Quiz";
				else
					exam="Test";
			
			// Unset standard, subject or date values are concatenated as the text null; the exam
			// name and the codes are appended without encoding.
			url_send= "http://203.0.113.10/VIS/jaxrs/surprise_test/saveData?username="+Uri.encode(sp.getString("Username","").toString())+"&password="+Uri.encode(sp.getString("Password", "").toString())+"&surprise_test_name="+exam+"&subject_code="+sel_sub_code+"&standard_code="+sel_std_code+"&total_mark="+marks+"&surprise_test_date="+sel_date+"&account_year_code="+cc.getString("Account_Year_Code","").toString()+"&staff_code="+cc.getString("Id_code", "").toString()+"";
	
			// execute returns at once, so the form is cleared while the request is still running;
			// url_send is already complete, so clearing the sel_* fields does not alter it.
			new GetData().execute();
			
			txt_marks.setText("");
			txt_date.setText("");
			sel_date = null;
			txt_desc.setText("");
			
			// Moving the spinners back to the placeholder may fire their position-0 branch. The
			// subject spinner keeps the list of the previous standard.
			sp_sub.setSelection(0);
			sel_sub_code = null;
			sp_std.setSelection(0);
			sel_std_code = null;
			}
		});
	    return rootView;
	}
	/**
	 * Adds 1 to the zero-based month, so a selectedMonth of 0 is shown and sent as 1.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		 
        // when dialog box is closed, below method will be called.

        public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay) {
        	Log.d("", selectedYear+"/"+(selectedMonth+1)+"/"+selectedDay);
            sel_date=selectedYear+"/"+(selectedMonth+1)+"/"+selectedDay;
            txt_date.setText(sel_date);
        }
    };
    /**
     * Sends url_send and turns the reply's inserted value into a success or failure toast.
     */
    private class GetData extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdialog = new ProgressDialog(getActivity());
			pdialog.setMessage("Please wait..");
			// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
			pdialog.setCancelable(false);
			pdialog.show();	
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			// Cleared first so a failed request or parse cannot report the previous submission's
			// result.
			inserted = null;
			ServiceHandler sh = new ServiceHandler();
			url=url.replaceAll(" ", "%20");
			String jsonStr = sh.makeServiceCall(url_send, 1);
			
			if (jsonStr != null) {
				try {
					JSONObject jsonObj= new JSONObject(jsonStr);
					// A missing key throws JSONException, which is caught below and leaves
					// inserted null.
					inserted=jsonObj.getString(TAG_INSERTED);
				} 
				catch (JSONException e) {
					e.printStackTrace();
				} 
			} 
			else {
				Log.d("ServiceHandler", "Couldn't get any data from the url");
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pdialog.isShowing())
				pdialog.dismiss();
			// getActivity is null once the fragment is detached; returning avoids showing toasts
			// without a context.
			if (getActivity() == null)
				return;
			
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// A null value (no reply or bad JSON) or "0" counts as failure, and any other
					// value counts as success.
					if(inserted == null || inserted.equals("0"))
						Toast.makeText(getActivity(), "Test is not submitted.", Toast.LENGTH_LONG).show();
					else
						Toast.makeText(getActivity(), "Test submitted Successfully.", Toast.LENGTH_LONG).show();
				}
			});
		}
	}
    /**
     * Fetches url_final, rebuilds sub_code/sub_name and binds them to the subject spinner with a
     * new selection listener.
     */
    public class GetData_Final extends AsyncTask<Void, Void, Void>
	{
		  @SuppressLint("NewApi")
		@SuppressWarnings("deprecation")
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
	            // Stores into the static jsonStr field shared with GetData_Standard.
	            jsonStr = sh.makeServiceCall(url_final, 1);
	            int i;
	            if (jsonStr != null) {
	                try {
	                    JSONArray jsonarray = new JSONArray(jsonStr);
	                    // Arrays are one longer than the reply to hold the placeholder; with 3
	                    // subjects the length is 4, i runs 0 to 3 and j runs 0 to 2.
	                    sub_code = new String[jsonarray.length()+1];
						sub_name = new String[jsonarray.length()+1];
						
						// slot 0 holds the placeholder, so the array index lags one behind
						int j=0;
	                    for(i=0;i<jsonarray.length()+1;i++)
	                    {
	                     // On i == 0 this object is fetched but unused; for an empty reply, only
	                     // the placeholder slot is filled.
	                     JSONObject jsonobj = jsonarray.optJSONObject(j);
	                
	                    sub_code[i]=new String();
						sub_name[i]=new String();
						
						if(i==0)
						{
							sub_code[i]="rID";
							sub_name[i]="Select Subject";
						}
						else
						{
							// A missing key throws JSONException, ending the loop with the
							// remaining slots unfilled.
							sub_code[i] = jsonobj.getString(TAG_SUBJECT_CODE).toString();
		                    sub_name[i] = jsonobj.getString(TAG_SUBJECT_NAME).toString();
		                    j++;
						}
	                    }
	                    
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }
	            } else {
	                Log.d("ServiceHandler", "Couldn't get any data from the url");
	            }

	            return null;
	        }
	        @SuppressLint("NewApi")
			@SuppressWarnings("deprecation")
	protected void onPostExecute(final Void result) {
	            super.onPostExecute(result);
	            if (pdialog.isShowing())
					pdialog.dismiss();
	            if (getActivity() == null)
					return;
	            
	            getActivity().runOnUiThread(new Runnable() {
	            	@SuppressLint("NewApi")
					@SuppressWarnings("deprecation")
					public void run() {
	            		// Builds the adapter from whatever sub_name holds after doInBackground;
	            		// the new listener replaces any earlier one.
	            		adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_dropdown_item,sub_name);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						sp_sub.setAdapter(adapter);
						sp_sub.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
						{
							@Override
							public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) 
							{
								// Position 0 is the placeholder and sets no code; any other
								// position copies the matching entry of the parallel sub_code
								// array.
								if (arg2 == 0) 
								{
									Toast.makeText(getActivity(),"Please Select Student", Toast.LENGTH_SHORT).show();
								}
								else 
								{
									sel_sub_code=sub_code[arg2].toString();
									
									Toast.makeText(getActivity(), cc.getString("Account_Year_Code", "").toString(), Toast.LENGTH_LONG).show();
									
								}
							}

							public void onNothingSelected(
									AdapterView<?> parent) {
								
							}
	            	}); 
				}
	            });
	     }
	}
	/**
	 * Fetches url, rebuilds std_code/std_name and binds the standard spinner, whose listener
	 * chains into GetData_Final.
	 */
	public class GetData_Standard extends AsyncTask<Void, Void, Void>
	{
		  @SuppressLint("NewApi")
		@SuppressWarnings("deprecation")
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
	            jsonStr = sh.makeServiceCall(url, 1);
	            int i;
	            if (jsonStr != null) {
	                try {
	                    JSONArray jsonarray = new JSONArray(jsonStr);
	                    // Same layout as the subject lists: with 2 standards the length is 3, slot
	                    // 0 is the placeholder and reply element k goes to slot k+1.
	                    std_code = new String[jsonarray.length()+1];
						std_name = new String[jsonarray.length()+1];
						
						// slot 0 holds the placeholder, so the array index lags one behind
						int j=0;
	                    for(i=0;i<jsonarray.length()+1;i++)
	                    {
	                     JSONObject jsonobj = jsonarray.optJSONObject(j);
	                
	                    std_code[i]=new String();
						std_name[i]=new String();
						
						if(i==0)
						{
							std_code[i]="rID";
							std_name[i]="Select Standard";
						}
						else
						{
		                    // A missing key throws JSONException, leaving the later slots
		                    // unfilled.
		                    std_code[i] = jsonobj.getString(TAG_STANDARD_CODE).toString();
		                    std_name[i] = jsonobj.getString(TAG_STANDARD_NAME).toString();
		                    j++;
						}
	                    }
	                    
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }
	            } else {
	                Log.d("ServiceHandler", "Couldn't get any data from the url");
	            }

	            return null;
	        }
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	protected void onPostExecute(final Void result) {
	            super.onPostExecute(result);
	            if (pdialog.isShowing())
					pdialog.dismiss();
	            if (getActivity() == null)
					return;
	            
	            getActivity().runOnUiThread(new Runnable() {
	            	@SuppressLint("NewApi")
					@SuppressWarnings("deprecation")
					public void run() {
	            		adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_dropdown_item ,std_name);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						sp_std.setAdapter(adapter);
						sp_std.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
						{
							@Override
							public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) 
							{
								if (arg2 == 0) 
								{
									Toast.makeText(getActivity(),"Please Select Student", Toast.LENGTH_SHORT).show();
								}
								else 
								{
									// Each non-placeholder pick stores the code, builds url_final
									// with the code unencoded and reloads subjects; sel_sub_code
									// keeps its old value until a new subject is picked.
									sel_std_code=std_code[arg2].toString();
									Toast.makeText(getActivity(),sel_std_code , Toast.LENGTH_LONG).show();
									url_final= "http://203.0.113.10/VIS/jaxrs/standard/getSubjectOfStandard?username="+Uri.encode(sp.getString("Username","").toString())+"&password="+Uri.encode(sp.getString("Password", "").toString())+"&standard_code="+std_code[arg2]+"";
									new GetData_Final().execute();
								}
							}

							public void onNothingSelected(
									AdapterView<?> parent) {
								
							}
	            	}); 
				}
	            });
	     }
	}
}
