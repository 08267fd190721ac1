/*
 * Loads the signed-in student's examination timetable from a web service and shows it as two
 * lists: exams named "Internal-1" in the first list and every other exam in the second.
 * onCreateView builds the request URL from the "LoginData" and "CC" preferences and starts
 * GetData_Final. The task's background step parses the JSON array into parallel per-record string
 * arrays held in fields. Its post-execute step then turns those arrays into row maps for two
 * CustomAdapter instances. The arrays are shared between the two steps and are read only after
 * parsing has finished.
 */
package com.miterix.vis;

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
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentExamSchedule extends Fragment{

	
	/**
	 * listitem1 shows the "Internal-1" rows held in First; listitem2 shows all other rows, held in
	 * Second.
	 */
	ListView listitem1, listitem2;
    /**
     * Row maps keyed "Exam_Date", "Exam_Subject", "Exam_STime" and "Exam_ETime", rebuilt on each
     * post-execute and handed to CustomAdapter.
     */
    ArrayList<HashMap<String, String>> First,Second;
    /**
     * ecode, edate, subject, estime, eetime, ename and e_sub_code are parallel arrays: slot i of
     * each holds one field of the i-th JSON record.
     */
    String[] sub_name, sub_code, stud_nam, stud_code, sub_validation,ecode,edate,subject,estime,eetime,ename,e_sub_code;
    private ProgressDialog pdialog;
    private String jsonStr = "";
    private String url_stud_list = "";
    private String url_load_data = "";
    private String url_final = "";
    /**
     * JSON keys read from each exam record; a missing key makes getString throw JSONException,
     * which ends parsing.
     */
    private static final String TAG_EXAM_CODE = "examination_code",TAG_EXAM_SUB_CODE = "subject_code",TAG_EXAM_DATE = "examination_date",
    		TAG_EXAM_STIME = "examination_fromtime",TAG_EXAM_ETIME = "examination_totime",TAG_EXAM_NAME = "examination_name",TAG_EXAM_SUB_NAME = "subject_name";
    SharedPreferences sp;
    SharedPreferences cc;
    static ArrayAdapter<String> adapter;
    
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate( R.layout.student_exam_shedule, container,false);
		
		sp = getActivity().getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		cc = getActivity().getSharedPreferences("CC", Context.MODE_PRIVATE);
		 this.listitem1 = (ListView)rootView.findViewById(R.id.listitem1);
         this.listitem2  = (ListView)rootView.findViewById(R.id.listitem2);
        
         // Username and password are percent-encoded with Uri.encode, while the student code and
         // account year code are appended as stored; a missing preference becomes an empty value.
         url_final = "http://203.0.113.10/VIS/jaxrs/examination_schedule/getExamSchedule?username="+Uri.encode(sp.getString("Username", "").toString()) +"&password="+Uri.encode(sp.getString("Password", "").toString())+ "&student_code="+cc.getString("Id_code","")+"&account_year_code="+cc.getString("Account_Year_Code","");
         // Started once per created view; the results reach the lists only through onPostExecute.
         new GetData_Final().execute();
		
		return rootView;
	}
		

    /**
     * Binds a list of exam row maps to parents_exam_list_row views, one row per map, in list
     * order.
     */
    public class CustomAdapter extends BaseAdapter {
        private Activity activity;
        ArrayList<HashMap<String, String>> data;
        private LayoutInflater inflater=null;

        public CustomAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
            activity = a;
            data=d;
            inflater = (LayoutInflater)activity.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View vi=convertView;
            // A recycled convertView is reused as is; only when there is none is a fresh row
            // inflated, with no parent so it is not attached here.
            if(convertView==null)
                vi = inflater.inflate(R.layout.parents_exam_list_row, null);

            TextView txt_date = (TextView)vi.findViewById(R.id.txt_date);
            TextView txt_subject = (TextView)vi.findViewById(R.id.txt_subject);
            TextView txt_stime = (TextView)vi.findViewById(R.id.txt_stime);
            TextView txt_etime = (TextView)vi.findViewById(R.id.txt_etime);


            // A key absent from the map yields null, which leaves that TextView empty.
            HashMap<String, String> ExamData = data.get(position);

            // Setting all values in listview
            txt_date.setText(ExamData.get("Exam_Date"));
            txt_subject.setText(ExamData.get("Exam_Subject"));
            txt_stime.setText(ExamData.get("Exam_STime"));
            txt_etime.setText(ExamData.get("Exam_ETime"));
           

            return vi;
        }
    }
    
    private class GetData_Final extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it, whether or not data arrived.
            pdialog = new ProgressDialog(getActivity());
            pdialog.setMessage("Please wait..");
            pdialog.setCancelable(false);
            pdialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();



            // Making a request to url and getting response
            jsonStr = sh.makeServiceCall(url_final, 1);
            // A null response leaves the arrays as they were (null on the first run), so the UI
            // step then shows two empty lists.
            if (jsonStr != null) {
                try {
                	 JSONArray jsonarray = new JSONArray(jsonStr);
                    // All seven arrays are sized to the record count before the loop; if a record
                    // fails, its slot and all later slots stay null.
                    edate = new String[jsonarray.length()];
                    subject = new String[jsonarray.length()];
                    estime = new String[jsonarray.length()];
                    eetime = new String[jsonarray.length()];
                    ename = new String[jsonarray.length()];
                     e_sub_code = new String[jsonarray.length()];
                    ecode = new String[jsonarray.length()];
                     for (int i=0;i<jsonarray.length();i++)
                     {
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
                     		
                     		// ename is filled last for each record, so a non-null ename[i] means
                     		// every field of record i was read; the UI loop relies on this to drop
                     		// a half-read record.
                     		ename[i] = jsonobj.getString(TAG_EXAM_NAME).toString();
                     }
                     
                    
                } catch (JSONException e) {
                    // Parsing stops at the first bad record; records read before it are kept and
                    // shown.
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
            // The fragment may have been detached while the request ran; without an Activity there
            // is nothing to build the adapters with.
            if (getActivity() == null)
                return;

            getActivity().runOnUiThread(new Runnable() {


                @Override
                public void run() {
                	
                	// Fresh lists on each run, so rows never pile up across runs.
                	First = new  ArrayList<HashMap<String, String>>();
                    Second = new  ArrayList<HashMap<String, String>>();
                    // ename stays null when no data could be loaded, and from the first record that could not be read
                    for(int i=0;ename!=null && i<ename.length && ename[i]!=null;i++){
                       // An exact, case-sensitive match: names "Internal-1", "Internal-2", "Final"
                       // put one row in First and two in Second.
                       if(ename[i].equals("Internal-1")){
                    	   HashMap<String, String> map = new HashMap<String, String>();
                    	   
                    	   map.put("Exam_Date", edate[i]);
                    	   map.put("Exam_Subject", subject[i]);
                    	   map.put("Exam_STime", estime[i]);
                    	   map.put("Exam_ETime", eetime[i]);
                    	   
                    	   First.add(map);
                    	   
                       }
                       
                       else{
                    	   
                    	   HashMap<String, String> map = new HashMap<String, String>();
                    	   
                    	   map.put("Exam_Date", edate[i]);
                    	   map.put("Exam_Subject", subject[i]);
                    	   map.put("Exam_STime", estime[i]);
                    	   map.put("Exam_ETime", eetime[i]);
                    	   
                    	   Second.add(map);
                    	   
                       }
                    }
                    // Adapters are set even when a list is empty, replacing any rows shown before.
                    listitem1.setAdapter( new CustomAdapter(getActivity(), First));
                    listitem2.setAdapter( new CustomAdapter(getActivity(), Second));

                }

            });

        }

    }

}
