/*
 * Shows the comments on one item page by page and lets the user post, flag or open the replies of
 * each. getComments builds the request for currPage and hands it to DataAccess. onDataReady and
 * onDataError get the result and post commentsReady or error to handler, which push the collected
 * comments into CommentsListAdapter and hide the progress view. A refresh resets to page one and
 * replaces the list, while the More footer appends the next page. After a successful post the list
 * reloads a second later, and the body is sent to any ResultReceiver in the extras.
 */
package com.zalralor.app_1261;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.framework.AbstractFragmentListActivity;
import com.zalralor.framework.AbstractListActivity;
import com.zalralor.framework.AbstractTabActivity;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.CommentsModel;
import com.zalralor.models.DataRow;
import com.zalralor.userActions.OnCommentClickListener;
import com.zalralor.userActions.OnFlagCommentClickListener;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.views.MoroToast;

import java.util.ArrayList;
import java.util.List;

public class CommentsList extends AbstractListActivity implements OnUserActionCommentPost {

	@SuppressWarnings("hiding")
	public static final String TAG = CommentsList.class.getName();
	private CommentsListAdapter listAdapter;
	private ListView lv;
	private RelativeLayout progress;
	private Button postCommentButton;
	private OnCommentClickListener commentClickListener;
	private OnFlagCommentClickListener flagClickListener;
	private RelativeLayout footerView;
	/**
	 * Total row count from the last response; pageCount is derived from it in onDataReady.
	 */
	private int rowsCount = 0;
	private int pageCount = 0;
	/**
	 * Page being loaded or last loaded, counting from 1; the More button advances it and every
	 * refresh resets it to 1.
	 */
	private int currPage = 1;
	private String itemId;
	private String commentType;
	/**
	 * Set once the first result has been rendered; onResume re-renders only after that.
	 */
	private boolean initialized;
	private boolean autoStartCommentPosting;
	// "Add More" button
    private boolean footerAttached = true;
    /**
     * Every comment loaded so far, across pages; the adapter copies it into its own list in
     * setItems.
     */
    private ArrayList<DataRow> comments = new ArrayList<DataRow>();
	
	/**
	 * Full reload after a post, run from handler one second later.
	 */
	private Runnable commentPosted = new Runnable(){
        public void run() {
        	getComments(true);
        }
    };

    private Runnable commentsReady = new Runnable() {

        public void run() {

			listAdapter.setItems(comments, commentType);
			progress.setVisibility(View.GONE);

            checkForComments();
            // The More footer shows only when another page remains: with pageCount 3 it shows on
            // pages 1 and 2 and is removed on page 3. A single page, or none, always removes it.
            if (pageCount > 1) {
                if (currPage != pageCount) {
                    addMoreButton();
                } else {
                    removeMoreButton();
                }
            }else{
                removeMoreButton();
            }
        }
    };
    
    // What to do on data error
    private Runnable error = new Runnable() {
        public void run() {
            // Re-renders what is already loaded and leaves the footer as it was, so a failed page
            // keeps the earlier pages on screen.
            listAdapter.setItems(comments, commentType);
            progress.setVisibility(View.GONE);

            checkForComments();
        }
    };
    
    private Runnable postComment = new Runnable() {

        public void run() {
            // Posting needs the network; offline, the user gets a short toast instead.
            if (Utils.isNetworkUp()) {
                commentClickListener.execute();
            } else {
                MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
            }
        }
    };

    

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comments);

		commentType = extras.getString(IntentExtras.get("comment_type"));
		// A non-empty type is lowercased before any request or intent uses it.
		if (!Utils.isEmpty(commentType)) {
			commentType= commentType.toLowerCase();
		}
		itemId = extras.getString(IntentExtras.get("guid"));
		
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		
		// When this extra is set, the comment action starts at once, before the post button and
		// the list are built.
		autoStartCommentPosting = extras.getBoolean(IntentExtras.get("autostartComment"));

		footerView = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.list_footer_morebutton, null);
		footerView.setBackgroundDrawable(ThemeManager.getListColorStates(0, 170, true));
		Button button = (Button) footerView.findViewById(R.id.footer_button);
		button = ViewBuilder.button(button, getString(R.string.more));
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// On the last page a click does nothing; otherwise the next page is requested and
				// appended, not refreshed.
				if (currPage != pageCount) {
					currPage++;
					getComments(false);
				}
				
			}
		});
		flagClickListener = new OnFlagCommentClickListener("0");

		// Built with the same item and type that the list requests use.
		commentClickListener = new OnCommentClickListener(itemId, "0", commentType, this);

		if (autoStartCommentPosting) {
			commentClickListener.execute();
		}
		
		
		postCommentButton = (Button) findViewById(R.id.post_comment);
		postCommentButton = ViewBuilder.button(postCommentButton, getString(R.string.post_comment), postComment);
        
    	listAdapter = new CommentsListAdapter(context);
        // hasBackgroundImage may take its answer from the parent activity, depending on the
        // bgFromParent extra.
        listAdapter.setListHasBackground(hasBackgroundImage());

        lv = ViewBuilder.listViewWithFooter(getListView(), listAdapter, footerView, true, this);
        lv.setOnScrollListener(this);

        // The footer stays hidden until the first response tells how many pages exist.
        removeMoreButton();
        registerForContextMenu(lv);
        // The first load is a refresh, so it starts at page 1 and clears the list.
        getComments(true);
	}
	
    

    public void addMoreButton() {
        if (!footerAttached) {
            lv.addFooterView(footerView);
            footerAttached = true;
        }

    }

    public void removeMoreButton() {
        if (footerAttached) {
            lv.removeFooterView(footerView);
            footerAttached = false;
        }

    }
    
    private void getComments( boolean isRefresh ){
		// The post button stays hidden while loading; checkForComments decides again once the
		// results arrive.
		postCommentButton.setVisibility(View.GONE);
    	progress.setVisibility(View.VISIBLE);
		// A refresh restarts at page 1, which makes onDataReady clear the old comments.
		if( isRefresh ){
			currPage = 1;
		}
		String requestUrl;
		requestUrl = confMan.getCommentsUrl( commentType, itemId, "0", currPage);
		
		// isRefresh is also passed on to DataAccess; the result comes back through onDataReady or
		// onDataError.
		DataAccess.getInstance().getData(requestUrl, isRefresh, AppSections.COMMENTS, this);
	
    }
	
	
	public void onDataError(Exception e) {
		// View work is posted to handler rather than done in the callback.
		handler.post(error);
	}


	public void onDataReady(Object data) {
		CommentsModel commentsModel = (CommentsModel) data;
		List<DataRow> newComments = commentsModel.getData();

		rowsCount = commentsModel.getTotal();
		// Pages hold 30 rows, and a partial last page counts too: 75 rows gives 3 pages and 15
		// rows gives 1. A total of 0 leaves pageCount at 0.
		pageCount = rowsCount / AbstractFragmentListActivity.NUM_ROWS_PER_PAGE;
		if (rowsCount % AbstractFragmentListActivity.NUM_ROWS_PER_PAGE != 0) {
			pageCount++;
		}

		// on every page but the last one the final entry is dropped
		if (currPage != pageCount && !newComments.isEmpty()) {
			// For example, 30 rows coming back for page 1 of 3 leaves 29 to append.
			newComments = newComments.subList(0, newComments.size() - 1);
		}

		// the first page replaces the list
		if (currPage == 1) {
			// Every refresh has currPage 1, so a reload never duplicates rows, while later pages
			// append.
			comments.clear();
		}
		
		comments.addAll(newComments);
		
		handler.post(commentsReady);
	}
	
	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getCommentsBackgroundUrl();
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    // Adapter bitmaps are recycled while paused; onResume re-renders so the rows load them
	    // again.
	    listAdapter.recycleBitmaps();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Posting commentsReady calls setItems, which notifies the list and rebinds the rows whose
		// avatars were recycled.
		if(initialized)
		handler.post(commentsReady);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the BitmapManager of the adapter when the activity ends.
		listAdapter.destroyCommentsBitmapMgr();
	}
	
	@Override
	public boolean hasBackgroundImage() {
		
		// With the bgFromParent extra true, the answer comes from the parent when it is one of the
		// three framework base types. Any other parent, or none, falls back to this activity's own
		// answer.
		boolean localBackground = !extras.getBoolean(IntentExtras.get("bgFromParent"), false);

		boolean hasBackgroundImage;
		
		if (localBackground) {
			hasBackgroundImage = super.hasBackgroundImage();
		}else{
			Activity parent = getParent();
			if (parent instanceof AbstractActivity) {
				hasBackgroundImage  = ((AbstractActivity)parent).hasBackgroundImage();
			}else if (parent instanceof AbstractListActivity) {
				hasBackgroundImage  = ((AbstractListActivity)parent).hasBackgroundImage();
			}else if (parent instanceof AbstractTabActivity) {
				hasBackgroundImage  = ((AbstractTabActivity)parent).hasBackgroundImage();
			}else{
				hasBackgroundImage  = super.hasBackgroundImage();
			}	
		}
		
		return hasBackgroundImage;
	}


	@Override
    public void onNewIntent(Intent intent) {
       super.onNewIntent(intent);
       // A new intent reloads from page 1.
       getComments(true);
    }
	

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		showComments(position);
	}

	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(0, MenuHelper.MENU_FLAG, MenuHelper.MENU_FLAG, getString(R.string.flag_button_text));
        menu.add(0, MenuHelper.MENU_VIEW, MenuHelper.MENU_VIEW, getString(R.string.view));
    }	
    
    @Override
	public boolean onContextItemSelected(MenuItem item){
		AdapterView.AdapterContextMenuInfo info;
		info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		switch ( item.getItemId() ) { 
			 case MenuHelper.MENU_FLAG:
				// info.position is used directly as an index into comments.
				flagClickListener.execute(comments.get(info.position).getValue("id"));
				break;
			 case MenuHelper.MENU_VIEW:
	        	showComments(info.position);
	        	 break;
		}
		// Returning false lets normal context-menu processing go on after the item is handled.
		return false;
    }
    
    private void showComments(int position) {
    	Intent commentsIntent = new Intent(context, CommentsReplies.class);
    	DataRow comment = comments.get(position);
    	commentsIntent.putExtra(IntentExtras.get("comment_type"), commentType);
    	commentsIntent.putExtra(IntentExtras.get("commentId"), comment.getValue("id"));
    	// The replies screen gets the comment's own item_id rather than this screen's itemId.
    	commentsIntent.putExtra(IntentExtras.get("itemId"), comment.getValue("item_id"));
    	startActivity(commentsIntent);
	}

	private void checkForComments() {
        if (comments.isEmpty()) {
            // The post button is visible only when the list is empty.
            postCommentButton.setVisibility(View.VISIBLE);
        } else {
        	postCommentButton.setVisibility(View.GONE);
        }
        initialized = true;
    }
    
	public void onCommentPostedSuccessfully(String commentBody) {
		handler.postDelayed(commentPosted, 1000);
		// Only callers that put a ResultReceiver in the extras get the posted body, sent with
		// result code 120.
		if (extras.containsKey(IntentExtras.get("resultReceiver"))) {
			ResultReceiver receiver = (ResultReceiver) extras.getParcelable(IntentExtras.get("resultReceiver"));
			Bundle b = new Bundle();
			b.putString(IntentExtras.get("commentBody"), commentBody);
			receiver.send(120, b);
		}
	}
}
