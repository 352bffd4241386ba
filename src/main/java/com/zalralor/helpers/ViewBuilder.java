/*
 * Applies the ThemeManager theme to views the screens have already inflated and wires their
 * listeners, then returns the same view so calls can be chained. Every list helper ends in
 * listView, which sets the adapter and clears the divider, cache colour and background. The header
 * and footer variants add those views first. The text helpers share one private routine that sets
 * the text, colour and size in sp. The button helpers differ in what a tap runs: an action inline,
 * or work moved to a new thread with a progress view shown first.
 */
package com.zalralor.helpers;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.ActionBar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.zalralor.cache.ImageAccess;
import com.zalralor.coverflow.CoverFlow;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.views.BeveledImageButton;
import com.zalralor.views.ProgressView;

import java.util.List;

/**
 * Builds the app's common views in the configured theme: lists and their rows, texts, buttons, the
 * comment bubble and the action bar title. Each method returns the view it was given.
 */
public final class ViewBuilder {

	private ViewBuilder() {}

	// ------------------------------------------------------------------ window and action bar

	public static void setWindowFlags(Activity activity) {
		// Asks the window to dither when it is composited, which softens banding in gradient
		// backgrounds.
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
	}

	/** The action bar in the theme's colour (see-through when asked), with the title in its title view. */
	public static ActionBar actionBar(ActionBar actionBar, View titleView, String title, boolean transparent) {
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(ThemeManager.getActionBarBackground(transparent));
			// A null title is shown as an empty one.
			actionBar.setTitle(title == null ? "" : title);
		}
		// The title also goes into the custom title view, but only when that view is a TextView.
		// Any other view is left alone.
		if (titleView instanceof TextView) {
			((TextView) titleView).setText(title == null ? "" : title);
		}
		return actionBar;
	}

	public static View windowBackground(View view) {
		if (view != null) {
			view.setBackgroundDrawable(ThemeManager.getWindowBackground());
		}
		return view;
	}

	/** Loads the section's background picture into the view in the background. */
	public static ImageView backgroundImage(final String url, final ImageView view) {
		if (view == null || Utils.isEmpty(url)) {
			return view;
		}
		// Made on the calling thread, so the loaded bitmap is set on that thread, which should be
		// the main thread.
		final Handler handler = new Handler();
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				final Bitmap bitmap = ImageAccess.getInstance().getImage(url, AppContext.get());
				// If the bitmap fails to load, the view stays as it was, visible or hidden.
				if (bitmap != null) {
					handler.post(new Runnable() {
						public void run() {
							view.setImageBitmap(bitmap);
							// The view becomes visible only once it has a picture, so a layout can
							// start it hidden.
							view.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		}, "ViewBuilder->backgroundImage()").start();
		return view;
	}

	// ------------------------------------------------------------------ lists

	/** The list in the theme; an adapter that handles row taps gets them. */
	public static ListView listView(ListView lv, ListAdapter adapter) {
		lv.setAdapter(adapter);
		// The list adapter bases implement OnItemClickListener, so their onItemClick hears row
		// taps with no separate wiring.
		if (adapter instanceof AdapterView.OnItemClickListener) {
			lv.setOnItemClickListener((AdapterView.OnItemClickListener) adapter);
		}
		// With no divider and a transparent cache hint and background, the row colours and any
		// picture behind the list show through.
		lv.setDivider(null);
		lv.setCacheColorHint(0);
		lv.setBackgroundDrawable(null);
		return lv;
	}

	public static ListView listView(ListView lv, ListAdapter adapter, AdapterView.OnItemClickListener listener) {
		listView(lv, adapter);
		// This listener is set after listView, so it replaces an adapter that listView registered.
		lv.setOnItemClickListener(listener);
		return lv;
	}

	public static ListView listViewWithFooter(ListView lv, ListAdapter adapter, View footer, boolean footerSelectable) {
		// The footer is added before the adapter is set, which older ListView releases require.
		lv.addFooterView(footer, null, footerSelectable);
		return listView(lv, adapter);
	}

	public static ListView listViewWithFooter(ListView lv, ListAdapter adapter, View footer, boolean footerSelectable,
			AdapterView.OnItemClickListener listener) {
		lv.addFooterView(footer, null, footerSelectable);
		return listView(lv, adapter, listener);
	}

	public static ListView listViewWithHeader(ListView lv, ListAdapter adapter, View header, boolean headerSelectable) {
		lv.addHeaderView(header, null, headerSelectable);
		return listView(lv, adapter);
	}

	public static ListView listViewWithHeaderAndFooter(ListView lv, ListAdapter adapter, View header, View footer,
			boolean headerSelectable, boolean footerSelectable) {
		lv.addHeaderView(header, null, headerSelectable);
		lv.addFooterView(footer, null, footerSelectable);
		return listView(lv, adapter);
	}

	public static ExpandableListView expandableListView(ExpandableListView elv, BaseExpandableListAdapter adapter,
			ExpandableListView.OnChildClickListener listener) {
		elv.setAdapter(adapter);
		elv.setCacheColorHint(0);
		elv.setDivider(null);
		elv.setOnChildClickListener(listener);
		return elv;
	}

	/** A row in the list's alternating colours, lighter over a background picture; the arrow shows when given. */
	public static View listViewRow(View row, int position, boolean hasBackground, ImageView arrow, boolean highlight) {
		// Over a background picture the rows use the list alpha so the picture shows through. The
		// position picks the row's colour.
		row.setBackgroundDrawable(hasBackground ? ThemeManager.getListColorStates(position, ThemeManager.LIST_BG_ALPHA, highlight)
				: ThemeManager.getListColorStates(position, highlight));
		if (arrow != null) {
			arrow.setImageDrawable(ThemeManager.getArrowRight());
			arrow.setVisibility(View.VISIBLE);
		}
		return row;
	}

	public static View listViewRow(View row, int position, boolean hasBackground, ImageView arrow) {
		// Rows highlight when pressed unless told otherwise.
		return listViewRow(row, position, hasBackground, arrow, true);
	}

	public static View rowColorNoHighlight(View view, int position, boolean hasBackground) {
		return listViewRow(view, position, hasBackground, null, false);
	}

	/** A row that runs the action when tapped, its selectable texts following its pressed state. */
	public static View rowColorHighlight(View view, int position, boolean hasBackground, final Runnable action,
			ImageView arrow, List<View> selectables) {
		listViewRow(view, position, hasBackground, arrow, true);
		for (View v : selectables) {
			// With the parent's state duplicated, these views change colour with the row when it
			// is pressed.
			v.setDuplicateParentStateEnabled(true);
		}
		view.setClickable(true);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				action.run();
			}
		});
		return view;
	}

	/** An icon-and-text row; an icon of -1 shows none. */
	public static View actionRow(View row, String text, int icon, int position) {
		TextView tv = (TextView) row.findViewById(R.id.action_text);
		ImageView iv = (ImageView) row.findViewById(R.id.action_icon);
		titleText(tv, text);
		// Any value but -1 is used as a drawable resource id. The view is set visible again in
		// case a reused row had hidden it.
		if (icon == -1) {
			iv.setVisibility(View.GONE);
		} else {
			iv.setImageResource(icon);
			iv.setVisibility(View.VISIBLE);
		}
		// Action rows never take the background-picture colours, and they show the row's right
		// arrow when the layout has one.
		return listViewRow(row, position, false, (ImageView) row.findViewById(R.id.right_arrow));
	}

	public static View subMenuRow(View row, String caption, int icon, int position) {
		return actionRow(row, caption, icon, position);
	}

	// ------------------------------------------------------------------ texts

	private static TextView text(TextView tv, String text, ColorStateList colors, float sp) {
		// A missing view is skipped and null is returned, so callers can pass a findViewById
		// result directly.
		if (tv == null) {
			return null;
		}
		tv.setText(text == null ? "" : text);
		tv.setTextColor(colors);
		// Sizes are in sp, so they follow the user's font-size setting.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		return tv;
	}

	public static TextView titleText(TextView tv, String text) {
		return text(tv, text, ThemeManager.getListTextColorTitle(), 16);
	}

	public static TextView titleTextLarge(TextView tv, String text) {
		return text(tv, text, ThemeManager.getListTextColorTitle(), 20);
	}

	public static TextView bodyText(TextView tv, String text) {
		return text(tv, text, ThemeManager.getListTextColorBody(), 14);
	}

	public static TextView bodyTextLarge(TextView tv, String text) {
		return text(tv, text, ThemeManager.getListTextColorBody(), 17);
	}

	public static TextView infoText(TextView tv, String text) {
		return text(tv, text, ThemeManager.getListTextColorInfo(), 12);
	}

	/** Info text; the flag keeps the small info size (every caller asks for it). */
	public static TextView infoText(TextView tv, String text, boolean small) {
		return infoText(tv, text);
	}

	public static TextView timeAgoText(TextView tv, String text) {
		return infoText(tv, text);
	}

	public static TextView rowNumberText(TextView tv, String text) {
		return text(tv, text, ThemeManager.getListTextColorInfo(), 18);
	}

	public static TextView coverFlowTitleText(TextView tv, String text) {
		// Unlike the other text helpers, this keeps the view's text size and uses the title colour
		// rather than a list colour.
		tv.setText(text);
		tv.setTextColor(ThemeManager.getTitleColor());
		return tv;
	}

	/** Right-to-left texts (Hebrew, Arabic) aligned to the right. */
	public static TextView rtlText(TextView tv) {
		CharSequence text = tv.getText();
		// Only the first character decides the alignment. An empty text counts as left-to-right,
		// and "123" followed by Hebrew stays left-aligned because digits are not right-to-left.
		byte dir = text.length() > 0 ? Character.getDirectionality(text.charAt(0)) : Character.DIRECTIONALITY_LEFT_TO_RIGHT;
		boolean rtl = dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT || dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
		tv.setGravity(rtl ? Gravity.RIGHT : Gravity.LEFT);
		return tv;
	}

	// ------------------------------------------------------------------ input

	/** Clears the field's hint text when it gets the focus and puts it back when left empty. */
	public static View.OnFocusChangeListener onFocusChangeListener(final String hint) {
		return new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				EditText et = (EditText) v;
				String now = et.getText().toString();
				// Only the exact hint is cleared, so the user's own input survives focus changes.
				// With the hint "Name", focusing a field that shows "Name" empties it, and leaving
				// it blank puts "Name" back.
				if (hasFocus && now.equals(hint)) {
					et.setText("");
				} else if (!hasFocus && now.length() == 0) {
					et.setText(hint);
				}
			}
		};
	}

	public static EditText editText(EditText et, String hint, View.OnFocusChangeListener listener) {
		// The hint is put in as real text, so a field the user never touched reads back as the
		// hint.
		et.setText(hint);
		et.setTextColor(ThemeManager.getBodyColor());
		et.setOnFocusChangeListener(listener);
		return et;
	}

	/** Runs the action when the finger lifts. */
	public static View.OnTouchListener onTouchListener(final Runnable action) {
		return new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					action.run();
				}
				// Returning true consumes every event of the gesture, so the view's own click
				// handling never sees it.
				return true;
			}
		};
	}

	// ------------------------------------------------------------------ buttons

	public static <T extends TextView> T button(T button, String text) {
		button.setText(text);
		button.setTextColor(ThemeManager.Button.textColor());
		button.setBackgroundDrawable(ThemeManager.Button.background());
		return button;
	}

	public static <T extends TextView> T button(T button, String text, final Runnable action) {
		button(button, text);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				action.run();
			}
		});
		return button;
	}

	/** A button that shows the progress view and starts a new thread doing the work. */
	public static Button button(Button button, String text, final Thread work, final ProgressView progress) {
		return updateButton(button, text, work, progress);
	}

	public static Button updateButton(Button button, String text, Runnable action) {
		return updateButton(button, text, action, null);
	}

	public static Button updateButton(Button button, String text, final Runnable work, final ProgressView progress) {
		button(button, text);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The progress view is shown before the work begins, and this method never hides
				// it again.
				if (progress != null) {
					progress.setVisibility(View.VISIBLE);
				}
				// A Thread given as work is not started itself. It is handed as a Runnable to
				// ThreadFactory.newThread, and that new thread is started. Any other Runnable runs
				// at once inside the click, on the main thread.
				if (work instanceof Thread) {
					ThreadFactory.newThread(work, "ViewBuilder->button").start();
				} else {
					work.run();
				}
			}
		});
		return button;
	}

	public static BeveledImageButton button(BeveledImageButton button, TextView label, String text, final Runnable action) {
		// The text goes on the separate label. The button itself gets no theme background here.
		label.setText(text);
		label.setTextColor(ThemeManager.Button.textColor());
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				action.run();
			}
		});
		return button;
	}

	/**
	 * The comment bubble of a row: the count (a "+" to add the first comment when there is none) in a
	 * bubble that runs the action.
	 */
	public static RelativeLayout commentBubble(RelativeLayout bubble, String count, final Runnable action) {
		if (bubble == null) {
			return null;
		}
		TextView label = null;
		// If several children are TextViews, the last one is used. If none is, a new label is
		// added, so the bubble always has one.
		for (int i = 0; i < bubble.getChildCount(); i++) {
			if (bubble.getChildAt(i) instanceof TextView) {
				label = (TextView) bubble.getChildAt(i);
			}
		}
		if (label == null) {
			label = new TextView(bubble.getContext());
			bubble.addView(label);
		}
		// An empty or "0" count shows "+" to invite the first comment. Any other count goes
		// through StringHelper.formatCount.
		boolean none = Utils.isEmpty(count) || "0".equals(count);
		label.setText(none ? "+" : StringHelper.formatCount(count));
		label.setTextColor(Color.WHITE);
		// Padding is in raw pixels and is not scaled by density.
		label.setPadding(12, 4, 12, 4);
		bubble.setBackgroundDrawable(ThemeManager.getCommentBubbleDrawable());
		bubble.setVisibility(View.VISIBLE);
		bubble.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				action.run();
			}
		});
		return bubble;
	}

	// ------------------------------------------------------------------ cover flow

	public static CoverFlow coverFlow(CoverFlow coverFlow, BaseAdapter adapter, AdapterView.OnItemClickListener onClick,
			AdapterView.OnItemSelectedListener onSelected) {
		coverFlow.setAdapter(adapter);
		// A null click listener leaves any existing one in place. The selection listener is always
		// set, even when it is null.
		if (onClick != null) {
			coverFlow.setOnItemClickListener(onClick);
		}
		coverFlow.setOnItemSelectedListener(onSelected);
		return coverFlow;
	}
}
