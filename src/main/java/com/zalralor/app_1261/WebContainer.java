/*
 * Shows one web page in a full-screen WebView, picking the URL from a view type and an optional id
 * passed as intent extras. onCreate reads the extras, builds the WebView inside its wrapper and
 * posts loadWebView to the handler; that runnable asks confMan for the URL of the type and loads
 * it with JavaScript on. The WebView client stops every link from navigating in place; in SCHEDULE
 * mode, links containing "game-" open another instance of this activity in GAME_DETAIL mode. When
 * a page finishes, webViewReady hides the progress view and reveals the registered views, and
 * ATHLETE_PROFILE mode adds a like item to the menu.
 */
package com.zalralor.app_1261;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractFragmentActivity;
import com.zalralor.helpers.LikeActionHelper;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.userActions.OnLikeClickListener;

import java.util.ArrayList;
import java.util.List;

public class WebContainer extends AbstractFragmentActivity {

	public static final String TAG = WebContainer.class.getName();
	
	private RelativeLayout progress;
	private WebView webView;
	private ViewType type;
	private String id;
	private List<View> views = new ArrayList<View>();

	/**
	 * The ordinal of each constant is what travels in the "type" extra, so reordering the
	 * constants changes the meaning of intents built elsewhere.
	 */
	public static enum ViewType {
		ATHLETE_PROFILE,
		STANDINGS, 
		SCHEDULE,
		GAME_DETAIL
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_container);
		configActionBar();
		
		if (extras != null) {
			// Maps the stored ordinal back to a constant, e.g. 2 gives SCHEDULE; an ordinal
			// outside 0 to 3 throws.
			type = ViewType.values()[extras.getInt(IntentExtras.get("type"))];
			id = extras.getString(IntentExtras.get("id"));
		}
		
		ViewBuilder.windowBackground(findViewById(R.id.container));
		super.initBackground();
		
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		
		createWebView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Reads the type from the extras again rather than from the type field.
		if (extras != null && ViewType.values()[extras.getInt(IntentExtras.get("type"))] == ViewType.ATHLETE_PROFILE) {
			String athleteId = this.extras.getString(IntentExtras.get("id"));
			menu.clear();

			// The same controller name and athlete id go to both the listener and the helper, so
			// the item and its view act on the same athlete.
			String controller = "MRSPlayerViewController";
			OnLikeClickListener likeListener = new OnLikeClickListener(athleteId, controller, null);
			MoroMenuItem likeItem = new MoroMenuItem(getString(R.string.like), R.drawable.ab_like_icon, likeListener);

			LikeActionHelper likeActionHelper = new LikeActionHelper(athleteId, controller, likeListener);
			likeItem.setView(likeActionHelper.getView());

			menuHelper.addMenuOption(menu, likeItem);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getMoreBackgroundUrl();
	}

	/**
	 * Starts a new WebContainer in GAME_DETAIL mode, carrying the id only when it is non-null,
	 * plus the current title.
	 */
	private void createIntent(String id){
		Intent intent = new Intent(context, WebContainer.class);
		if (id != null) {
			intent.putExtra(IntentExtras.get("id"), id);
		}
		intent.putExtra(IntentExtras.get("type"), ViewType.GAME_DETAIL.ordinal());
		intent.putExtra(IntentExtras.get("title"), title);
		startActivity(intent);
	}
	
	private void createWebView() {
		
		webView = new WebView(context);
		webView.setWebViewClient(moroWebViewClient);
		webView.setBackgroundColor(Color.TRANSPARENT);
		
		RelativeLayout webviewWrapper = (RelativeLayout) findViewById(R.id.webview_wrapper);
		webviewWrapper.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		
		ViewBuilder.rowColorNoHighlight(webviewWrapper, 0, hasBackgroundImage());
		
		// Registered so that setControlState can make both visible once the page has loaded.
		views.add(webviewWrapper);
		views.add(webView);
		
		// The URL lookup and the load run on the UI thread, where the WebView must be used.
		handler.post(loadWebView);
	}


	/**
	 * shouldOverrideUrlLoading returns true for every URL, so the WebView never follows a link
	 * itself; only schedule game links lead anywhere.
	 */
	private WebViewClient moroWebViewClient = new WebViewClient() {
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (type == ViewType.SCHEDULE && url.contains("game-")) {
            	String scheduleTag = "game-";
				// lastIndexOf takes the final "game-", e.g. "schedule/game-1234" gives the id
				// "1234"; this also overwrites the id field.
				int gameIndex = url.lastIndexOf(scheduleTag);
				id = url.substring(gameIndex + scheduleTag.length(), url.length());
				createIntent(id);
            }
            return true;
        }
		public void onLoadResource(WebView view, String url) {}
		public void onPageFinished(WebView view, String url) {
			// Posted to the handler so the views are changed on the UI thread.
			handler.post(webViewReady);
		}
    };
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // After any configuration change the screen is forced back to portrait.
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
	}
    
    private Runnable loadWebView = new Runnable() {
		String url = "";
		public void run() {
			switch (type) {
			case ATHLETE_PROFILE:
				url = confMan.getAthleteProfileUrl(id);
				break;
			case STANDINGS:
				url = confMan.getSportsStandingsUrl();
				break;
			case SCHEDULE:
				url = confMan.getSportsScheduleUrl();
				break;
			case GAME_DETAIL:
				url = confMan.getSportsGameDetailUrl(id);
				break;
			}
			webView.getSettings().setJavaScriptEnabled(true);
			webView.loadUrl(url);
		}
	};
	
	private Runnable webViewReady = new Runnable() {
		public void run() {
			setControlState(true);
		}
	};
	
	/**
	 * Always hides the progress view and shows every registered view except the WebView, which is
	 * made visible only when showWebView is true and otherwise keeps its current visibility.
	 */
	private void setControlState(boolean showWebView) {
		progress.setVisibility(View.GONE);
		for (View view : views){
			if (view.equals(webView)) {
				if(showWebView){
					view.setVisibility(View.VISIBLE);
				}
			} else {
				view.setVisibility(View.VISIBLE);
			}
		}
	}
}
