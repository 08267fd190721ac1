/*
 * Fetches the exam schedule for the stored standard code and lets the user pick an exam to see its
 * rows. The school flag in the login preferences selects the endpoint. The GetData task parses the
 * response into the parallel lists subject, date and time, plus the exam_name array, which share
 * one index per valid row. After the fetch, the spinner offers each distinct exam name. Each
 * selection copies the matching rows into the filter lists, which CustomAdapter shows with a
 * colour drawable chosen by position.
 */
package com.miterix.vis;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentsExamSchedules extends Fragment {

SharedPreferences sp,cc;
Button btn_submit;
public String day_send;
Dialog dialog;

Spinner sp_exam_name;
String sel_exam_name;
String[] exam_name;
String[] unique_exam_name;
TextView txt_note;
int color_pos;
ListView listitems;

/**
 * Parallel lists: index i in subject, date and time describes the same valid row, and exam_name[i]
 * gives that row's exam.
 */
List<String> subject,date,time,validation;
/**
 * Rows of the selected exam only; they are cleared and refilled on every spinner selection.
 */
List<String> filter_date,filter_subject,filter_time;

/**
 * Stays null until a row is parsed, so the Boolean.TRUE.equals checks treat "never set" as no
 * data.
 */
public Boolean b;

private ProgressDialog pDialog;
static ArrayAdapter<String> adapter;
private static final String TAG_VALIDATION ="validation";
private static final String TAG_EXAM_NAME ="exam_title";
private static final String TAG_SUBJECT ="subject_name";
private static final String TAG_DATE ="exam_date";
private static final String TAG_TIME ="exam_time";

private String url = "", jsonStr="", url_stud_list="", url_load_data="", url_final="";

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.parents_examschedules, container, false);
        sp = getActivity().getSharedPreferences("LoginData", Context.MODE_PRIVATE);
        cc = getActivity().getSharedPreferences("CC", Context.MODE_PRIVATE);
  

		
		listitems=(ListView)rootView.findViewById(R.id.listitems);
		sp_exam_name=(Spinner)rootView.findViewById(R.id.sp_exam_name);
		
		subject = new ArrayList<String>();
		date = new ArrayList<String>();
		time = new ArrayList<String>();
		validation = new ArrayList<String>();
		
		filter_date = new ArrayList<String>();
		filter_subject = new ArrayList<String>();
		filter_time = new ArrayList<String>();
	
		//===========================Data from webservice=========================================================
		if (sp.getString("SchoolFlag", "").toString().equals("borsad")) {
			url = "http://school.example/admin/index.php/webservice/exam_schedule?standardcode=" + cc.getString("Standard_Code", "").toString();
			new GetData().execute();
		} else if (sp.getString("SchoolFlag", "").toString().equals("khambhat")) {
			url = "http://school.example/khambhat/admin/index.php/webservice/exam_schedule?standardcode=" + cc.getString("Standard_Code", "").toString();
			new GetData().execute();
		}
		//------------------------------------------------------------------------------------------------------

		return rootView;
    }

	
//Get Data From URL==========================================================================================================
	private class GetData extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Please wait..");
			pDialog.setCancelable(false);
			pDialog.show();
		}
		@Override
        protected Void doInBackground(Void... params) {
            // Making a request to url and getting response
            ServiceHandler sh = new ServiceHandler();
            jsonStr = sh.makeServiceCall(url, 1);
      
            if (jsonStr != null) {
                try {
              
                    // The response must be a top-level JSON array; anything else lands in the
                    // JSONException handler below.
                    JSONArray jsonarray = new JSONArray(jsonStr);
                    // Sized for every row because the valid count is not known yet; it is trimmed
                    // below.
                    exam_name = new String[jsonarray.length()];
                    for (int i = 0; i < jsonarray.length(); i++) {
                    	JSONObject jsonobj = jsonarray.getJSONObject(i);
                    	validation.add(jsonobj.getString(TAG_VALIDATION).toString());
                     	
                        // Rows whose validation is neither "true" nor "false" are skipped like
                        // false rows.
                        if (validation.get(i).equals("false"))
                        {
                        	// an earlier valid row keeps b true
                        	b=Boolean.TRUE.equals(b);
                        }
                        else if (validation.get(i).equals("true"))
                        {
                        	b = true;
                        	// valid rows only, so exam_name lines up with subject, date and time
                        	exam_name[subject.size()] = new String();
                        	exam_name[subject.size()]= jsonobj.getString(TAG_EXAM_NAME).toString();
                        	subject.add(jsonobj.getString(TAG_SUBJECT).toString());
                        	date.add(jsonobj.getString(TAG_DATE).toString());
                        	time.add(jsonobj.getString(TAG_TIME).toString());
                        }
                         				
                    }
                    // Trims to the valid rows, e.g. 5 rows with 3 marked "true" gives length 5,
                    // then 3, so exam_name has the same indices as subject, date and time.
                    exam_name = Arrays.copyOf(exam_name, subject.size());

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
			if (pDialog.isShowing())
			{
				pDialog.dismiss();
			}
			// The fragment may have been detached while the request ran; getActivity() is then
			// null and the UI must not be touched.
			if (getActivity() == null)
				return;
			getActivity().runOnUiThread(new Runnable() {
              
				@Override
				public void run() {
					if(Boolean.TRUE.equals(b))
					{
					// The HashSet drops repeated exam names, e.g. {"Unit 1","Unit 1","Term"}
					// becomes two entries, and its iteration order decides the spinner order.
					unique_exam_name = new HashSet<String>(Arrays.asList(exam_name)).toArray(new String[0]);
					ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>
					(getActivity().getApplicationContext(),android.R.layout.simple_spinner_dropdown_item,unique_exam_name); 
				    spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
				    sp_exam_name.setAdapter(spinnerArrayAdapter);
				    Toast.makeText(getActivity(), "Success", Toast.LENGTH_LONG).show();
				    
				    // A Spinner also reports its first selection after layout, so the first exam's
				    // rows appear without a tap.
				    sp_exam_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,View view, int pos,long id) {
					sel_exam_name = sp_exam_name.getSelectedItem().toString();
						Toast.makeText(getActivity(), sel_exam_name, Toast.LENGTH_LONG).show();
						filter_date.clear();
						filter_subject.clear();
						filter_time.clear();
					
					// Walks all valid rows and copies those whose exam name equals the selection,
					// keeping date, subject and time aligned.
					for(int i=0;i<exam_name.length;i++)
					{
						if(exam_name[i].equals(sp_exam_name.getSelectedItem().toString()))
						{
							filter_date.add(date.get(i));
							filter_subject.add(subject.get(i));
							filter_time.add(time.get(i));
						}
					}
				// Argument order puts the dates into the adapter's nos list, so dates appear in
				// txt_no.
				listitems.setAdapter(new CustomAdapter(getActivity(),filter_date,filter_time,filter_subject));
					
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
	
					}
					
					});
					}
					else{ Toast.makeText(getActivity(), "No Data Available.", Toast.LENGTH_LONG).show(); }
				}
	});
		
		}
		
	}
	
// Custom List-View==================================================================================================================
	public class CustomAdapter extends BaseAdapter {
		private ArrayList<String> subs;
		private ArrayList<String> times;
	    private ArrayList<String> nos;
	    private Activity activity;
	    private LayoutInflater inflater=null;
	
	    /**
	     * The lists are cast to ArrayList, so callers must pass ArrayList instances or a
	     * ClassCastException follows.
	     */
	    public CustomAdapter(Activity activity, List<String> nos, List<String> times,
	    		List<String> subs) {
	     
	    	this.activity = activity;
	    	this.nos = (ArrayList<String>) nos;
	    	this.times = (ArrayList<String>) times;
	    	this.subs = (ArrayList<String>) subs;  	
		    inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
	
		@Override
		public int getCount() {
		       // All three lists are filled together, so the dates list's size also bounds times
		       // and subs.
		       return nos.size();
		 	}
	
		@Override
		public Object getItem(int position) {
		    // Returns the position, not the row's data.
		    return position;
		  	}
	
		@Override
		public long getItemId(int position) {
		    return position;
		  	}
	
		@Override
		public View getView(int position, View vi, ViewGroup parent) {
			View view = vi;
			// Reuses the recycled row view when given one and inflates a new row only when none
			// exists.
			if (vi == null)
						view = inflater.inflate(R.layout.list_row_parents_exam_shcedule, null);
	      	
			ImageView img_view=(ImageView)view.findViewById(R.id.img_view);
			TextView txt_time=(TextView)view.findViewById(R.id.txt_time);
			TextView txt_no=(TextView)view.findViewById(R.id.txt_no);
			TextView txt_subject=(TextView)view.findViewById(R.id.txt_subject);
			
			
			
			
			
			txt_time.setText(times.get(position));
			txt_no.setText(nos.get(position));
			txt_subject.setText(subs.get(position));
			
			// cycle through the eight colour drawables
			  if(position>7)
			  {
				  int a;
				  a = position%8;
				  Log.d("a",""+a);
				  color_pos = a;
			  }
			  else
			  {
				  color_pos = position;
			  }
			  
			  // The index must stay within the eight entries of colors; e.g. position 10 gives 10
			  // % 8 = 2, which is clr3.
			  img_view.setImageDrawable(getResources().getDrawable(colors[color_pos]));
			  
	     	
			
		return view;
			
		}//end of public View getView(int position, View vi, ViewGroup parent)
	}//end of public class CustomAdapter extends BaseAdapter
	
/**
 * Row backgrounds by position modulo 8; adding or removing entries needs the modulo in getView
 * changed to match.
 */
int[] colors = {
		R.drawable.clr1,
		R.drawable.clr2,
		R.drawable.clr3,
		R.drawable.clr4,
		R.drawable.clr5,
		R.drawable.clr6,
		R.drawable.clr7,
		R.drawable.clr8, 
		};
	
}//end of main class
