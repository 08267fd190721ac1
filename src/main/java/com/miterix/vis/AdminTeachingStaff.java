/*
 * Shows a staff screen with a list, a back image and a long-press dialog. onCreate builds a staff
 * service URL from the saved login, makes the back image close the screen, and makes a long press
 * on any list row call showDialog. showDialog opens a full-screen translucent dialog that its
 * cancel image dismisses. CustomAdapter fills each row from three parallel arrays (drawable ids,
 * names, details), indexed by row position.
 */
package com.miterix.vis;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class AdminTeachingStaff extends Activity{

	private static String url = "";
	private static final String TAG_NAME = "Name";
	private static final String TAG_CATEGORY = "staff_category";
	private static final String TAG_ID = "Id";

	// Given the static keyword, this member data will persist
	private static String jsonStr = "";
	ImageView img_back, img_cancel;
	SharedPreferences sp;
	Dialog dialog;
	ListView listoptions;
	ArrayList<HashMap<String, String>> staff;
	CustomAdapter adapter;
	TextView txt_photocaption, txt_username;

	String[] ecategory, eid;
	private ProgressDialog pdialog;

	String name[] = { "Alex Morgan", "Jordan Blake",
			"Casey Reed", "Taylor Quinn", "Riley Brooks", "Morgan Hale" };

	String desc[] = { "Social Studies", "Maths",
			"Science", "English", "Social Science", "SEO" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, because Android refuses window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.admin_teaching_staff);

		sp = getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		// Uri.encode escapes the stored username and password, so characters such as & or = cannot
		// break the query string; missing preferences become empty strings.
		url = "http://203.0.113.10/VIS/jaxrs/staff?username=" + Uri.encode(sp.getString("Username", ""))
				+ "&password=" + Uri.encode(sp.getString("Password", ""));

		listoptions = (ListView) findViewById(R.id.listoptions);
		img_back = (ImageView) findViewById(R.id.img_back);

		listoptions
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						showDialog();
						// Returning true consumes the long press, so it is not also delivered as a
						// normal item click.
						return true;
					}
				});

		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void showDialog() {
		// Each call creates a new Dialog and replaces the field, and the cancel listener dismisses
		// whatever the field holds when it is clicked.
		dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.admin_staff_dialog);
		dialog.show();

		// The lookup goes through the dialog's own content, so it only works after the dialog's
		// setContentView above.
		img_cancel = (ImageView) dialog.findViewById(R.id.img_cancel);

		img_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	public class CustomAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;
		private Context activity;
		int[] dps;
		String[] names;
		String[] details;

		public CustomAdapter(Class<AdminTeachingStaff> class1, int dpList[],
				String name[], String desc[]) {
		}

		/**
		 * The three arrays are parallel: getCount uses dps, so names and desc must be at least as
		 * long as dp, or getView throws ArrayIndexOutOfBoundsException.
		 */
		public CustomAdapter(Context a, int[] dp, String name[], String desc[]) {
			activity = a;
			dps = dp;
			names = name;
			details = desc;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return dps.length;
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
			// A recycled row is reused as is, and a new one is inflated only when the list has
			// none to offer.
			if (convertView == null)
				vi = inflater.inflate(R.layout.list_row_admin_teaching, null);
			TextView txt_name = (TextView) vi.findViewById(R.id.txt_name);
			TextView txt_detail = (TextView) vi.findViewById(R.id.txt_detail);

			ImageView img_pic = (ImageView) vi.findViewById(R.id.img_pic);
			// Each dps entry must be a drawable resource id, which getDrawable resolves for the
			// row's picture.
			img_pic.setImageDrawable(getResources().getDrawable(dps[position]));
			txt_name.setText(names[position]);
			txt_detail.setText(details[position]);
			return vi;
		}
	}
}
