/*
 * Lists the configured share services, each with an enabled or disabled icon depending on whether
 * the user is signed in to it. A tap opens FriendsInviteList for a signed-in service and
 * SocialAccounts for the rest. The four login flags are read again in every onResume, so coming
 * back from a sign-in screen redraws the icons. The adapter has no item list of its own: getCount
 * and getView index directly into confMan.getShareServices(), and onItemClick does the same.
 */
package com.zalralor.app_1261;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractFragmentListActivity;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.viewHolders.ActionRowViewHolder;

public class FriendsInvite extends AbstractFragmentListActivity {
	public static final String TAG = FriendsInvite.class.getName();
	/**
	 * Each service has a signed-in and a signed-out icon, both loaded once by initDrawables.
	 */
	private Drawable facebookIcon, facebookIconDisabled;
	private Drawable twitterIcon, twitterIconDisabled;
	private Drawable weiboIcon, weiboIconDisabled;
	private Drawable renrenIcon, renrenIconDisabled;
	/**
	 * Set only in onResume, then read by getView and onItemClick.
	 */
	private boolean isLoggedInFacebook, isLoggedInTwitter;
	private boolean isLoggedInWeibo, isLoggedInRenren;
	private FriendsInviteAdapter listAdapter;
	private PreferenceManager prefMan;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		// Created before onResume, which is the first place that reads it.
		prefMan = new PreferenceManager();
		initDrawables();
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();		
		findViewById(R.id.progress_component_large).setVisibility(View.GONE);	     
        configActionBar(getString(R.string.find_friends));
		listAdapter = new FriendsInviteAdapter(context);
		listAdapter.setListHasBackground(hasBackgroundImage());
		// The activity itself is passed along as well; its onItemClick handles taps by position.
		ViewBuilder.listView(getListView(), listAdapter, this);		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isLoggedInFacebook = prefMan.getBooleanPreference("isLoggedInFacebook");
        isLoggedInTwitter = prefMan.getBooleanPreference("isLoggedInTwitter");
        // Weibo and Renren state comes from a token key and an expiry key, while Facebook and
        // Twitter use stored boolean flags.
        isLoggedInWeibo = prefMan.isLoggedIn("weibo_token",  "weibo_exp");
        isLoggedInRenren = prefMan.isLoggedIn("renren_token", "renren_exp");
        // Redraws every row so the icons match the flags just read.
        listAdapter.notifyDataSetChanged();    
	}
	
	private void launchInvite(String account) {
		final Intent intent = new Intent(context, FriendsInviteList.class);
		intent.putExtra(IntentExtras.get("accountType"), account);
		// title is inherited from the base activity and passed on unchanged.
		intent.putExtra(IntentExtras.get("title"), title);
		startActivity(intent);
	}
	
	private void launchAccountLogin(String account) {
		final Intent intent = new Intent(context, SocialAccounts.class);
		intent.putExtra(IntentExtras.get("accountType"), account);
		startActivity(intent);
	}
	
	@Override		
	protected String getBackgroundImageUrl() {	
		return confMan.getTopuserBackgroundUrl();			
	}
	
	private class FriendsInviteAdapter extends AbstractListAdapter {

		public FriendsInviteAdapter(Context context) {
			super(context);			
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {			
			ActionRowViewHolder holder;
			
			if (view == null){ // new view				
				view = mInflater.inflate(R.layout.action_row, parent, false);			
				holder = new ActionRowViewHolder();
				holder.actionIcon = (ImageView) view.findViewById(R.id.action_icon);				
				holder.actionText = (TextView) view.findViewById(R.id.action_text);
				holder.rightArrow = (ImageView) view.findViewById(R.id.right_arrow);		
				view.setTag(holder);
			}
			else{ // recycled view				
				holder = (ActionRowViewHolder) view.getTag();
			}
			
			// The position is valid here because getCount returns the size of this same list.
			final String socialService = confMan.getShareServices().get(position);
			
			// Names match ignoring case, and a service matching none of the four names leaves the
			// row's text and icon as they were.
			if ("twitter".equalsIgnoreCase(socialService)){				
				ViewBuilder.titleText(holder.actionText, context.getString(R.string.twitter));
				holder.actionText.setTextSize(12f);
				if (isLoggedInTwitter) {
					holder.actionIcon.setImageDrawable(twitterIcon);					
				} else {					
					holder.actionIcon.setImageDrawable(twitterIconDisabled);
				}
			}
			else if ("facebook".equalsIgnoreCase(socialService)){
				ViewBuilder.titleText(holder.actionText, context.getString(R.string.facebook));
				holder.actionText.setTextSize(12f);				
				if (isLoggedInFacebook) {					
					holder.actionIcon.setImageDrawable(facebookIcon);
				} else {					
					holder.actionIcon.setImageDrawable(facebookIconDisabled);
				}
			}
			else if ("weibo".equalsIgnoreCase(socialService)){
				ViewBuilder.titleText(holder.actionText, context.getString(R.string.weibo));	
				holder.actionText.setTextSize(12f);
				if (isLoggedInWeibo) {					
					holder.actionIcon.setImageDrawable(weiboIcon);
				} else {					
					holder.actionIcon.setImageDrawable(weiboIconDisabled);
				}
			}
			else if ("renren".equalsIgnoreCase(socialService)){
				ViewBuilder.titleText(holder.actionText, context.getString(R.string.renren));
				holder.actionText.setTextSize(12f);				
				if (isLoggedInRenren) {					
					holder.actionIcon.setImageDrawable(renrenIcon);
				} else {					
					holder.actionIcon.setImageDrawable(renrenIconDisabled);
				}
			}		
			// setPadding takes raw pixels, so this padding does not scale with screen density.
			view.setPadding(10, 6, 12, 6);
			ViewBuilder.listViewRow(view, position, hasBackgroundImage(), holder.rightArrow);
			
			return view;
		}
		
		@Override
		public int getCount() {
			// The row count follows the configured services, not the four names handled in
			// getView.
			return confMan.getShareServices().size();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The same position lookup as getView, and a service outside the four names does nothing
		// when tapped.
		final String socialService = confMan.getShareServices().get(position);
		
		if ("facebook".equalsIgnoreCase(socialService)){
			if (isLoggedInFacebook) {
				launchInvite("facebook");				
			}
			else{
				launchAccountLogin("facebook");				
			}
		}		
		else if ("twitter".equalsIgnoreCase(socialService)){
			if (isLoggedInTwitter) {
				launchInvite("twitter");								
			}
			else{
				launchAccountLogin("twitter");
			}
		}		
		else if ("weibo".equalsIgnoreCase(socialService)){
			if (isLoggedInWeibo) {
				launchInvite("weibo");																
			}
			else{
				launchAccountLogin("weibo");
			}
		}
		else if ("renren".equalsIgnoreCase(socialService)){
			if (isLoggedInRenren) {
				launchInvite("renren");	
			}
			else{
				launchAccountLogin("renren");
			}
		}	
	}
	
	private void initDrawables(){
		// Both states of each icon are fetched once here and reused for every row.
		twitterIcon = context.getResources().getDrawable(R.drawable.twitter);
		twitterIconDisabled = context.getResources().getDrawable(R.drawable.twitter_disabled);
		facebookIcon = context.getResources().getDrawable(R.drawable.facebook);
		facebookIconDisabled = context.getResources().getDrawable(R.drawable.facebook_disabled);
		weiboIcon = context.getResources().getDrawable(R.drawable.weibo);
		weiboIconDisabled = context.getResources().getDrawable(R.drawable.weibo_disabled);
		renrenIcon = context.getResources().getDrawable(R.drawable.renren);
		renrenIconDisabled = context.getResources().getDrawable(R.drawable.renren_disabled);
	}
}
