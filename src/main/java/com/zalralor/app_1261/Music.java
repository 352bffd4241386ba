/*
 * Shows a music list for the current category, with an optional header image, an album gallery and
 * an embedded media player. onCreate builds the views and calls getMusicList, which asks
 * DataAccess for the data with this activity as the callback. onDataReady or onDataError then
 * posts a Runnable to the handler, and that Runnable fills the list and gallery and hides the
 * progress view. The header image URL is kept in a static field, so it outlives the activity and
 * can be shown before the data arrives. Gallery clicks replace the list with one album's tracks,
 * and returns from unlock screens refresh the rows.
 */
package com.zalralor.app_1261;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalralor.cache.DataAccess;
import com.zalralor.cache.ImageAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.framework.AbstractFragmentListActivity;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.MusicModel;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;
import java.util.List;

public class Music extends AbstractFragmentListActivity {
	public static final String TAG = Music.class.getName();

	public final static int REQUEST_UNLOCK	= 0;
	
	
	/**
	 * Static, so once one load has set it, later instances of this screen reuse it and the first
	 * load's value is never replaced.
	 */
	private static String headerUrl;
	
	private MusicListAdapter musicListAdapter;
	private List<DataRow> musicItems;	
	
	//gallery fields
	private CategoryGalleryAdapter galleryAdapter;
	private Gallery gallery;
	private ArrayList<String> albums = new ArrayList<String>();
	private MusicModel musicModel;
	
	private RelativeLayout progress;

	private ThreadedImageView headerImage;
	private MediaPlayerLayout mediaPlayer;
	/**
	 * Runs on the handler after onDataReady has stored the model, items and albums, so all three
	 * are non-null here.
	 */
	private Runnable itemsReady = new Runnable() {
		@Override
		public void run() {
			if (Utils.isEmpty(headerUrl)) {
				headerUrl = musicModel.getHeader();
				initAvatar();
			}
			musicListAdapter.setItems(musicItems);
			// The gallery is shown only for three or more albums: with two albums, size() > 2
			// fails and it is hidden.
			if (!Utils.isEmpty(albums) && albums.size() > 2) {
				galleryAdapter.setItems(albums, 0);
			} else {
				gallery.setVisibility(View.GONE);
			}
			progress.setVisibility(View.GONE);
		}
	};

	private Runnable error = new Runnable() {
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music);
		headerImage = (ThreadedImageView)findViewById(R.id.header);
		// Uses headerImage, so it must come after the findViewById above.
		loadHeaderImageEarly();
		title = Utils.isEmpty(title) ? getString(R.string.music) : title;
		configActionBar();
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();

		progress = (RelativeLayout)findViewById(R.id.progress_component_large);
		mediaPlayer = (MediaPlayerLayout)findViewById(R.id.media_player);
		
		musicListAdapter = new MusicListAdapter(context, mediaPlayer, this);
		musicListAdapter.setListHasBackground(hasBackgroundImage());
		ViewBuilder.listView(getListView(), musicListAdapter);

		gallery = (Gallery)findViewById(R.id.gallery);
		gallery.setBackgroundDrawable(ThemeManager.getWindowBackground());
		galleryAdapter = new CategoryGalleryAdapter(context);
		gallery.setAdapter(galleryAdapter);
	    gallery.setCallbackDuringFling(false);
	    gallery.setOnItemClickListener(new OnGalleryItemClick());
	    gallery.setAnimationDuration(0);
		
		// Must run last, because the data callbacks use the adapters, gallery and progress view
		// set up above.
		getMusicList();
	}
	
	@Override
	protected void handleConfigurationChange() {
		initAvatar();
	}
	
	private void getMusicList() {
		progress.setVisibility(View.VISIBLE);
		
		String url = confMan.getMusicUrl(categoryId);
		DataAccess.getInstance().getData(url, false, AppSections.MUSIC, this);
	}
	
	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getMusicBackgroundUrl();
	}
	
	public boolean isMusicHeaderVisible() {
		return (headerImage.getVisibility() == View.VISIBLE);
	}

	/**
	 * Picks how the header is shown from orientation and height. In portrait it uses FIT_XY. In
	 * landscape with height 700 it uses CENTER_CROP. In landscape with height 500 the header is
	 * hidden. It clears the old child views first, because it runs again on every configuration
	 * change.
	 */
	private void initAvatar() {
		headerImage.removeAllViews();

		int deviceHeight = Utils.getDeviceHeight(context);
		boolean allowScale = true;

		if (Utils.isLandscapeMode(context)) {
			allowScale = false;
		}
		boolean makeVisible = true;
		if (allowScale) {
			headerImage.setScaleType(ImageView.ScaleType.FIT_XY);
		} else if (!allowScale && deviceHeight > 600) {
			headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			makeVisible = false;
		}

		if (makeVisible) {
			headerImage.initFillHorizontal(null, null, Utils.getPreviewAvatarHeight(.28f));
			headerImage.setImageUrl(headerUrl);
			headerImage.setVisibility(View.VISIBLE);
		} else {
			headerImage.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.logd(TAG, "** onActivityResult() Music **");
		AppContext.setCurrentActivity(this);

		switch (requestCode) {
			// These codes match the ones MusicListAdapter uses for ContentUnlock. Resetting the
			// items redraws the rows, so their lock state is read again after an unlock.
			case 202: // e4m
			case 203:
			case 204:
				musicListAdapter.setItems(musicItems);
				break;
		}
	}

	/**
	 * Shows the header before the data loads, but only when a URL from an earlier load exists and
	 * ImageAccess reports its image as present.
	 */
	private void loadHeaderImageEarly() {
		boolean empty = Utils.isEmpty(headerUrl);
		if (!empty) {
			boolean exists = ImageAccess.getInstance().exists(headerUrl);
			if (exists) {
				initAvatar();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.cleanup();
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer != null) {
			mediaPlayer.reattach();
		}
	}

	@Override
	public void onDataError(final Exception exc) {
		handler.post(error);
	}

	@Override
	public void onDataReady(final Object data) {
		// The list keeps the item list built here until a gallery click replaces it.
		musicModel = (MusicModel)data;
		musicItems = musicModel.getData();
		albums = musicModel.getAlbums();
		handler.post(itemsReady);
	}
	
	
	
	private class OnGalleryItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Swaps in only the chosen album's tracks. musicItems is replaced too, so a later
			// onActivityResult refresh shows this filtered list.
			musicItems = musicModel.getItemsByAlbum(albums.get(position));
			musicListAdapter.setItems(musicItems);
			galleryAdapter.setSelection(position);
		}
		
	}
	
	
	
}
