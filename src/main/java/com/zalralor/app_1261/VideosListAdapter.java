/*
 * Builds each row of the classic videos list from a DataRow: a thumbnail with a play or lock
 * badge, the title, a comment bubble, a lock status line and an optional buy button. getView
 * reuses rows through a ViewHolder stored as the view's tag. makeView records every inflated row
 * so that recycle can release all their thumbnails. The lock state from getState drives both the
 * badge and what a thumbnail tap does: locked rows go to handleLockedItem, all others to
 * playVideo.
 */
package com.zalralor.app_1261;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.helpers.LockedContentManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView;

/**
 * Classic row layout for the videos list. The enhanced adapter is used instead
 * when the fullscreen preview style is configured.
 */
public class VideosListAdapter extends VideosListAdapterAbstract {

    public final static String TAG_CLASSIC = VideosListAdapter.class.getName();
    
    /**
     * Loaded once per adapter in initDrawables and shared by every row.
     */
    private Drawable avatarFrame;
    
    /**
     * Held as BitmapDrawable so their bitmaps can be set as the thumbnail's child image.
     */
    private BitmapDrawable playIcon, lockIcon;

    
    
    public VideosListAdapter(Context context, VideosList videos) {
        super(context, videos);
        initDrawables();
    }
    
    
    public View getView(int position, View convertView, ViewGroup parent) {
    	View v = convertView;        
        ViewHolder vh;
        // A new row gets a fresh holder. A reused row keeps its holder, hides the old thumbnail
        // and shows the progress indicator until the new image URL loads.
        if(v == null) {
        	vh = new ViewHolder();
            v = makeView( parent, vh);
        } else {
            vh = (ViewHolder) v.getTag();
            vh.avatar.setImageVisible(View.INVISIBLE);
            vh.avatar.setProgressVisibility(View.VISIBLE);   
        }
        
        DataRow row = items.get(position);
        
        int state = getState(row);
        // Clears the status text first, because a reused row may still carry text from another
        // state.
        ViewBuilder.infoText(vh.lockStatusMsg, "", true);
        // Unlocked rows show the play badge plus a small icon, with 5 px left padding between icon
        // and text. Locked rows show the lock badge and their text with no padding. Never-locked
        // rows hide the status line, and any other state value changes nothing here.
        switch (state) {
	        case LockedContentManager.NEVER_LOCKED:
	        	vh.avatar.setChildImage(playIcon.getBitmap());
	        	vh.lockStatusContainer.setVisibility(View.GONE);
	        	break;
	        case LockedContentManager.LOCKED:
	        	vh.avatar.setChildImage(lockIcon.getBitmap());
	        	vh.lockStatusContainer.setVisibility(View.VISIBLE);
	        	vh.lockStatusMsg.setText(context.getString(R.string.video_locked));
	        	vh.lockStatusMsg.setPadding(0, 0, 0, 0);
	        	break;
	        case LockedContentManager.UNLOCKED:
	        	vh.avatar.setChildImage(playIcon.getBitmap());
	        	vh.lockStatusContainer.setVisibility(View.VISIBLE);
	        	vh.lockStatusIcon.setBackgroundResource(R.drawable.qriconsmall);
	        	vh.lockStatusMsg.setText(context.getString(R.string.video_unlocked));
	        	vh.lockStatusMsg.setPadding(5, 0, 0, 0);
	        	break;
        }
        
        String val = row.getValue(R.string.K_THUMBNAIL);
        vh.avatar.setImageUrl(val);
        // A new listener is made on every bind so it carries the current position. preview is
        // false, so a tap plays the video or handles the lock instead of opening the preview.
        vh.avatar.setOnClickListener( new OnAvatarClickListener(position, false) );

        val = row.getValue(R.string.K_TOTAL_COMMENTS);
        CommentBubbleRunnable commentRunnable = new CommentBubbleRunnable(position);
        ViewBuilder.commentBubble(vh.commentControl, val, commentRunnable);

        
        ViewBuilder.titleText(vh.title, row.getValue(R.string.K_TITLE));
        
        String buyUrl = row.getValue(R.string.K_BUY_URL);
        
        // The buy button appears only with a non-empty buy URL and a state other than locked.
        if(!Utils.isEmpty(buyUrl) && state != LockedContentManager.LOCKED) {
            ViewBuilder.button(vh.buyBtn, context.getString(R.string.BUY), 
            		new BuyVideoRunnable(position));
            vh.buyBtn.setVisibility(View.VISIBLE);
        } else {
            vh.buyBtn.setVisibility(View.GONE);
        }
        
        ViewBuilder.listViewRow(v, position, listHasBackground, null);
        
		return v;      
    }
    
    /**
     * Inflated without attaching to parent, since the list adds the row itself. The thumbnail is
     * given 95 and 63 in init and a 35 by 35 child image. The holder is stored as the tag for
     * reuse in getView, and the view is kept in views for recycle.
     */
    private View makeView(ViewGroup parent, ViewHolder vh ) {
    	final View v = mInflater.inflate(R.layout.videos_item_row, parent, false);
    	
        vh.title = (TextView) v.findViewById(R.id.title);

        vh.avatar = (ThreadedImageView) v.findViewById(R.id.avatar);
        vh.avatar.setScaleType(ImageView.ScaleType.FIT_XY);
        vh.avatar.setChildImageSize(35, 35);
        vh.avatar.init(null, null, 95, 63);
        
        vh.frame = (ImageView) v.findViewById(R.id.avatar_frame);
        vh.frame.setBackgroundDrawable(avatarFrame);
        
        vh.commentControl = (RelativeLayout) v.findViewById(R.id.comment_bubble_control);
        vh.buyBtn = (Button) v.findViewById(R.id.video_buy_button);
        
        vh.lockStatusContainer = (RelativeLayout) v.findViewById(R.id.lock_status_container);
        vh.lockStatusMsg = (TextView) v.findViewById(R.id.lock_status_text);
        vh.lockStatusIcon = (ImageView) v.findViewById(R.id.lock_status_image);
        
        v.setTag(vh);
        views.add(v);
        
        return v;        
    }
    
    /**
     * Walks every row ever inflated by makeView, not only the visible ones, and recycles each
     * thumbnail.
     */
    public void recycle() {
        ViewHolder vh;
        for (View v : views) {
            vh = (ViewHolder) v.getTag();
            vh.avatar.recycle(true);
        }
    }

    private void initDrawables() {
        Resources rez = context.getResources();
        avatarFrame = rez.getDrawable(R.drawable.frame_overlay_with_gloss2x);
        playIcon = (BitmapDrawable) rez.getDrawable(R.drawable.play_circle_icon);
        lockIcon = (BitmapDrawable) rez.getDrawable(R.drawable.lock_icon);
    }
    
    /**
     * Looks up the row by the stored position at click time, so the lock state it checks is the
     * current one.
     */
    private class OnAvatarClickListener implements View.OnClickListener {
    	
    	private int position;
    	
    	private boolean preview=false;
    	
    	
    	public OnAvatarClickListener(int position, boolean openPreviewScreen) {
			this.position = position;
			this.preview = openPreviewScreen;
		}

		public void onClick(View v) {
			DataRow row = items.get(position);
        	int state = getState(row);
        	if(state == LockedContentManager.LOCKED) {
        		handleLockedItem(row);
        	} else if(preview) {
        		openPreview(position);
        	} else {
	            playVideo(position);
        	}
        }
    }
    
    private static class ViewHolder {  
        
        public ThreadedImageView avatar;
        
        public TextView title, lockStatusMsg;
        
        public ImageView frame, lockStatusIcon;
        
        public RelativeLayout commentControl, lockStatusContainer;
        
        public Button buyBtn;
    }


    
}
