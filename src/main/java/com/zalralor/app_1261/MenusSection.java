/*
 * Shows the items of one menu section. onCreate reads the section id from the guid extra, attaches
 * an empty adapter, then fetches the section from DataAccess with this activity as the callback.
 * onDataReady stores the model and posts itemsReady, which fills the adapter and hides the
 * progress overlay. onDataError posts error, which only hides the overlay.
 */
package com.zalralor.app_1261;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractFragmentListActivity;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.MenusSectionModel;

public class MenusSection extends AbstractFragmentListActivity {
	public static final String TAG = MenusSection.class.getName();
	
	private RelativeLayout progress;
	
	private MenusSectionListAdapter sectionListAdapter;
	
	private MenusSectionModel itemDataModel;
	
	private String sectionId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
        ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		configActionBar();
		
		sectionId = extras.getString(IntentExtras.get("guid"));
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);

		sectionListAdapter = new MenusSectionListAdapter(context);
        sectionListAdapter.setListHasBackground(hasBackgroundImage());
        ViewBuilder.listView(getListView(), sectionListAdapter);
        
		// Called after the adapter and the progress view exist, because both Runnables use them.
		getSectionItems();
	}
	
	private void getSectionItems() {
		progress.setVisibility(View.VISIBLE);
        String url = confMan.getMenusUrl("section", sectionId);
        DataAccess.getInstance().getData(url, 
                false,
                AppSections.MENUS_SECTION, 
                this);
    }

	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getMenusBackgroundUrl();
	}

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}
	
	private Runnable itemsReady = new Runnable() {
		@Override
		public void run() {
			sectionListAdapter.setItems(itemDataModel);
			progress.setVisibility(View.GONE);
		}
	};
	
	private Runnable error = new Runnable() {
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};

	@Override
	public void onDataReady(Object data) {
		// Stored in a field so the posted Runnable can read it when it runs. The cast assumes a
		// MenusSectionModel for the MENUS_SECTION section.
		itemDataModel = (MenusSectionModel) data;
		handler.post(itemsReady);
	}

}
