/*
 * Shows one news type, given by the newsType extra, as a paged list inside the News tab activity.
 * Page 1 is taken from the parent's already loaded NewsModel; later pages and refreshes go through
 * DataAccess, with this activity as the callback. Each response is posted to newsReady, which
 * builds the list on first use, appends or replaces rows in the adapter, and shows or hides the
 * More footer. isResuming marks a request in flight and blocks repeated More presses and parent
 * refreshes. Rows show thumbnails through the parent's BitmapManager, and a click or comment
 * bubble opens NewsPreview for that item.
 */
package com.zalralor.app_1261;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.BitmapManager;
import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractAdmobListActivity;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.NewsModel;
import com.zalralor.viewHolders.FullAvatarRowViewHolder;
import com.zalralor.views.ThreadedImageView;

import java.lang.ref.WeakReference;
import java.util.List;

public class NewsList extends AbstractAdmobListActivity {

  public static final String TAG = NewsList.class.getName();

  private NewsListAdapter listAdapter;

  /**
   * Derived in newsReady from the model's count for this news type; currPage is the last page
   * asked for and starts at 1.
   */
  private int rowsCount = 0;
  private int pageCount = 0;
  private int currPage = 1;
  
  private String newsType;
  private String url;
  
  private RelativeLayout progress;
  private News newsParent;
  private NewsModel newsModel;
  private ListView lv;
  private RelativeLayout footerView;
  
  private boolean isResuming = false;
  private boolean hasFeatured;
  
  /**
   * Starts true so that the first removeMoreButton call detaches the footer handed to the list
   * builder in createList.
   */
  private boolean footerAttached = true;

  private Runnable newsReady = new Runnable() {
      public void run() {
          if (!initialized) {
              createList();
          }

          // On page 1 setItems replaces the rows; on later pages it appends them.
          listAdapter.setItems(newsModel, newsType, currPage);
          
          rowsCount = newsModel.getCount(newsType);
          // The count is divided by 50 and one is added. For example 120 rows give 2 + 1 = 3
          // pages, and 30 rows give 0 + 1 = 1 page, which hides the More footer.
          pageCount = (rowsCount / 50) + 1;
          
          if (pageCount == 1 || currPage == pageCount) {
            removeMoreButton();
          } else {
            addMoreButton();
          }
          
          // Called while isResuming is still true, so the large progress view is hidden as well as
          // the action bar spinner.
          progressVisibility(false);
          
          initialized = true;
          isResuming = false;
          
          requestAd.run();
      } 
  };
  
  private Runnable error = new Runnable() {
      public void run() {
          progressVisibility(false);
          // The page that failed is asked for again on the next More, and More and Refresh work
          // again.
          if (currPage > 1) {
            currPage--;
          }
          isResuming = false;
      }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.list_admob);

    // Must initialise members before related calls 
    newsParent = ((News) getParent());
    progress = (RelativeLayout) findViewById(R.id.progress_component_large);
    
    newsType = extras.getString(IntentExtras.get("newsType"));
    // Lets other code find this tab's list in News.GROUP by its news type.
    News.GROUP.add(newsType, this);
    
    footerView = (RelativeLayout) getLayoutInflater().inflate(R.layout.list_footer_morebutton, null);
    footerView.setBackgroundDrawable(ThemeManager.getListColorStates(0, 170, true));
    
    Button button = (Button) footerView.findViewById(R.id.footer_button);
    button = ViewBuilder.button(button, getString(R.string.more));
    
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The currPage check stops requests past the last page. Setting isResuming before the
        // request blocks further presses until newsReady or error clears it.
        if (currPage != pageCount && !isResuming) {
          isResuming = true;
          
          if (newsParent != null) {
            newsParent.updateActionBarProgress(true);
          }
          
          currPage += 1;
          getNews(false, false);
        }
      }
    });
    
    super.initAdmob();

    listAdapter = new NewsListAdapter(this);
    
    progressVisibility(true);
    // With currPage 1 and isFresh false, this takes the parent's model instead of making a network
    // request.
    getNews(false, false);
  }
  
  /**
   * Set up list with data retrieved from network
   */
  private void createList() {
      lv = getListView();
      
      String featuredUrl = newsModel.getFeaturedImageUrl();
      
      // Without a featured image only the footer is added. With one, a 170-pixel-high cropped
      // image header is added, and hasFeatured makes onItemClick shift positions by one.
      if (Utils.isEmpty(featuredUrl)) {
        lv = ViewBuilder.listViewWithFooter(lv, listAdapter, footerView, true);
      } else {
        LinearLayout featureHeader = new LinearLayout(context);
        
        ThreadedImageView img = new ThreadedImageView(context);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        img.initFillHorizontal(null, null, 170);
        img.setImageUrl(featuredUrl);
      
        featureHeader.addView(img);
        
        hasFeatured = true;
        
        lv = ViewBuilder.listViewWithHeaderAndFooter(lv, listAdapter, featureHeader, footerView, true, true);
      }
      
      // The footer starts detached; newsReady adds it back only when more pages remain.
      removeMoreButton();
      
      lv.setOnScrollListener(this);
  }
  
  /**
   * footerAttached keeps each add and remove from running twice on the ListView.
   */
  public void addMoreButton() {
    if (!footerAttached) {
      lv.addFooterView(footerView);
      footerAttached = true;
    }
  }
  
  public void removeMoreButton() {
    if (footerAttached) {
      lv.removeFooterView(footerView);
      footerAttached = false;
    }
  }

  public void getNews(boolean isFresh, boolean isRefresh) {
    DataAccess dao = DataAccess.getInstance();
    
    // Refresh resets to page 1 and fetches, so setItems clears the old rows. Later pages or a
    // fresh request fetch currPage. Only page 1 without isFresh reuses the parent's model and
    // calls onDataReady directly, so every path ends in newsReady or error.
    if (isRefresh) {
      currPage = 1;
      url = confMan.getNewsUrl(currPage, categoryId);
      isResuming = true;
      dao.getData(url, isFresh, AppSections.NEWS, this, 60000L);
    } else if (currPage > 1 || isFresh) {
      url = confMan.getNewsUrl(currPage, categoryId);
      isResuming = true;
      dao.getData(url, isFresh, AppSections.NEWS, this, 60000L);
    } else if (currPage == 1) {
      newsModel = newsParent.getNewsDataModel();
      isResuming = true;
      onDataReady(newsModel);
    }
  }
  
  /**
   * Defers to the parent tab activity's background setting
   */
  @Override
  public boolean hasBackgroundImage() {
      return newsParent.hasBackgroundImage();
  }
  
  public boolean hasFeatured() {
    return this.hasFeatured;
  }
  
  @Override
  protected void onPause() {
      super.onPause();
      listAdapter.recycleBitmaps();
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    
    if (initialized) {
      // Rebinds the rows whose bitmaps were recycled on pause; the pages already loaded stay.
      listAdapter.notifyDataSetChanged();
    } else {
      // Marks the first load as in flight, so More and parent refreshes are ignored until
      // newsReady clears it.
      isResuming = true;
    }
  }
  
  @Override
  public void onLowMemory() {
      Logger.logi(TAG, StringHelper.build("onLowMemory() callback for -> ", getClass().getSimpleName()));
      super.onLowMemory();
      listAdapter.recycleBitmaps();
  }

  /**
   * Network callback
   */
  @Override
  public void onDataError(Exception e) {
      handler.post(error);
  }
  
  /**
   * Network callback
   */
  @Override
  public void onDataReady(Object data) {
      this.newsModel = (NewsModel) data;
      handler.post(newsReady);
  }
  
  /**
   * Set visibility state of progress view 
   * @param visible
   */
  private void progressVisibility(boolean visible) {
    // The action bar spinner always follows the argument. The large progress view changes only
    // before the first load or while a request is in flight.
    newsParent.updateActionBarProgress(visible);
    if (!initialized || isResuming) {
      if (visible) {
        progress.setVisibility(View.VISIBLE);
      } else {
        progress.setVisibility(View.GONE);
      }
    }
  }
  
  /**
   * Adapter used to populate the news list
   */
  private class NewsListAdapter extends AbstractListAdapter {
    private BitmapManager bitmapMgr;

    public NewsListAdapter(NewsList activity) {
      super(activity.getApplicationContext());
    }
    
    /**
     * In addition to standard call, set additional functionality such as:
     * - Show preview on comment bubble click
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        FullAvatarRowViewHolder holder;
        
        try {
            // The parent's BitmapManager is looked up once. If News is not registered in GROUP,
            // the NullPointerException is logged and thumbnails are not loaded.
            if (bitmapMgr == null) {
                bitmapMgr = ((News) News.GROUP.get(News.TAG)).getBitmapManager();
            }
        } catch (NullPointerException e) {
            Logger.loge(NewsList.TAG, e.toString());
        }
        
        if (rowView == null) {
            holder = new FullAvatarRowViewHolder();
            rowView = makeView(parent, holder);
        } else {
            holder = (FullAvatarRowViewHolder) rowView.getTag();
            
            // A recycled row still holds the old thumbnail, so it is hidden and the spinner shown
            // until the new image finishes.
            holder.avatar.setImageVisible(View.INVISIBLE);
            holder.avatar.setProgressVisibility(View.VISIBLE);
        }
        
        DataRow row = items.get(position);
        
        String val = row.getValue("thumbnail");
        BitmapManager.Parameters params = new BitmapManager.Parameters(val, holder.avatar.getImageView());
        params.roundedCorner = 7.0f;
        params.size = new Point(65, 65);
        
        if (bitmapMgr != null) {
          final FullAvatarRowViewHolder avatarHolder = holder;
          
          // When loading finishes, a weak reference to the bitmap is recorded in the adapter's
          // bitmaps list and the row's spinner is hidden.
          params.imageFinished = new Runnable() {
            public void run() {
              bitmaps.add(new WeakReference<>(avatarHolder.avatar.getBitmap()));
              avatarHolder.avatar.setProgressVisibility(View.INVISIBLE);
            }
        };
          
          bitmapMgr.loadBitmap(params);
        }
        
        ViewBuilder.rtlText(ViewBuilder.titleText(holder.title, row.getValue("title")));
        ViewBuilder.rtlText(ViewBuilder.bodyText(holder.body, row.getValue("description")));
        holder.body.setMaxLines(4);
        holder.timeago = ViewBuilder.rtlText(ViewBuilder.timeAgoText(holder.timeago, DateUtil.getTimeElapsed(row.getValue("pub_date"))));
        
        val = row.getValue("total_comments");
        // The comment bubble opens the same preview as a row click, using the row's own adapter
        // position.
        ViewBuilder.commentBubble(holder.commentControl, val, new PreviewRunnable(position));
        
        ViewBuilder.listViewRow(rowView, position, NewsList.this.hasBackgroundImage(), null);
        
        return rowView;
    }
    
    private View makeView(ViewGroup parent, FullAvatarRowViewHolder holder) {
        View rowView = mInflater.inflate(R.layout.full_avatar_row, parent, false);
          
        holder.body = (TextView) rowView.findViewById(R.id.body);
        holder.title = (TextView) rowView.findViewById(R.id.title);
        holder.timeago = (TextView) rowView.findViewById(R.id.timeago);
        holder.avatar = (ThreadedImageView) rowView.findViewById(R.id.avatar);
        holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.avatar.init(null, null, 65, 65);
        holder.commentControl = (RelativeLayout) rowView.findViewById(R.id.comment_bubble_control);
        rowView.setTag(holder);
        
        return rowView;
    }
    
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long itemId) {
      // With a featured header, position 0 is the header, so item positions shift by one; for
      // example, list position 3 previews item 2. A header click at position 0 falls through and
      // previews item 0.
      if (NewsList.this.hasFeatured() && position > 0) {
        new PreviewRunnable(position - 1).run();
      } else {
        new PreviewRunnable(position).run();
      }
    }
    
    public void setItems(NewsModel data, String newsType, int page) {
      // Rows come from the model for this news type only.
      List<DataRow> rows = data.getNewsType(newsType);
      
      if (page == 1) {
        items.clear();
      }
      
      for (DataRow item : rows) {
        items.add(item);
      }
      
      this.notifyDataSetChanged();
    }

    public class PreviewRunnable implements Runnable {
      private int position;
      
      public PreviewRunnable(int position) {
        this.position = position;
      }
      
      public void run() {
        DataRow row = items.get(position);
        String guid = row.getValue("guid");

        // Items without a guid open nothing. Otherwise NewsPreview gets the row's id, guid and
        // type and the list's title.
        if (!Utils.isEmpty(guid)) {
          // Put together information required by NewsPreview
          Intent intent = new Intent(NewsListAdapter.this.context, NewsPreview.class);
          intent.putExtra(IntentExtras.get("id"), row.getValue("id"));
          intent.putExtra(IntentExtras.get("guid"), guid);
          intent.putExtra(IntentExtras.get("title"), NewsList.this.title);
          intent.putExtra(IntentExtras.get("newsType"), row.getValue("type"));

          NewsList.this.startActivity(intent);
        }
      }
    }
  }
  
  /**
   * Read by the parent's refresh listener, which skips the reload while a request is in flight.
   */
  public boolean isResuming() {
    return isResuming;
  }
}
