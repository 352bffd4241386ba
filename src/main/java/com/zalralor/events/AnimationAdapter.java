package com.zalralor.events;

import android.view.animation.Animation;

public class AnimationAdapter implements Animation.AnimationListener {
	@Override public void onAnimationStart(Animation animation) {}
	@Override public void onAnimationEnd(Animation animation) {}
	@Override public void onAnimationRepeat(Animation animation) {}
}
