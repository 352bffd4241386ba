/*
 * Feeds a ranked list of users, one row each, showing the rank, a rounded 50x50 profile thumbnail,
 * the nickname and a points total. Row views are reused through a ViewHolder kept in each view's
 * tag. Thumbnails load through a BitmapManager that is looked up lazily from the TopUsers entry in
 * TopUsers.GROUP. Tapping a row opens UserProfile for that row's device_id when the network is up,
 * and otherwise shows an offline toast.
 */
package com.zalralor.app_1261;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.cache.BitmapManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.MoroToast;
import com.zalralor.views.ThreadedImageView;

import java.lang.ref.WeakReference;
import java.util.List;

public class TopUsersListAdapter extends AbstractListAdapter {


	public static final String TAG = TopUsersListAdapter.class.getName();

	/**
	 * Set on the first getView rather than in the constructor; while it stays null, rows are bound
	 * without requesting a thumbnail.
	 */
	private BitmapManager bitmapMgr;

	public TopUsersListAdapter(Context context) {
		super(context);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// If TopUsers.GROUP has no TopUsers entry, the getBitmapManager call throws a
		// NullPointerException, which is logged here; bitmapMgr stays null, so the lookup is
		// retried on the next getView.
		try {
			if (bitmapMgr == null) {
				bitmapMgr = ((TopUsers)TopUsers.GROUP.get(TopUsers.TAG)).getBitmapManager();
			}
		} catch (NullPointerException ex) {
			Logger.loge(TAG, ex.toString());
		}

		final ViewHolder holder;

		View rowView = convertView;
		if (rowView == null) {
		    holder = new ViewHolder();
			rowView = makeView(parent, holder);
		} else {
		    holder = (ViewHolder) rowView.getTag();
		    holder.thumb.setImageVisible(View.INVISIBLE);
		    holder.thumb.setProgressVisibility(View.VISIBLE);
		}

		DataRow row = items.get(position);
		// Rank is 1-based: position 0 shows "1", position 9 shows "10".
		ViewBuilder.rowNumberText(holder.position, String.valueOf(position+1));
		String val = row.getValue("profile_image");
        BitmapManager.Parameters params = new BitmapManager.Parameters(val, holder.thumb.getImageView());
        params.roundedCorner = 12f;
        params.size = new Point(50, 50);
        if (bitmapMgr != null) {
        	final ViewHolder rowHolder = holder;
	        // Runs when the bitmap load finishes; it records the loaded bitmap in the inherited
	        // bitmaps list through a WeakReference, which does not by itself keep the bitmap
	        // alive, and then hides the spinner.
	        Runnable image = new Runnable() {
	    		@Override
	    		public void run() {
	    			bitmaps.add(new WeakReference<Bitmap>(rowHolder.thumb.getBitmap()));
	    			rowHolder.thumb.setProgressVisibility(View.INVISIBLE);
	    		}
	    	};
	        params.imageFinished = image;
	        bitmapMgr.loadBitmap(params);
        }
		ViewBuilder.titleText(holder.nickname, row.getValue("nickname"));
		// For a total of "120" this builds "120", a space, then the points string resource.
		String text = StringHelper.build(row.getValue("total"), " ", context.getString(R.string.points));
		ViewBuilder.infoText(holder.total, text, true);
		holder.total.setTextSize(13);

		ViewBuilder.listViewRow(rowView, position, listHasBackground, holder.rightArrow);

		return rowView;
	}


	/**
	 * Inflates top_users_item_row, caches its child views in the holder and stores the holder as
	 * the view's tag, which the recycled branch of getView reads back.
	 */
	private View makeView(ViewGroup parent, ViewHolder holder) {
		View view;
		view = mInflater.inflate(R.layout.top_users_item_row, parent, false);

		holder.nickname = (TextView) view.findViewById(R.id.nickname);
		holder.position = (TextView) view.findViewById(R.id.position);
		holder.total = (TextView) view.findViewById(R.id.total);

		holder.thumb = (ThreadedImageView) view.findViewById(R.id.thumb);
		holder.thumb.init(null, null, 50, 50);
        holder.thumb.setChildImage(R.drawable.icon_overlay);
        holder.rightArrow = (ImageView) view.findViewById(R.id.right_arrow);
		view.setTag(holder);
		return view;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (Utils.isNetworkUp()) {
			showProfile(position);
		} else {
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT);
		}
	}


	/**
	 * Looks up the row by list position and passes its device_id as the userId extra; the activity
	 * is started from AppContext.currentActivity() rather than the adapter's context.
	 */
	private void showProfile(int position) {
		DataRow row = items.get(position);
  		Intent intent = new Intent(context,UserProfile.class);
  		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(IntentExtras.get("userId"), row.getValue("device_id"));
  		AppContext.currentActivity().startActivity(intent);
	}


	/**
	 * Replaces the whole contents rather than appending, then notifies so the list rebinds every
	 * visible row.
	 */
	@Override
	public void setItems(List<DataRow> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}



	private static class ViewHolder {
		TextView nickname;
		TextView total;
		TextView position;
		ThreadedImageView thumb;
		ImageView rightArrow;
	}
}
