/*
 * Hosts the comments screen as an activity with one tab, which runs CommentsList for the item id
 * and comment type read from the launch extras. createTabs builds that tab in onCreate. It
 * rebuilds the tab one second after a comment is posted, which reloads the list. The options menu
 * adds a comment action backed by an OnCommentClickListener. onActivityResult gives that listener
 * a picked picture path, or runs it again after a login result.
 */
package com.zalralor.app_1261;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.Menu;
import android.view.View;

import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractFragmentTabActivity;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.userActions.OnCommentClickListener;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.views.TabView;

public class Comments extends AbstractFragmentTabActivity implements
        OnUserActionCommentPost {

    @SuppressWarnings("hiding")
	public static final String TAG = Comments.class.getName();

    private String itemId;
    private String commentType;

    private PreferenceManager prefMan;

    private OnCommentClickListener commentClickListener;

    /**
     * Rebuilding the tabs restarts the embedded list so it shows the new comment;
     * onCommentPostedSuccessfully schedules this on handler.
     */
    private Runnable commentPosted = new Runnable() {
        public void run() {
            createTabs();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_layout_simple);

        configActionBar(getString(R.string.comments));
        
        ViewBuilder.windowBackground(findViewById(android.R.id.tabhost));
        super.initBackground();

        // Both values must be read before createTabs, which copies them into the intent of the
        // list tab.
        commentType = extras.getString(IntentExtras.get("comment_type"));
        itemId = extras.getString(IntentExtras.get("guid"));

        super.initTabHost();
        createTabs();
    }

    private void createTabs() {
        // Switches to tab 0 before clearing, so the host is at the first index while every tab is
        // removed and the single tab is added again.
        mTabHost.setCurrentTab(0);
        mTabHost.clearAllTabs();

        Intent listIntent = new Intent(context, CommentsList.class);
        listIntent.putExtra(IntentExtras.get("comment_type"), commentType);
        listIntent.putExtra(IntentExtras.get("guid"), itemId);
        listIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        TabView tabView = new TabView(this);

        String tabId = getString(R.string.comments);
        tabView.init(tabId, 0);
        mTabHost.addTab(mTabHost.newTabSpec(tabId).setIndicator(tabView)
                .setContent(listIntent));

        // The indicator is hidden, so only the list content is visible and the tab bar shows no
        // label.
        tabView.setVisibility(View.GONE);
    }

    @Override
    protected String getBackgroundImageUrl() {
        return confMan.getCommentsBackgroundUrl();
    }


    public void onCommentPostedSuccessfully(String commentBody) {
        // The rebuild runs one second later on handler; each post within that second queues its
        // own rebuild.
        handler.postDelayed(commentPosted, 1000);
    }


    // setup menu
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        // prefMan and commentClickListener are created only here, so onActivityResult relies on
        // the menu having been built first.
        prefMan = new PreferenceManager();

        // Re-reads the extras so the new-comment listener targets the same item and type as the
        // list tab.
        itemId = extras.getString(IntentExtras.get("guid"));
        commentType = extras.getString(IntentExtras.get("comment_type"));

        menu.clear();
        // new comment
        commentClickListener = new OnCommentClickListener(itemId, "0",
                commentType, this);
        MoroMenuItem comment = new MoroMenuItem(getString(R.string.comment),
                R.drawable.ab_comment_icon, commentClickListener);

        menuHelper.addMenuOption(menu, comment);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Marks this activity as current before acting on the result, then dispatches by request code;
     * any other code is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppContext.setCurrentActivity(this);
        switch (requestCode) {
            case 118:
                if ((data != null) && (data.getData() != null)) {
                    String picturePath = StringHelper.getRealPathFromURI(
                            data.getData(), this);
                    // Stores the resolved file path on the listener; a result without data or
                    // without a data URI is skipped.
                    commentClickListener.setUploadPictureUri(picturePath);
                }
                break;

            case 207:
                // Got result back from login action
                if (prefMan.isLoggedIn()) {
                    // The comment action runs again only when the login left the user logged in;
                    // otherwise the result is dropped.
                    commentClickListener.execute();
                }
                break;
        }
    }


}
