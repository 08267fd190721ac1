/*
 * Shows one day's timetable as a list chosen with a day spinner. Choosing Monday to Saturday
 * builds url from the stored user code and the day's position, with the host picked by the stored
 * SchoolFlag, then runs GetData; position 0 is a prompt that only shows a toast. GetData fetches
 * and parses on a worker thread into parallel arrays that hold only rows whose validation is
 * "true". It then binds them through CustomAdapter or hides the list. The task and the adapter
 * share the fields p_no, time, sub, teacher, recess, b and color_pos.
 */
package com.miterix.vis;

import android.annotation.SuppressLint;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentsTimetable extends Fragment {

	Button btn_submit;

	ListView listitems;

	Spinner sp_day;

	private ProgressDialog pdialog;

	//Declarations For JSON....

	private String url ="";

	private String jsonStr = "";

	private String url_stud_list="";

	private String url_load_data="";

	private String url_final="";

	/**
	 * sp supplies SchoolFlag and cc supplies User_Code; both are opened in onCreateView before the
	 * listener is attached.
	 */
	SharedPreferences sp,cc;

	int color_pos;

	/**
	 * JSON keys of each timetable row; all but validation are read only from rows marked "true".
	 */
	private static final String TAG_VALIDATION = "validation";
	private static final String TAG_PERIOD_NUMBER = "lecture";
	private static final String TAG_SUBJECT = "subject_name";
	private static final String TAG_TEACHER = "staff_name";
	private static final String TAG_TIME = "time";
	private static final String TAG_RECESS = "recess";


	/**
	 * Position 0 is a prompt, and positions 1 to 6 are the day codes sent to the server, from
	 * Monday = 1 to Saturday = 6.
	 */
	String[] day={"Select Day","Monday","Tuesday","Wednesday","Thursday","Friday","Saturday"};

	//For ArrayAdapter<String> in Spinner
	static ArrayAdapter<String> adapter;

	//day variable
	public String day_send,note_set;

	String[] p_no;
	String[] teacher;

	String[] sub;

	String[] time;
	String[] recess;
	String[] validation;
	
	/**
	 * Starts null; Boolean.TRUE.equals in onPostExecute treats null as false.
	 */
	public Boolean b;
	

	Dialog dialog;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {


		final View rootView = inflater.inflate(R.layout.parents_timetable,container, false);

		sp=this.getActivity().getSharedPreferences("LoginData", Context.MODE_PRIVATE);

		cc=this.getActivity().getSharedPreferences("CC", Context.MODE_PRIVATE);

		listitems=(ListView) rootView.findViewById(R.id.listitems);

		sp_day = (Spinner) rootView.findViewById(R.id.sp_day);

		btn_submit= (Button) rootView.findViewById(R.id.btn_submit);

		adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_dropdown_item,day);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_day.setAdapter(adapter);

		Calendar c = Calendar.getInstance(); 
		int seconds = c.get(Calendar.SECOND);
		int minutes = c.get(Calendar.MINUTE);
		// HOUR is the 12-hour field (0 to 11) and MONTH is zero-based, so 3 pm in March gives hour
		// 3 and month 2.
		int hour = c.get(Calendar.HOUR);
		// Calendar.DAY_OF_WEEK counts Sunday as 1, so subtracting one gives Monday = 1 to Saturday
		// = 6, the spinner's numbering, and Sunday = 0.
		int day = c.get(Calendar.DAY_OF_WEEK)-1;
		int month =c.get(Calendar.MONTH);
		int year =c.get(Calendar.YEAR);
		String str = hour+":"+minutes+":"+seconds;
		String date = day+"/"+month+"/"+year;

		// Holds today's day number as text; for example, "3" on a Wednesday.
		day_send=""+day;

		str=""+sp_day.getSelectedItem().toString();

		sp_day.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {

				// Made visible first because an earlier answer without data sets the list to GONE.
				listitems.setVisibility(View.VISIBLE);

				// ArrayAdapter ids equal positions, so this is "0" to "6" and is sent as day_code
				// unchanged.
				sel_day_id=""+sp_day.getSelectedItemId();

				if(sel_day_id.equals("0"))
				{
					// The spinner also reports its first selection, position 0, when it is laid
					// out, so this toast appears on opening.
					Toast.makeText(getActivity(), "Select Day.", Toast.LENGTH_SHORT).show();
				}
				else
				{
					if(sp.getString("SchoolFlag", "").toString().equals("borsad"))
					{
						url="http://school.example/admin/index.php/webservice/get_time_table?usercode="+cc.getString("User_Code","").toString()+"&day_code="+sel_day_id;
						new GetData().execute();
					}
					else if(sp.getString("SchoolFlag", "").toString().equals("khambhat"))
					{
						// The two flags differ only in the host path of the same query; any other
						// flag sends no request.
						url="http://school.example/branch/admin/index.php/webservice/get_time_table?usercode="+cc.getString("User_Code","").toString()+"&day_code="+sel_day_id;
						new GetData().execute();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		return rootView;
	}


	private class GetData extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			pdialog = new ProgressDialog(getActivity());
			pdialog.setMessage("Please wait..");
			// Back can dismiss this dialog while the task keeps running, and onPostExecute still
			// binds the result.
			pdialog.setCancelable(true);
			pdialog.show();

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();

			// Making a request to url and getting response
			jsonStr = sh.makeServiceCall(url, 1);
			// Reset after each call, so a null answer or one with no valid row shows "No Data
			// Available." instead of the previous day's list.
			b = false;

			if (jsonStr != null) {
				try {

					JSONArray jsonarray = new JSONArray(jsonStr);
					p_no=new String[jsonarray.length()];
					teacher=new String[jsonarray.length()];
					sub=new String[jsonarray.length()];
					time=new String[jsonarray.length()];
					recess=new String[jsonarray.length()];
                    // Rows with validation "true" fill the five data arrays from index 0 on,
                    // counted by n, so row i is read from the same index in each.
                    validation=new String[jsonarray.length()];
					// Example: rows marked "true", "false", "true" give n = 2; p_no is later cut
					// to two entries while the other arrays keep three slots with the last one
					// null, which the adapter never reaches because getCount returns the length of
					// p_no.
					int n=0;
					
					for(int i = 0; i < jsonarray.length(); i++){
						JSONObject jsonobj = jsonarray.getJSONObject(i);

						validation[i]=new String();
						validation[i]=jsonobj.getString(TAG_VALIDATION).toString();	
						
						// b is true when any row's validation is "true"; rows marked "false" take
						// no slot.
						if(validation[i].equals("false"))
						{
							b=Boolean.TRUE.equals(b);
						}
						else if(validation[i].equals("true"))
						{
							b=true;

							p_no[n]=new String();
							p_no[n]=jsonobj.getString(TAG_PERIOD_NUMBER).toString();	

							teacher[n]=new String();
							teacher[n]=jsonobj.getString(TAG_TEACHER).toString();	

							sub[n]=new String();
							sub[n]=jsonobj.getString(TAG_SUBJECT).toString();	

							time[n]=new String();
							time[n]=jsonobj.getString(TAG_TIME).toString();	

							recess[n]=new String();
							recess[n]=jsonobj.getString(TAG_RECESS).toString();	
							n++;

						}
						
					}
					// the list's rows follow p_no's length
					p_no=Arrays.copyOf(p_no,n);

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
			// Without an activity, neither the adapter nor the toast can be built.
			if (getActivity() == null)
				return;

			getActivity().runOnUiThread(new Runnable() {
				public void run() {

					// A false b (no valid row, or a failed request) counts as no data and hides the list.
					if(Boolean.TRUE.equals(b))
					{
						// A new adapter is made per answer, and its row count is the trimmed p_no
						// length, so only filled slots are read.
						listitems.setAdapter(new CustomAdapter(getActivity(),p_no,time,sub,teacher,recess));

					}
					else
					{
						Toast.makeText(getActivity(), "No Data Available.",Toast.LENGTH_LONG).show();
						listitems.setVisibility(View.GONE);
					}


				}
			});

		}

	}


	/**
	 * Row adapter over five parallel arrays, given in the order number, time, subject, teacher,
	 * recess.
	 */
	public class CustomAdapter extends BaseAdapter {

		private Activity activity;
		private String[] nos;
		private String[] times;
		private String[] subs;
		private String[] teachers;
		private String[] recesses;

		private LayoutInflater inflater=null;

		public CustomAdapter(Activity context, String[] nosArr, String[] timesArr,String[] subsArr,String[] teachersArr,String[] recessArr){

			activity=context;

			nos=nosArr;
			times=timesArr;
			subs=subsArr;
			teachers=teachersArr;
			recesses=recessArr;

			inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {

			return nos.length;

		}

		@Override
		public Object getItem(int i) {
			// Returns the position itself, boxed, rather than row data.
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			View vi=view;

			// A row is inflated only when no recycled view is passed; every field is set again
			// below, so a reused row takes on the new period fully.
			if(view==null)
				vi=inflater.inflate(R.layout.list_row_parents_timetable, null);

			ImageView img_view=(ImageView) vi.findViewById(R.id.img_view);
			TextView txt_time=(TextView) vi.findViewById(R.id.txt_time);
			TextView txt_no=(TextView) vi.findViewById(R.id.txt_no);
			TextView txt_subject=(TextView) vi.findViewById(R.id.txt_subject);
			TextView txt_teacher=(TextView) vi.findViewById(R.id.txt_teacher);
			TextView txt_lbl_recess=(TextView) vi.findViewById(R.id.txt_lbl_recess);
			TextView txt_recess=(TextView) vi.findViewById(R.id.txt_recess);
			LinearLayout layout_recess=(LinearLayout) vi.findViewById(R.id.layout_recess);
			
			
			// "-" marks a period without a recess after it
			if(recess[i].toString().equals("-"))
			{
				// Hidden here and shown in the other branch, so a recycled row never keeps the
				// recess strip of an earlier period.
				layout_recess.setVisibility(View.GONE);
				
				txt_time.setText(times[i]);
				txt_no.setText(nos[i]);
				txt_subject.setText(subs[i]);
				txt_teacher.setText(teachers[i]);
			}
			else
			{
				layout_recess.setVisibility(View.VISIBLE);
				
				txt_time.setText(times[i]);
				txt_no.setText(nos[i]);
				txt_subject.setText(subs[i]);
				txt_teacher.setText(teachers[i]);
				// Only this branch sets the recess text, since the strip is hidden in the other.
				txt_recess.setText(recesses[i]);
			}
			
			


			// Rows cycle through the eight colour drawables
			if(i>7)
			{
				// Example: row 9 gives 9 % 8 = 1, the second colour, the same as row 1.
				int a=i%8;
				Log.d("a",""+a);
				color_pos=a;
			}
			else
			{
				color_pos=i;
			}


			img_view.setImageDrawable(getResources().getDrawable(colors[color_pos]));

			return vi;
		}

	}

	/**
	 * Text of the selected day's position, set on each selection and used to build url.
	 */
	String sel_day_id;

	/**
	 * Eight drawables at indices 0 to 7, matching the modulo above.
	 */
	int[] colors={R.drawable.clr1,R.drawable.clr2,R.drawable.clr3,R.drawable.clr4,R.drawable.clr5,R.drawable.clr6,R.drawable.clr7,R.drawable.clr8 };



}
