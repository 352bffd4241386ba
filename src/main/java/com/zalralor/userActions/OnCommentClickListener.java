/*
 * Lets the user post a comment, with an optional picture, for an item identified by a type, item
 * id and parent id. execute checks the network and then the login state, and shows either the post
 * dialog or a dialog of share services to log in with. The Post button stores the trimmed text in
 * commentBody and calls postComment. postComment shows a progress dialog, then sends the text and
 * the current coordinates on a background thread, using a multipart upload when a picture URI is
 * set. The outcome comes back through the handler to commentPosted or commentFailed. Each dialog
 * is stored in the inherited dialogs map under its id, so that dismissDialog can close it later.
 */
package com.zalralor.userActions;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.actionbarsherlock.R;
import com.zalralor.app_1261.DialogOptionsListAdapter;
import com.zalralor.app_1261.DialogOptionsListAdapter.OptionItem;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.LocationHelper;
import com.zalralor.helpers.MultipartPostRequest;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.views.MoroToast;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OnCommentClickListener extends MoroActionListener {
	/**
	 * Ids for createDialog and dismissDialog; any other id makes createDialog return null.
	 */
	private static final int DIALOG_POST_COMMENT = 1;
	private static final int DIALOG_POSTING      = 2;
	private static final int DIALOG_LOGIN        = 3;
	
	private DialogOptionsListAdapter optionsListAdapter;	
	/**
	 * Kept in a field because the background thread and commentPosted read it after the dialog has
	 * closed.
	 */
	private String commentBody;	 
	/**
	 * Set from outside through setUploadPictureUri. When not empty, the post is sent as a
	 * multipart upload, and it is reset to null only after a successful post.
	 */
	private String uploadPictureUri;
	public  static final String TAG = OnCommentClickListener.class.getName();
	
	/**
	 * These three values select the post URL through confMan.getCommentsPostUrl and default to
	 * "0".
	 */
	private String commentType = "0";
	private String itemId	   = "0";
	private String parentId	   = "0";
	/**
	 * Null until the post dialog is first built, and afterwards points at the button of the most
	 * recently built dialog.
	 */
	private ImageButton photoButton = null;
	
	
	public OnCommentClickListener(String itemId, String parentId, String commentType, OnUserActionCommentPost callback) {
		super(callback);
		this.itemId = itemId;
		this.parentId = parentId;
		this.commentType = commentType;
		// Location updates start here and are stopped by commentPosted or commentFailed when a
		// post finishes.
		LocationHelper.startLocationUpdates();		
	}
	
    public void setUploadPictureUri(String uri) {
    	if (photoButton != null) {
		    // Shows the photo button as pressed once a picture is attached; the null check allows
		    // this call before any post dialog exists.
		    photoButton.setPressed(true);
	    }    	
    	this.uploadPictureUri = uri;
    }
    
    public void setCommentType(String commentType) {
    	this.commentType = commentType;
    }
    
    public void setParentId(String parentId) {
    	this.parentId = parentId;
    }
    
    public void setItemId(String itemId) {
    	this.itemId = itemId;
    }
    
	@Override
	public void execute() {
		
		if (!Utils.isNetworkUp()) {
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT);
		}
		else if (prefMan.isLoggedIn()) {
			createDialog(DIALOG_POST_COMMENT).show();
		}
		else {
			createDialog(DIALOG_LOGIN).show();
		}
	}

	public Dialog createDialog(int id) {
        LayoutInflater factory = LayoutInflater.from(AppContext.currentActivity());
		Dialog postDialog;
		
		switch (id) {
		case DIALOG_POST_COMMENT:
			// The layout is inflated anew on each call, so the text field and buttons belong to
			// this dialog only.
			final View postCommentView = factory.inflate(R.layout.dialog_post_comment, null);
			final EditText postCommentTxt = (EditText) postCommentView.findViewById(R.id.post_comment_text);
			Button clearText = (Button) postCommentView.findViewById(R.id.clear_comment_text);
			photoButton = (ImageButton) postCommentView.findViewById(R.id.photo);

			// Open the gallery
			photoButton.setVisibility(View.VISIBLE);
			photoButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startGalleryIntent();
				}
			});

			clearText.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					postCommentTxt.setText("");
				}
			});
			
			String title = AppContext.get().getString(R.string.post_comment);
			
			final AlertDialog postCommentDialog = new AlertDialog.Builder(AppContext.currentActivity())
			.setTitle(title)
			.setView(postCommentView)
			.setPositiveButton(R.string.post, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
						// A post is refused only when both the text and the picture are empty, so
						// a picture can be sent with no text.
						if (Utils.isEmpty(postCommentTxt.getText().toString()) && 
							Utils.isEmpty(uploadPictureUri)) {
							
							MoroToast.makeText(R.string.could_not_post, Toast.LENGTH_SHORT);
						}	
						else {
							commentBody = postCommentTxt.getText().toString().trim();
							
							// The field is cleared before the post starts, so reopening this
							// dialog shows no stale text.
							postCommentTxt.setText("");
							postComment();
							
						}
					}
			})
			
			.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
						//Clear post screen
						postCommentTxt.setText("");
						//Dismiss dialog here 
						dismissDialog(DIALOG_POST_COMMENT);
				}
			}).create();

			// Asks for the soft keyboard whenever the text field gains focus.
			postCommentTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@SuppressLint("InlinedApi")
				public void onFocusChange(View view, boolean hasFocus) {
						if (hasFocus) {
					        // Show the keyboard once the text field gains focus
							postCommentDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					    }
					}
			});

			
			 // Registered under its id so that dismissDialog(DIALOG_POST_COMMENT) can find and
			 // close it.
			 dialogs.put(id, postCommentDialog);
			 postDialog = postCommentDialog;
			break;
		case DIALOG_POSTING:			
			// Not cancelable, so the progress dialog stays up until commentPosted or commentFailed
			// dismisses it.
			postDialog = createProgressDialog(R.string.posting, false);
			dialogs.put(id, postDialog);
			break;
        case DIALOG_LOGIN:
			 optionsListAdapter = new DialogOptionsListAdapter(AppContext.currentActivity());			
			 ArrayList<OptionItem> optionItems = new ArrayList<DialogOptionsListAdapter.OptionItem>();
			
			 // Login choices come from the share services, which is a different list from the
			 // check-in services used elsewhere.
			 for (String service : confMan.getShareServices()) {
				optionItems.add(optionsListAdapter.new OptionItem(service, confMan.getSocialIconResId(service.toLowerCase())));					 
			 }
			 optionsListAdapter.setItems(optionItems);								
			 final AlertDialog loginDialog = new AlertDialog.Builder(AppContext.currentActivity())
					.setTitle(R.string.login_btn)
					.setSingleChoiceItems(optionsListAdapter, -1,
							new OnSocialClickListener(optionsListAdapter, 207))
					.setNegativeButton(R.string.no_thanks,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dismissDialog(DIALOG_LOGIN);
								}
							}).create();
			dialogs.put(id, loginDialog);	
			
			postDialog = loginDialog;
			break;
		default:
			// Unknown ids return null and register nothing.
			postDialog = null;
			break;
		}
		
		return postDialog;
	}

	private void postComment() {
		// Shown on the calling thread before the background thread starts; the handler runnables
		// dismiss it.
		createDialog(DIALOG_POSTING).show();
		
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				
				// Coordinates are read on the background thread at send time, from the updates
				// started in the constructor.
				Double lat  = LocationHelper.getLat();
				Double lon = LocationHelper.getLon();
				
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		    	params.add(new BasicNameValuePair("body", commentBody));	    	
		    	params.add(new BasicNameValuePair("lat", Double.toString(lat)));
		    	params.add(new BasicNameValuePair("lon", Double.toString(lon)));				
				

				// The URL is built from the current type, item and parent ids, which the setters
				// may have changed since construction.
				String commentPostUrl = confMan.getCommentsPostUrl(commentType, itemId, parentId);
		    	if (!Utils.isEmpty(uploadPictureUri)) {		    		
		    		// The picture goes in the "image" part, alongside the same name/value pairs as
		    		// a plain post.
		    		MultipartPostRequest mpr = new MultipartPostRequest(commentPostUrl, params, uploadPictureUri, "image");

		    		MultipartPostRequest.ReturnCode code = mpr.uploadPicture();
		    		// Only an HTTP 201 return code counts as success for the upload; any other
		    		// code goes to commentFailed.
		    		if (!code.equals(MultipartPostRequest.ReturnCode.http201)) {

			    		//post failed
		    			handler.post(commentFailed);
		    			// Returning here means commentPosted is not posted, so the picture URI
		    			// stays set.
		    			return;
		    		} 
		    	}
		    	else {
			    	HttpClient httpClient = HttpClient.getInstance(AppContext.get());
			    	// A null response from postRequest is taken as failure.
			    	if (httpClient.postRequest(commentPostUrl, params) == null) {
		    			handler.post(commentFailed);
		    			return;
			    	}
		    	}
		    	
				// Runs on the handler only once the server took the comment.
				handler.post(commentPosted);
			}
		}, StringHelper.build(TAG, "->postComment()")).start();
	}
	
	/**
	 * Builds an indeterminate progress dialog with the given message resource and cancel setting.
	 */
	private ProgressDialog createProgressDialog(int messageResId, boolean isCancelable) {
		ProgressDialog progressDialog = new ProgressDialog(AppContext.currentActivity());
		progressDialog.setMessage(AppContext.currentActivity().getString(messageResId));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(isCancelable);
		return progressDialog;
	}
	
	/**
	 * Let the user pick an image from the gallery
	 */
	private void startGalleryIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// The chosen image comes back through the current activity's result callback under this
		// request code, not to this class.
		AppContext.currentActivity().startActivityForResult(intent, 118);		
	}
	
	/**
	 * Runs on the handler after a successful post.
	 */
	private Runnable commentPosted = new Runnable() {
		public void run() {
			
			// The callback passed to the constructor is cast to OnUserActionCommentPost and
			// receives the posted text.
			if (callback != null) {
				((OnUserActionCommentPost)callback).onCommentPostedSuccessfully(commentBody);				
			}
			// The picture went with this comment; the next one starts without it.
			uploadPictureUri = null;

			dismissDialog(DIALOG_POSTING);
			// Location updates stop here and in commentFailed, so they end after each finished
			// post, whatever its outcome.
			LocationHelper.stopLocationUpdates();
		}
	};
	
	/**
	 * Runs on the handler after a failed upload or post; the picture URI is left set, so a retry
	 * can send it again.
	 */
	private Runnable commentFailed = new Runnable() {
		public void run() {
			dismissDialog(DIALOG_POSTING);
			MoroToast.makeText(R.string.could_not_post, Toast.LENGTH_SHORT);
			LocationHelper.stopLocationUpdates();
		}
	};
				
}
