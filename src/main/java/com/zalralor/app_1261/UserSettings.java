/*
 * Shows and edits the user's profile and push choice. On create it loads the account feed through
 * DataAccess and fills the nickname and status fields from its first row, with the progress view
 * covering the wait. Saving posts the nickname and then the status on a worker thread and reports
 * the outcome through the activity's handler on the UI thread. The push checkbox writes its choice
 * to preferences and registers or unregisters with C2DM at once.
 */
package com.zalralor.app_1261;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.c2dm.C2DMessaging;
import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.framework.AbstractFragmentActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.MoroToast;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's preferences: the nickname and status other fans see (kept on the backend), and
 * whether push notifications come.
 */
public class UserSettings extends AbstractFragmentActivity {
	public static final String TAG = UserSettings.class.getName();

	private PreferenceManager prefMan;
	private EditText nickname, status;
	private View progress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_settings);
		configActionBar(getString(R.string.preferences));
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		prefMan = new PreferenceManager();
		progress = findViewById(R.id.progress_component_large);
		ViewBuilder.titleText((TextView) findViewById(R.id.title), getString(R.string.profile));
		nickname = (EditText) findViewById(R.id.name);
		status = (EditText) findViewById(R.id.post_comment_text);
		ViewBuilder.button((Button) findViewById(R.id.submit_button), getString(R.string.save), new Runnable() {
			public void run() {
				save();
			}
		});
		CheckBox push = (CheckBox) findViewById(R.id.push_notifications);
		// Checked only when the user has not declined and C2DM holds a non-empty registration id,
		// so after switching on, the box reopens unchecked until registration has produced an id.
		push.setChecked(!prefMan.getBooleanPreference("declined_push") && !Utils.isEmpty(C2DMessaging.getRegistrationId(context)));
		push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean on) {
				// Stored inverted: unchecking writes true, which keeps the box unchecked on later
				// visits whatever registration id remains.
				prefMan.setBooleanPreference("declined_push", !on);
				if (on) {
					C2DMessaging.register(context, "push-sender@sender.example");
				} else {
					C2DMessaging.unregister(context);
				}
			}
		});
		// Shown until onDataReady or onDataError hides it. Passing fresh as true asks the network
		// first, and DataAccess answers from its disk copy only when that fetch fails.
		progress.setVisibility(View.VISIBLE);
		DataAccess.getInstance().getData(confMan.getUserAccountUrl(), true, AppSections.USER_ACCOUNT, this);
	}

	@Override
	public void onDataReady(Object data) {
		progress.setVisibility(View.GONE);
		if (!((AbstractDataRowModel) data).getData().isEmpty()) {
			nickname.setText(((AbstractDataRowModel) data).getData().get(0).getValue("nickname"));
			status.setText(((AbstractDataRowModel) data).getData().get(0).getValue("status"));
		}
	}

	@Override
	public void onDataError(Exception e) {
		progress.setVisibility(View.GONE);
	}

	private void save() {
		// Trimmed first, so a name of only spaces, such as three blanks, becomes empty and is
		// refused with a toast before anything is posted.
		final String name = nickname.getText().toString().trim();
		if (name.length() == 0) {
			MoroToast.makeText(R.string.error_name_required, Toast.LENGTH_SHORT);
			return;
		}
		final List<NameValuePair> profile = new ArrayList<NameValuePair>();
		profile.add(new BasicNameValuePair("nickname", name));
		final List<NameValuePair> statusParams = new ArrayList<NameValuePair>();
		statusParams.add(new BasicNameValuePair("body", status.getText().toString().trim()));
		progress.setVisibility(View.VISIBLE);
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				HttpClient http = HttpClient.getInstance(context);
				// The two posts run in sequence. Because of the short-circuit, a null answer to
				// the profile update skips the status post, and the single toast reports failure
				// for both.
				final boolean ok = http.postRequest(confMan.getUserProfileUpdateUrl(), profile) != null
						&& http.postRequest(confMan.getStatusPostUrl(), statusParams) != null;
				// Views may only be touched on the UI thread, so hiding the progress and the toast
				// go through the handler.
				handler.post(new Runnable() {
					public void run() {
						progress.setVisibility(View.GONE);
						MoroToast.makeText(ok ? R.string.saved : R.string.could_not_post, Toast.LENGTH_SHORT);
					}
				});
			}
		}, StringHelper.build(TAG, "->save()")).start();
	}
}
