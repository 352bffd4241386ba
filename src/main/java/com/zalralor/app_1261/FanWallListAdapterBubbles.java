/*
 * Draws each fan wall post as a speech bubble, with the avatar, arrow and bubble swapping sides on
 * alternate rows. getView reuses row views through a ViewHolder and resets their images to a
 * loading state. It then lays the row out for its side and starts the avatar and thumbnail loads
 * through the BitmapManager taken from the FanWallActivity in the group registry. Loaded avatars
 * are tracked as weak references in the inherited bitmaps list.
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
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView;

import java.lang.ref.WeakReference;

public class FanWallListAdapterBubbles extends FanWallListAdapterAbstract {
	
	public static final String TAG = FanWallListAdapterBubbles.class.getName();

	
	public FanWallListAdapterBubbles(Context context) {
		super(context);
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// If the activity is not registered, the lookup yields null and the NullPointerException
		// is only logged. bitmapMgr stays null, so this row loads no images and its spinners stay
		// visible, and the lookup is tried again on the next call.
		try {
			if (bitmapMgr == null) {
				bitmapMgr = ((FanWallActivity)FanWall.GROUP.get(FanWallActivity.TAG)).getBitmapManager();
			}
		} catch (NullPointerException e) {
			Logger.loge(TAG, e.toString());
		}
        ViewHolder holder;
        View rowView = convertView;
        
        if (rowView == null) {
            holder = new ViewHolder();
            rowView = makeView(parent, holder);
            
        } else {
            // A reused row still holds the previous post's images, so they are hidden and the
            // spinners shown until the new loads finish.
            holder = (ViewHolder) rowView.getTag();
            holder.avatar.setImageVisible(View.INVISIBLE);
            holder.detailAvatar.setImageVisible(View.INVISIBLE);
            holder.avatar.setProgressVisibility(View.VISIBLE);
            holder.detailAvatar.setProgressVisibility(View.VISIBLE);
        }

		DataRow row = items.get(position);
		
		// Done on every call because a reused view may have been laid out for the other side.
		setLayout(position, holder);
		
		holder.bubbleContainer.setBackgroundDrawable(ThemeManager.ListBubble.backgroundColorStates());
		// True for even positions, matching the side chosen in setLayout.
		holder.bubbleArrow.setBackgroundDrawable(ThemeManager.ListBubble.arrowColorStates(position % 2 == 0));
		
		//setting avatar
		holder.avatar.setOnClickListener(new OnAvatarClickListener(row.getValue("user_id")));

		String val = row.getValue("profile_image");
		BitmapManager.Parameters params = new BitmapManager.Parameters(val, holder.avatar.getImageView());
		params.roundedCorner = 7;
		params.size = new Point(50, 50);
		
		if (bitmapMgr != null) {
			final ViewHolder holderRef = holder;
			// Hides both spinners, the thumbnail's included, once the avatar arrives; the
			// thumbnail load sets no callback of its own.
			params.imageFinished = new Runnable() {
				public void run() {
					bitmaps.add(new WeakReference<Bitmap>(holderRef.avatar.getBitmap()));
					holderRef.avatar.setProgressVisibility(View.INVISIBLE);
					holderRef.detailAvatar.setProgressVisibility(View.INVISIBLE);
				}
			};
			bitmapMgr.loadBitmap(params);
		}

		holder.title = ViewBuilder.rtlText
				(ViewBuilder.titleText(holder.title, row.getValue("nickname")));
		holder.title.setTextColor(ThemeManager.ListBubble.textColorTitle());

		val = row.getValue("thumbnail");
		// Rows without a thumbnail hide the slot entirely, so a reused row cannot keep an old
		// thumbnail.
		if (!Utils.isEmpty(val)) {
			
			holder.detailAvatar.setVisibility(View.VISIBLE);
			holder.detailAvatar.setOnClickListener(new OnThumbnailClickListener(position));

			params = new BitmapManager.Parameters(val, holder.detailAvatar.getImageView());
			params.roundedCorner = 10;
			params.size = new Point(72, 72);
			// Guarded like the avatar load, in case the lookup above failed.
			if (bitmapMgr != null) {
				bitmapMgr.loadBitmap(params);
			}
			
		} else {
			holder.detailAvatar.setVisibility(View.GONE);
		}
		
		holder.body = ViewBuilder.rtlText
				(ViewBuilder.bodyText(holder.body, row.getValue("body")));
		holder.body.setTextColor(ThemeManager.ListBubble.textColorBody());

		ViewBuilder.rtlText(ViewBuilder.timeAgoText(holder.timeago, DateUtil.getTimeElapsed(row.getValue("created"))));
		
		val = row.getValue("replies");
		ViewBuilder.commentBubble(holder.commentControl, val, new CommentBubbleRunnable(position));

		return rowView;
	}

	
    private View makeView(ViewGroup parent, ViewHolder holder) {
    	View rowView = mInflater.inflate(R.layout.fanwall_bubble_row, parent, false);
        holder.avatar = (ThreadedImageView)rowView.findViewById(R.id.avatar);
        holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.avatar.init(null, null, 50, 50);
        holder.bubbleContainer = (RelativeLayout)rowView.findViewById(R.id.bubble_container);
        holder.bubbleArrow = (RelativeLayout)rowView.findViewById(R.id.bubble_arrow);
        holder.title = (TextView)rowView.findViewById(R.id.title);
        holder.detailAvatar = (ThreadedImageView)rowView.findViewById(R.id.detail_avatar);
        holder.detailAvatar.init(null, null, 72, 72);
        holder.body = (TextView) rowView.findViewById(R.id.body);
        holder.timeago = (TextView) rowView.findViewById(R.id.timeago);
        holder.commentControl = (RelativeLayout)rowView.findViewById(R.id.comment_bubble_control);

        rowView.setTag(holder);
        return rowView;
	}
    
    
    private void setLayout(int position, ViewHolder holder) {
    	// True for even positions 0, 2, 4, which put the avatar on the right with arrow and bubble
    	// to its left; odd positions mirror that.
    	boolean isOdd = position % 2 == 0;
    	RelativeLayout.LayoutParams avatarRelatedParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	avatarRelatedParams.addRule(RelativeLayout.CENTER_VERTICAL);
        
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        containerParams.addRule(RelativeLayout.CENTER_VERTICAL);

        // The arrow is a fixed 15 by 30 pixel box centred vertically beside the avatar.
        RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(15, 30);
    	arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
    	
    	if (isOdd) {
    		avatarRelatedParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        	arrowParams.addRule(RelativeLayout.LEFT_OF,R.id.avatar);
        	containerParams.addRule(RelativeLayout.LEFT_OF,R.id.bubble_arrow);

        	// The 18 margin sits on the avatar in the right-side layout and on the arrow in the
        	// left-side one, so in both cases it is the gap between avatar and arrow.
        	avatarRelatedParams.leftMargin = 18;
    	} else {
    		avatarRelatedParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        	arrowParams.addRule(RelativeLayout.RIGHT_OF,R.id.avatar);
        	containerParams.addRule(RelativeLayout.RIGHT_OF,R.id.bubble_arrow);

        	arrowParams.leftMargin = 18;
    	}
		holder.avatar.setLayoutParams(avatarRelatedParams);
		holder.bubbleContainer.setLayoutParams(containerParams);
		holder.bubbleArrow.setLayoutParams(arrowParams);

    }
    
	
    /**
     * Caches the row's child views so reused rows skip the lookups; makeView stores it as the row
     * view's tag.
     */
    private static class ViewHolder {
    	ThreadedImageView avatar;
    	RelativeLayout bubbleContainer;
    	RelativeLayout bubbleArrow;
        TextView title;
        ThreadedImageView detailAvatar;
        RelativeLayout commentControl;
        TextView body;
        TextView timeago;
    }

}
