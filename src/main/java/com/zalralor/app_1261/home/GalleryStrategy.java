/*
 * Shows the home data rows in a horizontal gallery. init reveals the gallery view, routes item
 * clicks to this strategy, configures an adapter with the inherited scale type and the image and
 * caption keys, binds it, and then loads the rows. resume refreshes the adapter and recycle
 * releases its items; both need init to have run first.
 */
package com.zalralor.app_1261.home;

import android.content.Context;
import android.view.View;

import com.zalralor.app_1261.PhotosGalleryAdapter;
import com.zalralor.app_1261.R;
import com.zalralor.helpers.Keys;
import com.zalralor.models.DataRow;
import com.zalralor.views.MoroGallery;

import java.util.List;

/**
 * Strategy to Home view the images in a gallery
 *
 */
public class GalleryStrategy extends AbstractHomeStrategy {
	public static final String TAG = GalleryStrategy.class.getName();
	
	private MoroGallery gallery;
	private PhotosGalleryAdapter galleryAdapter;

	public GalleryStrategy(Context context, AbstractHome home, List<DataRow> data) {
		super(context, home, data);
	}
	
	/**
	 * Init code used to set up gallery
	 */
	@Override
	public void init() {
		gallery = (MoroGallery) home.findViewById(R.id.gallery);
		gallery.setVisibility(View.VISIBLE);
		gallery.setOnItemClickListener(this);
		
		galleryAdapter = new PhotosGalleryAdapter();
		// scaleType is inherited from the base strategy; it is applied before any items are
		// loaded.
		galleryAdapter.setScaleType(scaleType);
		galleryAdapter.setImageUrlKey(Keys.get(R.string.K_IMG));
		galleryAdapter.setCaptionKey(Keys.get(R.string.K_CAPTION));
		gallery.setAdapter(galleryAdapter);
		
		// Rows are loaded only after the adapter is bound to the gallery.
		galleryAdapter.setItems(data);
	}

	@Override
	public void recycle() {
		galleryAdapter.recycle(true);
	}
	
	@Override
	public void resume() {
		galleryAdapter.notifyDataSetChanged();
	}
}
