/*
 * Composes a message to one user, posts it and closes on success. onCreate reads the user and the
 * optional parent id from the extras and labels the screen as a new message or a reply. send()
 * posts the trimmed body on a background thread and handles the answer on the UI thread through
 * the handler.
 */
package com.zalralor.app_1261;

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
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.MoroToast;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes a private message to a fan, or a reply in a thread (parentId); sent, the screen closes.
 */
public class DirectMessaging extends AbstractFragmentActivity {
	public static final String TAG = DirectMessaging.class.getName();

	private String userId;
	private String parentId;
	private EditText body;
	private View progress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compose);
		configActionBar(getString(R.string.messaging));
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		userId = extras.getString(IntentExtras.get("userId"));
		parentId = extras.getString(IntentExtras.get("parentId"));
		// A missing or empty parent id becomes "0", which both picks the new-message title and
		// goes into the post URL as the parent.
		if (Utils.isEmpty(parentId)) {
			parentId = "0";
		}
		ViewBuilder.titleText((TextView) findViewById(R.id.title), getString(parentId.equals("0") ? R.string.new_message : R.string.post_reply));
		body = (EditText) findViewById(R.id.post_comment_text);
		progress = findViewById(R.id.progress_component_large);
		ViewBuilder.button((Button) findViewById(R.id.submit_button), getString(R.string.post), new Runnable() {
			public void run() {
				send();
			}
		});
	}

	private void send() {
		final String text = body.getText().toString().trim();
		// Text that is empty after trimming, e.g. only spaces, is refused before any request.
		if (text.length() == 0) {
			MoroToast.makeText(R.string.empty_message, Toast.LENGTH_SHORT);
			return;
		}
		progress.setVisibility(View.VISIBLE);
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("body", text));
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				// The user and the parent travel in the URL; the body is the only form field.
				final String result = HttpClient.getInstance(context).postRequest(confMan.getMessagesPostUrl(userId, parentId), params);
				handler.post(new Runnable() {
					public void run() {
						progress.setVisibility(View.GONE);
						// Only a null answer counts as failure here, and the screen stays open for
						// another try; any other answer, even an empty one, closes it.
						if (result == null) {
							MoroToast.makeText(R.string.could_not_post, Toast.LENGTH_SHORT);
						} else {
							MoroToast.makeText(R.string.message_sent, Toast.LENGTH_SHORT);
							finish();
						}
					}
				});
			}
		}, StringHelper.build(TAG, "->send()")).start();
	}
}
