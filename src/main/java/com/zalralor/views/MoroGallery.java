package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The app's gallery, declared in layouts by this name.
 */
@SuppressWarnings("deprecation")
public class MoroGallery extends Gallery {

	/**
	 * Only the constructor that layout inflation uses.
	 */
	public MoroGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
