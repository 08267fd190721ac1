/*
 * Fragment that loads photo albums from a web service into a grid and opens a tapped album.
 * onCreateView creates empty lists, works out today's date strings and starts GetData. The
 * background step appends each valid album's cover, date, title and code to four parallel lists
 * and records the outcome in the flag b. onPostExecute binds LazyAdapterAlbum to the grid when b
 * is true and shows a "No Data Available." toast otherwise. A tap stores the tapped album's code
 * under Album_Id in the Album_Detail preferences and starts ImageGrid2.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumImageGrid extends Fragment {

	private static String url = "";
	private static final String TAG_VALIDATION = "validation";
	private static final String TAG_ALBUM_IMAGE = "cover_img";
	private static final String TAG_ALBUM_DATE = "event_dt";
	private static final String TAG_ALBUM_TITLE = "event_name";
	private static final String TAG_ALBUM_ID = "event_code";

	// Given the static keyword, this member data will persist
	private static String jsonStr = "";
	String date, date_to_display, day_name, imageName;
	int s_img[] = { R.drawable.admin_dp, R.drawable.vis_app_icon };

	GridView gd;

	TextView txt_title;
	ImageView img_back;
	SharedPreferences sp, album_detail;
	LazyAdapterAlbum adapter;
	ArrayList<HashMap<String, String>> songsList;

	private ProgressDialog pdialog;
	/**
	 * b is a Boolean object that stays null until the task sets it; the check at display time
	 * treats null as no data.
	 */
	public Boolean b;

	List<String> imageLinks;
	List<String> validation, album_id, album_title, album_date;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.grid_image, container, false);

		validation = new ArrayList<String>();
		imageLinks = new ArrayList<String>();
		album_id = new ArrayList<String>();
		album_title = new ArrayList<String>();
		album_date = new ArrayList<String>();

		gd = (GridView) rootView.findViewById(R.id.gd);
		txt_title = (TextView) rootView.findViewById(R.id.txt_title);

		Calendar c = Calendar.getInstance();
		int day = c.get(Calendar.DAY_OF_MONTH);
		int month = c.get(Calendar.MONTH);
		int year = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, hence the +1. For month index 2 and day 5 the three
		// strings read Y/3/5, 5/3/Y and Y_3_5, with no zero padding.
		date = year + "/" + (month + 1) + "/" + day;
		date_to_display = day + "/" + (month + 1) + "/" + year;
		imageName = year + "_" + (month + 1) + "_" + day;

		url = "http://photos.example/admin/index.php/webservice/get_photoalbum";

		new GetData().execute();

		gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int arg2,
					long arg3) {
				album_detail = getActivity().getSharedPreferences("Album_Detail",
						Context.MODE_PRIVATE);

				SharedPreferences.Editor ed = album_detail.edit();
				// arg2 is the grid position. album_id is filled in the same loop iterations as the
				// lists given to the adapter, so one index refers to the same album in every list.
				ed.putString("Album_Id", album_id.get(arg2));
				// commit writes synchronously, so the value is stored before the next activity is
				// started.
				ed.commit();

				Toast.makeText(getActivity(), album_id.get(arg2),
						Toast.LENGTH_LONG).show();
				getActivity().startActivity(
						new Intent(getActivity(), ImageGrid2.class));
			}
		});

		return rootView;
	}

	/**
	 * Async task class to get json by making HTTP call
	 */
	private class GetData extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pdialog = new ProgressDialog(getActivity());
			pdialog.setMessage("Please wait..");
			// Unlike the other screens, this dialog can be cancelled, which only hides it; the
			// task keeps running.
			pdialog.setCancelable(true);
			pdialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			ServiceHandler sh = new ServiceHandler();

			// Making a request to url and getting response
			jsonStr = sh.makeServiceCall(url, 1);

			if (jsonStr != null) {
				try {
					JSONArray jsonarray = new JSONArray(jsonStr);
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject jsonobj = jsonarray.getJSONObject(i);

						// validation gets one entry for every array element, so validation.get(i)
						// lines up with element i. Albums marked "false" add nothing to the other
						// four lists.
						validation.add(jsonobj.getString(TAG_VALIDATION)
								.toString());
						if (validation.get(i).equals("false")) {
							// b ends up holding the outcome of the last element only. If the first
							// element is valid but the second has validation "false", b is false
							// and the grid is not shown.
							b = false;
						} else {
							b = true;

							imageLinks.add(jsonobj.getString(TAG_ALBUM_IMAGE)
									.toString());
							album_date.add(jsonobj.getString(TAG_ALBUM_DATE)
									.toString());
							album_title.add(jsonobj.getString(TAG_ALBUM_TITLE)
									.toString());
							album_id.add(jsonobj.getString(TAG_ALBUM_ID)
									.toString());
						}
					}
				} catch (JSONException e) {
					// A missing key or malformed JSON clears the flag, so the no-data toast is
					// shown.
					b = false;
					e.printStackTrace();
				}
			} else {
				// A null response leaves b as it was, which on a first run is null and leads to
				// the toast.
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
			// The fragment may be detached by the time the task finishes, making getActivity()
			// null. The early return avoids building an adapter or toast without a context; the
			// progress dialog is dismissed before this check.
			if (getActivity() == null)
				return;
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (b != null && b) {
						adapter = new LazyAdapterAlbum(getActivity(),
								imageLinks, album_date, album_title);
						gd.setAdapter(adapter);
						// The adapter is rebuilt over the filled lists and attached, then told to
						// refresh.
						adapter.notifyDataSetChanged();
					} else
						Toast.makeText(getActivity(), "No Data Available.",
								Toast.LENGTH_LONG).show();
				}
			});
		}
	}
}
