/*
 * Shows event albums fetched from a school web service as a grid of cover images, with a spinner
 * that narrows the grid to one category. onCreateView picks the endpoint from the stored school
 * flag and starts GetData. GetData parses the JSON response off the main thread into parallel
 * album lists (image, date, title, id) and category arrays that share the same index.
 * onPostExecute fills the spinner with distinct category names and the grid with every album. Each
 * spinner selection copies the matching rows into the filter_ lists and rebuilds the grid from
 * them, and tapping a tile stores that album's id in preferences and opens ImageGrid2.
 */
package com.miterix.vis;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentsActivityList extends Fragment {
    // url to make request
    private String url_category = "";
    private String url_stud_list = "";
    private String url_load_data = "";
    private String url_final = "";

    // JSON Node names
    // For Category
    private static final String TAG_VALIDATION = "validation";
    private static final String TAG_DATE = "date";
    private static final String TAG_EVENT_NAME = "activity_name";

    /**
     * Keys read from each valid row to group albums; the name is what the spinner lists and what
     * the filter matches on.
     */
    private static final String TAG_CATEGORY_NAME = "name";
    private static final String TAG_CATEGORY_ID = "event_type";

    /**
     * Keys for the per-album fields appended to imageLink, album_date, album_title and album_id.
     */
    private static final String TAG_ALBUM_DATE = "event_dt";
    private static final String TAG_ALBUM_ID = "event_code";
    private static final String TAG_ALBUM_TITLE = "event_name";
    private static final String TAG_ALBUM_IMAGE = "cover_img";

    private static String url = "";

    // Progress Dialog
    private ProgressDialog pdialog;

    /**
     * Set in the background task from each row's validation value and read in onPostExecute; it
     * stays null if no response arrived, which the null check there treats as no data.
     */
    public Boolean b;

    private String jsonStr = "";

    /**
     * Entry k holds the category of the k-th valid album, so after parsing both arrays index the
     * same rows as imageLink, album_title, album_date and album_id.
     */
    String category_name[], category_id[];

    // List
    List<String> validation, imageLink, album_id, album_title, album_date,
            filter_imageLink, filter_category_id, filter_album_id,
            filter_album_title, filter_album_date;

    // Spinner
    Spinner sp_category;

    // ListView
    ListView listitem;

    // GridView
    GridView gd;

    // Array
    String[] ename;
    String[] edate;

    int colors[] = new int[] { R.drawable.clr1, R.drawable.clr2,
            R.drawable.clr3, R.drawable.clr4, R.drawable.clr5,
            R.drawable.clr6, R.drawable.clr7, R.drawable.clr8 };

    int color_pos;

    String[] b_name = { "" }, b_date = { "" };

    String[] months = { "January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December" };

    /**
     * Distinct category names for the spinner, built through a HashSet, so their order need not
     * follow the response.
     */
    String[] unique_category_name;

    String[] years = { "Select Year", "2014", "2015", "2016" };

    int sel_month_id = 0;

    String sel_year_id = "";

    // Adapter
    static ArrayAdapter<String> adapter;
    /**
     * Replaced on every spinner selection with an adapter over the filter_ lists, which grid
     * clicks index into.
     */
    LazyAdapterAlbum lazy_adapter;

    // Shared Preference
    SharedPreferences sp; // For Main Data
    SharedPreferences cc; // For Student Selected Data
    /**
     * Written on a grid click and read by the opened screen under the key Album_Id.
     */
    SharedPreferences album_detail; // For sending Album Detail to
                                    // Next Activity

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The lists are created here, before GetData starts, because the background task appends
        // to them and both listeners read them; each new view therefore starts from empty lists.
        View rootView = inflater.inflate(R.layout.parents_activity_list,
                container, false);

        sp = getActivity()
                .getSharedPreferences("LoginData", Context.MODE_PRIVATE);
        cc = getActivity().getSharedPreferences("CC", Context.MODE_PRIVATE);

        // Array List Initialization
        filter_category_id = new ArrayList<String>();
        filter_imageLink = new ArrayList<String>();
        filter_album_id = new ArrayList<String>();
        filter_album_title = new ArrayList<String>();
        filter_album_date = new ArrayList<String>();

        validation = new ArrayList<String>();

        imageLink = new ArrayList<String>();
        album_id = new ArrayList<String>();
        album_title = new ArrayList<String>();
        album_date = new ArrayList<String>();

        sp_category = (Spinner) rootView.findViewById(R.id.sp_category);
        gd = (GridView) rootView.findViewById(R.id.gd);

        // A fetch starts only for the two known school flags; with any other value, or none
        // stored, no request is made and the spinner and grid stay empty.
        if (sp.getString("SchoolFlag", "").toString().equals("borsad")) {
            url_category = "http://school.example/admin/index.php/webservice/all_event";
            new GetData().execute();
        } else if (sp.getString("SchoolFlag", "").toString().equals("khambhat")) {
            url_category = "http://school.example/khambhat/admin/index.php/webservice/all_event";
            new GetData().execute();
        }

        gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                // The position comes from the grid, so it must index the filtered lists the
                // current adapter was built from; the id reaches the next screen through shared
                // preferences, not the intent.
                String event_code = filter_album_id.get(position);

                album_detail = getActivity().getSharedPreferences("Album_Detail",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = album_detail.edit();

                ed.putString("Album_Id", event_code);
                // commit writes synchronously, so the id is stored before ImageGrid2 starts.
                ed.commit();

                getActivity().startActivity(new Intent(getActivity(),ImageGrid2.class));

            }
        });

        // Android also reports the spinner's initial selection here once onPostExecute sets its
        // adapter, so the grid is soon rebuilt from filtered lists.
        sp_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {

                // Clear all List Before Adding Data into it
                filter_imageLink.clear();
                filter_album_title.clear();
                filter_album_date.clear();
                filter_album_id.clear();

                // Scans the parallel arrays and copies every row whose category equals the
                // selected text; for names Sports, Music, Sports and selection Sports, rows 0 and
                // 2 go into the filter lists in that order.
                for (int i = 0; i < category_name.length; i++) {
                    if (category_name[i].equals(sp_category.getSelectedItem()
                            .toString())) {
                        filter_imageLink.add(imageLink.get(i));

                        filter_album_id.add(album_id.get(i));
                        filter_album_title.add(album_title.get(i));
                        filter_album_date.add(album_date.get(i));
                    }
                }

                lazy_adapter = null;
                gd.setAdapter(null);
                lazy_adapter = new LazyAdapterAlbum(getActivity(),
                        filter_imageLink, filter_album_date, filter_album_title);
                gd.setAdapter(lazy_adapter);
                lazy_adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        return rootView;

    }


    /**
     * Async task class to get json by making HTTP call
     * */
    private class GetData extends AsyncTask<Void, Void, Void> {

        /**
         * Runs on the UI thread before the request; the dialog is cancelable, and onPostExecute
         * dismisses it only if it is still showing.
         */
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
            jsonStr = sh.makeServiceCall(url_category, 1);

            // A null response leaves b untouched, so on a first load it stays null and the user
            // sees the no-data message.
            if (jsonStr != null) {
                try {
                    // Creating JSON Array
                    JSONArray jsonarray = new JSONArray(jsonStr);

                    // Sized for every row, since the number that pass validation is known only
                    // after the loop; trimmed below.
                    category_name = new String[jsonarray.length()];
                    category_id = new String[jsonarray.length()];

                    for (int i = 0; i < jsonarray.length(); i++) {

                        JSONObject jsonobj = jsonarray.getJSONObject(i);
                        // The validation list grows by one per row, so validation.get(i) is the
                        // value just added for row i.
                        validation.add(jsonobj.getString(TAG_VALIDATION)
                                .toString());

                        // Rows marked "false" add nothing, so the album lists and category arrays
                        // hold only valid rows.
                        if (validation.get(i).equals("false")) {
                            b = false;
                        } else {
                            b = true;

                            imageLink
                                    .add(jsonobj.getString(TAG_ALBUM_IMAGE)
                                            .toString());
                            album_date.add(jsonobj.getString(TAG_ALBUM_DATE)
                                    .toString());
                            album_title.add(jsonobj.getString(TAG_ALBUM_TITLE)
                                    .toString());
                            album_id.add(jsonobj.getString(TAG_ALBUM_ID)
                                    .toString());

                            // the category arrays keep step with the album lists
                            category_id[album_id.size() - 1] = new String();
                            category_id[album_id.size() - 1] = jsonobj.getString(TAG_CATEGORY_ID)
                                    .toString();

                            category_name[album_id.size() - 1] = new String();
                            category_name[album_id.size() - 1] = jsonobj.getString(
                                    TAG_CATEGORY_NAME).toString();

                        }

                    }
                    // For three rows with validation true, false, true, the arrays start at length
                    // 3, are written at indexes 0 and 1, and are cut to length 2, matching
                    // album_id.
                    category_id = Arrays.copyOf(category_id, album_id.size());
                    category_name = Arrays.copyOf(category_name, album_id.size());
                } catch (JSONException e) {
                    // A malformed response or a missing key marks the load as failed; rows already
                    // appended stay in the lists.
                    b = false;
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
            // The fragment may have been detached while the request ran; without an activity the
            // adapters and toast below cannot be built.
            if (getActivity() == null)
                return;

            // Adding data to the spinner and gridview
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    if (b != null && b) {

                        // Removing Duplicate Category Name
                        unique_category_name = new HashSet<String>(
                                Arrays.asList(category_name)).toArray(new String[0]);

                        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                                getActivity().getApplicationContext(),
                                android.R.layout.simple_spinner_dropdown_item,
                                unique_category_name);

                        spinnerArrayAdapter
                                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        sp_category.setAdapter(spinnerArrayAdapter);

                        // The first grid shows every valid album from the unfiltered lists in
                        // response order, until a category selection replaces the adapter.
                        lazy_adapter = new LazyAdapterAlbum(getActivity(),
                                imageLink, album_date, album_title);
                        gd.setAdapter(lazy_adapter);
                        lazy_adapter.notifyDataSetChanged();

                    } else {
                        Toast.makeText(getActivity(), "No Data Available.",
                                Toast.LENGTH_LONG).show();
                    }

                }

            });
        }

    }
}
