/*
 * Shows one summary row counting a show's photos and lets the user add a photo from the camera or
 * the gallery for upload. getItems asks DataAccess for the photo list with this activity as the
 * callback. onDataReady stores the rows in items and posts photosReady, which turns the count into
 * the single caption row, while onDataError only hides the spinner. Adding a photo runs through
 * request codes in order: 117 after the camera, which then opens the gallery; 118 after a picture
 * is picked, which starts TourPhotoPreviewUpload; and 119 when that returns, which reloads the
 * list with fresh data.
 */
package com.zalralor.app_1261;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractListActivity;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.TourPhotosModel;
import com.zalralor.views.MoroToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class TourPhotos extends AbstractListActivity implements AdapterView.OnItemClickListener {
	public static final String TAG = TourPhotos.class.getName();
	
	private static final int DIALOG_CHOOSE_PHOTO_SOURCE = 1;
	
	/**
	 * Replaced wholesale in onDataReady. Only its size is read, by photosReady for the caption and
	 * by onItemClick to choose between the gallery and the source dialog.
	 */
	private List<DataRow> items = new ArrayList<DataRow>();
	private TourPhotosListAdapter listAdapter;
	private RelativeLayout progress;
	private TextView headerText;
	private Button takePhoto;
	/**
	 * Set by startCameraIntent before the camera starts. The 117 result needs it non-null to scan
	 * the file and go on to the gallery.
	 */
	private Uri cameraImageUri;
	private String filename;
	private String id;
	
	/**
	 * Posted when the upload screen returns (request 119), and passes isFresh true, unlike the
	 * first load in onCreate.
	 */
	private Runnable photoPosted = new Runnable() {
		public void run() {
			getItems(true);
		}
	};
	
	private Runnable photosReady = new Runnable() {
		public void run() {
			ArrayList<Hashtable<String, String>> result = new ArrayList<Hashtable<String,String>>();
			Hashtable<String, String> msg = new Hashtable<String, String>();
			String message;
			// The caption is the count, a space, then the message. A count of 1 gives '1 ' plus
			// photo_added, 3 gives '3 ' plus photos_added, and 0 gives '0 ' plus photos_added, ' -
			// ' and add_first.
			if (items.size()==1) {
				message = getString(R.string.photo_added);
			} else {
				message = getString(R.string.photos_added);
				if(items.size()==0) {
					message = StringHelper.build(message, " - ", getString(R.string.add_first));
				}	
			}
			msg.put("caption", StringHelper.build(String.valueOf(items.size()), " ", message));
			
			result.add(msg);
			// The list always holds exactly this one row, which is why onItemClick only reacts to
			// position 0.
			listAdapter.setItems(result);
			progress.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Hides the spinner only, so the list keeps whatever row it showed before.
	 */
	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tour_tab_detail);

		// Uses the inherited extras. The show id read here builds the photos URL and is passed on
		// to the upload and gallery screens.
		id = extras.getString(IntentExtras.get("id"));
		
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);

		LinearLayout header = (LinearLayout) findViewById(R.id.header);
		ViewBuilder.rowColorNoHighlight(header, 0, hasBackgroundImage());

		headerText = (TextView) findViewById(R.id.tour_text);
		ViewBuilder.titleText(headerText, getString(R.string.share_photo_from_this_show));

		takePhoto = (Button) findViewById(R.id.tour_button);
		ViewBuilder.button(takePhoto, getString(R.string.ADD_PHOTO), new TakePhotoButtonRunnable());

		listAdapter = new TourPhotosListAdapter(context);
		listAdapter.setListHasBackground(hasBackgroundImage());
		ViewBuilder.listView(getListView(), listAdapter);
		getListView().setOnItemClickListener(this);
		getItems(false);
	}
	
	public void getItems(boolean isFresh) {
		progress.setVisibility(View.VISIBLE);
		final String url = confMan.getShowPhotosUrl(id);
		DataAccess.getInstance().getData(url, isFresh, AppSections.TOUR_PHOTOS, this);
	}
	
	@Override
	public boolean hasBackgroundImage() {
		// Assumes this activity is hosted inside a TourPreview; any other parent makes the cast
		// fail.
		TourPreview parent = (TourPreview) getParent();
		return parent.hasBackgroundImage();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_CHOOSE_PHOTO_SOURCE:
			DialogOptionsListAdapter optionsListAdapter = new DialogOptionsListAdapter(this);
			ArrayList<DialogOptionsListAdapter.OptionItem> options = new ArrayList<DialogOptionsListAdapter.OptionItem>();
			// Option order matters: OnSelectOptionClickListener treats index 0 as the camera and
			// any other index as the gallery.
			options.add(optionsListAdapter.new OptionItem(getString(R.string.take_photo), null));
			options.add(optionsListAdapter.new OptionItem(getString(R.string.choose_photo), null));
			optionsListAdapter.setItems(options);
			
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.select_image_source)
				.setSingleChoiceItems(optionsListAdapter, -1, new OnSelectOptionClickListener())
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				})
				.create();
			break;
		}
		return dialog;
	}
	
	private class OnSelectOptionClickListener implements DialogInterface.OnClickListener {
		
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			if (whichButton == 0) {				
				startCameraIntent();
			} else {
				startGalleryIntent();
			}
			dialog.dismiss();
		}
	}
	
	@Override
	public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		// Marks this activity as current in AppContext before handling the result, since
		// onItemClick later starts Photos through AppContext.currentActivity().
		AppContext.setCurrentActivity(this);
		super.onActivityResult(requestCode, resultCode, data);
		Intent i;
		switch (requestCode) {
		case 117:
			// resultCode is not consulted here; a prepared camera URI alone decides whether the
			// scan and the gallery step run.
			if (cameraImageUri != null) {
				// Send a broadcast to trigger a media scan of the new photo so it shows up in the gallery
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, cameraImageUri));
				// The new thread only posts back through handler, so the gallery launch happens on
				// the handler after this callback has returned.
				ThreadFactory.newThread(new Runnable() {
					
					@Override
					public void run() {
						// Switch back to the UI thread to open the gallery
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								startGalleryIntent();
							}
						});
					}
				}, StringHelper.build(TAG, "->", "onActivityResult().startGalleryIntent()")).start();
			}
			break;
		case 118:
			// Nothing is started when the picker returns without a URI, for example when the user
			// backs out.
			if (data != null && data.getData() != null) {
				i = new Intent(this, TourPhotoPreviewUpload.class);
				i.putExtra(IntentExtras.get("imageUri"), data.getData().toString());
				i.putExtra(IntentExtras.get("id"), id);
				// Request 119 brings control back here once the preview-upload screen finishes.
				startActivityForResult(i, 119);
			}
			break;
		case 119:
			// Posted whatever the result code, so the count is reloaded even if nothing was
			// uploaded.
			handler.post(photoPosted);
			break;
		default:
			((TourPreview) getParent()).onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	
	private void startCameraIntent() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		
		// Store the captured image on external storage
        filename = StringHelper.build("tour_image", String.valueOf(System.currentTimeMillis()), ".jpg");
        cameraImageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), filename));
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        
		try {
			cameraIntent.putExtra("return-data", true);
			// If no camera app handles the intent, the exception is swallowed and nothing visible
			// happens.
			startActivityForResult(cameraIntent, 117);
		} catch (ActivityNotFoundException e) {
		}
	}
	
	private void startGalleryIntent() {
		Utils.sleep(1000);
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.setType("image/*");
		startActivityForResult(i, 118);
	}
	
	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	@Override
	public void onDataReady(Object data) {
		// The cast assumes DataAccess answers a TOUR_PHOTOS request with a TourPhotosModel.
		TourPhotosModel photosModel = (TourPhotosModel) data;
		items = photosModel.getData();
		// items is swapped before photosReady is posted, so the caption reads the new size.
		handler.post(photosReady);
	}
	
	private class TakePhotoButtonRunnable implements Runnable {
		@Override
		public void run() {
			// When offline, only a toast appears and the source dialog is not shown.
			if(!Utils.isNetworkUp()){
				MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
			} else {
				showDialog(DIALOG_CHOOSE_PHOTO_SOURCE);		
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		// Position 0 is the caption row. With photos present it opens the Photos gallery for this
		// show; with none it goes straight to choosing a source.
		if(position == 0) {
			// Gallery showing of the user photos
			if (items.size() > 0) {
				Intent i = new Intent(context, Photos.class);
				i.putExtra(IntentExtras.get("initiator"), AppSections.TOUR_PHOTOS);
				i.putExtra(IntentExtras.get("showId"), id);
				AppContext.currentActivity().startActivity(i);
			} else {
				showDialog(DIALOG_CHOOSE_PHOTO_SOURCE);
			}
		}
	}
}
