package com.zalralor.coverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A gallery whose pictures turn away in 3D on both sides of the one in the middle. With skip layout
 * set, a change of its labels does not lay it out again, so it does not jump.
 */
@SuppressWarnings("deprecation")
public class CoverFlow extends Gallery {
	private static final int MAX_ROTATION = 50;
	private final Camera camera = new Camera();
	private boolean skipLayout;

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
		setSpacing(-20);
	}

	public void setSkipLayout(boolean skip) {
		skipLayout = skip;
	}

	@Override
	public void requestLayout() {
		if (!skipLayout) {
			super.requestLayout();
		}
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int center = getWidth() / 2;
		int childCenter = child.getLeft() + child.getWidth() / 2;
		float offset = center == 0 ? 0 : Math.max(-1f, Math.min(1f, (float) (childCenter - center) / center));
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.translate(0, 0, Math.abs(offset) * 150);
		camera.rotateY(-offset * MAX_ROTATION);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-child.getWidth() / 2f, -child.getHeight() / 2f);
		matrix.postTranslate(child.getWidth() / 2f, child.getHeight() / 2f);
		return true;
	}
}
