/*
 * Shows one menu item's details as a list. The item arrives serialized in the launching intent,
 * and its name becomes a header view above the list. The adapter is given the item last so it can
 * build its description and price rows. The background image comes from the configured menus
 * background address.
 */
package com.zalralor.app_1261;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractListActivity;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.HeaderTextView;

public class MenusItemInfo extends AbstractListActivity {
    public static final String TAG = MenusItemInfo.class.getName();
    
    private MenusItemInfoListAdapter listAdapter;
    
    private DataRow item;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_simple);
        
        super.initBackground();
        ViewBuilder.windowBackground(findViewById(R.id.window_container));
               
        // MenusItemPreview puts this DataRow under the dataRowObjects extra. A missing extra
        // leaves item null, and the getValue call below then throws.
        item = (DataRow) extras.getSerializable(IntentExtras.get("dataRowObjects"));
        
        HeaderTextView titleHeader = new HeaderTextView(context, 
                                        item.getValue("name"));
        
        LinearLayout lvHeaderLayout = new LinearLayout(context);
        lvHeaderLayout.setOrientation(LinearLayout.VERTICAL);                  
        lvHeaderLayout.addView(titleHeader);        
        
        listAdapter = new MenusItemInfoListAdapter(context);
        listAdapter.setListHasBackground(hasBackgroundImage());
        ListView lv = ViewBuilder.listViewWithHeader(getListView(), listAdapter, lvHeaderLayout, false);
        lv.setDividerHeight(0);
        
        // This runs after the adapter is attached; setItem calls notifyDataSetChanged so the list
        // redraws with the item's rows.
        listAdapter.setItem(item);
    }

	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getMenusBackgroundUrl();
	}

}
