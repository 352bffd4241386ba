/*
 * Shows one feature, named by the guid passed in the intent extras, as a header with a title and
 * an optional image above a list of its categories. onCreate finds the views, prepares the empty
 * view up front in a hidden state, and requests the feature detail URL through DataAccess.
 * onDataReady keeps the FeaturesModel, refills items with its categories, and posts dataReady.
 * dataReady fills the header from the model's item and hands the categories to the adapter.
 * onDataError posts error, which only hides the progress view.
 */
package com.zalralor.app_1261;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.zalralor.cache.DataAccess;
import com.zalralor.cache.ImageAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractFragmentListActivity;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.FeaturesModel;
import com.zalralor.views.HeaderTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class FeaturesCategories extends AbstractFragmentListActivity {
	public static final String TAG = FeaturesCategories.class.getName();
	private ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
	private FeaturesCategoriesListAdapter listAdapter;
	private RelativeLayout progress;
	private RelativeLayout emptyView;
	private RelativeLayout featureHeader;
	private FeaturesModel featuresModel;
	private ImageView featureImage;
	private HeaderTextView featureTitle;
	private HeaderTextView sectionsTitle;
	/**
	 * Feature guid from the intent; it stays null when no extras were passed and is used as it is
	 * to build the detail URL.
	 */
	private String guid;

	/**
	 * The suppressed deprecation warning comes from setBackgroundDrawable on the empty view.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.features_categories);
		
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		featureImage = (ImageView) findViewById(R.id.feature_image);
		featureTitle = (HeaderTextView) findViewById(R.id.feature_title);
		sectionsTitle = (HeaderTextView) findViewById(R.id.sections_title);
		featureHeader = (RelativeLayout) findViewById(R.id.feature_header);
		if (extras != null) {
			guid = extras.getString(IntentExtras.get("guid"));
		}
		configActionBar();
		listAdapter = new FeaturesCategoriesListAdapter(context);
		listAdapter.setListHasBackground(hasBackgroundImage());
		ViewBuilder.listView(getListView(), listAdapter);
		
		// The empty view is fully set up here and hidden; dataReady only changes its visibility.
		emptyView = (RelativeLayout) findViewById(R.id.container);
		emptyView.setVisibility(View.GONE);
		if (hasBackgroundImage()) {
			emptyView.setBackgroundDrawable(ThemeManager.getListColorStates(0, 170, false));
		} else {
			emptyView.setBackgroundDrawable(ThemeManager.getTransparentDrawable());
		}
		TextView emptyTitle = (TextView) findViewById(R.id.title);
		emptyTitle.setText(getString(R.string.empty_content_title));
		emptyTitle.setTextColor(ThemeManager.getListTextColorInfo());
		
		TextView emptyBody = (TextView) findViewById(R.id.body);
		emptyBody.setTextColor(ThemeManager.getListTextColorInfo());
		emptyBody.setText(getString(R.string.empty_content_body));
		
		ImageView icon = (ImageView) findViewById(R.id.icon);
		icon.setImageResource(R.drawable.icon);
		
		getFeaturesCategories();
	}
	
	private void getFeaturesCategories() {
		progress.setVisibility(View.VISIBLE);
		String url = confMan.getFeaturesDetailUrl(guid);
		DataAccess.getInstance().getData(url, true, AppSections.FEATURE_PREVIEW, this, 60000L);
	}

    @Override
    protected String getBackgroundImageUrl() {
        return confMan.getCategoriesBackgroundUrl();
    }
	
    private Runnable error = new Runnable() {
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};
	
	private Runnable dataReady = new Runnable() {
		@Override
		public void run() {
			// Header data comes from the model's single item, so featuresModel must already have
			// been set by onDataReady before this runs.
			HashMap<String, Object> item = featuresModel.getItem();
			String imgUrl = (String) item.get("imgurl");
			String imgHeight = (String) item.get("img_height");
			sectionsTitle.setText(R.string.sections);
			sectionsTitle.setVisibility(View.VISIBLE);
			featureTitle.setText((String) item.get("title"));
			featureTitle.setVisibility(View.VISIBLE);
			if (!Utils.isEmpty(imgUrl)) {
				// The bitmap is taken from ImageAccess in this call; if it is null, the image view
				// keeps its layout state.
				Bitmap featureBitmap = ImageAccess.getInstance().getImage(imgUrl, context);
				if (featureBitmap != null) {
					int rowHeight = featureBitmap.getHeight();
					// The height defaults to the bitmap's own height, but a numeric img_height
					// overrides it; for example, "150" gives 150 before density scaling, while a
					// non-numeric value keeps the bitmap height.
					if (Utils.isNumeric(imgHeight)) {
						rowHeight = Integer.parseInt(imgHeight);
					}
					LayoutParams lp = new LayoutParams(
							LayoutParams.MATCH_PARENT, 
							GraphicsHelper.getScaledSizeBasedOnDensity(rowHeight, context)
					);					
					featureImage.setLayoutParams(lp);
					featureImage.setImageBitmap(featureBitmap);
					featureImage.setScaleType(ScaleType.CENTER_CROP);
					featureImage.setVisibility(View.VISIBLE);
				}
			} else {
				// With no image URL, the header image is hidden.
				featureImage.setVisibility(View.GONE);
			}
			
			listAdapter.setItems(items);
			progress.setVisibility(View.GONE);
			// With no categories, the header is hidden too, so only the empty message remains.
			if (Utils.isEmpty(items)) {
				emptyView.setVisibility(View.VISIBLE);
				featureHeader.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	@Override
	public void onDataReady(Object data) {
		featuresModel = (FeaturesModel) data;
		items.clear();
		items.addAll(featuresModel.getCategories());
		handler.post(dataReady);
	}
}
