/*
 * Base activity for fragment screens. onCreate sets the window format, stores the application
 * context in AppContext and reads the starting orientation. Except for the class whose simple name
 * equals AppSections.MAIN, it also loads configuration and window flags. It then reads categoryId
 * and title from the intent extras. Menu creation and selection go to a tab parent when there is
 * one, and to menuHelper otherwise. Orientation changes reach handleConfigurationChange, and
 * bitmaps registered in the bitmaps set are recycled on every pause.
 */
package com.zalralor.framework;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;
import android.widget.ImageView;

import com.actionbarsherlock.R;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public abstract class AbstractFragmentActivity extends FragmentActivity implements OnDataReadyListener {

	/**
	 * Used as the log tag in recycleBitmaps; it is the name of this base class, not of the running
	 * subclass.
	 */
	public static final String TAG_ABS_FRAG_ACTIVITY = AbstractFragmentActivity.class.getName();
	
	protected Context context;
	protected ConfigurationManager confMan;
	protected MenuHelper menuHelper;
	protected Bundle extras;
	protected String categoryId;
	protected String title;
	protected LayerDrawable listDivider;
	/**
	 * The no-argument constructor binds the handler to the looper of the thread that builds the
	 * activity, so posted work runs on that thread.
	 */
	protected Handler handler = new Handler();
	protected int currentOrientation;
	protected int lastPosition = 0;
	protected boolean initialized;
	protected boolean isPaused;
	protected int currentStyle;
	/**
	 * Subclasses add bitmaps here; onPause recycles every live entry and empties the set, so these
	 * bitmaps must be reloaded before they are drawn again after a resume.
	 */
	protected Set<WeakReference<Bitmap>> bitmaps = new HashSet<WeakReference<Bitmap>>();
	protected ImageView backgroundImageView;


    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        AppContext.set(getApplicationContext());
        context = AppContext.get();
		currentOrientation = Utils.getScreenOrientation(context);
 
		// The activity whose simple class name equals AppSections.MAIN skips this block, so in
		// this class its confMan, listDivider and menuHelper stay unset unless a subclass assigns
		// them.
		if (!getClass().getSimpleName().equals(AppSections.MAIN)) {
			initConfig();
			ViewBuilder.setWindowFlags(this);
		}
		
		extras = getIntent().getExtras();
		if (extras != null){
			categoryId = extras.getString(IntentExtras.get("categoryId"));
			title = extras.getString(IntentExtras.get("title"));
            // A missing title becomes an empty string, but when the intent has no extras at all,
            // title stays null.
            title = title == null ? "" : title;
		}
		
		// categoryId is never null after onCreate: with no extras, or no categoryId entry, it
		// becomes "0".
		if (categoryId == null) {
			categoryId = "0";
		}
	}
	

	/**
	 * The divider is loaded only when the first configuration lookup succeeds. If that lookup
	 * returns null it is tried once more and listDivider stays unset, while menuHelper is fetched
	 * in both cases.
	 */
	protected void initConfig() {
		confMan = ConfigurationManager.getConfig(context);
		if (confMan != null) {
			listDivider = ThemeManager.getDivider();
		} else {
			confMan = ConfigurationManager.getConfig(context);
		}
		menuHelper = MenuHelper.getInstance();
	}
	
	
	/**
	 * All three overloads end here. The one-argument form passes false for transparency, and the
	 * no-argument form uses the title read from the extras, which may be null.
	 */
	protected void configActionBar(String title, boolean isTransparent) {
		ViewBuilder.actionBar(getSupportActionBar(), findViewById(R.id.abs__action_bar_title), title, isTransparent);
	}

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


	public MenuHelper getMenuHelper() {
		return menuHelper;
	}
	
	
	/**
	 * Tests a style flag against currentStyle, which this class never assigns, so it stays 0 until
	 * a subclass sets it.
	 */
	protected boolean isStyleOn(int styleToCheck) {
		return Utils.isStyleOn(currentStyle, styleToCheck);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean menuShown;
		Activity parent = getParent();
		// An activity hosted in a tab container lets the container build the menu. Only a
		// standalone activity adds the global options itself, and that path needs menuHelper to be
		// set.
		if (parent instanceof AbstractTabActivity) {
			menuShown = ((AbstractTabActivity)parent).onCreateOptionsMenu(menu);
		} else if (parent instanceof AbstractFragmentTabActivity){
			menuShown = ((AbstractFragmentTabActivity)parent).onCreateOptionsMenu(menu);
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
		// Only an AbstractTabActivity parent is checked here. Items from an activity under an
		// AbstractFragmentTabActivity parent are handled by this activity's menuHelper.
		if (parent instanceof AbstractTabActivity) {
			handled = ((AbstractTabActivity)parent).onOptionsItemSelected(item);
		} else {
			menuHelper.handleMenuOption(item, this);
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // The hook runs only when orientation really changes. For example, stored portrait and new
	    // landscape updates the field first, so the hook already sees landscape. Other
	    // configuration changes with the same orientation do nothing here.
	    if (newConfig.orientation != currentOrientation) {
	    	currentOrientation = newConfig.orientation;
	    	handleConfigurationChange();
	    }	    
	}
	

	protected void handleConfigurationChange() {
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// The flag is set before the bitmaps are recycled, so code that checks isPaused sees the
		// paused state from this point on.
		isPaused = true;
		recycleBitmaps();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Records this activity as the current one in the shared AppContext each time it comes to
		// the foreground.
		AppContext.setCurrentActivity(this);
		isPaused = false;
	}


    /**
     * The six data callbacks are empty defaults, so a subclass overrides only the ones its data
     * sources call.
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
	 * Subclasses turn on a background by overriding getBackgroundImageUrl; the default URL makes
	 * this depend only on Utils.isEmpty.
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
	 * Must run after the layout is set, because it looks the image view up by the id from
	 * getBackgroundXmlResId.
	 */
	protected void initBackground() {
		if (hasBackgroundImage()) {
			backgroundImageView = (ImageView)findViewById(getBackgroundXmlResId());
			ViewBuilder.backgroundImage(getBackgroundImageUrl(), backgroundImageView);
		}
	}
	
	
	/**
	 * For example, three entries where one referent has been collected: two bitmaps are recycled,
	 * three "recycle bitmap" lines are logged, and the set ends empty before a collection is
	 * requested.
	 */
	private void recycleBitmaps () {
		int cnt = bitmaps.size();
		if (cnt > 0) {
			Logger.logd(TAG_ABS_FRAG_ACTIVITY, StringHelper.build("RECYCLING BITMAPS -> ", String.valueOf(cnt), " from ", getClass().getSimpleName()));
			int i = 0;
			for(WeakReference<Bitmap> bitmap : bitmaps) {
				// get() is read once, since only a weak reference holds the referent.
				Bitmap b = bitmap.get();
				if (b != null) {
					b.recycle();
				}
				Logger.logv(TAG_ABS_FRAG_ACTIVITY, "recycle bitmap " + ++i);
			}
		    bitmaps.clear();
		    System.gc();
		}
	}
	
}
