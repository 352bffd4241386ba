/*
 * Marks the selected main tab by switching layer drawables on each tab view and its inner
 * R.id.tab_background layout. The four drawables are fetched once when the listener is built and
 * reused on every change. On each change, every tab is compared by view id with
 * Math.abs(tabId.hashCode()). The match gets the selected pair of drawables and every other tab
 * gets the inactive pair. A null TabHost makes tab changes do nothing.
 */
package com.zalralor.app_1261;

import android.graphics.drawable.LayerDrawable;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.zalralor.helpers.ThemeManager;
import com.zalralor.views.TabView;

/**
 * Listener used to provide the visual feedback for tab changes
 */
public class OnTabChangedListener implements TabHost.OnTabChangeListener {
	public static final String TAG = OnTabChangedListener.class.getName();
	
	private TabHost mTabHost;
    private LayerDrawable tabBgSelected;
    private LayerDrawable tabBgInactive;
    private LayerDrawable tabBgGlossySelected;
    private LayerDrawable tabBgGlossyInactive;
	
	public OnTabChangedListener(TabHost mTabHost) {
		this.mTabHost = mTabHost;
		
		initDrawables();
	}
	
	/**
	 * Fetched once here, so theme changes made after construction do not reach these drawables.
	 */
	private void initDrawables() {
		tabBgSelected = ThemeManager.getTabLayoutBackground(true);	
		tabBgInactive = ThemeManager.getTabLayoutBackground(false);
		tabBgGlossySelected = ThemeManager.getGlossyTabBackground(true);
		tabBgGlossyInactive = ThemeManager.getGlossyTabBackground(false);		
	}

    @Override
    public void onTabChanged(String tabId) {
    	
    	// With a null TabHost, tab changes leave every tab as it is.
    	if(mTabHost != null){
	        int count = mTabHost.getTabWidget().getChildCount();
	        for (int i = 0; i < count; i++) {
	            // Each child must be a TabView containing an R.id.tab_background RelativeLayout.
	            TabView vw = (TabView) mTabHost.getTabWidget().getChildTabViewAt(i);
	            RelativeLayout wrapper=(RelativeLayout) vw.findViewById(R.id.tab_background);
	            
	            int id = Math.abs(tabId.hashCode());
	            // Every tab gets both its outer and glossy inner background, so the tab shown as
	            // selected always matches the one whose id equals the hash.
	            if(vw.getId() == id){
	            	// selected, highlight
	            	vw.setBackgroundDrawable(tabBgSelected);
	            	wrapper.setBackgroundDrawable(tabBgGlossySelected);
	            }else {
	            	// not selected, no highlight
	            	vw.setBackgroundDrawable(tabBgInactive);
	            	wrapper.setBackgroundDrawable(tabBgGlossyInactive);
	            }
	        }
    	}
    }
    
}
