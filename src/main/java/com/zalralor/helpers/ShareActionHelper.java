/*
 * Hands content to other apps, and to a sharing server, on behalf of whichever activity is
 * current. The email, sms, calendar and contact methods each build an implicit Intent and start it
 * from AppContext.currentActivity(). They turn any exception into a log entry plus a short toast,
 * so callers never see a failure. shareSocial instead posts share details, with per-network
 * credentials read from preferences, to URLs held by the configuration manager. The two body
 * builders produce the text that callers pass to email or sms.
 */
package com.zalralor.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.actionbarsherlock.R;
import com.zalralor.views.MoroToast;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShareActionHelper {
    public static final String TAG = ShareActionHelper.class.getName();
	public static final String SHARE_TYPE_LIKE = "like";
	public static final String SHARE_TYPE_GOING = "going";
	public static final String SHARE_TYPE_PHOTO = "photo";
	public static final String SHARE_TYPE_ITEM = "item";
	public static final String SHARE_TYPE_COMMENT = "comment";
	
	/**
	 * Fetched once when the class first loads, so the application context must already be
	 * available at that point. Every method reads the app name and URLs through it.
	 */
	private static ConfigurationManager confMan = ConfigurationManager.getConfig(AppContext.get());
	
	
	public static void email(String body, String imagePath) {
			
		Intent emailIntent = new Intent(Intent.ACTION_SEND); 
		emailIntent.setType("text/html");
		String subj = AppContext.get().getString(R.string.share_subject);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(subj, confMan.getAppName())); 
		emailIntent.putExtra(Intent.EXTRA_TEXT, body);
				
		if(imagePath!=null) {
			emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+imagePath));
		}
		
		try {
			Intent newIntent = Intent.createChooser(emailIntent, confMan.getAppName());
			AppContext.currentActivity().startActivity(newIntent);
		} catch (ActivityNotFoundException ex) {
			onEmailError(ex);
		} catch (Exception ex) {
			onEmailError(ex);
		}
		
	}
	
	private static void onEmailError(Exception ex) {
		Logger.loge(TAG, ex.getMessage());
		MoroToast.makeText(R.string.error_could_not_share, Toast.LENGTH_SHORT);
	}
	
	public static void sms(String body, String imagePath) {
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setType("vnd.android-dir/mms-sms");
		// Messaging apps read the text from the "sms_body" extra. An image, if given, is attached
		// the same way as in email.
		intent.putExtra("sms_body", body); 
		
		if(imagePath!=null) {
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+imagePath));
		}
		
		try {
			Intent newIntent = Intent.createChooser(intent, confMan.getAppName());
			AppContext.currentActivity().startActivity(newIntent);
		} catch (ActivityNotFoundException ex) {
			onSmsError(ex);
		} catch (Exception ex) {
			onSmsError(ex);
		}
		
	}
	
	private static void onSmsError(Exception ex) {
		Logger.loge(TAG, ex.getMessage());
		MoroToast.makeText(R.string.error_could_not_share, Toast.LENGTH_SHORT);
	}
	
	public static void createCalendarEvent(String title, String description, String location, String startTimeStamp, String endTimeStamp) {
		try {
			
			// Either timestamp may come back null. A start of 1,000,000 ms with no end gives an
			// end of 8,200,000 ms, while a missing start means no beginTime extra is sent.
			Long startTime = DateUtil.getEventTime(startTimeStamp);
			Long endTime = DateUtil.getEventTime(endTimeStamp);
			// default event length: two hours
			if(endTime==null && startTime!=null) endTime = startTime + 2*3600000;

			Intent calendarIntent = new Intent(Intent.ACTION_EDIT);
			calendarIntent.setType("vnd.android.cursor.item/event");
			calendarIntent.putExtra("title", title);
			if(!Utils.isEmpty(description))
            	calendarIntent.putExtra("description",  description.replaceAll("\\<[^>]*>",""));
			calendarIntent.putExtra("eventLocation", location);
			if(startTime!=null) calendarIntent.putExtra("beginTime", startTime);
			if(endTime!=null) calendarIntent.putExtra("endTime", endTime);
			AppContext.currentActivity().startActivity(calendarIntent);
        } catch (Exception e) {
        	Logger.loge(TAG, e.getMessage());
        	MoroToast.makeText(R.string.error_calendar_event, Toast.LENGTH_SHORT);
        }
	}
	
	public static void createContactEvent(String name, String phone) {
		try {
			
			Intent contactIntent = new Intent("android.intent.action.INSERT_OR_EDIT");
			contactIntent.setType("vnd.android.cursor.item/person");
			contactIntent.putExtra("name", name);
			contactIntent.putExtra("phone", phone);
			AppContext.currentActivity().startActivity(contactIntent);
		} catch (Exception e) {
			Logger.loge(TAG, e.getMessage());
			MoroToast.makeText(R.string.error_contacts_event, Toast.LENGTH_SHORT);
		}
	}
	
	
	/**
	 * Returns the server's reply for a plain post, or the literal "true" once a photo upload call
	 * returns. Credentials are chosen by a case-insensitive match on postType, so "Twitter" and
	 * "twitter" behave alike, and any other network adds none.
	 */
	public static String shareSocial(String postType, String shareType, String itemTitle, String guid, String photoPath) {
		
		PreferenceManager prefMan = new PreferenceManager();
		HttpClient httpClient = HttpClient.getInstance(AppContext.get());			
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("share_type", shareType));
		params.add(new BasicNameValuePair("app_title", confMan.getAppName()));
		if(!Utils.isEmpty(itemTitle)) params.add(new BasicNameValuePair("item_title", itemTitle));
		if(!Utils.isEmpty(guid)) params.add(new BasicNameValuePair("item_guid", guid));
		params.add(new BasicNameValuePair("post_type", postType));
				
		if("twitter".equalsIgnoreCase(postType)) {
			params.add(new BasicNameValuePair("twitterusername", prefMan.getStringPreference("twitter_username")));
			params.add(new BasicNameValuePair("twitterpassword", prefMan.getStringPreference("twitter_pass")));
		} else if("facebook".equalsIgnoreCase(postType)) {
			params.add(new BasicNameValuePair("fbuid", prefMan.getStringPreference("fbuid")));
			params.add(new BasicNameValuePair("fbsession", prefMan.getStringPreference("fbsession")));
		} else if("weibo".equalsIgnoreCase(postType)) {
			params.add(new BasicNameValuePair("token", prefMan.getStringPreference("weibo_token")));
		} else if ("renren".equalsIgnoreCase(postType)) {
			params.add(new BasicNameValuePair("token", prefMan.getStringPreference("renren_token")));
		}
					
		String result = null;
		
		// A non-empty photoPath switches to a multipart request to the separate picture URL, with
		// the file sent in the "image" field alongside the same parameters.
		if(!Utils.isEmpty(photoPath)) {
            String sharePictureUrl = confMan.getSharePictureUrl();
			MultipartPostRequest mpr = new MultipartPostRequest(sharePictureUrl, params, photoPath, "image");
			mpr.uploadPicture();
			result = "true";
		} else {
            String shareUrl = confMan.getShareUrl();
			result = httpClient.postRequest(shareUrl, params);			
		}
		
		return result;
	}
		
	public static String makeShareCommentEmailBody(String putTitle) {
		String title = putTitle;
		
		// An empty title falls back to the app name. Titles longer than 15 characters keep their
		// first 15 and gain "...", so "A Very Long Song Title" becomes "A Very Long Son...".
		if(Utils.isEmpty(title)) title = confMan.getAppName();
		
		if(title.length()>15) title = StringHelper.build(title.substring(0, 15), "...");
		
		Context c = AppContext.get();
		String shareBody = c.getString(R.string.share_comment_body);
		String body = String.format(shareBody, title, confMan.getAppName(), confMan.getAppName(), confMan.getRoadieLink());
		
		// Replaces each pair of spaces with one space. Matches do not overlap, so a run of three
		// spaces ends as two.
		body = body.replaceAll("  "," ");
		
		return body;
	}
	
	/**
	 * Chooses one of three templates. An empty title gets the generic app body, and a title equal
	 * to the photocards string resource gets the photocard body. Any other title gets the item
	 * body, with the title truncated as in makeShareCommentEmailBody.
	 */
	public static String makeShareEmailBody(String putTitle) {
		String title = putTitle;
		if(Utils.isEmpty(title)) {
			
			title = AppContext.get().getString(R.string.share_app_body);
			title = String.format(title, confMan.getAppName(), confMan.getAppName(), confMan.getRoadieLink());
			
		} else {
			
			if(AppContext.get().getString(R.string.photocards).equals(title)) {
				
				String shareBody = AppContext.get().getString(R.string.share_photocard_body);
				title = String.format(shareBody, confMan.getAppName(), confMan.getAppName(), confMan.getRoadieLink());
				
			} else {
				
				if(title.length()>15) title = StringHelper.build(title.substring(0, 15), "...");
				
				Context c = AppContext.get();
				
				String shareBody = c.getString(R.string.share_body);
				title = String.format(shareBody, title, confMan.getAppName(), confMan.getAppName(), confMan.getRoadieLink());
				
			}
			
		}
		
		title = title.replaceAll("  "," ");
		
		return title;
	}
	
}
