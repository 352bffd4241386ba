/*
 * Runs a Weibo login inside the WebView supplied by AbstractWebLogin. The WebView client checks
 * each navigation for an access_token; when one is found it stores the token and its expiry in
 * preferences, clears the WebView cookies and calls login(). login() requests the verify URL built
 * from the stored token on a background thread, then posts handleLoginResult back through the
 * handler. A non-empty response hides the progress view, shows a toast, sets result 111 and
 * finishes the activity.
 */
package com.zalralor.app_1261;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalralor.factory.ThreadFactory;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.views.MoroToast;

import java.util.Date;

public class WeiboLogin extends AbstractWebLogin {
	
	public static final String TAG = WeiboLogin.class.getName();
		
	@Override
	protected String getLoginUrl() {
		return confMan.getWeiboLoginUrl();
	}
	
	@Override
	protected void login() {
		Runnable loginWeibo = new Runnable() {
			public void run() {
				HttpClient client = HttpClient.getInstance(context);
				String url = confMan.getWeiboVerifyUrl(prefMan.getStringPreference("weibo_token"));
				// loginResult is written on the worker thread and read only in handleLoginResult,
				// after the post below.
				loginResult = client.makeHttpGetRequestGetString(url);
				Runnable loginComplete = new Runnable() {
					public void run() {
						handleLoginResult();
					}
				};
				handler.post(loginComplete);
			}
		};
		ThreadFactory.newThread(loginWeibo, StringHelper.build(TAG, "->", "loginWeibo()")).start();
	}

	@Override
	protected void handleLoginResult() {
	   	// A null or empty response does nothing, leaving the login screen open.
	   	if (!Utils.isEmpty(loginResult)) {
		   	progress.setVisibility(View.GONE);
			MoroToast.makeText(R.string.logged_in_msg, Toast.LENGTH_SHORT, 215132);
			setResult(111, this.getIntent());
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
        	// URLs without a token return false, so the WebView loads them normally.
        	boolean override = false;
        	if (didLogin(url)) {
        		try{
        			// A failure here is only logged; the login still goes ahead.
        			CookieManager.getInstance().removeAllCookie();
        			CookieManager.getInstance().removeSessionCookie();
        		} catch (Exception e) {
        			Logger.logd(TAG, "Unable to remove WEIBO webView cookies");
        		}
        		login();
        		override = true;
			}
			return override;
		}
        
        @Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Logger.logd(TAG, description);
		}
        
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any certificate error cancels the load.
			handler.cancel();
		}
		
		@Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The spinner appears only for pages whose URL contains the weibo_login_url string
            // resource.
            if(url.contains(getString(R.string.weibo_login_url))){
            	progress.setVisibility(View.VISIBLE);
            }
        }
		
        public boolean didLogin(String url) {
        	try {
        		// Turning the fragment into a query lets Uri read its parameters, e.g.
        		// "cb#access_token=abc&expires_in=3600" yields abc and 3600.
        		url = url.replace("#", "?");
        		Uri u = Uri.parse(url);
        		String accessToken = u.getQueryParameter("access_token");
        		String expires = u.getQueryParameter("expires_in");
        		if (!Utils.isEmpty(accessToken)) {
        			// The token is saved before expires_in is parsed, so a non-numeric expires_in
        			// leaves it stored while the catch below returns false.
        			prefMan.setStringPreference("weibo_token", accessToken);
        			
    				if(Utils.isEmpty(expires)){
    					// A missing expires_in is stored as "0".
    					prefMan.setStringPreference("weibo_exp", "0");
    				}else{
    					Date now = new Date();
    					Long nowMs = now.getTime();
    					// expires_in is in seconds, e.g. 3600 adds 3,600,000 ms to the current
    					// time to give the stored expiry instant.
    					Long lifetimeMs = Long.parseLong(expires) * 1000;
    					Long expiresAt = nowMs + lifetimeMs;
    					prefMan.setStringPreference("weibo_exp", Long.toString(expiresAt));
    				}
        			return true;
        		}
        	} catch (Exception e) {
        		Logger.loge(TAG, e.getMessage());
        	}
        	return false;
        }

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progress.setVisibility(View.GONE);
		}
    }
}
