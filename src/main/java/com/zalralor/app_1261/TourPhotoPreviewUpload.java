/*
 * Resolves the picked image URI to a file path and decodes it into the preview. On submit, it
 * posts the caption and the file as a multipart request to the show's URL on a background thread.
 * The result returns to the UI thread through handler. A 201 code shows a success toast, sets
 * RESULT_OK and finishes, while any other code keeps the screen open with an error toast.
 */
package com.zalralor.app_1261;

import android.net.Uri;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalralor.constants.IntentExtras;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractFragmentActivity;
import com.zalralor.helpers.MultipartPostRequest;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.MoroToast;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a picked photo before it is posted to a show's photos, with a caption; posting uploads it
 * and closes the screen.
 */
public class TourPhotoPreviewUpload extends AbstractFragmentActivity {
	public static final String TAG = TourPhotoPreviewUpload.class.getName();

	private String showId;
	private String imagePath;
	private EditText caption;
	private View progress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_preview_upload);
		configActionBar(getString(R.string.share_photo_from_this_show));
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		showId = extras.getString(IntentExtras.get("id"));
		// The file path is kept rather than the URI, because both the preview decode and the
		// upload read the file directly.
		imagePath = StringHelper.getRealPathFromURI(Uri.parse(extras.getString(IntentExtras.get("imageUri"))), this);
		((ImageView) findViewById(R.id.image)).setImageBitmap(BitmapFactory.decodeFile(imagePath));
		caption = (EditText) findViewById(R.id.post_comment_text);
		progress = findViewById(R.id.progress_component_large);
		ViewBuilder.button((Button) findViewById(R.id.submit_button), getString(R.string.post), new Runnable() {
			public void run() {
				upload();
			}
		});
	}

	private void upload() {
		progress.setVisibility(View.VISIBLE);
		// Built on the UI thread before the worker starts, so the caption text is read once, at
		// the moment of posting.
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("body", caption.getText().toString()));
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				final MultipartPostRequest.ReturnCode code =
						new MultipartPostRequest(confMan.getPostShowUrl(showId), params, imagePath, "image").uploadPicture();
				// View changes and finish must run on the UI thread, so the outcome is posted to
				// handler.
				handler.post(new Runnable() {
					public void run() {
						progress.setVisibility(View.GONE);
						if (code == MultipartPostRequest.ReturnCode.http201) {
							MoroToast.makeText(R.string.photo_added, Toast.LENGTH_SHORT);
							setResult(RESULT_OK);
							finish();
						} else {
							MoroToast.makeText(R.string.could_not_post, Toast.LENGTH_SHORT);
						}
					}
				});
			}
		}, StringHelper.build(TAG, "->upload()")).start();
	}
}
