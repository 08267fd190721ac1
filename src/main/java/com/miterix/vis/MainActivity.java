/*
 * Builds the navigation list from the user type that sign-in saved in the "CC" preferences. It
 * pairs a string array of titles with an array of Fragment classes at the same indices. A tap
 * creates the class at that position, swaps it into frame_container, and hides the list; the
 * action bar's home button shows the list again. Each title array must match its class array in
 * length and order, or taps open the wrong screen or fail with an index error.
 */
package com.miterix.vis;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class MainActivity extends Activity {

	ListView list_slidermenu;
	String[] navMenuTitles;
	/**
	 * Each class must be a Fragment subclass with a public no-argument constructor, because
	 * displayView creates it by reflection.
	 */
	Class<?>[] navMenuScreens;
	SharedPreferences cc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		cc = getSharedPreferences("CC", MODE_PRIVATE);

		// both sign-ins store the type of the user who just signed in as "User_Type"
		String user_type = cc.getString("User_Type", "");
		// Type "1" selects the admin arrays, "2" the teacher arrays, and "3" the student arrays.
		if (user_type.equals("1")) {
			navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items_admin);
			navMenuScreens = new Class<?>[] { AdminFinanceOverview.class, AdminStaffDetails.class,
					AdminStudentStrenght.class, AdminNotification.class, AdminFeedback.class };
		} else if (user_type.equals("2")) {
			navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items_teacher);
			navMenuScreens = new Class<?>[] { TeacherAttendance.class, TeacherCircular.class,
					TeacherExam.class, TeacherHealth.class, TeacherFeedback.class };
		} else if (user_type.equals("3")) {
			navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items_student);
			navMenuScreens = new Class<?>[] { StudentAttendance.class, StudentEventSchedule.class,
					StudentExamSchedule.class, StudentFeeStatus.class, StudentHealth.class,
					StudentNotification.class, StudentProgress.class, StudentFeedback.class };
		} else {
			// Any other value, including the empty default when nothing was saved, gets the
			// parents' 16 screens.
			Class<?>[] parents = { ParentsProfile.class, ParentsAttendance.class, ParentsTimetable.class,
					ParentsHomework.class, ParentsExamSchedules.class, ParentsResults.class,
					ParentsProgress.class, ParentsSyllabus.class, ParentsFeeStatus.class,
					ParentsHolidayList.class, ParentsEventSchedule.class, ParentsActivityList.class,
					AlbumImageGrid.class, ParentsFoodMenu.class, ParentsMessageList.class,
					ParentsFeedback.class };
			// Boarding adds the three hostel screens after the 16 parent screens, at indices 16 to
			// 18, so the boarding title array must list them last and in that order.
			if (cc.getString("Boarding", "").equals("Yes")) {
				navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items_parents_boarding);
				navMenuScreens = new Class<?>[parents.length + 3];
				System.arraycopy(parents, 0, navMenuScreens, 0, parents.length);
				navMenuScreens[parents.length] = ParentsHostelDailyRoutine.class;
				navMenuScreens[parents.length + 1] = ParentsHostelExeatBoarders.class;
				navMenuScreens[parents.length + 2] = ParentsHostelFoodMenu.class;
			} else {
				navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items_parents);
				navMenuScreens = parents;
			}
		}

		list_slidermenu = (ListView) findViewById(R.id.list_slidermenu);
		list_slidermenu.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item,
				R.id.title, navMenuTitles));
		list_slidermenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				displayView(position);
			}
		});

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
	}

	/**
	 * Puts the screen of the picked menu item in frame_container and hides the menu.
	 */
	private void displayView(int position) {
		try {
			// A class that is not a Fragment, or cannot be created, and a position past the array
			// all end up rethrown below as a RuntimeException.
			Fragment fragment = (Fragment) navMenuScreens[position].newInstance();
			getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		list_slidermenu.setItemChecked(position, true);
		setTitle(navMenuTitles[position]);
		// Hiding the list leaves the chosen screen in view until the home button brings the list
		// back.
		list_slidermenu.setVisibility(View.GONE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// This is the action-bar home button enabled at the end of onCreate.
		if (item.getItemId() == android.R.id.home) {
			list_slidermenu.setVisibility(View.VISIBLE);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
