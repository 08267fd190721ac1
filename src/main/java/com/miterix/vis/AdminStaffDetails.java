/*
 * Shows a staff-details menu fragment with two text entries. Tapping the teaching entry opens
 * AdminTeachingStaffNew, and tapping the non-teaching entry opens AdminNonTeachingStaffNew.
 */
package com.miterix.vis;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class AdminStaffDetails extends Fragment{

	ListView	listitem;
	SharedPreferences sp;
	
	TextView txt_teaching,txt_nonteaching,txt_username,txt_photocaption;
	
	String[] names={"Vikram Nair","Isha Menon","Tara Bose","Meera Pillai","Riya Saxena","Karan Malhotra","Diya Kapoor","Neha Sinha"};
	
	
	
	ArrayAdapter<String> adapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.admin_staff_details,
				container, false);
		// Read here, but neither click handler below uses these preferences. The opened activities
		// read LoginData on their own.
		sp = getActivity().getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		
		txt_nonteaching=(TextView) rootView.findViewById(R.id.txt_nonteaching);
		txt_teaching=(TextView) rootView.findViewById(R.id.txt_teaching);
		
		// Each tap starts a new activity with an explicit Intent and passes no extras, so the
		// target screen loads everything it shows by itself.
		txt_teaching.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), AdminTeachingStaffNew.class));
			}
		});
		
		txt_nonteaching.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), AdminNonTeachingStaffNew.class));
			}
		});
		
	return rootView;

}
}
