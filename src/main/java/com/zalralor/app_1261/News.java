/*
 * Shows news for a category as up to three tabs, official, Twitter and buzz, hosting child list
 * activities. onCreate shows the large progress view and requests page 1 of the news through
 * DataAccess with this activity as the callback. onDataReady keeps the NewsModel and posts
 * newsReady to the handler, which builds one tab per non-zero count or just hides progress. The
 * child lists read the same model through getNewsDataModel, find this activity through the static
 * GROUP, and drive the action bar refresh spinner through updateActionBarProgress. The refresh
 * menu item reloads whichever list activity is current.
 */
package com.zalralor.app_1261;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalralor.cache.BitmapManager;
import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractFragmentTabActivity;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.MoroActivityGroup;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.models.NewsModel;
import com.zalralor.userActions.MoroActionListener;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.TabView;

public class News extends AbstractFragmentTabActivity {
  public static final String TAG = News.class.getName();

  /**
   * Static registry shared with the child lists: this activity is added under TAG, and NewsList
   * adds itself under its news type. onDestroy clears every entry at once.
   */
  public static MoroActivityGroup GROUP = new MoroActivityGroup();

  private NewsModel newsModel;
  
  private RelativeLayout progress;
  
  /**
   * Kept between callbacks; if a callback delivers a null model, newsReady reuses the last counts,
   * which start at zero.
   */
  private int officialCount = 0;
  private int twitterCount = 0;
  private int buzzCount = 0;
  
  private MediaPlayerLayout mediaPlayer;
  
  private BitmapManager bitmapMgr = new BitmapManager();
  
  private OnRefreshClickListener onRefreshClickListener;
  
  private Runnable error = new Runnable() {
      public void run() {
          progress.setVisibility(View.GONE);
      }
  };
  
  /**
   * Any non-zero count builds the tabs. When all three are zero, no tab is added and only the
   * progress view is hidden, so the screen stays empty.
   */
  private Runnable newsReady = new Runnable() {
      public void run() {    
          if (newsModel != null) {
              officialCount = newsModel.getOfficialCount();
              twitterCount = newsModel.getTwitterCount();
              buzzCount = newsModel.getBuzzCount();
          }

          if (officialCount != 0 || twitterCount != 0 || buzzCount != 0) {
            createTabs();
          } else {
            progress.setVisibility(View.GONE);
          }
      } 
  };

  /**
   * Registration happens at construction, before onCreate, so GROUP can already return this
   * instance when a child list looks it up.
   */
  public News() {
      GROUP.add(TAG, this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.tab_layout_full);
    
    configActionBar();
    ViewBuilder.windowBackground(findViewById(R.id.window_container));
    super.initBackground();

    progress = (RelativeLayout) findViewById(R.id.progress_component_large);
    progress.setVisibility(View.VISIBLE);
    
    mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
    
    // onCreateOptionsMenu makes the same null check, so whichever runs first creates the single
    // listener and the other reuses it.
    if (onRefreshClickListener == null) {
      onRefreshClickListener = new OnRefreshClickListener();
    }
    
    super.initTabHost();
    // initTabHost must run before this request, because a quick response reaches createTabs, which
    // uses mTabHost.
    getNews();
  }
  
  @Override
  protected String getBackgroundImageUrl() {
    return confMan.getNewsBackgroundUrl();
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
    // Clears the whole shared registry, including the entries the NewsList tabs added.
    GROUP.clear();
  }
  
  public BitmapManager getBitmapManager() {
    return bitmapMgr;
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean consumed = super.onKeyDown(keyCode, event);
    
    // The search key on the second tab switches back to the first tab and is reported as
    // consumed; other keys are consumed only as the platform handled them.
    if (mTabHost.getCurrentTab() == 1 && keyCode == KeyEvent.KEYCODE_SEARCH) {
      mTabHost.setCurrentTab(0);
      consumed = true;
    }
    
    return consumed;
  }

  private void getNews() {
    progress.setVisibility(View.VISIBLE);
    String url = confMan.getNewsUrl(1, categoryId);
    DataAccess.getInstance().getData(url, false, AppSections.NEWS, this, 60000L);
  }

  public NewsModel getNewsDataModel() {
    return newsModel;
  }
  
  private void createTabs() {
    // Selects the first tab before clearing, then again after the new tabs are added, so the first
    // visible tab is current.
    mTabHost.setCurrentTab(0);
    mTabHost.clearAllTabs();

    if (officialCount > 0) {
      Intent intent = new Intent(context, NewsList.class);
      intent.putExtra(IntentExtras.get("newsType"), "official");
      intent.putExtra(IntentExtras.get("categoryId"), categoryId);
      intent.putExtra(IntentExtras.get("title"), title);
      
      TabView tabView = new TabView(this);
      // Each indicator starts hidden and is shown only if another tab will exist. A single tab
      // therefore shows its content with no visible tab bar entry.
      tabView.setVisibility(View.GONE);
      
      String caption = getString(R.string.official);
      
      tabView.init(caption, 0);
      
      mTabHost.addTab(mTabHost.newTabSpec(caption).setIndicator(tabView).setContent(intent));
      
      if (twitterCount > 0 || buzzCount > 0) {
        tabView.setVisibility(View.VISIBLE);
      }
    }
    
    if (twitterCount > 0) {
      Intent intent = new Intent(context, Twitter.class);
      intent.putExtra(IntentExtras.get("categoryId"), categoryId);
      intent.putExtra(IntentExtras.get("title"), title);
      
      TabView tabView = new TabView(this);
      tabView.setVisibility(View.GONE);
      
      String caption = getString(R.string.twitter);
      
      tabView.init(caption, 1);
      
      mTabHost.addTab(mTabHost.newTabSpec(caption).setIndicator(tabView).setContent(intent));
      
      // The Twitter indicator also shows when it is the only tab but the model reports Twitter
      // replies.
      if (officialCount > 0 || buzzCount > 0 || newsModel.getTwitterReplyCount() > 0) {
        tabView.setVisibility(View.VISIBLE);
      }
    }
    
    if (buzzCount > 0) {
      Intent intent = new Intent(context, NewsList.class);
      intent.putExtra(IntentExtras.get("newsType"), "buzz");
      intent.putExtra(IntentExtras.get("categoryId"), categoryId);
      intent.putExtra(IntentExtras.get("title"), title);
      
      TabView tabView = new TabView(this);
      tabView.setVisibility(View.GONE);
      
      String caption = getString(R.string.buzz);
      
      tabView.init(caption, 1);
      
      mTabHost.addTab(mTabHost.newTabSpec(caption).setIndicator(tabView).setContent(intent));
      
      if (officialCount > 0 || twitterCount > 0) {
        tabView.setVisibility(View.VISIBLE);
      }
    }
    
    mTabHost.setCurrentTab(0);
    progress.setVisibility(View.GONE);
  }
  
  /**
   * Network callback
   */
  @Override
  public void onDataError(Exception e) {
      // Both network callbacks only post a Runnable, so progress and tab changes run on the
      // handler's thread and not on the caller's.
      handler.post(error);
  }

  /**
   * Network callback
   */
  @Override
  public void onDataReady(Object data) {
      // The model is stored before the post, so newsReady and any child calling getNewsDataModel
      // see this response.
      this.newsModel = (NewsModel) data;
      handler.post(newsReady);
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    if (onRefreshClickListener == null) {
      onRefreshClickListener = new OnRefreshClickListener();
    }
    
    MoroMenuItem item = new MoroMenuItem(getString(R.string.refresh), R.drawable.ab_refresh_icon, onRefreshClickListener);
    menuHelper.addMenuOption(menu, item);
    // Gives the listener the created menu item; updateProgress does nothing until this has been
    // set.
    onRefreshClickListener.setMenuItem(item.getMenuItem());
    
    return super.onCreateOptionsMenu(menu);
  }
  
  /**
   * Called by NewsList around each load. It needs onCreate to have run, because
   * onRefreshClickListener is still null before that.
   */
  public void updateActionBarProgress(boolean isEnabled) {
    onRefreshClickListener.updateProgress(isEnabled);
  }
  
  /**
   * Handles the refresh menu item by reloading the list activity that is currently shown, and
   * swaps the item's icon for a progress view while that runs.
   */
  private class OnRefreshClickListener extends MoroActionListener {
    private MenuItem menuItem;
    
    public OnRefreshClickListener () {
    }
    
    public void setMenuItem(MenuItem item) {
      this.menuItem = item;
    }
    
    public void updateProgress(boolean isEnabled) {
      if (menuItem != null) {
        if (isEnabled) {
          // An action view replaces the icon with the progress layout; passing null restores the
          // plain icon.
          menuItem.setActionView(R.layout.progress_action_bar);
        } else {
          menuItem.setActionView(null);
        }
      }
    }
    
    @Override
    public void execute() {
      // The spinner is turned on before the activity check. The child list's load is what turns it
      // off, so when no list activity is current it stays on.
      updateProgress(true);
      
      String newsList = NewsList.class.getSimpleName();
      String twitterList = TwitterList.class.getSimpleName();
      
      // The match uses the class's simple name, so only NewsList and TwitterList activities are
      // reloaded. isResuming skips the reload while that list already has a request in flight.
      Activity current = AppContext.currentActivity();
      
      if (current != null) {
        String activityName = current.getLocalClassName();
        
        if (activityName.equalsIgnoreCase(newsList)) {
          if (!((NewsList)current).isResuming()) {
            ((NewsList)current).getNews(true, true);
          }
        } else if (activityName.equalsIgnoreCase(twitterList)) {
          if (!((TwitterList)current).isResuming()) {
            ((TwitterList)current).getNews(true, true);
          }
        }
      }
    }
  }
}
