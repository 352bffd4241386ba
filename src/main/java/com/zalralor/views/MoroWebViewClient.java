package com.zalralor.views;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalralor.constants.AppSections;
import com.zalralor.helpers.LaunchActionHelper;

/**
 * Links tapped in the app's web content open as in-app links (moro://) or in a browser, not in the
 * web view itself.
 */
public class MoroWebViewClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// The constructor does the work; the object is not kept.
		new LaunchActionHelper(view.getContext(), url, AppSections.WEB_CONTAINER);
		// True for every url, so the web view itself never loads a tapped link.
		return true;
	}
}
