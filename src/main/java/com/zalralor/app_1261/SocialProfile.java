/*
 * Builds a web view at runtime and loads the profile URL for the handle from the extras into it.
 * The large progress indicator hides once the page finishes loading, and the handle, prefixed with
 * "@", titles the action bar.
 */
package com.zalralor.app_1261;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractFragmentActivity;
import com.zalralor.helpers.ViewBuilder;

/**
 * A Twitter user's profile page (by user id or username), shown in a web view.
 */
public class SocialProfile extends AbstractFragmentActivity {
	public static final String TAG = SocialProfile.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_container);
		// The username extra wins, and the user id is read only when no username was passed.
		// Whichever value is found goes to the same URL builder below.
		String user = extras.getString(IntentExtras.get("username"));
		if (user == null) {
			user = extras.getString(IntentExtras.get("userId"));
		}
		configActionBar("@" + user);
		ViewBuilder.windowBackground(findViewById(R.id.container));
		final View progress = findViewById(R.id.progress_component_large);
		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				progress.setVisibility(View.GONE);
			}
		});
		((RelativeLayout) findViewById(R.id.webview_wrapper)).addView(webView,
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		// Progress is made visible before loadUrl, so the onPageFinished callback set above is
		// what hides it.
		progress.setVisibility(View.VISIBLE);
		webView.loadUrl(confMan.getTwitterAccountUrlByUsername(user));
	}
}
