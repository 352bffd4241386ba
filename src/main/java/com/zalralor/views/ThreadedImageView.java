/*
 * Loads an image from a URL on a background thread through ImageAccess and shows it in an inflated
 * RelativeLayout that holds a progress bar, a main ImageView and an optional child overlay
 * ImageView. One of init, initFill or initFillHorizontal must run first to inflate that layout.
 * After that, setImageUrl starts a load whose result lands in the bitmap field and is handed to
 * the imageReady runnable on the handler's thread. imageReady applies optional rounded corners,
 * notifies the listener, shows the child image and hides the progress bar. On a null result it
 * either retries or falls back to the theme's default image.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.actionbarsherlock.R;
import com.zalralor.cache.ImageAccess;
import com.zalralor.events.IImageListener;
import com.zalralor.events.ImageEvent;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;

public class ThreadedImageView extends LinearLayout  {
	public static final String TAG = ThreadedImageView.class.getName();
	
    private Context context;
	private LayoutInflater inflater;
	/**
	 * Starts empty and holds the URL requested most recently; load threads compare against it to
	 * drop stale results, and imageReady reloads it on retry.
	 */
	private String url = "";
	private ImageView imageView;
	private ImageView childImageView;
	private ProgressBar progress;
	private Bitmap bitmap;
	private Bitmap childBitmap;
    private Float roundedCorner;
	private GradientDrawable defaultImage;
	private float[] roundedCornerRadii;
	/**
	 * A value of -1 means no resource is set; processChildImage prefers a set resource over
	 * childBitmap.
	 */
	private int defaultChildResource = -1;
	/**
	 * Stored so setProgressVisibility can be called before init; the init methods apply it to the
	 * inflated progress bar.
	 */
	private int progressVisible = View.VISIBLE;
	private IImageListener listener;
	private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
	/**
	 * When true, the init methods leave the image view's scale type as the layout defines it
	 * instead of applying scaleType.
	 */
	private boolean performNoScaling;
	private boolean skipRetries;
	private int wrap = LinearLayout.LayoutParams.WRAP_CONTENT;
	private int fill = LinearLayout.LayoutParams.FILL_PARENT;
	private int childImageWidth = wrap;
	private int childImageHeight = wrap;
	/**
	 * Created on the constructing thread, so imageReady runs on that thread's looper, normally the
	 * UI thread, even though loads finish on worker threads.
	 */
	private Handler handler = new Handler();
	/**
	 * Counts load attempts for the current URL and goes back to 1 after a success or a fallback.
	 */
	private int attempts = 1;
	
	
	public ThreadedImageView(Context context) {
		super(context);
		this.context = context;
	}
	
	public ThreadedImageView(Context context, AttributeSet attributset) {
		super(context, attributset);
		this.context = context;		
	}

	/**
	 * Called by imageReady after each successful load and needs childImageView from an init
	 * method. A resource set with setChildImage(int) wins over a bitmap, and with neither set the
	 * overlay is hidden.
	 */
	public void processChildImage() {
		if(defaultChildResource != -1) {
			childImageView.setImageResource(defaultChildResource);
			childImageView.setVisibility(View.VISIBLE);
		} else if(childBitmap != null) {
			childImageView.setImageBitmap(childBitmap);
			childImageView.setVisibility(View.VISIBLE);
		} else {
			childImageView.setVisibility(View.GONE);
		}
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	/**
	 * Runs on the handler's thread after each load attempt, and also for an empty URL; it reads
	 * the bitmap field written by the load thread.
	 */
	private Runnable imageReady = new Runnable() {
		public void run() {
			if(bitmap!=null) {
                // A single corner radius takes precedence over the per-corner array; the bitmap
                // field keeps the unrounded image.
                if( roundedCorner != null ) {
                    imageView.setImageBitmap(GraphicsHelper.getRoundedCornerBitmap(bitmap, roundedCorner));
                } else if (roundedCornerRadii != null) {
                    imageView.setImageBitmap(GraphicsHelper.getRoundedCornerBitmap(bitmap, roundedCornerRadii));
                } else {
                    imageView.setImageBitmap(bitmap);
                }
                if (listener != null) {
					// event type 1: image ready
					ImageEvent event = new ImageEvent(1);
					listener.handleEvent(event);
				}
				imageView.setVisibility(View.VISIBLE);
				processChildImage();
				attempts = 1;
			} else {
				// Gives up when retries are off or there is no URL to reload. Otherwise, for
				// example, the first failure raises attempts to 2 and reloads, the second raises
				// it to 3 and reloads, and the third shows the default, so a URL is loaded at most
				// three times.
				if( skipRetries || Utils.isEmpty(url) || attempts > 2 ) {
					// FIT_XY stretches the default drawable over the whole image view.
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					defaultImage = ThemeManager.getDefaultImage();
					imageView.setImageDrawable(defaultImage);
					attempts = 1;
				}else {
					attempts++;
					setImageUrl(url);
				}
			}  // end else
			// Runs on every path, including right after a retry has been started.
			progress.setVisibility(View.GONE);
		}
	};	
	
	/**
	 * 
	 * Call in an OnDestroy or similar to recycle the Bitmap
	 */
	public void recycle(boolean hardRecycle) {	
		// A soft recycle only drops the reference so the bitmap can be collected once the view
		// lets go of it. A hard recycle also frees its pixels, after which the view must not draw
		// it.
		if(hardRecycle && bitmap!=null) {
			Logger.logv(TAG, "hard recycle bitmap");
			bitmap.recycle();
		} 
		bitmap = null;
		// childBitmap is recycled and dropped, so processChildImage cannot hand it over.
		if(hardRecycle && childBitmap!=null) {
			Logger.logv(TAG, "hard recycle child bitmap");
			childBitmap.recycle();
			childBitmap = null;
		}
	}
	
	public void setChildImageVisible(int visibility) {
		if(childImageView!=null) {
			childImageView.setVisibility(visibility);
		}
	}
	
	public void setImageVisible(int visibility) {
		if(imageView!=null) {
			imageView.setVisibility(visibility);
		}
	}
	
	public void setChildImageSize(int width, int height) {
		childImageWidth = width;
		childImageHeight = height;
	}
	
	private void setImageToWrapHeight() {
		// Assumes the image's parent in the inflated layout is a RelativeLayout, and changes the
		// params in place before the layout is added.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        lp.height = wrap;
	}
	
	private void setImageToWrapWidth() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		lp.width = wrap;
	} 
	
    /**
     * Builds the view with an optional density-scaled fixed size, where a null size leaves that
     * dimension wrapping. Must run once, after the configuration setters and before setImageUrl.
     */
    public void	init(Integer imageBorderPadding, Integer bgColor, Integer customImageWidth, Integer customImageHeight) {
    	// set padding
    	if(imageBorderPadding!=null) {
    		setPadding(imageBorderPadding, imageBorderPadding, imageBorderPadding, imageBorderPadding);
    	}

    	// set bg color
    	if(bgColor!=null) {
    		setBackgroundColor(bgColor);
    	}
        // inflate main layout
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout rl = (RelativeLayout)inflater.inflate(R.layout.threaded_image_view, null, false);
		
		int width = wrap;
		if(customImageWidth!=null) width = GraphicsHelper.getScaledSizeBasedOnDensity(customImageWidth, context);
		int height = wrap;
		if(customImageHeight!=null) height = GraphicsHelper.getScaledSizeBasedOnDensity(customImageHeight, context);
		rl.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		
		
		progress = (ProgressBar) rl.findViewById(R.id.threaded_image_progress);
		progress.setVisibility(progressVisible);
		
		imageView = (ImageView) rl.findViewById(R.id.image);
		// Only dimensions left wrapping are forced to wrap on the image view; fixed ones keep the
		// layout's own value for the image.
		if(width == wrap) setImageToWrapWidth();
		if(height == wrap) setImageToWrapHeight();

		if(!performNoScaling)
			imageView.setScaleType(scaleType);
		
		childImageView = (ImageView) rl.findViewById(R.id.child_image);
		
		setChildImageLayoutParams();
		// The content layout is added here, so each call of an init method adds another copy.
		addView(rl);
    }
    
    /**
     * Works like init, but the content fills the parent in both directions and the image view
     * keeps the layout's own size.
     */
    public void	initFill(Integer imageBorderPadding, Integer bgColor) {
    	// set padding
    	if(imageBorderPadding!=null) {
    		setPadding(imageBorderPadding, imageBorderPadding, imageBorderPadding, imageBorderPadding);
    	}

    	// set bg color
    	if(bgColor!=null) {
    		setBackgroundColor(bgColor);
    	}
        // inflate main layout
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout rl = (RelativeLayout)inflater.inflate(R.layout.threaded_image_view, null, false);
		
		int width = fill;
		int height = fill;

		rl.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		
		
		progress = (ProgressBar) rl.findViewById(R.id.threaded_image_progress);
		progress.setVisibility(progressVisible);
		
		imageView = (ImageView) rl.findViewById(R.id.image);
		
		if(!performNoScaling)
			imageView.setScaleType(scaleType);
		
		childImageView = (ImageView) rl.findViewById(R.id.child_image);
		
		setChildImageLayoutParams();
		addView(rl);
    }
    /**
     * Fills the width. The height is used unscaled, as pixels or a LayoutParams constant, unlike
     * the density-scaled sizes in init.
     */
    public void	initFillHorizontal(Integer imageBorderPadding, Integer bgColor, int height) {
    	// set padding
    	if(imageBorderPadding!=null) {
    		setPadding(imageBorderPadding, imageBorderPadding, imageBorderPadding, imageBorderPadding);
    	}

    	// set bg color
    	if(bgColor!=null) {
    		setBackgroundColor(bgColor);
    	}
        // inflate main layout
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout rl = (RelativeLayout)inflater.inflate(R.layout.threaded_image_view, null, false);
		
		int width = fill;
		int h = height;

		rl.setLayoutParams(new LinearLayout.LayoutParams(width, h));
		
		
		progress = (ProgressBar) rl.findViewById(R.id.threaded_image_progress);
		progress.setVisibility(progressVisible);
		
		imageView = (ImageView) rl.findViewById(R.id.image);
		
		if(!performNoScaling)
			imageView.setScaleType(scaleType);
		
		childImageView = (ImageView) rl.findViewById(R.id.child_image);
		
		setChildImageLayoutParams();
		addView(rl);
    }    
    
    /**
     * This needs to be called after init()
     * @param pUrl
     */
    public void setImageUrl(final String pUrl) {
    	// With an empty URL no thread starts; posting imageReady with a null bitmap shows the
    	// default image.
    	if(Utils.isEmpty(pUrl)) {
    		url = pUrl;
    		bitmap = null;
    		handler.post(imageReady);
    	} else {
    		url = pUrl;
    		// Needs progress from an init method.
    		progress.setVisibility(View.VISIBLE);
    		Thread thread = ThreadFactory.newThread(new Runnable() {
    			public void run() {
    				// When calls overlap, only the load of the URL asked for last is shown.
    				Bitmap loaded = ImageAccess.getInstance().getImage(pUrl, context);
    				if(pUrl.equals(url)) {
    					bitmap = loaded;
    					handler.post(imageReady);
    				}
    			}
    		}, StringHelper.build(TAG, "->", "setImageUrl()") );
    		thread.setPriority(Thread.MAX_PRIORITY);
    		thread.start();
    	}
    }    
    
    /**
     * Shows a bitmap directly, bypassing rounding, the listener, the child image and the bitmap
     * field. A null bitmap keeps the current image but still hides progress, which must already
     * exist.
     */
    public void setImageBitmap(Bitmap bm) {
    	if(imageView!=null && bm!=null) {
    		imageView.setImageBitmap(bm);
    	}
    	progress.setVisibility(View.GONE);
    }
    
    public String getImageUrl() {
    	return url;
    }
    
    public void setImageListener(IImageListener listener) {
    	this.listener = listener;
    }
    
    public ImageView getImageView() {
    	return imageView;
    }
    
    /**
     * Called only from the init methods, so setChildImageSize must come before them.
     */
    private void	setChildImageLayoutParams() {
		RelativeLayout.LayoutParams childImageParams = (RelativeLayout.LayoutParams) childImageView.getLayoutParams();
		childImageParams.width 	= childImageWidth;
		childImageParams.height = childImageHeight;
		childImageView.setLayoutParams(childImageParams);
    }
    
    public void setRoundedCorner(float corner) {
    	roundedCorner = corner;
    }
    
   public void setRoundedCornerRadii(float[] roundedCornerRadii) {
        this.roundedCornerRadii = roundedCornerRadii;
    }

    /**
     * A resource set here overrides any child bitmap in processChildImage.
     */
    public void setChildImage(int resId) {
    	defaultChildResource = resId;
    }
    
    public void setChildImage(Bitmap childImage) {
    	childBitmap = childImage;
    }
    
    /**
     * Read only by the init methods.
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
    	this.scaleType = scaleType;
    }
     
    /**
     * Applies at once if progress exists and is also remembered for a later init.
     */
    public void setProgressVisibility(int visibility) {
    	progressVisible = visibility;
    	if(progress!=null) progress.setVisibility(visibility);
    }

	public boolean isPerformNoScaling() {
		return performNoScaling;
	}

	/**
	 * Read only by the init methods.
	 */
	public void setPerformNoScaling(boolean performNoScaling) {
		this.performNoScaling = performNoScaling;
	}

	public boolean isSkipRetries() {
		return skipRetries;
	}

	public void setSkipRetries(boolean skipRetries) {
		this.skipRetries = skipRetries;
	}
	
}
