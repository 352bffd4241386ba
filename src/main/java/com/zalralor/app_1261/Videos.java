/*
 * Hosts the videos section as a tab activity whose tabs each run a VideosList. By default
 * createTabs builds a recent tab and a popular tab for the current category. When the hideTabs
 * extra is set, it builds a single tab showing one group's playlist, with its indicator hidden.
 * Each instance registers itself in the static GROUP, which its VideosList children also join and
 * which onDestroy clears. The BitmapManager is shared with those children, and in the enhanced
 * preview style its queue limit follows the device height.
 */
package com.zalralor.app_1261;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.zalralor.cache.BitmapManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractFragmentTabActivity;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.MoroActivityGroup;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.TabView;

public class Videos extends AbstractFragmentTabActivity {
	
	public final static String TAG = Videos.class.getName(); 
	
	/**
	 * Static, so it is shared by every instance. VideosList adds itself here under its sorting
	 * value, and onDestroy empties it.
	 */
	public static MoroActivityGroup GROUP = new MoroActivityGroup();  
	
	private MediaPlayerLayout mediaPlayer;
	
	private BitmapManager bitmapMgr = new BitmapManager();
	
	
	
	public Videos() {
		GROUP.add(TAG, this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_layout_full);
		
		configActionBar();
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		// In the enhanced view the default background is not initialised.
		if(!isEnhancedView()) {
		    super.initBackground();
		}
		
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		
		findViewById(R.id.progress_component_large).setVisibility(View.GONE);
        
		setQueueRestriction();
		
		createTabs();
	}
	
	private void createTabs() {
	    super.initTabHost();
	    mTabHost.setCurrentTab(0);
	    mTabHost.clearAllTabs();

	    boolean hideTabs = false;
	    String groupId = "";

	    // Without extras the tabs are shown and groupId stays empty.
	    if(extras != null) {
	        hideTabs = extras.getBoolean(IntentExtras.get("hideTabs"), false);
	        groupId = extras.getString(IntentExtras.get("groupId"));
	    }

	    Intent intent = new Intent(context, VideosList.class);
	    // A group tab carries only groupId and no sortingType, so VideosList reads a sorting of 0
	    // for it.
	    if(hideTabs) {
	        intent.putExtra(IntentExtras.get("groupId"), groupId);
	    } else {
	        // sorting type 1: recent
	        intent.putExtra(IntentExtras.get("sortingType"), 1);
	        intent.putExtra(IntentExtras.get("categoryId"), categoryId);
	    }

	    TabView tabView = new TabView(this);        
	    String caption = getString(R.string.recent);
	    tabView.init(caption, 0);
	    mTabHost.addTab(mTabHost.newTabSpec(caption)
	            .setIndicator(tabView)
	            .setContent(intent)
	            );

	    if(!hideTabs) {
	        intent = new Intent(this.context, VideosList.class);        
	        // sorting type 2: popular
	        intent.putExtra(IntentExtras.get("sortingType"), 2);
	        intent.putExtra(IntentExtras.get("categoryId"), categoryId);

	        tabView = new TabView(this);
	        caption = getString(R.string.popular);
	        tabView.init(caption, 1);
	        mTabHost.addTab(mTabHost.newTabSpec(caption)
	                .setIndicator(tabView)
	                .setContent(intent)
	                );
	    } else {
	        // With hidden tabs only the recent tab exists, and its indicator is hidden.
	        tabView.setVisibility(View.GONE);
	    }

	    mTabHost.setCurrentTab(0);
	}
	
	public BitmapManager getBitmapManager() {
	    return bitmapMgr;
	}
	
	/**
	 * Only the enhanced view sets a limit: 10 when the device height is above 800, otherwise 5.
	 * For example, a height of exactly 800 gives 5.
	 */
	private void setQueueRestriction() {
	    if(isEnhancedView()) {
	        if(Utils.getDeviceHeight(AppContext.get()) > 800) {
	            bitmapMgr.setQueueRestriction(10);
	        } else {
	            bitmapMgr.setQueueRestriction(5);
	        }
	    }
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	   super.onConfigurationChanged(newConfig);
	   setQueueRestriction();
	}

	/**
	 * The configured preview style is compared with the fullscreen value, ignoring case.
	 */
	public boolean isEnhancedView() {
        return confMan.getValue("MRMoviePreviewStyle").equalsIgnoreCase("MRMoviePreviewStyleFullscreen");
    }

	protected String getBackgroundImageUrl() {
        return confMan.getVideosBackgroundUrl();
    }
	
	/**
	 * Frees the player and the cached bitmaps, and empties the shared GROUP, which also drops the
	 * VideosList entries.
	 */
	@Override
	protected void onDestroy() {
	   super.onDestroy();
	   
	   if(mediaPlayer != null) {
	       mediaPlayer.cleanup();
	   }
	   
	   bitmapMgr.destroy();
	   GROUP.clear();
	   
	}
	
	@Override
	protected void onResume() {
	   super.onResume();
	   
	   if(mediaPlayer != null) {
	       mediaPlayer.reattach();
	   }
	}
	


}
