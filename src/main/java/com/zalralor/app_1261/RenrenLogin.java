/*
 * Runs the Renren sign-in through a web view and then confirms it with a server. The web view
 * loads the configured login URL. Each navigation is checked by didLogin for an access_token. When
 * one is found, the token and its expiry time are saved to preferences, the web view cookies are
 * cleared, and login() posts the token to the verify URL on a worker thread. The reply is passed
 * back through the handler to handleLoginResult, which closes the activity once the reply is
 * non-empty.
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

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressWarnings("deprecation")
public class RenrenLogin extends AbstractWebLogin {
	public static final String TAG = RenrenLogin.class.getName();
	
			
	@Override
    protected String getLoginUrl() {
        return confMan.getRenrenLoginUrl();
    }

    @Override
    protected WebViewClient getWebClient() {
        return new WebViewClientImpl();
    }
        
    @Override
	protected void login() {
		// The network request runs off the UI thread. The thread is named from TAG so it can be
		// identified in logs.
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				HttpClient httpClient = HttpClient.getInstance(context);
				String url = confMan.getRenrenVerifyUrl();
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				// The token sent here is the one didLogin saved just before calling login(), so
				// the save must happen first.
				params.add(new BasicNameValuePair("token", prefMan.getStringPreference("renren_token")));
				// loginResult is written on the worker thread and read only in the posted
				// runnable, so the handler post orders the write before the read.
				loginResult = httpClient.postRequest(url, params);
				
				handler.post(new Runnable() {
		  			@Override
		  			public void run() {
		  				handleLoginResult();
		  			}
		  		});
			}
		}, StringHelper.build(TAG, "->", "loginRenren()")).start();
	}

    @Override
    protected void handleLoginResult() {
		// An empty or null reply leaves the activity open and the progress view unchanged.
		if (!Utils.isEmpty(loginResult)) {
		    progress.setVisibility(View.GONE);
		    MoroToast.makeText(R.string.logged_in_msg, Toast.LENGTH_SHORT, 215132);					
		    // The caller receives result code 114 together with the intent that started this
		    // activity.
		    setResult(114, getIntent());
		    finish();
		}
    }
	
	private final class WebViewClientImpl extends WebViewClient {
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the web view from loading the redirect that carried the token;
			// any other URL loads normally.
			boolean result = false;
			if (didLogin(url)) {
				try {
					CookieManager.getInstance().removeAllCookie();
					CookieManager.getInstance().removeSessionCookie();
				} catch (Exception e) {
					Logger.logd(TAG, "Unable to remove RENREN webView cookies");
				}
				
				login();
				result = true; 
			}
			return result;
        }
		
		@Override
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	        Logger.logd(TAG, description);
	    }
		
	    @Override
	    public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError error) {
	    	// Any SSL error cancels the page load instead of proceeding.
	    	sslErrorHandler.cancel();
	    }
	    
	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	        super.onPageStarted(view, url, favicon);
	        // The progress view is shown only for pages whose URL contains the login URL string
	        // resource. onPageFinished hides it again.
	        if (url.contains(getString(R.string.renren_login_url))) {
	        	progress.setVisibility(View.VISIBLE);
	        }
	    }
	    	    
	    public boolean didLogin(final String url) {
	    	boolean result = false; 
	    	// The token arrives in the URL fragment. Turning "#" into "?" lets it be read as query
	    	// parameters, so "cb#access_token=abc&expires_in=3600" gives token "abc" and expiry
	    	// "3600".
	    	Uri uri = Uri.parse(url.replace("#", "?"));			
			String token = uri.getQueryParameter("access_token");
			String exp = uri.getQueryParameter("expires_in");
			
			if(!Utils.isEmpty(token)) {
			    prefMan.setStringPreference("renren_token", token);
	            result = true;
				// A missing expires_in is stored as "0".
				if(Utils.isEmpty(exp)) {
                    prefMan.setStringPreference("renren_exp", "0");
                } else {
                    Date now = new Date();
                    // The expiry is saved as an absolute time in milliseconds. With expires_in
                    // 3600, the stored value is the current time plus 3,600,000. A non-numeric
                    // value makes parseLong throw after the token has already been saved.
                    Long expTimestamp = (now.getTime() + (Long.parseLong(exp) * 1000));                    
                    prefMan.setStringPreference("renren_exp", Long.toString(expTimestamp));
                }
			}
			return result;
    	}
		
	    @Override 
	    public void onPageFinished(WebView view, String url) {
	        super.onPageFinished(view, url);
	        progress.setVisibility(View.GONE);
	    }
	}
}
