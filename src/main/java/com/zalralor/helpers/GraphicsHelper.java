package com.zalralor.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Colour arithmetic and bitmap drawing the screens share.
 */
public final class GraphicsHelper {

	/** "#AARRGGBB" in upper-case hex. */
	public static String rgbToHex(int a, int r, int g, int b) {
		// Each part should be 0..255: rgbToHex(255, 16, 32, 48) gives "#FF102030".
		return String.format("#%02X%02X%02X%02X", a, r, g, b);
	}

	public static int getAlpha(int color) {
		return Color.alpha(color);
	}

	public static int changeAlpha(int color, int alpha) {
		return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
	}

	/** The colour with its HSV value moved by delta (clamped to 0..1), alpha kept. */
	public static int changeLightness(int color, float delta) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hsv[2] = Math.max(0f, Math.min(1f, hsv[2] + delta));
		// HSVToColor returns an opaque colour, so the original alpha is put back.
		return changeAlpha(Color.HSVToColor(hsv), Color.alpha(color));
	}

	/** "#RRGGBB", the colour without its alpha, for HTML. */
	public static String removeAlpha(int color) {
		// 0xFF336699 gives "#336699".
		return String.format("#%06X", color & 0xFFFFFF);
	}

	public static int getScaledSizeBasedOnDensity(int size, Context context) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 9 at density 1.5 is 13.5,
		// which becomes 14.
		return (int) (size * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		Matrix m = new Matrix();
		m.postRotate(degrees);
		// Returns a new bitmap; the input is not recycled.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}

	/**
	 * The overlay drawn over the whole base, on a copy of the base's size. Each flag recycles its bitmap
	 * afterwards.
	 */
	public static Bitmap compositeBitmaps(Bitmap base, Bitmap overlay, boolean recycleBase, boolean recycleOverlay) {
		Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(base, 0, 0, null);
		if (overlay != null) {
			// The overlay is stretched to the base's full size; recycling afterwards is fine
			// because the pixels are already on result.
			canvas.drawBitmap(overlay, null, new Rect(0, 0, base.getWidth(), base.getHeight()), null);
			if (recycleOverlay) {
				overlay.recycle();
			}
		}
		if (recycleBase) {
			base.recycle();
		}
		return result;
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
		// Eight values: an x and a y radius for each corner.
		return getRoundedCornerBitmap(bitmap, new float[] {radius, radius, radius, radius, radius, radius, radius, radius});
	}

	/** The bitmap clipped to a rectangle with the given corner radii (as Path.addRoundRect takes them). */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float[] radii) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Path path = new Path();
		path.addRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radii, Path.Direction.CW);
		canvas.drawPath(path, paint);
		// SRC_IN keeps the bitmap only where the rounded path was painted; the input is left as it
		// is.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	/**
	 * The bitmap with its mirror image below, gap pixels apart; the mirror shows the given fraction of the
	 * picture's height, fading out.
	 */
	public static Bitmap makeReflectedImage(Bitmap bitmap, int gap, float reflectionPercent) {
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		int reflection = (int) (height * reflectionPercent);
		if (reflection <= 0) {
			// The same bitmap, not a copy, when no rows reflect, so recycling the input then also
			// recycles the result.
			return bitmap;
		}
		Matrix flip = new Matrix();
		flip.preScale(1, -1);
		// A flipped copy of the bottom rows: a height of 200 at 0.25 gives 50 rows and a result
		// 250 + gap high.
		Bitmap mirror = Bitmap.createBitmap(bitmap, 0, height - reflection, width, reflection, flip, false);
		Bitmap result = Bitmap.createBitmap(width, height + gap + reflection, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(bitmap, 0, 0, null);
		canvas.drawBitmap(mirror, 0, height + gap, null);
		Paint fade = new Paint();
		fade.setShader(new LinearGradient(0, height + gap, 0, result.getHeight(), 0x70FFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
		// DST_IN keeps the mirror scaled by the gradient's alpha, from 0x70 at its top to none at
		// its bottom.
		fade.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height + gap, width, result.getHeight(), fade);
		mirror.recycle();
		return result;
	}

	private GraphicsHelper() {}
}
