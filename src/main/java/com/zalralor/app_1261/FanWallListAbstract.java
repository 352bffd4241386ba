/*
 * Shows the fan wall posts in a list, loading them a page at a time through DataAccess. The
 * onDataReady and onDataError callbacks hand the UI work to the handler as the commentsReady and
 * error runnables. onCreate reads the sorting type, builds the More footer, lets the subclass
 * build the list and adapter in createList, and then starts a fresh load. The page counters, the
 * loading flag and the accumulated comments list are shared by the More button, the callbacks and
 * the runnables. onDestroy sets the comments list to null, and later callbacks check for that
 * before touching the list.
 */
package com.zalralor.app_1261;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractListActivity;
import com.zalralor.helpers.LocationHelper;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.CommentsModel;
import com.zalralor.models.DataRow;
import com.zalralor.views.EmptyView;

import java.util.ArrayList;
import java.util.List;

public abstract class FanWallListAbstract extends AbstractListActivity {

	public static final String TAG_ABSTRACT						= FanWallListAbstract.class.getName();
	public static final int DIALOG_IMAGE_PREVIEW				= 101;
	
	/**
	 * Also sent as the page value in the request URL, and mapped to adapter sorting type -2 in
	 * commentsReady; every other value is treated as date order.
	 */
	public static final int SORTING_BY_LOCATION					= -1;
	public static final int SORTING_BY_DATE						= 1;

	private EmptyView				emptyView;
	protected RelativeLayout		footerView;
	private RelativeLayout			progress;
	
	protected FanWallListAdapterAbstract	listAdapter;
	private int								sortingType			= SORTING_BY_DATE;
	/**
	 * One-based page last requested. A fresh load resets it to 1, and onDataError moves it back
	 * when a later page fails.
	 */
	private int								currPage			= 1;
	/**
	 * Zero means not yet known; onDataReady fills it from the first response of each fresh load.
	 */
	private int								pageCount			= 0;

	/**
	 * Starts true so the first removeMoreButton call detaches the footer; add and remove both test
	 * it, so the footer is attached at most once.
	 */
	private boolean					footerAttached			= true;
	/**
	 * Set by getComments and cleared by both runnables; the More button ignores taps while it is
	 * set, so More never starts a second request while one is pending.
	 */
	private boolean					loading					= false;
	/**
	 * Set by the first successful bind in commentsReady; from then on the large progress view is
	 * left alone and onResume rebinds the list.
	 */
	protected boolean				initialized;
	
	/**
	 * Every row loaded since the last fresh load, in order; each bind hands the whole list to the
	 * adapter.
	 */
	private ArrayList<DataRow> comments						= new ArrayList<DataRow>();
	/**
	 * Looked up in the shared group registry and used only for the action bar progress indicator.
	 */
	private FanWall fanWall									= null;


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.list);
		
		sortingType = extras.getInt(IntentExtras.get("sortingType"));
		// Paired with stopLocationUpdates in onDestroy.
		LocationHelper.startLocationUpdates();
		
		progress = (RelativeLayout)findViewById(R.id.progress_component_large);

		footerView = (RelativeLayout)getLayoutInflater().inflate(R.layout.list_footer_morebutton, null);
		footerView.setBackgroundDrawable(ThemeManager.getListColorStates(0, 170, true));
		
		fanWall = (FanWall) FanWall.GROUP.get(FanWall.TAG);
		
		Button button = (Button) footerView.findViewById(R.id.footer_button);
		button = ViewBuilder.button(button , getString(R.string.more));
		
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				// Taps on the last page, or while a request is pending, do nothing. Progress shows
				// in the action bar because the large progress view is used only before the first
				// bind.
				if (currPage != pageCount && !loading) {
					fanWall.updateActionBarProgress(true);
					currPage++;
					getComments(false);
				}
			}
		});
		
		createList();
        getComments(true);
	}
	  

	public void getComments(boolean isFresh) {
		// Has no effect once initialized is set.
		progressVisibility(View.VISIBLE);
		// A fresh load restarts paging and scrolls to the top, and the cancel event ends any touch
		// gesture still running on the list.
		if (isFresh) {
			currPage = 1;
			pageCount = 0;
			getListView().setSelection(0);
			getListView().dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
		}
		// The nearby list asks for the posts by distance (page code -1), the other for the page.
		String url = confMan.getCommentsUrl("fanwall", confMan.getBandId(), "0",
				sortingType == SORTING_BY_LOCATION ? SORTING_BY_LOCATION : currPage);
		// This flag stays set until commentsReady or the error path clears it.
		loading = true;
		// The result comes back through onDataReady or onDataError on this activity.
		DataAccess.getInstance().getData(url, isFresh, AppSections.FAN_WALL, FanWallListAbstract.this, 60000L);
	}
	
	/**
	 * Builds the empty view once, laid over the whole content area, and only shows it on later
	 * calls; its post button runs the comment click action of the FanWall activity two levels up.
	 */
	private void showEmptyView() {
		if (emptyView == null) {
			emptyView = new EmptyView(FanWallListAbstract.this);
			emptyView.setTitle(getString(R.string.empty_fanwall_title));
			emptyView.setBody(getString(R.string.empty_fanwall_body));
			
			emptyView.setIcon(R.drawable.activity_icon);
			emptyView.setPostButton(true);
			emptyView.init();

            emptyView.setPostButtonText(context.getString(R.string.post_comment));

            emptyView.setPostButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FanWall activity = getCoreActivity();
					activity.getOnCommentClickListener().execute();
				}
			});
			
			emptyView.init();
			addContentView(emptyView,
						   new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		}
		
		emptyView.setVisibility(View.VISIBLE);
	}

	
	/**
	 * Acts only before the first successful bind; later loads leave the large progress view
	 * hidden.
	 */
	protected void progressVisibility(int action) {
		if (!initialized) {
			progress.setVisibility(action);
		}
	}

	protected abstract void createList();
	
	
	public boolean hasBackgroundImage() {
		// Expects this screen to be hosted in a FanWallActivity; any other parent fails the cast.
		FanWallActivity parent = (FanWallActivity)getParent();
		return parent.hasBackgroundImage();
	}
	
	public boolean onSearchRequested() {
		FanWallActivity parent = (FanWallActivity)getParent();
		return parent.onSearchRequested();
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		// Rebinding the stored comments redraws the rows after onPause asked the adapter to
		// recycle their bitmaps.
		if (initialized) {
			handler.post(commentsReady);
		}
	}

	/**
	 * Runs on the handler after a page arrives or on resume: it binds every loaded row, hides
	 * progress and the empty view, clears loading and decides whether More stays.
	 */
	protected Runnable commentsReady = new Runnable() {
		public void run() {
			// Posted before the screen was destroyed.
			if (comments == null) return;
			//adding comments to a list
			if (sortingType == SORTING_BY_LOCATION) {
				// These are the values the adapter passes on as the sorting type when a row or
				// thumbnail is opened.
				listAdapter.setSortingType(-2);
			} else {
				listAdapter.setSortingType(-3);
			}
			listAdapter.setComments(comments);

			progressVisibility(View.GONE);
			if (emptyView != null) {
				emptyView.setVisibility(View.GONE);
			}
			
			loading = false;
			if (fanWall != null) {
				fanWall.updateActionBarProgress(false);
			}
			// For example, with 5 pages More stays after pages 1 to 4 and is removed after page 5.
			if (pageCount == 1 || currPage == pageCount) {
				removeMoreButton();
			} else {
				addMoreButton();
			}
			
			initialized = true;
		}
	};
	
	/**
	 * Used both for failed requests and for a load that leaves no rows at all.
	 */
	private Runnable error = new Runnable() {
		public void run() {
			progressVisibility(View.GONE);
			loading = false;
			if (fanWall != null) {
				fanWall.updateActionBarProgress(false);
			}
			// The empty view shows only when no posts are loaded, so a failed later page keeps them.
			if (comments != null && comments.isEmpty()) {
				showEmptyView();
			}
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		listAdapter.recycleBitmaps();
	}
	
	@Override
    protected void onDestroy() {
        LocationHelper.stopLocationUpdates();
        
    	// The null list is what onDataReady and the runnables check to drop results that arrive
    	// after destruction.
    	comments.clear();
    	comments = null;
        listAdapter.clearItems();
        fanWall = null;
        super.onDestroy();
    }
	
	@Override
	public void onLowMemory() {
		Logger.logi(TAG_ABSTRACT, StringHelper.build("onLowMemory() callback for -> ", this.getClass().getSimpleName()));
		super.onLowMemory();
		listAdapter.recycleBitmaps();
	}
	
	/**
	 * Returns the grandparent activity, so this screen must sit in a FanWallActivity inside a
	 * FanWall.
	 */
	private FanWall getCoreActivity() {
		FanWallActivity parent = (FanWallActivity)getParent();
		FanWall activity = (FanWall)parent.getParent();
		return activity;
	}


	@Override
	public void onDataError(Exception e) {
		// The page that failed is asked for again on the next More.
		if (currPage > 1) {
			// Never goes below 1; a failed page 3 leaves currPage at 2.
			currPage--;
		}
		handler.post(error);
	}


	@Override
	public void onDataReady(Object data) {
		// A request that finishes after the screen was destroyed is dropped.
		if (comments == null) return;
		CommentsModel dataModel = (CommentsModel) data;
		List<DataRow> pageRows = dataModel.getData();
		
		// The page count is computed once per fresh load, rounding up. For example, a total of 45
		// with 10 rows gives 5, and 2 with 2 rows gives 1. An empty first page would divide by zero
		// here.
		if (pageCount == 0)	pageCount = (dataModel.getTotal() + dataModel.getData().size() - 1) / dataModel.getData().size();
		
		// Every page but the last loses its final row before it is added. With a total of 45 and
		// 10 rows per response, pages 1 to 4 each add 9 rows and page 5 adds all it returns.
		if (currPage != pageCount)
			pageRows = pageRows.subList(0, pageRows.size()-1);

		// A page-1 response replaces the list instead of appending to it.
		if (currPage == 1)
			comments.clear();
		comments.addAll(pageRows);

		// An empty result goes down the error path, which brings up the empty view.
		if (comments.isEmpty()) {
			handler.post(error);
		} else {
			handler.post(commentsReady);
		}
	}
	
	public void addMoreButton() {
		if (!footerAttached) {
			getListView().addFooterView(footerView);
			footerAttached = true;
		}
	}
	
	public void removeMoreButton() {
		if (footerAttached) {
			getListView().removeFooterView(footerView);
			footerAttached =false;
		}
	}

}
