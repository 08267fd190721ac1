/*
 * Shows a parent one student's test marks for one subject through a chain of three background
 * requests. Creating the view loads the student list, choosing a student loads that student's
 * subjects, and choosing a subject loads the progress rows into the list. Each step builds a URL
 * into a field from the saved login and the earlier selection, then starts the next AsyncTask. The
 * tasks parse JSON arrays into parallel String arrays on the fragment, which are read back on the
 * UI thread. Both spinners keep index 0 for a prompt row, so spinner position i maps to JSON
 * element i-1.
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

import java.util.ArrayList;

import org.achartengine.GraphicalView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentsProgress extends Fragment
{
	Spinner sp_subject,sp_student;
	Button btn_view_graph;
  /**
   * Test dates and obtained marks in response order, filled only by GetData_Final; they stay null
   * until a progress response parses.
   */
  private ArrayList<String> date = null,marks= null;
	String sel_stud_code,sel_sub_code;
	private String jsonStr = "",url_stud_list = "",url_load_data = "",url_subject = "";
	private String url_final = "";
	/**
	 * Parallel with stud_name: index 0 is the placeholder pair and index i holds JSON element i-1,
	 * so a spinner position indexes both directly.
	 */
	String stud_code[];
	String stud_name[];
	String sub_code[];
	String sub_name[];
	String sub_validation[];
	/**
	 * One entry per progress row, all the same length once a response parses; GetData_Final fills
	 * them and CustomAdapter displays them.
	 */
	String row_id[],sr_no[],test_date[],tot_marks[],obt_marks[];
	CustomAdapter cus_adapter;
	SharedPreferences sp,cc;
	ListView listitem;
	/**
	 * A single dialog field shared by all three tasks; each onPreExecute replaces it, so each
	 * onPostExecute dismisses whichever dialog was created last.
	 */
	private ProgressDialog pdialog;
	private static final String TAG_STUDENT_CODE = "student_code", TAG_STUDENT_NAME = "first_name";
	
	private static final String TAG_SUBJECT_CODE = "subject_code", TAG_SUBJECT_NAME = "subject_name",TAG_SUBJECT_VALIDATION = "validation";
	
	private static final String TAG_TEST_ID = "id",TAG_TEST_SRNO = "srno",TAG_TEST_DATE = "date",TAG_TEST_TOT_MARKS = "total_marks",TAG_TEST_OBT_MARKS = "obtain_marks";
	
	private GraphicalView mChart;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		View rootView=inflater.inflate(R.layout.parents_progress, container, false);
		
		// "LoginData" supplies Username and Password for every request; "CC" supplies
		// Account_Year_Code for the progress request only.
		sp =getActivity().getSharedPreferences("LoginData",Context.MODE_PRIVATE);
		cc =getActivity().getSharedPreferences("CC",Context.MODE_PRIVATE);
		sp_subject=(Spinner)rootView.findViewById(R.id.sp_subject);
		sp_student=(Spinner)rootView.findViewById(R.id.sp_student);
		listitem = (ListView)rootView.findViewById(R.id.listitem);
		btn_view_graph=(Button)rootView.findViewById(R.id.btn_view_graph);
		
		// Credentials are URI-encoded so characters such as '&' or spaces in them cannot split the
		// query string.
		url_stud_list="http://203.0.113.10/VIS/jaxrs/student/studentList?username="+Uri.encode(sp.getString("Username","").toString())+"&password="+Uri.encode(sp.getString("Password","").toString());
		
	    // Starts the chain; the subject and progress requests follow only from spinner selections.
	    new GetData_Student().execute();  
		
		btn_view_graph.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
			}
		});
		
		
		return rootView;
    }
	
	/**
	 * Displays parallel arrays as list rows; the row count comes from sr_nos, so the other arrays
	 * must be at least as long or getView goes out of bounds.
	 */
	public class CustomAdapter extends BaseAdapter 
	{
		private Context activity;
		String sr_nos[],test_dates[],tot_marks[],obt_marks[],row_ids[];
		private LayoutInflater inflater = null;
		
		public CustomAdapter(Context context, String[] srn,String[] dt,String[] tot,String[] obt,String[] rd)
		{
			activity = context;
			sr_nos = srn;
			test_dates = dt;
			tot_marks = tot;
			obt_marks = obt;
			row_ids = rd;
			inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() 
		{
			return sr_nos.length;
		}
 
		@Override
		public Object getItem(int position) 
		{
			// Returns the position itself rather than row data, so callers of getItem get an
			// Integer index.
			return position;
		}
 
		@Override
		public long getItemId(int position)
		{
			return position;
		}
 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View vi = convertView;
			// A recycled row view is reused and a new one is inflated only when none is offered;
			// the four TextViews are looked up again on each call.
			if(convertView==null)vi = inflater.inflate(R.layout.progress_report_row, null);
			
			TextView txt_srno = (TextView)vi.findViewById(R.id.txt_srno);
			TextView txt_date = (TextView)vi.findViewById(R.id.txt_date);
			TextView txt_total = (TextView)vi.findViewById(R.id.txt_total);
			TextView txt_obt = (TextView)vi.findViewById(R.id.txt_obt);
			txt_srno.setText(sr_nos[position]);
			txt_date.setText(test_dates[position]);
			txt_total.setText(tot_marks[position]);
			txt_obt.setText(obt_marks[position]);
			return vi;
		}


    }
	public class GetData_Final extends AsyncTask<Void, Void, Void>
	{		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// All five fields point at one shared zero-length array, so if the response is null or
			// is not a JSON array the list shows zero rows instead of the previous subject's rows.
			row_id = sr_no = test_date = tot_marks = obt_marks = new String[0];
			pdialog = new ProgressDialog(getActivity());
			pdialog.setMessage("Please wait..");
			pdialog.setCancelable(true);
			pdialog.show();
		}
 
		@Override
		protected Void doInBackground(Void... arg0) 
		{
			ServiceHandler sh = new ServiceHandler();
 
			// Making a request to url and getting response
			jsonStr = sh.makeServiceCall(url_final, 1);
 
			if (jsonStr != null) 
			{
				try 
				{
					
					JSONArray jsonarray = new JSONArray(jsonStr);
					
	                // Arrays are sized to the response, e.g. 4 tests give length 4; if an element
	                // fails to parse partway, the later entries stay null.
	                row_id = new String[jsonarray.length()];
	                sr_no = new String[jsonarray.length()];
	                test_date = new String[jsonarray.length()];
	                tot_marks = new String[jsonarray.length()];
	                obt_marks = new String[jsonarray.length()];
					// Recreated per response so date and marks mirror test_date and obt_marks for
					// this subject only.
					date = new ArrayList<String>();
					marks = new ArrayList<String>();
					for(int i = 0; i <jsonarray.length(); i++)
					{
						JSONObject jsonobj = jsonarray.getJSONObject(i);
						 
                                //Fetch Data from the url- Store in Array or variable
						row_id[i]  = new String();
						row_id[i] = jsonobj.getString(TAG_TEST_ID).toString();
						
						sr_no[i] = new String();
						sr_no[i] = jsonobj.getString(TAG_TEST_SRNO).toString();
						
						test_date[i] = new String();
						test_date[i] = jsonobj.getString(TAG_TEST_DATE).toString();
						date.add(test_date[i]);
						
						tot_marks[i] = new String();
						tot_marks[i] = jsonobj.getString(TAG_TEST_TOT_MARKS).toString();
						
						obt_marks[i] = new String();
						obt_marks[i] = jsonobj.getString(TAG_TEST_OBT_MARKS).toString();
						marks.add(obt_marks[i]);
					}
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
			// The dialog is dismissed before the detach check so it closes even when the fragment
			// has left its activity.
			if (pdialog.isShowing()) 
			{
				pdialog.dismiss();
			}
			// getActivity() is null once the fragment is detached, and then the list is left
			// untouched.
			if (getActivity() == null)
				return;
			// onPostExecute already runs on the UI thread, so runOnUiThread runs this Runnable at
			// once.
			getActivity().runOnUiThread(new Runnable()
			{
				public void run()
				{
					Log.d("->->->",sr_no.length+"/"+test_date.length);
					
					// A fresh adapter replaces the list's previous rows with the arrays just
					// parsed.
					listitem.setAdapter(new CustomAdapter(getActivity(),sr_no,test_date,tot_marks,obt_marks,row_id));
			    }
		    });
		}
	}
	public class GetData_Student extends AsyncTask<Void, Void, Void>
	{
		@SuppressLint("NewApi")
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Until the response parses, the spinner can show only the prompt, so a failed request
			// leaves a one-item student list.
			stud_name = new String[]{"Select Student"};
			pdialog = new ProgressDialog(getActivity());
			pdialog.setMessage("Please wait..");
			pdialog.setCancelable(true);
			pdialog.show();
		}
 
		@Override
		protected Void doInBackground(Void... arg0) 
		{
			ServiceHandler sh = new ServiceHandler();
 
			// Making a request to url and getting response
			jsonStr = sh.makeServiceCall(url_stud_list, 1);
 
			if (jsonStr != null) 
			{
				try 
				{
					
					JSONArray jsonarray = new JSONArray(jsonStr);
					// One extra slot for the placeholder: 3 students in the response give arrays
					// of length 4, with JSON elements 0..2 stored at indices 1..3.
					stud_code = new String[jsonarray.length()+1];
					stud_name = new String[jsonarray.length()+1];
					// Row 0 is the "Select Student" placeholder; j indexes the JSON array
					int j=0;
					// i counts spinner rows and j counts JSON elements; j moves only for i>0, so
					// it always trails i by one.
					for(int i = 0; i <jsonarray.length()+1;i++)
					{
                                //Fetch Data from the url- Store in Array or variable
						stud_code[i] = new String();
						stud_name[i] = new String();
						
						if(i==0)
						{
							stud_code[i] = "rID";
							stud_name[i] = "Select Student";
						}
						else
						{
							JSONObject jsonobj = jsonarray.getJSONObject(j);
							stud_code[i] = jsonobj.getString(TAG_STUDENT_CODE).toString();
							stud_name[i] = jsonobj.getString(TAG_STUDENT_NAME).toString();
							j=j+1;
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
					Log.d("ServiceHandler", "Couldn't get any data from the url");
			}
			return null;
		}
		@Override
		@SuppressLint("NewApi")
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			if (pdialog.isShowing()) 
			{
				pdialog.dismiss();
			}
			if (getActivity() == null)
				return;
			getActivity().runOnUiThread(new Runnable()
			{
				@SuppressLint("NewApi")
				public void run()
				{
				   			
					// The shared static adapter is replaced here and again by the subject task;
					// each spinner keeps its own reference once setAdapter is called.
					adapter = new ArrayAdapter<String>(getActivity(),
				            android.R.layout.simple_spinner_dropdown_item,stud_name);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sp_student.setAdapter(adapter);
				    
					sp_student.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		            {
		                @Override
		                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) 
		                {
		                	// Position 0 is the prompt row, so choosing it only shows a hint and
		                	// starts no request.
		                	if(position==0)
		                	{
		                		Toast.makeText(getActivity(),"Please Select Student",Toast.LENGTH_SHORT).show();
		                	}
		                	else
		                	{
		                		// stud_code is aligned with the spinner rows, so the position
		                		// picks the matching code without an offset.
		                		sel_stud_code = stud_code[position].toString();
		                		
                                Toast.makeText(getActivity(),sel_stud_code,Toast.LENGTH_LONG).show();
		                		
		                		// The subject request is filtered by the chosen student's code,
		                		// which is also kept in sel_stud_code for the progress request.
		                		url_subject="http://203.0.113.10/VIS/jaxrs/subject/getSubjectByStudentCode?username="+Uri.encode(sp.getString("Username","").toString())+"&password="+Uri.encode(sp.getString("Password","").toString())+"&student_code="+sel_stud_code;
		                		
		                		// Each new selection starts another task, and its results
		                		// overwrite the shared subject arrays and the subject spinner.
		                		new GetData_Subject().execute();
		                	}
		                }
 
		                @Override
		                public void onNothingSelected(AdapterView<?> parentView) {
		                    
		                }
		 
		            });
			    }
		    });
		}
	}
	
	/**
	 * Static, so one adapter reference is shared by every instance of this fragment.
	 */
	static ArrayAdapter<String> adapter;
	
	public class GetData_Subject extends AsyncTask<Void, Void, Void>
	{
		@SuppressLint("NewApi")
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Until the response parses, the subject spinner can show only the prompt row.
			sub_name = new String[]{"Select Subject"};
			pdialog = new ProgressDialog(getActivity());
			pdialog.setMessage("Please wait..");
			pdialog.setCancelable(true);
			pdialog.show();
		}
 
		@Override
		protected Void doInBackground(Void... arg0) 
		{
			ServiceHandler sh = new ServiceHandler();
 
			// Making a request to url and getting response
			jsonStr = sh.makeServiceCall(url_subject, 1);
 
			if (jsonStr != null) 
			{
				try 
				{
					
					JSONArray jsonarray = new JSONArray(jsonStr);
					
					// Sized one larger than the response for the placeholder, matching the student
					// arrays' layout.
					sub_code = new String[jsonarray.length()+1];
					sub_validation = new String[jsonarray.length()+1];
					sub_name = new String[jsonarray.length()+1];
					// Row 0 is the "Select Subject" placeholder; j indexes the JSON array
					int j=0;
					for(int i = 0; i <jsonarray.length()+1; i++)
					{
                                //Fetch Data from the url- Store in Array or variable
						sub_name[i] = new String();
						sub_code[i] = new String();
						sub_validation[i] = new String();
						if(i==0)
						{
							sub_code[i] = "rID";
							sub_name[i] = "Select Subject";
						}
						else
						{
							// j trails i by one, so JSON element j fills spinner row j+1.
							JSONObject jsonobj = jsonarray.getJSONObject(j);
							sub_code[i] = jsonobj.getString(TAG_SUBJECT_CODE).toString();
							sub_name[i] = jsonobj.getString(TAG_SUBJECT_NAME).toString();
							j=j+1;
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
					Log.d("ServiceHandler", "Couldn't get any data from the url");
			}
			return null;
		}
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			if (pdialog.isShowing()) 
			{
				pdialog.dismiss();
			}
			if (getActivity() == null)
				return;
			getActivity().runOnUiThread(new Runnable()
			{
				@SuppressLint("NewApi")
				public void run()
				{
				   			
					 adapter = new ArrayAdapter<String>(getActivity(),
					            android.R.layout.simple_spinner_dropdown_item,sub_name);
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							sp_subject.setAdapter(adapter);
					    
							sp_subject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
				            {
				                @Override
				                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) 
				                {
				                	// Choosing the prompt row shows a hint and leaves the progress
				                	// list as it was.
				                	if(position==0)
				                	{
				                		Toast.makeText(getActivity(),"Please Select Subject",Toast.LENGTH_SHORT).show();
				                	}
				                	else
				                	{
				                		// sub_code is aligned with the spinner rows, so the
				                		// position maps straight to the subject code.
				                		sel_sub_code = sub_code[position].toString();
				                		
		                                Toast.makeText(getActivity(),sel_sub_code,Toast.LENGTH_LONG).show();
				                		
				                		// Combines the credentials, the student chosen earlier,
				                		// this subject and the account year from "CC", which is
				                		// sent as empty when none is stored.
				                		url_final="http://203.0.113.10/VIS/jaxrs/student/ProgressReport?username="+Uri.encode(sp.getString("Username","").toString())+"&password="+Uri.encode(sp.getString("Password","").toString())+"&student_code="+sel_stud_code+"&subject_code="+sel_sub_code+"&account_year_code="+cc.getString("Account_Year_Code","");
				                		
				                		// Last step of the chain; its result fills the list
				                		// through CustomAdapter.
				                		new GetData_Final().execute();
				                	}
				                }
		 
				                @Override
				                public void onNothingSelected(AdapterView<?> parentView) {
				                    
				                }
				 
				            });
			    }
		    });
		}
	}
}
