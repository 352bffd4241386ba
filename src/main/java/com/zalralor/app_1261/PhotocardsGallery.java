/*
 * Shows the photocards of a category as a grid of thumbnails and opens Photocards for the tapped
 * card. getPhotocards shows progress and asks DataAccess for the category URL with this activity
 * as listener. onDataReady keeps the model and its card list and posts photosReady, which hands
 * the list to the adapter; an empty list, like onDataError, posts error, which hides progress and
 * shows an empty view. Tapping a card passes its image URL and the postcard id to the camera
 * screen.
 */
package com.zalralor.app_1261;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractFragmentActivity;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.PhotocardsModel;
import com.zalralor.views.EmptyView;
import com.zalralor.views.MediaPlayerLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class PhotocardsGallery extends AbstractFragmentActivity implements AdapterView.OnItemClickListener {
	
	public static final String TAG = PhotocardsGallery.class.getName();
	
	/**
	 * Replaced in onDataReady; the same list goes to the adapter, so grid positions index it
	 * directly.
	 */
	private ArrayList<HashMap<String, Object>> photos = new ArrayList<HashMap<String, Object>>();
	
	private GridView gridView;
	
	private PhotocardsGridAdapter gridAdapter;
	
	private EmptyView emptyView;
	
	private MediaPlayerLayout mediaPlayer;
	
	private RelativeLayout progress;
	
	private String url;
	
	private PhotocardsModel dataModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.photocards_gallery);
		configActionBar();
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		gridView = (GridView) findViewById(R.id.photos_grid);
		gridView.setHorizontalSpacing(20);
		gridView.setVerticalSpacing(20);
		gridView.setNumColumns(PhotocardsGridAdapter.PHOTOS_GRID_COL);
		gridView.setOnItemClickListener(this);
		
		// No callback is given; the adapter hides progress itself once its thumbnails are
		// resolved.
		gridAdapter = new PhotocardsGridAdapter(this, null, progress);
		gridView.setAdapter(gridAdapter);
		
		getPhotocards();
	}

	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getMoreBackgroundUrl();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer != null)
			mediaPlayer.reattach();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null)
			mediaPlayer.cleanup();
	}
	
	@Override
	protected void handleConfigurationChange() {
        // Both column constants are 2, so rotating keeps the same column count.
        if(gridView != null) {
        	if (Utils.isLandscapeMode(context))
        		gridView.setNumColumns(PhotocardsGridAdapter.PHOTOS_GRID_COL_HOR);
        	else
        		gridView.setNumColumns(PhotocardsGridAdapter.PHOTOS_GRID_COL);
        }
	}
	
	private void getPhotocards() {
		progress.setVisibility( View.VISIBLE );
		url = confMan.getPhotocardsUrl(categoryId);
		DataAccess.getInstance().getData(url, false, AppSections.PHOTOCARDS, this, 60000L );
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		HashMap<String, Object> photo = photos.get(position);
		Intent intent = new Intent(context, Photocards.class);
		intent.putExtra(IntentExtras.get("url"), (String) photo.get("image"));
		// The id comes from the model's postcard, so every card in this grid posts to the same id.
		intent.putExtra(IntentExtras.get("id"), (String) dataModel.getPostcard().get("id"));
		startActivity(intent);
	}
	
	private void showEmptyView() {
		// The empty view is built and added to its container once, then only made visible again.
		if (emptyView == null) {
			emptyView = new EmptyView(this);
			emptyView.setTitle(getString(R.string.empty_photocards_title));
			emptyView.setBody(getString(R.string.empty_photocards_desc));
			emptyView.setIcon(R.drawable.photo_icon_white);
			emptyView.init();
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			params.addRule(RelativeLayout.ALIGN_TOP,R.id.background_image);
			((RelativeLayout)findViewById(R.id.empty_view_container)).addView(emptyView, params);
		}
		emptyView.setVisibility(View.VISIBLE);
	}
	
	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
			showEmptyView();
		}
	};
	
	private Runnable photosReady = new Runnable() {
		public void run() {
			gridAdapter.setItems(photos);
		}
	};
	
	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	@Override
	public void onDataReady(Object data) {
		dataModel = (PhotocardsModel) data;
		photos = dataModel.getCards();
		// A card list with no entries is treated like a load error and shows the empty view.
		if (!Utils.isEmpty(photos)) {		
			handler.post(photosReady);
		} else {
			handler.post(error);
		}
	}

}
