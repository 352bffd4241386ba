/*
 * Shows a team roster as a cover flow of athlete headshots. onCreate builds the views and calls
 * getRoster, which shows progress, hides the bottom bar and asks DataAccess for the roster, with
 * this activity as the callback. onDataReady saves the rows and posts dataReady, which fills the
 * adapter and shows the bottom bar. Selecting an athlete shows their name and number. Tapping
 * opens their profile in WebContainer, and a long press opens an ImagePreview of the headshot. The
 * embedded media player is reattached on resume and cleaned up on destroy.
 */
package com.zalralor.app_1261;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.coverflow.CoverFlow;
import com.zalralor.coverflow.RosterCoverFlowAdapter;
import com.zalralor.events.OnItemSelectedAdapter;
import com.zalralor.framework.AbstractSimpleCoverflowActivity;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.AthleteModel;
import com.zalralor.models.DataRow;
import com.zalralor.userActions.MoroActionListener;
import com.zalralor.views.MediaPlayerLayout;

public class Roster extends AbstractSimpleCoverflowActivity {
    public static final String TAG = Roster.class.getName();

    private AthleteModel dataModel;
    private RosterCoverFlowAdapter listAdapter;
    private TextView coverflowNumber; 
    private RelativeLayout bottomBar;
        
    private MediaPlayerLayout mediaPlayer;
    
    /**
     * Runs through the handler after onDataReady has set items. It must not run before then,
     * because it hands items straight to the adapter.
     */
    private Runnable dataReady = new Runnable() {
        public void run() {
            listAdapter.setItems(items);
            progress.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
        }
    };
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.roster_coverflow);
        configActionBar();

        listAdapter = new RosterCoverFlowAdapter(context);
        coverFlow = (CoverFlow) findViewById(R.id.coverflow);
        // Wires up the click and selection listeners. Selection drives the title and number text,
        // and a click opens the profile.
        ViewBuilder.coverFlow(coverFlow, listAdapter, new OnRosterItemClick(), new OnRosterItemSelected());
        // Registering for a context menu routes a long press on the cover flow to
        // onCreateContextMenu.
        registerForContextMenu(coverFlow);

        progress = (RelativeLayout) findViewById(R.id.progress_component_large);
        mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
        coverflowTitle = (TextView) findViewById(R.id.title);
        coverflowNumber = (TextView) findViewById(R.id.number);
        bottomBar = (RelativeLayout) findViewById(R.id.bottombar);
        
        // Both labels start empty and are filled only when an item is selected.
        ViewBuilder.coverFlowTitleText(coverflowTitle, "");
        ViewBuilder.coverFlowTitleText(coverflowNumber, "");
        
        bottomBar.setBackgroundResource(R.drawable.mrs_footerbar);
        getRoster();
    }

    private void getRoster() {
        progress.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.GONE);
        String url = confMan.getRosterUrl(categoryId);
        // The reply arrives at onDataReady or onDataError on this activity.
        DataAccess.getInstance().getData(url, false, AppSections.ROSTER, this);        
    }
    
	@Override
	protected String getImageKey() {
	    // Names the row column that holds each athlete's image URL. The context menu reads the
	    // same key.
	    return "headshot";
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
    }    
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // No menu is built. A long press launches the image preview instead, using the selected
        // item id as the index into items, so items must already be loaded.
        DataRow row = items.get((int)coverFlow.getSelectedItemId());
        Intent intent = new Intent(context, ImagePreview.class);
        intent.putExtra(IntentExtras.get("thumbnail"), row.getValue(getImageKey()));
        // The preview is given an empty id; only the thumbnail URL and title identify the image.
        intent.putExtra(IntentExtras.get("id"), "");
        intent.putExtra(IntentExtras.get("title"), title);
        startActivity(intent);
    }

    @Override
    public void onDataReady(Object data) {
        dataModel = (AthleteModel) data;
        // items is replaced before dataReady is posted, so the runnable always sees the new list.
        items = dataModel.getData();
        handler.post(dataReady);
    }

    @Override
    public void onDataError(Exception e) {
        // The error runnable comes from the base activity.
        handler.post(error);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change locks the screen back to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    
    private class OnToggleClickListener extends MoroActionListener {
        @Override
        public void execute() {
            //Fill-in when necessary
        }
    }
    
    private class OnRosterItemClick implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            showPreview(position); 
        }
    }

    private class OnRosterItemSelected extends OnItemSelectedAdapter {
        public void onItemSelected(final AdapterView<?> parent, View v, final int position, long id) {
            DataRow row = items.get(position);
            coverFlow.setSkipLayout(true);
            // The title is the first and last name joined by a space, for example "Ana" and "Diaz"
            // give "Ana Diaz".
            String titleStr = StringHelper.build(row.getValue("first_name"), " ", row.getValue("last_name"));
            String numStr = row.getValue("number");
            coverflowTitle.setText(titleStr);
            coverflowNumber.setText(numStr);
        }
    }

    
    private void showPreview(int position) {        
        Intent intent = new Intent(context, WebContainer.class);
        // The view type is passed as its enum ordinal, so WebContainer has to map it back using
        // the same enum order.
        intent.putExtra(IntentExtras.get("type"), WebContainer.ViewType.ATHLETE_PROFILE.ordinal());
        // The profile is looked up by the row's player_id, not by its position in the list.
        intent.putExtra(IntentExtras.get("id"), items.get(position).getValue("player_id"));
        intent.putExtra(IntentExtras.get("title"), title);        
        startActivity(intent);
    }
}
