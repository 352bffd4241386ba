/*
 * Binds message rows from a MessagesModel into list items and sends taps either to a message's
 * reply list or to a new post under it. getView fills a recycled row through a ViewHolder and
 * shows the sender icon only when a profile image URL exists. It also decides, row by row, whether
 * to show a comment bubble. onItemClick repeats the bubble's row test, so tapping a row or its
 * bubble leads to the same screen, through showMessages or postMessages. The isReplies flag, set
 * by the owning activity, switches bubbles and taps off for reply lists.
 */
package com.zalralor.app_1261;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.MessagesModel;
import com.zalralor.views.ThreadedImageView;

public class MessageListAdapter extends AbstractListAdapter {
	
	public static final String TAG = MessageListAdapter.class.getName();
	/**
	 * When true, rows get no comment bubble and item taps do nothing. It is read on every bind and
	 * every click, so it should be set before the list is filled.
	 */
	private boolean isReplies;
	
	public MessageListAdapter(Context context) {
		super(context);	
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		ViewHolder holder;

		// A fresh row is inflated and its children are looked up once. The holder stored in the
		// tag lets recycled rows skip findViewById.
		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.messages_item_row, parent, false);
			holder = new ViewHolder();
			holder.body = (TextView) rowView.findViewById(R.id.body);
			holder.nickname = (TextView) rowView.findViewById(R.id.nickname);
			holder.postedBy = (TextView) rowView.findViewById(R.id.posted_by);
			holder.created = (TextView) rowView.findViewById(R.id.created);
			holder.senderIcon = (ThreadedImageView) rowView.findViewById(R.id.icon);
			holder.senderIcon.init(null, null, 48, 48);
			holder.iconWrapper = (LinearLayout) rowView.findViewById(R.id.iconWrapper);
			holder.commentControl = (RelativeLayout) rowView.findViewById(R.id.comment_bubble_control);
			rowView.setTag(holder);
		}else{
			holder = (ViewHolder) rowView.getTag();
		}
		
		DataRow row = items.get(position);
		
		String val = row.getValue("profile_image");
		
		// A recycled row keeps the visibility of the row it last showed, so both branches set it
		// explicitly.
		if ( !Utils.isEmpty(val)) {
			holder.senderIcon.setImageUrl(val);
			holder.senderIcon.setRoundedCorner(7);
			holder.iconWrapper.setVisibility(View.VISIBLE);
		} else {
			holder.iconWrapper.setVisibility(View.GONE);
		}
		
		holder.postedBy = ViewBuilder.infoText(holder.postedBy, context.getString(R.string.from) );
		holder.postedBy.setTextColor(ThemeManager.getListTextColorTitle());
		holder.nickname = ViewBuilder.infoText(holder.nickname, row.getValue("nickname"));
		holder.body = ViewBuilder.bodyText(holder.body, row.getValue("body"));
		holder.created = ViewBuilder.infoText(holder.created, DateUtil.getTimeElapsed(row.getValue("created")));
		holder.created.setTextColor(ThemeManager.getListTextColorTitle());
	
		// val is reused here for reply_count, which may be empty on rows without replies.
		val = row.getValue("reply_count");
		String parentId = row.getValue("parent_id");
		String msgId = row.getValue("id");
		
		// Three cases. Replies get no bubble. A top-level message (parent_id "0") with replies
		// opens the reply list. A top-level message with no replies opens a new post, with its own
		// id as the parent. Rows that fit none of these get no bubble either.
		if(isReplies){
			holder.commentControl.setVisibility(View.GONE);
		}else if( !Utils.isEmpty(val) && (Integer.parseInt(val) > 0) && parentId.equals("0")  && !parentId.equals(msgId) ){
			ViewBuilder.commentBubble(holder.commentControl, val, new MessageBubbleRunnable(position));
		}else if( parentId.equals("0")  && !parentId.equals(msgId) ){
			if( parentId.equals("0") && !parentId.equals(msgId)){
				// The row's own id replaces "0", so the new post is filed under this message.
				parentId = msgId;
			}
			ViewBuilder.commentBubble(holder.commentControl, val, new MessageBubbleRunnable(position, parentId));
		}else{
			holder.commentControl.setVisibility(View.GONE);
		}
		
		
		
		// Applies the shared row styling, which depends on the position and on whether the list
		// sits over a background image.
		ViewBuilder.listViewRow(rowView, position, listHasBackground, null);
		
		return rowView;
	}
	
	/**
	 * Replaces every current row with the model's rows and redraws. The activities call it from a
	 * runnable posted after a load finishes.
	 */
	public void setItems(MessagesModel data) {
		items.clear();
		items.addAll(data.getData());
		notifyDataSetChanged();
	}
	
	/**
	 * In replies mode a tap does nothing. Otherwise the same reply_count and parent_id test as the
	 * bubble picks between opening replies and starting a post, and rows that match neither are
	 * ignored.
	 */
	public void onItemClick(AdapterView<?> parent, View rowView, int position,long id) {
		if(!isReplies){
			DataRow row = items.get(position);
			String val = row.getValue("reply_count");
			String parentId = row.getValue("parent_id");
			String msgId = row.getValue("id");
			
			if( !Utils.isEmpty(val) && (Integer.parseInt(val) > 0) && parentId.equals("0")  && !parentId.equals(msgId) ){
				new OnMessageClickListener( position ).execute();
			}else if( parentId.equals("0")  && !parentId.equals(msgId) ){
				
				if( parentId.equals("0")  && !parentId.equals(msgId) ){
					parentId = msgId;
				} 
				new OnMessageClickListener( position, parentId ).execute();
			}
		}
	}
	
	
	/**
	 * Caches one row's child views and is stored as the row's tag when the row is inflated.
	 */
	private static class ViewHolder {
		TextView body;
		TextView nickname;
		TextView created;
		TextView postedBy;
		ThreadedImageView senderIcon;
		LinearLayout iconWrapper;
		RelativeLayout commentControl;
	}

    /**
     * Action handed to ViewBuilder.commentBubble. A null messageId opens the replies, and a
     * non-null one starts a post under that id.
     */
    private class MessageBubbleRunnable implements Runnable {
    	private int position;
    	private String messageId;
    	
    	public MessageBubbleRunnable( int position, String messageId ){
    		this.position = position;
    		this.messageId= messageId;
    	}
    	
    	public MessageBubbleRunnable( int position ){
    		this.position = position;
    	}

		public void run() {
			if(Utils.isEmpty(messageId)){
				showMessages(position);
			}else{
				postMessages(position, messageId);
			}
		}		
	}
    
    /**
     * Uses the same dispatch as MessageBubbleRunnable; onItemClick calls execute directly, and
     * onClick just forwards to it.
     */
    private class OnMessageClickListener implements View.OnClickListener {

    	private int position;
    	private String messageId;
		
    	public OnMessageClickListener( int position ) { 
    		this.position = position;
    	}
    	
    	public OnMessageClickListener( int position, String messageId ) {
    		this.position = position;
    		this.messageId = messageId;
    	}
		
    	public void onClick(View v) {
			execute();
		}
    	
    	public void execute() {
    		if(Utils.isEmpty(messageId)){
				showMessages(position);
			}else{
				postMessages(position, messageId);
			}
    	}
	}
		
	/**
	 * Opens the replies screen for the row's own id and passes the sender's from_device_id as the
	 * user. A row with an empty id does nothing. The activity is started from
	 * AppContext.currentActivity() rather than from the adapter's context.
	 */
	private void showMessages( int position ){
		DataRow row = items.get( position );
		String messageId = row.getValue( "id" );
		String userId = row.getValue( "from_device_id" ); 
		
		if( !Utils.isEmpty(messageId) ){
			Intent intent = new Intent(context, MessageReplies.class);
			intent.putExtra( IntentExtras.get("parentId"), messageId);
			intent.putExtra( IntentExtras.get("userId"), userId);
			AppContext.currentActivity().startActivity(intent) ;
		}
	}
	
	/**
	 * Opens DirectMessaging to write under messageId, addressed to the row's from_device_id.
	 */
	private void postMessages(int position, String messageId) {
		
		String userId = items.get( position ).getValue( "from_device_id" ); 

		Intent intent = new Intent(context, DirectMessaging.class);
		intent.putExtra( IntentExtras.get("userId"), userId);
		intent.putExtra( IntentExtras.get("parentId"), messageId);
		AppContext.currentActivity().startActivity(intent);
	}

	/**
	 * MessageReplies sets this to true before it attaches the list.
	 */
	public void setIsReplies(boolean isReplies){
		this.isReplies = isReplies;
	}


}
