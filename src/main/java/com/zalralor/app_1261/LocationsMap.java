/*
 * Draws the places of the parent Locations screen on a plain view. onCreate keeps only the rows
 * whose lat and lon parse as numbers. MapView finds their bounding box once, and position() scales
 * each place into that box inside a 12% margin on every side. onDraw draws a dot and the name at
 * each position. When the finger lifts, onTouchEvent opens LocationsPreview, through the parent,
 * for the first place within 24 dp of the touch.
 */
package com.zalralor.app_1261;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.zalralor.constants.IntentExtras;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * The map tab of the locations: each place drawn at its latitude and longitude within the area the
 * places span (north up), with its name; tapping a place opens it.
 */
public class LocationsMap extends Activity {
	public static final String TAG = LocationsMap.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<DataRow> places = new ArrayList<DataRow>();
		// The cast means this activity must run inside Locations; its list is read only once here,
		// so places added later are not drawn.
		for (DataRow row : ((Locations) getParent()).getLocationsList()) {
			if (isCoordinate(row.getValue("lat")) && isCoordinate(row.getValue("lon"))) {
				places.add(row);
			}
		}
		setContentView(new MapView(this, places));
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppContext.setCurrentActivity(this);
	}

	/**
	 * True for any string that Double.parseDouble accepts, so "12.5" and "-3" pass and "abc" does
	 * not.
	 */
	private static boolean isCoordinate(String value) {
		try {
			Double.parseDouble(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private class MapView extends View {
		private static final float MARGIN = 0.12f;
		private final List<DataRow> places;
		private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);
		/**
		 * Each bound starts at the opposite extreme so the first place sets all four; with no
		 * places they stay this way, but position() is never called then.
		 */
		private double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE, minLon = Double.MAX_VALUE, maxLon = -Double.MAX_VALUE;

		MapView(Context context, List<DataRow> places) {
			super(context);
			this.places = places;
			for (DataRow p : places) {
				double lat = Double.parseDouble(p.getValue("lat")), lon = Double.parseDouble(p.getValue("lon"));
				minLat = Math.min(minLat, lat);
				maxLat = Math.max(maxLat, lat);
				minLon = Math.min(minLon, lon);
				maxLon = Math.max(maxLon, lon);
			}
			dot.setColor(ThemeManager.getInfoColor());
			label.setColor(ThemeManager.getTitleColor());
			label.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
			setBackgroundDrawable(ThemeManager.getWindowBackground());
		}

		/** Where a place lies on the view: x from its longitude, y from its latitude. */
		private float[] position(DataRow p) {
			double lat = Double.parseDouble(p.getValue("lat")), lon = Double.parseDouble(p.getValue("lon"));
			// A zero span would divide by zero, so a single place, or places at one longitude, sit
			// at the centre on that axis. For example, with longitudes 10 to 20, a place at 15
			// gets fx 0.5, and on a 1000-pixel-wide view x is 1000 × (0.12 + 0.5 × 0.76) = 500.
			double fx = maxLon == minLon ? 0.5 : (lon - minLon) / (maxLon - minLon);
			// Latitude is measured down from the top, so the largest latitude gets fy 0 and sits
			// at the top margin, which keeps north up.
			double fy = maxLat == minLat ? 0.5 : (maxLat - lat) / (maxLat - minLat);
			return new float[] {(float) (getWidth() * (MARGIN + fx * (1 - 2 * MARGIN))),
				(float) (getHeight() * (MARGIN + fy * (1 - 2 * MARGIN)))};
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float r = 8 * getResources().getDisplayMetrics().density;
			for (DataRow p : places) {
				float[] xy = position(p);
				canvas.drawCircle(xy[0], xy[1], r, dot);
				canvas.drawText(p.getValue("name"), xy[0] + r * 1.5f, xy[1] + r / 2, label);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Returning true for every action, the down event included, keeps later events coming,
			// so the up event reaches the hit test below.
			if (event.getAction() != MotionEvent.ACTION_UP) {
				return true;
			}
			float touch = 24 * getResources().getDisplayMetrics().density;
			for (DataRow p : places) {
				float[] xy = position(p);
				if (Math.hypot(xy[0] - event.getX(), xy[1] - event.getY()) < touch) {
					Intent intent = new Intent(getContext(), LocationsPreview.class);
					intent.putExtra(IntentExtras.get("guid"), p.getValue("id"));
					// The preview is started through the parent activity, the tab host, rather
					// than through this child.
					LocationsMap.this.getParent().startActivity(intent);
					return true;
				}
			}
			return true;
		}
	}
}
