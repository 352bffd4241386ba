/*
 * Runs a photo slideshow on the home screen's ViewFlipper, with timing and transition style read
 * from the home animation config row. init sets the durations, picks in and out animations by
 * transition type, then adds three image views that take turns in a fixed 1→2→3→1 cycle. Once the
 * first photo has loaded, flipping starts and the second photo begins loading. From then on, each
 * start of the in-animation on a view moves the data index and the active view forward and loads
 * the following row into the next view. Each loaded bitmap is kept as a weak reference in the
 * inherited bitmaps list.
 */
package com.zalralor.app_1261.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.zalralor.app_1261.R;
import com.zalralor.cache.BitmapManager;
import com.zalralor.cache.ImageAccess;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.HomePhotosModel.TransitionType;

import java.lang.ref.WeakReference;
import java.util.List;

public class SlideShowStrategy extends AbstractHomeStrategy {
	
	public static final String TAG = SlideShowStrategy.class.getName();
	
	private ViewFlipper flipper;
	private Animation inAnim;
	private Animation outAnim;
	private SlideImageView imageView1;
	private SlideImageView imageView2;
	private SlideImageView imageView3;
	private SlideImageView activeImageView;
	private String transitionStyle;
	private int activeDataRowIdx;
	private int realFlipInterval;
	/**
	 * When true, the start of an in-animation does not move the slideshow forward.
	 */
	private boolean isResuming;
	
	/**
	 * Defaults only; init always replaces both durations with config values.
	 */
	private int idleDuration = 4000; // milliseconds
	
	private int transitionDuration = 3000; // milliseconds
	
	public SlideShowStrategy(Context context, AbstractHome home, List<DataRow> data) {
		super(context, home, data);
	}
	
	@Override
	public void init() {
		DataRow animData = confMan.getHomeAnimData();
		transitionStyle = animData.getValue("transitionStyle");
		if (Utils.isEmpty(transitionStyle)) {
			transitionStyle = "def";
		}
		// Config values are in seconds, so 2 gives 2000 ms. Anything under 500 ms, such as 0, is
		// raised to 500.
		idleDuration = animData.getInt("idleDuration") * 1000;
		if (idleDuration < 500) {
			idleDuration = 500;
		}
		transitionDuration = animData.getInt("transitionDuration") * 1000;
		if (transitionDuration < 500) {
			transitionDuration = 500;
		}
		// For example, 4000 + 3000 = 7000 ms per slide, so each photo stays still for the idle
		// time once its transition ends.
		realFlipInterval = idleDuration + transitionDuration;
		flipper = (ViewFlipper) home.findViewById(R.id.photos_flipper);
		flipper.setVisibility(View.VISIBLE);
		flipper.setFlipInterval(realFlipInterval);
		
		// Requires a non-empty data list. If the last row's image is not yet available in
		// ImageAccess, an 8000 ms interval is used until that photo loads; the callback in
		// prepareNextView then restores realFlipInterval.
		boolean photosExist = ImageAccess.getInstance().exists(data.get(data.size()-1).getValue(R.string.K_IMG));
		
		if (!photosExist) {
			flipper.setFlipInterval(8000);
		}
		
		// The first view appears without animation. Auto-start is off because flipping only starts
		// from the first image's load callback.
		flipper.setAnimateFirstView(false);
		flipper.setAutoStart(false);
		// Every value getTransitionTypeFromString can return falls into exactly one of these four
		// groups, so inAnim and outAnim are always set before they are handed to the flipper.
		TransitionType type = getTransitionTypeFromString(transitionStyle);
		if (isSimple(type)) {
			setupSimpleAnimations(type);
		} else if (isReveal(type)) {
			setupRevealAnimations(type);
		} else if (isMove(type)) {
			setupMoveAnimations(type);
		} else if (isLaunch(type)) {
			setupLaunchAnimations(type);
		}
		flipper.setInAnimation(inAnim);
		flipper.setOutAnimation(outAnim);
		
		createImageViews();
	}
	
	/**
	 * The order in which the views are added is the order the flipper shows them, and it must
	 * match the rotation in prepareNextView and setActiveImageView.
	 */
	private void createImageViews() {
		imageView1 = new SlideImageView(home);
		flipper.addView(imageView1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		
		imageView2 = new SlideImageView(home);
		flipper.addView(imageView2, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		
		imageView3 = new SlideImageView(home);
		flipper.addView(imageView3, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		
		setFirst();
	}
	
	/**
	 * Loads row 0 into imageView1. activeDataRowIdx starts at its default of 0, which matches that
	 * row.
	 */
	private void setFirst() {
		DataRow row = data.get(0);
		String firstPhotoUrl = row.getValue(R.string.K_IMG);
		activeImageView = imageView1;
		imageView1.setOnClickListener(new OnImageClickListener(row.getValue(R.string.K_URL)));
		
		BitmapManager.Parameters params = new BitmapManager.Parameters(firstPhotoUrl, imageView1);
		params.scaleType = scaleType;
		
		params.setImageVisible = false;
		// Runs after the first image loads: flipping starts, and row 1 (or row 0 again when there
		// is only one row) is preloaded into imageView2.
		params.imageFinished = new Runnable() {
			@Override
			public void run() {
				flipper.startFlipping();
				prepareNextView(data.get(getNextIndex()));
				addBitmap(imageView1);
			}
		};
		bitmapMgr.loadBitmap(params);
	}
	
	/**
	 * Picks the view after the active one in the cycle, clears its old bitmap and click target,
	 * then loads the row's image into it. activeImageView must already be set, as setFirst does.
	 */
	private void prepareNextView(final DataRow row) {
		SlideImageView nextView = null;
		if (activeImageView == imageView1) {
			nextView = imageView2;
		} else if (activeImageView == imageView2) {
			nextView = imageView3;
		} else if (activeImageView == imageView3) {
			nextView = imageView1;
		}
		
		nextView.setImageBitmap(null);
		nextView.setOnClickListener(new OnImageClickListener(row.getValue(R.string.K_URL)));
		String url = row.getValue(R.string.K_IMG);
		
		final SlideImageView view = nextView;
		BitmapManager.Parameters params = new BitmapManager.Parameters(url, nextView);
		params.setImageVisible = false;
		params.scaleType = scaleType;
		final DataRow last = data.get(data.size()-1);
		// Matches by image URL, so any row whose image equals the last row's also restores the
		// regular interval.
		final boolean isLast = last.getValue(R.string.K_IMG).equals(url);
		params.imageFinished = new Runnable() {
			@Override
			public void run() {
				if (isLast) {
					// last photo is loaded, restore the regular flip interval
					flipper.setFlipInterval(realFlipInterval);
				}
				addBitmap(view);
			}
		};
		bitmapMgr.loadBitmap(params);
	}
	
	/**
	 * Peeks without changing state and wraps around: with 3 rows, index 2 gives 0.
	 */
	private int getNextIndex() {
		return (activeDataRowIdx == data.size() - 1 ? 0 : activeDataRowIdx + 1);
	}
	
	/**
	 * Same wrap as getNextIndex, but it updates the stored index.
	 */
	private void setActiveIndex() {
		if (activeDataRowIdx < data.size() -1) {
			activeDataRowIdx++;
		} else {
			activeDataRowIdx = 0;
		}
	}
	
	private void setActiveImageView() {
		if (activeImageView == imageView1) {
			activeImageView = imageView2;
		} else if (activeImageView == imageView2) {
			activeImageView = imageView3;
		} else if (activeImageView == imageView3) {
			activeImageView = imageView1;
		}
	}
	
	/**
	 * Assumes the drawable is a BitmapDrawable. A view with no drawable or no bitmap is skipped.
	 */
	private void addBitmap(SlideImageView view) {
		BitmapDrawable bd = (BitmapDrawable)view.getDrawable();
		if (bd != null && bd.getBitmap() != null) {
			bitmaps.add(new WeakReference<Bitmap>(bd.getBitmap()));
		}
	}
	
	@Override
	public void recycle() {
	}
	
	@Override
	public void resume() {
	}
	
	/**
	 * The flipper sets inAnim on the entering view and outAnim on the leaving one. Because only
	 * the inAnim start is acted on, each flip moves the slideshow forward once. Trace: active
	 * view1 at index 0; view2's in-animation starts, giving index 1 and active view2, and row 2 is
	 * loaded into view3.
	 */
	private class SlideImageView extends ImageView {
		
		public SlideImageView(Context context) {
			super(context);
		}
		
		@Override
		protected void onAnimationStart() {
			if (getAnimation() == inAnim && !isResuming) {
				setActiveIndex();
				setActiveImageView();
				prepareNextView(data.get(getNextIndex()));
			}
			super.onAnimationStart();
		}
		
	}

	
	/**
	 * All three styles share transitionDuration and an accelerate-decelerate curve for both
	 * directions.
	 */
	private void setupSimpleAnimations(TransitionType type) {
		Interpolator interpolator = new AccelerateDecelerateInterpolator();
		switch (type) {
			case DefaultFade:
				inAnim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
				outAnim = AnimationUtils.loadAnimation(context, R.anim.fade_out);
				break;
			case ShiftLeft:
				inAnim = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
				outAnim = AnimationUtils.loadAnimation(context, R.anim.slide_out_left);
				break;
			case ShiftRight:
				inAnim = AnimationUtils.loadAnimation(context, R.anim.slide_in_left);
				outAnim = AnimationUtils.loadAnimation(context, R.anim.slide_out_right);
				break;
		}
		inAnim.setDuration(transitionDuration);
		inAnim.setInterpolator(interpolator);
		outAnim.setDuration(transitionDuration);
		outAnim.setInterpolator(interpolator);
	}
	
	/**
	 * The outgoing photo slides off on top while the new one fades in beneath it. With 3000 ms,
	 * offset is 1500, so the fade runs from 750 to 2250 ms, ending before the slide-out finishes
	 * at 3000.
	 */
	private void setupRevealAnimations(TransitionType type) {
		switch (type) {
			case RevealFromRight:
				outAnim = AnimationUtils.loadAnimation(context, R.anim.slide_out_left_accel);
				break;
			case RevealFromLeft:
				outAnim = AnimationUtils.loadAnimation(context, R.anim.slide_out_right_accel);
				break;
			case RevealFromTop:
				outAnim = AnimationUtils.loadAnimation(context, R.anim.slide_out_top_accel);
				break;
			case RevealFromBottom:
				outAnim = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom_accel);
				break;
		}
		outAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		outAnim.setDuration(transitionDuration);
		outAnim.setZAdjustment(Animation.ZORDER_TOP);
		
		inAnim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
		
		long offset = transitionDuration / 2;
		inAnim.setDuration(offset);
		inAnim.setStartOffset(offset / 2);
		inAnim.setZAdjustment(Animation.ZORDER_BOTTOM);
	}

	/**
	 * The incoming photo, on top, slides in over the full duration and fades in over the first
	 * half. The outgoing photo fades out underneath, starting half-way through.
	 */
	private void setupMoveAnimations(TransitionType type) {
		AnimationSet set = new AnimationSet(false);
		set.setZAdjustment(Animation.ZORDER_TOP);
		inAnim = set;
		
		Animation move = null;
		switch (type) {
			case MoveInFromRight:
				move = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
				break;
			case MoveInFromLeft:
				move = AnimationUtils.loadAnimation(context, R.anim.slide_in_left);
				break;
			case MoveInFromTop:
				move = AnimationUtils.loadAnimation(context, R.anim.slide_in_top);
				break;
			case MoveInFromBottom:
				move = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
				break;
		}
		
		move.setInterpolator(new AccelerateDecelerateInterpolator());
		move.setDuration(transitionDuration);
		set.addAnimation(move);

		Animation in = AnimationUtils.loadAnimation(context, R.anim.fade_in);
		in.setDuration(transitionDuration / 2);
		set.addAnimation(in);
		
		outAnim = AnimationUtils.loadAnimation(context, R.anim.fade_out);
		// With 3000 ms, dur is 1500 − 300 = 1200, so the fade-out runs from 1500 to 2700 ms. At
		// the 500 ms minimum, dur is 250 and stays unchanged.
		int dur = transitionDuration / 2;
		if (dur >= 500) { // so it doesn't go negative
			dur -= 300;
		}
		outAnim.setDuration(dur);
		outAnim.setStartOffset(transitionDuration / 2);
		outAnim.setZAdjustment(Animation.ZORDER_BOTTOM);
	}

	/**
	 * LaunchOpen and LaunchClose build identical animations here. The outgoing view, behind,
	 * scales over the whole duration and fades out in the second half; with 3000 ms that fade runs
	 * from 1500 to 3000. The incoming view fades in on top over the full 3000 ms.
	 */
	private void setupLaunchAnimations(TransitionType type) {
		AnimationSet set;
		Animation anim;
		switch (type) {
			case LaunchOpen:
			case LaunchClose:
				set = new AnimationSet(false);
				set.setZAdjustment(Animation.ZORDER_BOTTOM);
				outAnim = set;
				anim = AnimationUtils.loadAnimation(context, R.anim.scale_close);
				anim.setInterpolator(new LinearInterpolator());
				anim.setDuration(transitionDuration);
				set.addAnimation(anim);
				
				anim = AnimationUtils.loadAnimation(context, R.anim.fade_out);
				anim.setDuration(transitionDuration / 2);
				anim.setStartOffset(transitionDuration / 2);
				set.addAnimation(anim);
				
				inAnim = AnimationUtils.loadAnimation(context, R.anim.fade_in); 
				inAnim.setDuration(transitionDuration);
				inAnim.setZAdjustment(Animation.ZORDER_TOP);
				
				break;
		}
	}

	/**
	 * The four group predicates split TransitionType for the dispatch in init.
	 */
	private static boolean isReveal(TransitionType value) {
		return value.equals(TransitionType.RevealFromLeft)
				|| value.equals(TransitionType.RevealFromRight)
				|| value.equals(TransitionType.RevealFromTop)
				|| value.equals(TransitionType.RevealFromBottom);
	}

	private static boolean isSimple(TransitionType value) {
		return value.equals(TransitionType.DefaultFade)
				|| value.equals(TransitionType.ShiftLeft)
				|| value.equals(TransitionType.ShiftRight);
	}
	
	private static boolean isMove(TransitionType value) {
		return value.equals(TransitionType.MoveInFromBottom)
				|| value.equals(TransitionType.MoveInFromLeft)
				|| value.equals(TransitionType.MoveInFromRight)
				|| value.equals(TransitionType.MoveInFromTop);
	}

	private static boolean isLaunch(TransitionType value) {
		return value.equals(TransitionType.LaunchClose)
				|| value.equals(TransitionType.LaunchOpen);
	}

	/**
	 * Matching ignores case. Any other text, including the "def" that init substitutes for an
	 * empty style, maps to DefaultFade.
	 */
	public static TransitionType getTransitionTypeFromString(String attrVal) {
		return attrVal.equalsIgnoreCase("ShiftLeft") ? TransitionType.ShiftLeft :
			attrVal.equalsIgnoreCase("ShiftRight") ? TransitionType.ShiftRight :
			attrVal.equalsIgnoreCase("RevealFromRight") ? TransitionType.RevealFromRight :
			attrVal.equalsIgnoreCase("RevealFromLeft") ? TransitionType.RevealFromLeft :
			attrVal.equalsIgnoreCase("RevealFromTop") ? TransitionType.RevealFromTop :
			attrVal.equalsIgnoreCase("RevealFromBottom") ? TransitionType.RevealFromBottom :
			attrVal.equalsIgnoreCase("MoveInFromBottom") ? TransitionType.MoveInFromBottom :
			attrVal.equalsIgnoreCase("MoveInFromTop") ? TransitionType.MoveInFromTop :
			attrVal.equalsIgnoreCase("MoveInFromLeft") ? TransitionType.MoveInFromLeft :
			attrVal.equalsIgnoreCase("MoveInFromRight") ? TransitionType.MoveInFromRight :
			attrVal.equalsIgnoreCase("LaunchClose") ? TransitionType.LaunchClose :
			attrVal.equalsIgnoreCase("LaunchOpen") ? TransitionType.LaunchOpen :
			TransitionType.DefaultFade;
	}

}
