/*
 * Turns feature entries, each a map read through the keys "title", "imgurl", "img_height" and
 * "url", into list rows and launches an entry's url when its row is tapped. getView calls makeView
 * only when no recycled view is passed, and makeView keeps the row's child views in a ViewHolder
 * stored as the view's tag. Title, background and image URL are then set on every getView call.
 * setItems swaps the whole backing list and refreshes; onItemClick reads that same list by
 * position.
 */
package com.zalralor.app_1261;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.constants.AppSections;
import com.zalralor.framework.AbstractListAdapterHashMap;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class FeaturesListAdapter extends AbstractListAdapterHashMap {
	public static final String TAG = FeaturesListAdapter.class.getName();
	/**
	 * Loaded once by initDrawables in the constructor and shared by every row.
	 */
	private BitmapDrawable transparentTitleBg;
	
	public FeaturesListAdapter(Context context) {
		super(context);
		initDrawables();		
	}

	public View getView(final int position, View view, ViewGroup parent) {
		final HashMap<String, Object> item = items.get(position);		
		ViewHolder holder;

		if (view == null) {	// New view			
			holder = new ViewHolder();
			view = makeView(parent, holder, item);
		} 
		else { 		// Recycled view			
			holder = (ViewHolder)view.getTag();
		}
				
		holder.title.setText((String)item.get("title"));
		// The same drawable instance goes on every row, so each row's title background looks the
		// same.
		holder.titleWrapper.setBackgroundDrawable(transparentTitleBg);
		holder.mediaImage.setImageUrl((String)item.get("imgurl"));
		ViewBuilder.listViewRow(view, position, false, holder.rightArrow, false);
		
		return view;		
	}
	
	/**
	 * The image height is fixed here when the row is first inflated, so a recycled row keeps the
	 * height of the item it was built for.
	 */
	private View makeView(ViewGroup parent, ViewHolder holder, HashMap<String, Object> item){
		View view = mInflater.inflate(R.layout.media_item_row_threaded, parent, false);	
		view.findViewById(R.id.stats_container).setVisibility(View.GONE);
		
		holder.mediaImage = (ThreadedImageView) view.findViewById(R.id.media_image);

		// For example, "300" gives 300 before density scaling, while a value Utils.isNumeric
		// rejects leaves the 250 default.
		String imgHeight = (String)item.get("img_height");
		int imageSize = 250;	// Default when no numeric height is given
		if (Utils.isNumeric(imgHeight))
			imageSize = Integer.parseInt(imgHeight);
		imageSize = GraphicsHelper.getScaledSizeBasedOnDensity(imageSize, context);
		
		holder.mediaImage.setScaleType(ImageView.ScaleType.CENTER_CROP);			
		holder.mediaImage.initFillHorizontal(null, null, imageSize);
		holder.titleWrapper = (RelativeLayout) view.findViewById(R.id.title_wrapper);
		holder.title = (TextView) view.findViewById(R.id.title);
		holder.rightArrow = (ImageView) view.findViewById(R.id.right_arrow);

		// The recycled branch of getView reads the holder back from this tag.
		view.setTag(holder);
		
		return view;
	}
	
	public void setItems(final ArrayList<HashMap<String, Object>> items){
		// The list object the base class holds is emptied and refilled, not replaced.
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		HashMap<String, Object> item = items.get(position);
		Object urlObj = item.get("url");

		// Entries without a "url" value do nothing when tapped.
		if (urlObj != null) {
			final String url = (String)urlObj;
			final String title = (String)item.get("title");
			// The helper is built and not kept; its constructor receives the url, the FEATURES
			// section and the title.
			new LaunchActionHelper(context, url, AppSections.FEATURES, title);
		}
	}
	
	private void initDrawables(){
		transparentTitleBg = ThemeManager.getTransparentTitleBackground();
	}

	private static class ViewHolder {
		ThreadedImageView mediaImage;
		RelativeLayout titleWrapper;
		TextView title;
		ImageView rightArrow;
	}	
}
