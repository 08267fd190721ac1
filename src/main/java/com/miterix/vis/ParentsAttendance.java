/*
 * Lists a student's attendance for a chosen month, fetched from a school web service. Choosing a
 * month builds the request URL from that month's number and the User_Code stored in the CC
 * preferences, then starts GetData_Total. The task parses the JSON array off the main thread into
 * the date and status arrays and sets b when any row validates. onPostExecute either binds those
 * arrays to the list through CustomAdapter or clears the list and shows a toast.
 */
package com.miterix.vis;

import android.app.Activity;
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
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentsAttendance extends Fragment {
    // url to make request
    private String url_total = "";
    private String url_stud_list = "";
    private String url_load_data = "";
    private String url_final = "";

    // JSON Node names
    private static final String TAG_STUDENT_NAME = "first_name";
    private static final String TAG_STUDENT_CODE = "student_code";
    /**
     * Each response row carries this key; only rows whose value is "true" contribute a date and
     * status.
     */
    private static final String TAG_VALIDATION = "validation";

    // For Attendance Details
    private static final String TAG_DATE = "attendance_date";
    private static final String TAG_STATUS = "attendance";

    // For No. Of Absent Days
    private static final String TAG_TOT_PRE_DAYS = "srno";
    private static final String TAG_TOT_ABS_DAYS = "date";
    private static final String TAG_TOT_WR_DAYS = "id";

    // Progress Dialog
    private ProgressDialog pdialog;

    /**
     * Reset to false at the start of every load and set by the first valid row, so it means the
     * response had at least one valid row.
     */
    Boolean b;

    private String jsonStr = "";

    /**
     * date and status are replaced on each load and get one slot per response row, valid or not.
     */
    String[] date, status, tot_pre_days, tot_abs_days, tot_wr_days, sub_name,
            validation;

    String[] sub_validation, stud_name, sub_code, stud_code;

    // Spinner
    Spinner sp_month;

    // ListView
    ListView listitem;

    String[] months = { "January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December" };

    // Text View
    TextView txt_tot_working_days, txt_tot_present_days, txt_tot_abs_days;

    // Adapter
    static ArrayAdapter<String> adapter;
    CustomAdapter cus_adapter;

    // Shared Preference
    SharedPreferences sp; // For Main Data
    SharedPreferences cc; // For Student Selected Data

    /**
     * Month number sent to the service, 1 through 12.
     */
    int sel_month_code;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.parents_attendance,
                container, false);

        sp = getActivity()
                .getSharedPreferences("LoginData", Context.MODE_PRIVATE);
        cc = getActivity().getSharedPreferences("CC", Context.MODE_PRIVATE);

        sp_month = (Spinner) rootView.findViewById(R.id.sp_month);
        listitem = (ListView) rootView.findViewById(R.id.listitem);

        adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, months);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_month.setAdapter(adapter);

        sp_month.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {
                // The ArrayAdapter uses the position as the item id, so index 0 (January) becomes
                // 1 and index 11 (December) becomes 12.
                sel_month_code = (int) sp_month.getSelectedItemId() + 1;
                Toast.makeText(getActivity(),
                        "Selected Month is : " + sel_month_code,
                        Toast.LENGTH_LONG).show();
                // Every selection starts a new request; the URL is built here on the UI thread and
                // read by the task in doInBackground, and a missing User_Code leaves the usercode
                // parameter empty.
                url_total = "http://school.example/admin/index.php/webservice/student_attendance?usercode="
                        + cc.getString("User_Code", "").toString()
                        + "&month="
                        + sel_month_code;
                new GetData_Total().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        return rootView;

    }

    public class GetData_Total extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pdialog = new ProgressDialog(getActivity());
            pdialog.setMessage("Please wait..");
            pdialog.setCancelable(true);
            pdialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();
            // Making a request to url and getting response
            jsonStr = sh.makeServiceCall(url_total, 1);
            // Cleared before parsing so the previous month's result cannot make this load count as
            // valid.
            b = false;
            if (jsonStr != null) {
                try {
                    // Creating JSON Array
                    JSONArray jsonarray = new JSONArray(jsonStr);

                    // Sized to the response length, not the count of valid rows; a row failing
                    // validation leaves null at its index, so rows true, false, true still give
                    // three list entries with the middle one null.
                    date = new String[jsonarray.length()];
                    status = new String[jsonarray.length()];

                    validation = new String[jsonarray.length()];
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobj = jsonarray.getJSONObject(i);

                        validation[i] = new String();
                        validation[i] = jsonobj.getString(TAG_VALIDATION)
                                .toString();

                        if (validation[i].equals("true")) {
                            b = true;

                            date[i] = new String();
                            date[i] = jsonobj.getString(TAG_DATE).toString();

                            status[i] = new String();
                            status[i] = jsonobj.getString(TAG_STATUS)
                                    .toString();
                        } else {
                            // an earlier valid row keeps b true
                            b = Boolean.TRUE.equals(b);
                        }
                    }

                } catch (JSONException e) {
                    // A parse failure mid-loop keeps whatever b and the arrays hold so far; if b
                    // is already true, onPostExecute shows the partly filled arrays.
                    e.printStackTrace();
                }
            } else {
                // Without a response b stays false, so the list is cleared and "No data found" is
                // shown.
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
            // Stops if the fragment was detached during the request, since the adapter and toast
            // need the activity.
            if (getActivity() == null)
                return;

            // Adding list data to listview
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    if (b != null && b) {

                        listitem.setAdapter(new CustomAdapter(getActivity(),
                                date, status));

                    } else {
                        Toast.makeText(getActivity(), "No data found",
                                Toast.LENGTH_LONG).show();
                        // Removing the adapter clears the previous month's rows from the list.
                        listitem.setAdapter(null);
                    }

                }
            });
        }
    }

    // Custom Array Adapter

    public class CustomAdapter extends BaseAdapter {
        private Context activity;
        String[] dates;
        String[] nstatus;

        private LayoutInflater inflater = null;

        /**
         * Keeps references to the given arrays rather than copies and takes its row count from the
         * dates array, so status must be at least as long.
         */
        public CustomAdapter(Activity a, String[] _date, String[] _status) {
            activity = a;
            dates = _date;
            nstatus = _status;

            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return dates.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the row's data.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View vi = convertView;
            // Reuses a recycled row view when the list passes one and inflates the row layout only
            // otherwise; both text views are overwritten on every call, so a reused row never
            // keeps earlier values.
            if (convertView == null)
                vi = inflater.inflate(R.layout.parents_attendane_row, null);

            TextView txt_date = (TextView) vi.findViewById(R.id.txt_date);
            TextView txt_status = (TextView) vi.findViewById(R.id.txt_status);

            txt_date.setText(dates[position]);
            txt_status.setText(nstatus[position]);

            return vi;
        }
    }
}
