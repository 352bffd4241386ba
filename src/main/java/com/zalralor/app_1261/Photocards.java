/*
 * Shows a portrait camera screen that lays a downloaded frame image over a photo, saves the
 * composite as a JPEG on external storage, and then offers to upload and share it. A delayed call
 * reads the frame URL from the intent extras and passes it to ImageAccess with frameRetrieved as
 * callback, which paints the frame behind the preview and reveals the take button. The camera
 * opens once the SurfaceView has a surface; taking a picture runs jpegCallback, which merges the
 * photo with the frame container's drawing cache and stops the preview. Saving runs on a worker
 * thread and then shows the post dialog, which leads to a multipart upload followed by sharing, or
 * straight to sharing. The fields combined and savedImageFilePath are written by earlier steps and
 * read by later ones, so this order of steps must hold.
 */
package com.zalralor.app_1261;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.browserscanner.CameraManager;
import com.zalralor.browserscanner.FinishListener;
import com.zalralor.cache.ImageAccess;
import com.zalralor.constants.IntentExtras;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.MultipartPostRequest;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.ShareActionHelper;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.userActions.OnShareClickListener;
import com.zalralor.userActions.OnUserActionSharing;
import com.zalralor.views.MoroToast;
import com.zalralor.views.ProgressView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Photocards extends AbstractActivity implements SurfaceHolder.Callback, 
		MediaScannerConnection.MediaScannerConnectionClient, OnUserActionSharing {
	
	public static final String TAG = Photocards.class.getName();
	
	public static final int DIALOG_POST_PHOTO = 0;
	
	private SurfaceView surfaceView;
	
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed; onResume uses it to choose between
	 * opening the camera at once or waiting for the surface callback.
	 */
	private boolean hasSurface;
	
	private ProgressView progress;
	
	private PreferenceManager prefMan;
	
	private RelativeLayout previewContainer;
	
	private RelativeLayout buttonsContainer;
	
	private RelativeLayout resultContainer;
	
	/**
	 * Photo-plus-frame bitmap written by jpegCallback and read by the save thread; it stays null
	 * until a first picture is taken.
	 */
	private Bitmap combined;
	
	private MediaScannerConnection mediaScannerConnection;
	
	private OnShareClickListener shareClickListener;
	
	private String frameUrl;
	
	/**
	 * Absolute path of the last saved JPEG, set by the save thread and read by the media scanner,
	 * the upload and the share step.
	 */
	private String savedImageFilePath;
	
	private TextView progressText;
	
	private Button takePicBtn;
	
	private Button retakeBtn;
	
	private Button saveShareBtn;
	
	private Runnable frameRetrieved = new Runnable() {
		@Override
		public void run() {
			Bitmap img = ImageAccess.getInstance().getImage(frameUrl, context);
			if ( img != null ) {
				// rotate if too wide
				if ( img.getWidth() > img.getHeight() ) {
					img = GraphicsHelper.rotateBitmap(img, 90);
				}
				previewContainer.setBackgroundDrawable(new BitmapDrawable(img));
			}
			progress.setVisibility(View.GONE);
			// The shared progress label drops the loading text now, so the next progress shown
			// carries the saving message.
			progressText.setText(R.string.saving);
			takePicBtn.setVisibility(View.VISIBLE);
		}		
	}; 
	
	private Runnable takePic = new Runnable() {
		@Override
		public void run() {
			CameraManager.get().takePicture(null, null, jpegCallback);
		}		
	};
	
	private Runnable retakePic = new Runnable() {
		@Override
		public void run() {
			// A fresh save thread is built because a Java Thread can be started only once; this
			// also switches the button back from share to save.
			ViewBuilder.updateButton(saveShareBtn, getString(R.string.save), newSaveThread(), progress);
			CameraManager.get().startPreview();
			resultContainer.setBackgroundDrawable(null);
			showTakeButton();
		}		
	};
	
	private Runnable imageSaved = new Runnable() {
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
			// onCreateDialog is called directly, so each save builds and shows a new dialog.
			onCreateDialog(DIALOG_POST_PHOTO).show();
			ViewBuilder.updateButton(saveShareBtn, getString(R.string.select_sharing_type), share);
		}		
	};
	
	private Runnable share = new Runnable() {
		@Override
		public void run() {
			shareClickListener.setSavedImagePath(savedImageFilePath);
			shareClickListener.setItemTitle(context.getString(R.string.photo));
			String titleAndDesc = ShareActionHelper.makeShareEmailBody(context.getString(R.string.photocards));
			shareClickListener.setMessageBody(titleAndDesc);			
			shareClickListener.execute();
		}		
	};
	
	/**
	 * Runs the upload on a background thread and comes back to the main thread through handler
	 * with uploadDone.
	 */
	private Runnable post = new Runnable() {
		@Override
		public void run() {
			progressText.setText(R.string.uploading);
			progress.setVisibility(View.VISIBLE);
			ThreadFactory.newThread(new Runnable() {
				@Override
				public void run() {
					// PhotocardsGallery puts the postcard id under this extra when it starts this
					// screen.
					String id = extras.getString(IntentExtras.get("id"));
					String url = confMan.getPhotocardsPostUrl(id);
					ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
					postParameters.add(new BasicNameValuePair("body", ""));
					// The text part "body" is sent empty; the saved file goes in the part named
					// "image".
					MultipartPostRequest mpr = new MultipartPostRequest(url, postParameters, savedImageFilePath, "image");
					mpr.uploadPicture();
					handler.post(uploadDone);
				} }, StringHelper.build(TAG, "->", "post photocards Runnable") ).start();
		}		
	};
	
	private Runnable uploadDone = new Runnable() {
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
			// Sharing starts one second after the upload returns.
			handler.postDelayed(share, 1000);
		}		
	};
	
	private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] jpeg, Camera camera) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// A sample size of 4 decodes at a quarter of each side, so a 2048x1536 JPEG becomes
			// 512x384, which keeps the bitmap small.
			opts.inSampleSize = 4;
			Bitmap img = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, opts);
			Logger.loge(TAG, String.valueOf(opts.outWidth) + "," + String.valueOf(opts.outHeight) + "," + opts.outMimeType );
			// The 90-degree turn matches the photo to the portrait screen, the same way a wide
			// frame is turned in frameRetrieved.
			Bitmap rotated = GraphicsHelper.rotateBitmap(img, 90);	
			img.recycle();								
						
			takePicBtn.setVisibility(View.GONE);
			
			// This only yields the frame because onCreate enabled the drawing cache on
			// previewContainer.
			Bitmap frameBitmap = previewContainer.getDrawingCache();
			combined = GraphicsHelper.compositeBitmaps(rotated, frameBitmap, false, false);
			resultContainer.setBackgroundDrawable(new BitmapDrawable(combined));			
			showResultButtons();
			
			// Stopping the preview keeps the merged result on screen until retakePic starts it
			// again.
			CameraManager.get().stopPreview();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
	    setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );	    
	    getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );		
		setContentView( R.layout.photocards );
				
		prefMan = new PreferenceManager();
		
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		CameraManager.init(getApplication());
		shareClickListener = new OnShareClickListener(null, this);
		
		// The frame fetch runs one second later, after the view lookups below have run;
		// frameRetrieved uses previewContainer, progress and takePicBtn.
		handler.postDelayed(new Runnable() {
			public void run() {
				getFrame();
			}}, 1000);
		
		mediaScannerConnection = new MediaScannerConnection(context, this);
		previewContainer = (RelativeLayout) findViewById(R.id.preview_container);
		// jpegCallback reads this container's drawing cache as the frame layer of the composite.
		previewContainer.setDrawingCacheEnabled(true);
		buttonsContainer = (RelativeLayout) findViewById(R.id.result_buttons);
		resultContainer = (RelativeLayout) findViewById(R.id.result_container);
		takePicBtn = (Button) findViewById(R.id.take_pic_btn);
		ViewBuilder.button(takePicBtn, getString(R.string.take_photo), takePic);
		retakeBtn = (Button) findViewById(R.id.retake_btn);
		ViewBuilder.button(retakeBtn, getString(R.string.retake), retakePic);
		saveShareBtn = (Button)findViewById(R.id.share_btn);
		progress = (ProgressView)findViewById(R.id.progress_component_large);
		ViewBuilder.button(saveShareBtn, getString(R.string.save), newSaveThread(), progress);		
		progressText = (TextView)findViewById(R.id.progress_text);
		progressText.setText(R.string.loading_picture_frame);
		// The take button stays hidden until frameRetrieved shows it.
		takePicBtn.setVisibility(View.GONE);
	}
	
	private void getFrame() {
		frameUrl = extras.getString(IntentExtras.get("url"));
		ImageAccess.getInstance().put(frameUrl, context, true, frameRetrieved);				
	}
	
	private void showResultButtons() {
		takePicBtn.setVisibility(View.GONE);
		buttonsContainer.setVisibility(View.VISIBLE);
	}
	
	private void showTakeButton() {
		takePicBtn.setVisibility(View.VISIBLE);
		buttonsContainer.setVisibility(View.GONE);
	}
	
	@Override
	public void onMediaScannerConnected() {
		mediaScannerConnection.scanFile(savedImageFilePath, null);
	}
	
	@Override
	public void onScanCompleted(String path, Uri uri) {
		mediaScannerConnection.disconnect();
		// A null URI means the scan failed, and that is reported as a failed save.
		if (uri == null) {
			savePicFailed();
		} else {
			// The message is filled in with the band name, which is also the folder the save
			// thread writes to.
			String msg = String.format(context.getString(R.string.image_saved_on_sd), confMan.getBandName());
			MoroToast.makeText(msg, Toast.LENGTH_LONG);
		}						
	}
	
	private void savePicFailed() {
		MoroToast.makeText(R.string.error_save_failed_sdcard, Toast.LENGTH_SHORT);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
	    // After a pause the surface may still exist, so the camera opens at once; otherwise
	    // surfaceCreated opens it.
	    if (hasSurface) {
	      initCamera(surfaceHolder);
	    } else {
	    	surfaceHolder.addCallback(this);
	    	surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	    }
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Every pause stops the preview and closes the driver; onResume opens it again.
		CameraManager.get().stopPreview();
		CameraManager.get().closeDriver();		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard stops a second open when onResume and this callback both see the surface.
		if (!hasSurface) {
	      hasSurface = true;
	      initCamera(holder);
	    }
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
	
	/**
	 * Opens the camera driver on the surface; on an IO or runtime failure it logs, shows an error
	 * dialog and returns before the preview is started.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		CameraManager cameraManager = CameraManager.get();
		try {
			cameraManager.openDriver(surfaceHolder, true);
		} catch (IOException ioe) {
			Logger.loge(TAG, ioe.getMessage());
			displayFrameworkBugMessageAndExit();
			return;
		} catch (RuntimeException e) {
			Logger.loge(TAG, "Unexpected error initializating camera: " + e.getMessage());
			displayFrameworkBugMessageAndExit();
			return;
		}
		// Logs every supported preview and picture size as width,height pairs.
		StringBuffer sb = new StringBuffer();
		for (Camera.Size s : cameraManager.getCameraParams().getSupportedPreviewSizes())
			sb.append(s.width).append(",").append(s.height).append("  ");
		Logger.loge(TAG, StringHelper.build("SUPPORTED PREVIEW SIZES: ", sb.toString()));
		sb = new StringBuffer();
		for (Camera.Size s : cameraManager.getCameraParams().getSupportedPictureSizes())
			sb.append(s.width).append(",").append(s.height).append("  ");
		Logger.loge(TAG, StringHelper.build("SUPPORTED PICTURE SIZES: ", sb.toString()));
		CameraManager.get().startPreview();				
	}
	
	private void displayFrameworkBugMessageAndExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(getString(R.string.msg_camera_framework_bug));
		FinishListener finish = new FinishListener(this);
		// The same listener handles both the OK button and cancelling the dialog.
		builder.setPositiveButton(R.string.ok, finish);
		builder.setOnCancelListener(finish);
		builder.show();
	}
	
	private Thread newSaveThread() {
		// Runs off the UI thread; any exception is only logged, so a failed save shows no toast
		// and never posts imageSaved.
		return ThreadFactory.newThread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(1000);
					Date d = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
					// The file goes under the external storage root in a folder named after the
					// band, with a fourteen-digit timestamp from year to second plus ".jpg" as its
					// name.
					String filepath = StringHelper.build(Environment.getExternalStorageDirectory().toString(), 
							"/", confMan.getBandName(), "/");
					String filename = StringHelper.build(sdf.format(d), ".jpg");
					String fullfilepath = StringHelper.build(filepath,filename);
					
					if ( Utils.ensureFileExists(fullfilepath) ) {
						File f = new File(fullfilepath);
						OutputStream fOut;
						fOut = new FileOutputStream(f);
						// Saved as JPEG at full quality 100 from the composite made in
						// jpegCallback.
						combined.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
						fOut.flush();
						fOut.close();
						// A copy is also registered with MediaStore under the file name as title
						// and description.
						MediaStore.Images.Media.insertImage(getContentResolver(), 
								f.getAbsolutePath(), f.getName(), f.getName());   
						savedImageFilePath = f.getAbsolutePath();
						// The scan, once connected, reports the save or its failure.
						mediaScannerConnection.connect();
						
						// imageSaved touches views, so it is posted to the main thread instead of
						// being run here.
						handler.post(imageSaved);
					}
				} catch (Exception e) {
					Logger.logd(TAG, e.getMessage());
				}				
			}}, StringHelper.build(TAG, "->", "save photo + frame Runnable") );		
	}
	
	private void postPhoto() {
		handler.post(post);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Only DIALOG_POST_PHOTO builds a dialog; any other id returns null.
		switch(id) {
			case DIALOG_POST_PHOTO:
				dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.icon)
					.setTitle(R.string.post_to_gallery_title)
					.setMessage(getString(R.string.post_to_gallery_body))
					.setPositiveButton(R.string.post,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {						
								postPhoto();								
						  }
					})
					.setNegativeButton(R.string.dont_post,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								// Declining the post skips the upload and goes straight to
								// sharing.
								handler.post(share);
							}
					}).create();
				break;
			default: dialog = null;
		}
		return dialog;		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppContext.setCurrentActivity(this);
		// For request code 203, sharing goes on through socialShare only when the user is logged
		// in and the result carries a non-empty accountType extra; other codes are ignored.
		switch (requestCode) {
			case 203:
				if (prefMan.isLoggedIn()) {
					if (data != null && data.hasExtra(IntentExtras.get("accountType"))) {
						String shareType = data.getStringExtra(IntentExtras.get("accountType"));
						if (!Utils.isEmpty(shareType))
							shareClickListener.socialShare(shareType);
					}
				}
				break;
		}
	}

	@Override
	public void onItemShared() {
		
	}

}
