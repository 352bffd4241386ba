/*
 * Shows a list of playlists in an ad-supported list screen and opens the videos of the one tapped.
 * onCreate builds the layout, adapter and media player, then requests the playlist data with this
 * activity as the listener. The data callbacks do no UI work themselves; they post runnables to
 * the handler, which update the list and the progress view. An ad is requested only after a
 * successful load.
 */
package com.zalralor.app_1261;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractAdmobFragmentListActivity;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.PlaylistModel;
import com.zalralor.views.MediaPlayerLayout;

import java.util.ArrayList;

public class Playlist
    extends AbstractAdmobFragmentListActivity {

  public static final String TAG = Playlist.class.getName();

  private PlaylistListAdapter listAdapter;
  private MediaPlayerLayout mediaPlayer;
  private RelativeLayout progress;
  private ArrayList<DataRow> items;

// ============================================================================
// 	Initialization
// ============================================================================
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set before the findViewById calls below, and progress must be found
    // before getPlaylist shows it.
    setContentView(R.layout.list_admob);

    configActionBar();
    ViewBuilder.windowBackground(findViewById(R.id.window_container));
    super.initBackground();
    progress = (RelativeLayout) findViewById(R.id.progress_component_large);

    super.initAdmob();
    listAdapter = new PlaylistListAdapter(context);
    listAdapter.setListHasBackground(hasBackgroundImage());
    ViewBuilder.listView(getListView(), listAdapter, this);
    mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
    getPlaylist();
  }

// ============================================================================
// 	Methods of this class
// ============================================================================
  private void getPlaylist() {
    // Progress stays visible until playlistReady or error hides it.
    progress.setVisibility(View.VISIBLE);
    String url = confMan.getPlaylistUrl();
    DataAccess.getInstance().getData(url, false, AppSections.PLAYLIST, this);
  }

  @Override
  protected String getBackgroundImageUrl() {
    return confMan.getVideosBackgroundUrl();
  }

// ============================================================================
// 	Listeners
// ============================================================================
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Intent intent = new Intent(context, Videos.class);
    DataRow row = items.get(position);
    // The tapped row's playlist id and title go to Videos as groupId and title, with the header
    // shown and the tabs hidden.
    intent.putExtra(IntentExtras.get("groupId"), row.getValue("playlist_id"));
    intent.putExtra(IntentExtras.get("displayHeader"), true);
    intent.putExtra(IntentExtras.get("hideTabs"), true);
    intent.putExtra(IntentExtras.get("title"), row.getValue("playlist_title"));
    startActivity(intent);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The player may be absent from the layout, hence the null checks here and in onDestroy.
    if (mediaPlayer != null)
      mediaPlayer.reattach();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (mediaPlayer != null)
      mediaPlayer.cleanup();
  }

  @Override
  public void onDataError(Exception e) {
    handler.post(error);
  }

  @Override
  public void onDataReady(Object data) {
    // items is set here and read by playlistReady once the post runs.
    PlaylistModel dataModel = (PlaylistModel) data;
    items = dataModel.getPlaylistGroups();
    handler.post(playlistReady);
  }

// ============================================================================
// 	Handler runnables
// ============================================================================
  private Runnable playlistReady = new Runnable() {
    @Override
    public void run() {
      listAdapter.setItems(items);
      progress.setVisibility(View.GONE);
      // The ad is requested only after the data is shown; the error path skips it.
      requestAd.run();
    }
  };

  private Runnable error = new Runnable() {
    @Override
    public void run() {
      progress.setVisibility(View.GONE);
    }
  };
}
