/*
 * Lists tour sessions in an expandable list grouped by date. onCreate reads optional dataKey and
 * criteria extras, sets up the adapter and an empty-state view, and requests tour data with this
 * activity as the callback. onDataReady filters the rows by criteria when both extras are present,
 * groups them, and posts itemsReady to fill and expand the list. A failed request shows the empty
 * view, and tapping a session opens TourPreview.
 */
package com.zalralor.app_1261;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractFragmentExpandableListActivity;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.TourModel;

import java.util.List;

public class Sessions extends AbstractFragmentExpandableListActivity implements ExpandableListView.OnChildClickListener {
	public static final String TAG = Sessions.class.getName();

    /**
     * emptyView is the layout's container, reused as the "no results" panel. It stays hidden until
     * loading ends.
     */
    private RelativeLayout progress, emptyView;
    private SessionsListAdapter listAdapter;
	private String criteria;
	private String dataKey;
	
    private Runnable itemsReady = new Runnable() {
        public void run() {
            final ExpandableListView lv = getExpandableListView();
            // With no groups the list is left untouched and the empty view shows.
            if (!groups.isEmpty()) {
                listAdapter.setItems(groups, items);
                for (int i = 0; i < groups.size(); i++) {
                    lv.expandGroup(i);
                }
            }
            progress.setVisibility(View.GONE);
            // The empty view is shown exactly when there are no groups, so the list and the empty
            // view are never both filled.
            emptyView.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);            
        }
    };
    
    /**
     * Like itemsReady, this runs through the handler, so it only touches views on the handler's
     * thread.
     */
    public Runnable error = new Runnable() {
        public void run() {
            progress.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    };
    
    @Override
    protected String getBackgroundImageUrl() {
        return confMan.getMoreBackgroundUrl();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expandable_list_empty_view);
		super.initBackground();
		
		// When a background image is used, the list gets a semi-transparent fill in the odd-row
		// color so the image shows through.
		if (hasBackgroundImage()) {
		    findViewById(android.R.id.list).setBackgroundDrawable(
		            ThemeManager.getSemiTransparentDrawable(confMan.getListColorOdd()));
		}
		
		// A missing extra leaves the value null, which turns off filtering in onDataReady.
		dataKey = extras.getString(IntentExtras.get("dataKey"));
		criteria = extras.getString(IntentExtras.get("criteria"));
		
        progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		listAdapter = new SessionsListAdapter(context);
        listAdapter.setListHasBackground(hasBackgroundImage());
        ViewBuilder.expandableListView(getExpandableListView(), listAdapter, this);
        configActionBar();

        emptyView = (RelativeLayout) findViewById(R.id.container);
        emptyView.setVisibility(View.GONE);
        emptyView.setBackgroundDrawable(ThemeManager.getTransparentDrawable());
        
        TextView emptyTitle = (TextView) findViewById(R.id.title);
        emptyTitle.setTextColor(ThemeManager.getListTextColorInfo());
        emptyTitle.setText(getString(R.string.no_results));
        
        TextView emptyBody = (TextView) findViewById(R.id.body);
        emptyBody.setTextColor(ThemeManager.getListTextColorInfo());
        // The body text is set but hidden, so only the title shows in the empty state.
        emptyBody.setText(getString(R.string.no_results));   
        emptyBody.setVisibility(View.GONE);
        
        findViewById(R.id.icon).setVisibility(View.GONE);
        
		getItems();
	}

	private void getItems() {
        // categoryId comes from the base activity and picks which tour feed is loaded.
        String url = confMan.getToursUrl(categoryId);
		DataAccess.getInstance().getData(url, false, AppSections.TOUR, this);
	}
	
	@Override
	public void onDataError(Exception e) {
		handler.post(error);	
	}

	@Override
	public void onDataReady(Object data) {
		TourModel dataModel = (TourModel) data;
		
		List<DataRow> fromData;
		// Both dataKey and criteria must be present to filter. If only one is present, all tours
		// are shown.
		if (dataKey != null && criteria != null) {
		    fromData = dataModel.getToursByCriteria(dataKey, criteria);
		} else {
		    fromData = dataModel.getData();
		}
		
		groups = dataModel.getGroups(fromData);
        // items maps each group to its rows, and showPreview relies on this to look up a child.
        items = dataModel.getToursGroupedByDate(fromData, groups);
        handler.post(itemsReady);
	}
	
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        showPreview(groupPosition, childPosition);
        return true;
    }
    
    private void showPreview(int groupPosition, int childPosition) {    
        // groups and items must be the sets the adapter is showing, or the positions will point at
        // the wrong row.
        DataRow row = items.get(groups.get(groupPosition)).get(childPosition);
        Intent intent = new Intent(context, TourPreview.class);
        intent.putExtra(IntentExtras.get("guid"), row.getValue("guid"));
        intent.putExtra(IntentExtras.get("title"), row.getValue("city"));
        // TAG is passed as the initiator so TourPreview can tell it was opened from this list.
        intent.putExtra(IntentExtras.get("initiator"), TAG);
        startActivity(intent);
    }	
}
