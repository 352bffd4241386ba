/*
 * Shows one list of videos inside the Videos tab host, either a category list in one sort order or
 * a group playlist. onCreate reads sorting, groupId and showHeader from the extras. It picks the
 * enhanced adapter only for an enhanced Videos parent with no groupId, then calls getVideos.
 * DataAccess answers through onDataReady or onDataError, whose view work is posted to handler.
 * videosReady binds the list, hides progress, requests an ad and marks the list initialized.
 * onPause recycles bitmaps, and onResume rebinds the enhanced list after the first load.
 */
package com.zalralor.app_1261;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractAdmobListActivity;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.PlaylistModel;
import com.zalralor.models.VideosModel;

import java.util.ArrayList;
import java.util.List;

public class VideosList extends AbstractAdmobListActivity{
    
    public final static String TAG = VideosList.class.getName();
    
    public final static int REQUEST_UNLOCK = 0;
    
    private String url, groupId;
    
    private RelativeLayout progress;
    
    private int sorting;
    
    private boolean showHeader, isEnhancedView;
    
    private List<DataRow> videos = new ArrayList<DataRow>();
    
    private VideosListAdapterAbstract listAdapter;
    
    
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_admob);
        
        if(extras != null){
            sorting = extras.getInt(IntentExtras.get("sortingType"));
            groupId = extras.getString(IntentExtras.get("groupId"));
            showHeader = extras.getBoolean(IntentExtras.get("displayHeader"), false);
        }
        
        // Registered under the sorting number as text, for example "1" for recent or "2" for
        // popular. A tab without a sortingType extra registers as "0".
        Videos.GROUP.add(String.valueOf(sorting), this);
        progress = (RelativeLayout) findViewById(R.id.progress_component_large);
       
        super.initAdmob();
        
        Activity parent = getParent();
        // getParent is the hosting tab activity. A playlist, meaning a non-empty groupId, always
        // gets the classic adapter.
        if(parent instanceof Videos && ((Videos) parent).isEnhancedView() && Utils.isEmpty(groupId)) {
            listAdapter = new VideosListAdapterEnhanced(context, this);
            isEnhancedView = true;
            // hasBackgroundImage depends on showHeader, so the extras must be read before this.
            listAdapter.setListHasBackground(hasBackgroundImage());
            
            ListView lv = ViewBuilder.listView(getListView(), listAdapter);
            lv.setDividerHeight(0);
        } else {
            listAdapter = new VideosListAdapter(context, this);
            listAdapter.setListHasBackground(hasBackgroundImage());
            
            ViewBuilder.listView(getListView(), listAdapter);
        }
        getVideos();
        
    }
    
    private void getVideos(){
        progress.setVisibility(View.VISIBLE);
        
        // A non-empty groupId selects the playlist feed; otherwise the category's videos feed is
        // requested.
        if(!Utils.isEmpty(groupId)) {
            url = confMan.getPlaylistUrl();
            DataAccess.getInstance().getData(url, false, AppSections.PLAYLIST, this);
        } else {
            url = confMan.getVideosUrl(categoryId);
            DataAccess.getInstance().getData(url, false, AppSections.VIDEOS, this, 60000L);
        }
    }
       
    public boolean hasBackgroundImage() {
        Activity parent = getParent();

        // With showHeader the list checks its own background URL. Otherwise it defers to a Videos
        // parent, and with any other parent it reports no background.
        return showHeader ? !Utils.isEmpty(getBackgroundImageUrl()) : parent instanceof Videos ? ((Videos)parent).hasBackgroundImage() : false;
    }    
    
    protected String getBackgroundImageUrl(){ 
        return confMan.getVideosBackgroundUrl(); 
    }

    /**
     * groupId is set before the items so the adapter has it when binding. initialized tells
     * onResume that data has arrived at least once.
     */
    private Runnable videosReady = new Runnable() {
        public void run() {
            listAdapter.setGroupId(groupId);
            listAdapter.setItems(videos);   
            progress.setVisibility(View.GONE);
            requestAd.run();
            initialized = true;
        }
    };
    
    public void onDataError(Exception error) {
        handler.post(this.error);
    }
    
    /**
     * Only hides progress. There is no retry or message, and the list keeps whatever it showed
     * before.
     */
    private Runnable error = new Runnable() {
        public void run() {
            progress.setVisibility(View.GONE);
        }
    };
    
    /**
     * Stops pending downloads in the parent's shared bitmap manager and frees this adapter's
     * bitmaps. In the enhanced view, onResume rebinds the items so they load again.
     */
    protected void onPause(){
        super.onPause();
        
        if(getParent() instanceof Videos) {
            ((Videos)getParent()).getBitmapManager().cancelAllTasks();
        }
        listAdapter.recycleBitmaps();
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // initialized becomes true only after videosReady has run, so this does nothing before the
        // first load finishes.
        if(isEnhancedView && initialized) {
            handler.post(videosReady);
        }
    }
    
    protected void onDestroy() {        
        videos.clear();
        listAdapter.clearItems();
        listAdapter = null;
        super.onDestroy();
    }
    
    public void onLowMemory() {
        Logger.logi(TAG, StringHelper.build("onLowMemory() callback for -> ", getClass().getSimpleName()));
        super.onLowMemory();
        listAdapter.recycleBitmaps();
        
    }

    
    @Override
    public void onDataReady(Object data) {
        // The playlist model is filtered by this list's groupId, and the videos model by its
        // sorting number. A model of any other type leaves videos unchanged, but videosReady is
        // still posted.
        if(data instanceof PlaylistModel) {
            PlaylistModel playlistModel = (PlaylistModel) data;
            videos = playlistModel.getPlaylist(groupId);
        } else if(data instanceof VideosModel) {
            VideosModel videosModel = (VideosModel) data;
            videos = videosModel.getVideos(sorting);
        }
        
        handler.post(videosReady);
        
    }

}
