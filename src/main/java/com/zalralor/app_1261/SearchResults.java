/*
 * Shows search results in an expandable list, one group per result category. onCreate takes the
 * query from an ACTION_SEARCH intent, sets up the adapter and starts getSearchResults. A worker
 * thread builds a SearchModel from the search URL, fills groups and items, and posts either
 * resultsReady or error to the UI thread. Tapping a result looks up its controller in
 * ConfigurationManager's controller-to-activity map and starts that activity by reflection.
 */
package com.zalralor.app_1261;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalralor.constants.IntentExtras;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractFragmentExpandableListActivity;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.SearchModel;
import com.zalralor.views.MoroToast;

public class SearchResults extends AbstractFragmentExpandableListActivity implements ExpandableListView.OnChildClickListener {
	public static final String TAG = SearchResults.class.getName();

	private String query;
    private SearchResultsListAdapter listAdapter;
    private RelativeLayout progress;
	
	private Runnable resultsReady = new Runnable() {
		public void run() {
		    // When no results come back, a toast is shown and the list is left unfilled. Progress
		    // is hidden in both cases.
		    if (!Utils.isEmpty(items)) {
		        final ExpandableListView lv = getExpandableListView();
		        listAdapter.setItems(groups, items);
	            progress.setVisibility(View.GONE);	        
	            final int cnt = groups.size();
	            // Every group is expanded so all results are visible without tapping headers.
	            for (int i = 0; i < cnt; i++) {
	                lv.expandGroup(i);
	            }
		    } else {
		        MoroToast.makeText(R.string.no_search_results, Toast.LENGTH_SHORT);
		    }
            progress.setVisibility(View.GONE);     
		}
	};
	
    private Runnable error = new Runnable() {
        public void run() {
            progress.setVisibility(View.GONE);
            MoroToast.makeText(R.string.no_search_results, Toast.LENGTH_SHORT);
        }
    };
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.expandable_list_empty_view);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		configActionBar(getString(R.string.search));
		
		Intent intent = getIntent();
		// For any other intent action the query stays null but is still passed to getSearchUrl.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			query = intent.getStringExtra(SearchManager.QUERY);
		} 
		
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		// The empty-state container from the layout is hidden; "no results" is shown only as a
		// toast.
		findViewById(R.id.container).setVisibility(View.GONE);
		
		listAdapter = new SearchResultsListAdapter(context);
        listAdapter.setListHasBackground(hasBackgroundImage());
        ViewBuilder.expandableListView(getExpandableListView(), listAdapter, this);			
		getSearchResults();
	}	
     
	private void getSearchResults() {
		progress.setVisibility(View.VISIBLE);

		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				String searchUrl = confMan.getSearchUrl(query, null);
				try {
				    // Any exception while fetching or parsing the model, including a bad URL, is
				    // turned into the error runnable.
				    SearchModel dataModel = new SearchModel(searchUrl, context);
				    groups = dataModel.getGroups();
				    // Children are keyed by group, so groups must be read before getChildren is
				    // called.
				    items = dataModel.getChildren(groups); 		        
			        handler.post(resultsReady);
				} catch (Exception e) {
				    handler.post(error);
				}
			}
		}, StringHelper.build(TAG, "->", "getSearchResults()")).start();
	}
	    
    @Override
    protected String getBackgroundImageUrl() {
        return confMan.getMoreBackgroundUrl();
    }
    
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The child is found through its group key: group position, then key, then the row list,
        // then the child position.
        DataRow row = items.get(groups.get(groupPosition)).get(childPosition);
        String contentGUID = row.getValue("guid");
        String dataType = row.getValue("type");
        String controller = row.getValue("controller");
        
        // Rows with no controller, or a controller missing from the map, do nothing, yet the click
        // is still reported as handled.
        if (!Utils.isEmpty(controller)) {
            if (ConfigurationManager.detailControllersToActivities.containsKey(controller)) {
                //SHOW DETAIL CLASS
                String activityName = ConfigurationManager.detailControllersToActivities.get(controller);
                if (activityName != null) {
                    try {
                        // The activity class is taken from this app's package. For example,
                        // "com.zalralor.app_1261" and "Detail" give
                        // "com.zalralor.app_1261.Detail".
                        String className = StringHelper.build(context.getPackageName(), ".", activityName);
                        Class<?> c = Class.forName(className);
                        Intent intent = new Intent(context, c);
                        // The guid is sent under both the guid and id keys, so detail screens can
                        // read either one.
                        if (!Utils.isEmpty(contentGUID)) {
                            intent.putExtra(IntentExtras.get("guid"), contentGUID);
                            intent.putExtra(IntentExtras.get("id"), contentGUID);
                            intent.putExtra(IntentExtras.get("itemType"), dataType);
                        }
                        startActivity(intent);
                    } catch (Exception e) {
                        Logger.logd(TAG, "Error starting activity from Search Results: " + e.getMessage() + " " + e.toString());
                        // Returning false on a failed launch reports the click as not handled.
                        return false;
                    }
                }
            }
        }
        return true;
    }	
}
