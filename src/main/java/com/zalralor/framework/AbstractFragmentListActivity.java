/*
 * Base activity for list fragment screens that also serves as its own scroll and item-click
 * listener. onCreate applies window flags, stores the application context, loads configuration,
 * menuHelper and the divider, then reads categoryId and title from the intent extras. Menu calls
 * are forwarded only to an AbstractTabActivity parent. The listener, data and orientation hooks
 * are empty so that subclasses fill in only what they need. onDestroy unregisters the list view
 * from context menus.
 */
package com.zalralor.framework;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBar;
import android.support.v4.app.FragmentListActivity;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.actionbarsherlock.R;
import com.zalralor.constants.IntentExtras;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

/**
 * Implementing the scroll and click listeners here lets a subclass register the activity itself on
 * its list view and override only the callbacks it needs.
 */
public abstract class AbstractFragmentListActivity extends FragmentListActivity implements OnDataReadyListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener  {

	/**
	 * A page size of 30 rows that subclasses can use; nothing in this class reads it.
	 */
	public static final int NUM_ROWS_PER_PAGE = 30;
	public static final String TAG_ABSTRACT_LIST_ACTIVITY = AbstractFragmentListActivity.class.getName();
	protected Context context;
	protected ConfigurationManager confMan;
	protected MenuHelper menuHelper;
	protected Bundle extras;
	protected String categoryId;
	protected String title;
	protected LayerDrawable listDivider;
	/**
	 * Created during field initialization, so it is bound to the looper of the thread building the
	 * activity.
	 */
	protected Handler handler = new Handler();
	protected int currentOrientation;
	protected boolean initialized;
	protected ImageView backgroundImageView;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    getWindow().setFormat(PixelFormat.RGBA_8888);
		// Window flags are applied here before AppContext is set, an order that differs from the
		// other base activities.
		ViewBuilder.setWindowFlags(this);
		AppContext.set(getApplicationContext());
		context = AppContext.get();
		confMan = ConfigurationManager.getConfig(context);
		menuHelper = MenuHelper.getInstance();
		extras = getIntent().getExtras();
		currentOrientation = Utils.getScreenOrientation(context);
		listDivider = ThemeManager.getDivider();
		
		if (extras != null){
			categoryId = extras.getString(IntentExtras.get("categoryId"));
			title = extras.getString(IntentExtras.get("title"));
			// A missing title becomes an empty string, but without any extras title stays null.
			title = title == null ? "" : title;
		}
		
		// categoryId always ends non-null: no extras or no categoryId entry yields "0".
		if (categoryId == null) {
			categoryId = "0";
		}
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // The hook fires only when orientation differs from the stored value, which is updated
	    // first so the hook sees the new orientation.
	    if ( newConfig.orientation != currentOrientation) {
	    	currentOrientation = newConfig.orientation;
	    	handleConfigurationChange();
	    }	    
	}

	
	protected void handleConfigurationChange() {}
	
	
	protected void configActionBar(String title, boolean isTransparent) {
		ViewBuilder.actionBar(getSupportActionBar(), findViewById(R.id.abs__action_bar_title), title, isTransparent);
	}

	/**
	 * Uses an opaque action bar. The no-argument overload passes the title from the extras.
	 */
	protected void configActionBar(String title) {
		configActionBar(title, false);
	}

	protected void configActionBar() {
		configActionBar(this.title);
	}


    protected void hideActionBar() {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.hide();
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean menuShown;
		Activity parent = getParent();
		// A tab container parent builds the menu. A standalone list adds the global options from
		// menuHelper, which onCreate always sets.
		if (parent instanceof AbstractTabActivity) {
			menuShown = ((AbstractTabActivity)parent).onCreateOptionsMenu(menu);
		} else {
			menuHelper.addGlobalOptions(menu);
			menuShown = super.onCreateOptionsMenu(menu);
		}
		return menuShown;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		Activity parent = getParent();
		// Only an AbstractTabActivity parent receives selections. Otherwise menuHelper acts on the
		// item and the default handling decides the return value.
		if (parent instanceof AbstractTabActivity) {
			handled = ((AbstractTabActivity)parent).onOptionsItemSelected(item);
		} else {
			menuHelper.handleMenuOption(item, this);
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	
	/**
	 * Depends only on the URL hook, which subclasses override to show a background.
	 */
	public boolean hasBackgroundImage() {
		return !Utils.isEmpty(getBackgroundImageUrl());
	}
	
	
	protected String getBackgroundImageUrl() {
		return "";
	}
	
	
	protected int getBackgroundXmlResId() {
		return R.id.background_image;
	}
	
	
	/**
	 * Call after setContentView, because the image view is found by the id from
	 * getBackgroundXmlResId.
	 */
	protected void initBackground() {
		if (hasBackgroundImage()) {
			backgroundImageView = (ImageView)findViewById(getBackgroundXmlResId());
			ViewBuilder.backgroundImage(getBackgroundImageUrl(), backgroundImageView);
		}
	}
	


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy, removing the context-menu registration of this activity's
		// list view before a collection is requested.
		unregisterForContextMenu(getListView());
		System.gc();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Marks this activity as the current one in AppContext each time it resumes.
		AppContext.setCurrentActivity(this);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Only requests a garbage collection on pause; this class keeps no bitmap list to recycle.
		System.gc();
	}


    /**
     * Empty defaults for every data callback, so subclasses override only those their sources
     * call.
     */
    @Override
    public void onDataReady(Object data) {}

    @Override
    public void onDataError(Exception e) {}

    @Override
    public void onDataReady(Object data, String section) {}

	@Override
    public void onDataError(Exception e, String section) {}

	@Override
    public void onDataReady(Object data, String section, Object id) {}

	@Override
	public void onDataError(Exception e, String section, Object id) {}
	

	/**
	 * Called for every scroll; a subclass can compare firstVisibleItem plus visibleItemCount with
	 * totalItemCount to load the next page, for example rows 30 to 59 after the first 30.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	
	/**
	 * Empty click handler that takes effect only when a subclass registers this activity on a
	 * list.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
	
}
