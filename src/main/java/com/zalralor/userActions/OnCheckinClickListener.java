/*
 * Routes a check-in request according to the network state and two login flags read from
 * preferences, either starting the Venues activity with a service name in the "type" extra or
 * showing a dialog. When both services are logged in, a single-choice dialog lists the configured
 * check-in services, and the chosen caption, lower-cased, becomes the type. When neither is logged
 * in, the same list is shown as a login dialog. The adapter field is rebuilt on every createDialog
 * call, and the option listener reads from the most recently built one.
 */
package com.zalralor.userActions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.actionbarsherlock.R;
import com.zalralor.app_1261.DialogOptionsListAdapter;
import com.zalralor.app_1261.DialogOptionsListAdapter.OptionItem;
import com.zalralor.app_1261.Venues;
import com.zalralor.constants.IntentExtras;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.Utils;
import com.zalralor.views.MoroToast;

import java.util.ArrayList;
import java.util.List;

public class OnCheckinClickListener extends MoroActionListener {
	
	/**
	 * Ids accepted by createDialog; any other id leaves the returned dialog null.
	 */
	private static final int DIALOG_CHECKIN = 1;
	private static final int DIALOG_LOGIN = 2;
	
	private DialogOptionsListAdapter optionsListAdapter;
	
	
	public OnCheckinClickListener() { 	}
	
	public void execute() {

		// Validate Connection
		if (!Utils.isNetworkUp()) {
			// The offline check comes first, so no dialog or activity is opened without a network.
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT);
		}
		else if (prefMan.getBooleanPreference("isLoggedInFoursquare") &&
							prefMan.getBooleanPreference("isLoggedInFacebook")) {
			
			// Can checkin to either source
			createDialog(DIALOG_CHECKIN).show();
		}
		else if (prefMan.getBooleanPreference("isLoggedInFacebook")) {
			// checkin to FaceBook
			Intent intent = new Intent(AppContext.get(), Venues.class);
			// The fixed strings here match the lower-cased captions that
			// OnCheckinOptionClickListener passes to checkin.
			intent.putExtra(IntentExtras.get("type"), "facebook");
			AppContext.currentActivity().startActivity(intent);
		}
		else if (prefMan.getBooleanPreference("isLoggedInFoursquare")) {
			// checkin to FourSquare
			Intent intent = new Intent(AppContext.get(), Venues.class);
			intent.putExtra(IntentExtras.get("type"), "foursquare");
			AppContext.currentActivity().startActivity(intent);
		}
		else {
			createDialog(DIALOG_LOGIN).show();
		}
	}

	public Dialog createDialog(int id) {
		Dialog options = null;
		
		// A new adapter replaces the field on each call, so earlier dialogs keep their own adapter
		// while the option listener reads this one.
		optionsListAdapter = new DialogOptionsListAdapter(AppContext.currentActivity());
		List<OptionItem> optionItems = new ArrayList<DialogOptionsListAdapter.OptionItem>();
		for (String service : confMan.getCheckinServices()) {
			// Each icon is looked up by the lower-cased service name.
			optionItems.add(optionsListAdapter.new OptionItem(service, confMan.getSocialIconResId(service.toLowerCase())));		
		}
		optionsListAdapter.setItems(optionItems);
		
		switch (id) {
		case DIALOG_CHECKIN:
			options = new AlertDialog.Builder(AppContext.currentActivity()).
					setTitle(R.string.check_in).
					setSingleChoiceItems(optionsListAdapter, -1, new OnCheckinOptionClickListener()).
					setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
			break;
		case DIALOG_LOGIN:
			options = new AlertDialog.Builder(AppContext.currentActivity()).
					setTitle(R.string.login_btn).
					setSingleChoiceItems(optionsListAdapter, -1, new OnSocialClickListener(optionsListAdapter, 208)).
					setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
			break;
		default:
			break;		
		}
		
		return options;
	}

	/**
	 * Handles a tap in the check-in dialog, where which is the position of the tapped row in
	 * optionsListAdapter.
	 */
	private class OnCheckinOptionClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which)  {
			OptionItem optionItem = optionsListAdapter.getItem(which);
			// For example, a caption "Foursquare" becomes "foursquare", the same type value that
			// execute sends for that service.
			checkin(optionItem.caption.toLowerCase());			
			dialog.dismiss();
		}
	}
	
	/**
	 * Public entry point that starts Venues for any service string, without checking login state
	 * or the network.
	 */
	public void checkin(String venueService) {
		Intent intent = new Intent(AppContext.get(), Venues.class);
		intent.putExtra(IntentExtras.get("type"), venueService);
		AppContext.currentActivity().startActivity(intent);
	} 
}
