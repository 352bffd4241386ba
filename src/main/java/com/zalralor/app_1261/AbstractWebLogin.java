package com.zalralor.app_1261;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.ViewBuilder;

/**
 * Base for signing in to a service through its web page: the page loads in a web view, the
 * subclass's client catches the redirect that carries the token, login() verifies it with the
 * backend, and handleLoginResult() closes the screen with the result the caller waits for.
 */
public abstract class AbstractWebLogin extends AbstractActivity {
	protected PreferenceManager prefMan;
	protected View progress;
	protected String loginResult;
	protected WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses record the sign-in state through this instance once the backend accepts the
		// token.
		prefMan = new PreferenceManager();
		setContentView(R.layout.web_container);
		ViewBuilder.windowBackground(findViewById(R.id.container));
		progress = findViewById(R.id.progress_component_large);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// The client is set before loadUrl, so even the first redirect from the sign-in page
		// passes through getWebClient().
		webView.setWebViewClient(getWebClient());
		((RelativeLayout) findViewById(R.id.webview_wrapper)).addView(webView,
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		// Shown before the page starts loading; the subclass's client hides it again.
		progress.setVisibility(View.VISIBLE);
		webView.loadUrl(getLoginUrl());
	}

	/** The service's sign-in page. */
	protected abstract String getLoginUrl();

	/** Verifies the token the page gave with the backend, then calls handleLoginResult on the UI thread. */
	protected abstract void login();

	/**
	 * Reads loginResult, which login() fills in; it runs on the UI thread because it touches views
	 * and finishes the screen.
	 */
	protected abstract void handleLoginResult();

	/** Catches the redirect that carries the token. */
	protected abstract WebViewClient getWebClient();
}
