package com.zalralor.app_1261;

import android.view.MotionEvent;
import android.view.View;

import com.zalralor.helpers.ThemeManager;

/**
 * Touch listener to provide background feedback when tapping on a row in any list screen
 */
public class OnListItemTouchListener implements View.OnTouchListener {

	/**
	 * The row position sets which background is restored once the touch ends.
	 */
	private int position;
	
	public OnListItemTouchListener(int position) {
		this.position = position;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// On press the row shows its selected background as the highlight. Move, up and cancel
		// restore the row's own background.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			// highlight
			v.setBackgroundDrawable(ThemeManager.getListBackgroundSelected(position));
		}else if(event.getAction() == MotionEvent.ACTION_MOVE){
			// user is moving
			v.setBackgroundDrawable(ThemeManager.getListBackground(position, false));
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			// user lifted finger
			v.setBackgroundDrawable(ThemeManager.getListBackground(position, false));
		}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
			// gesture cancelled
			v.setBackgroundDrawable(ThemeManager.getListBackground(position, false));
		}
		// Returning false lets the row's click and long-click handlers still receive the event.
		return false;
	}

}
