/*
 * Builds a paged grid of section buttons from the configuration and turns pages on horizontal
 * flings. build runs once from the constructor. It keeps the tabs whose controller has an entry in
 * the controller-to-section map and lays them out three to a row, with the launcher's row count
 * per page. It pads the last row and shows the first page. showPage alone changes current and
 * which page is visible, and mirrors both into the page control once one is attached.
 */
package com.zalralor.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.zalralor.cache.ImageAccess;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.views.PageControl;

import java.util.ArrayList;
import java.util.List;

/**
 * The tier-2 launcher: the config's sections as a grid of buttons, three a row, in pages of the
 * launcher's "rows" rows; a horizontal fling turns the page, which the page control shows.
 */
public class LauncherHorizontalView extends FrameLayout {
	/**
	 * Fixed column count; one page holds rows * COLUMNS buttons.
	 */
	private static final int COLUMNS = 3;
	/**
	 * Pages in build order; a page's index here is the number that current and showPage use.
	 */
	private final List<LinearLayout> pages = new ArrayList<LinearLayout>();
	private final GestureDetector gestures;
	private PageControl pageControl;
	/**
	 * Index of the visible page; starts at 0 and only showPage changes it, always to an index
	 * within pages.
	 */
	private int current;

	public LauncherHorizontalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// A negative x velocity (a leftward swipe) moves to the next page. Flinging past
				// either end does nothing because showPage ignores out-of-range indexes.
				showPage(current + (vx < 0 ? 1 : -1));
				return true;
			}
		});
		// Runs before any page control can be set, so the showPage(0) inside build updates no
		// control.
		build();
	}

	private void build() {
		ConfigurationManager confMan = ConfigurationManager.getConfig(getContext());
		DataRow launcher = confMan.getLauncherData();
		// At least 1, so the modulo by rows * COLUMNS below never divides by zero. A launcher row
		// without a numeric "rows" gives getInt 0, which becomes 1, or three buttons a page.
		int rows = Math.max(1, launcher == null ? 3 : launcher.getInt("rows"));
		// Height in dp: 72 when the launcher row is missing or its value is zero, negative or not
		// a number.
		int height = launcher == null || launcher.getInt("button_height") <= 0 ? 72 : launcher.getInt("button_height");
		// The default of 8 applies only when the launcher row is null; a row without
		// "button_margin_y" gives 0.
		int margin = launcher == null ? 8 : launcher.getInt("button_margin_y");
		// Multiplies dp sizes into pixels, e.g. 72 dp at density 2.0 gives 144 px.
		float density = getResources().getDisplayMetrics().density;
		List<DataRow> tabs = new ArrayList<DataRow>();
		for (DataRow tab : confMan.getTabData()) {
			// Tabs without a mapped section get no button, and all grid positions below count only
			// the kept tabs.
			if (confMan.getControllerToSectionMap().containsKey(tab.getValue("kTabController"))) {
				tabs.add(tab);
			}
		}
		LinearLayout page = null, row = null;
		for (int i = 0; i < tabs.size(); i++) {
			// Starts a new page every rows * COLUMNS buttons, e.g. with rows 2 at i = 0, 6, 12.
			if (i % (rows * COLUMNS) == 0) {
				page = new LinearLayout(getContext());
				page.setOrientation(LinearLayout.VERTICAL);
				pages.add(page);
				addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			// Page size is a multiple of COLUMNS, so every new page also starts a new row and no
			// row spans two pages.
			if (i % COLUMNS == 0) {
				row = new LinearLayout(getContext());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (height * density));
				lp.setMargins(0, (int) (margin * density), 0, 0);
				page.addView(row, lp);
			}
			// Zero width with weight 1 gives every cell an equal third of the row.
			row.addView(button(confMan, tabs.get(i)), new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
		// Pads the last row with empty cells so its buttons keep the same width, e.g. 7 tabs give
		// (3 - 1) % 3 = 2 fillers and 6 tabs give 0. With no tabs row stays null and nothing is
		// added.
		for (int i = 0; row != null && i < (COLUMNS - tabs.size() % COLUMNS) % COLUMNS; i++) {
			row.addView(new FrameLayout(getContext()), new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
		// With no pages, 0 is out of range and nothing happens.
		showPage(0);
	}

	private LinearLayout button(ConfigurationManager confMan, DataRow tab) {
		LinearLayout button = new LinearLayout(getContext());
		button.setOrientation(LinearLayout.VERTICAL);
		button.setGravity(Gravity.CENTER);
		button.setBackgroundDrawable(ThemeManager.getNavigationColorStates(170));
		ImageView icon = new ImageView(getContext());
		// The cached bitmap is loaded only when the cache reports the URL. A null bitmap still
		// falls back to the section's icon resource below.
		Bitmap image = ImageAccess.getInstance().exists(tab.getValue("button_image_url"))
				? ImageAccess.getInstance().getImageByCachePath(ImageAccess.getInstance().getImagePath(tab.getValue("button_image_url"))) : null;
		int iconRes = confMan.getSectionIconResId(tab.getValue("kTabController"));
		if (image != null) {
			icon.setImageBitmap(image);
		} else {
			// A negative resource id means the section has no icon, so the app icon is used.
			icon.setImageResource(iconRes < 0 ? R.drawable.icon : iconRes);
		}
		button.addView(icon);
		TextView title = new TextView(getContext());
		title.setText(tab.getValue("kTabDisplayName"));
		title.setTextColor(ThemeManager.getNavigationTextColor());
		title.setSingleLine(true);
		button.addView(title);
		button.setOnClickListener(new OnLauncherClickListener(getContext(), tab.getValue("kTabController"),
				tab.getValue("kTabDisplayName"), tab.getValue("kUrl"), tab.getValue("category_id")));
		return button;
	}

	/**
	 * Out-of-range indexes are ignored, leaving current and visibility unchanged.
	 */
	private void showPage(int page) {
		if (page < 0 || page >= pages.size()) {
			return;
		}
		current = page;
		for (int i = 0; i < pages.size(); i++) {
			pages.get(i).setVisibility(i == page ? VISIBLE : GONE);
		}
		if (pageControl != null) {
			pageControl.setPages(pages.size(), current);
		}
	}

	public void setPageControl(PageControl pageControl) {
		this.pageControl = pageControl;
		// Pushes the page count and current page at once, since build has already run.
		pageControl.setPages(pages.size(), current);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The detector sees every touch event, but returning false never takes the stream from the
		// buttons, so taps still reach them.
		gestures.onTouchEvent(ev);
		return false;
	}
}
