/*
 * Shows one venue handed in through the intent extras and checks the user in there. The venue row
 * is rebuilt from two string lists, its name and address fill the detail layout, and the service
 * type is shown capitalized. The check-in button posts a token and the current coordinates to the
 * backend URL for the service and venue on a worker thread. Success closes the screen, and failure
 * leaves it open for another try.
 */
package com.zalralor.app_1261;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.constants.IntentExtras;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractFragmentActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.LocationHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.MoroToast;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * A venue of a check-in service (its row handed in as keys and values): name and address, and the
 * check-in, posted to the backend for the service.
 */
public class VenuePreview extends AbstractFragmentActivity {
	public static final String TAG = VenuePreview.class.getName();

	private DataRow venue;
	private String serviceType;
	private View progress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_view);
		configActionBar(getString(R.string.check_in));
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		venue = new DataRow(extras.getStringArrayList(IntentExtras.get("keys")), extras.getStringArrayList(IntentExtras.get("values")));
		serviceType = extras.getString(IntentExtras.get("type"));
		progress = findViewById(R.id.progress_component_large);
		ViewBuilder.titleTextLarge((TextView) findViewById(R.id.title), venue.getValue("name"));
		ViewBuilder.bodyText((TextView) findViewById(R.id.body), venue.getValue("address"));
		ViewBuilder.infoText((TextView) findViewById(R.id.timestamp), StringHelper.capitalize(serviceType));
		Button checkin = (Button) findViewById(R.id.primary_button);
		checkin.setVisibility(View.VISIBLE);
		ViewBuilder.button(checkin, getString(R.string.check_in), new Runnable() {
			public void run() {
				checkIn();
			}
		});
	}

	private void checkIn() {
		PreferenceManager prefMan = new PreferenceManager();
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The service type picks the stored token. A type equal to the literal, in any
		// capitalization, reads renren_token, and every other type, null included, reads token.
		params.add(new BasicNameValuePair("token", prefMan.getStringPreference(
				"renren".equalsIgnoreCase(serviceType) ? "renren_token" : "token")));
		// Coordinates are read once here, on the UI thread, so the post carries the position at
		// the moment of tapping.
		params.add(new BasicNameValuePair("lat", Double.toString(LocationHelper.getLat())));
		params.add(new BasicNameValuePair("lon", Double.toString(LocationHelper.getLon())));
		progress.setVisibility(View.VISIBLE);
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				final String result = HttpClient.getInstance(context).postRequest(
						confMan.getCheckinCheckinUrl(serviceType, venue.getValue("id")), params);
				handler.post(new Runnable() {
					public void run() {
						progress.setVisibility(View.GONE);
						// A null answer from postRequest counts as failure. Any other answer,
						// whatever its body, counts as a check-in and finishes the activity.
						if (result == null) {
							MoroToast.makeText(R.string.could_not_post, Toast.LENGTH_SHORT);
						} else {
							MoroToast.makeText(R.string.checked_in, Toast.LENGTH_SHORT);
							finish();
						}
					}
				});
			}
		}, StringHelper.build(TAG, "->checkIn()")).start();
	}
}
