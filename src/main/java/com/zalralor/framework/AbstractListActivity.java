package com.zalralor.framework;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.actionbarsherlock.R;
import com.zalralor.constants.IntentExtras;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

/**
 * Base for the list screens that live inside a tab host or stand alone without an action bar of
 * their own: shared context, configuration, handler and extras, and empty callbacks.
 */
public abstract class AbstractListActivity extends ListActivity implements OnDataReadyListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	protected Context context;
	protected ConfigurationManager confMan;
	protected Handler handler = new Handler();
	protected Bundle extras;
	protected String categoryId;
	protected String title;
	protected boolean initialized;
	protected ImageView backgroundImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.set(getApplicationContext());
		context = AppContext.get();
		confMan = ConfigurationManager.getConfig(context);
		extras = getIntent().getExtras();
		if (extras == null) {
			extras = new Bundle();
		}
		categoryId = extras.getString(IntentExtras.get("categoryId"));
		if (categoryId == null) {
			categoryId = "0";
		}
		title = extras.getString(IntentExtras.get("title"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppContext.setCurrentActivity(this);
	}

	public boolean hasBackgroundImage() {
		return !Utils.isEmpty(getBackgroundImageUrl());
	}

	protected String getBackgroundImageUrl() {
		return "";
	}

	/** Call after the content view is set. */
	protected void initBackground() {
		if (hasBackgroundImage()) {
			backgroundImageView = (ImageView) findViewById(R.id.background_image);
			ViewBuilder.backgroundImage(getBackgroundImageUrl(), backgroundImageView);
		}
	}

	@Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
	@Override public void onScrollStateChanged(AbsListView view, int scrollState) {}
	@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}

	@Override public void onDataReady(Object data) {}
	@Override public void onDataReady(Object data, String section) {}
	@Override public void onDataReady(Object data, String section, Object id) {}
	@Override public void onDataError(Exception e) {}
	@Override public void onDataError(Exception e, String section) {}
	@Override public void onDataError(Exception e, String section, Object id) {}
}
