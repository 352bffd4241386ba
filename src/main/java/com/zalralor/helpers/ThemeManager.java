/*
 * Builds the app's themed Android drawables and color lists on demand: backgrounds, dividers, list
 * row shades, navigation and tab states, bubbles, buttons and media-player shapes. Almost every
 * method reads its colors from the ConfigurationManager held in confMan at call time, so a
 * drawable reflects whatever that object returns when it is built; nothing built here is cached
 * except the two text color lists in ListBubble. Many methods add derived shades through
 * getHsvChange and combine layers with LayerDrawable and per-state variants with
 * StateListDrawable. Methods that load resources or bitmaps catch Exception and OutOfMemoryError,
 * log them, call Utils.finishActivity on OutOfMemoryError, and return null, so their callers must
 * accept a null drawable.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.os.Build;
import android.view.WindowManager;

import com.actionbarsherlock.R;
import com.zalralor.models.DataRow;

public class ThemeManager {
	public static final String TAG = ThemeManager.class.getName();
	/**
	 * Resolved once, when the class is first loaded; every method below uses this context and the
	 * ConfigurationManager derived from it rather than one passed in.
	 */
	private static Context context = AppContext.get();
	private static ConfigurationManager confMan = ConfigurationManager.getConfig(context);
	
	public static final int NO_GRADIENT = -1;
	
	public static final int TAB_ACTIVE = 0;
	public static final int TAB_INACTIVE = 1;
	
	/**
	 * Alpha values run from 0 (invisible) to 255 (opaque); NO_ALPHA is the value
	 * getNavigationBackground treats as "leave the configured alpha alone".
	 */
	public static final int FULL_TRANSPARENT_ALPHA = 0;
	public static final int NO_ALPHA = 255;
	
	public static final int BUBBLE_TYPE_ADD_COMMENT = 0;
	public static final int BUBBLE_TYPE_NUMBER_OF_COMMENTS = 1;
	
	/**
	 * Position values: passed to getListBackgroundSelected, 1 picks getListColorOdd and 0 picks
	 * getListColorEven, because that method tests position % 2 != 0.
	 */
	public static final int LIST_ODD = 1;
	public static final int LIST_EVEN = 0;
	public static final boolean LIST_WITH_STROKE = true;
	public static final boolean LIST_NO_STROKE = false;
	
	public static final boolean STATE_ENABLED = true;
	public static final boolean STATE_DISABLED = false;
	public static final boolean STATE_PRESSED = true;
	public static final boolean STATE_NORMAL = false;
	
	public static final int LIST_BG_ALPHA = 170;
	
	/**
	 * Returns a dashed gray frame with a transparent fill: 200x275 intrinsic size, radius 7, and a
	 * 3 px stroke of 7 px dashes with 5 px gaps.
	 */
	public static GradientDrawable getDefaultImage() {
		
		GradientDrawable frame = new GradientDrawable();
		frame.setColor(Color.TRANSPARENT);
		frame.setShape(GradientDrawable.RECTANGLE);
		frame.setSize(200, 275);
		
		frame.setCornerRadius(7);
		
		frame.setStroke(3, Color.GRAY, 7f, 5f);
		
		return frame;
	}
	
	// Arrow Right images 
	
	public static StateListDrawable getArrowRight() {
		// Builds a two-image state list for a right arrow. StateListDrawable picks the first entry
		// whose states all match, so pressed and active show the white arrow, selected shows the
		// shadowed one, and the empty state set last acts as the fallback for every other state.
		try {
			StateListDrawable states = new StateListDrawable();
			
			Drawable arrowWhite = context.getResources().getDrawable(R.drawable.arrow_right_white2x);
			Drawable arrowShadowed = context.getResources().getDrawable(R.drawable.arrow_right_shadowed2x);
			
			states.addState(new int[] { android.R.attr.state_pressed }, arrowWhite);
			states.addState(new int[] { android.R.attr.state_selected }, arrowShadowed);
			states.addState(new int[] { android.R.attr.state_active }, arrowWhite);
			states.addState(new int[] {}, arrowShadowed);
			
			return states;
		} catch (Exception e) {
			Logger.loge(TAG, e.getMessage());
		} catch (OutOfMemoryError oomEx) {
			Logger.loge(TAG, "- OutOfMemory - " + oomEx.getMessage());
			Utils.finishActivity();
		}
		
		return null;
	}
	
	/**
	 * Pressed and selected states draw the given icon over a solid layer in the configured info
	 * color; active and the fallback show the icon alone. Returns null if the resource cannot be
	 * loaded.
	 */
	public static StateListDrawable getActionBarIcon(int id) {
		try {
			StateListDrawable states = new StateListDrawable();
			
			Drawable arrowWhite = context.getResources().getDrawable(id);
			
			Drawable[] activeDrawables = { new ColorDrawable(confMan.getListColorTextInfo()), arrowWhite };
			LayerDrawable selected = new LayerDrawable(activeDrawables);
			
			states.addState(new int[] { android.R.attr.state_pressed }, selected);
			states.addState(new int[] { android.R.attr.state_selected }, selected);
			states.addState(new int[] { android.R.attr.state_active }, arrowWhite);
			states.addState(new int[] {}, arrowWhite);
			
			return states;
		} catch (Exception e) {
			Logger.loge(TAG, e.getMessage());
		} catch (OutOfMemoryError oomEx) {
			Logger.loge(TAG, "- OutOfMemory - " + oomEx.getMessage());
			Utils.finishActivity();
		}
		
		return null;
	}
	
	/**
	 * Returns the title background resource at alpha 140 of 255, or null on failure.
	 */
	public static BitmapDrawable getTransparentTitleBackground() {
		try {
	    	BitmapDrawable transBg = (BitmapDrawable) context.getResources().getDrawable(R.drawable.transparent_title_bg);
	    	transBg.setAlpha(140);
	    	
	    	return transBg;
		} catch (Exception e) {
			Logger.loge(TAG, e.getMessage());
		} catch (OutOfMemoryError oomEx) {
			Logger.loge(TAG, "- OutOfMemory - " + oomEx.getMessage());
			Utils.finishActivity();
		}
		
		return null;
	}
	
	/**
	 * Stacks the section header bitmap at alpha 150 over the navigation tab color at alpha 165;
	 * LayerDrawable draws layers in array order, so the bitmap lies on top of the color.
	 */
	public static Drawable getSectionHeaderBackground() {
		try {
			BitmapDrawable tiledOverlay = (BitmapDrawable) context.getResources()
					.getDrawable(R.drawable.section_header_bg);
			
			tiledOverlay.setAlpha(150);
			ColorDrawable cd = new ColorDrawable(confMan.getNavigationTabColor());
			cd.setAlpha(165);
			
			Drawable[] layerImages = { cd, tiledOverlay };
			LayerDrawable layerDrawable = new LayerDrawable(layerImages);
			
			return layerDrawable;
		} catch (Exception e) {
			Logger.loge(TAG, e.getMessage());
		} catch (OutOfMemoryError oomEx) {
			Logger.loge(TAG, "- OutOfMemory - " + oomEx.getMessage());
			Utils.finishActivity();
		}
		
		return null;
	}
		
	/**
	 * Fixed radius 10 rectangle filled with getListColorOdd at alpha 230.
	 */
	public static GradientDrawable getDefaultRoundedBackground() {
		
		GradientDrawable gradient = new GradientDrawable();
		gradient.setShape(GradientDrawable.RECTANGLE);
		gradient.setCornerRadius(10);
		gradient.setColor(confMan.getListColorOdd());
		gradient.setAlpha(230);
		
		return gradient;
	}

	/**
	 * Top-to-bottom gradient from color to color2; with hsvChange null both ends are the same
	 * color, giving a flat fill. cornerRadius is unboxed by setCornerRadius, so it must not be
	 * null; the 1 px stroke is added only when strokeColor is given.
	 */
	public static GradientDrawable getRoundedBackgroundWithColorAndBorder(int color, Integer strokeColor, Float cornerRadius, Float hsvChange) {
		
		int color2 = color;

		if (hsvChange != null) {
			color2 = GraphicsHelper.changeLightness(color, hsvChange);
		}
		
		GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { color, color2 });
		gradient.setShape(GradientDrawable.RECTANGLE);
		gradient.setCornerRadius(cornerRadius);
		
		if (strokeColor != null) {
			gradient.setStroke(1, strokeColor);
		}
		
		return gradient;
	}
	
	/**
	 * Vertical gradient from color1 to color2 with corner radius round, the given stroke, and the
	 * whole drawable's alpha set to alpha (0 to 255).
	 */
	public static GradientDrawable getDrawableWithRoundCorners(int color1, int color2, float round, int strokeColor, int strokeWidth, int alpha) {
		
		GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { color1, color2 });
		gradient.setShape(GradientDrawable.RECTANGLE);
		gradient.setGradientRadius((float) (60 * Math.sqrt(2d)));
		gradient.setCornerRadius(round);
		gradient.setStroke(strokeWidth, strokeColor);
		gradient.setAlpha(alpha);
		
		return gradient;
	}
	
	/**
	 * Unlike getDrawableWithRoundCorners, the transparency is applied to the two fill colors
	 * themselves through GraphicsHelper.changeAlpha, so the stroke keeps its own alpha.
	 */
	public static GradientDrawable getTransparentDrawableWithRoundCorners(int color1, int color2, float round, int strokeColor, int strokeWidth, int transparency) {
		
		int fadedColor1 = GraphicsHelper.changeAlpha(color1, transparency);
		int fadedColor2 = GraphicsHelper.changeAlpha(color2, transparency);
		
		GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { fadedColor1, fadedColor2 });
		gradient.setShape(GradientDrawable.RECTANGLE);
		gradient.setGradientRadius((float) (60 * Math.sqrt(2d)));
		gradient.setCornerRadius(round);
		gradient.setStroke(strokeWidth, strokeColor);
		
		return gradient;
	}
	
	/**
	 * Body-text color at alpha 40 with radius 15 under the mediabox resource, which is drawn on
	 * top as the second layer.
	 */
	public static LayerDrawable getMediaBoxBackground() {
		try {
			GradientDrawable mediaBoxBase = new GradientDrawable();
			mediaBoxBase.setColor(confMan.getListColorTextBody());
			mediaBoxBase.setShape(GradientDrawable.RECTANGLE);
			mediaBoxBase.setCornerRadius(15);
			mediaBoxBase.setAlpha(40);
		
			Drawable mediaBoxPatchDrawable = context.getResources().getDrawable(R.drawable.mediabox);
			
			Drawable[] drawableImages = { mediaBoxBase, mediaBoxPatchDrawable };
			LayerDrawable mediaBoxLayered = new LayerDrawable(drawableImages);
			
			return mediaBoxLayered;
		} catch (Exception e) {
			Logger.loge(TAG, e.getMessage());
		} catch (OutOfMemoryError oomEx) {
			Logger.loge(TAG, "- OutOfMemory - " + oomEx.getMessage());
			Utils.finishActivity();
		}
		
		return null;
	}
	
	/**
	 * Single-layer LayerDrawable around the calendar overlay resource; null if loading fails.
	 */
	public static LayerDrawable getCalendarBoxBackground() {
		try {
			Drawable calendarBoxPatchOverlay = context.getResources().getDrawable(R.drawable.calendar_box_overlay2x);
			
			Drawable[] drawableImages = { calendarBoxPatchOverlay };
			LayerDrawable calendarBoxLayered = new LayerDrawable(drawableImages);
			
			return calendarBoxLayered;
		} catch (Exception e) {
			Logger.loge(TAG, e.getMessage());
		} catch (OutOfMemoryError oomEx) {
			Logger.loge(TAG, "- OutOfMemory - " + oomEx.getMessage());
			Utils.finishActivity();
		}
		
		return null;
	}
	
	/**
	 * setCornerRadii takes x,y radius pairs for top-left, top-right, bottom-right and bottom-left,
	 * so the top corners are square and the bottom ones round with radius 15.
	 */
	public static GradientDrawable getCalendarBoxBackgroundColor() {
		GradientDrawable calendarBoxBase = new GradientDrawable();
		calendarBoxBase.setColor(confMan.getListColorTextBody());
		calendarBoxBase.setShape(GradientDrawable.RECTANGLE);
		calendarBoxBase.setCornerRadii(new float[] {
				0, 0, 0, 0, 
				15, 15, 15, 15 });
		calendarBoxBase.setAlpha(40);
		
		return calendarBoxBase;
	}
	
	/**
	 * top true rounds the two upper corners by 15 and keeps the lower ones square; false does the
	 * reverse. Both variants use the body-text color at alpha 40.
	 */
	public static GradientDrawable getTwoToneBoxBackgroundColor(boolean top) {
		GradientDrawable calendarBoxBase = new GradientDrawable();
		calendarBoxBase.setColor(confMan.getListColorTextBody());
		calendarBoxBase.setShape(GradientDrawable.RECTANGLE);
		
		if (top) {
			calendarBoxBase.setCornerRadii(new float[] {
					15, 15, 15, 15, 
					0, 0, 0, 0 });
		} else {
			calendarBoxBase.setCornerRadii(new float[] {
					0, 0, 0, 0, 
					15, 15, 15, 15 });
		}
		
		calendarBoxBase.setAlpha(40);
		
		return calendarBoxBase;
	}
	
	/**
	 * Normal state tints the bubble mask with the button color, pressed and selected with the info
	 * color, and draws the same gloss bitmap over both. Entries are matched in order, with the
	 * empty set last as the fallback.
	 */
	public static StateListDrawable getCommentBubbleDrawable() {
		
		try {
			BitmapDrawable bubbleGloss = (BitmapDrawable) context.getResources().getDrawable(R.drawable.comment_bubble_overlay);
			
			BitmapDrawable colorBitmapDrawable = getColoredBitmap(R.drawable.comment_bubble_color, confMan.getButtonColor());
			
			Drawable[] normalStateDrawables = { colorBitmapDrawable, bubbleGloss };
			LayerDrawable layeredNormal = new LayerDrawable(normalStateDrawables);
			
			BitmapDrawable colorBitmapDrawablePressed = getColoredBitmap(R.drawable.comment_bubble_color, confMan.getListColorTextInfo());
			
			Drawable[] pressedStateDrawables = { colorBitmapDrawablePressed, bubbleGloss };
			LayerDrawable layeredPressed = new LayerDrawable(pressedStateDrawables);
			
			StateListDrawable states = new StateListDrawable();
			states.addState(new int[] { android.R.attr.state_pressed }, layeredPressed);
			states.addState(new int[] { android.R.attr.state_active }, layeredNormal);
			states.addState(new int[] { android.R.attr.state_selected }, layeredPressed);
			states.addState(new int[] {}, layeredNormal);
			
			return states;
		} catch (Exception e) {
			Logger.loge(TAG, e.getMessage());
		} catch (OutOfMemoryError oomEx) {
			Logger.loge(TAG, "- OutOfMemory - " + oomEx.getMessage());
			Utils.finishActivity();
		}
		
		return null;
	}
	
	/**
	 * Decodes the resource, keeps only its alpha channel with extractAlpha, and wraps it; a
	 * BitmapDrawable draws an alpha-only bitmap using its paint color, so the shape appears tinted
	 * with the title color, or the info color when isAltColor is true.
	 */
	public static BitmapDrawable getColoredBitmap(int id, boolean isAltColor) {
		try {
			Bitmap bubbleBitmap = BitmapFactory.decodeResource(context.getResources(), id);
			// Marks the decoded bitmap as 160 dpi, the Android medium-density baseline, before the
			// alpha mask is taken from it.
			bubbleBitmap.setDensity(160);
			bubbleBitmap = bubbleBitmap.extractAlpha();
			
			BitmapDrawable bd = new BitmapDrawable(bubbleBitmap);
			
			int color = confMan.getListColorTextTitle();
			if (isAltColor) {
				color = confMan.getListColorTextInfo();
			}
			bd.getPaint().setColor(color);
			
			return bd;
		} catch (Exception e) {
			Logger.loge(TAG, e.getMessage());
		} catch (OutOfMemoryError oomEx) {
			Logger.loge(TAG, "- OutOfMemory - " + oomEx.getMessage());
			Utils.finishActivity();
		}
		
		return null;
	}
	
	/**
	 * Same alpha-mask tinting as the boolean overload, but with the caller's color.
	 */
	public static BitmapDrawable getColoredBitmap(int id, int color) {
		try {
			Bitmap bubbleBitmap = BitmapFactory.decodeResource(context.getResources(), id);
			bubbleBitmap.setDensity(160);
			bubbleBitmap = bubbleBitmap.extractAlpha();
			
			BitmapDrawable bd = new BitmapDrawable(bubbleBitmap);
			
			bd.getPaint().setColor(color);
			
			return bd;
		} catch (Exception e) {
			Logger.loge(TAG, e.getMessage());
		} catch (OutOfMemoryError oomEx) {
			Logger.loge(TAG, "- OutOfMemory - " + oomEx.getMessage());
			Utils.finishActivity();
		}
		
		return null;
	}
	
	/**
	 * position % 2 == 0 selects getListColorOdd, otherwise getListColorEven; e.g. row 4 gets the
	 * odd color and row 5 the even one. A negative odd position gives -1, so it also takes the
	 * even color.
	 */
	public static GradientDrawable getListBackground(int position, boolean stroke) {
		
		int color = confMan.getListColorEven();
		if (position % 2 == 0) {
			color = confMan.getListColorOdd();
		}
		
		GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { color, color });
		gradient.setShape(GradientDrawable.RECTANGLE);
		
		if (stroke) {
			// The optional 1 px border is the odd list color with its HSV value raised by 3, which
			// getHsvChange does not clamp.
			gradient.setStroke(1, getHsvChange(confMan.getListColorOdd(), 3f));
		}
		
		return gradient;
	}
	
	public static ColorStateList getListTextColorTitle() {
		// -1 is 0xFFFFFFFF, opaque white, used while pressed; every other state uses the
		// configured title color. The two list bodies below follow the same pattern.
		return new ColorStateList(
				new int[][] { { android.R.attr.state_pressed }, // pressed
				{} }, // default
		new int[] { -1, confMan.getListColorTextTitle() });
	}
	
	public static ColorStateList getListTextColorBody() {
		return new ColorStateList(
				new int[][] { { android.R.attr.state_pressed }, // pressed
				{} }, // default
		new int[] { -1, confMan.getListColorTextBody() });
	}
	
	public static ColorStateList getListTextColorInfo() {
		return new ColorStateList(
				new int[][] { { android.R.attr.state_pressed }, // pressed
				{} }, // default
		new int[] { -1, confMan.getListColorTextInfo() });
	}
	
	public static int getInfoColor() {
		return confMan.getListColorTextInfo();
	}
	
	public static int getTitleColor() {
		return confMan.getListColorTextTitle();
	}
	
	public static int getBodyColor() {
		return confMan.getListColorTextBody();
	}
	
	/**
	 * Fixed white, independent of the configuration.
	 */
	public static int getDefaultColor() {
		return Color.WHITE;
	}
	
	/**
	 * Alternating row background with optional press highlight. The active state uses startCount +
	 * 1, so it takes the opposite parity shade from the default; e.g. startCount 2 gives the even
	 * color normally and the odd color when active. alpha is forwarded to
	 * getListBackgroundSelected, which applies it only to fully opaque configured colors.
	 */
	public static StateListDrawable getListColorStates(int startCount, int alpha, boolean highlightPressed) {
		StateListDrawable states = new StateListDrawable();
		
		if (highlightPressed) {
			ColorDrawable highlightColor = getHighlightDrawable();
			states.addState(new int[] { android.R.attr.state_pressed }, highlightColor);
			states.addState(new int[] { android.R.attr.state_active }, getListBackgroundSelected(startCount + 1, alpha));
			states.addState(new int[] { android.R.attr.state_selected }, highlightColor);
			states.addState(new int[] { }, getListBackgroundSelected(startCount, alpha));
		} else {
			states.addState(new int[] { android.R.attr.state_active }, getListBackgroundSelected(startCount + 1, alpha));
			states.addState(new int[] { }, getListBackgroundSelected(startCount, alpha));
		}
		
		return states;
	}
	
	/**
	 * Same state layout as the overload above but without any alpha change to the row colors.
	 */
	public static StateListDrawable getListColorStates(int startCount, boolean highlightPressed) {
		StateListDrawable states = new StateListDrawable();
		
		if (highlightPressed) {
			ColorDrawable highlightColor = getHighlightDrawable();
			
			states.addState(new int[] { android.R.attr.state_pressed }, highlightColor);
			states.addState(new int[] { android.R.attr.state_active }, getListBackgroundSelected(startCount + 1));
			states.addState(new int[] { android.R.attr.state_selected }, highlightColor);
			states.addState(new int[] { }, getListBackgroundSelected(startCount));
		} else {
			states.addState(new int[] { android.R.attr.state_active }, getListBackgroundSelected(startCount + 1));
			states.addState(new int[] { }, getListBackgroundSelected(startCount));
		}
		
		return states;
	}
	
	/**
	 * Both entries use an empty state set; a ColorStateList returns the color of the first
	 * matching set, which makes the group text color the result for every state.
	 */
	public static ColorStateList getListGroupTextColor() {
		int states[][] = {
			{}, {}
		};
		int textColors[] = {
			confMan.getListGroupTextColor(),
			confMan.getListGroupColor()
		};
		
		return new ColorStateList(states, textColors);
	}
	
	/**
	 * Base strip in the odd list color with a translucent black and a translucent white line over
	 * it. Layers fill the drawable's bounds, so the inset of 1 at the top of layer 2 leaves the
	 * black line visible only in the top pixel row, with white below; the intrinsic size is 100x2
	 * from the base.
	 */
	public static LayerDrawable getDivider() {
		GradientDrawable baseDrawable = new GradientDrawable();
		baseDrawable.setColor(confMan.getListColorOdd());
		baseDrawable.setShape(GradientDrawable.RECTANGLE);
		baseDrawable.setSize(100, 2);
		
		GradientDrawable blackLine = new GradientDrawable();
		blackLine.setColor(Color.BLACK);
		blackLine.setShape(GradientDrawable.RECTANGLE);
		blackLine.setSize(100, 1);
		blackLine.setAlpha(75);
		
		GradientDrawable whiteLine = new GradientDrawable();
		whiteLine.setColor(Color.WHITE);
		whiteLine.setShape(GradientDrawable.RECTANGLE);
		whiteLine.setSize(100, 1);
		whiteLine.setAlpha(75);
		
		Drawable[] drawableImages = { baseDrawable, blackLine, whiteLine };
		LayerDrawable listSeparator = new LayerDrawable(drawableImages);
		
		listSeparator.setLayerInset(2, 0, 1, 0, 0);
		
		return listSeparator;
	}
	
	/**
	 * A 100x1 white line at alpha 115.
	 */
	public static GradientDrawable getWhiteHighlightLine() {
		GradientDrawable hightlight = new GradientDrawable();
		hightlight.setColor(Color.WHITE);
		hightlight.setShape(GradientDrawable.RECTANGLE);
		hightlight.setSize(100, 1);
		hightlight.setAlpha(115);
		
		return hightlight;
	}
	
	public static ColorDrawable getWindowBackground() {
		int color = confMan.getWindowBackground();
		return new ColorDrawable(color);
	}
	
	public static ColorDrawable getHighlightDrawable() {
		int color = confMan.getHighlightColor();
		return new ColorDrawable(color);
	}
	
	// Navigation Section methods
	
	public static GradientDrawable getNavigationBarTilePlain() {
		// Navigation tab color with its HSV value lowered by 0.3, bordered by a 1 px near-black
		// stroke.
		int color = getHsvChange(confMan.getNavigationTabColor(), -0.3f);
		
		GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { color, color });
		gradient.setShape(GradientDrawable.RECTANGLE);
		  
		gradient.setStroke(1, 0xff111111);
		
		return gradient;
	}
	
	/**
	 * Opaque and stroked; NO_ALPHA makes the three-argument version skip its alpha change.
	 */
	public static GradientDrawable getNavigationBackground(boolean isPressed) {	
		return getNavigationBackground(isPressed, NO_ALPHA, true);
	}
	
	public static GradientDrawable getNavigationBackground(boolean isPressed, int alpha) {
		return getNavigationBackground(isPressed, alpha, true);
	}
	
	/**
	 * Derives four shades from the navigation color: dark is value - 0.2, darkGrad and light are
	 * both dark + 0.1, and lightGrad is light + 0.2. For a value of 0.8 that gives 0.6 to 0.7 when
	 * not pressed and 0.7 to 0.9 when pressed, each drawn from bottom to top. getHsvChange keeps
	 * the alpha set here, so a translucent alpha carries through to all four shades.
	 */
	public static GradientDrawable getNavigationBackground(boolean isPressed, int alpha, boolean stroke) {
		int navColor = confMan.getNavigationTabColor();
		
		// Only an alpha below 255 is applied; 255 keeps whatever alpha the configured color
		// already has.
		if (alpha < 255) {
			navColor = GraphicsHelper.changeAlpha(navColor, alpha);
		}
		
		int darkColor = getHsvChange(navColor, -0.2f);
		int darkColorGrad = getHsvChange(darkColor, 0.1f);

		int lightColor = getHsvChange(darkColor, 0.1f);
		int lightColorGrad = getHsvChange(lightColor, 0.2f);
		
		GradientDrawable gradient;
		
		if (!isPressed) {
			gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { darkColor, darkColorGrad });
		} else {
			gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { lightColor, lightColorGrad });
		}
		
		if (stroke) {
			gradient.setGradientRadius(.8f);
			gradient.setStroke(1, confMan.getListColorTextInfo());
		}
		
		return gradient;
	}
	
	/**
	 * Two empty state sets with the same color: the navigation text color is the same in every
	 * state.
	 */
	public static ColorStateList getNavigationTextColor() {
		int states[][] = {
			{}, {}
		};
		int textColors[] = {
			confMan.getNavigationTabTextColor(),
			confMan.getNavigationTabTextColor()
		};
		
		return new ColorStateList(states, textColors);
	}
	
	/**
	 * Pressed uses the configured tab background, otherwise the inactive one, both as flat fills.
	 * roundedForNavigationBar rounds only the two top corners by 7.
	 */
	public static GradientDrawable getTabBackground(boolean isPressed, boolean roundedForNavigationBar) {
		
		GradientDrawable gradient;
		
		if (isPressed) {
			int color = confMan.getTabBackground();
			
			gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { color, color });
		} else {  
			int color = confMan.getTabBackgroundIntactive();
			
			gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { color, color });
		}
		
		gradient.setShape(GradientDrawable.RECTANGLE);
		
		if (roundedForNavigationBar) {
			gradient.setCornerRadii(new float[] { 7, 7, 7, 7, 0, 0, 0, 0 });
		}
		
		return gradient;
	}
	
	/**
	 * Always filled with the window background; the pressed state adds radius 5 and a 2 px border
	 * in the list separator color.
	 */
	public static GradientDrawable getGalleryTabBackground(boolean isPressed) {
		
		int colorActive = confMan.getListSeparatorColor();
		int colorInactive = confMan.getWindowBackground();
		
		GradientDrawable gradient = new GradientDrawable();
		gradient.setShape(GradientDrawable.RECTANGLE);
		gradient.setColor(colorInactive);
		
		if (isPressed) {
			gradient.setCornerRadius(5);
			gradient.setStroke(2, colorActive);
		}
		
		return gradient;
	}
	
	/**
	 * Odd positions take getListColorOdd and even ones getListColorEven, e.g. 3 gives the odd
	 * color and 4 the even one.
	 */
	public static GradientDrawable getListBackgroundSelected(int position) {
		
		int colorOdd = confMan.getListColorOdd();
		int colorEven = confMan.getListColorEven();
		
		int color = colorEven;
		if (position % 2 != 0) {
			color = colorOdd;
		}
		
		GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { color, color });
		gradient.setShape(GradientDrawable.RECTANGLE);

		return gradient;
	}
	
	/**
	 * alpha replaces the row color's alpha only when alpha is below 255 and the configured color
	 * is fully opaque; a configured color that already has its own alpha keeps it. E.g. position
	 * 3, alpha 170 and an opaque odd color give that color at alpha 170.
	 */
	public static GradientDrawable getListBackgroundSelected(int position, int alpha) {
		
		int colorEven = confMan.getListColorEven();
		int colorOdd = confMan.getListColorOdd();
		
		int colorEvenAlpha = GraphicsHelper.getAlpha(colorEven);
		int colorOddAlpha = GraphicsHelper.getAlpha(colorOdd);
		
		int color = colorEven;
		if (position % 2 != 0) {
			if (alpha < 255 && colorOddAlpha == 255) {
				colorOdd = GraphicsHelper.changeAlpha(colorOdd, alpha);
			}
			color = colorOdd;
		} else {
			if (alpha < 255 && colorEvenAlpha == 255) {
				colorEven = GraphicsHelper.changeAlpha(colorEven, alpha);
			}
			color = colorEven;
		}
		
		GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { color, color });
		gradient.setShape(GradientDrawable.RECTANGLE);

		return gradient;
	}
	
	/**
	 * Returns null right away when no context was available at class load, otherwise the handle
	 * bitmap at alpha 170.
	 */
	public static BitmapDrawable getMediaPlayerHandleBackground() {
		try {
			if (context == null) {
				return null;
			}
			
			BitmapDrawable mpHandle = (BitmapDrawable) context.getResources().getDrawable(R.drawable.mp_playnub2x);
			mpHandle.setAlpha(170);
			
			return mpHandle;
		} catch (Exception e) {
			Logger.loge(TAG, e.getMessage());
		} catch (OutOfMemoryError oomEx) {
			Logger.loge(TAG, "- OutOfMemory - " + oomEx.getMessage());
			Utils.finishActivity();
		}
		
		return null;
	}
	
	/**
	 * Draws an arrow-shaped button in a 50x42 path space that PathShape scales to the bounds: a
	 * rectangle from x 0 to 35 with a point reaching x 48 at mid-height 21. There is no try block
	 * here, so a footer_rgba value that Integer.parseInt cannot read throws NumberFormatException
	 * to the caller.
	 */
	public static ShapeDrawable getProMediaPlayerButtonBackground() {
		
		DataRow data = confMan.getLauncherData();
		
		// Paths definition
		//
		Path path = new Path();
		
		path.moveTo(0, 0);
		
		path.moveTo(35, 0);
		path.lineTo(48, 21);
		path.lineTo(35, 42);
		path.lineTo(0, 42);
		path.lineTo(0, 0);
		
		path.close();
		
		// Shape definition
		//
		PathShape pathShape = new PathShape(path, 50, 42);
		ShapeDrawable shapeDrawable = new ShapeDrawable(pathShape);
		
		// footer_rgba is read as a signed decimal int holding a packed color and brightened by
		// 0.3.
		int color = getHsvChange(Integer.parseInt(data.getValue("footer_rgba")), .3f);
		
		// define gradiant
		
		LinearGradient lng = new LinearGradient(25, 0, 25, 50,
				new int[] { color, getHsvChange(color, -.3f) }, null, Shader.TileMode.MIRROR);
		
		// Once a shader is set it supplies the pixels, so the vertical gradient from color down to
		// color - 0.3, mirrored past y 50, is what shows; the plain color is kept on the paint as
		// well.
		shapeDrawable.getPaint().setColor(color);
		shapeDrawable.getPaint().setShader(lng);
		
		return shapeDrawable;
	}
	
	/**
	 * A full-screen-wide, 35 px tall bar filled with a tiled texture made from the footer color
	 * darkened by 0.1. The width comes from the default display when called, so the path is built
	 * for that width and scaled by PathShape to the real bounds.
	 */
	public static ShapeDrawable getProMediaPlayerTexturedBackground() {
		try {
			WindowManager winMan = (WindowManager) context.getSystemService(
					Context.WINDOW_SERVICE);
			int width = winMan.getDefaultDisplay().getWidth();
			
			int color = getHsvChange(
					Integer.parseInt(confMan.getLauncherData().getValue("footer_rgba")),
					-.1f);
			
			Bitmap bitmap = makeBitmap(color);
			// REPEAT in both directions tiles the 4x4 bitmap from makeBitmap across the whole
			// shape.
			Shader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT,
					Shader.TileMode.REPEAT);
			
			// Paths definition
			//
			Path path = new Path();
			
			path.moveTo(0, 0);
			
			path.moveTo(width, 0);
			path.lineTo(width, 35);
			path.lineTo(0, 35);
			path.lineTo(0, 0);
			
			path.close();
			
			// Shape definition
			//
			PathShape pathShape = new PathShape(path, width, 35);
			ShapeDrawable shapeDrawable = new ShapeDrawable(pathShape);
			
			shapeDrawable.getPaint().setColor(color);
			shapeDrawable.getPaint().setShader(shader);
			
			return shapeDrawable;
		} catch (Exception e) {
			Logger.loge(TAG, e.getMessage());
		} catch (OutOfMemoryError oomEx) {
			Logger.loge(TAG, "- OutOfMemory - " + oomEx.getMessage());
			Utils.finishActivity();
		}
		
		return null;
	}
	
	/**
	 * Plain 45x35 rectangle version of the button shape, with the same brightened footer gradient
	 * as getProMediaPlayerButtonBackground and the same NumberFormatException risk on an
	 * unreadable footer_rgba.
	 */
	public static ShapeDrawable getProMediaPlayerButtonBackgroundPlain() {
		
		DataRow data = confMan.getLauncherData();
		
		// Paths definition
		//
		
		Path path = new Path();
		
		path.moveTo(0, 0);
		
		path.lineTo(45, 0);
		path.lineTo(45, 35);
		path.lineTo(0, 35);
		path.lineTo(0, 0);
		
		path.close();
		
		// Shape definition
		//
		PathShape pathShape = new PathShape(path, 45, 35);
		ShapeDrawable shapeDrawable = new ShapeDrawable(pathShape);
		
		int color = getHsvChange(Integer.parseInt(data.getValue("footer_rgba")), .3f);
		
		// define gradiant
		
		LinearGradient lng = new LinearGradient(25, 0, 25, 50,
				new int[] { color, getHsvChange(color, -.3f) }, null, Shader.TileMode.MIRROR);
		
		shapeDrawable.getPaint().setColor(color);
		shapeDrawable.getPaint().setShader(lng);
		
		return shapeDrawable;
	}
	
	// Media Player colors
	//
	
	public static int getPlayerMainLabelColor() {
		// These three return the configured player colors as they are.
		return confMan.getPlayerMainLabelColor();
	}
	public static int getPlayerTimeLabelColor() {
		return confMan.getPlayerTimeLabelColor();
	}
	public static int getPlayerProgressColor() {
		return confMan.getPlayerProgressColor();
	}
	
	// navigation backgrounds with a custom alpha
	
	public static StateListDrawable getNavigationColorStates(int alpha) {
		// Stroked by default.
		return getNavigationColorStates(alpha, true);
	}
	
	/**
	 * Pressed, active and selected all take the lighter pressed gradient; only the empty-set
	 * fallback, added last so it matches only when none of those apply, shows the darker one.
	 */
	public static StateListDrawable getNavigationColorStates(int alpha, boolean stroke) {
		StateListDrawable states = new StateListDrawable();
		
		states.addState(new int[] { android.R.attr.state_pressed }, getNavigationBackground(true, alpha, stroke));
		states.addState(new int[] { android.R.attr.state_active }, getNavigationBackground(true, alpha, stroke));
		states.addState(new int[] { android.R.attr.state_selected }, getNavigationBackground(true, alpha, stroke));
		states.addState(new int[] { }, getNavigationBackground(false, alpha, stroke));
		
		return states;
	}
	
	/**
	 * Window background color with radius 10 corners.
	 */
	public static GradientDrawable getProgressViewBackground() {
		GradientDrawable drawable = new GradientDrawable();
		
		int color = confMan.getWindowBackground();
		drawable.setColor(color);
		
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setCornerRadius(10);
		
		return drawable;
	}
	
	public static GradientDrawable getTransparentDrawable() {
		
		GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { Color.TRANSPARENT, Color.TRANSPARENT });
		gradient.setShape(GradientDrawable.RECTANGLE);
		  
		return gradient;
	}
	
	/**
	 * The whole drawable is set to alpha 190 regardless of the alpha already in color.
	 */
	public static GradientDrawable getSemiTransparentDrawable(int color) {
		
		GradientDrawable semiTransparentDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { color, color });
		  
		semiTransparentDrawable.setAlpha(190);
		
		semiTransparentDrawable.setShape(GradientDrawable.RECTANGLE);
		
		return semiTransparentDrawable;
	}
	
	/**
	 * Moves only the HSV value (brightness) by bright and keeps hue, saturation and the original
	 * alpha. Color.HSVToColor returns an opaque color, so the original alpha A is passed to
	 * GraphicsHelper.changeAlpha afterwards. E.g. 0x80FF0000 has value 1.0; bright -0.2 gives
	 * value 0.8, about 0xFFCC0000, before alpha 128 is handed back.
	 */
	public static int getHsvChange(int existingColor, float bright) {
		
		int R = Color.red(existingColor);
		int G = Color.green(existingColor);
		int B = Color.blue(existingColor);
		int A = Color.alpha(existingColor);
		
		float[] hsv = new float[3];
		Color.RGBToHSV(R, G, B, hsv);
		
		// No clamping is done here, so values pushed outside 0 to 1 are passed on to HSVToColor as
		// they are.
		hsv[2] += bright;
		
		int preAlpha = Color.HSVToColor(hsv);
		
		return GraphicsHelper.changeAlpha(preAlpha, A);
	}
	
	/**
	 * Builds a 4x4 tile filled with baseColor and two pixels, (0,0) and (2,2), lightened by 0.05;
	 * tiled, this repeats a diagonal dot texture every 4 px. RGB_565 has no alpha channel, so the
	 * tile is drawn opaque.
	 */
	private static Bitmap makeBitmap(int baseColor) {
		try {
			int color2 = getHsvChange(baseColor, 0.05f);
			
			Bitmap bm = Bitmap.createBitmap(4, 4, Bitmap.Config.RGB_565);
			Canvas c = new Canvas(bm);
			c.drawColor(baseColor);
			Paint p = new Paint();
			p.setColor(color2);
			c.drawPoint(0, 0, p);
			c.drawPoint(2, 2, p);
			
			return bm;
		} catch (Exception e) {
			Logger.loge(TAG, e.getMessage());
		} catch (OutOfMemoryError oomEx) {
			Logger.loge(TAG, "- OutOfMemory - " + oomEx.getMessage());
			Utils.finishActivity();
		}
		
		return null;
	}
	
	/**
	 * Returns null when either static dependency is missing; otherwise the navigation color with
	 * the tab background bitmap layered on top.
	 */
	public static LayerDrawable getTabLayoutBackground(boolean isPressed) {
		try {
			if (confMan == null || context == null) {
				return null;
			}
			
			ColorDrawable tabBackgroundColor = new ColorDrawable(confMan.getNavigationTabColor());
			Drawable tabBackgroundBitmap;
			
			if (isPressed) {
				tabBackgroundBitmap = context.getResources().getDrawable(R.drawable.tab_background_active);
			} else {
				tabBackgroundBitmap = context.getResources().getDrawable(R.drawable.tab_background_active);
			}
			
			Drawable[] drawableImages = {
				tabBackgroundColor,
				tabBackgroundBitmap
			};
			LayerDrawable tabLayoutBackground = new LayerDrawable(drawableImages);
			
			return tabLayoutBackground;
		} catch (Exception e) {
			Logger.loge(TAG, e.getMessage());
		} catch (OutOfMemoryError oomEx) {
			Logger.loge(TAG, "- OutOfMemory - " + oomEx.getMessage());
			Utils.finishActivity();
		}
		
		return null;
	}
	
	/**
	 * Only the pressed state gets a drawable: navigation color with the top corners rounded by 10
	 * under the tab overlay. With isPressed false, or when building fails, it returns null.
	 */
	public static LayerDrawable getGlossyTabBackground(boolean isPressed) {
		LayerDrawable tabLayered = null;
		
		if (isPressed) {
			try {
				
				int color = confMan.getNavigationTabColor();
				
				GradientDrawable tabColor = new GradientDrawable();
				tabColor.setColor(color);
				tabColor.setShape(GradientDrawable.RECTANGLE);
				tabColor.setCornerRadii(new float[] {
						10, 10, 10, 10, 
						0, 0, 0, 0 });
					
				Drawable tabGloss = context.getResources().getDrawable(R.drawable.tab_overlay);
					
				Drawable[] normalStateDrawables = { tabColor, tabGloss };
				tabLayered = new LayerDrawable(normalStateDrawables);
			} catch (Exception e) {
				Logger.loge(TAG, e.getMessage());
			} catch (OutOfMemoryError oomEx) {
				Logger.loge(TAG, "- OutOfMemory - " + oomEx.getMessage());
				Utils.finishActivity();
			}
		}
		
		return tabLayered;
	}
	
	/**
	 * Colors and shapes for a speech-bubble style list item: white rounded body, dark text, and a
	 * side arrow, all switching to the info color when pressed or selected.
	 */
	public static class ListBubble {
		/**
		 * Size in pixels of the arrow's path space; ARROW_HEIGHT / 2 is integer division, giving
		 * the tip at 15.
		 */
		public static final int ARROW_WIDTH = 15;
		public static final int ARROW_HEIGHT = 30;
		
		/**
		 * Created lazily by the accessors below and then reused for every later call.
		 */
		private static ColorStateList listBubbleTextColorTitle;
		private static ColorStateList listBubbleTextColorBody;
		
		/**
		 * Pressed text is white (-1); otherwise dark gray.
		 */
		public static ColorStateList textColorTitle() {
			if (listBubbleTextColorTitle == null) {
				listBubbleTextColorTitle = new ColorStateList(
						new int[][] { { android.R.attr.state_pressed }, // pressed
					{} }, // default
				new int[] { -1, Color.DKGRAY });
			}
			
			return listBubbleTextColorTitle;
		}
		
		/**
		 * Pressed text is white (-1); otherwise black.
		 */
		public static ColorStateList textColorBody() {
			if (listBubbleTextColorBody == null) {
				listBubbleTextColorBody = new ColorStateList(
						new int[][] { { android.R.attr.state_pressed }, // pressed
					{} }, // default
				new int[] { -1, Color.BLACK });
			}
			
			return listBubbleTextColorBody;
		}
		
		/**
		 * Both bodies use radius 12 and a zero-width stroke; the regular one is white, the
		 * selected one is filled with the info color.
		 */
		public static StateListDrawable backgroundColorStates() {
			StateListDrawable bubble = new StateListDrawable();
			
			GradientDrawable regularBubble = ThemeManager.getDrawableWithRoundCorners(
					Color.WHITE, Color.WHITE, 12, Color.TRANSPARENT, 0, 255);
			
			int info = confMan.getListColorTextInfo();
			GradientDrawable selectedBubble = ThemeManager.getDrawableWithRoundCorners(
					info, info, 12, info, 0, 255);
			
			bubble.addState(new int[] { android.R.attr.state_pressed }, selectedBubble);
			bubble.addState(new int[] { android.R.attr.state_active }, regularBubble);
			bubble.addState(new int[] { android.R.attr.state_selected }, selectedBubble);
			bubble.addState(new int[] {}, regularBubble);
			
			return bubble;
		}
		
		/**
		 * right true gives a triangle with its base on the left edge and its tip at (15, 15)
		 * pointing right; false mirrors it, base on the right edge and tip at (0, 15). Both
		 * ShapeDrawables use the same Path instance and path space, so they draw the same outline
		 * in different colors.
		 */
		public static StateListDrawable arrowColorStates(boolean right) {
			Path path = new Path();
			
			if (right) {
				path.moveTo(0, 0);
				path.lineTo(ARROW_WIDTH, ARROW_HEIGHT / 2);
				path.lineTo(0, ARROW_HEIGHT);
				path.lineTo(0, 0);
				path.close();
			} else {
				path.moveTo(ARROW_WIDTH, 0);
				path.lineTo(ARROW_WIDTH, ARROW_HEIGHT);
				path.lineTo(0, ARROW_HEIGHT / 2);
				path.lineTo(ARROW_WIDTH, 0);
				path.close();
			}
			
			// Shape definition
			ShapeDrawable regular = new ShapeDrawable(new PathShape(path, ARROW_WIDTH,
					ARROW_HEIGHT));
			regular.getPaint().setColor(Color.WHITE);
			
			ShapeDrawable selected = new ShapeDrawable(new PathShape(path, ARROW_WIDTH,
					ARROW_HEIGHT));
			selected.getPaint().setColor(confMan.getListColorTextInfo());
			
			StateListDrawable arrow = new StateListDrawable();
			arrow.addState(new int[] { android.R.attr.state_pressed }, selected);
			arrow.addState(new int[] { android.R.attr.state_active }, regular);
			arrow.addState(new int[] { android.R.attr.state_selected }, selected);
			arrow.addState(new int[] {}, regular);
			
			return arrow;
		}
	}
	
	/**
	 * Three layers in a 2-wide by 10-high space: a base in the odd list color at LIST_BG_ALPHA, a
	 * black rectangle covering the full path space at alpha 80, and a white rectangle at x 2 to 4
	 * in a 4-wide space, which PathShape scales to the right half of the bounds. The result is a
	 * dark left half and a light right half.
	 */
	public static LayerDrawable getVerticalDivider() {
		GradientDrawable baseDrawable = new GradientDrawable();
		baseDrawable.setColor(confMan.getListColorOdd());
		baseDrawable.setShape(GradientDrawable.RECTANGLE);
		baseDrawable.setSize(2, 10);
		baseDrawable.setAlpha(LIST_BG_ALPHA);
		
		Path path = new Path();
		RectF rect = new RectF(0f, 0f, 2f, 10f);
		path.addRect(rect, 		Path.Direction.CW);
		ShapeDrawable listSeparatorTop = new ShapeDrawable(new PathShape(path, 2, 10));
		listSeparatorTop.getPaint().setColor(Color.BLACK);
		listSeparatorTop.getPaint().setAlpha(80);
		
		Path path2 = new Path();
		RectF rect2 = new RectF(2f, 0f, 4f, 10f);
		path2.addRect(rect2, Path.Direction.CW);
		ShapeDrawable listSeparatorBottom = new ShapeDrawable(new PathShape(path2, 4, 10));
		listSeparatorBottom.getPaint().setColor(Color.WHITE);
		listSeparatorBottom.getPaint().setAlpha(80);
		
		Drawable[] drawableImages = { baseDrawable, listSeparatorTop, listSeparatorBottom };
		LayerDrawable rowSeparator = new LayerDrawable(drawableImages);
		
		return rowSeparator;
	}
	
	/**
	 * State drawables and text colors for the themed buttons.
	 */
	public static class Button {
		/**
		 * Normal uses the button color and pressed or selected the info color, each under the same
		 * matte overlay. Layer 0 is inset 2 px left and right and 3 px at the bottom, so the
		 * overlay extends past the color body. Unlike closeButton this has no try block, so
		 * loading errors reach the caller.
		 */
		public static StateListDrawable background() {
			Drawable buttonFinish = context.getResources().getDrawable(R.drawable.button_overlay_matte);
			
			GradientDrawable buttonColor = new GradientDrawable();
		    buttonColor.setColor(confMan.getButtonColor());
		    buttonColor.setShape(GradientDrawable.RECTANGLE);
		    buttonColor.setCornerRadius(7);
			
			Drawable[] buttonDrawablesNormal = { buttonColor, buttonFinish };
			LayerDrawable layeredNormal = new LayerDrawable(buttonDrawablesNormal);
			layeredNormal.setLayerInset(0, 2, 0, 2, 3);
			
			GradientDrawable buttonColorPress = new GradientDrawable();
			buttonColorPress.setShape(GradientDrawable.RECTANGLE);
			buttonColorPress.setColor(confMan.getListColorTextInfo());
			buttonColorPress.setCornerRadius(7);
			
			Drawable[] buttonDrawablesPressed = { buttonColorPress, buttonFinish };
			LayerDrawable layeredPressed = new LayerDrawable(buttonDrawablesPressed);
			layeredPressed.setLayerInset(0, 2, 0, 2, 3);
			
			StateListDrawable states = new StateListDrawable();
			states.addState(new int[] { android.R.attr.state_pressed }, layeredPressed);
			states.addState(new int[] { android.R.attr.state_selected }, layeredPressed);
			states.addState(new int[] { android.R.attr.state_active }, layeredNormal);
			states.addState(new int[] {}, layeredNormal);
			
			return states;
		}
		
		/**
		 * Tints the close-button mask with the navigation tab color for normal and the info color
		 * for pressed or selected, then draws the same overlay over each.
		 */
		public static StateListDrawable closeButton() {
			try {
				Drawable buttonFinish = context.getResources().getDrawable(R.drawable.close_button_overlay);
				BitmapDrawable buttonColor = getColoredBitmap(R.drawable.close_button_color, confMan.getNavigationTabColor());			
				Drawable[] buttonDrawablesNormal = { buttonColor, buttonFinish };
				LayerDrawable layeredNormal = new LayerDrawable(buttonDrawablesNormal);
				
				BitmapDrawable buttonColorPress = getColoredBitmap(R.drawable.close_button_color, confMan.getListColorTextInfo());
				Drawable[] buttonDrawablesPressed = { buttonColorPress, buttonFinish };
				LayerDrawable layeredPressed = new LayerDrawable(buttonDrawablesPressed);
				
				StateListDrawable states = new StateListDrawable();
				states.addState(new int[] { android.R.attr.state_pressed }, layeredPressed);
				states.addState(new int[] { android.R.attr.state_active }, layeredNormal);
				states.addState(new int[] { android.R.attr.state_selected }, layeredPressed);
				states.addState(new int[] {}, layeredNormal);
				
				return states;
			} catch (Exception e) {
				Logger.loge(TAG, e.getMessage());
			} catch (OutOfMemoryError oomEx) {
				Logger.loge(TAG, "- OutOfMemory - " + oomEx.getMessage());
				Utils.finishActivity();
			}
			
			return null;
		}
		
		/**
		 * Both entries hold the same configured color, so button text does not change when
		 * pressed.
		 */
		public static ColorStateList textColor() {
			return new ColorStateList(
					new int[][] { { android.R.attr.state_pressed }, // pressed
					{} }, // default
			new int[] {
					confMan.getButtonTextColor(),
					confMan.getButtonTextColor()
				});
		}
	}
	
	/**
	 * Before Honeycomb (API 11) the bar is the base color with the gloss resource at LIST_BG_ALPHA
	 * on top; from Honeycomb on it is a flat ColorDrawable. semiTransparent applies LIST_BG_ALPHA
	 * (170) to the whole result in either case.
	 */
	public static Drawable getActionBarBackground(boolean semiTransparent) {
		
		int color = confMan.getActionBarBaseColor();
		Drawable drawable;
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			GradientDrawable bgColor = new GradientDrawable();
			bgColor.setColor(color);
			bgColor.setShape(GradientDrawable.RECTANGLE);
			
			Drawable bgGloss = context.getResources().getDrawable(R.drawable.action_bar_gloss);
			bgGloss.setAlpha(LIST_BG_ALPHA);
			
			Drawable[] drawableImages = { bgColor, bgGloss };
			LayerDrawable layered = new LayerDrawable(drawableImages);
			
			
			if (semiTransparent) {
				layered.setAlpha(LIST_BG_ALPHA);
			}
			
			drawable = layered;
		} else {
			ColorDrawable cDrawable = new ColorDrawable(color);
			if (semiTransparent) {
				cDrawable.setAlpha(LIST_BG_ALPHA);
			}
			
			drawable = cDrawable;
		}
		
		return drawable;
	}
}
