/*
 * Shows a fixed hostel daily routine in three variants, normal days, Saturday and Sunday, chosen
 * by three buttons. Each variant is a pair of parallel string arrays, times and activities, handed
 * to CustomAdapter. The adapter draws one row per time entry with a cycling colour badge. The
 * normal routine appears when the view is created. Each button swaps in a new adapter and
 * recolours the buttons so the pressed one uses color1 and the other two use desible_blue. Nothing
 * is fetched; all content lives in the arrays below.
 */
package com.miterix.vis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

public class ParentsHostelDailyRoutine extends Fragment {
	SharedPreferences sp,cc;
	ListView listitem;
	int color_pos;
	Button btn_normal,btn_saturday,btn_sunday;
	/**
	 * Eight badge drawables that rows cycle through by position, as in getView below.
	 */
	int colors[] = { R.drawable.clr1, R.drawable.clr2, R.drawable.clr3,
			R.drawable.clr4, R.drawable.clr5, R.drawable.clr6,
			R.drawable.clr7, R.drawable.clr8 };
	Spinner sp_month, sp_year;
	/**
	 * Each time array pairs index for index with the routine array of the same day. CustomAdapter
	 * counts rows from the time array, so each pair must have matching lengths: 17 for normal
	 * days, 17 for Saturday and 18 for Sunday.
	 */
	String[] time_normal = {"5.30 AM", "5.30 am to 6.30 am", "6.30 am to 6.50 am", "6.50 am to 7.00 am", "7.00am to 7.15 am", "7.15 am to 7.30 am", "*7:35 am to 8:45 am", "8.45 am", "9.00 am to 3.45 pm", "3.45 pm to 4.45 pm", "*5.00 pm to 5.50 pm", "5.50 pm to 6.30 pm", "*6.30 pm to 7.30 pm", "7.30 pm to 8.00 pm", "8.00 pm to 8.30 pm", "8.30 pm to 9.30 pm", "9.30 pm"
			
	};
	
	
	String time_saturday[]={ "5.30 AM", "5.30 am to 6.30 am", "6.30 am to 6.50 am", "6.50 am to 7.00 am", "7.00am to 7.15 am", "7.15 am to 7.30 am", "*7:35 am to 8:45 am", "8.45 am", "9.00 am to 1.00 pm", "1.00 pm to 4.30 pm", "4.30 pm to 5.00 pm", "*5.00 pm to 5.50 pm", "5.50 pm to 6.30 pm", "*6.30 pm", "7.30 pm to 8.00 pm", "8.00 pm to 10.00 pm", "10.30 pm."
			
			
	};
	String time_sunday[]={"7.15 am", "7.15 am to 8.15 am", "8.15am to 8.30 am", "8.45 am to 9.00 am", "9.00 am to 9.30 am", "*9.30 am to 11.30 am", "11.30 am to 12.30 pm", "12.30 pm to 1.00 pm", "1.00 pm to 3.30 pm", "3.30 pm to 4.30 pm", "4.30 pm to 5.00. pm", "*5.00 pm to 6.00 pm", "6.00 pm to 6.30 pm", "*6.30 pm to 7.30 pm", "7.30 pm to 8.00 pm", "8.00 pm to 8.30 pm", "8.30 pm to 9.30 pm", "9.30 pm"
			
			
	};
	String note_sunday="Note:-Students of STD: IX, X, Xll, & Xll will have self study session from 9.30 p.m. to 10.30 p.m. and will go to bed at 10.30 p.m.";
	String note_normal="Note:-Students of STD: IX, X, Xll, & Xll will have self study session from 9.30 p.m. to 10.30 p.m. and will go to bed at 10.30 p.m.";
	/**
	 * Activity labels for normal days, in the same order as time_normal.
	 */
	String[] routine_normal = {"(Long Bell) WAKE-UP BELL", "(Short Bell) Brush & Bath", "Pooja.", "Tiding Up The Rooms.", "(Long Bell) Morning Prayer, Checking Of Rooms & Students.", "(Short Bell) Roll Call And Refreshment", "Self Study", "(Long Bell) Go To School.", "Boarding Remains Closed To Students.", "Rest Time.", "(Long Bell) Games.", "(Short Bell) Wash Change & Prayer Time Hanuman Chalisa.", "(Short Bell) Study Class - I", "(Short Bell) Dinner.", "(Short Bell) Watching News (English)", "Self Study From ( V To VIII)", "(Very Long Bell) Wind-Up"
			
	};
	/**
	 * Activity labels for Saturday, in the same order as time_saturday; rows 10 to 16 differ from
	 * the normal day.
	 */
	String[] routine_saturday = {"(Long Bell) WAKE-UP BELL", "(Short Bell) Brush & Bath", "Pooja.", "Tiding Up The Rooms.", "(Long Bell) Morning Prayer, Checking Of Rooms & Students.", "(Short Bell) Roll Call And Refreshment", "Self Study", "(Long Bell) Go To School.", "Boarding Remains Closed To Students.", "Rest Time.", "Canteen.", "(Long Bell) Games.", "(Short Bell) Wash Change & Prayer Time Hanuman Chalisa.", "Movie Time.", "(Short Bell) Dinner.", "Rest Of The Movie.", "Very Long Bell ( Back To Bed)."	
			
			
	};
	/**
	 * Activity labels for Sunday, in the same order as time_sunday; this is the only pair with 18
	 * rows.
	 */
	String[] routine_sunday = {"(Long Bell) WAKE-UP BELL", "(Short Bell) Brush & Bath", "Pooja.", "(Short Bell) Roll Call.", "(Short Bell) Breakfast.", "(Long Bell) Self Study- I.", "Play Time.", "Lunch.", "(Long Bell) Rest Time.", "(Long Bell) Check Time With Matron & Warden.", "(Long Bell) Games", "(Short Bell) Prayer Time Hanuman Chalisa.", "(Long Bell) Study Class - II", "(Short Bell) Dinner", "(Short Bell) Watching News (English)", "Rest Of The Movie.", "Self Study", "Wind-Up"		
			
			
	};
	
	static ArrayAdapter<String> adapter;

	/**
	 * Empty public constructor, which the framework needs in order to recreate the fragment.
	 */
	public ParentsHostelDailyRoutine() {

	}

	int sel_month_id = 0;
	String sel_year_id = "";

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(
				R.layout.parents_hostel_daily_routine, container, false);

		sp = getActivity().getSharedPreferences("LoginData",
				getActivity().MODE_PRIVATE);
		cc = getActivity().getSharedPreferences("CC",
				getActivity().MODE_PRIVATE);
		
		listitem=(ListView)rootView.findViewById(R.id.listitem);
		btn_normal=(Button)rootView.findViewById(R.id.btn_normal);
		btn_saturday=(Button)rootView.findViewById(R.id.btn_saturday);
		btn_sunday=(Button)rootView.findViewById(R.id.btn_sunday);
		
		// The starting state matches a press of the normal button: the normal routine is listed
		// and only btn_normal is highlighted.
		listitem.setAdapter(new CustomAdapter(getActivity(),time_normal,routine_normal));
		
		btn_saturday.setBackgroundColor(getResources().getColor(R.color.desible_blue));
		btn_sunday.setBackgroundColor(getResources().getColor(R.color.desible_blue));
		btn_normal.setBackgroundColor(getResources().getColor(
				R.color.color1));
		// Each button handler takes the same steps for its day. It sets a fresh adapter over that
		// day's arrays, sets the other two buttons to desible_blue and sets itself to color1, so
		// exactly one button looks selected at a time.
		btn_normal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				listitem.setAdapter(new CustomAdapter(getActivity(),time_normal,routine_normal));
				
				btn_saturday.setBackgroundColor(getResources().getColor(R.color.desible_blue));
				btn_sunday.setBackgroundColor(getResources().getColor(R.color.desible_blue));
				btn_normal.setBackgroundColor(getResources().getColor(
						R.color.color1));
				
			}
		});
		btn_saturday.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listitem.setAdapter(new CustomAdapter(getActivity(),time_saturday,routine_saturday));
				
				btn_sunday.setBackgroundColor(getResources().getColor(R.color.desible_blue));
				btn_normal.setBackgroundColor(getResources().getColor(R.color.desible_blue));
				btn_saturday.setBackgroundColor(getResources().getColor(
						R.color.color1));
				
			}
		});
		btn_sunday.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listitem.setAdapter(new CustomAdapter(getActivity(),time_sunday,routine_sunday));
				
				btn_saturday.setBackgroundColor(getResources().getColor(R.color.desible_blue));
				btn_normal.setBackgroundColor(getResources().getColor(R.color.desible_blue));
				btn_sunday.setBackgroundColor(getResources().getColor(
						R.color.color1));
				
			}
		});
		
		listitem.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});
		
		return rootView;
	}

	/**
	 * Adapter over two parallel arrays. getCount uses time.length, and getView reads routine at
	 * the same position, so routine must be at least as long as time. getItem and getItemId return
	 * the position itself rather than row data.
	 */
	public class CustomAdapter extends BaseAdapter {

		private Activity activity;
		private String[] time;
		private String[] routine;
		private LayoutInflater inflater = null;

		public CustomAdapter(Activity context, String[] time, String[] routines) {
			super();
			activity = context;
			this.time = time;
			this.routine = routines;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			return time.length;

		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;

			// Recycled rows are reused; both texts and the badge are set each time, so no value
			// from an earlier position carries over when switching days or scrolling.
			if (convertView == null) {
				vi = inflater.inflate(R.layout.list_row_parents_hostel_routine,
						null);

			}

			ImageView img_view = (ImageView) vi.findViewById(R.id.img_view);
			TextView txt_time = (TextView) vi.findViewById(R.id.txt_time);
			TextView txt_routine = (TextView) vi.findViewById(R.id.txt_routine);
			txt_time.setText(time[position]);
			txt_routine.setText(routine[position]);

			// The badge index is the position modulo 8, which keeps it inside colors. In the
			// 18-row Sunday list, row 17 gives 17 % 8 = 1, the second drawable, the same badge as
			// rows 1 and 9. Rows 0 to 7 take their own index directly.
			if (position > 7) {
				int r = position % 8;
				Log.d("a", r + "");
				color_pos = r;
			} else {
				color_pos = position;
			}

			img_view.setImageDrawable(getResources().getDrawable(
					colors[color_pos]));

			return vi;
		}
	}



}
