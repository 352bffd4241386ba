/*
 * Lists the locations held by the parent Locations tab activity and rereads them on every resume,
 * so a rebuilt, filtered model shows up. The rows reach the adapter through the handler, and an
 * empty list also shows a no-data toast.
 */
package com.zalralor.app_1261;

import android.os.Bundle;
import android.widget.Toast;

import com.zalralor.framework.AbstractListActivity;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.MoroToast;

import java.util.ArrayList;
import java.util.List;

public class LocationsList extends AbstractListActivity {
	public static final String TAG = LocationsList.class.getName();

    private LocationsListAdapter listAdapter;
    private List<DataRow> locations = new ArrayList<DataRow>();
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_simple);
        listAdapter = new LocationsListAdapter(context);
        listAdapter.setListHasBackground(hasBackgroundImage());
        ViewBuilder.listView(getListView(), listAdapter);
    }
    

    @Override
	protected void onResume() {
		super.onResume();
		getLocations();
	}

	
	private void getLocations() {
		// Requires this activity to be hosted by Locations.
		Locations parent = (Locations) this.getParent();
		locations = parent.getLocationsList();
		handler.post(locationsReady);
		// The adapter still receives the empty list first, so old rows are cleared before the
		// toast appears.
		if( locations.size() < 1 )
			handler.post(empty);
	}
    

	private Runnable locationsReady = new Runnable() {
		@Override
		public void run() {
			listAdapter.setItems(locations);
			initialized = true;
		}
	};

	private Runnable empty = new Runnable() {
		@Override
		public void run() {
			MoroToast.makeText(R.string.error_msg_no_app_data, Toast.LENGTH_SHORT);
		}
	};
	
	
	@Override
	public boolean hasBackgroundImage() {
		Locations parent = (Locations) this.getParent();
		return parent.hasBackgroundImage();
	}

}
