/*
 * Shows a paged list of Twitter news rows inside a Twitter parent activity. Page 1 comes from the
 * parent's already loaded model. Later pages are fetched through DataAccess when the footer More
 * button is tapped. onDataReady and onDataError post newsReady or error to the handler, which
 * update the adapter, the page count and the footer. The isResuming flag lets only one request run
 * at a time, and whichever runnable finishes clears it.
 */
package com.zalralor.app_1261;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractAdmobListActivity;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.NewsModel;

import java.util.ArrayList;
import java.util.List;

public class TwitterList extends AbstractAdmobListActivity {
	
	public static final String TAG = TwitterList.class.getName();
	
	/**
	 * rowsCount and pageCount come from the last loaded model, and pageCount stays 0 until the
	 * first page arrives; currPage is the page last requested, starting at 1.
	 */
	private int rowsCount = 0;
	private int	pageCount = 0;
	private int currPage = 1;
	
	private RelativeLayout progress;
	private RelativeLayout footerView;
	private NewsModel newsModel;
	private List<DataRow> news;
	private String url;
	private String newsType;
	private String newsSubType;
	private Twitter parent = null;
	private boolean initialized;
	private boolean isResuming = false;
	/**
	 * Starts true so that the first removeMoreButton call in onCreate really detaches the footer
	 * handed to the list view builder.
	 */
	private boolean footerAttached = true;
	private TwitterListAdapter listAdapter;
	
    
    public TwitterList() {
    	news = new ArrayList<DataRow>();
	}

    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                
        setContentView(R.layout.list_admob);
        parent = (Twitter)getParent();
        newsType = extras.getString(IntentExtras.get("newsType"));
        newsSubType = extras.getString(IntentExtras.get("newsSubType"));
		News.GROUP.add(newsSubType, this);//keep reference to each instance
        progress = (RelativeLayout)findViewById(R.id.progress_component_large);

    	footerView = (RelativeLayout)getLayoutInflater().inflate(R.layout.list_footer_morebutton, null);
    	footerView.setBackgroundDrawable(ThemeManager.getListColorStates(0, 170, true));
    	Button button = (Button)footerView.findViewById(R.id.footer_button);
    	button = ViewBuilder.button(button, getString(R.string.more));
    	button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// More is ignored on the last page and while a request is running. The page number
				// is raised before getNews so that the URL it builds asks for the next page.
				if (currPage != pageCount) {
					if(!isResuming) {
						isResuming = true;
						parent.updateActionBarProgress(true);
						currPage++;
						getNews(false, false);
					}
				}
			}
		});
    	super.initAdmob();
        listAdapter = new TwitterListAdapter(context);
        listAdapter.setListHasBackground(hasBackgroundImage());
        ListView lv = ViewBuilder.listViewWithFooter(getListView(), listAdapter, footerView, true);
        // The footer stays off until newsReady learns there is more than one page.
        removeMoreButton();
        lv.setOnScrollListener(this);
        progressVisibility(true);
        getNews(false, false);
    }
    
    public void addMoreButton() {
		if(!footerAttached) {
			getListView().addFooterView(footerView);
			footerAttached = true;
		}
    }
    
    public void removeMoreButton() {
		if(footerAttached) {
			getListView().removeFooterView(footerView);
			footerAttached = false;
		}
    }
    
    /**
     * isRefresh always refetches page 1 from the server. Otherwise a non-fresh page 1 reuses the
     * parent's model with no request, a non-fresh page below 1 does nothing, and any other case
     * fetches currPage; after one More, for example, currPage 2 builds the page 2 URL.
     */
    public void getNews(boolean isFresh, boolean isRefresh) {
    	if(isRefresh) {
    		currPage = 1;
    		url = confMan.getNewsUrl(currPage, categoryId);
    		isResuming = true;//for tracking requests to the server. only one request at a time please.
    		DataAccess.getInstance().getData(url, isFresh, 
				AppSections.NEWS, this, 60000L);
    	} else {
	    	if(currPage <= 1 && !isFresh) {
	    		if(currPage == 1) {
			    	newsModel = parent.getNewsDataModel();
			    	isResuming = true;
			    	onDataReady(newsModel);
		    	}
	    	} else {
	    		url = confMan.getNewsUrl(currPage, categoryId);
	    		isResuming = true;//for tracking requests to the server. only one request at a time please.
	    		DataAccess.getInstance().getData(url, isFresh, 
	    			AppSections.NEWS, this, 60000L);
	    	}
    	}
    }
    
    @Override
    public boolean hasBackgroundImage() {
    	return parent.hasBackgroundImage();
    }
    
	@Override
	public boolean onSearchRequested() {
		return getTwitterTab().onSearchRequested();
	}
    
    @Override
    protected void onPause() {
    	super.onPause();
    	listAdapter.recycleBitmaps();//done to help gc.
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
        if(initialized) {
        	// Rebinds the rows; the pages already loaded stay, so none is appended again.
        	listAdapter.notifyDataSetChanged();
        } else {
        	// Marking as resuming lets progressVisibility toggle the spinner and blocks More taps
        	// until newsReady clears it.
        	isResuming = true;
        }
    }
    
    @Override
    public void onLowMemory() {
    	Logger.logi(TAG, StringHelper.build("onLowMemory() callback for -> ", getClass().getSimpleName()));
    	super.onLowMemory();
    	listAdapter.recycleBitmaps();//done to help gc.
    }
    
    private Twitter getTwitterTab() {
    	return (Twitter)getParent();
    }
    
    private void progressVisibility(boolean show) {
    	parent.updateActionBarProgress(show);
	    // The large spinner only reacts before the first load or while a request runs, but the
	    // action bar progress is updated in every case.
	    if(!initialized || isResuming) {
	        if(show) {
	        	progress.setVisibility(RelativeLayout.VISIBLE);
	        } else {
	        	progress.setVisibility(RelativeLayout.GONE);
	        }
	    }
    }

	public boolean isResuming() { return isResuming; }
	
	@Override
	public void onDataError(Exception ex) {
		// Posted so that error runs on the handler's thread, like newsReady does.
		handler.post(error);
	}

    @Override
	public void onDataReady(Object dataModel) {
    	newsModel = (NewsModel)dataModel;
    	
    	// With a subtype, the rows are that subtype's Twitter rows; without one, they are the rows
    	// of newsType within the twitter news type.
    	if(!Utils.isEmpty(newsSubType)) {
			newsModel.getNewsTypeFromData(newsType, newsModel.getNewsType("twitter"));//can and should we remove this call?
    		news = newsModel.getTwitterNewsSubtype(newsSubType);
    	} else {
    		news = newsModel.getNewsTypeFromData(newsType, newsModel.getNewsType("twitter"));
    	}
    	// Views are touched only in newsReady, which is posted through the handler, never directly
    	// in this callback.
    	handler.post(newsReady);
	} 

    private Runnable newsReady = new Runnable() {
    	public void run() {
	    	// Page 1 replaces the adapter rows, and later pages are appended to them.
	    	listAdapter.setItems(news, currPage);
	    	rowsCount = newsModel.getTwitterCount();
	    	// Pages hold 25 rows: 60 rows give 60/25+1 = 3 pages, while 24 rows give 1 page, so
	    	// More is removed.
	    	pageCount = ((rowsCount/25)+1);
	    	
	    	progressVisibility(false);
	    	//must come after all views are in place
	    	if(pageCount == 1 || (currPage == pageCount))
	    		removeMoreButton();
	    	else
		    	addMoreButton();
	    	requestAd.run();
	    	initialized = true;
	    	// Cleared only after progressVisibility(false) has run, so its guard still passes and
	    	// the spinner gets hidden.
	    	isResuming = false;
    	}
    };
    
    private Runnable error = new Runnable() {
    	public void run() {
    		progressVisibility(false);
    		// The page that failed is asked for again on the next More, and More works again.
    		if(currPage > 1) {
    			currPage--;
    		}
    		isResuming = false;
    	}
    };
}
