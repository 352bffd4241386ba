/*
 * Shows the user's saved favorites as a list, loads them through DataAccess, and lets each row be
 * opened or removed. onCreate builds the views and calls getFavorites. The result comes back
 * through onDataReady or onDataError, which fill items and post dataReady or error to handler,
 * where the adapter, the progress views and the empty view are updated. Deleting a row sends a
 * remove request and clears a stored preference on a separate thread, then posts itemDeleted,
 * which calls getFavorites so the list is reloaded rather than edited in place. The initialized
 * flag, set by the first successful load, decides which progress indicator later loads use.
 */
package com.zalralor.app_1261;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractFragmentListActivity;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.FavoritesModel;
import com.zalralor.views.MediaPlayerLayout;

import java.util.ArrayList;
import java.util.List;

public class Favorites extends AbstractFragmentListActivity {
	public static final String TAG = Favorites.class.getName();
	/**
	 * Rows from the latest load; the click and context-menu handlers index into it with list
	 * positions, so it has to match what the adapter shows.
	 */
	private List<DataRow> items = new ArrayList<DataRow>();
	private FavoritesListAdapter listAdapter;
	private RelativeLayout progress;
	private RelativeLayout emptyView;
	private FavoritesModel favoritesModel;
	private PreferenceManager prefMan;
	private MediaPlayerLayout mediaPlayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content;
		// progressOn uses this title-bar spinner for reloads.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.list_empty_view);
		prefMan = new PreferenceManager();
		setProgressBarIndeterminateVisibility(false);
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		
		ViewBuilder.windowBackground(findViewById(R.id.content));
		super.initBackground();
		configActionBar();

		listAdapter = new FavoritesListAdapter(context);
		listAdapter.setListHasBackground(hasBackgroundImage());
		ListView lv = ViewBuilder.listView(getListView(), listAdapter, this);
		// Registering the list for a context menu is what lets a long press reach
		// onCreateContextMenu and onContextItemSelected.
		registerForContextMenu(lv);
		getFavorites();
	}
	
	/**
	 * Starts a load of the index. The empty view is hidden first so an earlier empty message does
	 * not stay on screen while the new result is pending. It runs on create and again after each
	 * delete.
	 */
	private void getFavorites () {
		progressOn(true);
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
		String url = confMan.getFavoritesUrl("index", null);
		DataAccess.getInstance().getData(url, true, AppSections.FAVORITES, this);
	}
	
	/**
	 * Chooses the indicator. Before the first successful load, the large in-layout overlay is
	 * shown; after it, only the title-bar spinner is shown, so a reload after a delete keeps the
	 * list visible. Turning it off hides both, whichever was used.
	 */
	private void progressOn (boolean on) {
		if (!on) {
			progress.setVisibility(View.GONE);
			setProgressBarIndeterminateVisibility(false);
		} else if (initialized) {
			setProgressBarIndeterminateVisibility(true);
		} else {
			progress.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Builds the empty-state view from the layout's container only on first need and just makes it
	 * visible on later calls; its background depends on whether a background image is set.
	 */
	private void showEmptyView() {
		if (emptyView == null) {
			emptyView = (RelativeLayout) findViewById(R.id.container);
			if (hasBackgroundImage()) {
				emptyView.setBackgroundDrawable(ThemeManager.getListColorStates(0, 170, false));
			} else {
				emptyView.setBackgroundDrawable(ThemeManager.getTransparentDrawable());
			}

			TextView emptyTitle = (TextView) findViewById(R.id.title);
			emptyTitle.setText(getString(R.string.empty_favorites_title));
			emptyTitle.setTextColor(ThemeManager.getListTextColorInfo());
			
			TextView emptyBody = (TextView) findViewById(R.id.body);
			emptyBody.setText(getString(R.string.empty_favorites_body));
			emptyBody.setTextColor(ThemeManager.getListTextColorInfo());

			ImageView icon = (ImageView) findViewById(R.id.icon);
			icon.setImageResource(R.drawable.favorites);
		}
		emptyView.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getFavoritesBackgroundUrl();
	}
	
	// Reattach the media player on resume
	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer != null) {
			mediaPlayer.reattach();
		}
	};
	
	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	if (mediaPlayer != null) {
    		mediaPlayer.cleanup();
    	}    	
    }

    /**
     * Runs through handler after onDataReady. It shows the empty view when the load returned no
     * rows, still hands the possibly empty list to the adapter, and marks the activity initialized
     * so later loads use the small spinner.
     */
    private Runnable dataReady = new Runnable() {
		@Override
		public void run() {
			if (Utils.isEmpty(items)) {
				showEmptyView();
			}
			listAdapter.setItems(items);
			progressOn(false);
			initialized = true;
		}
	};
	
	/**
	 * A failed load shows the same empty message as an empty result. initialized is left as it
	 * was, so a failed first load still uses the large overlay on the next try.
	 */
	private Runnable error = new Runnable() {
		@Override
		public void run() {
			progressOn(false);
			showEmptyView();
		}
	};

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	@Override
	public void onDataReady(Object obj) {
		// The cast expects a FavoritesModel. items is refilled here, and the view changes are
		// posted to handler rather than done in this callback.
		favoritesModel = (FavoritesModel) obj;
		items.clear();
		items.addAll(favoritesModel.getData());
		handler.post(dataReady);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		viewFavorite(position);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		// Item ids also serve as order values, so the menu lists the entries in the order of the
		// MenuHelper constants.
		menu.add(Menu.FIRST, MenuHelper.MENU_DELETE, MenuHelper.MENU_DELETE, getString(R.string.delete));
		menu.add(Menu.FIRST, MenuHelper.MENU_VIEW, MenuHelper.MENU_VIEW, getString(R.string.view));
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position is the long-pressed row's list position, used directly as an index into
		// items.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
			case MenuHelper.MENU_DELETE:
				Favorites.this.deleteFavorite(info.position);
				break;
			case MenuHelper.MENU_VIEW:
				Favorites.this.viewFavorite(info.position);
				break;
			default:
				break;
		}
		return false;
	}
	
	private void deleteFavorite(int position) {
		setProgressBarVisibility(true);
		// The row is read now, so a reload finishing before the thread runs cannot shift it.
		final DataRow row = items.get(position);
        ThreadFactory.newThread(
				new Runnable() {
					@Override
					public void run() {
						// The remove request uses the row's id; the string it returns is not used.
						String url = confMan.getFavoritesUrl("remove", row.getValue("id"));
						HttpClient httpClient = HttpClient.getInstance(context);
						httpClient.makeHttpGetRequestGetString(url);
						// Clear the locally stored favorite flag for this item.
						String controller = row.getValue("controller");
						String guid = row.getValue("content_guid");
						// The key joins "favortie", the controller and the guid with underscores;
						// for controller "video" and guid "42" it is "favortie_video_42". The flag
						// is only written when it is currently true.
						String favKey = StringHelper.build("favortie", "_", controller, "_", guid);
						boolean fav = prefMan.getBooleanPreference(favKey);
						if (fav) {
							prefMan.setBooleanPreference(favKey, false);
						}
						// The reload is posted to handler so getFavorites, which touches views,
						// runs there instead of on this worker thread.
						handler.post(itemDeleted);
					}
				},
				StringHelper.build(TAG, "->", "deleteFavorite()")
		).start();
	}
	
	private Runnable itemDeleted = new Runnable() {
		@Override
		public void run() {
			getFavorites();
		}
	};
	
    /**
     * Launch the activity associated with this favorites item.
     */
    private void viewFavorite(int position) {
        DataRow row = items.get(position);
        String contentId = row.getValue("id");
        String contentGUID = row.getValue("content_guid");
        String dataType = row.getValue("type");
        String controller = row.getValue("controller");
		// Opening needs a non-empty controller that maps to an activity name; otherwise the tap
		// does nothing.
		if (!Utils.isEmpty(controller) && ConfigurationManager.detailControllersToActivities.containsKey(controller)) {
	        String activityName = ConfigurationManager.detailControllersToActivities.get(controller);
	        if (activityName != null) {
		        try {
		            // The activity class is looked up by name inside the app's package; for
		            // example, package com.zalralor.app_1261 and name Detail give
		            // com.zalralor.app_1261.Detail.
		            String className = StringHelper.build(context.getPackageName(), ".", activityName);
		            Class<?> c = Class.forName(className);
		            Intent intent = new Intent(context, c);
		            // Extras are attached only when the row has a content guid; without one, the
		            // activity starts with no extras.
		            if (!Utils.isEmpty(contentGUID)) {
		                intent.putExtra(IntentExtras.get("guid"), contentGUID);
		                intent.putExtra(IntentExtras.get("initiator"), AppSections.FAVORITES);
		                intent.putExtra(IntentExtras.get("id"), contentId);
		                intent.putExtra(IntentExtras.get("itemType"), dataType);
		                intent.putExtra(IntentExtras.get("controller"), controller);
		            }
		            startActivity(intent);
		        } catch (Exception e) {
		            String msg = StringHelper.build("Error starting activity from Favorites: ", e.getMessage(), " ", e.toString());
		            Logger.logd(TAG, msg);
		        }
	        }
		}
    }
}
