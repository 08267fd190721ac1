package com.miterix.vis;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Holds the push-registration endpoints and the broadcast constants shared by the app.
 */
public final class CommonUtilities {
	/**
	 * Registration endpoint of the registration server.
	 */
	static final String SERVER_URL = "http://school.example/admin/index.php/webservice/resiration_id";

	static final String SERVER_URL_KHAMBHAT = "http://school.example/khambhat/admin/index.php/webservice/resiration_id";
	
	/**
	 * Picks the registration endpoint from SchoolFlag in LoginData. A missing or unknown flag
	 * returns an empty string.
	 */
	static String getURL(Context context)
	{
			SharedPreferences sp;
			sp = context.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
			if(sp.getString("SchoolFlag", "").toString().equals("borsad"))
			{
				return SERVER_URL;
			}
			
			else if(sp.getString("SchoolFlag", "").toString().equals("khambhat"))
			{
				return SERVER_URL_KHAMBHAT;
			}
			
			return "";
	}
	
	/**
	 * Google API project id registered to use GCM.
	 */
	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Tag used on log messages.
	 */
	static final String TAG = "VIS";

	/**
	 * Intent used to display a message in the screen.
	 */
	static final String DISPLAY_MESSAGE_ACTION = "com.shemford.DISPLAY_MESSAGE";

	/**
	 * Intent's extra that contains the message to be displayed.
	 */
	static final String EXTRA_MESSAGE = "message";

	/**
	 * Notifies UI to display a message.
	 * 
	 * @param context
	 *            application's context.
	 * @param message
	 *            message to be displayed.
	 */
	static void displayMessage(Context context, String message) {
		// Only receivers registered for DISPLAY_MESSAGE_ACTION get this broadcast. They read the
		// text from the EXTRA_MESSAGE extra.
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}
}
