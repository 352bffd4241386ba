/*
 * Adapter for the music list that draws each track row with its lock state, play button and buy
 * button. getState turns a row's hidden, guid and group values into never locked, locked or
 * unlocked, using LockedContentManager for hidden rows. Taps on the row or the play icon either
 * start an unlock flow or open a preview or start streaming. Unlock flows that start ContentUnlock
 * use request codes 202 to 204, and the owning Music activity handles those codes to refresh the
 * list.
 */
package com.zalralor.app_1261;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.LockedContentManager;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.MoroToast;

public class MusicListAdapter extends AbstractListAdapter {
	public static final String TAG = MusicListAdapter.class.getName();
	
	private MediaPlayerLayout mediaPlayer;
	private PreferenceManager prefMan = new PreferenceManager();
	/**
	 * The owning activity, used to start the other activities and to read its action bar title.
	 */
	private Music list;
	
	public MusicListAdapter(Context context, MediaPlayerLayout mediaPlayer, Music list) {
		super(context);
		this.mediaPlayer = mediaPlayer;
		this.list = list;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View rowView = convertView;
		if (rowView == null) {
			holder = new ViewHolder();
			rowView = makeView(parent, holder);
		} else {
			holder = (ViewHolder)rowView.getTag();
		}
		
		// Clears the status text first, because a recycled row may still show text from an earlier
		// bind.
		ViewBuilder.infoText(holder.lockStatusMsg, "", true);
		DataRow row = items.get(position);
		int state = getState(row);
		switch (state) {
			case LockedContentManager.LOCKED:
				holder.playIcon.setImageResource(R.drawable.lock_icon);
				holder.lockStatusContainer.setVisibility(View.VISIBLE);
				holder.lockStatusIcon.setVisibility(View.GONE);
				holder.lockStatusMsg.setText(context.getString(R.string.track_locked));
				holder.lockStatusMsg.setPadding(0, 0, 0, 0);
				break;
			case LockedContentManager.UNLOCKED:
				holder.playIcon.setImageResource(R.drawable.blackplaycircle);
				holder.lockStatusContainer.setVisibility(View.VISIBLE);
				holder.lockStatusIcon.setBackgroundResource(R.drawable.qriconsmall);
				holder.lockStatusIcon.setVisibility(View.VISIBLE);
				holder.lockStatusMsg.setText(context.getString(R.string.track_unlocked));
				holder.lockStatusMsg.setPadding(5, 0, 0, 0);
				break;
			case LockedContentManager.NEVER_LOCKED:
				holder.playIcon.setImageResource(R.drawable.blackplaycircle);
				holder.lockStatusContainer.setVisibility(View.GONE);
				holder.lockStatusIcon.setVisibility(View.GONE);
				break;
		}
		
		// A new listener is set on every bind, so a recycled row plays the track at its new
		// position.
		holder.playIcon.setOnTouchListener(ViewBuilder.onTouchListener(new PlayRunnable(position)));
		
		String buyUrl = row.getValue("7digital_url");
		// The buy button shows only for rows with a purchase URL that are not locked. Unlocked and
		// never-locked rows can both show it.
		if (!Utils.isEmpty(buyUrl) && state != LockedContentManager.LOCKED) {
			ViewBuilder.button(holder.buyBtn, context.getString(R.string.BUY), new BuySongRunnable(position));
			holder.buyBtn.setVisibility(View.VISIBLE);
		} else {
			holder.buyBtn.setVisibility(View.GONE);
		}
		
		ViewBuilder.titleText(holder.title, row.getValue("title"));

		ViewBuilder.listViewRow(rowView, position, listHasBackground, holder.rightArrow);
		return rowView;
	}
	
	private View makeView(ViewGroup parent, ViewHolder holder) {
		View rowView = mInflater.inflate(R.layout.music_item_row, parent, false);
		holder.playIcon = (ImageView)rowView.findViewById(R.id.play_icon);
		holder.lockStatusMsg = (TextView)rowView.findViewById(R.id.lock_status_text);
		holder.lockStatusIcon = (ImageView)rowView.findViewById(R.id.lock_status_image);
		holder.lockStatusContainer = (RelativeLayout)rowView.findViewById(R.id.lock_status_container);
		holder.title = (TextView)rowView.findViewById(R.id.song_title);
		holder.buyBtn = (TextView)rowView.findViewById(R.id.music_list_buy_button);
		holder.rightArrow = (ImageView)rowView.findViewById(R.id.right_arrow);
		
		rowView.setTag(holder);
		return rowView;
	}
	
	private static class ViewHolder {
		RelativeLayout lockStatusContainer;
		ImageView playIcon;
		
		ImageView lockStatusIcon;
		TextView lockStatusMsg;
		TextView title;
		TextView buyBtn;
		
		ImageView rightArrow;
	}

	// 0 = never locked, 1 = locked, 2 = unlocked
	private int getState(DataRow row) {
		// Falls back to "0" when the guid is not numeric. For example, hidden "1" with guid "abc"
		// asks LockedContentManager about guid "0".
		String guid = "0";
		
		String attrVal = row.getValue("guid");
		if (Utils.isNumeric(attrVal)) {
			guid = attrVal;
		}
		
		String hiddenVal = row.getValue("hidden");
		// A missing or "0" hidden value means the row is never locked, and the manager is not
		// asked at all.
		if ( Utils.isEmpty(hiddenVal) || "0".equals(hiddenVal) ) {
			return LockedContentManager.NEVER_LOCKED;
		} else {
			return LockedContentManager.getInstance().getItemState(guid, row.getValue("unlock_group_id"), AppSections.MUSIC, hiddenVal);
		}
	}

	private class BuySongRunnable implements Runnable {
		private int currPos;
		
		public BuySongRunnable(int currPos) {
			this.currPos = currPos;
		}
		
		@Override
		public void run() {
			// Checks the network first, then checks that some app can open the URL, and shows a
			// toast if either check fails.
			if (!Utils.isNetworkUp()) {
				MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT);
			} else {
				String url = items.get(currPos).getValue("7digital_url");
				Uri uri = Uri.parse(url);
				
				boolean available = Utils.isIntentAvailable(context, Intent.ACTION_VIEW, uri);
				if (available) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					list.startActivity(intent);
				} else {
					MoroToast.makeText(R.string.link_dead, Toast.LENGTH_SHORT);
				}
				
			}
		}
	}

	/**
	 * Picks the unlock screen from unlock_method, using "qr" when it is empty. Only the
	 * ContentUnlock routes wait for a result, with codes 202, 203 and 204. An unlock_method that
	 * matches none of these routes does nothing.
	 */
	private void handleLockedItem(DataRow row) {
		String lockType = row.getValue("unlock_method");
		lockType = Utils.isEmpty(lockType) ? "qr" : lockType;
		
		if ("qr".equals(lockType)) {
			Intent intent = new Intent(context, QRLaunch.class);
			populateIntent(intent, row, lockType);
			list.startActivity(intent);
		} else if ("e4m".equals(lockType)) {
			Intent intent = new Intent(list, ContentUnlock.class);
			populateIntent(intent, row, lockType);
			intent.putExtra(IntentExtras.get("dataRowObjects"), row);
			list.startActivityForResult(intent, 202);
		} else if ("share".equals(lockType)) {
			Intent intent = new Intent(list, ContentUnlock.class);
			populateIntent(intent, row, lockType);
			intent.putExtra(IntentExtras.get("dataRowObjects"), row);
			list.startActivityForResult(intent, 203);
		} else if ("e4m_share".equals(lockType)) {
			Intent intent = new Intent(list, ContentUnlock.class);
			populateIntent(intent, row, lockType);
			intent.putExtra(IntentExtras.get("dataRowObjects"), row);
			list.startActivityForResult(intent, 204);
		}
		
	}

	/**
	 * The extras do not use the same names as the row fields: the artist goes in as the title, the
	 * track title as the subtitle, and the album as the description.
	 */
	private void populateIntent(Intent intent, DataRow row, String lockType) {
		intent.putExtra(IntentExtras.get("guid"), row.getValue("guid"));
		intent.putExtra(IntentExtras.get("title"), row.getValue("artist"));
		intent.putExtra(IntentExtras.get("subTitle"), row.getValue("title"));
		intent.putExtra(IntentExtras.get("description"), row.getValue("album"));
		intent.putExtra(IntentExtras.get("image"), row.getValue("thumbnail"));
		intent.putExtra(IntentExtras.get("groupId"), row.getValue("unlock_group_id"));
		intent.putExtra(IntentExtras.get("lockType"), lockType);
		intent.putExtra(IntentExtras.get("section"), AppSections.MUSIC);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
		DataRow row = (DataRow)getItem(position);
		int  state = getState(row);
		
		if (state == LockedContentManager.LOCKED) {
			handleLockedItem(row);
		} else {
			String guid = row.getValue("guid");
			openMusicPreview(guid);
		}
	}

	private void openMusicPreview(String guid) {
		Intent intent = new Intent(context, MusicPreview.class);
		intent.putExtra(IntentExtras.get("guid"), guid);
		
		// The action bar may be null, and then the title extra is left out.
		ActionBar ab = list.getSupportActionBar();
		if (ab != null) {
			intent.putExtra(IntentExtras.get("title"), ab.getTitle());
		}
		list.startActivity(intent);
	}
	
	
	private class PlayRunnable implements Runnable {
		private int position;
		
		public PlayRunnable(int position) {
			this.position = position;
		}
		
		@Override
		public void run() {
			// Reads the list when tapped, not when bound, so it uses whatever items the adapter
			// holds at that moment.
			DataRow row = items.get(position);
			int state = getState(row);
			
			if (state == LockedContentManager.LOCKED) {
				handleLockedItem(row);
				return;
			}
			
			// Opens the player UI only when the stored preference says it is not already open.
			if (!prefMan.getBooleanPreference("is_player_open")) {
				mediaPlayer.setPlayerUiState(MediaPlayerLayout.UI_OPEN);
			}
			
			startPlayingSelection(position);
		}
	}
	
	private void startPlayingSelection(int position) {
		mediaPlayer.startStreaming(items.get(position));
	}

}
