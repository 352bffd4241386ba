/*
 * Loads an image from a URL on a background thread through ImageAccess and shows it with a
 * reflection built by GraphicsHelper.makeReflectedImage. setImageUrl starts the load and posts the
 * result to a handler created with the view. There, imageReady replaces the bitmap field with its
 * reflected form and can size the view with CoverFlow layout params. It falls back to the theme's
 * default image when there is no reflected bitmap, and errors, including out-of-memory, are logged
 * rather than thrown.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalralor.cache.ImageAccess;
import com.zalralor.coverflow.CoverFlow;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;

public class ThreadedImageViewReflection extends ImageView {
	public static final String TAG = ThreadedImageViewReflection.class.getName();
	
	private Context context;	
	private String url;
	private Bitmap bitmap;
	/**
	 * When true, each shown image sets CoverFlow.LayoutParams matching its own size.
	 */
	private boolean useCoverFlowParams;
	/**
	 * Bound to the constructing thread's looper, so imageReady runs there.
	 */
	private Handler handler = new Handler();
	/**
	 * gap and reflectionPercent are handed to makeReflectedImage. They must be set before the
	 * load completes to take effect.
	 */
	private int gap = 4;
	private float reflectionPercent = 0.33f;
	
	public ThreadedImageViewReflection(Context context) {
		super(context);
		this.context = context;
	}
	
	public ThreadedImageViewReflection(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.context = context;
	}
	
	public ThreadedImageViewReflection(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle );
		this.context = context;
	}
	
    public void setImageUrl(final String pUrl) {

		url = pUrl;
		Thread thread = ThreadFactory.newThread(new Runnable() {
			public void run() { 
				// This reads the url field rather than pUrl, so a later call made before this
				// thread runs changes which image loads. Each load hands its own bitmap to the
				// reflection, so overlapping loads never reflect an image twice.
				final Bitmap loaded = ImageAccess.getInstance().getImage(url, context);
				handler.post(new Runnable() {
					public void run() {
						bitmap = loaded;
						imageReady.run();
					}
				});
			}
		}, StringHelper.build(TAG, "->", "setImageUrl()") );

		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
    }	
	
	private Runnable imageReady = new Runnable() {
		public void run() {
			try {
				// The field is overwritten with the reflected image; whenever the helper returns
				// null, the default image is shown.
				bitmap = GraphicsHelper.makeReflectedImage(bitmap, gap, reflectionPercent);
				if(bitmap!=null) {
					if(useCoverFlowParams) {
						setLayoutParams(new CoverFlow.LayoutParams(bitmap.getWidth(), bitmap.getHeight()) );
					}
					setImageBitmap(bitmap);
				}else {
					GradientDrawable defaultImage = ThemeManager.getDefaultImage();
					
					if(useCoverFlowParams) {
						// With no bitmap, the size comes from the default drawable's bounds.
						Rect bounds = defaultImage.getBounds();
						setLayoutParams(new CoverFlow.LayoutParams(bounds.width(), bounds.height()) );
					}
					setImageDrawable(defaultImage);
				}
			} catch (OutOfMemoryError oome) {
				Logger.loge(TAG, "- OutOfMemory - " + oome.getMessage());
			} catch (Exception e) {
				Logger.loge(TAG, e.getMessage());				
			}
		}
	};
	
	/**
	 * Returns the same field as getReflectedBitmap; after a load it holds the reflected image, not
	 * the loaded one.
	 */
	public Bitmap getBaseBitmap() {
		return bitmap;
	}
	
	/**
	 * Drops the reference and clears the view without calling Bitmap.recycle.
	 */
	public void recycle() {
		bitmap = null;
		setImageBitmap(null);
	}
	
	public Bitmap getReflectedBitmap() {
		return bitmap;
	}

	public void setGap(int gap) {
		this.gap = gap;
	}

	public void setUseCoverFlowLayoutParams(boolean useCoverFlowParams) {
		this.useCoverFlowParams = useCoverFlowParams;
	}

	public void setReflectionPercent(float reflectionPercent) {
		this.reflectionPercent = reflectionPercent;
	}
	
}
