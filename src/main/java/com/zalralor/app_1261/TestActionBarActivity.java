/*
 * Test screen with a placeholder layout whose action bar holds comment, share, favorite, info and
 * like actions. onCreateOptionsMenu builds every action from the same item id, parent id, type and
 * controller values and keeps the comment and share listeners in fields. Of the user-action
 * callbacks, only a successful like does anything: it starts sharing. onActivityResult goes back
 * to the comment listener, either to carry on after a login or to pass it the path of a chosen
 * picture.
 */
package com.zalralor.app_1261;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.Menu;

import com.actionbarsherlock.internal.app.ActionBarImpl;
import com.zalralor.framework.AbstractFragmentActivity;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.LikeActionHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.userActions.MoroActionListener;
import com.zalralor.userActions.OnCommentClickListener;
import com.zalralor.userActions.OnFavoriteClickListener;
import com.zalralor.userActions.OnLikeClickListener;
import com.zalralor.userActions.OnShareClickListener;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.userActions.OnUserActionFavorite;
import com.zalralor.userActions.OnUserActionLiked;
import com.zalralor.userActions.OnUserActionSharing;

public class TestActionBarActivity extends AbstractFragmentActivity implements 
																	OnUserActionCommentPost ,
																	OnUserActionSharing, 
																	OnUserActionFavorite, 
																	OnUserActionLiked {
	/**
	 * Read for the stored favorite flag when the menu is built and for the login check in
	 * onActivityResult.
	 */
	private PreferenceManager prefMan;
	/**
	 * Kept as fields so onActivityResult and onLikedSuccess can reuse the listeners built with the
	 * menu; they stay null until onCreateOptionsMenu has run.
	 */
	private OnCommentClickListener commentClickListener;
	private OnShareClickListener shareClickListener;

	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
	    super.onCreate(savedInstanceState);
	    prefMan = new PreferenceManager();
	    setContentView(R.layout.dummy_layout);
	    configActionBar();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		String itemId = "";
		String parentId = "";
		String type = "";
		String controller = "";
		commentClickListener = new OnCommentClickListener(itemId, parentId, type, this);
		MoroMenuItem commentItem = new MoroMenuItem(getString(R.string.comment), R.drawable.ab_comment_icon, commentClickListener);
		menuHelper.addMenuOption(menu, commentItem);
		
		shareClickListener = new OnShareClickListener(itemId, this);
		MoroMenuItem shareItem = new MoroMenuItem(getString(R.string.share), R.drawable.ab_share_icon, shareClickListener);
		menuHelper.addMenuOption(menu, shareItem);
		
		MoroMenuItem favoriteItem;
		// Joins the literal, the controller and the item id with underscores; if the stored
		// boolean for that key is true, the favorite action gets the colored icon instead of the
		// plain drawable.
		String favKey = StringHelper.build("favortie", "_", controller, "_", itemId);
		if(prefMan.getBooleanPreference(favKey))
		{
			Drawable iconD = ThemeManager.getColoredBitmap(R.drawable.ab_favorite_icon, true);
			favoriteItem = new MoroMenuItem(getString(R.string.favorite), iconD, new OnFavoriteClickListener(itemId, controller, this));
		}
		else
		{
			favoriteItem = new MoroMenuItem(getString(R.string.favorite), R.drawable.ab_favorite_icon, new OnFavoriteClickListener(itemId, controller, this));
		}
    	menuHelper.addMenuOption(menu, favoriteItem);
    	
    	MoroMenuItem infoItem = new MoroMenuItem(getString(R.string.info), R.drawable.ab_info_icon, new OnInfoClickListener());
    	menuHelper.addMenuOption(menu, infoItem);
    	
    	OnLikeClickListener likeListener = new OnLikeClickListener(itemId, controller, this);
    	// This item gets no click listener of its own: its view comes from LikeActionHelper, which
    	// holds likeListener and handles the like from there.
    	MoroMenuItem likeItem = new MoroMenuItem(getString(R.string.like), R.drawable.ab_like_icon, null);
    	LikeActionHelper likeActionHelper = new LikeActionHelper(itemId, controller, likeListener);
		likeItem.setView(likeActionHelper.getView());
    	menuHelper.addMenuOption(menu, likeItem);
    	
	    return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onCommentPostedSuccessfully(String successMessage) 
	{
	}

	@Override
	public void onItemShared()  
	{
	}

	@Override
	public void onFavoriteSuccess(String successMessage)  
	{
	}

	@Override
	public void onLikedSuccess(String successMessage)  
	{
		// Uses the share listener built with the menu, so a successful like goes straight on to
		// sharing.
		shareClickListener.execute();
		
	}
	
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Marks this as the current activity before any listener is run again from a result.
		AppContext.setCurrentActivity(this);
		// Request codes other than these two are ignored.
		switch(requestCode)
		{
			case 207:
				// The listener is built with the options menu, which a recreated activity may not have yet.
				if(prefMan.isLoggedIn() && commentClickListener != null) //-- if user just logged in...
				{
					commentClickListener.execute();
				}
				break;
			case 118: //-- triggered when the user selects a picture.
				// Either null check can fail, e.g. when the picker is cancelled; in that case no
				// path is set.
				if(data != null && data.getData() != null && commentClickListener != null)
				{
					//-- set the picture path.
					commentClickListener.setUploadPictureUri(StringHelper.getRealPathFromURI(data.getData(), this));
				}
				break;	
		}
	}
    
	private class OnInfoClickListener extends MoroActionListener
	{
		@Override
		public void execute() 
		{
			// The support action bar is cast to ActionBarImpl so the indeterminate spinner can be
			// shown before the help screen starts.
			ActionBarImpl actionBar = (ActionBarImpl)getSupportActionBar();
			actionBar.setProgressBarIndeterminateVisibility(true);
			Intent intent = new Intent(context, TopUsersHelp.class);
			startActivity(intent);
		}
	}

}
