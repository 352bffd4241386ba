/*
 * Holds a bit-flag set of action-bar buttons; init checks whether SHARE is set, through
 * Utils.isStyleOn.
 */
package com.zalralor.views;

import com.zalralor.helpers.Utils;

public class MoroActionBar {

	public static final int SHARE = 1;
	public static final int FAVORITE = 2;
	public static final int COMMENT = 4;	
	public static final int LIKE = 8;
	public static final int INFO = 16;
	public static final int REFRESH = 32;
	public static final int QR = 64;
	/**
	 * Flags are distinct powers of two. The default is SHARE|FAVORITE|COMMENT, which is 1|2|4 = 7.
	 */
	public static final int DEFAULT_STYLE = SHARE|FAVORITE|COMMENT;
	
	private int currentStyle;
	
	public void setStyle(int style){
		currentStyle = style;
	}
	
	public void init(){
		if(isStyleOn(SHARE)){
			addButton();
		}
	}
	
	private void addButton(){
		
	}
	
	private boolean isStyleOn(int styleToCheck){
		return Utils.isStyleOn(currentStyle, styleToCheck);			
	}
}
