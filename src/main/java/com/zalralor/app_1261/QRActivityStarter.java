/*
 * Resolves a url through the HTTP client, then either launches the resulting action as an unlock
 * or shows a dead-link toast, all within the constructor.
 */
package com.zalralor.app_1261;

import android.content.Context;
import android.widget.Toast;

import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.views.MoroToast;

public class QRActivityStarter {

	public static final String TAG = QRActivityStarter.class.getName();

	public QRActivityStarter(String url, Context ctx) {
		HttpClient httpClient = HttpClient.getInstance(ctx);
		String finalUrl = httpClient.executeHttpMethod(url);
		// An empty result is treated as a dead link and shows the toast instead of launching.
		if (!Utils.isEmpty(finalUrl))
			new LaunchActionHelper(ctx, finalUrl, "unlock");
		else
			MoroToast.makeText(R.string.link_dead, Toast.LENGTH_LONG);
	}
}
