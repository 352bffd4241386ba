/*
 * Offers the unlock methods a locked item's lock type allows and reports success to the screen
 * that started it. onCreate reads the item's ids and texts from the extras, presets a cancelled
 * result, and shows the e-mail field, the share button or both. An accepted e-mail post and a
 * finished share both end in unlock(), which records the unlock with LockedContentManager, sets
 * RESULT_OK with the starting intent and closes the screen.
 */
package com.zalralor.app_1261;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.constants.IntentExtras;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractFragmentActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.LockedContentManager;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.ShareActionHelper;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Validator;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.userActions.OnShareClickListener;
import com.zalralor.userActions.OnUserActionSharing;
import com.zalralor.views.MoroToast;
import com.zalralor.views.ThreadedImageView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlocks a locked item the way its lock asks: an e-mail sign-up ("e4m"), a share ("share"), or
 * either ("e4m_share"). Only a sign-up the backend accepted, or a share that was made, unlocks it;
 * the result is then RESULT_OK for the screen that waits for it.
 */
public class ContentUnlock extends AbstractFragmentActivity implements OnUserActionSharing {
	public static final String TAG = ContentUnlock.class.getName();

	private String guid, groupId, section, lockType;
	private EditText email;
	private TextView error;
	private View progress;
	private OnShareClickListener shareListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_unlock);
		configActionBar(getString(R.string.unlock));
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		guid = extras.getString(IntentExtras.get("guid"));
		groupId = extras.getString(IntentExtras.get("groupId"));
		section = extras.getString(IntentExtras.get("section"));
		lockType = extras.getString(IntentExtras.get("lockType"));
		progress = findViewById(R.id.progress_component_large);
		error = (TextView) findViewById(R.id.error_msg);
		ThreadedImageView image = (ThreadedImageView) findViewById(R.id.header_image);
		image.init(null, null, 120, 120);
		image.setImageUrl(extras.getString(IntentExtras.get("image")));
		ViewBuilder.titleTextLarge((TextView) findViewById(R.id.title), extras.getString(IntentExtras.get("subTitle")));
		ViewBuilder.bodyText((TextView) findViewById(R.id.body), extras.getString(IntentExtras.get("title")));
		ViewBuilder.infoText((TextView) findViewById(R.id.timestamp), extras.getString(IntentExtras.get("description")));
		// Preset so that leaving by back, or by any path that never reaches unlock(), reports
		// RESULT_CANCELED.
		setResult(RESULT_CANCELED);

		// The prefix and suffix tests let "e4m_share" match both blocks, "e4m" only this one and
		// "share" only the next; a null or other lock type shows neither button.
		if (lockType != null && lockType.startsWith("e4m")) {
			email = (EditText) findViewById(R.id.email);
			email.setVisibility(View.VISIBLE);
			Button submit = (Button) findViewById(R.id.submit_button);
			submit.setVisibility(View.VISIBLE);
			ViewBuilder.button(submit, getString(R.string.unlock_with_email), new Runnable() {
				public void run() {
					submitEmail();
				}
			});
		}
		if (lockType != null && lockType.endsWith("share")) {
			// The listener is given this activity, whose onItemShared unlocks the item once a
			// share is made.
			shareListener = new OnShareClickListener(guid, this);
			shareListener.setItemTitle(extras.getString(IntentExtras.get("subTitle")));
			shareListener.setMessageBody(ShareActionHelper.makeShareEmailBody(extras.getString(IntentExtras.get("subTitle"))));
			shareListener.setSocialOnly(true);
			Button share = (Button) findViewById(R.id.share_btn);
			share.setVisibility(View.VISIBLE);
			ViewBuilder.button(share, getString(R.string.unlock_with_share), new Runnable() {
				public void run() {
					shareListener.execute();
				}
			});
		}
	}

	private void submitEmail() {
		final String address = email.getText().toString().trim();
		// An address that fails validation shows the inline error and sends nothing; a valid one
		// hides any earlier error before posting.
		if (!Validator.validateEmailAddress(address)) {
			error.setText(R.string.error_invalid_email);
			error.setVisibility(View.VISIBLE);
			return;
		}
		error.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", address));
		params.add(new BasicNameValuePair("guid", guid));
		params.add(new BasicNameValuePair("section", section));
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				// The post runs on its own thread and its answer is handled on the UI thread
				// through the handler. An empty or null answer keeps the item locked and the
				// screen open.
				final String result = HttpClient.getInstance(context).postRequest(confMan.getSubmitEmailUrl(), params);
				handler.post(new Runnable() {
					public void run() {
						progress.setVisibility(View.GONE);
						if (Utils.isEmpty(result)) {
							MoroToast.makeText(R.string.could_not_post, Toast.LENGTH_SHORT);
						} else {
							unlock("e4m");
						}
					}
				});
			}
		}, StringHelper.build(TAG, "->submitEmail()")).start();
	}

	@Override
	public void onItemShared() {
		unlock("share");
	}

	private void unlock(String method) {
		// A non-numeric guid is recorded as "0"; the method name ("e4m" or "share") records how
		// the item was unlocked.
		LockedContentManager.getInstance().unlockItem(Utils.isNumeric(guid) ? guid : "0", groupId, section, method);
		MoroToast.makeText(R.string.unlocked, Toast.LENGTH_SHORT);
		// Returning the starting intent gives the caller back the extras it sent, such as the
		// guid, along with the OK result.
		setResult(RESULT_OK, getIntent());
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 203: back from signing in to share; the share goes on once signed in.
		if (requestCode == 203 && shareListener != null && new PreferenceManager().isLoggedIn()) {
			shareListener.execute();
		}
	}
}
