/*
 * Draws each fan wall post as a plain row with avatar, nickname, body, elapsed time and reply
 * bubble, held in the shared FullAvatarRowViewHolder. Row views are reused, and the avatar is
 * reset to its loading state before the new image is requested. The image comes from the
 * BitmapManager taken lazily from the FanWallActivity in the group registry. The last step styles
 * the row from its position and whether the list has a background.
 */
package com.zalralor.app_1261;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.BitmapManager;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.FullAvatarRowViewHolder;
import com.zalralor.views.ThreadedImageView;

import java.lang.ref.WeakReference;

public class FanWallListAdapterSimple extends FanWallListAdapterAbstract {

	public static final String TAG = 				FanWallListAdapterSimple.class.getName();
	
	public FanWallListAdapterSimple(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A failed lookup is only logged; bitmapMgr stays null, so no avatar loads for this row
		// and the lookup is retried on the next call.
		try {
			if (bitmapMgr == null) {
				bitmapMgr = ((FanWallActivity)FanWall.GROUP.get(FanWallActivity.TAG)).getBitmapManager();
			}
		} catch (NullPointerException e) {
			Logger.loge(TAG, e.toString());
		}
        FullAvatarRowViewHolder holder;
        View rowView = convertView;
        
        if (rowView == null) {
            holder = new FullAvatarRowViewHolder();
            rowView = makeView(parent, holder);
        } else {
            // A reused row still holds the previous avatar, so it is hidden behind the spinner
            // until the new load finishes.
            holder = (FullAvatarRowViewHolder) rowView.getTag();
            holder.avatar.setImageVisible(View.INVISIBLE);
            holder.avatar.setProgressVisibility(View.VISIBLE);
        }

		DataRow row = items.get(position);
		//setting avatar
		holder.avatar.setOnClickListener(new OnAvatarClickListener(row.getValue("user_id")));
		String val = row.getValue("profile_image");
		BitmapManager.Parameters params = new BitmapManager.Parameters(val, holder.avatar.getImageView());
		params.roundedCorner = 7;
		params.size = new Point(50, 50);
		
		if (bitmapMgr != null) {
			final FullAvatarRowViewHolder holderRef = holder;
			// Records the loaded avatar in the inherited bitmaps list and hides its spinner.
			params.imageFinished = new Runnable() {
				public void run() {
					bitmaps.add(new WeakReference<Bitmap>(holderRef.avatar.getBitmap()));
					holderRef.avatar.setProgressVisibility(View.INVISIBLE);
				}
			};
			bitmapMgr.loadBitmap(params);
		}
		ViewBuilder.rtlText(ViewBuilder.titleText(holder.title, row.getValue("nickname")));
		ViewBuilder.rtlText(ViewBuilder.bodyText(holder.body, row.getValue("body")));
		
		ViewBuilder.rtlText(ViewBuilder.timeAgoText(holder.timeago, DateUtil.getTimeElapsed(row.getValue("created"))));
		
		val = row.getValue("replies");
		ViewBuilder.commentBubble(holder.commentControl, val, new CommentBubbleRunnable(position));
		// Applied to every row, new or reused, so a recycled view takes the look of its new
		// position.
		ViewBuilder.listViewRow(rowView, position, listHasBackground, null);
		return rowView;
	}

	
    /**
     * Inflates without attaching to the parent, which the list view does itself; the 50 by 50 init
     * size matches the avatar request in getView.
     */
    private View makeView(ViewGroup parent, FullAvatarRowViewHolder holder) {
        View rowView = mInflater.inflate(R.layout.full_avatar_row, parent, false);
        holder.avatar = (ThreadedImageView)rowView.findViewById(R.id.avatar);
        holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.avatar.init(null, null, 50, 50);
        holder.avatar.setPadding(2, 5, 2, 3);
        holder.title = (TextView)rowView.findViewById(R.id.title);
        holder.body = (TextView) rowView.findViewById(R.id.body);
        holder.timeago = (TextView) rowView.findViewById(R.id.timeago);
        holder.commentControl = (RelativeLayout)rowView.findViewById(R.id.comment_bubble_control);
        
        
        rowView.setTag(holder);
        return rowView;
	}

}
