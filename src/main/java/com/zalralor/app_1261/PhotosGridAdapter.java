/*
 * Feeds a photo grid of square thumbnail cells, sized from the screen width and a column count
 * that depends on orientation. setItems resolves each row's cached image path on a background
 * thread and appends it to a list that getCount reads, so the grid grows as paths arrive; it is
 * refreshed every ten items and once at the end. Posts go through a Handler made in the
 * constructor, so the refreshes, the delayed hiding of the progress view and the optional callback
 * run on that thread. Locked rows show the lock icon over their darkened thumbnail.
 */
package com.zalralor.app_1261;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.ImageAccess;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.PhotosHelper;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotosGridAdapter extends BaseAdapter {

  public static final String TAG = PhotosGridAdapter.class.getName();

  public static final int PHOTOS_GRID_COL = 3;
  public static final int PHOTOS_GRID_COL_HOR = 5;

  private BitmapDrawable lockIcon;

  private List<DataRow> photos;
  private List<String> cachedBitmapPath;
  /**
   * Created on the constructing thread, which therefore needs a Looper; every result from the
   * worker is posted through it.
   */
  private Handler handler;
  private Context context;
  private Runnable callback;
  private RelativeLayout progress;
  private int displayWidth;
  /**
   * Defaults to 0, so the portrait grid is used until setOrientation sets landscape.
   */
  private int orientation;

  public PhotosGridAdapter(Context context, Runnable callback, RelativeLayout progress) {
    handler = new Handler();
    photos = new ArrayList<DataRow>();
    cachedBitmapPath = new ArrayList<String>();
    displayWidth = Utils.getDeviceWidth(AppContext.get());

    this.context = context;
    this.callback = callback;
    this.progress = progress;

    // The fields are assigned before this check, but a null context or progress still makes
    // construction fail.
    if (context == null || progress == null)
      throw new RuntimeException("The params 'progress' and 'context' cannot be null.");
  }

//----------------------------------------------------------------------------
//  Methods
//----------------------------------------------------------------------------
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View v = null;

    // Cell width is the screen width minus the gaps between columns, split evenly. Portrait on 720
    // px gives (3-1)*10 = 20 and 700 / 3 = 233 px; landscape on 1280 px gives (5-1)*7 = 28 and
    // 1252 / 5 = 250 px.
    final int numCol, horizontalSpacingTotal;
    // Get correct grid info based on device orientation
    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
      numCol = PHOTOS_GRID_COL_HOR;
      horizontalSpacingTotal = (numCol - 1) * 7;
    } else {
      numCol = PHOTOS_GRID_COL;
      horizontalSpacingTotal = (numCol - 1) * 10;
    }

    final int winWidth = displayWidth - horizontalSpacingTotal;
    final int imageWidth = winWidth / numCol;

    // An empty text view stands in while no rows are loaded.
    if (photos.isEmpty()) {
      v = new TextView(context);
    } else {
      DataRow row = photos.get(position);
      ImageView iv = null;
      // A recycled TextView placeholder cannot serve as a cell, so a new sized ImageView is made.
      // A reused ImageView has its old bitmap cleared first.
      if (convertView == null || convertView instanceof TextView) {
        iv = new ImageView(context);
        iv.setLayoutParams(new AbsListView.LayoutParams(imageWidth, imageWidth));
        iv.setAdjustViewBounds(false);
      } else {
        iv = (ImageView) convertView;
        iv.setImageBitmap(null);
      }

      // CENTER_CROP fills the square cell; configureLockedView switches locked cells to CENTER.
      iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
      if (PhotosHelper.isLocked(row))
        configureLockedView(iv, position);
      else
        iv.setImageBitmap(ImageAccess.getInstance().getImageByCachePath(cachedBitmapPath.get(position)));

      v = iv;
    }

    return v;
  }

  @Override
  public int getCount() {
    // Counts resolved paths rather than rows, so only cells whose path the worker has already
    // added are shown.
    return cachedBitmapPath.size();
  }

  @Override
  public Object getItem(int position) {
    // Returns the cached path for the position, or null when that position has no path yet.
    Object o = null;
    try {
      o = cachedBitmapPath.get(position);
    } catch (Exception e) {
    }
    return o;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  public void setOrientation(int orientation) {
    this.orientation = orientation;
    // Refresh the display width for the new orientation
    displayWidth = Utils.getDeviceWidth(AppContext.get());
  }

  /**
   * Sets the thumbnail under a black layer with alpha 235 as the background, and the lock icon,
   * loaded once, as the centred image.
   */
  private void configureLockedView(ImageView iv, int position) {
    BitmapDrawable bd = new BitmapDrawable(ImageAccess.getInstance().getImageByCachePath(cachedBitmapPath.get(position)));
    ShapeDrawable shape = new ShapeDrawable(new RectShape());
    shape.getPaint().setColor(Color.BLACK);
    shape.setAlpha(235);
    if (lockIcon == null)
      lockIcon = (BitmapDrawable) context.getResources().getDrawable(R.drawable.lock_icon);

    Drawable[] drawables = {bd, shape};
    LayerDrawable ld = new LayerDrawable(drawables);

    iv.setBackgroundDrawable(ld);
    iv.setScaleType(ImageView.ScaleType.CENTER);
    iv.setImageDrawable(lockIcon);
  }

  public void setItems(List<DataRow> newPhotos) {
    photos.clear();
    photos.addAll(newPhotos);
    // A new list for each call: a worker still running from an earlier call fills its own list,
    // and the worker reads its own copy of the rows.
    cachedBitmapPath = Collections.synchronizedList(new ArrayList<String>());
    final List<String> paths = cachedBitmapPath;
    final List<DataRow> rows = new ArrayList<DataRow>(newPhotos);

    final ImageAccess images = ImageAccess.getInstance();

    ThreadFactory.newThread(new Runnable() {
      @Override
      public void run() {
        // With no rows, the progress view is still hidden through allImagesReady.
        int cnt = rows.size();
        if (cnt == 0)
          handler.post(allImagesReady);
        for (int i = 0; i < cnt; i++) {
          String img;
          DataRow row = rows.get(i);

          // Uses the thumbnail's cached path and falls back to a resized variant of the fullsize
          // url when the thumbnail has none.
          img = images.getImagePath(row.getValue("thumbnail"));
          if (Utils.isEmpty(img))
            img = useFullsize(row.getValue("fullsize"));

          paths.add(img);

          // Refreshes after items 0, 10, 20 and so on, so the grid fills in steps while paths are
          // resolved.
          if (i % 10 == 0)
            handler.post(imagesReady);

          if (i == cnt - 1)
            handler.post(allImagesReady);
        }
        // Posted after the final refresh, so the callback runs once the list holds every path.
        if (callback != null)
          handler.post(callback);
      }
    }, StringHelper.build(TAG, "->", "setItems()")).start();
  }

  // Rewrites the fullsize url into its 100px cropped variant
  private String useFullsize(String fullpath) {
    String[] tokens = fullpath.split("/");
    tokens[4] = "100";
    tokens[5] = "c";
    StringBuffer newUrl = new StringBuffer();
    int ct = 0;
    for (String token : tokens) {
      if (ct++ > 0)
        newUrl.append("/");

      newUrl.append(token);
    }
    return ImageAccess.getInstance().getImagePath(newUrl.toString());
  }

  /**
   * Hides the progress view; allImagesReady schedules it for 500 ms after the last refresh.
   */
  private Runnable delayedProgressOff = new Runnable() {
    @Override
    public void run() {
      progress.setVisibility(View.GONE);
    }
  };

  private Runnable imagesReady = new Runnable() {
    @Override
    public void run() {
      notifyDataSetChanged();
    }
  };

  private Runnable allImagesReady = new Runnable() {
    @Override
    public void run() {
      notifyDataSetChanged();
      handler.postDelayed(delayedProgressOff, 500);
    }
  };
}
