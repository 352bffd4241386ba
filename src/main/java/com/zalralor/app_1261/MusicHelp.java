/*
 * Help screen for the music section, with themed text sections and a share section. onCreate
 * builds an OnShareClickListener from the configured band id and app name. It hands the share
 * section a Runnable that runs that listener. A result with request code 203 is passed back to the
 * listener as a social share of the returned account type, but only for a logged-in user.
 */
package com.zalralor.app_1261;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractFragmentActivity;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.ShareActionHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.userActions.OnShareClickListener;
import com.zalralor.userActions.OnUserActionSharing;
import com.zalralor.views.HeaderTextView;
import com.zalralor.views.ShareAppSection;

public class MusicHelp extends AbstractFragmentActivity implements OnUserActionSharing {
	public static final String TAG = MusicHelp.class.getName();
	
	/**
	 * Created in onCreate and used later by shareRunnable and onActivityResult, so neither must
	 * run before onCreate.
	 */
	private OnShareClickListener shareClickListener;
	
	private PreferenceManager prefMan;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_help);

		prefMan = new PreferenceManager();
		
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();

		configActionBar(getString(R.string.help));

		HeaderTextView useApp = (HeaderTextView)findViewById(R.id.use_app_header);
		useApp.setText(getString(R.string.use_this_app));
		
		
		RelativeLayout useThisSection = (RelativeLayout)findViewById(R.id.use_this_app_container);
		// The variant with the extra argument is used only when a background image is present.
		if (hasBackgroundImage()) {
			useThisSection.setBackgroundDrawable(ThemeManager.getListColorStates(1, 170, false));
		} else {
			useThisSection.setBackgroundDrawable(ThemeManager.getListColorStates(1, false));
		}
		
		TextView purchaseTracksDesc = (TextView)findViewById(R.id.purchase_track_desc);
		ViewBuilder.bodyText(purchaseTracksDesc, getString(R.string.purchase_app_desc));
		RelativeLayout purchaseTracks = (RelativeLayout)findViewById(R.id.purchase_track_container);
		purchaseTracks.setBackgroundDrawable(ThemeManager.getMediaBoxBackground());
		ImageView purchaseTracksIcon = (ImageView)findViewById(R.id.purchase_track_icon);
		purchaseTracksIcon.setImageResource(R.drawable.green_circle_checkmark2x);
		
		TextView purchaseTracksTxt = (TextView)findViewById(R.id.purchase_track_txt);
		ViewBuilder.bodyText(purchaseTracksTxt, getString(R.string.purchase_app_txt));
		
		shareClickListener = new OnShareClickListener(confMan.getBandId(), this);
		shareClickListener.setItemTitle(confMan.getAppName());
		String msgBody = ShareActionHelper.makeShareEmailBody("");
		shareClickListener.setMessageBody(msgBody);
		
		ShareAppSection section = (ShareAppSection)findViewById(R.id.share_app_section);
		section.setParentHasBackgroundImage(hasBackgroundImage());
		// shareRunnable is a field initializer, so it is already set when onCreate runs, even
		// though it is declared below.
		section.init(shareRunnable);
	}
	
	private Runnable shareRunnable = new Runnable() {
		@Override
		public void run() {
			shareClickListener.execute();
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppContext.setCurrentActivity(this);
		switch (requestCode) {
			case 203:
				// All three checks must pass before the extra is read. A missing intent, a
				// logged-out user or a missing account type makes the result be ignored.
				if (prefMan.isLoggedIn() && data != null 
						&& data.hasExtra(IntentExtras.get("accountType"))) {
					String shareType = data.getStringExtra(IntentExtras.get("accountType"));
					if (!Utils.isEmpty(shareType)) {
						shareClickListener.socialShare(shareType);
					}
				}
				break;
		}
	}
	
	
	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getMoreBackgroundUrl();
	}

	@Override
	public void onItemShared() {
		
	}
	
}
