/*
 * Shows one comment with its paged replies and keeps the list in step with data loaded through
 * DataAccess, with this activity as the callback. onCreate wires the views and asks for page 1.
 * onDataReady merges the page into replies, derives pageCount, then posts repliesReady to handler,
 * which fills the header from the parent comment, feeds the adapter and shows or hides the More
 * footer. onDataError steps currPage back and posts error. The listeners built in
 * onCreateOptionsMenu are later used by the reply button, the context menu and returning activity
 * results.
 */
package com.zalralor.app_1261;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.Menu;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractFragmentListActivity;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.CommentsModel;
import com.zalralor.models.DataRow;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.userActions.OnCommentClickListener;
import com.zalralor.userActions.OnFlagCommentClickListener;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.MoroToast;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance shows one level of the thread; opening a reply starts another instance with that
 * reply as the parent.
 */
public class CommentsReplies extends AbstractFragmentListActivity
	implements AdapterView.OnItemClickListener, OnUserActionCommentPost {
	public static final String TAG = CommentsReplies.class.getName();
	
	private CommentsModel commentsModel;
	private CommentsListAdapter listAdapter;
	private ThreadedImageView avatarImageView;
	private ThreadedImageView thumbImageView;
	private MediaPlayerLayout mediaPlayer;
	private RelativeLayout progress;
	private RelativeLayout footerView;
	private Button replyBtn;
	
	/**
	 * rowsCount is the total the server reports, pageCount is derived from it, and currPage is
	 * 1-based and set back to 1 on every refresh.
	 */
	private int rowsCount = 0;
	private int pageCount = 0;
	private int currPage = 1;
	/**
	 * Starts false: no footer is added to the list until a load finds another page.
	 */
	private boolean footerAttached = false;	
	
	private String contentId;
	private String commentType;
	private String parentCommentId;
	
	/**
	 * Accumulates every page loaded so far, in arrival order; it is the list that context menu and
	 * click positions index into.
	 */
	private List<DataRow> replies = new ArrayList<>();
	private DataRow parentComment = new DataRow();
	
	private OnCommentClickListener commentClickListener;
	private OnFlagCommentClickListener flagClickListener;
	private PreferenceManager prefMan;
	
	/**
	 * Applies a finished load to the screen: header views from parentComment, the whole replies
	 * list to the adapter, then the footer state.
	 */
	private Runnable repliesReady = new Runnable() {
		public void run() {
			String avatarUrl = parentComment.getValue("profile_image");
			avatarImageView.setImageUrl(avatarUrl);
			String userId = parentComment.getValue("device_id");
			String twitterProfileId = parentComment.getValue("nickname");
			avatarImageView.setOnClickListener(new OnAvatarClickListener(userId, twitterProfileId));
			
			String thumbUrl = parentComment.getValue("thumbnail");
			// A parent comment without a thumbnail hides the view rather than leaving an old image
			// or empty space.
			if (!Utils.isEmpty(thumbUrl)) {
				thumbImageView.setImageUrl(thumbUrl);
				thumbImageView.setVisibility(View.VISIBLE);
				thumbImageView.setOnClickListener(new OnThumbnailClickListener());
			} else {
				thumbImageView.setVisibility(View.GONE);
			}
			ViewBuilder.rtlText(ViewBuilder.bodyText((TextView) findViewById(R.id.comment),
				parentComment.getValue("body")));
			ViewBuilder.rtlText(ViewBuilder.titleText((TextView) findViewById(R.id.nickname),
				parentComment.getValue("nickname")));				
			ViewBuilder.rtlText(ViewBuilder.timeAgoText((TextView)findViewById(R.id.timeago),
				DateUtil.getTimeElapsed(parentComment.getValue("created"))));
			
			listAdapter.setItems(replies, commentType);
			progress.setVisibility(View.GONE);
			checkForReplies();
			
			// With pageCount 3 the footer shows on pages 1 and 2 and goes away on page 3; with 0
			// or 1 pages it is never shown.
			if (pageCount > 1 && currPage != pageCount) {
				addMoreButton();
			} else {
				removeMoreButton();
			}
			
			// Set only on a successful load; the error path leaves it unchanged.
			initialized = true;
		}
	};
	/**
	 * Only clears the spinner and refreshes the reply button, so the list keeps its earlier rows.
	 */
	private Runnable error = new Runnable() {
		public void run() {			
			progress.setVisibility(View.GONE);
			checkForReplies();
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_replies);
		// The same three extras, with the same default type, are read again in
		// onCreateOptionsMenu.
		contentId = extras.getString(IntentExtras.get("itemId"));
		parentCommentId = extras.getString(IntentExtras.get("commentId"));
		commentType = extras.getString(IntentExtras.get("comment_type"));
		if (Utils.isEmpty(commentType)) {
			commentType = "fanwall";
		}
		
		String repliesTitle = getString(R.string.replies);
		configActionBar(repliesTitle);
		
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		ViewBuilder.windowBackground(findViewById(R.id.header));
		LinearLayout headerDivider = (LinearLayout)findViewById(R.id.header_divider);
		headerDivider.setBackgroundDrawable(listDivider);
		
		avatarImageView = (ThreadedImageView)findViewById(R.id.avatar);
		avatarImageView.init(null, null, 50, 50);
		avatarImageView.setRoundedCorner(12.0F);
		avatarImageView.setChildImage(R.drawable.icon_overlay);
		
		thumbImageView = (ThreadedImageView)findViewById(R.id.thumbnail);
		thumbImageView.init(3, -1, 80, 80);
		
		replyBtn = (Button)findViewById(R.id.reply_btn);
		// The button is replaced by whatever ViewBuilder.button returns, with postComment passed
		// in.
		replyBtn = ViewBuilder.button(replyBtn, getString(R.string.post_reply), postComment);
		
		progress = (RelativeLayout)findViewById(R.id.progress_component_large);
		
		mediaPlayer = (MediaPlayerLayout)findViewById(R.id.media_player);
		
		// One footer view is inflated here and reused; it reaches the list only through
		// addMoreButton.
		footerView = (RelativeLayout)getLayoutInflater().inflate(R.layout.list_footer_morebutton, null);
		footerView.setBackgroundDrawable(ThemeManager.getListColorStates(0, 170, true));
		Button button = (Button)footerView.findViewById(R.id.footer_button);
		button = ViewBuilder.button(button, getString(R.string.more));
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Stops the page number from going past the last known page, so a click on the
				// final page does nothing.
				if (currPage != pageCount) {
					currPage++;
					getReplies(false);
				}
			}
		});
		
		listAdapter = new CommentsListAdapter(context);
		listAdapter.setListHasBackground(hasBackgroundImage());
		ListView lv = ViewBuilder.listView(getListView(), listAdapter, this);
		registerForContextMenu(lv);
		
		// true makes this a refresh, so currPage starts at 1 and the list is rebuilt.
		getReplies(true);
	}
	
	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getCommentsBackgroundUrl();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer != null) {
			mediaPlayer.reattach();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (mediaPlayer != null) {
			mediaPlayer.cleanup();
		}
		// Releases the adapter's comment bitmaps after the base class has done its own teardown.
		listAdapter.destroyCommentsBitmapMgr();
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		showComments(position);
	}
	
	private Runnable replyPosted = new Runnable() {
		public void run() {
			getReplies(true);
		}
	};
	
	/**
	 * The posted text is not used; after a 1000 ms delay the replies are reloaded from page 1 so
	 * the new reply appears.
	 */
	public void onCommentPostedSuccessfully(String commentBody) {
		handler.postDelayed(replyPosted, 1000);
	}

	private Runnable postComment = new Runnable() {
		public void run() {
			// Posting needs a network; offline the user only sees a short toast.
			if (Utils.isNetworkUp()) {
				commentClickListener.execute();
			} else {
				MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT,
					215132);
			}
		}
	};
	
	/**
	 * isRefresh both resets currPage to 1 and is handed on to DataAccess with the URL; the type is
	 * lowercased before it goes into the URL.
	 */
	private void getReplies(boolean isRefresh) {
		progress.setVisibility(View.VISIBLE);
		if (isRefresh) {
			currPage = 1;
		}
		
		String url = confMan.getCommentsUrl(commentType.toLowerCase(),
			contentId, parentCommentId, currPage);
		DataAccess.getInstance().getData(url, isRefresh, AppSections.COMMENTS_REPLIES, this);
	}
	
	protected class OnThumbnailClickListener implements View.OnClickListener {
		public void onClick(View view) {
			// Reads from the latest model rather than parentComment; both come from the same load.
			DataRow row = commentsModel.getParentComment();
			
			Intent intent = new Intent(context, ImagePreview.class);
			intent.putExtra(IntentExtras.get("thumbnail"), row.getValue("fullsize"));
			// No id is sent for a comment image, only an empty string.
			intent.putExtra(IntentExtras.get("id"), "");
			intent.putExtra(IntentExtras.get("title"), row.getValue("body"));
			intent.putExtra(IntentExtras.get("initiator"), AppSections.COMMENTS_REPLIES);
			startActivity(intent);			
		}		
	}

	
	/**
	 * On failure the list keeps whatever it already held; only the spinner and reply button are
	 * updated, and a page that failed to load is asked for again on the next More.
	 */
	public void onDataError(Exception e) {
		// A failed More load gives the page number back: a failure on page 3 leaves currPage at 2,
		// so the next More asks for 3 again; page 1 stays at 1.
		if (currPage > 1) {
			currPage--;
		}
		handler.post(error);
	}

	
	public void onDataReady(Object data) {
		// A refresh reply and a More reply both end here; currPage tells them apart.
		commentsModel = (CommentsModel)data;

        rowsCount = commentsModel.getTotal();

		// 30 replies per page; a partial last page still counts as a page
		pageCount = rowsCount / NUM_ROWS_PER_PAGE;
		// At 30 per page, 65 rows give 65 / 30 = 2 with 5 left over, so pageCount becomes 3; 0
		// rows give 0 pages.
		if (rowsCount % NUM_ROWS_PER_PAGE != 0) {
			pageCount++;
		}
		
		// Page 1 replaces the list, so a refresh does not duplicate rows; later pages are
		// appended.
		if (currPage == 1) {
			replies.clear();
		}
		replies.addAll(commentsModel.getData());
		parentComment = commentsModel.getParentComment();
		
		handler.post(repliesReady);
	}
	
	private void addMoreButton() {
		// The flag keeps the footer from being added twice or removed when absent.
		if (!footerAttached) {
			getListView().addFooterView(footerView);
			footerAttached = true;
		}
	}
	
	private void removeMoreButton() {
		if (footerAttached) {
			getListView().removeFooterView(footerView);
			footerAttached = false;
		}
	}
	
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Both entries apply to the long-pressed reply; the ids are also the order values.
        menu.add(0, MenuHelper.MENU_FLAG, MenuHelper.MENU_FLAG, getString(R.string.flag_button_text));
        menu.add(0, MenuHelper.MENU_VIEW, MenuHelper.MENU_VIEW, getString(R.string.view));
    }
	
	/**
	 * Reads the same extras as onCreate again, with the same "fanwall" default.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// Creates the objects that the reply button, flag menu and onActivityResult depend on.
		prefMan = new PreferenceManager();
		contentId = extras.getString(IntentExtras.get("itemId"));
		parentCommentId = extras.getString(IntentExtras.get("commentId"));
		commentType = extras.getString(IntentExtras.get("comment_type"));
		if (Utils.isEmpty(commentType)) {
			commentType = "fanwall";
		}

		// The toolbar flag item targets the parent comment; the context menu passes a reply's id
		// instead.
		flagClickListener = new OnFlagCommentClickListener(parentCommentId);
		MoroMenuItem flagItem = new MoroMenuItem(getString(R.string.info),
			R.drawable.ab_flag_icon, flagClickListener);
		menuHelper.addMenuOption(menu, flagItem);
		
		// The listener gets this activity so it can report a successful post back through
		// onCommentPostedSuccessfully.
		commentClickListener = new OnCommentClickListener(contentId, 
				parentCommentId, commentType, this);		
		MoroMenuItem commentItem = new MoroMenuItem(getString(R.string.comment),
			R.drawable.ab_comment_icon, commentClickListener);
		menuHelper.addMenuOption(menu, commentItem);
	
		return super.onCreateOptionsMenu(menu);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The current activity is registered again before the result is handled.
		AppContext.setCurrentActivity(this);
		switch(requestCode) {
			// image picked from the gallery
			case 118:
				if (data != null && data.getData() != null) {
					// The gallery content URI is turned into a file path before the listener
					// stores it for upload.
					commentClickListener.setUploadPictureUri(StringHelper.getRealPathFromURI(data.getData(), this));
				}
				break;
			// returned from login / registration
			case 207:
				if (prefMan.isLoggedIn()) {
					// Retries the post only if the login actually succeeded; otherwise nothing
					// happens.
					commentClickListener.execute();
				}				
				break;
		}
	}
	
	public boolean onContextItemSelected(MenuItem item) {
		// info.position is used directly as an index into replies.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		switch (item.getItemId()) {
			case MenuHelper.MENU_FLAG:
				flagClickListener.execute(replies.get(info.position).getValue("id"));
				break;
			case MenuHelper.MENU_VIEW:
				showComments(info.position);
				break;
		}
			
		// Returns false in every case, including after it handled the item.
		return false;
	}
	
	/**
	 * Opens a new instance for the chosen reply: its id becomes the parent comment id and its
	 * item_id the content id, with the same comment type.
	 */
	private void showComments(int position) {
		DataRow row = replies.get(position);
		
		Intent intent = new Intent(context, CommentsReplies.class);
		intent.putExtra(IntentExtras.get("comment_type"), commentType);
		intent.putExtra(IntentExtras.get("commentId"), row.getValue("id"));
		intent.putExtra(IntentExtras.get("itemId"), row.getValue("item_id"));
		startActivity(intent);
	}
	
	private void checkForReplies() {
		// The reply button is shown only while there are no replies.
		if (!replies.isEmpty()) {
			replyBtn.setVisibility(View.GONE);
		} else {
			replyBtn.setVisibility(View.VISIBLE);
		}
	}
}
