/*
 * Starts the login screen for the social service whose caption the user taps in an options list.
 * It passes the lowercased caption as the account type, and the result comes back under the
 * request code given to the constructor. Captions other than Facebook, Foursquare, Weibo and
 * Renren fall through to the general accounts screen.
 */
package com.zalralor.userActions;

import android.content.DialogInterface;
import android.content.Intent;

import com.zalralor.app_1261.DialogOptionsListAdapter;
import com.zalralor.app_1261.DialogOptionsListAdapter.OptionItem;
import com.zalralor.app_1261.FacebookLogin;
import com.zalralor.app_1261.FoursquareLogin;
import com.zalralor.app_1261.RenrenLogin;
import com.zalralor.app_1261.SocialAccounts;
import com.zalralor.app_1261.WeiboLogin;
import com.zalralor.constants.IntentExtras;
import com.zalralor.helpers.AppContext;

/**
 * For launching the social login interfaces.
 */
public class OnSocialClickListener implements DialogInterface.OnClickListener {
	private DialogOptionsListAdapter optionsListAdapter;
	/**
	 * The constructor always replaces this initial value.
	 */
	private int requestCode = 207;
	
	//	========
	// CTOR
	//========	
	public OnSocialClickListener(DialogOptionsListAdapter optionsListAdapter, int requestCode) {
		this.optionsListAdapter = optionsListAdapter;
		this.requestCode = requestCode;
	}

	
	//	========
	// OnClickListener
	//========	
	@Override
	public void onClick(DialogInterface dialog,	int whichButton) {
		OptionItem option = optionsListAdapter.getItem(whichButton);
		// Lowercased once, so the extra always carries, for example, "facebook" for a "Facebook"
		// caption.
		String caption = option.caption.toLowerCase();
		
		Intent accountIntent;
		if ("facebook".equalsIgnoreCase(caption)) {
			accountIntent = new Intent(AppContext.get(), FacebookLogin.class);
		} else if ("foursquare".equalsIgnoreCase(caption)) {
			accountIntent = new Intent(AppContext.get(), FoursquareLogin.class);
		} else if ("weibo".equalsIgnoreCase(caption)) {
			accountIntent = new Intent(AppContext.get(), WeiboLogin.class);
		} else if ("renren".equalsIgnoreCase(caption)) {
			accountIntent = new Intent(AppContext.get(), RenrenLogin.class);
		} else {
			// The fallback for any other caption, such as twitter.
			accountIntent = new Intent(AppContext.get(), SocialAccounts.class);
		}
		
		accountIntent.putExtra(IntentExtras.get("accountType"), caption);
		// The request code lets the calling activity tell this login result apart from others.
		AppContext.currentActivity().startActivityForResult(accountIntent, requestCode);
					
		dialog.dismiss();
	}	
}
