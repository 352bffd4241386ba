package com.zalralor.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.actionbarsherlock.R;
import com.zalralor.app_1261.home.AbstractHome;
import com.zalralor.constants.AppSections;
import com.zalralor.models.DataRow;
import com.zalralor.views.MoroToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Static helpers for intents, network state, view cleanup, image-URL rewriting, sizing, parsing
 * and files. Several call AppContext.get(), so it must be set before they run.
 */
public class Utils {
	
	public static final String TAG = Utils.class.getName();

    /**
     * Check to see if there are any activities that can handle the given intentType and uri
     * @param intentType
     * @param uri
     * @return true if any activities handle uri else false
     */
    public static boolean isIntentAvailable (Context context, String intentType, Uri uri) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(intentType, uri);
        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, which are the
        // ones startActivity would launch for this intent.
        List<?> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return (list.size() > 0);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean appInstalled = false;
        final PackageManager packageManager = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Only packages with a launcher activity are found, so an installed package without one
        // reports false. The name match ignores case.
        List<ResolveInfo> pkgAppsList = packageManager.queryIntentActivities(mainIntent, 0);

        for (ResolveInfo info : pkgAppsList) {
            if (info.activityInfo.packageName.equalsIgnoreCase(packageName)) {
                appInstalled = true;
                break;
            }
        }

        return appInstalled;
    }
    
	/**
	 * Returns true if all bits of styleToCheck are set in styleBits
	 * 
	 * @param styleBits
	 * @param styleToCheck
	 */
	public static boolean isStyleOn(int styleBits, int styleToCheck) {
        // Every bit of styleToCheck must be set. Bits 0110 checked against 0100 give true, and
        // against 0101 give false. A check value of 0 is always true.
        return (styleToCheck == (styleBits & styleToCheck));
    }
    
    public static void sleep(int milliseconds) {
    	try {
			// An interrupt ends the wait early and is swallowed, and the thread's interrupted
			// status is left cleared.
			Thread.sleep(milliseconds);
		} catch (InterruptedException e) {
		}
    }
    
    public static boolean hasExtra(Bundle extras, String key, String value) {
    	// A null bundle or a missing key gives false. A null value never matches.
    	return (extras != null && extras.getString(key) != null && extras.getString(key).equals(value));
    }
    
    /**
     * Checks to see if we are online.
     * 
     * @return true if we CAN go online
     */
    public static boolean isNetworkUp() {
    	// Reports only whether the active network is connected, not whether any server can be
    	// reached.
    	ConnectivityManager cm = 
    	        (ConnectivityManager)AppContext.get().getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo netInfo = cm.getActiveNetworkInfo();
    	return (netInfo != null && netInfo.isConnected());
    }
    
    public static boolean isWifi() {
    	ConnectivityManager cm = 
    	        (ConnectivityManager)AppContext.get().getSystemService(Context.CONNECTIVITY_SERVICE);
    	// Looks at the Wi-Fi network alone, whichever network is currently active.
    	NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	return (netInfo != null && netInfo.isConnected());
    }
    
    /**
     * This is a utility function that will clear background drawables
     * @param view Pass the root view for the page to recycle everything under it.
     */
    public static void unbindBackgroundDrawables(View view) {
        // The callback is cleared first so the drawable drops its reference back to the view
        // before the view drops the drawable.
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
            view.setBackgroundDrawable(null);
        }
        // Children are visited before removeAllViews, so the loop indices stay valid. The whole
        // tree ends up detached.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
                unbindBackgroundDrawables(((ViewGroup)view).getChildAt(i));
            ((ViewGroup)view).removeAllViews();
        }
    }

	public static boolean isAvailableOffline(String section) {
        // Matches by substring, so any section containing one of these names is blocked. A toast
        // is shown before returning false, and a null section throws.
        if (section.contains(AppSections.BROWSER_INTENT) ||
			section.contains(AppSections.USER_ACCOUNT) ||
			section.contains(AppSections.USER_PROFILE) ||
			section.contains(AppSections.LIVESTREAM) ||
			section.contains(AppSections.STORE) ||
			section.contains(AppSections.LINKS) ||
			section.contains(AppSections.VIDEOS) ||
			section.contains(AppSections.USTREAM) ||
			section.contains(AppSections.PLAYLIST) ||
			section.contains(AppSections.WEB_CONTAINER) ||
			section.contains(AppSections.TOP_USERS)) {
            MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT);
            return false;
        } else {
        	return true;
        }
    }
	
	/**
	 * Change the dimension of an image by its original URL.  A proportional scale is always done.
	 * @param originalUrl
	 * @param maxSize
	 * @return
	 */
	public static String capSizeForImageUrl(String originalUrl, int maxSize) {
		// break originalUrl apart, scale the dimensions down to the max
		String result = originalUrl;
		int count = 0;
		StringBuffer newUrl = new StringBuffer();
		// Expects the URL split on "/" to hold "W-H" at index 4 and the scale type at 5. A shorter
		// or non-numeric URL is logged and returned unchanged.
		if (isMoroImageUrl(result)) {
			try {
				// see if we need to scale the dims
				String[] tokens = result.split("/");
				String[] dims = tokens[4].split("-");				
				BigDecimal w = new BigDecimal(dims[0]); // width
				BigDecimal h = new BigDecimal(dims[1]); // height
				BigDecimal diffPercent = null;
				BigDecimal max = new BigDecimal(maxSize);
				// compareTo == 1 means strictly greater. Height is tested first, and width only
				// when height is within the limit. Both sides shrink by one fraction rounded to 3
				// places. For example, 600-1000 with max 500 gives 0.500 and becomes 300-500, and
				// 1000-400 becomes 500-200.
				if (h.compareTo(max) == 1) {
					diffPercent = h.subtract(max).divide(h,3,BigDecimal.ROUND_HALF_UP);
				} else if (w.compareTo(max) == 1) {
					diffPercent = w.subtract(max).divide(w,3,BigDecimal.ROUND_HALF_UP);
				}
				if (diffPercent != null) {
					w = w.subtract(w.multiply(diffPercent).setScale(0,BigDecimal.ROUND_HALF_UP));
					h = h.subtract(h.multiply(diffPercent).setScale(0,BigDecimal.ROUND_HALF_UP));
				}
				
				tokens[1] = "";
				tokens[4] = w + "-" + h;
				// The scale type is always reset to "spng", whatever it was.
				tokens[5] = "spng";
				count = 0;
				// Pieces are rejoined with "/". split has already dropped trailing empty pieces,
				// so a trailing slash is not restored.
				for (String token : tokens) {
					if (count++ > 0) {
						newUrl.append("/");
					}
					newUrl.append(token);
				}
				result = newUrl.toString();
			} catch (Exception e) {
				Logger.loge(TAG, "failed to cap size for URL: " + result);
			}
		}		
		return result;
	}
	
	/**
	 * Each getter returns -1 when the URL carries no readable size. If both fail, the result is
	 * -1.
	 */
	public static int getMaxImageDim(String url) {
		int w = Utils.getWidthImageDim(url);
		int h = Utils.getHeightImageDim(url);
		return (w>h) ? w : h;
	}
	
	/**
	 * Change the scale type of an image in its original URL
	 * @param originalUrl
	 * @param newScaleType Ex: "spng" 
	 * @return
	 */
	public static String changeScaleType(String originalUrl, String newScaleType) {
		// break originalUrl apart and swap the scale type
		String result = originalUrl;
		int count = 0;
		StringBuffer newUrl = new StringBuffer();
		if (isMoroImageUrl(result)) {
			try {
				String[] tokens = result.split("/");
				String[] dims = tokens[4].split("-");
				tokens[1] = "";
				// Only the first two "-" parts are kept. A size segment without "-" throws, and
				// the URL comes back unchanged.
				tokens[4] = dims[0] + "-" + dims[1];
				tokens[5] = newScaleType;
				count = 0;
				for (String token : tokens) {
					if (count++ > 0) {
						newUrl.append("/");
					}
					newUrl.append(token);
				}
				result = newUrl.toString();
			} catch (Exception e) {
				Logger.loge(TAG, "failed to change scale type for URL: " + result);
			}
		}		
		return result;		
	}
	
	/**
	 * Get the set scale type from the original URL
	 * @param originalUrl
	 * @return String scale type. ex: "spng" 
	 */
	public static String getScaleType(String originalUrl) {
		if (isMoroImageUrl(originalUrl)) {
			try {
				// Index 5 of the "/" split. A shorter URL is logged and "" is returned.
				return originalUrl.split("/")[5];
			} catch (Exception e) {
				Logger.loge(TAG, "failed to get scale type for URL: " + originalUrl);
			}
		}		
		return "";
	}
	
	/**
	 * Change the dimension of an image in its original URL.
	 * @param originalUrl
	 * @param width
	 * @param height
	 * @return
	 */
	public static String changeDimens(String originalUrl, int width, int height) {
		// break originalUrl apart and replace the dimensions
		String result = originalUrl;
		int count = 0;
		StringBuffer newUrl = new StringBuffer();
		if (isMoroImageUrl(result)) {
			try {
				// Only the size segment changes and the scale type is kept. The values are not
				// checked, so 0 or negatives go in as given.
				String[] tokens = result.split("/");
				tokens[1] = "";
				tokens[4] = String.valueOf(width) + "-" + String.valueOf(height);
				count = 0;
				for (String token : tokens) {
					if (count++ > 0) {
						newUrl.append("/");
					}
					newUrl.append(token);
				}
				result = newUrl.toString();
			} catch (Exception e) {
				Logger.loge(TAG, "failed to change scale type for URL: " + result);
			}
		}		
		return result;
	}
	
	/**
	 * Preserves a size while fitting it within another
	 * 
	 * @param sizeToFit
	 * @param sizeToFitIn
	 * @return a scaled version of sizeToFit that will fit in sizeToFitIn
	 */
	public static Point calculateSize(Point sizeToFit, Point sizeToFitIn) {
		BigDecimal origWidth = new BigDecimal(sizeToFit.x);
		BigDecimal origHeight = new BigDecimal(sizeToFit.y);
		BigDecimal fitInWidth  = new BigDecimal(sizeToFitIn.x);
		BigDecimal fitInHeight  = new BigDecimal(sizeToFitIn.y);
		
		// Ratios are taken to 4 places. A zero height throws ArithmeticException.
		BigDecimal origAspectRatio = origWidth.divide(origHeight, 4, BigDecimal.ROUND_HALF_UP);
		BigDecimal fitInAspectRatio = fitInWidth.divide(fitInHeight, 4, BigDecimal.ROUND_HALF_UP);
		BigDecimal scale = new BigDecimal(1.0);
		
		Point size = new Point(sizeToFitIn.x, sizeToFitIn.y);
		
		// If the box is relatively wider, height fills the box and width is scaled. Otherwise
		// width fills and height is scaled. The result is floored and may exceed sizeToFit,
		// because scaling up is allowed. For example, 400x300 into 200x200 gives ratios 1.3333
		// against 1.0000, scale 200/400 = 0.5, and 200x150.
		if (fitInAspectRatio.compareTo(origAspectRatio) == 1) {
			scale = fitInHeight.divide(origHeight, 4, BigDecimal.ROUND_HALF_UP);
			BigDecimal dWidth = new BigDecimal(sizeToFit.x);
			size.x = (int) Math.floor(dWidth.multiply(scale).doubleValue());
		} else {
			BigDecimal dHeight = new BigDecimal(sizeToFit.y);
            scale = fitInWidth.divide(origWidth, 4, BigDecimal.ROUND_HALF_UP);
			size.y = (int) Math.floor(dHeight.multiply(scale).doubleValue());
		}
		return size;
	}
	
	/**
	 * Get the width included in the image url
	 * @param url image url
	 * @return the width, or -1 if it can't be determined
	 */
	public static int getWidthImageDim(String url) {
		if (isMoroImageUrl(url)) {
			try {
				// Parses the part before the first "-" of the fifth "/" piece.
				return Integer.parseInt(url.split("/")[4].split("-")[0]);
			} catch (Exception e) {
				Logger.loge(TAG, "failed to determine width diminsion for URL: " + url);
			}
		}
		return -1;
	}
	
	/**
	 * Get the height included in the image url
	 * @param url image url
	 * @return the height, or -1 if it can't be determined
	 */
	public static int getHeightImageDim(String url) {
		if (isMoroImageUrl(url)) {
			try {
				return Integer.parseInt(url.split("/")[4].split("-")[1]);
			} catch (Exception e) {
				Logger.loge(TAG, "failed to determine height diminsion for URL: " + url);
			}
		}
		return -1;
	}
	
	/**
	 * Checks whether the url is a non-empty "mblrd" image url.
	 * @param url
	 * @return
	 */
	public static boolean isMoroImageUrl(String url) {
		// Any URL containing "mblrd" anywhere counts. Blank strings do not.
		return (!isEmpty(url) && url.contains("mblrd"));
	}
	
	/**
	 * Scale an original image url up/down using the new thumbnail dimensions
	 * @param imageKey
	 * @param thumbnailKey
	 * @return the newly formatted url
	 */
	public static String replaceImageSize(DataRow row, String imageKey, String thumbnailKey) {
		String result = row.getValue(imageKey);
		int count = 0;
		if (isMoroImageUrl(result)) {
			try {
				StringBuffer newUrl = new StringBuffer();
				String[] tokens = result.split("/");
				// The thumbnail value must be "W-H". If it is missing, the NullPointerException is
				// caught and the URL is returned unchanged.
				String newDims = row.getValue(thumbnailKey);
				String[] dims = newDims.split("-");
				tokens[1] = "";
				tokens[4] = dims[0] + "-" + dims[1];
				tokens[5] = "spng";
				count = 0;
				for (String token : tokens) {
					if (count++ > 0) {
						newUrl.append("/");
					}
					newUrl.append(token);
				}
				result = newUrl.toString();			
			} catch (Exception e) {
				Logger.loge(TAG, "failed to replace image for URL: " + result);
			}
		}
		return result;
	}
	
	/**
	 * Get the current screen orientation
	 * 
	 * @param context
	 * @return 2 for landscape, 1 for portrait
	 */
	public static int getScreenOrientation(Context context) {
		Resources rez = context.getResources();
		int orientation = rez.getConfiguration().orientation;
		// 0 is Configuration.ORIENTATION_UNDEFINED, and then the display shape decides, with a
		// square display reading as portrait. Any defined value is passed through as is.
		if(orientation <= 0) {
			DisplayMetrics dm = rez.getDisplayMetrics();
			orientation = dm.widthPixels > dm.heightPixels ? 
					Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
		}
		return orientation;
	}

    /**
     * @param percentageHeight The height of the preview as a fraction of the device height
     * @return the height, capped at 400 pixels
     */
    public static int getPreviewAvatarHeight(float percentageHeight) {
        int deviceHeight =  getDeviceHeight(AppContext.get());
        // For example, a 1920-pixel-high screen at 0.27 gives 518, which is capped to 400.
        return Math.min(((int) (deviceHeight * percentageHeight)), 400);
    }

    /**
     * Returns the preferred avatar preview height, taller in landscape
     *
     * @return The height of the view
     */
    public static int getPreferredAvatarHeight() {
        float percentHeight = .27f;
        // Landscape screens are shorter, so a larger fraction is used: 1080 × 0.37 = 399.
        if (Utils.isLandscapeMode(AppContext.get()))
            percentHeight = .37f;
        return getPreviewAvatarHeight(percentHeight);

    }

	public static int getRotation(Context appCtx) {
        WindowManager winMgr = (WindowManager) appCtx.getSystemService(Context.WINDOW_SERVICE);
		Display display = winMgr.getDefaultDisplay();
        return display.getRotation();
	}

	public static int getDeviceHeight(Context appCtx) {
        WindowManager winMgr = (WindowManager) appCtx.getSystemService(Context.WINDOW_SERVICE);
		Display display = winMgr.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		// The pixel counts follow the current rotation, so height and width swap when the device
		// turns.
		display.getMetrics(dm);
		return dm.heightPixels;
	}

	public static int getDeviceWidth(Context appCtx) {
        WindowManager winMgr = (WindowManager) appCtx.getSystemService(Context.WINDOW_SERVICE);
		Display display = winMgr.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		return dm.widthPixels;
	}
	
	/**
	 * Get the current screen orientation
	 * 
	 * @param context
	 * @return boolean true if orientation is landscape
	 */
	public static boolean isLandscapeMode(Context context) {
		int orientation =  getScreenOrientation(context);
		return (orientation == Configuration.ORIENTATION_LANDSCAPE);
	}
 	
	/**
	 * Determines if string value is an integer
	 * @param val
	 * @return boolean true if value can be in integer format
	 */
	public static boolean isNumeric(String val) {
		boolean result = false;
		try {
			// Only values within int range pass, so "2147483648", " 5" and null all give false.
			Integer.parseInt(val);
			result = true;
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
	
	public static boolean isEmpty(String val) {
		// Whitespace-only strings count as empty.
		return val == null || val.trim().length() <= 0;
	}
	
	public static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}
	
	public static boolean isEmpty(Hashtable<?,?> table) {
		return table == null || table.isEmpty();
	}
	
	public static String getCurrencyDisplay(String attrVal) {
		NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.getDefault());
		String zero = nf.format(0L);
		if (!(Utils.isEmpty(attrVal))) {
			try {
				// This parse only validates the input. Unparseable input falls back to the
				// locale's formatted zero.
				new BigDecimal(attrVal);
			} catch (NumberFormatException e) {
				return zero;
			}
			zero = nf.format(new BigDecimal(attrVal));
		}
		return zero;
	}
	
	/**
	 * Copies a bitmap from a source path to a target destination
	 * @param originalPath Filepath of the original location of the file
	 * @param copyPath Filepath of the target destination of the copy
	 * @return boolean result of the copy operation
	 */
	public static boolean copyFile(String originalPath, String copyPath) {
		boolean result;
		try
		{
			// decodeFile yields null for an unreadable source, so compress throws and the method
			// returns false. The copy is always re-encoded as PNG and is not byte-identical to the
			// source, and the quality 100 is ignored for PNG.
			Bitmap bitmap = BitmapFactory.decodeFile(originalPath);
			try (OutputStream outstream = new FileOutputStream(copyPath)) {
				result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outstream);
			}
		} catch (Exception ex) {
			result = false;
		}
		return result;
	}
	
	/**
	 * Makes sure a file exists at the given path. 
	 * 
	 * @param path The path of the desired file
	 * @return true if the file already exists or has been successfully created
	 */
	public static boolean ensureFileExists(String path) {
		File file = new File(path);
		boolean result;
		if (file.exists()) {
			result = true;
		} else {
			// Need to create the file; first check the top-level directory of the path
			int secondSlash = path.indexOf("/", 1);
			if (secondSlash < 1) {
				result = false;
			} else {
				// If the top-level directory exists, create the file
				String directoryPath = path.substring(0, secondSlash);
				File directory = new File(directoryPath);
				if (!directory.exists()) {
					result = false;
				} else {
					// The mkdirs result is not checked. If the directories are still missing,
					// createNewFile throws and the result is false.
					file.getParentFile().mkdirs();
					try {
						result = file.createNewFile();
					} catch (IOException e) {
						result = false;
					}
				}
			}
		}
		return result;
	}
	
	public static boolean isTrue(String val) {
		// Only "1" and "true" in any case count as true. isFalse treats empty as false, so an
		// input like "yes" is neither true nor false.
		return (isEmpty(val)) ? false : (val.equals("1") || val.equalsIgnoreCase("true"));
	}
	
	public static boolean isFalse(String val) {
		return (isEmpty(val)) ? true : (val.equals("0") || val.equalsIgnoreCase("false"));
	}
	
	public static boolean isEqual(String s1, String s2) {
		// Two nulls are not equal.
		return (s1 != null && s2 != null && s1.equals(s2));
	}
	
	/**
	 * Compare two dot-separated version strings.
	 *
	 * @param currentVersion the first version string to compare
	 * @param latestVersion the second version string to compare
	 * @return true if the second version is greater than the first.
	 */
	public static boolean compareVersion(String currentVersion, String latestVersion) {
	    String s1 = normalisedVersion(currentVersion);
	    String s2 = normalisedVersion(latestVersion);
	    // Each part is left-padded with spaces to 4 characters and the strings are compared as
	    // text. "1.2" becomes "   1   2" and "1.10" becomes "   1  10", so 1.2 < 1.10. Parts
	    // longer than 4 characters are not cut. A version that is a prefix of the other, such as
	    // "1.0" against "1.0.0", counts as older.
	    int cmp = s1.compareTo(s2);
	    return cmp < 0;
	}

	public static String normalisedVersion(String version) {
	    return normalisedVersion(version, ".", 4);
	}

	public static String normalisedVersion(String version, String sep, int maxWidth) {
	    // LITERAL makes "." match a dot rather than any character.
	    String[] split = Pattern.compile(sep, Pattern.LITERAL).split(version);
	    StringBuilder sb = new StringBuilder();
	    for (String s : split) {
	        sb.append(String.format("%" + maxWidth + 's', s));
	    }
	    return sb.toString();
	}
	
	/**
	 * Convert density-independent pixel (dp) to pixel (px) unit.
	 * @param context
	 * @param dps
	 * @return
	 */
	public static int dpsToPixels(Context context, int dps)
	{
	    // Adding 0.5 before truncating rounds positive values to nearest, so 3dp at density 1.5
	    // gives 4.5 + 0.5 = 5 px.
	    return (int)(dps * context.getResources().getDisplayMetrics().density + 0.5f);
	}
    public static int dpsToPixels(int dps)
    {
        return dpsToPixels(AppContext.get(), dps);
    }

	public static String readStream(InputStream is) {
	    String s = "";
	    try {
	      ByteArrayOutputStream bo = new ByteArrayOutputStream();
	      // Reads byte by byte and decodes with the platform default charset. The stream is not
	      // closed here, and a read error returns "" and drops whatever was read.
	      int i = is.read();
	      while(i != -1) {
	        bo.write(i);
	        i = is.read();
	      }
	      s = bo.toString();
	    } catch (IOException e) {
	    }
	    return s;
	}
	
	public static String stripDevPkgName(Activity activity) {
		// strip down the package name
		return activity.toString().replace("com.zalralor.app_1261.","");
	}
	
    /**
     * Force finish current activity and close the program if it's the home activity.
     */
    public static void finishActivity() {
    	try {
			Activity current = AppContext.currentActivity();
			current.finish();
			System.gc();
			if(current instanceof AbstractHome) {
				// Ends the whole process once the home activity finishes. A null current activity
				// lands in the catch and is only logged.
				System.exit(0);
			}
		} catch (Exception e) {
			Logger.loge(TAG, "- OutOfMemory (trying to finish activity) - " + e.getMessage());
		}
    }
}
