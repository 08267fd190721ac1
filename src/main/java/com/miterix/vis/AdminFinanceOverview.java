/*
 * Shows a finance menu with two text entries, one opening the fee report and the other the expense
 * report, each as its own activity.
 */
package com.miterix.vis;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class AdminFinanceOverview extends Fragment {

	// Getting username password from SP variable
	SharedPreferences sp;

	ImageView img_back;
	TextView txt_username;
	TextView txt_photocaption;
	TextView txt_feereport;
	TextView txt_expensereport;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.admin_finance_overview,container, false);
		

		sp = getActivity().getSharedPreferences("LoginData",MainActivity.MODE_PRIVATE);
		
		txt_feereport = (TextView) rootView.findViewById(R.id.txt_feereport);
		txt_expensereport = (TextView) rootView.findViewById(R.id.txt_expensereport);
	
		// Both report screens have a back image that calls finish, which returns the user to this
		// menu.
		txt_feereport.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(),AdminFeeReport.class));
			}
		});
		
		txt_expensereport.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),AdminExpenseReport.class));
			}
		});
		
		return rootView;

	}

}
