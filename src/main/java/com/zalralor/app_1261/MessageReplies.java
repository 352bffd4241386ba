/*
 * Shows the replies to one message, identified by the parentId and userId extras the screen was
 * started with, and lets the user add or delete replies. Each resume reloads: getMessages shows
 * progress and asks DataAccess for the parent's messages. The onDataReady or onDataError callback
 * stores the outcome and posts messagesReady or error through handler to update the views. The
 * adapter runs in replies mode, and a posted comment or a delete triggers another load.
 */
package com.zalralor.app_1261;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.Menu;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractFragmentListActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.MessagesModel;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.userActions.MoroActionListener;
import com.zalralor.userActions.OnUserActionCommentPost;

public class MessageReplies extends AbstractFragmentListActivity 
							implements OnUserActionCommentPost {
	
	public static final String TAG = MessageReplies.class.getName();
	
	private RelativeLayout progress;
    private RelativeLayout emptyView;
    private MessageListAdapter messageListAdapter;
    
    /**
     * Last loaded result. onDataReady writes it, and both messagesReady and the delete menu read
     * it, the latter to map a row position to a message id.
     */
    private MessagesModel messagesModel;
    private String userId;
    private String parentId;
    
    /**
     * Menu id for the delete entry, also used as its order.
     */
    private static final int MENU_DELETE = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.list_empty_view);
        
        // Both values are read once here and reused by every load and by the Comment action;
        // extras comes from the base activity.
        userId = extras.getString(IntentExtras.get("userId"));
        parentId = extras.getString(IntentExtras.get("parentId"));
        
        ViewBuilder.windowBackground(findViewById(R.id.content));
        super.initBackground();      
        configActionBar(getString(R.string.messages));
    	
        progress 		 	= (RelativeLayout) findViewById(R.id.progress_component_large);
    	messageListAdapter  = new MessageListAdapter(context);
    	messageListAdapter.setListHasBackground(hasBackgroundImage());
    	// Replies mode is set before the adapter is attached to the list.
    	messageListAdapter.setIsReplies(true);
    	
    	ViewBuilder.listView(getListView(), messageListAdapter);
    }
	
	/**
	 * Hides an empty view left over from an earlier failed load before showing progress, so a
	 * retry starts from a clean screen.
	 */
	private void getMessages(){
		if ( emptyView != null ) {
			emptyView.setVisibility( View.GONE );
		}
		
		progress.setVisibility(View.VISIBLE);
		String messageUrl = confMan.getMessagesGetUrl( parentId );
		DataAccess.getInstance().getData( messageUrl, true, AppSections.MESSAGES,  this );
	}
	
    private Runnable messagesReady = new Runnable() {
    	public void run() {
    		messageListAdapter.setItems(messagesModel);
    		progress.setVisibility(View.GONE);
    	}
    };
    
    /**
     * The empty view is looked up and styled only on the first call; later calls just make it
     * visible again.
     */
    private void showEmptyView(){
		if ( emptyView == null ) {
			emptyView = (RelativeLayout) findViewById( R.id.container );
			
			if ( hasBackgroundImage() ) {
				emptyView.setBackgroundDrawable( ThemeManager.getListColorStates(0, 170, false) );
			} else {
				emptyView.setBackgroundDrawable( ThemeManager.getTransparentDrawable() );
			}
			
			TextView emptyTitle = (TextView) findViewById( R.id.title );
			emptyTitle.setText( getString( R.string.no_messages ) );
			emptyTitle.setTextColor( ThemeManager.getListTextColorInfo() );
			
			TextView emptyBody = (TextView) findViewById( R.id.body );
			emptyBody.setText( getString( R.string.no_messages_body ) );
			emptyBody.setTextColor( ThemeManager.getListTextColorInfo() );
			
			ImageView icon = (ImageView) findViewById( R.id.icon );
			icon.setImageResource( R.drawable.mailing );
		}
		
		emptyView.setVisibility( View.VISIBLE );	
	}
	
	/**
	 * Loading here rather than in onCreate refreshes the list each time the screen comes back to
	 * the front, for example after DirectMessaging closes.
	 */
	protected void onResume(){
		super.onResume();
		getMessages();		
	}
	
	 private Runnable error = new Runnable() {
	    	public void run() {
	    		progress.setVisibility(View.GONE);
	    		showEmptyView();
	    	}
	    };
	    
	/**
	 * Only posts the error runnable; the exception itself is not shown.
	 */
	public void onDataError( Exception exc ) {
		handler.post(error);
	}

	/**
	 * The model is stored before posting, so messagesReady, when it runs through handler, binds
	 * this result.
	 */
	public void onDataReady(Object object) {
		messagesModel = (MessagesModel) object;				
		handler.post(messagesReady);
	} 
	
	/**
	 * Reloads so the newly posted reply appears.
	 */
	public void onCommentPostedSuccessfully( String messageBodyText ){
		getMessages();
	}
	
	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getTopuserBackgroundUrl();
	}
	
	//////	MENU	/////////////////
	
	public boolean onCreateOptionsMenu(Menu menu) {
		// The Comment item's listener opens DirectMessaging with this screen's userId and
		// parentId.
		OnMessageClickListener commentClickListener = new OnMessageClickListener();
		MoroMenuItem moroMenuItem = new MoroMenuItem(
				getString(R.string.comment),
				R.drawable.ab_comment_icon, 
				commentClickListener ); 
		
		menuHelper.addMenuOption(menu, moroMenuItem);
		return super.onCreateOptionsMenu(menu);
	}
	
	private class OnMessageClickListener extends MoroActionListener {
    	public void execute() {	
    		try{
    			Intent intent = new Intent(MessageReplies.this, DirectMessaging.class);
    			intent.putExtra( IntentExtras.get("userId"), userId);
    			intent.putExtra( IntentExtras.get("parentId"), parentId);
    			startActivity(intent);
    		}catch(Exception e){}
    	}
    }
	
	//////	CONTEXT MENU //////
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(1, MENU_DELETE, MENU_DELETE, getString(R.string.delete));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu position indexes messagesModel, whose rows the last load copied into the
		// adapter, so it picks the pressed row's id. Both paths of the switch return false.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
			case MENU_DELETE:					
				deleteMessage( messagesModel.getData().get(info.position).getValue("id") ); break;
			default:
				return false;
		}
		
		return false;
	}
	
	 private Runnable messageDeleted = new Runnable() {
	    	public void run() {
	    		getMessages();
	    	}
	    };
	    
	/**
	 * Sends the delete request on a new named thread and ignores the response body. It then posts
	 * messageDeleted, so the reload runs through handler.
	 */
	private void deleteMessage( final String messageId ) {
		setProgressBarVisibility( true );

		ThreadFactory.newThread(new Runnable() {
			public void run() {
				String url = confMan.getMessagesDeleteUrl( messageId );
				HttpClient httpClient = HttpClient.getInstance(context);
				httpClient.makeHttpGetRequestGetString(url);
				handler.post(messageDeleted);
			} 
		}, StringHelper.build(TAG, "->", "deleteMessage()")).start();
	} 
	
}
