/*
 * Binds comment rows to a ListView and reuses row views through a ViewHolder kept in the tag of
 * each view. Avatars load through a BitmapManager owned by the adapter. Each finished bitmap is
 * recorded as a weak reference in the inherited bitmaps list, and its progress indicator is
 * hidden. setItems replaces the rows and stores the comment type that the reply bubble passes to
 * CommentsReplies. destroyCommentsBitmapMgr releases the manager when the owner ends.
 */
package com.zalralor.app_1261;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.BitmapManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView;

import java.lang.ref.WeakReference;
import java.util.List;

public class CommentsListAdapter extends AbstractListAdapter {
    
    @SuppressWarnings("hiding")
	public static final String TAG = CommentsListAdapter.class.getName();
    /**
     * One manager per adapter; every avatar load goes through it.
     */
    private BitmapManager bitmapMgr;
    /**
     * Set in setItems and passed on when CommentsReplies is opened.
     */
    private String commentType;

    /**
     * Holds the view references of one row.
     */
    private static class ViewHolder {
        TextView body;
        ImageView commentPhotoIcon;
        TextView postedBy;
        TextView posterName;
        TextView createdAt;
        ThreadedImageView avatar;
        RelativeLayout commentControl;
    }

    public CommentsListAdapter(Context context) {
        super(context);
        bitmapMgr = new BitmapManager();
    }


    public View getView(final int position, View convertView, final ViewGroup parent) {

        final ViewHolder holder;
        View view = convertView;
        if (view == null) {
            holder = new ViewHolder();
            view = makeView(parent, holder);
        } else {
            // A recycled row still shows the previous avatar, so the image is hidden and the
            // spinner shown until this row's load finishes.
            holder = (ViewHolder) view.getTag();
            holder.avatar.setImageVisible(View.INVISIBLE);
            holder.avatar.setProgressVisibility(View.VISIBLE);
        }

        final DataRow comment = items.get(position);
        // load avatar's bitmap
        
        holder.avatar.setOnLongClickListener(new OnAvatarClickListener(comment.getValue("user_id")));
        String url = comment.getValue("profile_image");
        BitmapManager.Parameters params = new BitmapManager.Parameters(url, holder.avatar.getImageView());
		// Corners rounded by 10 and decoded at 50 by 50, the same size the avatar gets in
		// makeView.
		params.roundedCorner = 10;
		params.size = new Point(50, 50);
		params.imageFinished = new Runnable() {
			
			public void run() {
				// Held weakly, so the inherited list can reach loaded bitmaps for recycling
				// without keeping them alive.
				bitmaps.add(new WeakReference<Bitmap>(holder.avatar.getBitmap()));
				holder.avatar.setProgressVisibility(View.INVISIBLE);
			}
		};
		bitmapMgr.loadBitmap(params);
		
        holder.body = ViewBuilder.rtlText(ViewBuilder.titleText(holder.body, comment.getValue("body")));
        holder.body.setTypeface(Typeface.DEFAULT);

        // The photo icon appears only when the comment has an imgpath.
        if (Utils.isEmpty(comment.getValue("imgpath"))) {
            holder.commentPhotoIcon.setVisibility(View.GONE);
        } else {
        	holder.commentPhotoIcon.setBackgroundDrawable(ThemeManager.getColoredBitmap(R.drawable.photo_icon_white, false));
            holder.commentPhotoIcon.setVisibility(View.VISIBLE);
        }

        holder.postedBy = ViewBuilder.rtlText(ViewBuilder.infoText(holder.postedBy, context.getString(R.string.posted_by)));
        holder.postedBy.setTextColor(ThemeManager.getListTextColorTitle());
        ViewBuilder.rtlText(ViewBuilder.infoText(holder.posterName, comment.getValue("nickname")));
        ViewBuilder.rtlText(ViewBuilder.infoText(holder.createdAt, DateUtil.getTimeElapsed( comment.getValue("created"))));
        holder.createdAt.setTextColor(ThemeManager.getListTextColorTitle());
        String repliesCount = comment.getValue("replies");
        // The bubble shows the reply count and opens the replies of the comment in this row.
        ViewBuilder.commentBubble(holder.commentControl, repliesCount, new CommentBubbleRunnable(position));
        
        // Styles the row by its position and by whether the list sits over a background image.
        ViewBuilder.listViewRow(view, position, listHasBackground, null);
        return view;
    }

	private View makeView(final ViewGroup parent, final ViewHolder holder) {
		View view;
		// attachToRoot is false: the parent only supplies layout params, and the ListView adds the
		// row itself.
		view = mInflater.inflate(R.layout.comment_item_row, parent, false);
		holder.body = (TextView) view.findViewById(R.id.comment_body);
		holder.commentPhotoIcon = (ImageView) view.findViewById(R.id.comment_photo_icon);
		holder.postedBy = (TextView) view.findViewById(R.id.comment_posted_by);
		holder.posterName = (TextView) view.findViewById(R.id.comment_posted_nickname);
		holder.createdAt = (TextView) view.findViewById(R.id.comment_created_at);
		holder.avatar = (ThreadedImageView) view.findViewById(R.id.comment_avatar);
		// 50 by 50 matches the avatar size requested in getView.
		holder.avatar.init(null, null, 50, 50);
		holder.avatar.setChildImage(R.drawable.icon_overlay);
		holder.commentControl = (RelativeLayout) view.findViewById(R.id.comment_bubble_control);
		view.setTag(holder);
		return view;
	}
	
	
	
	public void destroyCommentsBitmapMgr() {
		bitmapMgr.destroy();
	}


	public void setItems(List<DataRow> items, String commentType) {
		// Copies the given list, so later changes to the caller's list are not seen until setItems
		// runs again.
		this.items.clear();
		this.items.addAll(items);
		this.commentType = commentType;
        notifyDataSetChanged();
	}
	
	private void showComments(int position) {
		DataRow comment = items.get(position);
    	Intent commentsIntent = new Intent(context, CommentsReplies.class);
    	commentsIntent.putExtra(IntentExtras.get("comment_type"), commentType);
    	commentsIntent.putExtra(IntentExtras.get("commentId"), comment.getValue("id"));
    	commentsIntent.putExtra(IntentExtras.get("itemId"), comment.getValue("item_id"));
    	// Starts from AppContext.currentActivity() rather than the context held by the adapter.
    	AppContext.currentActivity().startActivity(commentsIntent);
    	
		
	}



	/**
	 * Captures the row position at bind time; each getView makes a new one, so a recycled row
	 * opens the comment it shows now.
	 */
	private class CommentBubbleRunnable implements Runnable {
	    	
			private int position;
	    	public CommentBubbleRunnable(int position) {
	    		this.position = position;
	    	}
			public void run() {
				showComments(position);
			}
			
	    }
}
