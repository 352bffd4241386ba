/*
 * Handles Foursquare sign-in inside a WebView. When a loading URL contains "access_token=", the
 * text after it is saved as the "token" preference and the "isLoggedInFoursquare" flag is set.
 * login() then fetches the verify URL for that token on a new thread and posts handleLoginResult
 * to the handler. A non-empty response hides the progress view, shows a toast and finishes with
 * result code 109.
 */
package com.zalralor.app_1261;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalralor.factory.ThreadFactory;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.views.MoroToast;

public class FoursquareLogin extends AbstractWebLogin {
	public static final String TAG = FoursquareLogin.class.getName();
	
	@Override
	protected String getLoginUrl() {		
		return confMan.getFoursquareLoginUrl();
	}

	@Override
	protected void login() {
		Runnable loginRunnable = new Runnable() {
			@Override
			public void run() {
				HttpClient httpClient = HttpClient.getInstance(context);				
				String url = confMan.getFoursquareVerifyUrl(prefMan.getStringPreference("token"));
				// loginResult is written on the worker thread and read only by the runnable posted
				// below, after this assignment.
				loginResult = httpClient.makeHttpGetRequestGetString(url);

				handler.post(new Runnable() {					
					@Override
					public void run() {
						handleLoginResult();
					}
				});
			}
		};
		
		ThreadFactory.newThread(loginRunnable, StringHelper.build(TAG, "->", "loginFoursquare()")).start();
	}

	@Override
	protected void handleLoginResult() {
		// An empty or missing response leaves the screen open and the progress view unchanged.
		if (!Utils.isEmpty(loginResult)) {
			progress.setVisibility(View.GONE);					
			MoroToast.makeText(R.string.logged_in_msg, Toast.LENGTH_SHORT, 215132);
			setResult(109, getIntent());
			finish();
		}					
	}

	@Override
	protected WebViewClient getWebClient() {
		return new WebViewClientImpl();
	}
	
	private final class WebViewClientImpl extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load each URL itself.
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// When the redirect target uses the www host, that host is rewritten without the www
			// prefix and the page is reloaded, and super.onPageStarted is skipped for this load.
			if (url.contains("redirect_uri=https://www.appvendor.example") && url.contains("www.appvendor.example")) {
				url = url.replace("www.appvendor.example", "appvendor.example");
				view.loadUrl(url);
			}
			else{
				if (url.contains("/services/foursquareconnect")) {
					progress.setVisibility(View.VISIBLE);
				}

				if (didLogin(url)) {
					try {
						// Cookies are cleared once a token is captured, and a failure here is only
						// logged.
						CookieManager.getInstance().removeAllCookie();
						CookieManager.getInstance().removeSessionCookie();
					} catch (Exception e) {
						Logger.logd(TAG, "Unable to remove FOURSQUARE webView cookies");
					}

					// didLogin has just set this flag, so login runs whenever a token was found.
					if (prefMan.getBooleanPreference("isLoggedInFoursquare")) {
						login();
					}
				}
				super.onPageStarted(view, url, favicon);
			}
		}
		
		public boolean didLogin(String url) {
			boolean isLoggedIn = false;
			String tokenParam = "access_token=";
			
			int idx = url.indexOf(tokenParam);
			if (idx > -1) {
				// The token is everything after the parameter up to the end of the URL, so
				// "...#access_token=abc" gives "abc", and any text that follows would be kept too.
				String token = url.substring(idx + tokenParam.length(), url.length());
				prefMan.setBooleanPreference("isLoggedInFoursquare", true);
				prefMan.setStringPreference("token", token);
				isLoggedIn = true;
			}
			return isLoggedIn;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Runs after every finished page, including the one shown after the progress view was
			// made visible.
			progress.setVisibility(View.GONE);
		}
	}
}
