/*
 * Base activity for expandable-list fragment screens. onCreate always loads configuration,
 * menuHelper, the list divider and window flags, then reads categoryId and title from the intent
 * extras. Unlike the plain fragment activity, it does not track or recycle bitmaps. Menu calls are
 * forwarded only to an AbstractTabActivity parent. Orientation changes call
 * handleConfigurationChange, while background image and data callbacks are empty hooks for
 * subclasses.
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
import android.support.v4.app.FragmentExpandableListActivity;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;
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
import com.zalralor.models.DataRow;

import java.util.Hashtable;
import java.util.List;

public abstract class AbstractFragmentExpandableListActivity extends FragmentExpandableListActivity implements OnDataReadyListener {

	protected Context context;
	protected ConfigurationManager confMan;
	protected MenuHelper menuHelper;
	protected Bundle extras;
	protected String categoryId;
	protected String title;
	/**
	 * Declared for subclasses to hold group names and their rows; nothing in this class fills or
	 * reads items or groups.
	 */
	protected Hashtable<String, List<DataRow>> items;
	protected List<String> groups;
	protected LayerDrawable listDivider;
	/**
	 * Bound to the looper of the thread that constructs the activity.
	 */
	protected Handler handler = new Handler();
	protected int currentOrientation;
	protected int lastPosition = 0;
	protected ImageView backgroundImageView;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        AppContext.set(getApplicationContext());
        context = AppContext.get();
		confMan = ConfigurationManager.getConfig(context);
		menuHelper = MenuHelper.getInstance();
		extras = getIntent().getExtras();
		currentOrientation = Utils.getScreenOrientation(context);
		listDivider = ThemeManager.getDivider();
		ViewBuilder.setWindowFlags(this);
		
		if (extras != null){
			categoryId = extras.getString(IntentExtras.get("categoryId"));
			// Unlike the other base activities, a missing title is not replaced here, so title can
			// be null even when extras exist.
			title = extras.getString(IntentExtras.get("title"));
		}
		
		// Guarantees a non-null categoryId: no extras or no categoryId entry gives "0".
		if (categoryId == null) {
			categoryId = "0";
		}
	}
    
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Runs the hook only on a real orientation change, storing the new value first so the hook
	    // reads it.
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
	 * Defaults to an opaque action bar. The no-argument overload below uses the title from the
	 * extras, which may be null.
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
		// An activity inside a tab container lets the container build the menu. Otherwise the
		// global options come from menuHelper, which onCreate always sets.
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
		// Selections are forwarded only to an AbstractTabActivity parent, and are otherwise passed
		// to menuHelper before the default handling.
		if (parent instanceof AbstractTabActivity) {
			handled = ((AbstractTabActivity)parent).onOptionsItemSelected(item);
		} else {
			menuHelper.handleMenuOption(item, this);
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	
	/**
	 * True only when a subclass supplies a URL that Utils.isEmpty does not treat as empty.
	 */
	public boolean hasBackgroundImage() {
		return !Utils.isEmpty(getBackgroundImageUrl());
	}
	
	
	protected String getBackgroundImageUrl() {
		return "";
	}
	
	
	/**
	 * Looks up the fixed background_image id, with no overridable id hook, so the layout must
	 * contain that view and already be set.
	 */
	protected void initBackground() {
		if (hasBackgroundImage()) {
			backgroundImageView = (ImageView)findViewById(R.id.background_image);
			ViewBuilder.backgroundImage(getBackgroundImageUrl(), backgroundImageView);
		}
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Publishes this activity as the current one in AppContext on every resume.
		AppContext.setCurrentActivity(this);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Only requests a garbage collection; no bitmaps are recycled here.
		System.gc();
	}


    /**
     * Empty default callbacks, so a subclass overrides just the variants its data sources use.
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
}
