/*
 * Decides what a tap on a video row does and starts the matching screen: locked rows go to an
 * unlock screen chosen by the row's unlock method, and open rows either play the video, when a
 * group id has been set, or open a preview. Each row's lock state comes from LockedContentManager,
 * using the row's GUID, unlock group and hidden flag. Playback takes one of two paths: rows with a
 * token and video id first fetch a stream URL on a worker thread and then launch a viewer through
 * a posted Runnable, while rows with a plain URL launch a viewer at once. Plays are reported to a
 * server on a separate thread, and the home screen's music stream is paused when a viewer starts.
 */
package com.zalralor.app_1261;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zalralor.app_1261.home.AbstractHome;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.LockedContentManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.views.MoroToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

abstract public class VideosListAdapterAbstract extends AbstractListAdapter {

	public static final String		TAG				= VideosListAdapterAbstract.class.getName();

	/**
	 * Activity that starts the unlock screens, and the one that gets their results for request
	 * codes 202, 203 and 204.
	 */
	protected VideosList			videosList;

	protected LockedContentManager	lockedMan;
	protected List<View>			views			= new ArrayList<View>();
	/**
	 * When non-null, tapping an open row plays it and the comment bubble opens comments; when
	 * null, both open the preview instead.
	 */
	protected String				groupId;
	/**
	 * Stream URL written by the worker thread in playBCVideo and read by bcVideoReady once it has
	 * been posted to the handler.
	 */
	private String					bcUrl;


	public VideosListAdapterAbstract(Context context, VideosList videosList) {
		super(context);
		this.videosList = videosList;
		lockedMan = LockedContentManager.getInstance();
	}

	@Override
	public void setItems(List<DataRow> items) {
		// The contents are replaced in place, so the list object the adapter holds stays the same.
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}


	protected int getState(DataRow row) {
		// A GUID that Utils.isNumeric rejects is looked up as "0", so a row whose GUID is "v12" is
		// checked as guid "0".
		String guid = "0";
		String attrVal = row.getValue(R.string.K_GUID);
		if(Utils.isNumeric(attrVal))
			guid = attrVal;
		return lockedMan.getItemState( guid, 
				row.getValue(R.string.K_UNLOCK_GROUP_ID), 
				AppSections.VIDEOS, 
				row.getValue(R.string.K_HIDDEN)
				);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DataRow row = items.get(position);

		// state 1 means the item is locked
		if(getState(row) == LockedContentManager.LOCKED) {
			handleLockedItem(row);
		} else {
			if(groupId != null) {
				playVideo(position);
			} else {
				openPreview(position);
			}
		}
	}


	protected void handleLockedItem(DataRow row) {
		Intent intent;
		String lockType = row.getValue(R.string.K_UNLOCK_METHOD);
		// A row with no unlock method is handled as a QR lock.
		if(Utils.isEmpty(lockType)) {
			lockType = "qr";
		}
		// Any lock type other than these four starts no screen.
		if("qr".equals(lockType)) {
			intent = new Intent(videosList, QRLaunch.class);
			populateIntent(intent, row, lockType);
			videosList.startActivity(intent);

		} else if("e4m".equals(lockType)) {
			// The three ContentUnlock cases differ only in lock type and request code (202, 203,
			// 204), and each also passes the whole row.
			intent = new Intent(videosList, ContentUnlock.class);
			populateIntent(intent, row, lockType);
			intent.putExtra(IntentExtras.get("dataRowObjects"), row);
			videosList.startActivityForResult(intent, 202);

		} else if("share".equals(lockType)) {
			intent = new Intent(videosList, ContentUnlock.class);
			populateIntent(intent, row, lockType);
			intent.putExtra(IntentExtras.get("dataRowObjects"), row);
			videosList.startActivityForResult(intent, 203);

		}else if("e4m_share".equals(lockType)) {
			intent = new Intent(videosList, ContentUnlock.class);
			populateIntent(intent, row, lockType);
			intent.putExtra(IntentExtras.get("dataRowObjects"), row);
			videosList.startActivityForResult(intent, 204);

		}
	}

	/**
	 * Extras given to every unlock screen; keys come from IntentExtras.get, so the receiving
	 * screen must read them with the same names.
	 */
	private void populateIntent(Intent intent, DataRow row, String lockType) {
		intent.putExtra(IntentExtras.get("guid"), 			row.getValue(R.string.K_GUID));
		intent.putExtra(IntentExtras.get("title"), 			row.getValue(R.string.K_TITLE));
		intent.putExtra(IntentExtras.get("subTitle"), 		row.getValue(R.string.K_TITLE));
		intent.putExtra(IntentExtras.get("description"), 	row.getValue(R.string.K_DESCRIPTION));
		intent.putExtra(IntentExtras.get("image"), 			row.getValue(R.string.K_THUMBNAIL));
		intent.putExtra(IntentExtras.get("groupId"), 		row.getValue(R.string.K_UNLOCK_GROUP_ID));
		intent.putExtra(IntentExtras.get("lockType"), 		lockType);
		intent.putExtra(IntentExtras.get("section"), 		AppSections.VIDEOS);
	}
	
	/**
	 * The URL lookup runs on a new thread, and the viewer launch is posted to handler so that it
	 * does not run on the worker thread.
	 */
	private void playBCVideo(final String bcToken, final String bcVideoId) {

		Thread thread = ThreadFactory.newThread(new Runnable() {

			@Override
			public void run() {

				try {
					// Asks for renditions, length, name and FLV URL with the row's token; only the
					// FLVURL field of the JSON reply is used.
					String bcServiceUrl = StringHelper.build("http://api.brightcove.com/services/library?command=find_video_by_id&video_id=", bcVideoId, "&video_fields=renditions,length,name,flvurl&media_delivery=http&token=", bcToken);
					JSONObject bcJSON = HttpClient.readJsonFromUrl(bcServiceUrl);
					bcUrl = (String)bcJSON.get("FLVURL");
					handler.post(bcVideoReady);
				} catch (Exception e) {
					// Any failure, such as a network error or a reply without FLVURL, shows the
					// error message and starts no viewer.
					MoroToast.makeText(R.string.error_cannot_play_video, Toast.LENGTH_SHORT);
				}

			}
		}, StringHelper.build(TAG, "->", "logVideoPlay()"));
		thread.start();



	}

	private Runnable bcVideoReady = new Runnable() {

		@Override
		public void run() {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bcUrl));
			intent.setDataAndType(Uri.parse(bcUrl), "video/*");
			AppContext.currentActivity().startActivity(intent);
			pauseMusic();
		}
	};

	/**
	 * Token and video id take priority over K_URL. The token path reports the play before the
	 * stream URL is fetched, while the URL path reports it only after the viewer has started.
	 */
	protected void playVideo(int position) {
		
		DataRow video = items.get(position);
		String bcToken = video.getValue(R.string.K_BC_TOKEN);
		String bcVideoId = video.getValue(R.string.K_BC_VIDEO_ID);
		String url = video.getValue(R.string.K_URL);
		
		try {
			if(!Utils.isEmpty(bcToken) && !Utils.isEmpty(bcVideoId)) {
				logVideoPlay(position);
				playBCVideo(bcToken, bcVideoId);
			} else if(!Utils.isEmpty(url) && Utils.isIntentAvailable(context, Intent.ACTION_VIEW, Uri.parse(url))) {
				Intent intent;
				
				if (url.toString().contains("youtube") ||
						url.toString().contains("dailymotion") ||
						url.toString().contains("vimeo") ||
						url.toString().contains("ooyala") ||
						url.toString().contains("http://media.cdn.example")
						) {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				} else {
					intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), "video/*");
				}
				
				AppContext.currentActivity().startActivity(intent);
				pauseMusic();
				logVideoPlay(position);
			} else {
				showPlayError();
			}
		} catch (Exception e) {
			// Parse or launch errors end in the same message as a row with nothing playable.
			showPlayError();
		}
	
	}
	

	private void showPlayError() {
		MoroToast.makeText(R.string.error_cannot_play_video, Toast.LENGTH_SHORT);
	}
	
	
	/**
	 * Sends a GET to the play-count URL built from the row's K_ID and ignores the reply. The row
	 * is looked up by position when the thread runs, not when this method is called.
	 */
	public void logVideoPlay(final int itemPosition) {

		Thread thread = ThreadFactory.newThread(new Runnable() {

			@Override
			public void run() {
				String url = confMan.getVideoPlaysUrl(items.get(itemPosition).getValue(R.string.K_ID));

				HttpClient httpClient = HttpClient.getInstance(context);
				httpClient.makeHttpGetRequestGetString(url);
			}
		}, StringHelper.build(TAG, "->", "logVideoPlay()"));
		thread.start();
	}
	
	/**
	 * Pauses only when music at startup is on and the streamer is bound, so pause is never called
	 * on an unbound streamer.
	 */
	public void pauseMusic() {
		if(confMan.isMusicAtStartUp() && AbstractHome.isMediaStreamerBound()) {
			AbstractHome.getMediaStreamer().pause();
		}
	}

	/**
	 * The preview screen receives only the row's GUID.
	 */
	public void openPreview(int position) {
		Intent intent = new Intent(context, VideosPreview.class);
		String videoGUID = items.get(position).getValue(R.string.K_GUID);

		intent.putExtra(IntentExtras.get("guid"), videoGUID);
		AppContext.currentActivity().startActivity(intent);
	}

	/**
	 * Opens comments for the row, passing type "video", its GUID and a flag to show the header.
	 */
	public void openComments(int position) {
		Intent intent = new Intent(context, Comments.class);

		String videoGUID = items.get(position).getValue(R.string.K_GUID);
		intent.putExtra(IntentExtras.get("comment_type"), "video");
		intent.putExtra(IntentExtras.get("guid"), videoGUID);
		intent.putExtra(IntentExtras.get("displayHeader"), true);
		AppContext.currentActivity().startActivity(intent);
	}

	@Override
	public long getItemId(int position) {
		long itemId = 0;
		// A missing or non-numeric K_ID gives 0, so "12" gives 12 and "abc" gives 0, and several
		// rows can share id 0.
		try{ itemId = Long.parseLong(items.get(position).getValue(R.string.K_ID)); }catch(Exception e){}
		return itemId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}


	/**
	 * Click action for a row's comment bubble, holding the row position captured when it was
	 * built.
	 */
	protected class CommentBubbleRunnable implements Runnable {
		private int position;

		public CommentBubbleRunnable(int position) {
			this.position = position;
		}

		@Override
		public void run() {
			if(groupId != null) {
				openComments(position);
			} else {
				openPreview(position);
			}
		}

	}

	/**
	 * Opens the row's K_BUY_URL. When offline it shows a not-available message and stops, and when
	 * no app can open the URL it shows a dead-link message.
	 */
	protected class BuyVideoRunnable implements Runnable {

		private int currPos;
		
		public BuyVideoRunnable(int currPos) {
			this.currPos=currPos;
		}
		@Override
		public void run() {
			if(!Utils.isNetworkUp()) {
				MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT);
				return;
			}
			Uri uri = Uri.parse(items.get(currPos).getValue(R.string.K_BUY_URL));
			if(Utils.isIntentAvailable(context, Intent.ACTION_VIEW, uri)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				AppContext.currentActivity().startActivity(intent);
			} else {
				MoroToast.makeText(R.string.link_dead, Toast.LENGTH_SHORT);
			}
		}

	}


}
