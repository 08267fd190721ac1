/*
 * Fetches one student's per-subject results from a web service and shows them in a list whose
 * columns change with a term spinner. onCreateView picks the service URL from the stored school
 * flag and starts GetData. GetData's background step parses the JSON into parallel lists and sets
 * the flag b. After it finishes, it either shows a "no data" alert or installs a spinner listener.
 * That listener binds CustomAdapter to the first-term lists (fa1, fa2, sa1) or the second-term
 * lists (fa3, fa4, sa2). CustomAdapter reads the fragment's sel_term_id and writes the shared
 * TextView fields, so sel_term_id must be set before the adapter is bound.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentsResults extends Fragment {
	
	Spinner sp_term;
	SharedPreferences sp, cc;
	ListView listitems;
	TextView txt_subject , txt_fa1 , txt_fa2 , txt_sa1 , txt_tv1 , txt_tv2 , txt_tv3 , txt_tv4 , txt_tv5 , txt_tv6;
	/**
	 * These lists run in parallel: index i in each holds a field from the same JSON row whose
	 * validation is "true", in the order the rows appear.
	 */
	List<String> fa1;
	List<String> fa2;
	List<String> fa3;
	List<String> fa4;
	List<String> sa1;
	List<String> sa2;
	List<String> sub_name;
	static ArrayAdapter<String> adapter;
	private String url = "";
	private String jsonStr = "";
	private ProgressDialog pdialog;
	private String url_stud_list="";
	private String url_load_data="";
	private String url_final="";
	String[] validation;
	/**
	 * b stays null until a row is parsed and becomes true once any row is valid; the UI step
	 * treats null the same as false.
	 */
	public Boolean b;
	int color_pos;
	/**
	 * There are eight colour drawables, and getView picks one by row position modulo 8.
	 */
	int[] colors = { R.drawable.clr1 , R.drawable.clr2 , R.drawable.clr3 , R.drawable.clr4 , R.drawable.clr5 , R.drawable.clr6 , R.drawable.clr7 , R.drawable.clr8 };
	LinearLayout layout_alert;
	public String sel_term_id;
	public String note_set;
	public String day_send;
	Dialog dialog;
	/**
	 * An ArrayAdapter's item id equals its position, so these labels give selection ids "0" and
	 * "1".
	 */
	String terms[] = { "Term-1" , "Term-2" };
	private static final String TAG_FA1 = "fa1";
	private static final String TAG_FA2 = "fa2";
	private static final String TAG_FA3 = "fa3";
	private static final String TAG_FA4 = "fa4";
	private static final String TAG_SA1 = "sa1";
	private static final String TAG_SA2 = "sa2";
	private static final String TAG_SUBJECT_NAME = "subject_name";
	private static final String TAG_VALIDATION = "validation";
	
	   @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	        
	        // Inflate the layout for this fragment
	        View rootView = inflater.inflate(R.layout.parents_results, container, false);
	        // LoginData supplies SchoolFlag, and CC supplies the Student_Yearly_Code appended to
	        // the URL.
	        sp = getActivity().getSharedPreferences("LoginData", Context.MODE_PRIVATE);
	        cc = getActivity().getSharedPreferences("CC", Context.MODE_PRIVATE);
	        listitems = (ListView) rootView.findViewById(R.id.listitems);
	        sp_term = (Spinner) rootView.findViewById(R.id.sp_term);
	        layout_alert=(LinearLayout) rootView.findViewById(R.id.layout_alert);
	        layout_alert.setVisibility(View.GONE);
	        fa1= new ArrayList<String>();
			fa2= new ArrayList<String>();
			fa3= new ArrayList<String>();
			fa4= new ArrayList<String>();
			sa1= new ArrayList<String>();
			sa2= new ArrayList<String>();
			sub_name= new ArrayList<String>();
			sub_name.clear();
			fa1.clear();
			fa2.clear();
			fa3.clear();
			fa4.clear();
			sa1.clear();
			sa2.clear();
	
			adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, terms);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_term.setAdapter(adapter);
			// On a fresh adapter this gives "0", the id of Term-1.
			sel_term_id=""+sp_term.getSelectedItemId();
			// Only these two flag values start a request; any other value leaves the list empty,
			// shows no dialog and keeps the alert hidden.
			if (sp.getString("SchoolFlag", "").toString().equals("borsad")) {
				url="http://school-portal.example/admin/index.php/webservice/get_student_result?student_yearly_code=" + cc.getString("Student_Yearly_Code", "").toString();
				new GetData().execute();
			} else if (sp.getString("SchoolFlag", "").toString().equals("khambhat")) {
				url="http://school-portal.example/khambhat/admin/index.php/webservice/get_student_result?student_yearly_code="+cc.getString("Student_Yearly_Code", "").toString();
				new GetData().execute();
			}
	        return rootView;
	    }
	   
   private class GetData extends AsyncTask<Void, Void, Void> {
 		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created on the UI thread and dismissed in onPostExecute.
			pdialog = new ProgressDialog(getActivity());
			pdialog.setMessage("Please wait..");
			pdialog.setCancelable(true);
			pdialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			ServiceHandler sh = new ServiceHandler();

			// A null reply skips parsing, so b stays null and the "no data" branch runs.
			jsonStr = sh.makeServiceCall(url, 1);
			if (jsonStr != null) {
				try {
					// The reply must be a top-level array of objects, each carrying a validation
					// string; a JSONException stops the loop but keeps any rows already added.
					JSONArray jsonarray = new JSONArray(jsonStr);
					validation = new String[jsonarray.length()];
					for(int i=0;i<jsonarray.length();i++)
					{
						JSONObject jsonobj = jsonarray.getJSONObject(i);
						validation[i] = new String();
						validation[i] = jsonobj.getString(TAG_VALIDATION).toString();
						// For example, validations [true, false] give b true and one entry in each
						// list, while [false] alone gives b false.
						if(validation[i].equals("false"))
						{
							// an earlier valid row keeps b true
							b=Boolean.TRUE.equals(b);
						}
						else if(validation[i].equals("true"))
						{
							// The lists are appended in the same order so their indices line up;
							// getString throws if a key is missing.
							b=true;
							fa1.add(jsonobj.getString(TAG_FA1).toString());
							fa2.add(jsonobj.getString(TAG_FA2).toString());
							fa3.add(jsonobj.getString(TAG_FA3).toString());
							fa4.add(jsonobj.getString(TAG_FA4).toString());
							sa1.add(jsonobj.getString(TAG_SA1).toString());
							sa2.add(jsonobj.getString(TAG_SA2).toString());
							sub_name.add(jsonobj.getString(TAG_SUBJECT_NAME).toString());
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
			// The dialog is dismissed before the activity check, so it closes even when the
			// fragment has detached.
			if (pdialog.isShowing()) pdialog.dismiss();
			if (getActivity() == null)
				return;
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(b != null && b)
					{
						// The list gets an adapter only from the listener set below.
						adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, terms);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						sp_term.setAdapter(adapter);
						sel_term_id=""+sp_term.getSelectedItemId();
						listitems.setVisibility(View.VISIBLE);
						
						sp_term.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view , int position, long id) {
								// sel_term_id must be updated before building the adapter because
								// getView reads it to choose which header labels to show.
								sel_term_id=""+sp_term.getSelectedItemId();
								if(sel_term_id.equals("0"))
								{
									// Both terms use the same three adapter slots; only the source
									// lists differ.
									listitems.setAdapter(new CustomAdapter(getActivity(), sub_name, fa1, fa2, sa1));
								}
								else if(sel_term_id.equals("1"))
								{
									listitems.setAdapter(new CustomAdapter(getActivity(), sub_name, fa3, fa4, sa2));
								}
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) { }
						});
					}
					else
					{
						// This branch is reached when no row had validation "true", which covers a
						// null reply and a parse failure before any valid row.
						Toast.makeText(getActivity(), "No Data Available.",Toast.LENGTH_LONG).show();
						listitems.setVisibility(View.GONE);
						layout_alert.setVisibility(View.VISIBLE);
					}
				}
			});

			
		}
   }

/**
 * CustomAdapter is an inner class so it can read the fragment's sel_term_id, colors and
 * getResources, and write color_pos and the TextView fields.
 */
public class CustomAdapter extends BaseAdapter {

    private ArrayList<String> sub_nms;
    private ArrayList<String> fa1s;
    private ArrayList<String> fa2s;
    private ArrayList<String> sa1s;
    public Activity activity;
    public LayoutInflater inflater = null;

    public CustomAdapter(Activity a, List<String> names, List<String> fa1, List<String> fa2, List<String> sa1) {
        activity = a;
        // These casts need ArrayList instances, which the fragment's lists are; the adapter holds
        // the same list objects.
        sub_nms = (ArrayList<String>) names;
        fa1s=(ArrayList<String>) fa1;
        fa2s= (ArrayList<String>) fa2;
        sa1s= (ArrayList<String>) sa1;
        inflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    }

    @Override
    public int getCount() {
        // The row count follows the subject names, and the other three lists are read at the same
        // position.
        return sub_nms.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId both return the position, not the row's data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;

        // A recycled row is reused as-is; a new one is inflated with no parent.
        if(convertView==null)
            vi = inflater.inflate(R.layout.list_row_parents_results, null);
        ImageView  img_view=(ImageView)vi.findViewById(R.id.img_view);
        // The found views go into fragment fields that each call overwrites; only the row built in
        // this call uses them.
        txt_subject = (TextView) vi.findViewById(R.id.txt_subject);
        txt_fa1 = (TextView) vi.findViewById(R.id.txt_fa1);
        txt_fa2 = (TextView) vi.findViewById(R.id.txt_fa2);
        txt_sa1 = (TextView) vi.findViewById(R.id.txt_sa1);
        txt_tv1 = (TextView) vi.findViewById(R.id.tv1);
        txt_tv2 = (TextView) vi.findViewById(R.id.tv2);
        txt_tv3 = (TextView) vi.findViewById(R.id.tv3);
        txt_tv4 = (TextView) vi.findViewById(R.id.tv4);
        txt_tv5 = (TextView) vi.findViewById(R.id.tv5);
        txt_tv6 = (TextView) vi.findViewById(R.id.tv6);
        
        
        
        // Labels tv1–tv3 belong to term 0 and tv4–tv6 to term 1; any other id leaves visibility
        // unchanged.
        if(sel_term_id.equals("0"))
        {
        	txt_tv4.setVisibility(View.GONE);
        	txt_tv5.setVisibility(View.GONE);
        	txt_tv6.setVisibility(View.GONE);
        	txt_tv1.setVisibility(View.VISIBLE);
        	txt_tv2.setVisibility(View.VISIBLE);
        	txt_tv3.setVisibility(View.VISIBLE);
        }
        else if(sel_term_id.equals("1"))
        {
        	txt_tv1.setVisibility(View.GONE);
        	txt_tv2.setVisibility(View.GONE);
        	txt_tv3.setVisibility(View.GONE);
        	txt_tv4.setVisibility(View.VISIBLE);
        	txt_tv5.setVisibility(View.VISIBLE);
        	txt_tv6.setVisibility(View.VISIBLE);
        }

		        
        txt_subject.setText(sub_nms.get(position));
        txt_fa1.setText(fa1s.get(position));
        txt_fa2.setText(fa2s.get(position));
        txt_sa1.setText(sa1s.get(position));
    
		// Both branches equal position % 8; for example, position 10 gives 2 (clr3), and positions
		// 0–7 map directly.
		if (position > 7) {
			int a = position % 8;
			Log.d("a", "" + a);
			color_pos = a;
		} else {
			color_pos = position;
		}
        
        // getResources comes from the fragment, so the fragment must still be attached when rows
        // are drawn.
        img_view.setImageDrawable(getResources().getDrawable(colors[color_pos]));
        
        return vi;
    }
}
}
