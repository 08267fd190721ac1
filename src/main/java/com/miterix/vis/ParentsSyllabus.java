/*
 * Shows the syllabus of one subject for one quarter in three text views, after two chained network
 * loads. Choosing a quarter sets sel_qtr. When the stored SchoolFlag is "borsad", it then runs
 * GetData_Sub, which fetches the subject list into the index-aligned arrays sub_id and sub_name
 * and fills the subject spinner. Each subject choice builds url from the stored standard code,
 * sel_qtr and that subject's code, then runs GetData. GetData parses the answer on a worker thread
 * and writes the theme, value and syllabus of the first valid row, or clears them. Both tasks
 * share jsonStr, pdialog and the static adapter field.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that shows the syllabus theme, value and text for one subject and quarter, fetched with
 * values from two preference stores written elsewhere.
 */
public class ParentsSyllabus extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {


		final View rootView = inflater.inflate(R.layout.parents_syllabus,container, false);

		// "LoginData" supplies SchoolFlag, which decides whether the subject list is loaded.
		sp=this.getActivity().getSharedPreferences("LoginData", Context.MODE_PRIVATE);

		// "CC" supplies Standard_Code for the syllabus query.
		cc=this.getActivity().getSharedPreferences("CC", Context.MODE_PRIVATE);

		sp_subject = (Spinner) rootView.findViewById(R.id.sp_subject);
		sp_qtr = (Spinner) rootView.findViewById(R.id.sp_qtr);
		txt_theme=(TextView) rootView.findViewById(R.id.txt_theme);
		txt_value=(TextView) rootView.findViewById(R.id.txt_value);
		txt_syllabus=(TextView) rootView.findViewById(R.id.txt_syllabus);

		// The static adapter holds the four quarter labels here; GetData_Sub later points the same
		// field at the subject adapter, but the quarter spinner keeps the adapter it was given.
		adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_dropdown_item,qtr);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_qtr.setAdapter(adapter);


		// A spinner also reports its first selection when it is laid out, so position 0,
		// Quarter-1, is handled as soon as the view shows.
		sp_qtr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {

				// ArrayAdapter item ids equal positions, so the id text is "0" to "3" and maps one
				// to one onto Q1 to Q4; for example, Quarter-3 at position 2 gives "Q3".
				sel_qtr_id=""+sp_qtr.getSelectedItemId();

				if(sel_qtr_id.equals("0"))
				{
					sel_qtr="Q1";
				}

				if(sel_qtr_id.equals("1"))
				{
					sel_qtr="Q2";
				}

				if(sel_qtr_id.equals("2"))
				{
					sel_qtr="Q3";
				}

				if(sel_qtr_id.equals("3"))
				{
					sel_qtr="Q4";
				}

				// Loads the subject list, whose first subject then loads the syllabus of this
				// quarter.
				if(sp.getString("SchoolFlag", "").toString().equals("borsad"))
				{
					url_sub_list ="http://portal.example/campus/admin/index.php/webservice/get_subject";
					new GetData_Sub().execute();
				}
				else if(sp.getString("SchoolFlag", "").toString().equals("khambhat"))
				{
					// With "khambhat" only a toast shows, and with any other flag, including a
					// missing one read as "", nothing is loaded.
					Toast.makeText(getActivity(), "Coming Soon", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		return rootView;
	}

	String[] sub_id;

	/**
	 * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker, so the
	 * arrays are filled off the main thread and only read back on it.
	 */
	private class GetData_Sub extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			pdialog = new ProgressDialog(getActivity());
			pdialog.setMessage("Please wait..");
			// Not cancelable, so the dialog covers the screen until onPostExecute dismisses it.
			pdialog.setCancelable(false);
			pdialog.show();

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();

			// Making a request to url and getting response
			jsonStr = sh.makeServiceCall(url_sub_list, 1);

			if (jsonStr != null) {
				try {

					JSONArray jsonarray = new JSONArray(jsonStr);
					// Both arrays get one slot per element, so sub_id[k] is the code for the name
					// shown at spinner position k; a missing key throws JSONException and leaves
					// the later slots null.
					sub_id=new String[jsonarray.length()];
					sub_name=new String[jsonarray.length()];

					for(int i = 0; i < jsonarray.length(); i++){
						JSONObject jsonobj = jsonarray.getJSONObject(i);

						sub_id[i]=new String();
						sub_id[i]=jsonobj.getString(TAG_SUB_CODE).toString();	

						sub_name[i]=new String();
						sub_name[i]=jsonobj.getString(TAG_SUB_NAME).toString();	

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// On a null answer both arrays keep their previous contents; on the first load
				// sub_name is still the empty initial array, so the spinner gets no items.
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
			// The fragment may be detached by the time the answer arrives, and without an activity
			// the adapter below cannot be built.
			if (getActivity() == null)
				return;

			getActivity().runOnUiThread(new Runnable() {
				public void run() {

					// Creating adapter for spinner
					adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_dropdown_item,sub_name);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sp_subject.setAdapter(adapter);

					// The listener is attached again on every load and reads the sub_id field at
					// call time, so a position is mapped through the latest array.
					sp_subject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {

							// The position indexes sub_id directly because sub_name, which the
							// spinner shows, was filled in the same order and with the same
							// length.
							sel_sub_id=sub_id[position];

							// The query carries the quarter chosen most recently; picking a quarter
							// reloads the subjects, and with them the syllabus.
							url = "http://portal.example/campus/admin/index.php/webservice/get_syllabus" + "?standard_code="+ cc.getString("Standard_Code","").toString()+"&quarter="+sel_qtr+"&subject_code="+sel_sub_id;             

							// A new task is made for each selection because an AsyncTask instance
							// can be executed only once.
							new GetData().execute();

						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {

						}
					});
				}
			});

		}

	}


	//Definition of Fields
	private static final String TAG_SUB_CODE = "subject_code";
	private static final String TAG_SUB_NAME = "subject_name";
	/**
	 * Keys of the syllabus rows; value, theme and syllabus are read only from rows whose
	 * validation is "true".
	 */
	private static final String TAG_VALIDATION = "validation";
	private static final String TAG_VALUE = "value";
	private static final String TAG_THEME = "theme";
	private static final String TAG_SYLLABUS = "syllabus";
	
	Button btn_submit;
	TextView txt_theme,txt_value,txt_syllabus,txt_note;
	ListView listitems;
	Spinner sp_subject,sp_qtr;

	private ProgressDialog pdialog;

	//Declarations For JSON....

	private String url ="";

	private String jsonStr = "";

	private String url_sub_list="";

	private String url_load_data="";

	private String url_final="";

	/**
	 * sp is "LoginData" and cc is "CC"; both are opened in onCreateView before any listener can
	 * read them.
	 */
	SharedPreferences sp,cc;

	int color_pos;

	/**
	 * Position k in this list is sent as quarter Q(k+1).
	 */
	String[] qtr={"Quarter-1","Quarter-2","Quarter-3","Quarter-4"};

	//For ArrayAdapter<String> in Spinner
	static ArrayAdapter<String> adapter;

	/**
	 * Starts empty rather than null, so the subject adapter can still be built if the first
	 * subject request fails.
	 */
	String[] sub_name = {};

	String[] value;
	String[] theme;
	String[] syllabus;
	String[] note;
	
	//For validation
	public Boolean b;
	
	String[] validation;

	/**
	 * sel_qtr is set by the quarter listener before it starts the subject request, and the
	 * syllabus request only follows that, so the query carries a quarter.
	 */
	String sel_qtr,sel_qtr_id;

	private String sel_sub_id;

	public String day_send;


	Dialog dialog;


	private class GetData extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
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
			jsonStr = sh.makeServiceCall(url, 1);
			// Set after the call and before parsing; if a JSONException comes after a valid row, b
			// stays true and index 0 is already filled.
			b = false;

			if (jsonStr != null) {
				try {

					JSONArray jsonarray = new JSONArray(jsonStr);
					value = new String[jsonarray.length()];
					theme = new String[jsonarray.length()];
					syllabus = new String[jsonarray.length()];
                    // All four arrays have one slot per row; rows with validation "true" fill
                    // value, theme and syllabus from index 0 on, counted by n.
                    validation=new String[jsonarray.length()];
					// Example: rows with validation "false", "true", "true" give n = 2, and
					// value[0] comes from the second row; only index 0 is shown, so the third row
					// is parsed but not displayed.
					int n=0;
					
					for(int i = 0; i < jsonarray.length(); i++){
						JSONObject jsonobj = jsonarray.getJSONObject(i);

						validation[i]=new String();
						validation[i]=jsonobj.getString(TAG_VALIDATION).toString();	
						
						// b is true when any row's validation is "true"; other rows leave it as it
						// is.
						if(validation[i].equals("false"))
						{
							b=Boolean.TRUE.equals(b);
						}
						else if(validation[i].equals("true"))
						{
							b=true;
							
							value[n]=new String();
							value[n]=jsonobj.getString(TAG_VALUE).toString();	
							
							theme[n]=new String();
							theme[n]=jsonobj.getString(TAG_THEME).toString();	
							
							syllabus[n]=new String();
							syllabus[n]=jsonobj.getString(TAG_SYLLABUS).toString();	
							n++;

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
			// Dismiss the progress dialog
			if (pdialog.isShowing())
				pdialog.dismiss();
			if (getActivity() == null)
				return;

			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					
					// b is reset as each answer comes, so a failed request shows no data rather
					// than the previous syllabus.
					if(Boolean.TRUE.equals(b))
					{
						// Index 0 holds the first row whose validation is "true".
						txt_syllabus.setText(syllabus[0].toString());
						txt_value.setText(value[0].toString());
						txt_theme.setText(theme[0].toString());
					}
					else
					{
						// Emptying the three views keeps the previous subject's or quarter's text
						// from staying under the new selection.
						Toast.makeText(getActivity(), "No Data Available.", Toast.LENGTH_LONG).show();
						txt_syllabus.setText("");
						txt_value.setText("");
						txt_theme.setText("");
					}


				}
			});

		}

	}


	/**
	 * Binds three parallel arrays to rows of list_row_parents_exam_shcedule; getCount follows
	 * nosArr, so timesArr and subsArr must be at least as long.
	 */
	public class CustomAdapter extends BaseAdapter {

		private Activity activity;
		private String nos[];
		private String times[];
		private String subs[];

		private LayoutInflater inflater=null;

		public CustomAdapter(Activity context, String[] nosArr, String[] timesArr, String[] subsArr){

			activity=context;

			nos=nosArr;
			times=timesArr;
			subs=subsArr;

			inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {

			return nos.length;

		}

		@Override
		public Object getItem(int i) {
			// Returns the position itself, boxed, so callers get no row data from it.
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			View vi=view;

			// A row is inflated only when the list passes no recycled view; the texts and image
			// are set on every call, so a reused row shows nothing of its former position.
			if(view==null)
				vi=inflater.inflate(R.layout.list_row_parents_exam_shcedule, null);

			ImageView img_view=(ImageView) vi.findViewById(R.id.img_view);
			TextView txt_time=(TextView) vi.findViewById(R.id.txt_time);
			TextView txt_no=(TextView) vi.findViewById(R.id.txt_no);
			TextView txt_subject=(TextView) vi.findViewById(R.id.txt_subject);
			

			txt_time.setText(times[i]);
			txt_no.setText(nos[i]);
			txt_subject.setText(subs[i]);
			
			// Rows cycle through the eight colour drawables
			if(i>7)
			{
				// Example: row 10 gives 10 % 8 = 2, the third colour; rows 0 to 7 use their own
				// index, which equals i % 8 for them.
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
	 * Eight entries at indices 0 to 7, the only values color_pos takes.
	 */
	int[] colors={R.drawable.clr1,R.drawable.clr2,R.drawable.clr3,R.drawable.clr4,R.drawable.clr5,R.drawable.clr6,R.drawable.clr7,R.drawable.clr8 };



}
