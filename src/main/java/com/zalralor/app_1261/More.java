/*
 * Shows the app's sections as a grid of buttons built from the configured tab data, drawn over a
 * themed background. An optional media player view in the layout is reattached on every resume and
 * cleaned up when the activity is destroyed.
 */
package com.zalralor.app_1261;

import android.os.Bundle;
import android.widget.GridView;

import com.zalralor.framework.AbstractFragmentActivity;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.MediaPlayerLayout;

import java.util.List;

public class More extends AbstractFragmentActivity { 
	
	public static final String TAG = More.class.getName();
	
	private GridView grid;
	private MediaPlayerLayout mediaPlayer;
	
	
	 /** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.more);
        
        configActionBar(getString(R.string.more));
       
        ViewBuilder.windowBackground(findViewById(R.id.container));
        super.initBackground();        
        
        List<DataRow> tabsData = confMan.getTabData();
        grid = (GridView) findViewById(R.id.grid);
        
        MoreListAdapter listAdapter = new MoreListAdapter(context);
        listAdapter.setListHasBackground( hasBackgroundImage() );
        listAdapter.setItems(tabsData);
    	grid.setAdapter(listAdapter);
    	// Replaces the grid's default selector with a transparent drawable, so only the button
    	// backgrounds that MoreListAdapter sets show.
    	grid.setSelector(ThemeManager.getTransparentDrawable());
    	
    	// This is null when the layout has no media_player view, which is why the lifecycle
    	// methods below check it before use.
    	mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);	    	
    }	
    
    protected String getBackgroundImageUrl() {
		return confMan.getMoreBackgroundUrl();
	}
    
    @Override
	protected int getBackgroundXmlResId() {
		// Returns a view id rather than a layout resource.
		return R.id.background;
	}
	
	@Override
    protected void onResume() {
    	super.onResume();
    	if(mediaPlayer != null){
			mediaPlayer.reattach();
		}
    }
    
    @Override
    protected void onDestroy(){
    	super.onDestroy();
    	if(mediaPlayer != null){
			mediaPlayer.cleanup();
		}
    }
    
}
