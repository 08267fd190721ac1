/*
 * Loads the fee status for the stored user code and shows one student's totals, paid and due
 * amounts in text views. GetData_data runs the request off the UI thread and parses each response
 * row into parallel string arrays indexed by row. The flag b, set during parsing, decides in
 * onPostExecute whether row 0 is copied into the text views or a "No Data Found" toast is shown.
 */
package com.miterix.vis;

import android.annotation.SuppressLint;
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
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class ParentsFeeStatus extends Fragment {
/**
 * Parallel arrays, one slot per response row; only rows marked "true" get their slots filled.
 */
String[] validation,stud_name,grno,std_name,div_name,tot_amt,paid_t1,paid_t2,paid_tot,due_t1,due_t2,due_tot;	
SharedPreferences sp,cc;
	
private ProgressDialog pDialog;

private String jsonStr = "";
private String url = "", url_load_data="", url_final = "";
TextView txt_tot_amt,txt_paid_t1,txt_paid_t2,txt_paid_tot,txt_due_t1,txt_due_t2,txt_due_tot,txt_stud_name,txt_std_name,txt_div_name,txt_grno;
ListView listitem;
Spinner sp_student;


/**
 * Stays null until a response is parsed; a null or false value both lead to the no-data toast.
 */
Boolean b;

static ArrayAdapter<String> adapter;
private static final String TAG_VALIDATION ="validation";
private static final String TAG_STUD_NAME ="student_name";
private static final String TAG_GRNO ="grno";
private static final String TAG_STD_NAME ="standard_name";
private static final String TAG_DIV_NAME ="division_name";
private static final String TAG_TOT_AMOUNT ="total_fee";
private static final String TAG_PAID_T1 ="term_1_paid";
private static final String TAG_PAID_T2 ="term_2_paid";
private static final String TAG_PAID_TOT ="total_paid";
private static final String TAG_DUE_T1 ="term_1_due";
private static final String TAG_DUE_T2 ="term_2_due";
private static final String TAG_DUE_TOT ="balance";

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.parents_fee_status, container, false);
        sp = getActivity().getSharedPreferences("LoginData", Context.MODE_PRIVATE);
        cc = getActivity().getSharedPreferences("CC", Context.MODE_PRIVATE);



        //=============================Textviews==============================================
		txt_tot_amt=(TextView)rootView.findViewById(R.id.txt_tot_amt);
		txt_paid_t1=(TextView)rootView.findViewById(R.id.txt_paid_t1);
		txt_paid_t2=(TextView)rootView.findViewById(R.id.txt_paid_t2);
		txt_paid_tot=(TextView)rootView.findViewById(R.id.txt_paid_tot);
		txt_due_t1=(TextView)rootView.findViewById(R.id.txt_due_t1);
		txt_due_t2=(TextView)rootView.findViewById(R.id.txt_due_t2);
		txt_due_tot=(TextView)rootView.findViewById(R.id.txt_due_tot);
		
		txt_stud_name=(TextView)rootView.findViewById(R.id.txt_name);
		txt_std_name=(TextView)rootView.findViewById(R.id.txt_std_name);
		txt_div_name=(TextView)rootView.findViewById(R.id.txt_div_name);
		txt_grno=(TextView)rootView.findViewById(R.id.txt_grno);
		//----------------------------------------------------------------------------------------------------

		url = "http://school.example/admin/index.php/webservice/fee_dt/?usercode=" + cc.getString("User_Code", "").toString();
		new GetData_data().execute();

		return rootView;				
    }
	
	
//-----------------Get Data from webservice---------------------------------------------------------------------	
	public class GetData_data extends AsyncTask<Void, Void, Void> {
		
		@SuppressLint("NewApi")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Please wait..");
			// This dialog is cancellable, so it can be dismissed before the request finishes.
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
        protected Void doInBackground(Void... params) {
            // Making a request to url and getting response
            ServiceHandler sh = new ServiceHandler();
            jsonStr = sh.makeServiceCall(url, 1);
      
            if (jsonStr != null) {
                try {
              
                    JSONArray jsonarray = new JSONArray(jsonStr);
                    
                    // Every array takes the full row count, so index i refers to response row i in
                    // all of them.
                    stud_name = new String[jsonarray.length()];
                    grno= new String[jsonarray.length()];
                    std_name= new String[jsonarray.length()];
                    div_name = new String[jsonarray.length()];
                    tot_amt = new String[jsonarray.length()];
                    paid_t1 = new String[jsonarray.length()];
                    paid_t2 = new String[jsonarray.length()];
                    paid_tot = new String[jsonarray.length()];
                    due_t1 = new String[jsonarray.length()];
                    due_t2 = new String[jsonarray.length()];
                    due_tot = new String[jsonarray.length()];
                    validation = new String[jsonarray.length()];
                  
                    for (int i = 0; i < jsonarray.length(); i++) 
                    {
                    	
                        JSONObject jsonobj = jsonarray.getJSONObject(i);
                        
                        validation[i]=new String();
                    	validation[i]=jsonobj.getString(TAG_VALIDATION).toString();
               			
                        // b is overwritten on each row, so after the loop it holds the result of
                        // the last row whose validation is "true" or "false", e.g. rows [true,
                        // false] end with b false.
                        if(validation[i].equals("false"))
                         {
                        	b=false;
                         }
                         else if(validation[i].equals("true"))
                         {
                        	// Fills all eleven fields of this row at index i; a row marked "false"
                        	// leaves its slots null.
                        	b=true;
                        	stud_name[i] = new String();
                        	stud_name[i] = jsonobj.getString(TAG_STUD_NAME).toString();
                        	
                        	grno[i] = new String();
                        	grno[i] = jsonobj.getString(TAG_GRNO).toString();
                        	
                        	std_name[i] = new String();
                        	std_name[i] = jsonobj.getString(TAG_STD_NAME).toString();
                        	
                        	div_name[i] = new String();
                        	div_name[i] = jsonobj.getString(TAG_DIV_NAME).toString();
                        	
                        	tot_amt[i] = new String();
                        	tot_amt[i] = jsonobj.getString(TAG_TOT_AMOUNT).toString();
                        	
                        	paid_t1[i] = new String();
                        	paid_t1[i] = jsonobj.getString(TAG_PAID_T1).toString();

							paid_t2[i] = new String();
                        	paid_t2[i] = jsonobj.getString(TAG_PAID_T2).toString();
                        	
                        	paid_tot[i] = new String();
                        	paid_tot[i] = jsonobj.getString(TAG_PAID_TOT).toString();
                        	
                        	due_t1[i] = new String();
                        	due_t1[i] = jsonobj.getString(TAG_DUE_T1).toString();
                        	
                        	due_t2[i] = new String();
                        	due_t2[i] = jsonobj.getString(TAG_DUE_T2).toString();
                        	
                        	due_tot[i] = new String();
                        	due_tot[i] = jsonobj.getString(TAG_DUE_TOT).toString();
                        	
                        	
                         }

                        
                    }

                } catch (JSONException e) {
                    // A malformed response counts as no data, so the toast is shown instead of the
                    // fields.
                    b=false;
                    e.printStackTrace();
                }
            } else {
                // A null response leaves b unchanged, so its previous value decides what is shown.
                Log.d("ServiceHandler", "Couldn't get any data from the url");
            }
             
            return null;
        }
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pDialog.isShowing())
				pDialog.dismiss();
			// If the fragment was detached during the request, nothing is shown.
			if (getActivity() == null)
				return;

			getActivity().runOnUiThread(new Runnable() {
              
				@SuppressLint("NewApi")
                @Override
				public void run() 
				{
					if(Boolean.TRUE.equals(b))
					{
             	
				    // Only row 0 is shown; any further rows parsed above stay in the arrays
				    // without reaching the screen.
				    txt_tot_amt.setText(tot_amt[0].toString());
				    txt_paid_t1.setText(paid_t1[0].toString());
				    txt_paid_t2.setText(paid_t2[0].toString());
				    txt_paid_tot.setText(paid_tot[0].toString());
				    txt_due_t1.setText(due_t1[0].toString());
				    txt_due_t2.setText(due_t2[0].toString());
				    txt_due_tot.setText(due_tot[0].toString());
				    
				    txt_stud_name.setText(stud_name[0].toString());
				    txt_std_name.setText(std_name[0].toString());
				    txt_grno.setText(grno[0].toString());
				    txt_div_name.setText(div_name[0].toString());
			    				   
					}
					else
				{
					Toast.makeText(getActivity(), "No Data Found", Toast.LENGTH_SHORT).show();				
				}
				}
	});
		
		}
		
	}
//----------------------------------------------------------------------------------------------------------------	
	

}//end of main class
