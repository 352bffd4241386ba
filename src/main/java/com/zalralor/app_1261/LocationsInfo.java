/*
 * Builds the detail screen for one location, which arrives in the intent extras as a serialized
 * DataRow. onCreate reads the row's fields and assembles a postal address. It turns each non-empty
 * field into a map with iconId, text, type and isLink keys. LocationsInfoListAdapter renders these
 * maps and uses the type and extra keys to decide what a tap opens. A header above the list holds
 * an optional description and an Information label, and check-in results come back through
 * onActivityResult to the adapter.
 */
package com.zalralor.app_1261;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractListActivity;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.HeaderTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class LocationsInfo extends AbstractListActivity {
	public static final String TAG = LocationsInfo.class.getName();

    private DataRow location;
    private ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
    private LocationsInfoListAdapter listAdapter;
    private StringBuffer locationBody;

    @Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.list_simple);
	    
	    // Requires the starting intent to carry the location row under this key.
	    location = (DataRow) extras.getSerializable(IntentExtras.get("object"));

	    String name = location.getValue("name");
	    String address = location.getValue("address");
	    String city = location.getValue("city");
	    String state = location.getValue("state");
	    String country = location.getValue("country");	    
	    String postal_code = location.getValue("postal_code");
	    String otURL = location.getValue("opentable");
	    String website = location.getValue("url");
	    String phone = location.getValue("phone");
	    String hours = location.getValue("store_hours");
	    String description = location.getValue("description");
	    String lat = location.getValue("lat");
	    String lon = location.getValue("lon");
	    
	    // Example: address "1 Main St", city "Springfield", state "IL", postal_code "62701" and
	    // country "USA" give "1 Main St", a line break, "Springfield, IL, 62701  ", a line break,
	    // then "USA". Each part is skipped when it is empty.
	    locationBody = new StringBuffer();
	    if( !Utils.isEmpty(address) ) {
	    	locationBody.append(address).append("\n");
	    }
	    if( !Utils.isEmpty(city) )
		    locationBody.append(city);
	    if( !Utils.isEmpty(state) )
	    	locationBody.append(", ").append(state);
	    if( !Utils.isEmpty(postal_code) )
	    	locationBody.append(", ").append(postal_code).append("  ");
	    if( !Utils.isEmpty(country) )
	    	locationBody.append("\n").append(country);

		// Rows are added in a fixed order: reservation, check-in, address, phone, hours, then
		// website. A row whose field is empty is left out.
		HashMap<String, Object> hTable;	    
		if( !Utils.isEmpty(otURL)) {
			hTable = new HashMap<String, Object>();
			hTable.put("iconId", R.drawable.info_icon_small);
			hTable.put("text", getString(R.string.reserve_a_table));
			hTable.put("type", "opentable");
			hTable.put("otURL", otURL);
			hTable.put("isLink", true);
			items.add(hTable);
		}
		
		// The check-in and address rows appear together, and only when some address part was
		// present. The address row also carries lat, lon and name, which the adapter needs to
		// build the map link.
		if(!Utils.isEmpty(locationBody.toString())) {
			hTable = new HashMap<String, Object>();
			hTable.put("iconId", R.drawable.checkin_icon);
			hTable.put("text", getString(R.string.check_in));
			hTable.put("type", "locations");
			hTable.put("isLink", true);
			items.add(hTable);

			hTable = new HashMap<String, Object>();
			hTable.put("iconId", R.drawable.checkin_icon);
			hTable.put("text", locationBody.toString());
			hTable.put("type", "address");
			hTable.put("lat", lat);
			hTable.put("lon", lon);
			hTable.put("name", name);
			hTable.put("isLink", true);
			items.add(hTable);
		}

		if( !Utils.isEmpty(phone)) {
			hTable = new HashMap<String, Object>();
			hTable.put("iconId", R.drawable.phone_icon);
			hTable.put("text", phone);
			hTable.put("type", "phone");
			hTable.put("isLink", true);
			items.add(hTable);
		}
		
		if( !Utils.isEmpty(hours)) {
			hTable = new HashMap<String, Object>();
			// Hours are shown as plain text, with no icon and isLink false, so the adapter hides
			// the arrow and a tap does nothing.
			hTable.put("iconId", 0);
			hTable.put("text", hours);
			hTable.put("type", "store_hours");
			hTable.put("isLink", false);
			items.add(hTable);
		}

		if( !Utils.isEmpty(website)) {
			hTable = new HashMap<String, Object>();
			hTable.put("iconId", R.drawable.url_icon);
			hTable.put("text", website);
			hTable.put("type", "url");
			hTable.put("isLink", true);
			items.add(hTable);
		}
		
		// This layout becomes the list header and takes list position 0, which is why the adapter
		// subtracts one from click positions to reach items.
		LinearLayout descLayout = new LinearLayout(context);
		descLayout.setOrientation(LinearLayout.VERTICAL);
		HeaderTextView informationLabel = new HeaderTextView(context, getString(R.string.information));
		boolean hasDescription = !Utils.isEmpty(description);
		if(hasDescription) {
			HeaderTextView descriptionLabel = new HeaderTextView(context, getString(R.string.description));
			TextView desc = new TextView(context);
			desc.setTextColor(ThemeManager.getListTextColorTitle());
			desc.setText(description);
			desc.setPadding(10,10,10,10);
			desc.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			ViewBuilder.rowColorNoHighlight(desc, 1, hasBackgroundImage());
			descLayout.addView(descriptionLabel);
			descLayout.addView(desc);
		}
		// The Information label is always added, after the description when there is one.
		descLayout.addView(informationLabel);
		
		listAdapter = new LocationsInfoListAdapter(context);
		listAdapter.setListHasBackground(hasBackgroundImage());
		ListView lv = ViewBuilder.listViewWithHeader(getListView(), listAdapter, descLayout, false);
		lv.setDividerHeight(0);
		listAdapter.setItems(items);
	}


	@Override
	public boolean hasBackgroundImage() {
		// Assumes the activity runs inside a LocationsPreview; the background flag is taken from
		// that parent.
		LocationsPreview parent = (LocationsPreview) this.getParent();
		return parent.hasBackgroundImage();
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Registers this activity as current again, because the adapter starts its intents through
        // AppContext.currentActivity().
        AppContext.setCurrentActivity(this);
        switch (requestCode) {
		    // Only request code 208 is handled. Its result must carry an accountType extra, which
		    // is passed on to the adapter's check-in listener.
		    case 208:
		    	if(data != null && data.hasExtra(IntentExtras.get("accountType"))) {
			    	String type = data.getStringExtra(IntentExtras.get("accountType"));
		    		listAdapter.checkin(type);
		    	}
		        break;
		}	
	}

	
}
