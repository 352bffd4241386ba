/*
 * Shows locations in a two-tab host, a map tab and a list tab, each running its own child
 * activity, with a progress view while the data loads. onCreate requests the locations through
 * DataAccess. onDataReady stores the LocationsModel and posts locationsReady, which rebuilds the
 * tabs; the error callbacks only hide the progress view. The filter menu item opens a dialog whose
 * OK button stores the trimmed text in searchVal, filters the model in place and posts
 * locationsReady again. The child activities read the model back through getLocationsList.
 */
package com.zalralor.app_1261;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.Menu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost.TabSpec;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.framework.AbstractFragmentTabActivity;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.LocationsModel;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.userActions.MoroActionListener;
import com.zalralor.views.ProgressView;
import com.zalralor.views.TabView;

import java.util.List;

public class Locations extends AbstractFragmentTabActivity {
    public static final String TAG = Locations.class.getName();

    private static final int DIALOG_LOCATION_FILTER = 0;

    private ProgressView progress;
    /**
     * Index of the tab to reselect after the tabs are rebuilt; it is read from the tab host just
     * before each rebuild.
     */
    private int currentTab = 0;
    private LocationsModel locationsModel;
    /**
     * Last filter text confirmed in the dialog. It is null until the first OK and prefills the
     * field whenever the dialog is built again.
     */
    private String searchVal;
    private EditText searchLocationTxt;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_layout_full);
        configActionBar();
        ViewBuilder.windowBackground(findViewById(R.id.window_container));
        super.initBackground();
        super.initTabHost();

        progress = (ProgressView) findViewById(R.id.progress_component_large);
        getLocations();
    }



    /**
     * Runs after both a fresh load and a filter. It saves the selected tab before createTabs
     * clears them, so a user on the list tab (index 1) who filters comes back to the list tab.
     */
    private Runnable locationsReady = new Runnable() {
		@Override
		public void run() {
            currentTab = mTabHost.getCurrentTab();
			createTabs();
            progress.setVisibility(View.GONE);
        }
    };

    private Runnable error = new Runnable() {
		@Override
		public void run() {
            progress.setVisibility(View.GONE);
        }
    };

    /**
     * Both tabs are rebuilt rather than refreshed, so each child activity starts again and rereads
     * the model from this activity.
     */
    private void createTabs() {
        mTabHost.setCurrentTab(0);
        mTabHost.clearAllTabs();
        
        Intent intent;
        String caption;
        TabSpec spec;
        TabView tabView;

        intent = new Intent(context, LocationsMap.class);
        tabView = new TabView(this);
        caption = getString(R.string.map);
        tabView.init(caption, 0);
        spec = mTabHost.newTabSpec(caption).setIndicator(tabView).setContent(intent);
        mTabHost.addTab(spec);

        intent = new Intent(context, LocationsList.class);
        tabView = new TabView(this);
        caption = getString(R.string.list);
        tabView.init(caption, 1);
        spec = mTabHost.newTabSpec(caption).setIndicator(tabView).setContent(intent);
        mTabHost.addTab(spec);

        mTabHost.setCurrentTab(currentTab);
    }

    
    private void getLocations() {
    	progress.setVisibility(View.VISIBLE);
        String url = confMan.getLocationsUrl(null, null, categoryId);
        // This activity is passed to DataAccess, and the outcome is handled by onDataReady or one
        // of the onDataError overloads, which post to handler instead of touching views directly.
        DataAccess.getInstance().getData(url, false, AppSections.LOCATIONS, this, (1000L * 60));
    }

    /**
     * Filters the loaded model in place and rebuilds the tabs so both children reread the filtered
     * list. Before onDataReady has run, locationsModel is null and there is nothing to filter.
     */
    private void filterLocations() {
    	if (locationsModel == null) return;
    	locationsModel.filterLocations(searchVal);
		handler.post(locationsReady);
	}
    
    
	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getLocationsBackgroundUrl();
	}


	/**
	 * Used by the list child. Tabs are built only from locationsReady, which is posted after
	 * locationsModel has been set or after a non-null model was filtered, so a child created by
	 * createTabs finds a model here.
	 */
	protected List<DataRow> getLocationsList() {
		return locationsModel.getData();
	}
	

	@Override
	public void onDataReady(Object data) {
		locationsModel = (LocationsModel) data;
    	handler.post(locationsReady);
	}

	@Override
	public void onDataError(Exception ex, String str) {
		handler.post(error);
	}
	
	@Override
	public void onDataError(Exception ex) {
		handler.post(error);
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MoroMenuItem item = new MoroMenuItem(getString(R.string.info), R.drawable.ab_filter_icon, new OnFilterClickListener());
        menuHelper.addMenuOption(menu, item);
	    return super.onCreateOptionsMenu(menu);
	}
	
	
	/**
	 * Android keeps a built dialog between showDialog calls. Both buttons call removeDialog, so
	 * each opening builds a fresh dialog and prefills it from searchVal.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		LayoutInflater factory = LayoutInflater.from(this);
		switch(id) {
			case DIALOG_LOCATION_FILTER:
				final AlertDialog searchDialog;
				final View searchLocationView = factory.inflate(R.layout.search_location, null);
				// Kept in a field because the button and focus listeners below read it after this
				// method returns.
				searchLocationTxt = (EditText) searchLocationView.findViewById(R.id.location_text);
				if( searchVal != null )
					searchLocationTxt.setText(searchVal);
		        ImageView clearBtn = (ImageView) searchLocationView.findViewById(R.id.clear_btn);
		        clearBtn.setClickable(true);
		        clearBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						searchLocationTxt.setText("");
					}
                });

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                	@Override
                	public void onClick(DialogInterface dialog, int id) {
                		// Trimmed, so "  cafe " is stored and filtered as "cafe". An empty field
                		// stores an empty string, not null.
                		searchVal = searchLocationTxt.getText().toString().trim();
                		searchLocationTxt.setText("");
                		filterLocations();
                		removeDialog(DIALOG_LOCATION_FILTER);
                	}
                })
	   			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	   				@Override
					public void onClick(DialogInterface dialog, int id) {
	   					// Cancel clears the field but leaves searchVal and the current filter
	   					// unchanged.
	   					searchLocationTxt.setText("");
	   					removeDialog(DIALOG_LOCATION_FILTER);
                    }
                });
	   			searchDialog = builder.create();
	   			searchDialog.setTitle(R.string.filter_locations);
				searchDialog.setView(searchLocationView);	
				// When the text field gains focus, the soft keyboard is forced visible for this
				// dialog's window.
				searchLocationTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if( hasFocus )
							searchDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				});
				dialog = searchDialog;
				break;
		}
		return dialog;
    }
	
	
	/**
	 * Handles the filter menu item. showDialog reaches onCreateDialog above on the first opening
	 * and after each removeDialog.
	 */
	private class OnFilterClickListener extends MoroActionListener {
		@Override
		public void execute() {
			showDialog(DIALOG_LOCATION_FILTER);
		}
	}

	
}
