/*
 * Loads and shows the photos of one album. onCreate reads the album code that an earlier screen
 * saved and the school flag saved at sign-in, builds that school's album-photos request, and
 * starts GetData. GetData's worker thread fills photos and album_title from the JSON rows. Its
 * onPostExecute, on the main thread, then either titles the screen and attaches PhotoAdapter or
 * shows a toast. PhotoAdapter reads the same photos list, which is complete by the time the
 * adapter is set, and passes each URL to LazyAdapterAlbum.loadImage.
 */
package com.miterix.vis;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The photos of the album whose event_code AlbumImageGrid or ParentsActivityList saved under
 * Album_Detail/Album_Id, in a grid titled with the album's name.
 */
public class ImageGrid2 extends Activity {

	/**
	 * Set in onCreate before GetData starts, and read by doInBackground on the worker thread.
	 */
	private String url = "";
	private ProgressDialog pdialog;
	private String jsonStr = "";

	private static final String TAG_VALIDATION = "validation";
	private static final String TAG_ALBUM_TITLE = "event_name";
	private static final String TAG_PHOTO = "photo";

	SharedPreferences sp, album_detail;
	GridView gd;
	TextView txt_title;
	String album_title;
	List<String> photos;
	/**
	 * Stays null when no row is read: a null response, an empty array, or a JSONException on the
	 * first row.
	 */
	public Boolean b;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grid_image);
		sp = getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		album_detail = getSharedPreferences("Album_Detail", Context.MODE_PRIVATE);

		gd = (GridView) findViewById(R.id.gd);
		txt_title = (TextView) findViewById(R.id.txt_title);
		photos = new ArrayList<String>();

		// With no saved album this is empty, and the request is sent with an empty event_code.
		String album_id = album_detail.getString("Album_Id", "");
		// A request is made only for "borsad" or "khambhat". Any other flag, including an empty
		// one, leaves the grid without an adapter and shows no dialog or toast.
		if (sp.getString("SchoolFlag", "").equals("borsad")) {
			url = "http://photos.example/admin/index.php/webservice/get_album_photos?event_code=" + album_id;
			new GetData().execute();
		} else if (sp.getString("SchoolFlag", "").equals("khambhat")) {
			url = "http://photos.example/khambhat/admin/index.php/webservice/get_album_photos?event_code=" + album_id;
			new GetData().execute();
		}
	}

	/**
	 * Loads the album's photos on a worker thread; the last row's validation decides whether the
	 * grid is shown.
	 */
	private class GetData extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdialog = new ProgressDialog(ImageGrid2.this);
			pdialog.setMessage("Please wait..");
			pdialog.setCancelable(true);
			pdialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			ServiceHandler sh = new ServiceHandler();
			// Passing 1 makes ServiceHandler send a GET; it returns null on a non-200 status or an
			// IOException.
			jsonStr = sh.makeServiceCall(url, 1);

			if (jsonStr != null) {
				try {
					JSONArray jsonarray = new JSONArray(jsonStr);
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject jsonobj = jsonarray.getJSONObject(i);
						// Example: rows with validation true, true, false add two photos but leave
						// b false, so onPostExecute shows the toast and no grid.
						if (jsonobj.getString(TAG_VALIDATION).equals("true")) {
							b = true;
							// Each valid row overwrites the title, so the last valid row's
							// event_name is the one shown.
							album_title = jsonobj.getString(TAG_ALBUM_TITLE);
							photos.add(jsonobj.getString(TAG_PHOTO));
						} else {
							b = false;
						}
					}
				} catch (JSONException e) {
					// Rows read before the bad one keep their photos and their effect on b.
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
			// The dialog is cancelable, so it may already be closed when the task ends.
			if (pdialog.isShowing())
				pdialog.dismiss();

			// b is a boxed Boolean, so the null check avoids an unboxing NullPointerException when
			// no row was read.
			if (b != null && b) {
				txt_title.setText(album_title);
				gd.setAdapter(new PhotoAdapter());
			} else {
				Toast.makeText(ImageGrid2.this, "No Data Available.", Toast.LENGTH_LONG).show();
			}
		}
	}

	/** One grid_cell per photo, each loaded from its URL in the background. */
	public class PhotoAdapter extends BaseAdapter {

		public int getCount() {
			return photos.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View vi = convertView;
			// Recycled cells are reused; loadImage clears the old picture and retags the view, so
			// a late download for another position is not shown.
			if (convertView == null)
				vi = LayoutInflater.from(ImageGrid2.this).inflate(R.layout.grid_cell, parent, false);

			LazyAdapterAlbum.loadImage(photos.get(pos), (ImageView) vi.findViewById(R.id.img));
			return vi;
		}
	}
}
