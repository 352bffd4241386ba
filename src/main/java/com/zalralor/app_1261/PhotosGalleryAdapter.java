/*
 * Supplies full-screen gallery pages for a list of photo rows, building a GalleryImageView per
 * position and keeping them in a position-keyed cache so the pages next to the current one are
 * ready before they are shown. getView builds or reuses the page for a position, pre-builds the
 * pages on either side, and trims the cache through recycle once it holds more than seven views.
 * Each newly built page is also recorded in last5, which recycle uses to decide which views
 * survive a trim. Locked rows get a darkened page with a lock icon and label, and handleLockedItem
 * starts the unlock screen for the row's unlock method. The url and caption keys, scale type and
 * progress text should be set before pages are built, because each page reads them once, when it
 * is created.
 */
package com.zalralor.app_1261;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.PhotosHelper;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.views.GalleryImageView;

import java.util.ArrayList;
import java.util.List;

public class PhotosGalleryAdapter extends BaseAdapter {

	public static final String TAG = PhotosGalleryAdapter.class.getName();

	/**
	 * Built pages keyed by list position; getView and makeNextAndPrevious fill it and recycle
	 * prunes it.
	 */
	private SparseArray<GalleryImageView> views;
	private GalleryImageView currentView;
	/**
	 * Up to five recently built pages. Keys start as positions but become 0 to 4 once the set is
	 * full (see updateLast5).
	 */
	private SparseArray<GalleryImageView> last5;
    private List<DataRow> photos;
    private ImageView.ScaleType scaleType;
    /**
     * Column names looked up in each DataRow for the image url and the caption. Both are empty
     * until their setters are called.
     */
    private String urlKey;
    private String captionKey;
    private String progressText;
    /**
     * Loaded on first use and shared by every locked page.
     */
    private BitmapDrawable lockIcon;
    /**
     * Captions show only while both this flag and userWantsControlsOn are true, so either one
     * alone can hide them.
     */
    private boolean controlsOn;
	private boolean userWantsControlsOn;

    public PhotosGalleryAdapter() {
    	views = new SparseArray<GalleryImageView>();
    	last5 = new SparseArray<GalleryImageView>();
    	urlKey = "";
    	captionKey = "";
    	controlsOn = true;
		userWantsControlsOn = true;
        photos = new ArrayList<DataRow>();
    }

//----------------------------------------------------------------------------
//  Methods
//----------------------------------------------------------------------------
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// Trims once more than seven pages are cached, before this call adds up to three more
    	// (current, next and previous).
    	if (views.size() > 7)
    		recycle(false);

		DataRow row = photos.get(position);
		GalleryImageView view = views.get(position);

		// Only the first request for a position builds a page, and a row's locked state is read
		// only then. Later calls return the cached page.
		if (view == null) {
	    	if (PhotosHelper.isLocked(row))
	    		views.put(position, makeLockedView(position));
	    	else
	    		views.put(position, makeImageView(position));

			view = views.get(position);
		}

    	// Builds the neighbouring pages now so a swipe finds a ready view. At position 0 only the
    	// next page is made, and at the last position only the previous one.
    	makeNextAndPrevious(position);

        // Show/hide caption according to controls visibility
    	TextView caption = view.getCaptionTextView();
    	// For example, with controlsOn true but userWantsControlsOn false, or with an empty
    	// caption text, the caption is hidden.
    	if(controlsOn && userWantsControlsOn && !Utils.isEmpty(caption.getText().toString()))
        	caption.setVisibility(View.VISIBLE);
        else
        	caption.setVisibility(View.GONE);

		Logger.logd(TAG, StringHelper.build("getView() with index: ", String.valueOf(position), " of ", String.valueOf(photos.size()-1)));
		return view;
    }

	// Recycles views that are off screen and not among the last five created,
	// then keeps only the last five views
    public void recycle(boolean recycleAll) {
    	// First pass: a page is recycled when its left edge lies left of the screen (x < 0) or
    	// beyond x = 300 and it is not in last5; with recycleAll, every page is recycled. A page
    	// at x = 120 is kept.
    	int cnt = views.size();
    	for (int i=0; i < cnt; i++) {
    		int key = views.keyAt(i);
    		GalleryImageView view = views.get(key);
    		int[] loc = new int[2];
    		view.getLocationOnScreen(loc);
    		if (recycleAll || last5.indexOfValue(view) < 0
    				&& (loc[0] < 0 || loc[0] > 300))
    			view.recycle(recycleAll);
    	}

    	// recycleAll empties both maps, so every page is rebuilt when it is next requested.
    	if (recycleAll) {
	    	last5.clear();
	    	views.clear();
    	}
    	else {
    		// Rebuilds the cache from the five pages in last5, finding each one's position key in
    		// views. Pages outside last5 are dropped from the cache.
    		cnt = 5;
        	SparseArray<GalleryImageView> newViews = new SparseArray<GalleryImageView>();
        	for (int i=0; i<cnt; i++) {
        		GalleryImageView view = last5.get(last5.keyAt(i));
        		newViews.put(views.keyAt(views.indexOfValue(view)), view);
        	}
        	views.clear();
        	views = newViews;
    	}
    }

    /**
     * Builds a normal page from the row's url and caption columns and records it as the newest in
     * last5; the caller stores it in views.
     */
    private GalleryImageView makeImageView(int position) {
    	GalleryImageView view = new GalleryImageView(AppContext.currentActivity(), scaleType);
    	DataRow photo = photos.get(position);

    	view.setCaption(photo.getValue(captionKey));
		view.setImageUrl(photo.getValue(urlKey));
		updateLast5(position, view);
        // progressText replaces the layout's own progress label only when one has been set.
        if(progressText!=null){
          TextView galleryText = (TextView) view.findViewById(R.id.progress_text);
          galleryText.setText(progressText);
        }

        return view;
    }

    /**
     * Builds a locked page: the image still loads, but its progress indicator is hidden and it is
     * covered by a nearly opaque black layer carrying the lock icon and a bold white label.
     */
    private GalleryImageView makeLockedView(int position) {
    	Context activityCtx = AppContext.currentActivity();
    	GalleryImageView view = new GalleryImageView(activityCtx, scaleType);
    	view.setProgressVisibility(View.GONE);

    	DataRow photo = photos.get(position);
    	view.setImageUrl(photo.getValue(urlKey));

    	int fill = RelativeLayout.LayoutParams.MATCH_PARENT;
    	int wrap = RelativeLayout.LayoutParams.WRAP_CONTENT;

    	// Add dark transparent layout
		ShapeDrawable shape = new ShapeDrawable(new RectShape());
		shape.getPaint().setColor(Color.BLACK);
		// Alpha 235 out of 255 leaves the photo only faintly visible under the layer.
		shape.setAlpha(235);
		RelativeLayout layout = new RelativeLayout(activityCtx);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(fill,fill);
		lp.setMargins(0, 0, 0, 0);
		layout.setLayoutParams(lp);
		layout.setBackgroundDrawable(shape);
		view.addView(layout);

		// Add lock image
		ImageView iv = new ImageView(activityCtx);
		// The lock image is fixed at 125 by 250 pixels and centred in the page.
		lp = new RelativeLayout.LayoutParams(125, 250);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		iv.setLayoutParams(lp);

    	if (lockIcon == null)
    		lockIcon = (BitmapDrawable) AppContext.get().getResources().getDrawable(R.drawable.lock);

		iv.setImageDrawable(lockIcon);
		view.addView(iv);

		// Add text
		TextView text = new TextView(activityCtx);
		text.setText(AppContext.get().getString(R.string.photo_locked));
		text.setTypeface(Typeface.DEFAULT_BOLD);
		text.setTextColor(Color.WHITE);
		lp = new RelativeLayout.LayoutParams(wrap,wrap);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		text.setLayoutParams(lp);
		text.setPadding(0, 0, 0, 72);
		// The label is added to the overlay layout, not the page, so it is placed against the
		// overlay: centred horizontally at the bottom and lifted by 72 pixels of padding.
		layout.addView(text);

		updateLast5(position, view);
		return view;
    }

    /**
     * Below five entries, the new page is stored under its position. Once full, the lowest key is
     * dropped, the other four pages move to keys 0 to 3 in key order, and the new page takes key
     * 4. For example, keys 2, 3, 4, 5, 6 plus position 7 give the pages for 3, 4, 5, 6 and 7 under
     * keys 0 to 4.
     */
    private void updateLast5(int newestPosition, GalleryImageView newestView) {
		if (last5.size() < 5)
			last5.put(newestPosition, newestView);
		else {
			SparseArray<GalleryImageView> newLast5 = new SparseArray<GalleryImageView>(5);
			int cnt = 5;
			for (int i=0; i < cnt; i++) {
				GalleryImageView view = last5.get(last5.keyAt(i));
				if (i > 0)
					newLast5.put(i-1, view);
			}
			newLast5.put(cnt-1, newestView);
			last5 = newLast5;
		}
    }

    private void makeNextAndPrevious(int position) {
    	int index = position + 1;
    	GalleryImageView nextView, prevView;
    	// Next
    	if (index < photos.size()) {
	    	nextView = views.get(index);
	    	if (nextView == null) {
	    		// The neighbour's locked state decides which builder runs, as in getView.
	    		if (PhotosHelper.isLocked(photos.get(index)))
	    			nextView = makeLockedView(index);
	    		else
	    			nextView = makeImageView(index);

	    		views.put(index, nextView);
	        }
    	}
    	// Previous
    	index = position - 1;
    	if (index >= 0) {
	    	prevView = views.get(index);
	    	if (prevView == null) {
	    		if (PhotosHelper.isLocked(photos.get(index)))
	    			prevView = makeLockedView(index);
	    		else
	    			prevView = makeImageView(index);

	    		views.put(index, prevView);
	        }
    	}
    }

    public void handleLockedItem(DataRow row) {
    	// An empty unlock method falls back to "qr". A value that matches none of the four
    	// branches starts nothing.
    	String lockType = row.getValue("unlock_method");
    	if (Utils.isEmpty(lockType))
    		lockType = "qr";

    	Context appCtx = AppContext.get();
    	Intent intent = null;
    	// The QR screen starts without waiting for a result. The three ContentUnlock branches use
    	// request codes 202, 203 and 204, so the current activity can tell which unlock method
    	// returned.
    	if ("qr".equals(lockType)) {
    		intent = new Intent(appCtx, QRLaunch.class);
    		AppContext.currentActivity().startActivity(intent);
    	}
    	else if ("e4m".equals(lockType)) {
    		intent = new Intent(appCtx, ContentUnlock.class);
    		populateIntent(intent, row, lockType);
			// The whole row is sent with the intent, alongside the single fields set by
			// populateIntent.
			intent.putExtra(IntentExtras.get("dataRowObjects"), row);
    		AppContext.currentActivity().startActivityForResult(intent, 202);
    	}
    	else if ("share".equals(lockType)) {
    		intent = new Intent(appCtx, ContentUnlock.class);
    		populateIntent(intent, row, lockType);
			intent.putExtra(IntentExtras.get("dataRowObjects"), row);
    		AppContext.currentActivity().startActivityForResult(intent, 203);
    	}
    	else if ("e4m_share".equals(lockType)) {
    		intent = new Intent(appCtx, ContentUnlock.class);
    		populateIntent(intent, row, lockType);
			intent.putExtra(IntentExtras.get("dataRowObjects"), row);
    		AppContext.currentActivity().startActivityForResult(intent, 204);
    	}
    }

	/**
	 * Copies the row's guid, its caption as title, its thumbnail as image and its unlock group id,
	 * plus the lock type and the photos section.
	 */
	private void populateIntent(Intent intent, DataRow row, String lockType) {
		intent.putExtra(IntentExtras.get("guid"), row.getValue("guid"));
		intent.putExtra(IntentExtras.get("title"), row.getValue("caption"));
		intent.putExtra(IntentExtras.get("image"), row.getValue("thumbnail"));
		intent.putExtra(IntentExtras.get("groupId"), row.getValue("unlock_group_id"));
		intent.putExtra(IntentExtras.get("lockType"), lockType);
		intent.putExtra(IntentExtras.get("section"), AppSections.PHOTOS);
	}

	//--------------------------------------------------------------------------
	//  Getters/Setters
	//--------------------------------------------------------------------------
    public GalleryImageView getCurrentView() {
		return currentView;
	}

	public void setCurrentView(GalleryImageView currentView) {
		this.currentView = currentView;
	}

	public void setImageUrlKey(String urlKey) {
		this.urlKey = urlKey;
	}

	public void setCaptionKey(String captionKey) {
		this.captionKey = captionKey;
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
	     return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
	     // Ids are positions, so an id matches the same row only while the list is unchanged.
	     return position;
	}

	/**
	 * Copies the given rows into the adapter's own list, so later changes to the caller's list are
	 * not seen.
	 */
	public void setItems(List<DataRow> photos) {
		this.photos.clear();
		this.photos.addAll(photos);
		notifyDataSetChanged();
	}

	public void clearItems() {
		photos.clear();
		notifyDataSetChanged();
	}

	public void setScaleType(ImageView.ScaleType scaleType) {
		this.scaleType = scaleType;
	}

	public boolean isControlsOn() {
		return controlsOn;
	}

	public void setControlsOn(boolean controlsOn) {
		this.controlsOn = controlsOn;
	}

	public boolean isUserWantsControlsOn() {
		return userWantsControlsOn;
	}

	public void setUserWantsControlsOn(boolean userWantsControlsOn) {
		this.userWantsControlsOn = userWantsControlsOn;
	}

	public void setProgressText(String progressText) {
		this.progressText = progressText;
	}
}
