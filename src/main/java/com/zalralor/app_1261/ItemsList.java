/*
 * Lists the items of one type. onCreate reads itemType from the intent, shows the large progress
 * view and asks DataAccess for the items URL built from that type and the category id. onDataReady
 * gives the rows to the adapter and hides the progress; onDataError only hides it. A tap passes
 * the row's id, the same itemType and the screen title to ItemsPreview. The mini media player in
 * the layout is reattached on each resume and cleaned up when the screen is destroyed.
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

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractFragmentListActivity;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.ItemsModel;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.ThreadedImageView;

/**
 * An items section (speakers, books, directory) as a list: the items of its type and category,
 * each opening its detail.
 */
public class ItemsList extends AbstractFragmentListActivity {
	public static final String TAG = ItemsList.class.getName();

	/**
	 * Read once from the intent extras and used both for the list URL and for each detail screen
	 * opened, so the detail requests the same type.
	 */
	private int itemType;
	private RelativeLayout progress;
	private ItemsListAdapter listAdapter;
	private MediaPlayerLayout mediaPlayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_empty_view);
		configActionBar();
		ViewBuilder.windowBackground(findViewById(R.id.content));
		itemType = extras.getInt(IntentExtras.get("itemType"));
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		listAdapter = new ItemsListAdapter();
		ViewBuilder.listView(getListView(), listAdapter, this);
		// Shown before the request, so it stays visible until one of the two callbacks hides it.
		progress.setVisibility(View.VISIBLE);
		DataAccess.getInstance().getData(confMan.getItemsUrl(itemType, categoryId), false, AppSections.ITEMS, this, 60000L);
	}

	@Override
	public void onDataReady(Object data) {
		// The model's rows replace the adapter's items; data must be an ItemsModel, or the cast
		// throws ClassCastException.
		listAdapter.setItems(((ItemsModel) data).getData());
		progress.setVisibility(View.GONE);
	}

	@Override
	public void onDataError(Exception e) {
		progress.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(context, ItemsPreview.class);
		// position indexes the adapter's items, so the guid sent is the "id" value of the row that
		// was tapped.
		intent.putExtra(IntentExtras.get("guid"), ((DataRow) listAdapter.getItem(position)).getValue("id"));
		intent.putExtra(IntentExtras.get("itemType"), itemType);
		intent.putExtra(IntentExtras.get("title"), title);
		startActivity(intent);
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

	/** An item: its picture, its title and its group. */
	private class ItemsListAdapter extends AbstractListAdapter {
		ItemsListAdapter() {
			super(ItemsList.this);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// Only a freshly inflated row needs its avatar set up at 50 by 50; a recycled row
			// keeps that setup and only gets a new URL.
			if (row == null) {
				row = mInflater.inflate(R.layout.full_avatar_row, parent, false);
				((ThreadedImageView) row.findViewById(R.id.avatar)).init(null, null, 50, 50);
			}
			DataRow item = items.get(position);
			((ThreadedImageView) row.findViewById(R.id.avatar)).setImageUrl(item.getValue("img"));
			ViewBuilder.titleText((TextView) row.findViewById(R.id.title), item.getValue("title"));
			ViewBuilder.bodyText((TextView) row.findViewById(R.id.body), item.getValue("description"));
			ViewBuilder.infoText((TextView) row.findViewById(R.id.timeago), item.getValue("group"));
			return ViewBuilder.listViewRow(row, position, listHasBackground, (ImageView) row.findViewById(R.id.right_arrow));
		}
	}
}
