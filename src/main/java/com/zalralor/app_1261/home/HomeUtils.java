/*
 * Builds the layered frame drawable for the action modal. Shadow, tinted color, gradient and
 * highlight bitmaps are stacked in one LayerDrawable, with the color layer tinted by the
 * configured navigation tab color. Each call creates and returns a new drawable.
 */
package com.zalralor.app_1261.home;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.zalralor.app_1261.R;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;

public final class HomeUtils {
	public static final String TAG = HomeUtils.class.getName();

	public static LayerDrawable makeActionModalFrame(){
		final ConfigurationManager confMan = ConfigurationManager.getConfig(AppContext.get());
    	final Resources rez = AppContext.get().getResources();
    	final BitmapDrawable shadow = (BitmapDrawable) rez.getDrawable(R.drawable.action_modal_shadow);
    	// The base bitmap is tinted with the navigation tab color from the configuration, so the
    	// frame follows the app's theme.
    	final BitmapDrawable color = ThemeManager.getColoredBitmap(R.drawable.action_modal_color, confMan.getNavigationTabColor());
    	final BitmapDrawable gradient = (BitmapDrawable) rez.getDrawable(R.drawable.test_ios_overlay);
    	final BitmapDrawable highlight = (BitmapDrawable) rez.getDrawable(R.drawable.action_modal_highlight);
    	
    	// LayerDrawable draws its array in order, so the shadow sits at the bottom and the
    	// highlight on top.
    	LayerDrawable layered = new LayerDrawable(new Drawable[]{shadow, color, gradient, highlight});
    	// Full opacity (255 is the maximum alpha) for the whole stack.
    	layered.setAlpha(255);
    	return layered;
	}
}
