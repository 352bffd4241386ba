/*
 * Shows a grid of photo thumbnails and opens the tapped one in PhotosGallery. onCreate wires the
 * grid and adapter, reads the initiator and show id from the launch extras, then requests the list
 * from DataAccess. A tour-photos initiator selects the show's photo URL, and any other value
 * selects the category URL. The result comes back through onDataReady or onDataError, which store
 * the rows in photos and post a Runnable to handler so adapter and progress changes run there.
 * Clicks index into the same photos list, so it must match what the adapter shows.
 */
package com.zalralor.app_1261;

import android.content.Intent;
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
import com.zalralor.models.DataRow;
import com.zalralor.models.PhotosModel;
import com.zalralor.models.TourPhotosModel;
import com.zalralor.views.MediaPlayerLayout;

import java.util.ArrayList;
import java.util.List;

public class Photos extends AbstractFragmentActivity implements AdapterView.OnItemClickListener {
	public static final String TAG = Photos.class.getName();
	/**
	 * Replaced as a whole by onDataReady; onItemClick indexes it by grid position, so it has to be
	 * the list last passed to the adapter.
	 */
	private List<DataRow> photos = new ArrayList<DataRow>();
	
    private GridView gridView;
    private PhotosGridAdapter gridAdapter;
    
    private RelativeLayout progress;

    private String initiator;
    private String showId;
    private String url;
    
    private MediaPlayerLayout mediaPlayer;
    
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photos);

        if (Utils.isEmpty(title)) {
            title = getString(R.string.photos);
        }
        
        
        configActionBar();
        ViewBuilder.windowBackground(findViewById(R.id.window_container));
        
        progress = (RelativeLayout) findViewById(R.id.progress_component_large);
        
        gridView = (GridView) findViewById(R.id.photos_grid);
        gridView.setHorizontalSpacing(3);
        gridView.setVerticalSpacing(3);
        gridView.setOnItemClickListener(this);

        // Starts with no items; rows arrive later through setItems in photosReady.
        gridAdapter = new PhotosGridAdapter(this, null, progress);
        
        gridView.setAdapter(gridAdapter);

        // Needs gridAdapter already created, since it also pushes the screen orientation into the
        // adapter.
        setGridProperties();

        // Without extras, initiator stays null, so getPhotos takes the category branch.
        if (extras != null) {
	        initiator = extras.getString(IntentExtras.get("initiator"));
	        showId = extras.getString(IntentExtras.get("showId"));
        }
        
        mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
        
        // Called last because it reads initiator and showId, which are set just above.
        getPhotos();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	if (mediaPlayer != null) {
    		mediaPlayer.reattach();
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
    protected void handleConfigurationChange() {
		// Does nothing while the grid has not been found yet.
		if (gridView != null) {
			setGridProperties();
			gridAdapter.notifyDataSetChanged();
		}
    }

	private void setGridProperties() {
		// Landscape and portrait use the adapter's two column-count constants; this reruns on each
		// configuration change.
		if (Utils.isLandscapeMode(context)) {
			gridView.setNumColumns(PhotosGridAdapter.PHOTOS_GRID_COL_HOR);
		} else {
		    gridView.setNumColumns(PhotosGridAdapter.PHOTOS_GRID_COL);
		}
		
		gridAdapter.setOrientation(Utils.getScreenOrientation(context));
		
	}
	
    private void getPhotos() {
        // The error Runnable is what hides this spinner again.
        progress.setVisibility(View.VISIBLE);

        String type;
        if (Utils.isEqual(initiator, AppSections.TOUR_PHOTOS)) {
        	url = confMan.getShowPhotosUrl(showId);
        	type = AppSections.TOUR_PHOTOS;
        }
        else {
        	url = confMan.getPhotosUrl(categoryId);
        	type = AppSections.PHOTOS;
        }
        // This activity is passed as the callback, so the result comes back through onDataReady or
        // onDataError.
        DataAccess.getInstance().getData(url, false, type, this, 60000L);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {

        DataRow row = photos.get(position);
        Intent intent = new Intent(context, PhotosGallery.class);
        if (Utils.isEqual(initiator, AppSections.TOUR_PHOTOS)) {
        	intent.putExtra(IntentExtras.get("guid"), row.getValue("guid"));
        }
        else {
        	intent.putExtra(IntentExtras.get("guid"), row.getValue("guid"));
        }
        // These extras let PhotosGallery reload the same list and find the tapped photo by its
        // guid.
        intent.putExtra(IntentExtras.get("initiator"), initiator);
        intent.putExtra(IntentExtras.get("showId"), showId);
        intent.putExtra(IntentExtras.get("categoryId"), categoryId);
        startActivity(intent);
        
    }

    @Override
    public void onDataError(Exception e) {
    	handler.post(error);
    }

    @Override
    public void onDataReady(Object data) {
    	// Data of any other type leaves photos as it was, and the emptiness check below then
    	// decides.
    	if (data instanceof TourPhotosModel) {
    		TourPhotosModel dataModel = (TourPhotosModel) data;
    		photos = dataModel.getData();
    	}
    	else if (data instanceof PhotosModel) {
    		PhotosModel dataModel = (PhotosModel) data;
    		photos = dataModel.getData();
    	}

        // For example, a model with zero rows posts error, which hides the spinner and leaves the
        // grid empty.
        if (!Utils.isEmpty(photos)) {
            handler.post(photosReady);
        }
        else {
            handler.post(error);
        }
    }

    private Runnable photosReady = new Runnable() {
        public void run() {
            gridAdapter.setItems(photos);
        }
    };

    private Runnable error = new Runnable() {
        public void run() {
            progress.setVisibility(View.GONE);
        }
    };

}
