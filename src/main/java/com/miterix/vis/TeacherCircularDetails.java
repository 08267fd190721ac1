/*
 * Shows a single notice that the list fragment's click handler stored in the "Noti_Data"
 * preferences. onCreate reads the date, title and description, applies the Tahoma font and sets
 * them on three text views. The back image simply finishes the activity.
 */
package com.miterix.vis;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class TeacherCircularDetails extends Activity {
	
		ListView listoptions;
		static ArrayAdapter<String> adapter;
		TextView txt_title,txt_date,txt_detail;
		SharedPreferences sp,cc,noti_data;
		ArrayList<HashMap<String, String>> First;
		String date, title, desc;
		ImageView img_cancel,img_back;
		String name =																		
				"The budget and the mid-range segments are now stacked with a number of smartphones with respectable camera units and while they might not offer you superior DSLR like quality, there still are some which have quite impressive cameras. Here are the best and recommended smartphones available from Rs. 6,000 to Rs.20,000 which not only feature a quality camera but a decent performance package as well."
				+ "The budget and the mid-range segments are now stacked with a number of smartphones with respectable camera units and while they might not offer you superior DSLR like quality, there still are some which have quite impressive cameras. Here are the best and recommended smartphones available from Rs. 6,000 to Rs.20,000 which not only feature a quality camera but a decent performance package as well. ";
		Dialog dialog;
		@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // Window features must be requested before setContentView; Android throws if this is
	        // called after content is added.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.teacher_notice_board_details);
	        sp = getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		    cc = getSharedPreferences("CC", Context.MODE_PRIVATE);
		    noti_data = getSharedPreferences("Noti_Data", Context.MODE_PRIVATE);
		 
		   	
		    txt_detail = (TextView)findViewById(R.id.txt_desc);
		    txt_title = (TextView)findViewById(R.id.txt_title);
		    txt_date = (TextView)findViewById(R.id.txt_date);
		    img_back = (ImageView)findViewById(R.id.img_back);
                      
		    // These keys match the ones TeacherCircular writes on a tap. If a key is absent, the
		    // view shows an empty string.
		    date = noti_data.getString("Date", "").toString();
			title = noti_data.getString("Title", "").toString();
			desc = noti_data.getString("Desc", "").toString();
	
			Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/Tahoma.ttf");
			txt_detail.setTypeface(tf);
			txt_title.setTypeface(tf);
			txt_date.setTypeface(tf);
	
			txt_detail.setText(desc);
			txt_title.setText(title);
			txt_date.setText(date);
			
			// Finishing returns to the activity that hosts the notice list.
			img_back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		    
			

	    }
}
