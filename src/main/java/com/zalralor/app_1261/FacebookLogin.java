/*
 * Implements the web sign-in for Facebook. The web client spots the redirect that carries an
 * access token, login() verifies it against the backend on a background thread, and
 * handleLoginResult() on the UI thread stores the token and user id in preferences and closes with
 * RESULT_OK. The token field is written by the web client before login() runs and is read again
 * after the answer arrives.
 */
package com.zalralor.app_1261;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalralor.factory.ThreadFactory;
import com.zalralor.models.PlistParser;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.views.MoroToast;

import java.io.ByteArrayInputStream;
import java.util.Map;

/**
 * Facebook sign-in through its web page: the redirect's access_token is verified with the backend,
 * whose answer names the user (fbuid); the token is kept as the session (fbsession).
 */
public class FacebookLogin extends AbstractWebLogin {
	public static final String TAG = FacebookLogin.class.getName();

	private String token;

	@Override
	protected String getLoginUrl() {
		return confMan.getFacebookLoginUrl();
	}

	@Override
	protected void login() {
		progress.setVisibility(View.VISIBLE);
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				loginResult = HttpClient.getInstance(context).makeHttpGetRequestGetString(confMan.getFacebookVerifyUrl(token));
				handler.post(new Runnable() {
					public void run() {
						handleLoginResult();
					}
				});
			}
		}, StringHelper.build(TAG, "->loginFacebook()")).start();
	}

	@Override
	protected void handleLoginResult() {
		progress.setVisibility(View.GONE);
		// An empty or null answer leaves the user signed out and the page where it was.
		if (Utils.isEmpty(loginResult)) {
			MoroToast.makeText(R.string.could_not_post, Toast.LENGTH_SHORT);
			return;
		}
		prefMan.setBooleanPreference(PreferenceManager.IS_LOGGEDIN_FACEBOOK, true);
		prefMan.setStringPreference(PreferenceManager.PREFERENCE_FACEBOOK_SESSION, token);
		prefMan.setStringPreference(PreferenceManager.PREFERENCE_FACEBOOK_FBUID, fbuid(loginResult));
		MoroToast.makeText(R.string.logged_in_msg, Toast.LENGTH_SHORT, 215132);
		setResult(RESULT_OK, getIntent());
		finish();
	}

	/** The Facebook user the backend's verify answer names. */
	private static String fbuid(String answer) {
		try {
			// The answer is parsed as a plist whose top level is a map; any parse or cast failure
			// yields null, which is then stored as the fbuid.
			return (String) ((Map<?, ?>) PlistParser.parse(new ByteArrayInputStream(answer.getBytes("UTF-8")))).get("fbuid");
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected WebViewClient getWebClient() {
		return new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The token comes in the URL fragment, so "#" becomes "?" to read it as a query
				// parameter; e.g. a redirect ending "#access_token=abc&expires_in=60" yields
				// "abc". URLs without a token load normally (false), while one with a token is not
				// loaded (true).
				String accessToken = Uri.parse(url.replace("#", "?")).getQueryParameter("access_token");
				if (Utils.isEmpty(accessToken)) {
					return false;
				}
				token = accessToken;
				login();
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progress.setVisibility(View.GONE);
			}
		};
	}
}
