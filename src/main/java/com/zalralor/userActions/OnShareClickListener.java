/*
 * Offers a user the ways to save or share one item and carries out the choice. A call to execute
 * records the share type and title. determineAction then opens either a Save/Share list or the
 * list of share targets built in createDialog, and taps come back through the two inner click
 * listeners. Saving runs on a background thread that writes the item's image as a PNG to external
 * storage, and the media scanner callbacks finish the job. When the save was only a step toward
 * sharing, isSaveForShare makes the scan callback reopen the target list, so the user taps the
 * target again and the share goes out with savedImagePath attached.
 */
package com.zalralor.userActions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.actionbarsherlock.R;
import com.zalralor.app_1261.DialogOptionsListAdapter;
import com.zalralor.app_1261.DialogOptionsListAdapter.OptionItem;
import com.zalralor.app_1261.FacebookLogin;
import com.zalralor.app_1261.RenrenLogin;
import com.zalralor.app_1261.SocialAccounts;
import com.zalralor.app_1261.WeiboLogin;
import com.zalralor.cache.ImageAccess;
import com.zalralor.constants.IntentExtras;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.ShareActionHelper;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.views.MoroToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows the share / save options for an item and performs the chosen action.
 */
public class OnShareClickListener extends MoroActionListener implements MediaScannerConnection.MediaScannerConnectionClient {
	public static final String TAG = OnShareClickListener.class.getName();
	/**
	 * These equal the positions of Save (0) and Share (1) in the list built for
	 * DIALOG_CHOOSE_SAVE_OR_SHARE.
	 */
	public static final int SHARING_OPTION_SAVE = 0; 
	public static final int SHARING_OPTION_SHARE = 1; 
	
	/**
	 * Dialog ids: createDialog stores each dialog under its id, and the same ids are passed to
	 * dismissDialog later.
	 */
	private static final int DIALOG_SHARING = 1; 
	private static final int DIALOG_CHOOSE_SHARING_TYPE = 2; 
	private static final int DIALOG_CHOOSE_SAVE_OR_SHARE = 3; 
	private static final int DIALOG_SAVING = 4; 
	private static final int DIALOG_SCANNING = 5;
	private static final int DIALOG_APPENDING_IMAGE = 6;
	private static final int DIALOG_POSTING = 7;
	
	/**
	 * This must agree with the .png extension that saveImage gives the file name.
	 */
	private static final Bitmap.CompressFormat SAVED_IMAGE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
	
	private String messageBody;
	private String imageUrl;
	/**
	 * saveImage sets this on its worker thread after a successful write, or setSavedImagePath sets
	 * it. While it is empty and there is an imageUrl, the share listener saves the image first.
	 */
	private String savedImagePath;
	private String itemTitle;
	private String shareTitle;
	private String itemId;
	
	private boolean addSave;
	private boolean emailOnly;
	private boolean socialOnly;
	private boolean addContact;
	private boolean addCalendar;
	
	private DataRow additionalItem;
	private DialogOptionsListAdapter optionsListAdapter;
	/**
	 * The type changes behavior: "like" skips the Save/Share choice, and "comment" makes email and
	 * messaging build the body from shareTitle instead of using messageBody.
	 */
	private String shareType = "item"; 

	/**
	 * True while a save is a step toward sharing. It picks which progress dialog and error text
	 * apply, and after a good scan it makes the share list reopen before it is reset.
	 */
	private boolean isSaveForShare = false;
	
	/**
	 * This listener is registered as the client, so connect() leads to onMediaScannerConnected and
	 * then to onScanCompleted.
	 */
	private MediaScannerConnection mediaScannerConnection = 
		new MediaScannerConnection(AppContext.get(), OnShareClickListener.this);
	
	//	========
	// CTOR
	//========
	public OnShareClickListener(String itemId) {
		this.itemId = itemId;
	}
	public OnShareClickListener(String itemId, OnUserActionSharing callback) {
		this.callback = callback;
		this.itemId = itemId;
	}
	
	//	========
	// METHODS
	//========
	@Override
	public void execute() {
		// Uses the title given to setItemTitle, so that setter must run before this call.
		execute("item", itemTitle);
	}
	public void execute(String type) {
		execute(type, itemTitle);
	}
	public void execute(String type, String title) {
		shareTitle = title;
		shareType = type;
		determineAction();
	}
	
	/**
	 * When offline nothing opens and only a toast shows. Otherwise a save option is offered when
	 * addSave is set, except for likes: with addSave true, type "comment" opens the Save/Share
	 * list, while type "like" goes straight to the targets.
	 */
	public void determineAction() {
		if (!Utils.isNetworkUp()) {
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT);
		} else if (isAddSave() && !"like".equals(shareType)) {
			createDialog(DIALOG_CHOOSE_SAVE_OR_SHARE).show();
		} else {
			createDialog(DIALOG_CHOOSE_SHARING_TYPE).show();
		}
	}
	
	
	//	========
	// SETTERS
	//========	
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	public void setMessageBody(String messageBody) {
		this.messageBody = messageBody;
	}	
	public void setItemTitle(String itemTitle) {
		this.itemTitle = itemTitle;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setSavedImagePath(String savedImagePath) {
		this.savedImagePath = savedImagePath;
	}

	public void setAdditionalItem(DataRow item) {
		this.additionalItem = item;
	}

	public void setAddSave(boolean addSave) {
		this.addSave = addSave;
	}
	public boolean isAddSave() {
		return this.addSave;
	}
	public void setEmailOnly(boolean emailOnly) {
		this.emailOnly = emailOnly;
	}
	public boolean isEmailOnly() {
		return this.emailOnly;
	}
	
	
	public void setSocialOnly(boolean socialOnly) {
		this.socialOnly = socialOnly;
	}
	public boolean isSocialOnly() {
		return this.socialOnly;
	}
	public void setAddContact(boolean addContact) {
		this.addContact = addContact;
	}
	public boolean isAddContact() {
		return addContact;
	}
	public void setAddCalendar(boolean addCalendar) {
		this.addCalendar = addCalendar;
	}
	public boolean isAddCalendar() {
		return addCalendar;
	}

	
	public Dialog createDialog(int which) {
		Dialog dialog = null;
		
		switch (which) {
			case DIALOG_SHARING:
				dialog = createProgressDialog(R.string.sharing, false);
				break;
			case DIALOG_CHOOSE_SHARING_TYPE:
				// Kept in the field so OnShareItemClickListener can map a tapped position back to
				// its caption. Each call replaces the previous adapter.
				optionsListAdapter = new DialogOptionsListAdapter(AppContext.currentActivity());
				List<OptionItem> items = new ArrayList<OptionItem>();
				// Items appear in this order: Email, Messaging, each configured service, Calendar,
				// Contacts. socialOnly drops the first two, and emailOnly keeps only Email, so
				// with both flags set the list is empty.
				if (!isSocialOnly()) {
					items.add(optionsListAdapter.new OptionItem(StringHelper.capitalize(AppContext.get().getString(R.string.email)), R.drawable.ab_sub_mail));
				}
				if (!isEmailOnly()) {
					if (!isSocialOnly()) {
						items.add(optionsListAdapter.new OptionItem(StringHelper.capitalize(AppContext.get().getString(R.string.messaging)), R.drawable.ab_sub_message));
					}
					
					List<String> shareServices = confMan.getShareServices();
	
					// Captions are the service names as configured. The click listener matches
					// them against the same list, and socialShare compares them ignoring case.
					for (String service : shareServices) {
						items.add(optionsListAdapter.new OptionItem(service, confMan.getSocialIconResId(service.toLowerCase())));
					}
					
					if (isAddCalendar()) {
						items.add(optionsListAdapter.new OptionItem(StringHelper.capitalize(AppContext.get().getString(R.string.calendar)), R.drawable.ab_sub_calendar));
					}
					
					if (isAddContact()) {
						items.add(optionsListAdapter.new OptionItem(StringHelper.capitalize(AppContext.get().getString(R.string.contacts)), R.drawable.ab_sub_contacts));
					}
				}
				
				int title = R.string.share;
						
				optionsListAdapter.setItems(items);
		    	dialog =
		    		new AlertDialog.Builder(AppContext.currentActivity())
		    			.setTitle(title)
		    			.setSingleChoiceItems(optionsListAdapter, -1, new OnShareItemClickListener())
		    			.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
		    				public void onClick(DialogInterface dialog, int whichButton) {
		    					dialog.dismiss();
		    				}
		    			})
		    			.create();
				break;
				
			case DIALOG_CHOOSE_SAVE_OR_SHARE:
				optionsListAdapter = new DialogOptionsListAdapter(AppContext.currentActivity());
				items = new ArrayList<OptionItem>();
				items.add(optionsListAdapter.new OptionItem(StringHelper.capitalize(AppContext.get().getString(R.string.save)), R.drawable.ab_sub_save));
				items.add(optionsListAdapter.new OptionItem(StringHelper.capitalize(AppContext.get().getString(R.string.share)), R.drawable.ab_sub_share));
				
				optionsListAdapter.setItems(items);
		    	dialog =
		    		new AlertDialog.Builder(AppContext.currentActivity())
		    			.setTitle(R.string.save_or_share)
		    			.setSingleChoiceItems(optionsListAdapter, -1, new OnShareSaveItemClickListener())
		    			.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
		    				public void onClick(DialogInterface dialog, int whichButton) {
		    					dialog.dismiss();
		    				}
		    			})
		    			.create();
				break;
				
			case DIALOG_SAVING:
				dialog = createProgressDialog(R.string.saving, false);
				break;

			case DIALOG_SCANNING:
				dialog = createProgressDialog(R.string.scanning, false);
				break;

			case DIALOG_APPENDING_IMAGE:
				dialog = createProgressDialog(R.string.loading, true);
				break;

			case DIALOG_POSTING:
				dialog = createProgressDialog(R.string.posting, false);
				break;
			default:
				break;
		}
		
		// The dialog is stored even when it is null for an unknown id.
		dialogs.put(which, dialog);
		return dialog;
	}
	
	
	private ProgressDialog createProgressDialog(int messageId, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(AppContext.currentActivity());
		dialog.setMessage(AppContext.get().getString(messageId));
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);
        return dialog;
	}

	
	/**
	 * Save the image to the SDCard, then initiate scanning. 
	 */
	private void saveImage() {	
		// onSaveFailed or onScanCompleted later dismisses the dialog shown here, choosing it by
		// the same flag.
		if (isSaveForShare) {
			createDialog(DIALOG_APPENDING_IMAGE).show();
		} else {
			createDialog(DIALOG_SAVING).show();
		}
		ThreadFactory.newThread(new Runnable(){
			@Override
			public void run() {
				try {
					Date date = new Date();
					// The name is 14 digits, to the second, so two saves in the same second write
					// to the same file.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
					
					// The folder is named after confMan.getBandName() under external storage, and
					// the saved-image toast names the same folder.
					String filepath = StringHelper.build(Environment.getExternalStorageDirectory().toString(), 
							"/", confMan.getBandName(), "/");
					String filename = StringHelper.build(sdf.format(date), ".png");	
					String fullfilepath = StringHelper.build(filepath, filename);
					
					// On a false return no file is written and the failure is reported.
					if (Utils.ensureFileExists(fullfilepath)) {
			    		OutputStream outstream = new FileOutputStream(fullfilepath);
			    		
						Bitmap bitmap = ImageAccess.getInstance().getImage(imageUrl, AppContext.get());
						// PNG is lossless, so Android ignores the quality value of 100.
						boolean success = bitmap.compress(SAVED_IMAGE_COMPRESS_FORMAT, 100, outstream); 
						
						outstream.close(); // flush and close the stream...
						if (success) {
				    		// This is set before connect() because onMediaScannerConnected scans
				    		// this path.
				    		savedImagePath = fullfilepath;
							mediaScannerConnection.connect();
						} else {
							saveImageFailed();
						}
					} else {
						saveImageFailed();
					}
				} catch (Exception e) {
					saveImageFailed();
				}
			}
			
		}, StringHelper.build(TAG, "->", "saveImage()")).start();
	}
	
	/**
	 * Shares the item through the selected social service, or opens its login screen when not logged in.
	 */
	public void socialShare(String selectedSharingOption) {		
		// Each service follows one pattern. If logged in, the sharing dialog shows, shareSocial
		// runs on a worker thread, and shared is posted to the handler. If not, that service's
		// login screen starts with request code 203 and nothing is shared now. Twitter and
		// Facebook check a boolean preference, while Weibo and Renren check a token and expiry
		// pair. Any other name does nothing.
		if (selectedSharingOption.equalsIgnoreCase("twitter")) {				
			if (prefMan.getBooleanPreference("isLoggedInTwitter")) {
				createDialog(DIALOG_SHARING).show();
				Thread thread = new Thread(StringHelper.build(TAG, "->", "share()")) {				
					public void run() {

						// This runs off the UI thread and passes savedImagePath as it stands at
						// call time, which may be null.
						ShareActionHelper.shareSocial("twitter", shareType, shareTitle, itemId, savedImagePath);
						
						handler.post(shared);
					}
				};
				
				thread.start();				
				
			} else {

				Intent accountIntent = new Intent(AppContext.get(), SocialAccounts.class);
				accountIntent.putExtra(IntentExtras.get("accountType"), "twitter");
				AppContext.currentActivity().startActivityForResult(accountIntent, 203);				

			}

		} else if (selectedSharingOption.equalsIgnoreCase("facebook")) {
			
			if (prefMan.getBooleanPreference("isLoggedInFacebook")) {
				createDialog(DIALOG_SHARING).show();
				Thread thread = new Thread(StringHelper.build(TAG, "->", "share()")) {
					public void run() {

						ShareActionHelper.shareSocial("facebook", shareType, shareTitle, itemId, savedImagePath);
						
						handler.post(shared);
						
					}
				};
				
				thread.start();
			} else {

				Intent accountIntent = new Intent(AppContext.get(), FacebookLogin.class);
				accountIntent.putExtra(IntentExtras.get("accountType"), "facebook");
				AppContext.currentActivity().startActivityForResult(accountIntent, 203);				
			}

		} else if (selectedSharingOption.equalsIgnoreCase("weibo")) {
			
			if (prefMan.isLoggedIn("weibo_token", "weibo_exp")) {
				createDialog(DIALOG_SHARING).show();
				Thread thread = new Thread(StringHelper.build(TAG, "->", "share()")) {
					@Override
					public void run() {
						ShareActionHelper.shareSocial("weibo", shareType, shareTitle, itemId, savedImagePath);
						
						handler.post(shared);
					}
				};
				
				thread.start();
			} else {

				Intent accountIntent = new Intent(AppContext.get(), WeiboLogin.class);
				accountIntent.putExtra(IntentExtras.get("accountType"), "weibo");
				AppContext.currentActivity().startActivityForResult(accountIntent, 203);				
			}

		} else if (selectedSharingOption.equalsIgnoreCase("renren")) {
			
			if (prefMan.isLoggedIn("renren_token", "renren_exp")) {
				createDialog(DIALOG_SHARING).show();
				Thread thread = new Thread(StringHelper.build(TAG, "->", "share()")) {
					@Override
					public void run() {
						ShareActionHelper.shareSocial("renren", shareType, shareTitle, itemId, savedImagePath);
						
						handler.post(shared);
					}
				};
				
				thread.start();
				
			} else {

				Intent accountIntent = new Intent(AppContext.get(), RenrenLogin.class);
				accountIntent.putExtra(IntentExtras.get("accountType"), "renren");
				AppContext.currentActivity().startActivityForResult(accountIntent, 203);				
			}

		} 
	}	
	
	/**
	 * Called from the worker thread, so it posts to the handler before touching the dialog and the
	 * toast.
	 */
	private void saveImageFailed() {
		handler.post(new Runnable(){
			@Override
			public void run() {
				onSaveFailed(R.string.error_save_failed_sdcard);
			}
		});
	}
	/**
	 * Dismisses whichever progress dialog saveImage showed, chosen by the same flag.
	 */
	private void onSaveFailed(int resId) {
		if (isSaveForShare) {
			dismissDialog(DIALOG_APPENDING_IMAGE);
		} else {
			dismissDialog(DIALOG_SAVING);
		}
		MoroToast.makeText(resId, Toast.LENGTH_SHORT);
	}
	
	/**
	 * Shows the sharing options again once the image has been saved.
	 */
	private Runnable chooseShare = new Runnable() {
		@Override
		public void run() {
			// Reopening the list lets the user pick the target again. savedImagePath is now set,
			// so that tap shares instead of saving.
			createDialog(DIALOG_CHOOSE_SHARING_TYPE).show();
		}			
	};
	
	
	/**
	 * additionalItem must be set before Calendar is chosen. The title joins city and state with a
	 * space, and the location joins venue and address the same way.
	 */
	private void makeCalendarEvent() {			
		ShareActionHelper.createCalendarEvent(StringHelper.build(additionalItem.getValue("city"), " ", additionalItem.getValue("state")), 
				additionalItem.getValue("body"), 
				StringHelper.build(additionalItem.getValue("venue"), " ", additionalItem.getValue("address")), 
				additionalItem.getValue("timestamp"), 
				additionalItem.getValue("end"));
	}
	
	/**
	 * Reads name and phone from additionalItem, which must be set first.
	 */
	private void addContactEvent() {	
		ShareActionHelper.createContactEvent(additionalItem.getValue("name"), 
				additionalItem.getValue("phone"));
	}

	/**
	 * Posted back to the UI thread once a social share has finished.
	 */
	private Runnable shared = new Runnable() {
		@Override
		public void run() {
			// callback is the inherited field set by the two-argument constructor, and it must be
			// an OnUserActionSharing.
			dismissDialog(DIALOG_SHARING);
			if (callback != null) {
				((OnUserActionSharing) callback).onItemShared();
			}
			MoroToast.makeText(R.string.shared, Toast.LENGTH_SHORT, 215132);
		}			
	};
	
	
	//	=================
	// INNER CLASS(es)
	//=================
	private class OnShareItemClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog,	int whichButton) {
			// The position indexes the adapter built by the last createDialog call for the target
			// list.
			OptionItem option = optionsListAdapter.getItem(whichButton);
			String caption = option.caption;
			
			// Service names must match exactly here, while email and messaging are compared to
			// their string resources ignoring case.
			if (confMan.getShareServices().contains(caption)) {
				// Each of the three sending branches saves first and returns when an image exists
				// but none is saved yet. A successful scan then reopens the list through
				// chooseShare.
				if (!Utils.isEmpty(imageUrl)) {
					// The save runs only when there is an image and none is saved yet. It is
					// asynchronous, so the share waits for the list that reopens after it.
					if (Utils.isEmpty(savedImagePath)) {
						isSaveForShare = true;
						saveImage();	
						// The list reopens once the image is saved, and the share goes out then.
						dialog.dismiss();
						return;
					}
				}
				
				socialShare(caption);
				
			} else if (caption.equalsIgnoreCase(AppContext.get().getString(R.string.email))) {
				if (!Utils.isEmpty(imageUrl)) {
					if (Utils.isEmpty(savedImagePath)) {
						isSaveForShare = true;
						saveImage();	
						// The list reopens once the image is saved, and the share goes out then.
						dialog.dismiss();
						return;
					}
				}
				
				// Comments send a body built from shareTitle, and other types send messageBody.
				if ("comment".equals(shareType)) { 
					ShareActionHelper.email(ShareActionHelper.makeShareCommentEmailBody(shareTitle), savedImagePath);
				} else {
					ShareActionHelper.email(messageBody, savedImagePath);
				}
				
				
			} else if (caption.equalsIgnoreCase(AppContext.get().getString(R.string.messaging))) {
				if (!Utils.isEmpty(imageUrl)) {
					if (Utils.isEmpty(savedImagePath)) {
						isSaveForShare = true;
						saveImage();	
						// The list reopens once the image is saved, and the share goes out then.
						dialog.dismiss();
						return;
					}
				}		
				
				if ("comment".equals(shareType)) {	
					ShareActionHelper.sms(ShareActionHelper.makeShareCommentEmailBody(shareTitle), savedImagePath);
				} else {
					ShareActionHelper.sms(messageBody, savedImagePath);
				}
				
			} else if (caption.equalsIgnoreCase(AppContext.get().getString(R.string.contacts)) && isAddContact()) {
				addContactEvent();
			} else if (caption.equalsIgnoreCase(AppContext.get().getString(R.string.calendar))) {
				makeCalendarEvent();
			}
			
			// Reached by every branch that does not return early.
			dialog.dismiss();
		}
	}
	private class OnShareSaveItemClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog,	int whichButton) {
			// Position 1 is Share: the image is saved first and the target list opens after the
			// scan. Position 0 only saves and ends with a toast.
			if (whichButton == 1) {
				isSaveForShare = true;
			}
			saveImage();
			dialog.dismiss();
		}		
	}
	
	
	//	========
	// MEDIA SCANNER
	//========	
	@Override
	public void onMediaScannerConnected() {
		// A null MIME type lets the scanner infer the type from the file extension.
		mediaScannerConnection.scanFile(savedImagePath, null);
	}	
	@Override
	public void onScanCompleted(String path, Uri uri) {
		// Disconnects first, because the next save calls connect() again.
		mediaScannerConnection.disconnect();
		// A null uri means the scan failed, though the file may still be on disk.
		if (uri == null) {
        	if (isSaveForShare) {
        		onSaveFailed(R.string.error_append_failed);
        	} else {
        		onSaveFailed(R.string.error_save_failed);
        	}
        } else {
        	if (isSaveForShare) {
        		// Clearing the flag afterwards lets a later plain save show its own dialog and
        		// message.
        		dismissDialog(DIALOG_APPENDING_IMAGE);
        		handler.post(chooseShare);
        		isSaveForShare = false;
        	} else {
        		// The message fills in the folder name that saveImage used.
        		String msg = String.format(AppContext.get().getString(R.string.image_saved_on_sd), confMan.getBandName());
        		
        		dismissDialog(DIALOG_SAVING);
        		MoroToast.makeText(msg, Toast.LENGTH_SHORT);
        	}
        }
	}	
	
}
