/*
 * Shows a parent the homework set for one chosen date. A button opens a date picker that starts at
 * today's date. Picking a date builds a request from that date and the stored standard code, then
 * runs GetData. GetData shows a progress dialog and parses a JSON array on a background thread
 * into the shared arrays edate, ename and validation and the flag b. Back on the UI thread it
 * either fills the list through CustomAdapter or hides the list and shows a toast.
 */
package com.miterix.vis;

import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentsHomework extends Fragment {
	/**
	 * cc is the preferences store whose Standard_Code value goes into each homework request, or an
	 * empty string when that key is absent; sp is loaded alongside it.
	 */
	SharedPreferences sp,cc;
	ListView listitem;
	int color_pos;
	private static final String TAG_HOMEWORK_DESC = "homework";
	private static final String TAG_HOMEWORK_DATE = "homework_date";
	private static final String TAG_VALIDATION="validation";
	Button btn_date;
	Spinner sp_month, sp_year;
	String[] validation;
	/**
	 * Eight row badge drawables; CustomAdapter.getView cycles through them by row position.
	 */
	int colors[] = { R.drawable.clr1, R.drawable.clr2, R.drawable.clr3,
			R.drawable.clr4, R.drawable.clr5, R.drawable.clr6,
			R.drawable.clr7, R.drawable.clr8 };
	String[] months = { "January", "February", "March", "April", "May", "June",
			"July", "August", "September", "October", "November", "December" };

	String[] years = { "Select Year", "2014", "2015", "2016" };
	int sel_month_id = 0;
	String sel_year_id = "";
	public static String date, inserted;
	/**
	 * GetData fills these off the UI thread and CustomAdapter reads them afterwards; both are
	 * sized to the whole JSON array, one slot per entry.
	 */
	String[] ename, edate;
	static ArrayAdapter<String> adapter;
	static final int DATE_DIALOG_ID = 999;
	private int marks;
	
	/**
	 * Starting date for the picker, captured once in onCreateView; onDateSet does not change these
	 * fields, so each reopening starts from the day the view was created.
	 */
	private int year;
	private int month;
	private int day;
	/**
	 * Written by GetData on the background thread and read on the UI thread to choose between
	 * showing the list and showing the toast.
	 */
	public Boolean b;

	/**
	 * onDateSet builds this just before starting GetData, which reads it in doInBackground, so it
	 * must be set before execute.
	 */
	private String url_event = "";
	private String jsonStr = "";
	private String url_stud_list = "";
	private String url_load_data = "";
	private String url_final = "";
	/**
	 * Created in onPreExecute and dismissed in onPostExecute; it is not cancelable, so the screen
	 * stays blocked until the request finishes.
	 */
	private ProgressDialog pdialog;
	public static String sel_date;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.parents_homework, container,
				false);

		sp = getActivity().getSharedPreferences("LoginData",
				getActivity().MODE_PRIVATE);
		cc = getActivity().getSharedPreferences("CC",
				getActivity().MODE_PRIVATE);
		listitem = (ListView) rootView.findViewById(R.id.listitems);

		btn_date = (Button) rootView.findViewById(R.id.btn_date);

		// Date picker starts at today's date
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		
		// A new dialog is built on each click from the stored start date, and its listener starts
		// the fetch once a date is set.
		btn_date.setOnClickListener(new Button.OnClickListener() { 
	           @SuppressWarnings("deprecation") 
	           public void onClick(View v) { 
	              
	        	   DatePickerDialog dialog = new DatePickerDialog(getActivity(), datePickerListener,year, month,day);
	    		dialog.show();
	           } 
	        });

		return rootView;
	}

	/**
	 * Adapter over two parallel arrays where row i shows s_date[i] and s_name[i]. The row count
	 * comes from the date array, so the name array must be at least as long.
	 */
	public class CustomAdapter extends BaseAdapter {

		private Activity activity;
		private String[] date;
		private String[] name;
		private LayoutInflater inflater = null;

		public CustomAdapter(Activity context, String[] s_date, String[] s_name) {
			super();
			activity = context;
			this.date = s_date;
			this.name = s_name;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			return date.length;

		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;

			// A recycled row is reused as it is; all its fields are rewritten below, so no value
			// from its earlier position remains.
			if (convertView == null) {
				vi = inflater.inflate(R.layout.list_row_activities, null);

			}

			ImageView img_view = (ImageView) vi.findViewById(R.id.img_view);
			TextView txt_date = (TextView) vi.findViewById(R.id.txt_date);
			TextView txt_name = (TextView) vi.findViewById(R.id.txt_activity);
			txt_date.setText(date[position]);
			txt_name.setText(name[position]);

			// The badge index is the position modulo 8, which keeps it inside colors; position 10
			// gives 10 % 8 = 2, the third drawable, while positions 0 to 7 map directly.
			if (position > 7) {
				int r = position % 8;
				Log.d("a", r + "");
				color_pos = r;
			} else {
				color_pos = position;
			}

			img_view.setImageDrawable(getResources().getDrawable(
					colors[color_pos]));

			return vi;
		}
	}

	private class GetData extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdialog = new ProgressDialog(getActivity());
			pdialog.setMessage("Please wait..");
			pdialog.setCancelable(false);
			pdialog.show();

		}

		@Override
		protected Void doInBackground(Void... arg0) {

			ServiceHandler sh = new ServiceHandler();

			// A null answer skips parsing, so the arrays keep the previous request's contents
			// while b stays false.
			jsonStr = sh.makeServiceCall(url_event, 1);
			b = false;

			if (jsonStr != null) {
				try {
					// Every entry must carry validation, and an entry marked "true" must also
					// carry homework_date and homework. A missing key throws JSONException, which
					// ends the loop with b as set so far.
					JSONArray jsonarray = new JSONArray(jsonStr);
					ename = new String[jsonarray.length()];
					edate = new String[jsonarray.length()];
					validation=new String[jsonarray.length()];
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject jsonobj = jsonarray.getJSONObject(i);
						validation[i]=new String();
						validation[i]=jsonobj.getString(TAG_VALIDATION).toString();
						// b is true after the loop when any entry is marked "true"; an entry marked
						// "false" keeps an earlier entry's true.
						if(validation[i].equals("false")){
						b=Boolean.TRUE.equals(b);	
						}else if(validation[i].equals("true")){
						b=true;	
					
						edate[i] = new String();
						edate[i] = jsonobj.getString(TAG_HOMEWORK_DATE).toString();
						ename[i] = new String();
						ename[i] = jsonobj.getString(TAG_HOMEWORK_DESC).toString();
						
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

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the detach check, so it does not stay on screen after
			// the fragment has left its activity.
			if (pdialog.isShowing()) {
				pdialog.dismiss();

			}
			if (getActivity() == null)
				return;

			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// b is reset as each answer comes, so a request that returned nothing, or a
					// failed parse before any flag was read, shows the "No Data Available." toast
					// instead of an empty adapter or the previous date's homework.
					if(Boolean.TRUE.equals(b)){
						listitem.setAdapter(new CustomAdapter(getActivity(), edate,ename));
					}else{
						Toast.makeText(getActivity(), "No Data Available.", Toast.LENGTH_LONG).show();
						listitem.setVisibility(View.GONE);
					}
					
				}

			});

		}

	}

	/**Datepicker control listener */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			Log.d("", selectedYear + "/" + (selectedMonth + 1) + "/"
				    + selectedDay);
			 
			// selectedMonth is zero-based, hence the +1; picking 5 March 2015 gives "5-3-2015",
			// with no zero padding.
			sel_date = (selectedDay) + "-" + (selectedMonth + 1) + "-"
					+ selectedYear;
			
			// Undoes the GONE set after an empty result, so a later successful fetch is visible.
			listitem.setVisibility(View.VISIBLE);
			// The stored standard code and the formatted date go into the request as query
			// parameters.
			url_event = "http://school.example/admin/index.php/webservice/get_homework?standard_code="+cc.getString("Standard_Code", "").toString()+"&homework_date="+sel_date;
			new GetData().execute();

		}
	};
}
