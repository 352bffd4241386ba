/*
 * Sends an avatar tap to a profile screen, or shows a short toast when the network is down. A
 * non-empty userId opens UserProfile with CLEAR_TOP. Otherwise a twitterProfileId opens
 * SocialProfile, passed as a user id or a username. Long clicks and list item clicks forward to
 * onClick, and a long click reports itself as consumed.
 */
package com.zalralor.app_1261;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zalralor.constants.IntentExtras;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.Utils;
import com.zalralor.views.MoroToast;

public class OnAvatarClickListener implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnLongClickListener {
	
	private String userId;
	private String twitterProfileId;

	public OnAvatarClickListener(String userId) {
		this.userId = userId;
	}	

	public OnAvatarClickListener(String userId, String twitterProfileId) {
		this.userId = userId;
		this.twitterProfileId = twitterProfileId;
	}	
	
	@Override
	public boolean onLongClick(View v) {
		onClick(v);
		return true;
	}

	@Override
	public void onClick(View v) {
		// The offline check comes before any intent is built, so nothing opens while offline.
		if(!Utils.isNetworkUp()){
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT);
			return;
		}
		Intent intent = null;
		if(!Utils.isEmpty(userId)){
 		    intent = new Intent(AppContext.get(), UserProfile.class);
 		    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 		    intent.putExtra(IntentExtras.get("userId"), userId);
		} else if(twitterProfileId != null){
			intent = new Intent(AppContext.get(), SocialProfile.class);
			//check if user id or username is passed
			try{
				// "12345" parses and is passed as userId. "someone" throws and goes as username.
				// So does "9999999999", which is beyond the int range.
				Integer.parseInt(twitterProfileId);
				intent.putExtra(IntentExtras.get("userId"), twitterProfileId);
			}catch(NumberFormatException e){
				intent.putExtra(IntentExtras.get("username"), twitterProfileId);
			}
		}
		// When userId is empty and twitterProfileId is null, no screen opens.
		if(intent != null)
			AppContext.currentActivity().startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		onClick(view);
	}

}
