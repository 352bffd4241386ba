/*
 * Lists the top-level messages and lets the user delete one by long-pressing it. Every resume
 * calls getMessages, which requests the list with an empty parent id through DataAccess.
 * onDataReady keeps the model and posts messagesReady to fill the adapter, while onDataError posts
 * error to show the empty view. The adapter stays in its default mode, so rows with replies get a
 * comment bubble, and taps open the replies or a new post. A delete runs its request on a
 * background thread and then reloads.
 */
package com.zalralor.app_1261;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractFragmentListActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.MessagesModel;

public class Messages extends AbstractFragmentListActivity {
	
	public static final String TAG = Messages.class.getName();
	
	private RelativeLayout progress;
    private RelativeLayout emptyView;
    private MessageListAdapter messageListAdapter;
    
    /**
     * Last loaded result; the delete path reads row ids from it by position.
     */
    private MessagesModel messagesModel;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.list_empty_view);
        
        ViewBuilder.windowBackground(findViewById(R.id.content));
        super.initBackground();  
        
        progress = (RelativeLayout) findViewById(R.id.progress_component_large);
        configActionBar(); 
        
    	messageListAdapter  = new MessageListAdapter(context);
    	messageListAdapter.setListHasBackground(hasBackgroundImage());
    	ListView lv = ViewBuilder.listView(getListView(), messageListAdapter);
    	
    	// Registering the list is what lets a long press open the context menu below.
    	registerForContextMenu(lv);
    }
	
    protected void onResume(){
		 super.onResume();
		 getMessages();		
	}
    
    private void getMessages(){
    	progress.setVisibility(View.VISIBLE);
		// The empty parent id asks for the top-level list, whereas MessageReplies passes a message
		// id here.
		String messageUrl = confMan.getMessagesGetUrl("");
		DataAccess.getInstance().getData( messageUrl, true, AppSections.MESSAGES,  this );
    }
	
	private Runnable messagesReady = new Runnable() {
    	public void run() {
    		messageListAdapter.setItems(messagesModel);
    		progress.setVisibility(View.GONE);
    	}
    };
    
    /**
     * Built and styled lazily on the first error; later errors only show it again.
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
	 * Uses the same background URL as the replies screen.
	 */
	protected String getBackgroundImageUrl() {
		return confMan.getTopuserBackgroundUrl();
	}
	
	private Runnable error = new Runnable() {
    	public void run() {
    		progress.setVisibility(View.GONE);
    		showEmptyView();
    	}
    };
    
	/**
	 * Posted so that the view change runs through handler; the exception itself is dropped.
	 */
	public void onDataError( Exception exc ) {
		handler.post(error);
	}

	/**
	 * Stores the model before posting, so messagesReady binds exactly this result.
	 */
	public void onDataReady(Object object) {
		messagesModel = (MessagesModel) object;				
		handler.post(messagesReady);
	} 
	
	/////	CONTEXT MENU ///// 
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(1, MenuHelper.MENU_DELETE, MenuHelper.MENU_DELETE, getString(R.string.delete));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
			// info.position is the adapter position of the long-pressed row. The method returns
			// false on both paths.
			case MenuHelper.MENU_DELETE:					
				deleteMessage( info.position ); break;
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
	 * The id is looked up by index on the UI thread, before a reload can replace messagesModel.
	 */
	private void deleteMessage( final int index ) {
		setProgressBarVisibility( true );
		final String id = messagesModel.getData().get(index).getValue("id");

		// The request runs off the calling thread. Its response is ignored, and the list is then
		// reloaded.
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				String url = confMan.getMessagesDeleteUrl( id );
				HttpClient httpClient = HttpClient.getInstance(context);
				httpClient.makeHttpGetRequestGetString(url);
				handler.post(messageDeleted);
			} 
		}, StringHelper.build(TAG, "->", "deleteMessage()")).start();
	}

}
