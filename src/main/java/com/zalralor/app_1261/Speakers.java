/*
 * Shows the speakers section as a cover flow of items with an optional gallery of groups above it.
 * onCreate wires both views and asks DataAccess for the items, passing this activity as the
 * callback. onDataReady keeps the model, its items and its groups, then posts groupsReady and
 * itemsReady to the handler so the views are updated from there. A gallery click moves the cover
 * flow to that group's first item, and selecting a cover flow item moves the gallery to that
 * item's group. Once the first load has finished, onResume posts the same two runnables again.
 */
package com.zalralor.app_1261;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.Menu;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.coverflow.CoverFlow;
import com.zalralor.coverflow.SimpleCoverFlowAdapter;
import com.zalralor.events.OnItemSelectedAdapter;
import com.zalralor.framework.AbstractSimpleCoverflowActivity;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.ItemsModel;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.userActions.MoroActionListener;

import java.util.List;

public class Speakers extends AbstractSimpleCoverflowActivity 
{
	public static final String TAG = Speakers.class.getName();
	private Gallery gallery;
	private CategoryGalleryAdapter galleryAdapter;
	private ItemsModel dataModel;
	private List<String> groups;
	/**
	 * Set to 5 in onCreate; the same value goes into the items URL and into the intents for the
	 * detail and list screens.
	 */
	private int itemType;
	
	/**
	 * Fills the cover flow, restores lastPosition and sets initialized, which is what lets
	 * onResume refresh later.
	 */
	private Runnable itemsReady = new Runnable() {
		@Override
		public void run() 
		{
			listAdapter.setItems(items);
			coverFlow.setSelection(lastPosition);
			initialized = true;
			progress.setVisibility(View.GONE);
		}
	};
	
	/**
	 * With zero or one group the gallery is hidden; it is shown and filled only when there are at
	 * least two groups, with the first one selected.
	 */
	private Runnable groupsReady = new Runnable() {
		@Override
		public void run() 
		{
			if(groups.size() > 1)
			{
				gallery.setVisibility(View.VISIBLE);
				galleryAdapter.setItems(groups, 0);
			}
			else
			{
				gallery.setVisibility(View.GONE);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
    {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.simple_coverflow);
	   
	    itemType = 5;
	    configActionBar();
	    
	    //-- this view is used to display a spinning wheel.
	    progress = (RelativeLayout)findViewById(R.id.progress_component_large);

	    gallery = (Gallery)findViewById(R.id.gallery);
	    gallery.setBackgroundDrawable(ThemeManager.getWindowBackground());
	    galleryAdapter = new CategoryGalleryAdapter(context);
	    gallery.setAdapter(galleryAdapter);
	    gallery.setCallbackDuringFling(false);
	    gallery.setOnItemClickListener(new OnGalleryItemClickListener());
	    gallery.setAnimationCacheEnabled(false);
	    gallery.setAnimationDuration(0);

	    // The adapter gets the "img" key from getImageKey so it knows which row field holds the
	    // picture.
	    listAdapter = new SimpleCoverFlowAdapter(context, getImageKey());
	    coverFlow = (CoverFlow)findViewById(R.id.coverflow);
	    registerForContextMenu(coverFlow);
	    ViewBuilder.coverFlow(coverFlow, listAdapter, new OnCoverFlowItemClick(), new OnCoverFlowItemSelected());
	    coverflowTitle = (TextView)findViewById(R.id.title);
	    ViewBuilder.coverFlowTitleText(coverflowTitle, "");
	    getItems();
	}
	
		//-- opens a preview of the selected item's image instead of showing a menu.
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
		{
			Intent intent = new Intent(context, ImagePreview.class);
			// The cover flow's selected item id is used directly as the index into items.
			DataRow row = items.get((int)coverFlow.getSelectedItemId());
			intent.putExtra(IntentExtras.get("thumbnail"),    row.getValue(getImageKey()));  //-- url for thumbnail to be previewed.
			intent.putExtra(IntentExtras.get("id"),    "");
			intent.putExtra(IntentExtras.get("title"), row.getValue("title"));
			startActivity(intent);
		}
		
		private void getItems()
		{
			progress.setVisibility(View.VISIBLE);
			String url = confMan.getItemsUrl(itemType, categoryId);
			// Asynchronous: the result comes back later through onDataReady, and the spinner stays
			// visible until itemsReady hides it.
			DataAccess.getInstance().getData(url, false, AppSections.ITEMS, this, 60000L);
		}
		
		@Override
		protected String getImageKey() {
			return "img";
		}
		
		private void showDetail(int position)		
		{
			Intent intent = new Intent(context, ItemsPreview.class);
			DataRow item = items.get(position);
			intent.putExtra(IntentExtras.get("guid"), item.getValue("id"));
			intent.putExtra(IntentExtras.get("itemType"), itemType);
			intent.putExtra(IntentExtras.get("title"), title);
			startActivity(intent);
		}

		@Override
		public boolean onCreateOptionsMenu(Menu menu) 
		{
			MoroMenuItem moroMenuItem = new MoroMenuItem(getString(R.string.list), R.drawable.ab_list_icon, new OnToggleClickListener());
	    	menuHelper.addMenuOption(menu, moroMenuItem);
	    	return super.onCreateOptionsMenu(menu);
		}
		
		private class OnToggleClickListener extends MoroActionListener
		{
			@Override
			public void execute() 
			{
				Intent intent = new Intent(context, ItemsList.class);
				// CLEAR_TOP means that if ItemsList is already in the task, the activities above
				// it are closed rather than a second copy being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    intent.putExtra(IntentExtras.get("section"), AppSections.SPEAKERS);
			    intent.putExtra(IntentExtras.get("categoryId"), categoryId);
			    intent.putExtra(IntentExtras.get("controller"), "SpeakersViewController");
			    intent.putExtra(IntentExtras.get("title"), title);
			    intent.putExtra(IntentExtras.get("itemType"), itemType);
			    startActivity(intent);
			}
		}
		
		/** OnItemClickListener for handling when a user clicks on an item within the CoverFlow object. */
		private class OnCoverFlowItemClick implements AdapterView.OnItemClickListener
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				showDetail(position);
			}
		}
		
		private class OnCoverFlowItemSelected extends OnItemSelectedAdapter
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
			{
				//-- set the title text to match the selected imageData item.
				coverflowTitle.setText(items.get(position).getValue("title"));
				// Uses the same "more than one group" rule as groupsReady, so the gallery is only
				// synced while it is visible.
				if(groups.size() > 1)
				{
					int galItemIndex = dataModel.getGroupPositionForItem(position);
					galleryAdapter.setSelection(galItemIndex);
					gallery.setSelection(galItemIndex);
				}
			}
		}
		
		private class OnGalleryItemClickListener implements AdapterView.OnItemClickListener
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int idx, long id) 
			{
				int coverFlowItemIndex = idx;
				// When the gallery reports id 0, the clicked index itself becomes the cover flow
				// position; otherwise the group name at that index is looked up, e.g. clicking
				// index 2 jumps to the first item of groups.get(2).
				if(id > 0)
				{
					String group = groups.get(idx);
					coverFlowItemIndex = dataModel.getFirstItemPositionForGroup(group);
				}
				coverFlow.setSelection(coverFlowItemIndex, false);
				if(groups.size() > 1)
				{
					galleryAdapter.setSelection(idx);
				}
			}
		}
		
		@Override
		protected void onResume()
		{   
			super.onResume();
			// Before the first data arrives initialized is false, so nothing is posted here and
			// onDataReady does the first fill instead; after that, resuming rebinds the data
			// already held.
			if(initialized)
			{
				progress.setVisibility(View.VISIBLE);
				handler.post(groupsReady);
		    	handler.post(itemsReady);
			}
		}

		@Override
		public void onDataReady(Object result) 
		{
			dataModel = (ItemsModel)result;
			items = dataModel.getData();
			groups = dataModel.getGroups();
			// Groups are posted before items, so the gallery is set up before item selection
			// starts syncing it.
			handler.post(groupsReady);
	    	handler.post(itemsReady);
		}
}
