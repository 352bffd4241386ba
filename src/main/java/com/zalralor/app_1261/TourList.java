/*
 * Lists the shows of a category and opens a show's detail on tap. onCreate reads the extras, wires
 * the adapter and requests the tours URL. onDataReady then keeps only the subset the upcoming flag
 * selects from the returned TourModel. A tapped row passes its guid, this screen's title extra and
 * TAG to TourPreview.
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
import com.zalralor.framework.AbstractListActivity;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.TourModel;

/**
 * The shows of one tab of the tour: upcoming (type 1) or past (any other type) shows of the
 * category; a show opens its detail.
 */
public class TourList extends AbstractListActivity {
	public static final String TAG = TourList.class.getName();

	private RelativeLayout progress;
	private TourListAdapter listAdapter;
	private boolean upcoming;
	private String title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		// A missing type extra reads as 0 from getInt, so it selects past shows.
		upcoming = extras.getInt(IntentExtras.get("type")) == 1;
		title = extras.getString(IntentExtras.get("title"));
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		listAdapter = new TourListAdapter();
		listAdapter.setListHasBackground(hasBackgroundImage());
		ViewBuilder.listView(getListView(), listAdapter, this);
		progress.setVisibility(View.VISIBLE);
		String categoryId = extras.getString(IntentExtras.get("categoryId"));
		// A missing category id falls back to "0" when building the URL.
		DataAccess.getInstance().getData(confMan.getToursUrl(categoryId == null ? "0" : categoryId), false, AppSections.TOUR, this);
	}

	@Override
	public boolean hasBackgroundImage() {
		// Background state comes from the parent, which is cast to Tour, so this screen expects to
		// run inside Tour.
		return ((Tour) getParent()).hasBackgroundImage();
	}

	@Override
	public void onDataReady(Object data) {
		// getShows(upcoming) picks the subset, and progress is hidden only after the items are
		// set.
		listAdapter.setItems(((TourModel) data).getShows(upcoming));
		progress.setVisibility(View.GONE);
	}

	@Override
	public void onDataError(Exception e) {
		progress.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DataRow row = (DataRow) listAdapter.getItem(position);
		Intent intent = new Intent(context, TourPreview.class);
		intent.putExtra(IntentExtras.get("guid"), row.getValue("guid"));
		intent.putExtra(IntentExtras.get("title"), title);
		intent.putExtra(IntentExtras.get("initiator"), TAG);
		// Started from the parent activity that hosts this list, not from the list itself.
		getParent().startActivity(intent);
	}

	/** A show: its city and venue, and its date. */
	private class TourListAdapter extends AbstractListAdapter {
		TourListAdapter() {
			super(TourList.this);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when given. The avatar is hidden on every pass, so a recycled row
			// never shows one.
			View row = convertView != null ? convertView : mInflater.inflate(R.layout.full_avatar_row, parent, false);
			DataRow show = items.get(position);
			row.findViewById(R.id.avatar).setVisibility(View.GONE);
			// The title joins city and state with a comma: for example, city Springfield and state
			// IL give "Springfield, IL".
			ViewBuilder.titleText((TextView) row.findViewById(R.id.title), show.getValue("city") + ", " + show.getValue("state"));
			ViewBuilder.bodyText((TextView) row.findViewById(R.id.body), show.getValue("venue"));
			ViewBuilder.infoText((TextView) row.findViewById(R.id.timeago), show.getValue("timestamp"));
			return ViewBuilder.listViewRow(row, position, listHasBackground, (ImageView) row.findViewById(R.id.right_arrow));
		}
	}
}
