/*
 * Shows a list of features loaded from the features URL through DataAccess. onCreate builds the
 * list and calls getFeatures. onDataReady refills items from the FeaturesModel and posts
 * dataReady, while onDataError posts error. Both Runnables run through handler, hide the progress
 * view and, when there is nothing to show, display an empty message.
 */
package com.zalralor.app_1261;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.framework.AbstractFragmentListActivity;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.FeaturesModel;

import java.util.ArrayList;
import java.util.HashMap;

public class Features extends AbstractFragmentListActivity {
	public static final String TAG = Features.class.getName();
	private ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
	private FeaturesListAdapter listAdapter;
	private RelativeLayout progress;
	private RelativeLayout emptyView;
	private FeaturesModel featuresModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_empty_view);
		ViewBuilder.windowBackground(findViewById(R.id.content));
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		configActionBar();
		listAdapter = new FeaturesListAdapter(context);
		listAdapter.setListHasBackground(hasBackgroundImage());
		// Row dividers are removed by setting their height to 0.
		ViewBuilder.listView(getListView(), listAdapter).setDividerHeight(0);
		getFeatures();
	}
	
	private void getFeatures () {
		progress.setVisibility(View.VISIBLE);
		String url = confMan.getFeaturesUrl();
		DataAccess.getInstance().getData(url, true, AppSections.FEATURES, this, 60000L);
	}
	
	private void showEmptyView() {
		// The empty view is configured only on its first use; after that, it is just made visible.
		if (emptyView == null) {
			emptyView = (RelativeLayout) findViewById(R.id.container);
			emptyView.setBackgroundDrawable(ThemeManager.getTransparentDrawable());
			TextView emptyTitle = (TextView) findViewById(R.id.title);
			emptyTitle.setText(getString(R.string.empty_content_title));
			emptyTitle.setTextColor(ThemeManager.getListTextColorInfo());
			TextView emptyBody = (TextView) findViewById(R.id.body);
			emptyBody.setText(getString(R.string.empty_content_body));
			emptyBody.setTextColor(ThemeManager.getListTextColorInfo());
			ImageView icon = (ImageView) findViewById(R.id.icon);
			icon.setImageResource(R.drawable.icon);
		}
		emptyView.setVisibility(View.VISIBLE);
	}

    /**
     * On failure, the progress view is hidden and the same empty message as for an empty result is
     * shown.
     */
    private Runnable error = new Runnable() {
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
			showEmptyView();
		}
	};

    /**
     * The adapter gets the list even when it is empty, then the progress view is hidden; an empty
     * result also brings up the empty message.
     */
    private Runnable dataReady = new Runnable() {
		@Override
		public void run() {
			listAdapter.setItems(items);
			progress.setVisibility(View.GONE);
			if (Utils.isEmpty(items)) {
				showEmptyView();
			}
		}
	};

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	@Override
	public void onDataReady(Object data) {
		// Expects a FeaturesModel; its getItems list replaces items before the view update is
		// posted.
		featuresModel = (FeaturesModel) data;
		items.clear();
		items.addAll(featuresModel.getItems());
		handler.post(dataReady);
	}
}
