/*
 * Lists the categories of one section and opens the section's item screen for the chosen one.
 * onCreate derives the section from the tab type, maps it to a backend controller, and asks
 * DataAccess for the category list with this activity as callback; onDataReady or onDataError then
 * hides the spinner. The click handler resolves the target screen by class name at run time, using
 * the section and controller that onCreate stored.
 */
package com.zalralor.app_1261;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.framework.AbstractFragmentListActivity;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.MoroToast;
import com.zalralor.views.ThreadedImageView;

/**
 * The categories of a categorised section (tabType "Categories_<section>"): the section's
 * categories from the backend; a category opens the section's list for it (the items list, with
 * the section's item type, for the cover-flow sections).
 */
public class Categories extends AbstractFragmentListActivity {
	public static final String TAG = Categories.class.getName();

	private String section;
	private String controller;
	private RelativeLayout progress;
	private CategoriesAdapter listAdapter;
	private MediaPlayerLayout mediaPlayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_empty_view);
		configActionBar();
		ViewBuilder.windowBackground(findViewById(R.id.content));
		super.initBackground();
		// The section is the last underscore-separated part of the tab type, e.g.
		// "Categories_videos" gives "videos"; the controller is then looked up by that section.
		section = StringHelper.getSplitStringPart(extras.getString(IntentExtras.get("tabType")), "_", StringHelper.LAST_SEGMENT);
		controller = confMan.getSectionToControllerMap().get(section);
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		listAdapter = new CategoriesAdapter();
		listAdapter.setListHasBackground(hasBackgroundImage());
		ViewBuilder.listView(getListView(), listAdapter, this);
		progress.setVisibility(View.VISIBLE);
		DataAccess.getInstance().getData(confMan.getCategoriesUrl(controller), false, AppSections.CATEGORIES, this, 60000L);
	}

	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getCategoriesBackgroundUrl();
	}

	@Override
	public void onDataReady(Object data) {
		progress.setVisibility(View.GONE);
		listAdapter.setItems(((AbstractDataRowModel) data).getData());
	}

	@Override
	public void onDataError(Exception e) {
		// On error the spinner goes away and the list stays as it was, which is empty on first
		// load.
		progress.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DataRow category = (DataRow) listAdapter.getItem(position);
		// A category whose section URL comes back empty or null gets the dead-link toast and opens
		// nothing.
		if (Utils.isEmpty(confMan.getCategorizedSectionUrl(controller, category.getValue("id")))) {
			MoroToast.makeText(R.string.link_dead, Toast.LENGTH_SHORT);
			return;
		}
		String screen = confMan.getItemListActivity(section);
		try {
			// The screen's class is found by name: the package name, a dot and the screen the
			// configuration names for the section, e.g. screen "Videos" in package
			// com.zalralor.app_1261 gives com.zalralor.app_1261.Videos. A name with no matching
			// class lands in the catch below and shows the same dead-link toast.
			Intent intent = new Intent(context, Class.forName(StringHelper.build(getPackageName(), ".", screen)));
			intent.putExtra(IntentExtras.get("categoryId"), category.getValue("id"));
			intent.putExtra(IntentExtras.get("title"), category.getValue("name"));
			intent.putExtra(IntentExtras.get("controller"), controller);
			intent.putExtra(IntentExtras.get("section"), section);
			// Only cover-flow sections also pass the item type; other screens get the id, name,
			// controller and section alone.
			if (confMan.isCoverfowItem(section)) {
				intent.putExtra(IntentExtras.get("itemType"), confMan.getItemType(section));
			}
			startActivity(intent);
		} catch (ClassNotFoundException e) {
			Logger.loge(TAG, StringHelper.build("no screen for ", screen));
			MoroToast.makeText(R.string.link_dead, Toast.LENGTH_SHORT);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mediaPlayer.reattach();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mediaPlayer.cleanup();
	}

	/** A category: its picture and name. */
	private class CategoriesAdapter extends AbstractListAdapter {
		CategoriesAdapter() {
			super(Categories.this);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// Only a newly inflated row sets up its 42 by 42 image view; a recycled row keeps that
			// setup and just gets the new URL and name.
			if (row == null) {
				row = mInflater.inflate(R.layout.categories_item_row, parent, false);
				((ThreadedImageView) row.findViewById(R.id.category_image)).init(null, null, 42, 42);
			}
			DataRow category = items.get(position);
			((ThreadedImageView) row.findViewById(R.id.category_image)).setImageUrl(category.getValue("row_image"));
			ViewBuilder.titleText((TextView) row.findViewById(R.id.name), category.getValue("name"));
			return ViewBuilder.listViewRow(row, position, listHasBackground, (ImageView) row.findViewById(R.id.right_arrow));
		}
	}
}
