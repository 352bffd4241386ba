/*
 * Shows one news item in full. onCreate takes the news type and guid from the extras, builds the
 * header views and a JavaScript-enabled WebView, and then asks DataAccess for the detail URL, with
 * this activity as the callback. onDataReady picks the row for guid and posts either newsReady or
 * error to handler. newsReady fills the title, elapsed time, comment count and HTML body, gives
 * the share listener its text and hides the progress. The share and comment listeners are created
 * once and reused by the menu, the result callbacks and the comment and like callbacks. onDestroy
 * nulls webView, which makes late data and already posted runnables do nothing.
 */
package com.zalralor.app_1261;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractFragmentActivity;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.LikeActionHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.ShareActionHelper;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Versions;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.helpers.WebHelper;
import com.zalralor.models.DataRow;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.models.NewsModel;
import com.zalralor.userActions.OnCommentClickListener;
import com.zalralor.userActions.OnFavoriteClickListener;
import com.zalralor.userActions.OnLikeClickListener;
import com.zalralor.userActions.OnShareClickListener;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.userActions.OnUserActionLiked;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.MoroWebViewClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Both callback interfaces end in shareClickListener.execute: a posted comment sends "comment"
 * with its body, and a successful like sends "like".
 */
public class NewsPreview extends AbstractFragmentActivity implements OnUserActionCommentPost, OnUserActionLiked  {
	public static final String TAG = NewsPreview.class.getName();
	/**
	 * Holds the whole parsed response, and item holds the single row for guid. Both stay null
	 * until onDataReady runs.
	 */
	private NewsModel dataModel; 
	private DataRow item;
	private String guid, id;
	private String newsType;
	/**
	 * Passed to every OnCommentClickListener made here. No code shown changes it from "0".
	 */
	private String parentId = "0";
	private RelativeLayout progress;
	/**
	 * Read once in onCreate and passed to each row colour call, so that rows draw for a custom or
	 * a plain background.
	 */
	private boolean hasCustomBgImage;
	/**
	 * Set only at the end of newsReady. onResume reattaches the media player only after the page
	 * has been filled once.
	 */
	private boolean initialized;
	private TextView title;
	private TextView timestamp;
	private TextView commentCount;
	private RelativeLayout commentWrapper;
	private RelativeLayout headerWrapper;
	private WebView webView;
	private PreferenceManager prefMan;
	private OnShareClickListener shareClickListener;
	private OnCommentClickListener commentClickListener;
	private MediaPlayerLayout mediaPlayer;	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_preview);
		// If there are no extras, guid and newsType stay null and neither listener is made here.
		if(extras != null) {
			newsType = extras.getString(IntentExtras.get("newsType"));
			guid = extras.getString(IntentExtras.get("guid"));
			// The null checks keep a single listener instance, whether onCreate or
			// onCreateOptionsMenu creates it first.
			if(shareClickListener == null) {
				shareClickListener = new OnShareClickListener(guid, null);
			}
			if(commentClickListener == null) {
				commentClickListener = new OnCommentClickListener(guid, parentId, newsType, this);
			}
		}		
		configActionBar();
		super.initBackground();
		ViewBuilder.windowBackground(findViewById(R.id.container));
		hasCustomBgImage = hasBackgroundImage();
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
	    title = (TextView) findViewById(R.id.title);
	    timestamp = (TextView) findViewById(R.id.timestamp);
	    headerWrapper = (RelativeLayout) findViewById(R.id.header_wrapper);
	    commentWrapper = (RelativeLayout) findViewById(R.id.comment_wrapper);
	    setHeaderPadding();
		RelativeLayout container = (RelativeLayout) findViewById(R.id.webview_container);
		// The WebView is built in code from context rather than inflated, and onDestroy destroys
		// it.
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new MoroWebViewClient());
		// setLayerType exists only from API 11, so the call is gated by the Honeycomb check.
		if(Versions.minHoneycomb())
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// Width fills the container and height wraps the content, so the container grows with the
		// loaded page.
		container.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		// Runs last because the data callbacks use progress, webView and the header views, which
		// are all assigned above.
		getNews();
    }
  
	private void getNews() {
		// shows the progress bar
		progress.setVisibility(View.VISIBLE);
		// create and execute the data access object
		String url = confMan.getNewsDetailUrl(guid);
		// The result comes back on this activity through onDataReady or onDataError.
		DataAccess.getInstance().getData(url, false, AppSections.NEWS_PREVIEW, this);
	}

	private void setHeaderPadding(){
		// setPadding takes pixels. Landscape gets 12 on every side, and portrait gets 20 at top
		// and bottom to give a taller header.
		if(Utils.isLandscapeMode(context))
			headerWrapper.setPadding(12, 12, 12, 12);
		else
			headerWrapper.setPadding(12, 20, 12, 20);
	}
	
	@Override
	protected void handleConfigurationChange() {
		// Reapplies the landscape or portrait padding after rotation. No other view is rebuilt.
		setHeaderPadding();
	}	
  
	@Override
	public void onDestroy() {
		// Nulling webView marks the activity as destroyed. onDataReady and newsReady test it and
		// skip their work.
		webView.destroy();
		webView = null;
		if(mediaPlayer != null)
			mediaPlayer.cleanup();
		super.onDestroy();		
	}
	@Override
	public void onDataError(Exception e) {
		// Hides the progress through handler, the same way onDataReady posts its results, instead
		// of touching views inside the callback.
		handler.post(error);	
	}

	@Override
	public void onDataReady(Object data) {
		// When data arrives after destroy, it is dropped. A missing row for guid goes to error,
		// which hides the progress and leaves the page empty.
		if(webView != null){
			dataModel = (NewsModel)data;
			item = dataModel.getData(guid);
			if(item == null) { 
				handler.post(error); 
			} else { 
				handler.post(newsReady); 
			}
		}
	}

	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getNewsBackgroundUrl();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// The media player is reattached only after newsReady has run at least once, and never on
		// the first resume after onCreate.
		if(initialized && mediaPlayer != null){
			mediaPlayer.reattach();
		}
	}

	@Override
	public void onCommentPostedSuccessfully(String commentBody) {
		// commentCount is only assigned in newsReady, so it is null before the item has loaded. The
		// increment happens only when the current text parses as an integer, for example "4"
		// becomes "5"; other text is left as it is.
		String currentCount = commentCount != null ? (String)commentCount.getText() : null;
		if(Utils.isNumeric(currentCount)){
			commentCount.setText(String.valueOf(Integer.parseInt(currentCount)+1));
		}
		// Runs even when the count was not numeric or not yet shown.
		shareClickListener.execute("comment", commentBody);
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		
		// A new PreferenceManager is made on every menu build, and onActivityResult reads this
		// field.
		prefMan = new PreferenceManager();
		// Reads type and guid from the extras again, which overwrites any values newsReady took
		// from the item.
		newsType = extras.getString(IntentExtras.get("newsType"));
		guid = extras.getString(IntentExtras.get("guid"));
		String controller = "NewsViewController";
		
		// The menu is cleared first so that a rebuild does not stack duplicate items.
		menu.clear();
		
        if(commentClickListener == null) {
        	commentClickListener = new OnCommentClickListener(guid, parentId, newsType, this);
        } 
        MoroMenuItem moroMenuItem = new MoroMenuItem(getString(R.string.comment), R.drawable.ab_comment_icon, commentClickListener);
        menuHelper.addMenuOption(menu, moroMenuItem);
        
        if(shareClickListener == null)
        	shareClickListener = new OnShareClickListener(guid, null);
        moroMenuItem = new MoroMenuItem(getString(R.string.share), R.drawable.ab_share_icon, shareClickListener);
        menuHelper.addMenuOption(menu, moroMenuItem);
             
        // For guid "42" the key is "favortie_NewsViewController_42", spelled as the code builds
        // it.
        String favKey = StringHelper.build("favortie", "_", controller, "_", guid);
        boolean isFavorite = prefMan.getBooleanPreference(favKey);
        
        // A stored favorite gets the coloured icon bitmap, and anything else gets the plain
        // resource. Both items use a new OnFavoriteClickListener.
        if(isFavorite) {
            Drawable iconD = ThemeManager.getColoredBitmap(R.drawable.ab_favorite_icon, true);
            moroMenuItem = new MoroMenuItem(getString(R.string.favorite), iconD, 
            		new OnFavoriteClickListener(guid, controller, null));
            
        } else {
            moroMenuItem = new MoroMenuItem(getString(R.string.favorite), R.drawable.ab_favorite_icon, 
            		new OnFavoriteClickListener(guid, controller, null));
            
        }
        
        menuHelper.addMenuOption(menu, moroMenuItem);

        //Like action
        OnLikeClickListener likeListener = new OnLikeClickListener(guid, controller, this);
        moroMenuItem = new MoroMenuItem(getString(R.string.like), R.drawable.ab_like_icon, likeListener);
        LikeActionHelper likeActionHelper = new LikeActionHelper(guid, controller,likeListener);
    	moroMenuItem.setView(likeActionHelper.getView());
    
        menuHelper.addMenuOption(menu, moroMenuItem);
        
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Marks this activity as current again when it returns from another screen.
		// OnAvatarClickListener starts activities from AppContext.currentActivity.
		AppContext.setCurrentActivity(this);
		switch(requestCode){
			// When the returned data has a URI, it is turned into a file path and handed to the
			// comment listener. Without data, nothing happens.
			case 118:
				if(data != null && data.getData() != null)
					commentClickListener.setUploadPictureUri(StringHelper.getRealPathFromURI(data.getData(), this));
				break;				
			case 203:
				// Shares only when the user is logged in and the result names a non-empty account
				// type, which is passed to socialShare.
				if(prefMan.isLoggedIn() && data != null && data.hasExtra(IntentExtras.get("accountType"))){
					String shareType = data.getStringExtra(IntentExtras.get("accountType"));
					if(!Utils.isEmpty(shareType))
						shareClickListener.socialShare(shareType);
				}
				break;
			case 207:
				// When the user is logged in, the comment action is run again through the same
				// listener.
				if(prefMan.isLoggedIn())
					commentClickListener.execute();
				break;
		}
	}

	@Override
	public void onLikedSuccess(String serverResponse) {
		shareClickListener.execute("like");	
	}

    private Runnable newsReady = new Runnable() { public void run() {   
    	// A null webView means the activity was destroyed after this was posted.
    	if(webView == null) return;
    	// newsType, id and guid are overwritten from the loaded row. commentListener sends these
    	// when it opens Comments.
    	newsType = item.getValue("type");
    	if(!Utils.isEmpty(newsType) && commentClickListener != null)
    		commentClickListener.setCommentType(newsType);    	
    	id = item.getValue("id");
    	guid = item.getValue("guid");
    	
	  	String fullpost		=  item.getValue("fullpost");
	  	String newsTitle 	=  item.getValue("title");
	  	String posted = "";
		String val = item.getValue("pub_date");
		// An empty pub_date leaves posted as "". Otherwise it becomes the posted string, a space
		// and the elapsed time.
		if(!Utils.isEmpty(val))
			posted = StringHelper.build(getString(R.string.posted)," ",DateUtil.getTimeElapsed(val));
		
		// set the row colors for alternating rows
        ViewBuilder.rowColorNoHighlight(headerWrapper, 1, hasCustomBgImage);
		title.setText(newsTitle);
		title.setTextColor(ThemeManager.getListTextColorTitle());
		ViewBuilder.rtlText(title);
		ViewBuilder.rtlText(ViewBuilder.infoText(timestamp, posted, true));
		
		findViewById(R.id.comment_divider_top).setBackgroundDrawable(listDivider);
		findViewById(R.id.comment_divider_bottom).setBackgroundDrawable(listDivider);
		TextView commentLabel = (TextView)findViewById(R.id.comment_label);
		commentCount = (TextView)findViewById(R.id.comment_count);
		ImageView commentIcon = (ImageView)findViewById(R.id.icon);
		ImageView commentArrow = (ImageView)findViewById(R.id.comment_arrow);
		// total_comments is shown as it is. onCommentPostedSuccessfully later adds one to it if it
		// is numeric.
		ViewBuilder.infoText(commentCount, item.getValue("total_comments"), true);
		ViewBuilder.titleText(commentLabel, getString(R.string.comments));
		commentIcon.setImageDrawable(ThemeManager.getColoredBitmap(R.drawable.comment_icon, false));
		// set the row colors for alternating rows
		List<View> selectables = new ArrayList<View>();
		selectables.add(commentLabel);  
		selectables.add(commentCount); 
        // The comment row runs commentListener when tapped. The label and count are passed as the
        // views that change along with the row's highlight.
        ViewBuilder.rowColorHighlight(commentWrapper, 0, hasCustomBgImage, commentListener, commentArrow, selectables);
        
		// set the web page in the WebView 
		ViewBuilder.rowColorNoHighlight(webView, 1, hasCustomBgImage);  
		// Merges fullpost into the news_detail.html template. An empty result leaves the WebView
		// without a page.
		String formattedContent = WebHelper.constructWebDetail(context, fullpost, confMan, "htmltemplates/news_detail.html");
		if(!Utils.isEmpty(formattedContent))
			WebHelper.loadWebPage(webView, formattedContent);
		// Transparent, so the row and window background show through the page.
		webView.setBackgroundColor(Color.TRANSPARENT);		
				
		// share click listeners
		shareClickListener.setItemTitle(newsTitle);
		// The share listener gets the title and an email body built from the title, so later share
		// actions use this item's text.
		shareClickListener.setMessageBody(ShareActionHelper.makeShareEmailBody(newsTitle));
		
		// show the webview, hide the progress bar
		webView.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);
		
		// Turns on the media player reattach in onResume.
		initialized = true;
	  }};
	  
	  private Runnable commentListener = new Runnable() { public void run() {
		
			// Opens Comments with the type, id and guid taken from the loaded row, and asks it to
			// show its header.
			Intent intent = new Intent(context, Comments.class);
			intent.putExtra(IntentExtras.get("comment_type"),newsType);
			intent.putExtra(IntentExtras.get("displayHeader"), true);
			intent.putExtra(IntentExtras.get("guid"), guid);
			intent.putExtra(IntentExtras.get("id"), id);
			startActivity(intent);
			
	  }};
	  
	  private Runnable error = new Runnable() { public void run() {
		  // An error only hides the progress, and the WebView is never shown.
		  progress.setVisibility(View.GONE);
	  }};
	
}
