/*
 * Shows photos one at a time in a swipeable gallery, starting at the photo whose guid came in the
 * launch extras. The action bar offers slideshow, comments and share, plus favorite outside the
 * fan wall and tour photos. getPhotos loads tour photos, fan-wall comments or category photos
 * through DataAccess; onDataReady stores the rows, looks up the start index by guid and posts
 * photosReady, which fills the adapter, selects that index and fades the controls out a second
 * later. Each selection copies the row's id into guid and updates the menu listeners through
 * updateActionBarMenuParams, which only touches listeners that onCreateOptionsMenu has already
 * built. Taps toggle the action bar and caption, and the slideshow advances every four seconds
 * through a self-rescheduling Runnable on handler.
 */
package com.zalralor.app_1261;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActionBar;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.events.OnItemSelectedAdapter;
import com.zalralor.framework.AbstractFragmentActivity;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.LockedContentManager;
import com.zalralor.helpers.PhotosHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.ShareActionHelper;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.CommentsModel;
import com.zalralor.models.DataRow;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.models.PhotosModel;
import com.zalralor.models.TourPhotosModel;
import com.zalralor.userActions.MoroActionListener;
import com.zalralor.userActions.OnFavoriteClickListener;
import com.zalralor.userActions.OnShareClickListener;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.userActions.OnUserActionLiked;
import com.zalralor.views.GalleryImageView;
import com.zalralor.views.MoroGallery;

import java.util.ArrayList;
import java.util.List;

/**
 * The two callbacks it implements forward successful likes and comment posts to the share
 * listener.
 */
public class PhotosGallery extends AbstractFragmentActivity implements OnUserActionLiked,
																	   OnUserActionCommentPost {
	public static final String TAG = PhotosGallery.class.getName();
	private LayoutInflater mInflater;
	private List<DataRow> photos = new ArrayList<DataRow>();
    private MoroGallery gallery;
    private PhotosGalleryAdapter galleryAdapter;
    private RelativeLayout progress;
    private OnPhotoCommentClickListener commentClickListener;
    private MoroMenuItem commentItem;
    private OnFavoriteClickListener favoriteClickListener;
    private MoroMenuItem favoriteItem;
    private OnShareClickListener shareClickListener;
    private Animation inAnim;
    private Animation outAnim;
    private Animation photoInAnim;
    private String initiator;
    /**
     * Null until data arrives; it then holds the index getItemIndex finds for the starting guid.
     */
    private Integer selectedIdx;
    /**
     * Switched to fanwall in onCreateOptionsMenu for the fan-wall initiator;
     * OnPhotoCommentClickListener branches on it and passes it on.
     */
    private String commentType = "photos";
    /**
     * Part of the favorite preference key and given to the favorite listener, so both refer to the
     * same stored flag.
     */
    private String controller = "PhotoViewController";
    /**
     * Starts as the guid from the launch extras and is overwritten on each selection, so comment,
     * share and favorite act on the photo now shown.
     */
    private String guid;
    private String showId;
    /**
     * Flipped after every selection callback; see OnPhotoItemSelectedListener.
     */
    private boolean skipListener = false;
    private PreferenceManager prefMan;
    private LockedContentManager lockedMan;
    private int sortingType;
    
    /**
     * Decides the play or pause icon when the menu is rebuilt, and whether slideShow schedules
     * another step.
     */
    private boolean isSlideShowPlaying = false;
    
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before super.onCreate and setContentView. Overlay
		// mode lets the action bar float over the photo, so hiding it does not resize the gallery.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photos_gallery);
        
        if (mInflater == null) {
        	mInflater = LayoutInflater.from(context);
        }
        
        lockedMan = LockedContentManager.getInstance();
        
        inAnim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        outAnim = AnimationUtils.loadAnimation(context, R.anim.fade_out);

        progress = (RelativeLayout) findViewById(R.id.progress_component_large);

        // extras is read without a null check, so this activity must be started with extras.
        guid = extras.getString(IntentExtras.get("guid"));
        initiator = extras.getString(IntentExtras.get("initiator"));
        showId = extras.getString(IntentExtras.get("showId"));
        // Bundle.getInt gives 0 when the extra is absent.
        sortingType = extras.getInt(IntentExtras.get("sortingType"));

        gallery = (MoroGallery) findViewById(R.id.gallery);
        
        gallery.setOnItemSelectedListener(new OnPhotoItemSelectedListener());
        galleryAdapter = new PhotosGalleryAdapter();
        // Images come from each row's fullsize value; captions come from body on the fan wall and
        // from caption elsewhere.
        galleryAdapter.setImageUrlKey("fullsize");
        galleryAdapter.setCaptionKey(getCaptionKey());
        
        gallery.setAdapter(galleryAdapter);
        gallery.setOnItemClickListener(new OnPhotoItemClickListener());
        
        photoInAnim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        
        configActionBar(context.getString(R.string.photos), true);
        
        // Runs last because it reads initiator and showId, taken from the extras above.
        getPhotos();
	}
	
	/**
	 * Points guid, the comment button count, the favorite icon and the share data at the given
	 * row. Each part runs only once its listener and item exist, which is after
	 * onCreateOptionsMenu.
	 */
	private void updateActionBarMenuParams(DataRow photo) {
        
		String comments = "";
		
        // Tour photo rows carry their identifier under id and other rows under guid; a missing
        // comments value becomes an empty string.
        if (Utils.isEqual(initiator, AppSections.TOUR_PHOTOS)) {
        	guid = photo.getValue("id");
    		comments = photo.getValue("comments") == null ? "" : photo.getValue("comments");
	    }
	    else {
	    	guid = photo.getValue("guid");
	    	comments = photo.getValue("comments") == null ? "" : photo.getValue("comments");
	    }
        
        if (commentClickListener != null && commentItem != null) {
        	// A fresh button is inflated each time and set as the action view, so the count shown
        	// belongs to this row.
        	LinearLayout commentButton = (LinearLayout) mInflater.inflate(R.layout.action_bar_comment_button, null);
        	commentButton.setOnClickListener(commentClickListener);
            TextView commentCount = (TextView) commentButton.findViewById(R.id.count);
            // An empty count leaves the label blank instead of formatting it.
            if (Utils.isEmpty(comments))
            	commentCount.setText("");
            else  
            	commentCount.setText(StringHelper.formatCount(comments));
            commentItem.getMenuItem().setActionView(commentButton);
        }
        
        if (favoriteClickListener != null && favoriteItem != null) {
	        favoriteClickListener.setItemId(guid);
	        // Built from the same parts, in the same order, as the key in onCreateOptionsMenu, so
	        // the icon follows the flag stored for this guid.
	        String favKey = StringHelper.build("favortie", "_", controller, "_", guid);
	        if (prefMan.getBooleanPreference(favKey)) {
	        	favoriteItem.getMenuItem().setIcon(ThemeManager.getColoredBitmap(R.drawable.ab_favorite_icon, true));
	        }
	        else {
	        	favoriteItem.getMenuItem().setIcon(R.drawable.ab_favorite_icon);
	        }
	        
        }

        
        // The share listener is kept across menu rebuilds, so the item id, title, body and
        // fullsize image URL set here stay until the next selection.
        if (shareClickListener != null) {
    		String caption = photo.getValue(getCaptionKey());
    		
        	shareClickListener.setItemId(guid);
    		shareClickListener.setItemTitle(caption);
    		shareClickListener.setMessageBody(ShareActionHelper.makeShareEmailBody(context.getString(R.string.photo)));
        	String val = photo.getValue("fullsize"); 
        	shareClickListener.setImageUrl(val);

        }
    }
	
	/**
	 * Only for the unlock initiator: when the row at selectedIdx is marked hidden with 1 and guid
	 * is not empty, it asks the locked-content manager to unlock it in the photos section, using
	 * the row's group and method.
	 */
	private void checkForUnlock() {
	    if (Utils.isEqual(initiator, "unlock")) {
	        DataRow row = photos.get(selectedIdx);
	        if (!Utils.isEmpty(guid)  && row.getValue("hidden").equals("1")) {
	            lockedMan.unlockItem(guid, row.getValue("unlock_group_id"), AppSections.PHOTOS, row.getValue("unlock_method"));
	        }
	    }
	}
	
    /**
     * Chooses the source from initiator: the show's photos for tour photos, the band's fan-wall
     * comment list with the received sortingType, and otherwise the category's photos. Each
     * request names its section and passes this activity as the callback.
     */
    private void getPhotos() {
    	progress.setVisibility(View.VISIBLE);
    	DataAccess dao = DataAccess.getInstance();
    	String url;
    	
    	if (Utils.isEqual(initiator, AppSections.TOUR_PHOTOS)) { 
			url = confMan.getShowPhotosUrl(showId);
			dao.getData(url, false, AppSections.TOUR_PHOTOS, this);
		}
    	else if (Utils.isEqual(initiator, AppSections.FAN_WALL)) { 
			url = confMan.getCommentsUrl("fanwall", confMan.getBandId(), "0", sortingType);
			dao.getData(url, false, AppSections.FAN_WALL, this);
		}
    	else { 
			url = confMan.getPhotosUrl(categoryId);
			dao.getData(url, false, AppSections.PHOTOS, this);
		}
    }

    @Override
    public void onDataReady(Object data) {
    	if (data instanceof TourPhotosModel) {
    		TourPhotosModel dataModel = (TourPhotosModel) data;
    		photos = dataModel.getData();
    		// getItemIndex looks up the starting guid, so the gallery can open on the photo tapped
    		// earlier.
    		selectedIdx = dataModel.getItemIndex(guid);
    	}
    	else if (data instanceof PhotosModel) {
    		PhotosModel photosModel = (PhotosModel) data;
    		photos = photosModel.getData();
    		selectedIdx = photosModel.getItemIndex(guid);
    	}
    	else if (data instanceof CommentsModel) {
    		CommentsModel commentsModel = (CommentsModel) data;
    		photos = commentsModel.getData();
    		selectedIdx = commentsModel.getItemIndex(guid);
    	}

        // Posted for any data; an unrecognised type leaves photos and selectedIdx as they were.
        handler.post(photosReady);
    }

    private Runnable photosReady = new Runnable() {
        public void run() {
            // Runs before setItems and reads the row at selectedIdx.
            checkForUnlock();
            galleryAdapter.setItems(photos);
            // Jumps without animation; with no index found, the gallery keeps its default
            // selection.
            if (selectedIdx != null) {
                gallery.setSelection(selectedIdx, false);
            }
            progress.setVisibility(View.GONE);
            // From here on, the selection listener also adjusts the controls; selections made
            // while loading only update guid and the menu.
            initialized = true;
            
            // One second after loading, the action bar and caption fade out and the adapter
            // records the controls as off; the user's wish flag is left as it was.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                        hideControls(false);
                        galleryAdapter.setControlsOn(false);

                }
                
        }, 1000);
        }
    };

    @Override
    public void onDataError(Exception e) {
    	handler.post(error);
    }

    /**
     * Only hides the spinner; the gallery stays as it was.
     */
    private Runnable error = new Runnable() {
        public void run() {
            progress.setVisibility(View.GONE);
        }
    };
    
    private class OnPhotoItemSelectedListener extends OnItemSelectedAdapter {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                int position, long id) {
        	// Handled only while skipListener is false. The flip at the end means a handled call
        	// makes the next one ignored, and an ignored call makes the next one handled.
        	if (!skipListener) {
	        	// The adapter's views are expected to be GalleryImageView; the adapter keeps this
	        	// one as the current view for caption changes.
	        	GalleryImageView current = (GalleryImageView) view;
	        	galleryAdapter.setCurrentView(current);
	        	DataRow row = photos.get(position);
	        	
	        	if (Utils.isEqual(initiator, AppSections.TOUR_PHOTOS)) {
	        		guid = row.getValue("id");
	    	    }
	    	    else {
	    	    	 guid = row.getValue("guid");
	    	    }
	    	    updateActionBarMenuParams(row);
	        	
	            if (initialized) {
	            	boolean locked = PhotosHelper.isLocked(row);
	            	boolean userWantsShown = galleryAdapter.isUserWantsControlsOn();
	            	boolean nowOn = galleryAdapter.isControlsOn();
	            	
	            	// && binds tighter than ||, so this reads locked || (!userWantsShown &&
	            	// nowOn). A locked photo hides the controls at once. An unlocked photo shows
	            	// them when the user wants them and they are off. Other cases leave them as
	            	// they are.
	            	if (locked || !userWantsShown && nowOn) {
	            		hideControls(true);
	            		galleryAdapter.setControlsOn(false);
	        		}
	            	else if (userWantsShown && !nowOn) {
            			showControls(true);
            			galleryAdapter.setControlsOn(true);
	            	}
	            }
        	}
        	skipListener = !skipListener;

        }

    }

    private class OnPhotoItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {

            DataRow row = photos.get(position);
            
            // Taps on unlocked photos toggle the controls; locked rows go to the adapter instead.
            if (!PhotosHelper.isLocked(row)) {
                fadeControlsOnClick.run();
            }
		    else {
		        galleryAdapter.handleLockedItem(row);
		    }
        }

    }

    private Runnable fadeControlsOnClick = new Runnable() {

        @Override
        public void run() {
            // Toggles the controls with a fade and records the outcome. Showing sets the wish flag
            // true and hiding sets it false, which the selection listener consults on the next
            // swipe.
            boolean onNow = galleryAdapter.isControlsOn();
            boolean userWantsShown = false;
            
            if (onNow) {
                hideControls(false);
            }
            else {
                showControls(false);
                userWantsShown = true;
            }
            
            galleryAdapter.setControlsOn(!onNow);
            galleryAdapter.setUserWantsControlsOn(userWantsShown);
            
        }
    };

	
	/**
	 * immediately skips the fade. The caption becomes INVISIBLE, keeping its space, and is skipped
	 * when no view is current yet.
	 */
	private void hideControls(boolean immediately) {
	    ActionBar ab = getSupportActionBar();
	    if (immediately) {
            ab.hide();
        }
        else {
	        ab.hide(outAnim);
        }
        
        GalleryImageView currentView = galleryAdapter.getCurrentView();
        if (currentView != null) {
            TextView caption = currentView.getCaptionTextView();
            caption.setVisibility(View.INVISIBLE);
            if (!immediately) {
                caption.startAnimation(outAnim);
            }
        }

	}
	
	private void showControls(boolean immediately) {
	    ActionBar ab = getSupportActionBar();
	    if (immediately) {
	        ab.show();
	    }
	    else {
	        ab.show(inAnim);
	    }
	    
        GalleryImageView currentView = galleryAdapter.getCurrentView();
        if (currentView != null) {
            // Uses the gallery's selected position, and shows the caption only when that row has
            // text under the caption key.
            String captionVal = photos.get(gallery.getSelectedItemPosition()).getValue(getCaptionKey());
            if (!Utils.isEmpty(captionVal)) {
                TextView caption = currentView.getCaptionTextView();
                caption.setVisibility(View.VISIBLE);
                if (!immediately) {
                    caption.startAnimation(inAnim);
                }
            }
        }
	    
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is rebuilt from scratch each time, so items from an earlier build are not
		// duplicated.
		menu.clear();
		
		// Created here; updateActionBarMenuParams reads it only through the favorite branch, whose
		// listener is created further down this method.
		if (prefMan == null) {
    		prefMan = new PreferenceManager();
        }
		
		if (Utils.isEmpty(guid)) {
        	guid = extras.getString(IntentExtras.get("guid"));
        }
		
		// initiator is read from extras again, and FAN_WALL switches commentType.
		initiator = extras.getString(IntentExtras.get("initiator"));
		
		if (Utils.isEqual(initiator, AppSections.FAN_WALL)) {
			commentType = "fanwall";
		}
		
		if (mInflater == null) {
        	mInflater = LayoutInflater.from(context);
        }
        

		int playResId;
		// The play item's icon follows isSlideShowPlaying, so a rebuild during a slideshow still
		// shows pause.
		if (isSlideShowPlaying)
			playResId = R.drawable.ab_pause_icon;
		else
			playResId = R.drawable.ab_play_icon;

    	MoroMenuItem item = new MoroMenuItem(getString(R.string.play), playResId, new OnSlideShowClickListener());
    	menuHelper.addMenuOption(menu, item);
    	
    	// A new comment listener and item are made on each build; updateActionBarMenuParams later
    	// swaps the item's action view for one showing the count.
    	commentClickListener = new OnPhotoCommentClickListener();
    	commentItem = new MoroMenuItem(getString(R.string.comment), R.drawable.ab_comment_icon, commentClickListener);
        
    	LinearLayout commentButton = (LinearLayout) mInflater.inflate(R.layout.action_bar_comment_button, null);
    	commentButton.setOnClickListener(commentClickListener);
    	commentItem.setView(commentButton);
    	
    	menuHelper.addMenuOption(menu, commentItem);
    	
		// Created only once, with the guid known at the time, and kept across rebuilds.
		if (shareClickListener == null) {
			shareClickListener = new OnShareClickListener(guid, null);
			shareClickListener.setAddSave(true);
		}
    	
        MoroMenuItem shareItem = new MoroMenuItem(getString(R.string.share), R.drawable.ab_share_icon, shareClickListener);
        menuHelper.addMenuOption(menu, shareItem);
        
        // Fan wall and tour photos get no favorite item.
        if (!Utils.isEqual(initiator, AppSections.FAN_WALL) && !Utils.isEqual(initiator, AppSections.TOUR_PHOTOS)) {
	        String favKey = StringHelper.build("favortie", "_", controller, "_", guid);
	        favoriteClickListener = new OnFavoriteClickListener(guid, controller, null);
	        
	        if (prefMan.getBooleanPreference(favKey)) {
	        	favoriteItem = new MoroMenuItem(getString(R.string.favorite), ThemeManager.getColoredBitmap(R.drawable.ab_favorite_icon, true), favoriteClickListener);	        	
	        }
	        else {
	        	favoriteItem = new MoroMenuItem(getString(R.string.favorite), R.drawable.ab_favorite_icon, favoriteClickListener);
	        }
	        
	        menuHelper.addMenuOption(menu, favoriteItem);
        }
		
		return super.onCreateOptionsMenu(menu);
	}
	
    private class OnPhotoCommentClickListener extends MoroActionListener {

        @Override
        public void execute() {
        	Intent intent;

        	// Fan-wall rows open their replies, using the selected row's guid as comment id and
        	// its item_id. Other photos open the comment list for guid with a header.
        	if ("fanwall".equals(commentType)) {
	        	intent = new Intent(PhotosGallery.this.context, CommentsReplies.class);
	        	DataRow row = photos.get(gallery.getSelectedItemPosition());
	            String commentId = row.getValue("guid");
	            String itemId = row.getValue("item_id");
	            intent.putExtra(IntentExtras.get("commentId"), commentId);
	            intent.putExtra(IntentExtras.get("itemId"), itemId);
	            intent.putExtra(IntentExtras.get("sortingType"), sortingType);
	        }
        	else {
		        intent = new Intent(AppContext.get(), Comments.class);
		        intent.putExtra(IntentExtras.get("displayHeader"), true);
		        intent.putExtra(IntentExtras.get("guid"), guid);
        	}
        	intent.putExtra(IntentExtras.get("comment_type"), commentType);
	        startActivity(intent);
        }

    }
    
    private class OnSlideShowClickListener extends MoroActionListener {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
        	// The icon is chosen from the flag as it is when tapped: tapping while playing sets
        	// play, otherwise pause.
        	if (isSlideShowPlaying) {
				item.setIcon(R.drawable.ab_play_icon);
        	}
        	else {
				item.setIcon(R.drawable.ab_pause_icon);
        	}
        	return super.onMenuItemClick(item);
        }
    	
		@Override
		public void execute() {
			// Stopping clears the flag and drops the step already queued, so playing again starts
			// one chain only.
			if (isSlideShowPlaying) {
				isSlideShowPlaying = false;
				PhotosGallery.this.handler.removeCallbacks(incrementGallery);
			}
			else {
				isSlideShowPlaying = true;
				slideShow();
			}
			
			
		}
		
    }
    

	@Override
	public void onLikedSuccess(String serverResponse) {
		// Successful likes and comment posts are passed to the share listener with their action
		// name, and with the comment body for comments.
		shareClickListener.execute("like");
	}

	@Override
	public void onCommentPostedSuccessfully(String commentBody) {
		shareClickListener.execute("comment", commentBody);
	}

    private String getCaptionKey() {
        return (Utils.isEqual(initiator, AppSections.FAN_WALL)) ? "body"
        														: "caption";
    }
    
    private Runnable incrementGallery = new Runnable() {
		@Override
		public void run() {
			
			// Steps to the next photo and wraps to the first. With 5 photos and position 4
			// selected, 5 is not below 5, so the selection goes to 0. slideShow then queues the
			// next step only while playing.
			int currentPosition = gallery.getSelectedItemPosition() + 1;
			gallery.startAnimation(photoInAnim);
			if (currentPosition < gallery.getCount()) {
				gallery.setSelection(currentPosition);
			}
			else {
				gallery.setSelection(0);
			}
			slideShow();
		}
    	
    };

    /**
     * Each step is queued 4000 ms ahead; once the flag is false, nothing new is queued and the
     * chain ends.
     */
    private void slideShow() {
    	if (isSlideShowPlaying)
			handler.postDelayed(incrementGallery, 4000);
    }
	
}
