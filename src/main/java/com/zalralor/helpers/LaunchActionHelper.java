package com.zalralor.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.actionbarsherlock.R;
import com.zalralor.app_1261.WebContainer;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.views.MoroToast;

import java.util.Hashtable;

public class LaunchActionHelper {
	public static final String TAG = LaunchActionHelper.class.getName();
	
	private Hashtable<String, String> sections;
	private String url;
	private String title;
	private String initiator;
	private String activityName;
	private String contentId = "";
	private String categoryId = "0";
	private String tabType;
	private String commentType = "fanwall";
	private String itemId = "0";
	private Context context;
	private int webType;
	
	private ConfigurationManager confMan;
	
	
    public LaunchActionHelper(Context ctx, String url, String initiator) {
    	init(ctx, url, initiator, "");
    }
	
	public LaunchActionHelper(Context ctx, String url, String initiator, String title) {
		init(ctx, url, initiator, title);
	}
	
	private void init(Context ctx, String url, String initiator, String title) {
		// The configuration is fetched with the context passed in; the field is set just below.
		confMan = ConfigurationManager.getConfig(ctx);
		sections = confMan.getControllerToSectionMap();
		
		context = ctx;
		
		this.url = url;
		this.title = title;
		this.initiator = initiator;
		
		run();
	}
	
	
	/*
	 * Parses the passed in uri and launches the desired activity.
	 * 
	 * If any errors are encountered, inform the user of a dead link.
	 */
	private void run() {
		try {
			if(url.contains("moro://")) {
				
				parseUri();
				
				if(!Utils.isEmpty(activityName)){
					
					// The activity name is taken relative to the application package; an unknown
					// name throws ClassNotFoundException, which is caught below and shown as a
					// dead link.
					final Class<?> clazz = Class.forName(StringHelper.build(context.getPackageName(), ".", activityName));
					
					final Intent intent = new Intent(context, clazz);
					
					intent.putExtra(IntentExtras.get("initiator"), initiator);
					
					if(AppSections.COMMENTS_REPLIES.equals(activityName)) { 
						intent.putExtra(IntentExtras.get("commentId"), contentId);
						intent.putExtra(IntentExtras.get("itemId"), itemId);
						intent.putExtra(IntentExtras.get("comment_type"), commentType);
					}
					
					if(AppSections.WEB_CONTAINER.equals(activityName)) {
						intent.putExtra(IntentExtras.get("type"), webType);
					}
					
					if(AppSections.MESSAGE_REPLIES.equals(activityName)) { 
						intent.putExtra(IntentExtras.get("parentId"), contentId);
					}
					
					// For reply screens the content id therefore travels twice, under its
					// screen-specific key and, when non-empty, as "guid".
					if(!Utils.isEmpty(contentId))
						intent.putExtra(IntentExtras.get("guid"), contentId);
					
					if(!Utils.isEmpty(title))
						intent.putExtra(IntentExtras.get("title"), title);
					
					if(!Utils.isEmpty(categoryId))
						intent.putExtra(IntentExtras.get("categoryId"), categoryId);
					
					if(!Utils.isEmpty(tabType))
						intent.putExtra(IntentExtras.get("tabType"), tabType);
					
					
					AppContext.currentActivity().startActivity(intent);
					
				} else
					linkDead();
				
			} else {
				checkForPlainURL(url);
			}
			
		} catch(Exception e) {
			// Parse errors, unmapped controllers and missing classes all end up here.
			Logger.loge(TAG, StringHelper.build("Unexpected error launching action; ", e.toString()));
			linkDead();
		}
	}
	
	/*
	 * User feedback for dead link.
	 */
	private void linkDead() {
		MoroToast.makeText(R.string.link_dead, Toast.LENGTH_SHORT);
	}
	
	/*
	 * Parses the passed in URL for parameters.
	 * 
	 * Builds the data needed to launch the correct view.
	 */
	private void parseUri() {
		final String prefix = url.substring(7);
		final String[] parts = StringHelper.explode(StringHelper.removeSpaces(prefix), "\\?");
		final String controller = parts[0];
		
		if(parts.length > 1 && !Utils.isEmpty(parts[1])) {			
			String[] params = StringHelper.explode(parts[1], "&");
			String key;
			String val;
			for(String s : params) {
				String[] paramsInner = StringHelper.explode(s, "=");
				key = paramsInner[0];
				val = paramsInner[1];
				
				if("category_id".equals(key)) {
					categoryId = val;
				} else if("guid".equals(key)  || "id".equals(key) || "content_id".equals(key)) {
					// Three key spellings feed contentId, and if several appear the last one wins.
					contentId = val;
				} else if("type_id".equals(key)) {
					commentType = val;
				} else if("item_id".equals(key)) {
					itemId = val;
				}
			}
		}
		
		// Detail controllers take priority over the section map; schedule and standings reuse the
		// web container, and their view type goes out as an ordinal in the "type" extra.
		if(ConfigurationManager.detailControllersToActivities.containsKey(controller)) { 
			
			if(controller.contains(AppSections.SPORTS_SCHEDULE)){
				activityName = AppSections.WEB_CONTAINER;
				webType = WebContainer.ViewType.SCHEDULE.ordinal();
			} else if(controller.contains(AppSections.SPORTS_STANDINGS)) {
				activityName = AppSections.WEB_CONTAINER;
				webType = WebContainer.ViewType.STANDINGS.ordinal();
			} else { 
				activityName = ConfigurationManager.detailControllersToActivities.get(controller);
			}
			
		} else {
			// Hashtable.get returns null for an unmapped controller, so the contains call below
			// throws and run reports a dead link.
			activityName = sections.get(controller);
			if(activityName.contains(AppSections.CATEGORIES)) {
				// Every category section opens the shared categories activity and keeps its own
				// name as the tab type.
				tabType = activityName;
				activityName = AppSections.CATEGORIES;
			}
		}
	}

	/*
	 * Opens a plain link with an application that can view it, prefixing
	 * "http://" to links that start with "www.".
	 * 
	 * Informs the user of a dead link if the link is empty or nothing can open it.
	 */
	private void checkForPlainURL(final String htmlLink){
		String pLink = htmlLink;
		if (!Utils.isEmpty(pLink)) {
				
			if (pLink.indexOf("www.") == 0) { 
				pLink = StringHelper.build("http://", pLink);
			}
			
			final Uri uri = Uri.parse(pLink);
			if(Utils.isIntentAvailable(context, Intent.ACTION_VIEW, uri)) {
				final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				AppContext.currentActivity().startActivity(intent);
			} else {
				linkDead();
			}
		} else {
			linkDead();
		}
	}
}
