/*
 * Restyles every sub-tab caption on each tab change. The loop finds the selected tab by comparing
 * each view's id with Math.abs(tabId.hashCode()), so a tab is found only if its view id was set to
 * that value. The selected caption gets the highlighted gallery background, the title colour and
 * bold text. The others get the window background, the info colour and normal text.
 */
package com.zalralor.app_1261;

import android.graphics.Typeface;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalralor.helpers.ThemeManager;
import com.zalralor.views.SubTabView;

/**
 * Listener used to provide the visual feedback for tab changes
 */
public class OnSubTabChangedListener implements TabHost.OnTabChangeListener {
	public static final String TAG = OnSubTabChangedListener.class.getName();
	
	private TabHost mTabHost;

	public OnSubTabChangedListener(TabHost mTabHost) {
		this.mTabHost = mTabHost;
	}

    @Override
    public void onTabChanged(String tabId) {
        // Every child is cast to SubTabView and must have an R.id.caption TextView.
        int count = mTabHost.getTabWidget().getChildCount();
        mTabHost.getTabWidget().setBackgroundDrawable(ThemeManager.getWindowBackground());
        for (int i = 0; i < count; i++) {
            SubTabView vw = (SubTabView) mTabHost.getTabWidget().getChildTabViewAt(i);
            TextView tv = ((TextView)vw.findViewById(R.id.caption));
            // Padding is set on every call, so each caption ends up 7 by 4 whatever it had before.
            tv.setPadding(7, 4, 7, 4);
            // For a given tabId this gives the same id on every pass, and only the view with that
            // id is highlighted.
            int id = Math.abs(tabId.hashCode());
            if(vw.getId() == id){
            	// selected, highlight
            	tv.setBackgroundDrawable(ThemeManager.getGalleryTabBackground(true));
            	tv.setTextColor(ThemeManager.getListTextColorTitle().getDefaultColor());
            	tv.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            }else {
            	// not selected, no highlight
            	tv.setBackgroundDrawable(ThemeManager.getWindowBackground());
            	tv.setTextColor(ThemeManager.getListTextColorInfo().getDefaultColor());
            	tv.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            }
            // The tab view itself always gets the window background. Only the caption shows which
            // tab is selected.
            vw.setBackgroundDrawable(ThemeManager.getWindowBackground());
        }
    }
    
}
