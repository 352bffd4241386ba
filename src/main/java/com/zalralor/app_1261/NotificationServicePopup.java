/*
 * Shows a push message in a dialog. onCreate reads the notification id, message, title, queue id
 * and action URL from the extras, and falls back to the app name when the title is empty. It then
 * cancels the system notification with that id and opens dialog 0. The dialog's only button first
 * sends a tracking request on a background thread if a queue id is present. It then either
 * finishes, when there is no action URL, or hands the URL to LaunchActionHelper.
 */
package com.zalralor.app_1261;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;

public class NotificationServicePopup extends AbstractActivity {
	public static final String TAG = NotificationServicePopup.class.getName();
	private NotificationManager noteMan;
	private int notificationId;
	private String message;
	private String title;
	private String queueId;
	private String actionUrl;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_service_popup);
        
        LinearLayout windowContainer = (LinearLayout) findViewById(R.id.window_container);
        windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground());
        
		// Bundle.getInt returns 0 when the key is absent, so the cancel below then targets id 0.
		notificationId = extras.getInt(IntentExtras.get("id"));
		message = extras.getString(IntentExtras.get("message"));
		title = extras.getString(IntentExtras.get("title"));
		queueId = extras.getString(IntentExtras.get("queueId"));
		actionUrl = extras.getString(IntentExtras.get("action"));
		
		if(Utils.isEmpty(title))
			title = confMan.getAppName();
		
		// clear the notification
		noteMan = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is cancelled before the dialog opens, so it leaves the tray even if the
		// dialog is dismissed.
		noteMan.cancel(notificationId);
		// show the dialog
		showDialog(0);
		
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		 // The id is ignored, so any dialog request builds this same alert.
		 return new AlertDialog.Builder(this)
		 .setIcon(R.drawable.icon)
		 .setTitle(title)
		 .setMessage(message)
		 .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		            
		        	// Tracking is skipped when queueId is empty. Closing or launching happens
		        	// either way.
		        	if(!Utils.isEmpty(queueId)){
		        		// track open
		        		trackPush();
		        	}
		        	
		        	// go to the url
		        	if(Utils.isEmpty(actionUrl))
		        		finish();	// just close
		        	else {
		        		// Only the helper is created here. Unlike the empty URL case, this branch
		        		// does not call finish.
		        		new LaunchActionHelper(context, actionUrl, AppSections.RECENT_ACTIVITY);
		        	}
		        }
		  })
		  .create();
		 }
	
	private void trackPush(){
		Thread t = ThreadFactory.newThread(new Runnable(){
			public void run(){
				// A queueId of "17" gives the event name "queue-17", sent under the "Push"
				// category.
				String eventName = StringHelper.build("queue-", queueId);
				String url =  confMan.getTrackUrl("Push",eventName);
		  		// The response string is discarded, and nothing is reported back to the dialog.
		  		HttpClient httpClient = HttpClient.getInstance(AppContext.get());
		  		httpClient.makeHttpGetRequestGetString(url);
			}	
		}, StringHelper.build(TAG, "->", "trackPush()"));
	  	t.start();
	}
	
}
