/*
 * One tab of RecentActivity. It holds no data of its own: refresh copies the entries for its type
 * extra from the parent's model into a list that the adapter reads. Each row shows the creator's
 * name, the summary and the linked content's message, with the icon loaded through the parent's
 * BitmapManager. A tap launches the content's link through LaunchActionHelper on the parent, and
 * the background state also comes from the parent.
 */
package com.zalralor.app_1261;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.cache.BitmapManager;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractListActivity;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.RecentActivityModel;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One tab of the recent activity: the band's entries ("official") or the fans' ("users"), from the
 * model the tab host loaded. An entry opens the content it links.
 */
public class RecentActivityList extends AbstractListActivity {
	public static final String TAG = RecentActivityList.class.getName();

	private String type;
	private final List<HashMap<String, Object>> entries = new ArrayList<HashMap<String, Object>>();
	private EntriesAdapter listAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		type = extras.getString(IntentExtras.get("type"));
		listAdapter = new EntriesAdapter();
		ViewBuilder.listView(getListView(), listAdapter, this);
		// Fills the list at once from whatever model the parent holds now; when it has none yet,
		// the list stays empty.
		refresh();
	}

	/** Shows the entries of the tab host's model again. */
	public void refresh() {
		// Cleared first, so calling refresh again replaces the entries instead of adding them
		// twice.
		entries.clear();
		RecentActivityModel model = ((RecentActivity) getParent()).getRecentActivtyDataModel();
		if (model != null) {
			entries.addAll(model.getRecentActivity(type));
		}
		// Called even when the model is null, so a cleared list shows as empty rather than stale.
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean hasBackgroundImage() {
		return ((RecentActivity) getParent()).hasBackgroundImage();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// An entry with no associated content, or with an empty link, does nothing when tapped.
		HashMap<String, Object> content = (HashMap<String, Object>) entries.get(position).get("associatedContent");
		if (content != null && !Utils.isEmpty((String) content.get("link"))) {
			new LaunchActionHelper(getParent(), (String) content.get("link"), AppSections.RECENT_ACTIVITY);
		}
	}

	/** An entry: its icon, who made it, and what it says. */
	private class EntriesAdapter extends BaseAdapter {
		public int getCount() {
			return entries.size();
		}

		public Object getItem(int position) {
			return entries.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unchecked")
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// Only a newly inflated row gets its avatar set up at 40 by 40; a recycled row keeps
			// that setup.
			if (row == null) {
				row = getLayoutInflater().inflate(R.layout.full_avatar_row, parent, false);
				((ThreadedImageView) row.findViewById(R.id.avatar)).init(null, null, 40, 40);
			}
			HashMap<String, Object> entry = entries.get(position);
			HashMap<String, Object> creator = (HashMap<String, Object>) entry.get("creator");
			HashMap<String, Object> content = (HashMap<String, Object>) entry.get("associatedContent");
			// A missing creator gives an empty title and missing content gives an empty info line,
			// instead of a lookup on null.
			ViewBuilder.titleText((TextView) row.findViewById(R.id.title), creator == null ? "" : (String) creator.get("name"));
			ViewBuilder.bodyText((TextView) row.findViewById(R.id.body), (String) entry.get("summary"));
			ViewBuilder.infoText((TextView) row.findViewById(R.id.timeago), content == null ? "" : (String) content.get("message"));
			ThreadedImageView avatar = (ThreadedImageView) row.findViewById(R.id.avatar);
			BitmapManager bitmaps = ((RecentActivity) getParent()).getBitmapManager();
			// The entry's "@1x" value is the URL loaded into the avatar's image view, through the
			// manager the parent holds for all its tabs.
			bitmaps.loadBitmap(new BitmapManager.Parameters((String) entry.get("@1x"), avatar.getImageView()));
			return ViewBuilder.listViewRow(row, position, hasBackgroundImage(), (ImageView) row.findViewById(R.id.right_arrow));
		}
	}
}
