/*
 * Adapter for a feature's categories, each a HashMap with a name, an optional imgurl and an
 * optional url, shown as a row with a small rounded image and the name. Tapping a row with a
 * non-empty url hands the url and the row's name to LaunchActionHelper under the FEATURES section.
 */
package com.zalralor.app_1261;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.zalralor.constants.AppSections;
import com.zalralor.framework.AbstractListAdapterHashMap;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class FeaturesCategoriesListAdapter extends AbstractListAdapterHashMap {
	public static final String TAG = FeaturesCategoriesListAdapter.class.getName();

	public FeaturesCategoriesListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		HashMap<String, Object> item = items.get(position);
		ViewHolder holder = null;
		// New rows start with the image hidden and set up at 42 by 42 with a corner radius of 7;
		// the holder goes into the tag so recycled rows skip this setup.
		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.categories_item_row, parent, false);
			holder = new ViewHolder();
			rowView.setTag(holder);
			holder.image = (ThreadedImageView) rowView.findViewById(R.id.category_image);
			holder.image.setVisibility(View.GONE);
			holder.image.setScaleType(ScaleType.CENTER_CROP);
			holder.image.init(null, null, 42, 42);
			holder.image.setRoundedCorner(7);
			holder.name = (TextView) rowView.findViewById(R.id.name);
			holder.rightArrow = (ImageView) rowView.findViewById(R.id.right_arrow);
		} else {
			// A recycled row resets its image to the loading state before the new URL is applied.
			holder = (ViewHolder) rowView.getTag();
			holder.image.setImageVisible(View.INVISIBLE);
			holder.image.setProgressVisibility(View.VISIBLE);
		}

		String imgUrl = (String)item.get("imgurl");
		// The image is shown only for rows with a non-empty imgurl, so a recycled view that held
		// an image is hidden again when this row has none.
		if (!Utils.isEmpty(imgUrl)) {
			holder.image.setVisibility(View.VISIBLE);
			holder.image.setImageUrl(imgUrl);
		} else {
			holder.image.setVisibility(View.GONE);
		}
		ViewBuilder.titleText(holder.name, (String)item.get("name"));
		ViewBuilder.listViewRow(rowView, position, listHasBackground, holder.rightArrow);
		return rowView;
	}
	
	private static class ViewHolder {
		ThreadedImageView image;
		TextView name;
		ImageView rightArrow;
	}

	/**
	 * Replaces the adapter's rows and redraws; FeaturesCategories calls this from dataReady.
	 */
	public void setItems(ArrayList<HashMap<String, Object>> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HashMap<String, Object> item = items.get(position);
		// Rows with no url or an empty one do nothing on tap; the url is cast to String, so it
		// must be stored as one.
		if (item.get("url") != null) {
			String url = (String) item.get("url");
			String title = (String) item.get("name");
			if (!Utils.isEmpty(url)) {
				// The helper is only constructed; no reference to it is kept.
				new LaunchActionHelper(context, url, AppSections.FEATURES, title);
			}
		}
	}
}
