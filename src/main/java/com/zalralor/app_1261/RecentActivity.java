/*
 * Tabbed screen of recent activity with an "official" tab and a "users" tab, each hosting
 * RecentActivityList. onCreate requests the data from DataAccess with this activity as the
 * receiver. onDataReady stores the model and posts activitiesReady, which builds the tabs on the
 * first load or, on a refresh, tells the current tab's list to refresh. The fields forRefresh,
 * initialized and currentTab are shared between these callbacks and the refresh menu listener.
 * Getters expose the data model and the bitmap manager. The constructor adds each instance to the
 * static GROUP, and onDestroy clears that group.
 */
package com.zalralor.app_1261;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.zalralor.cache.BitmapManager;
import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractFragmentTabActivity;
import com.zalralor.helpers.MoroActivityGroup;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.models.RecentActivityModel;
import com.zalralor.userActions.MoroActionListener;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.TabView;

public class RecentActivity extends AbstractFragmentTabActivity {

    public static final String TAG = RecentActivity.class.getName();
    /**
     * Static and shared by every instance. The constructor adds each instance under TAG, and
     * onDestroy clears the whole group, not just this entry.
     */
    public static MoroActivityGroup GROUP = new MoroActivityGroup();

    private RecentActivityModel activityDataModel;
    private BitmapManager bitmapMgr;
    private NotificationManager noteMan;
    private RelativeLayout progress;
    private boolean forRefresh;
    private OnRefreshClickListener onRefreshClickListener;
    private MediaPlayerLayout mediaPlayer;

    /**
     * Tab that is made current again when the tabs are refreshed.
     */
    private int currentTab = 0;
    /**
     * Becomes true once data has arrived. It enables the refresh action and keeps the full-screen
     * progress hidden on later loads.
     */
    private boolean initialized;

    public RecentActivity() {
        super();

        bitmapMgr = new BitmapManager();

        // This runs in the constructor, so the instance is in GROUP before onCreate.
        GROUP.add(TAG, this);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_layout_full);
        ViewBuilder.windowBackground(findViewById(R.id.window_container));

        super.initBackground();

        progress = (RelativeLayout) findViewById(R.id.progress_component_large);

        noteMan = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Cancels any notification posted with the id TAG.hashCode() when the screen is created.
        noteMan.cancel(TAG.hashCode());

        configActionBar(getString(R.string.recent_activity));

        // The listener must exist before getRecentActivity below, because progressVisibility calls
        // updateActionBarProgress, which uses it. onCreateOptionsMenu checks for it the same way.
        if (onRefreshClickListener == null) {
            onRefreshClickListener = new OnRefreshClickListener();
        }

        getRecentActivity();

    }


    private void createTabs() {
        super.initTabHost();

        mTabHost.setCurrentTab(0);
        // The tabs are cleared and rebuilt, and currentTab is restored at the end, so a rebuild
        // keeps the chosen tab.
        mTabHost.clearAllTabs();

        Intent intent;
        TabHost.TabSpec tabSpec;

        /**
         * Tab 1 - Official
         */
        intent = new Intent(context, RecentActivityList.class);
        // Both tabs open the same list activity and differ only in the value of this extra,
        // "official" or "users". The second argument to init is the tab index, 0 or 1.
        intent.putExtra(IntentExtras.get("type"), "official");
        TabView tabView = new TabView(this);
        String caption = getString(R.string.official);
        tabView.init(caption, 0);
        tabSpec = mTabHost.newTabSpec(caption).setIndicator(tabView);
        mTabHost.addTab(tabSpec.setContent(intent));

        /**
         * Tab 2 - Users
         */
        intent = new Intent(context, RecentActivityList.class);
        intent.putExtra(IntentExtras.get("type"), "users");
        tabView = new TabView(this);
        caption = getString(R.string.user);
        tabView.init(caption, 1);
        tabSpec = mTabHost.newTabSpec(caption).setIndicator(tabView);
        mTabHost.addTab(tabSpec.setContent(intent));

        // currentTab starts at 0 and changes only when a refresh is handled in activitiesReady.
        mTabHost.setCurrentTab(currentTab);
    }


    private void getRecentActivity() {
        progressVisibility(true);
        String url = confMan.getRecentActivityUrl();
        // This activity is passed as the receiver and implements onDataReady and onDataError
        // below.
        DataAccess.getInstance().getData(url, true, AppSections.RECENT_ACTIVITY, this, 60000L);
    }

    private void progressVisibility(final boolean visible) {
        updateActionBarProgress(visible);
        // The full-screen progress shows only before the first data arrives. On the first load,
        // visible is true and initialized is false, so it is VISIBLE. On a refresh, both are true,
        // so it is GONE and only the action-bar spinner shows.
        if (initialized || !visible) {
            progress.setVisibility(View.GONE);
        } else {
            progress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getBackgroundImageUrl() {
        return confMan.getMoreBackgroundUrl();
    }

    /**
     * The refresh branch records the selected tab before refreshing it. The cast holds because
     * createTabs puts RecentActivityList in both tabs.
     */
    private Runnable activitiesReady = new Runnable() {
        @Override
        public void run() {
            if (forRefresh) {
                currentTab = mTabHost.getCurrentTab();
                RecentActivityList activity = (RecentActivityList) getCurrentActivity();
                activity.refresh();

            } else {
                createTabs();
            }

            progressVisibility(false);
            // Reset here, so a later load that is not a refresh takes the createTabs branch.
            forRefresh = false;
        }
    };

    /**
     * Does the same cleanup as a successful load but leaves the tabs alone. If the first load
     * fails, no tabs are created.
     */
    private Runnable error = new Runnable() {
        @Override
        public void run() {
            progressVisibility(false);
            forRefresh = false;
        }
    };

    @Override
    public void onDataError(final Exception e) {
        // The handling is posted to the handler instead of running inside the callback.
        handler.post(error);
    }

    @Override
    public void onDataReady(final Object data) {
        activityDataModel = (RecentActivityModel) data;
        // Set before posting, so the refresh action works from then on.
        initialized = true;
        handler.post(activitiesReady);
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

        bitmapMgr.destroy();

        // Removes every entry in the static group, including those added by other instances.
        GROUP.clear();
    }

    public BitmapManager getBitmapManager() {
        return bitmapMgr;
    }

    public RecentActivityModel getRecentActivtyDataModel() {
        return activityDataModel;
    }

    /**
     * Switches both the refresh item's spinner and the window's indeterminate progress together.
     */
    public void updateActionBarProgress(final boolean isEnabled) {
        onRefreshClickListener.updateProgress(isEnabled);
        setProgressBarIndeterminateVisibility(isEnabled);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MoroMenuItem infoMenuItem =
                new MoroMenuItem(getString(R.string.info), R.drawable.ab_info_icon, new OnInfoClickListener());
        menuHelper.addMenuOption(menu, infoMenuItem);

        if (onRefreshClickListener == null) {
            onRefreshClickListener = new OnRefreshClickListener();
        }

        MoroMenuItem refreshMenuItem =
                new MoroMenuItem(getString(R.string.refresh), R.drawable.ab_refresh_icon, onRefreshClickListener);
        menuHelper.addMenuOption(menu, refreshMenuItem);

        return super.onCreateOptionsMenu(menu);
    }

    private class OnInfoClickListener extends MoroActionListener {

        @Override
        public void execute() {
            Intent intent = new Intent(RecentActivity.this, RecentActivityHelp.class);
            startActivity(intent);
        }
    }

    private class OnRefreshClickListener extends MoroActionListener {
        /**
         * Stays null until refresh is first tapped, so updateProgress does nothing before then.
         */
        private MenuItem menuItem;

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            menuItem = item;
            // The spinner replaces the refresh icon as soon as it is tapped, before execute runs.
            menuItem.setActionView(R.layout.progress_action_bar);
            return super.onMenuItemClick(item);
        }

        public void updateProgress(final boolean isVisible) {
            if (menuItem != null) {
                if (isVisible) {
                    menuItem.setActionView(R.layout.progress_action_bar);
                } else {
                    menuItem.setActionView(null);
                }
            }
        }

        @Override
        public void execute() {
            // Taps are ignored until the first load has finished, so a refresh never runs before
            // the tabs exist. forRefresh is set before the request so that activitiesReady takes
            // its refresh branch.
            if (initialized) {
                updateProgress(true);
                forRefresh = true;
                getRecentActivity();
            }
        }
    }

}
