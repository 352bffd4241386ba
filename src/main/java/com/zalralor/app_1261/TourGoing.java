/*
 * Shows the users going to, or who went to, one tour date and lets the user mark their own
 * attendance. onCreate reads the date id, a type and parallel key/value lists from the extras,
 * builds the header, button and list, then asks DataAccess for the users; the data callbacks post
 * runnables to the handler, which fill the list and the count text. The button posts attendance on
 * a background thread when logged in, otherwise it opens a login dialog whose outcome returns
 * through onActivityResult with request code 209. A nonzero numeric reply disables the button and
 * forces a fresh reload, and for type 1 a dialog then offers a calendar event. The hosting
 * TourPreview supplies the background setting and the share listener.
 */
package com.zalralor.app_1261;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractListActivity;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.ShareActionHelper;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.TourGoingUsersModel;
import com.zalralor.userActions.OnSocialClickListener;
import com.zalralor.views.MoroToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity displaying list of users 'going' to a tour date.
 */
public class TourGoing extends AbstractListActivity {

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DIALOG_LOGIN	= 1;
	private static final int DIALOG_CALENDAR = 0;

	public static final String TAG = TourGoing.class.getName();

	private List<DataRow> goingUsers = new ArrayList<DataRow>();
	private TourGoingListAdapter listAdapter;
	private RelativeLayout progress;
	private TextView goingTxt;
	private Button goingButton;
	private PreferenceManager prefMan;

	private String id;
	/**
	 * Count of loaded users as text, set in onDataReady; it is null before the first load, which
	 * makeGoingText shows as 0.
	 */
	private String going;
	private int type;

	private String url;

	private TourGoingUsersModel dataModel;

	/**
	 * Parallel lists from the extras that are zipped into calendarItem.
	 */
	private ArrayList<String> keys;
	private ArrayList<String> vals;

	private DataRow calendarItem;
	/**
	 * Written by the posting thread and read later by requestResultReady on the handler thread.
	 */
	private String requestResult;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tour_tab_detail);

		this.prefMan = new PreferenceManager();

		this.id = extras.getString(IntentExtras.get("id"));
		this.type = extras.getInt(IntentExtras.get("type"));

		this.keys = extras.getStringArrayList(IntentExtras.get("keys"));
		this.vals = extras.getStringArrayList(IntentExtras.get("values"));
		// Built once here and used only by makeCalendarEvent.
		this.calendarItem = new DataRow(this.keys, this.vals);

		this.progress = (RelativeLayout) findViewById(R.id.progress_component_large);

		LinearLayout header = (LinearLayout) findViewById(R.id.header);
		ViewBuilder.rowColorNoHighlight(header, 0, hasBackgroundImage());

		this.goingTxt = (TextView) findViewById(R.id.tour_text);
		ViewBuilder.titleText(this.goingTxt, "");

		this.goingButton = (Button) findViewById(R.id.tour_button);
		// The button label depends only on type, for example type 1 gives the iam string, a space,
		// then the going string.
		ViewBuilder.button(this.goingButton, makeGoingButtonText(), new GoingButtonRunnable());

		this.listAdapter = new TourGoingListAdapter(this.context);
		this.listAdapter.setListHasBackground(hasBackgroundImage());
		ViewBuilder.listView(this.getListView(), this.listAdapter);
		// The first load may use cached data; only a successful attendance post forces a fresh
		// load.
		getTours(false);
	}


	/**
	 * Request the needed data to be loaded. Defers to {@link DataAccess}<br>
	 * {@link DataAccess} runs in a separate thread and then passes the data back to
	 * the current activity using the {@link #onDataReady(Object)} callback.
	 */
	private void getTours(boolean fresh) {
		this.progress.setVisibility(View.VISIBLE);
		this.url = this.confMan.getToursGoingUsersUrl(id);
		// The URL is rebuilt from the date id on every call.
		DataAccess.getInstance().getData(this.url, fresh, AppSections.TOUR_GOING_USERS, this);
	}


	/**
	 * Takes the background image setting from the parent {@link TourPreview}.
	 */
	@Override
	public boolean hasBackgroundImage() {
		// The hosting activity is cast to TourPreview here and in onActivityResult.
		TourPreview parent = (TourPreview) getParent();
		return parent.hasBackgroundImage();
	}


	/**
	 * For going "3" and type 1 this gives "3", two spaces, the persons string, a space, then the
	 * lower-cased going string; "1" picks the person string instead. A null or non-numeric count
	 * makes parseInt throw NumberFormatException, so the text shows 0 with persons.
	 */
	private String makeGoingText() {
		String goingWentText;
		switch(this.type) {
			case 0:
				goingWentText = getString(R.string.went);
				break;
			case 1:
				goingWentText = getString(R.string.going);
				break;
			default:
				goingWentText = getString(R.string.going);
				break;
		}

		String peoplePersonText;
		int numPeople;
		try {
			numPeople = Integer.parseInt(this.going);
			if(numPeople > 1) {
				peoplePersonText = getString(R.string.persons);
			} else if (numPeople == 1) {
				peoplePersonText = getString(R.string.person);
			} else {
				peoplePersonText = getString(R.string.persons);
			}
		} catch (NumberFormatException ex) {
			peoplePersonText = getString(R.string.persons);
			numPeople = 0;
		}

		return StringHelper.build(String.valueOf(numPeople), "  ", peoplePersonText, " ", goingWentText.toLowerCase());
	}


	private String makeGoingButtonText() {
		String goingWentText;
		String iText;
		switch(this.type) {
			case 0:
				goingWentText = getString(R.string.went);
				iText = getString(R.string.i);
				break;
			case 1:
				goingWentText = getString(R.string.going);
				iText = getString(R.string.iam);
				break;
			default:
				goingWentText = getString(R.string.going);
				iText = getString(R.string.iam);
				break;
		}
		return StringHelper.build(iText, " ", goingWentText);
	}


	@Override
    protected void onPause() {
		super.onPause();
		// Frees every avatar bitmap while paused; onResume reposts usersReady so the rows are
		// rebound and their images requested again.
		listAdapter.recycle();
    }


	@Override
	protected void onResume() {
		super.onResume();
		// initialized is only set by usersReady, so nothing is reposted before the first data
		// arrives.
		if (initialized) {
			handler.post(usersReady);
		}
	}


    @Override
    public void onDataError(Exception ex) {
    	handler.post(error);
    }

    @Override
	public void onDataReady(Object data) {
		dataModel = (TourGoingUsersModel)data;
		this.goingUsers = dataModel.getData();
		// The count is the size of the loaded list, so the text always matches the number of rows.
		this.going = String.valueOf(goingUsers.size());
		handler.post(usersReady);
	}


	/**
	 * The adapter only gets a non-empty list, so an empty result leaves the previous rows in
	 * place; the count text and the progress spinner are updated either way.
	 */
	private Runnable usersReady = new Runnable() {
		public void run() {
			if (goingUsers != null && goingUsers.size() > 0) {
				listAdapter.setItems(goingUsers);
				goingTxt.setText(makeGoingText());
			} else {
				goingTxt.setText(makeGoingText());
			}
			progress.setVisibility(View.GONE);
			initialized = true;
		}};

	/**
	 * On failure the list is left unchanged and the text is rebuilt from the last known count.
	 */
	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
			goingTxt.setText(makeGoingText());
		}};


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Makes this activity current again, so later AppContext.currentActivity() calls, such as
		// the one that builds the login dialog, refer to it.
		AppContext.setCurrentActivity(this);
		switch(requestCode) {
		// 209 is the request code that the login dialog hands to OnSocialClickListener; the post
		// only goes ahead if the login succeeded.
		case 209:
			if (this.prefMan.isLoggedIn()) {
				postGoing();
			}
			break;

		default:
			// in case we ever register for other events, have to pass on up to the parent (TourPreview).
			TourPreview parent = (TourPreview) getParent();
			parent.onActivityResult(requestCode, resultCode, data);
			break;

		}
	}


	/**
	 * The HTTP request runs on its own named thread, and its reply is handed back through the
	 * handler for requestResultReady.
	 */
	private void postGoing() {
  		progress.setVisibility(View.VISIBLE);

    	Thread t = ThreadFactory.newThread(new Runnable() {
    		@Override
    		public void run() {
		      	HttpClient httpClient = HttpClient.getInstance(TourGoing.this.context);
		      	TourGoing.this.requestResult = httpClient.makeHttpGetRequestGetString(confMan.getPostGoingUrl(id));
		      	handler.post(requestResultReady);
    		}
    	}, StringHelper.build(TAG, "->", "OnGoingButtonTouchListener"));
    	t.start();
	}

 	private Runnable requestResultReady = new Runnable() {
  		public void run() {
	      	progress.setVisibility(View.GONE);
	      	int result = 0;
	      	// A non-numeric reply leaves result at 0, which counts as failure.
	      	if (Utils.isNumeric(requestResult)) {
	      		result = Integer.parseInt(requestResult);
	      	}
	      	// only reload the user list on a successful post
	      	if (result != 0) {
	      		// Disabling the button blocks a second post, and the reload runs as a separate
	      		// handler message with fresh set to true.
	      		goingButton.setEnabled(false);
	      		handler.post(new Runnable() {
			  		public void run() {
			  			getTours(true);
	      			}
		      	});
	      	}

    		// The calendar offer depends only on type, not on whether the post succeeded.
    		if (TourGoing.this.type == 1) {
    			 showDialog(DIALOG_CALENDAR);
		    }
		}
	};


    /**
     * Button action: offline shows a toast, a logged-in user posts at once, and anyone else gets
     * the login dialog.
     */
    private class GoingButtonRunnable implements Runnable {

		@Override
        public void run() {
        	if (!Utils.isNetworkUp()) {
        		MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
        	} else if (prefMan.isLoggedIn()) {
        		postGoing();
        	} else {
        		showDialog(DIALOG_LOGIN);
        	}
        }
    }

	private DialogOptionsListAdapter optionsListAdapter;



	/**
	 * With showDialog, the Activity calls this once per id and then reuses the dialog it built.
	 */
	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog dialog = null;
		switch (dialogId) {

		case DIALOG_LOGIN:
			optionsListAdapter = new DialogOptionsListAdapter(AppContext.currentActivity());
			ArrayList<DialogOptionsListAdapter.OptionItem> options = new ArrayList<DialogOptionsListAdapter.OptionItem>();
			// One option per configured share service, each with an icon looked up by the
			// lower-cased service name.
			for (String option : this.confMan.getShareServices()) {
				options.add(
					optionsListAdapter.new OptionItem(option, Integer.valueOf(confMan.getSocialIconResId(option.toLowerCase()))));
			}
			optionsListAdapter.setItems(options);
			dialog = new AlertDialog.Builder(AppContext.currentActivity())
				.setTitle(R.string.login_btn)
				.setSingleChoiceItems(optionsListAdapter, -1, new OnSocialClickListener(optionsListAdapter, 209))
				.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}})
					.create();
			break;

		case DIALOG_CALENDAR:
			dialog = new AlertDialog.Builder(this)
				.setIcon(R.drawable.icon)
				.setTitle(R.string.add_to_calendar_dialog_title)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						makeCalendarEvent();
						dismissDialog(DIALOG_CALENDAR);
	                }})
				.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Declining the calendar offer triggers the parent's share listener with
						// "going", but only when the parent is a TourPreview.
						dismissDialog(DIALOG_CALENDAR);
						Activity parent = getParent();
						if (parent instanceof TourPreview) {
							TourPreview preview = (TourPreview)parent;
							preview.getShareListener().execute("going");
						}
	            	}})
				.setMessage(getString(R.string.add_to_calendar_dialog_message))
                .create();
			break;

		default:
			break;
		}
		return dialog;
	}


	/**
	 * The title joins city and state, the location joins venue and address, and the start and end
	 * come from the timestamp and end values.
	 */
	private void makeCalendarEvent() {
	    ShareActionHelper.createCalendarEvent(
	  			StringHelper.build(calendarItem.getValue("city"), " ", calendarItem.getValue("state")),
	  			calendarItem.getValue("body"),
	  			StringHelper.build(calendarItem.getValue("venue"), " ",	calendarItem.getValue("address")),
	  			calendarItem.getValue("timestamp"),
	  			calendarItem.getValue("end"));
	}
}
