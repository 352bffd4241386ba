/*
 * Detail screen for one menu item, identified by the guid extra. onCreate shows a progress overlay
 * and asks DataAccess for the item detail, with this activity as the callback target for
 * onDataReady or onDataError. Both callbacks post a Runnable to handler. The itemReady path fills
 * the header image, builds an Info tab and a Comments tab, and gives the item to the shared share
 * listener. The options menu adds comment, share, favorite and like actions; their outcomes return
 * through onActivityResult and the user-action callbacks, and several of those reuse
 * shareClickListener for a follow-up action.
 */
package com.zalralor.app_1261;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractFragmentTabActivity;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.LikeActionHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.ShareActionHelper;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.MenusItemDataModel;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.userActions.OnCommentClickListener;
import com.zalralor.userActions.OnFavoriteClickListener;
import com.zalralor.userActions.OnLikeClickListener;
import com.zalralor.userActions.OnShareClickListener;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.userActions.OnUserActionFavorite;
import com.zalralor.userActions.OnUserActionLiked;
import com.zalralor.userActions.OnUserActionSharing;
import com.zalralor.views.TabView;
import com.zalralor.views.ThreadedImageView;

public class MenusItemPreview extends AbstractFragmentTabActivity
implements OnUserActionCommentPost, OnUserActionSharing, OnUserActionFavorite, OnUserActionLiked {
    public static final String TAG = MenusItemPreview.class.getName();
	
    private String itemId;
    private String title;

    private OnCommentClickListener commentClickListener;
    private OnShareClickListener shareClickListener;
    private PreferenceManager prefMan;
    
    private DataRow item;
    private MenusItemDataModel dataModel;
    private RelativeLayout progress;
    
    /**
     * Only hides the progress overlay. No tabs are built on this path.
     */
    private Runnable error = new Runnable() {
        @Override
        public void run() {
            progress.setVisibility(View.GONE);
        }
    };
    
    /**
     * Runs through handler after onDataReady has set item. It relies on the shareClickListener
     * created in onCreate.
     */
    private Runnable itemReady = new Runnable() {
        @Override
        public void run() {
            title = item.getValue("name");
            ThreadedImageView headerImg = (ThreadedImageView) findViewById(R.id.header_image);
            LinearLayout imageContainer = (LinearLayout) findViewById(R.id.header_container);
            headerImg.init(null, null, null, 150);
            String imageUrl = item.getValue("fullsize");
            // The header container becomes visible only when a full-size image URL is present.
            if(!Utils.isEmpty(imageUrl)) {
                headerImg.setImageUrl(imageUrl);
                imageContainer.setVisibility(View.VISIBLE);
            }
            
            // false here builds the tab intents without FLAG_ACTIVITY_CLEAR_TOP.
            createTabs(false);
            
            shareClickListener.setAddContact(true);
            shareClickListener.setAdditionalItem(item);
            shareClickListener.setItemTitle(title);
            shareClickListener.setMessageBody(ShareActionHelper.makeShareEmailBody(title));
            
            progress.setVisibility(View.GONE);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabbed_detail_view);
        super.initTabHost();
        progress = (RelativeLayout) findViewById(R.id.progress_component_large);
        ViewBuilder.windowBackground(findViewById(R.id.window_container));
        itemId = extras.getString(IntentExtras.get("guid"));
        // onCreateOptionsMenu has the same guarded creation, so both paths share one listener
        // instance.
        if(shareClickListener == null) {
        	shareClickListener = new OnShareClickListener(itemId, this);        	
        }
        
        configActionBar();
        // Called last, so progress and shareClickListener already exist when either callback's
        // Runnable runs.
        getItem();
    }
    
    private void getItem() {
        progress.setVisibility(View.VISIBLE);
        String url = confMan.getMenusUrl("itemDetail", itemId);
        DataAccess.getInstance().getData(url, 
                false, 
                AppSections.MENUS_ITEM_PREVIEW, 
                this);        
    }

    @Override
    public void onDataError(Exception e) {
        // View changes are posted through handler rather than made inside the callback.
        handler.post(error);
    }

    @Override
    public void onDataReady(Object data) {
        // The cast assumes DataAccess delivers a MenusItemDataModel for the MENUS_ITEM_PREVIEW
        // section.
        dataModel = (MenusItemDataModel) data;
        item = dataModel.getItem();
        handler.post(itemReady);
    }
    
    private void createTabs(boolean reloadComments){
        // Tab 0 is selected before clearAllTabs and again after the tabs are added, so a rebuild
        // always lands on the Info tab.
        mTabHost.setCurrentTab(0);
        mTabHost.clearAllTabs();
      
        Intent intent = new Intent(context, MenusItemInfo.class);
        // When reloadComments is true, both tab intents get FLAG_ACTIVITY_CLEAR_TOP.
        if(reloadComments) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        intent.putExtra(IntentExtras.get("dataRowObjects"), item);
        
        TabView tabView = new TabView(this);
        String caption  = getString(R.string.info);
        tabView.init(caption, 0);
        
        mTabHost.addTab(mTabHost.newTabSpec(caption)
                .setIndicator(tabView)
                .setContent(intent));
        
        Intent commentsIntent = new Intent(context, CommentsExtension.class);
        if(reloadComments) {
            commentsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // The comments screen reports back through this ResultReceiver. With a null Handler,
        // onReceiveResult runs on whichever thread sends the result. A result code of 120 with a
        // non-empty comment body triggers the comment action on the share listener.
        commentsIntent.putExtra(IntentExtras.get("resultReceiver"), new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                String commentBody = resultData.getString(IntentExtras.get("commentBody"));
                if(!Utils.isEmpty(commentBody) && 120 == resultCode) {
                    shareClickListener.execute("comment", commentBody);
                }
            }
        });
        commentsIntent.putExtra(IntentExtras.get("comment_type"), "menus");
        commentsIntent.putExtra(IntentExtras.get("guid"), itemId);
        
        TabView commentsTabView = new TabView(this);
        caption  = getString(R.string.comments);
        commentsTabView.init(caption, 1);
        mTabHost.addTab(mTabHost.newTabSpec(caption)
                .setIndicator(commentsTabView)
                .setContent(commentsIntent));
        mTabHost.setCurrentTab(0);
    }

    /**
     * Both tabs are rebuilt with reloadComments set, and then the comment action runs with the
     * posted text.
     */
    @Override
    public void onCommentPostedSuccessfully(String commentBody) {
        createTabs(true);
        shareClickListener.execute("comment", commentBody);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// prefMan is first assigned here, so onActivityResult depends on the menu having been
    	// created.
    	prefMan = new PreferenceManager();
        itemId = extras.getString(IntentExtras.get("guid"));
        String controller = "MenusViewController";
        menu.clear();
        // Kept in a field so that request code 207 can rerun the comment action.
        commentClickListener = new OnCommentClickListener(itemId, "0", "menus", this);
        MoroMenuItem commentMenuItem = new MoroMenuItem(
                                            getString(R.string.comment), 
                                            R.drawable.ab_comment_icon, 
                                            commentClickListener);
        menuHelper.addMenuOption(menu, commentMenuItem);
        
        if(shareClickListener == null) {
            shareClickListener = new OnShareClickListener(itemId, this);        	
        }
        MoroMenuItem shareMenuItem = new MoroMenuItem(getString(R.string.share), 
				                                R.drawable.ab_share_icon, 
				                                shareClickListener);
        menuHelper.addMenuOption(menu, shareMenuItem);
        
        MoroMenuItem favoriteMenuItem;
        // The key joins the literal "favortie", the controller name and the item id, for example
        // favortie_MenusViewController_42. The stored boolean picks a colored or a plain favorite
        // icon.
        String favKey = StringHelper.build("favortie", "_", controller, "_", itemId);
        if(prefMan.getBooleanPreference(favKey)) {
        	Drawable iconD = ThemeManager.getColoredBitmap(R.drawable.ab_favorite_icon, true);
        	favoriteMenuItem = new MoroMenuItem(getString(R.string.favorite),
				        	    					iconD, 
				        	    					new OnFavoriteClickListener(itemId, controller, this));        	
        } else {
        	favoriteMenuItem = new MoroMenuItem(getString(R.string.favorite), 
			                        	    		R.drawable.ab_favorite_icon, 
			                        	    		new OnFavoriteClickListener(itemId, controller, this));
        }
        menuHelper.addMenuOption(menu, favoriteMenuItem);
        
        OnLikeClickListener likeListener = new OnLikeClickListener(itemId, controller, this);
        MoroMenuItem likeMenuItem = new MoroMenuItem(getString(R.string.like), 
                                           R.drawable.ab_like_icon, 
                                           likeListener);
        // The like menu item shows a view from LikeActionHelper, which is built on the same
        // likeListener as the item.
        LikeActionHelper likeActionHelper = new LikeActionHelper(itemId, controller, likeListener);
    	likeMenuItem.setView(likeActionHelper.getView());
        menuHelper.addMenuOption(menu, likeMenuItem);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Marks this activity as current before any result is acted on.
        AppContext.setCurrentActivity(this);
        switch(requestCode) {
            // 203: when logged in, and the returned intent carries a non-empty accountType, the
            // share listener shares to that account type.
            case 203:
                if(prefMan.isLoggedIn() && data != null && data.hasExtra(IntentExtras.get("accountType"))) {
                    String shareType = data.getStringExtra(IntentExtras.get("accountType"));
                    if(!Utils.isEmpty(shareType)) {
                        shareClickListener.socialShare(shareType);
                    }
                }
                break;
            // 207: once logged in, the comment action is repeated.
            case 207:
                if(prefMan.isLoggedIn()) {
                    commentClickListener.execute();
                }
                break;
        }
    }

	@Override
	public void onItemShared() {
	}

	
	@Override
	public void onFavoriteSuccess(String serverResponse) {
	}

	/**
	 * A successful like is followed by the like action on the share listener.
	 */
	@Override
	public void onLikedSuccess(String serverResponse) {
		shareClickListener.execute("like");
	}
}
