package com.zalralor.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.MenuItem;
import android.support.v4.view.SubMenu;
import android.view.Menu;
import android.widget.Toast;

import com.actionbarsherlock.R;
import com.zalralor.app_1261.UserAccount;
import com.zalralor.app_1261.UserSettings;
import com.zalralor.app_1261.home.Home;
import com.zalralor.app_1261.home.HomePro;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.userActions.OnShareClickListener;
import com.zalralor.views.MoroToast;

/**
 * Abstraction to handle menu functionality. Provided with specific strings or drawables it will generate menu items adding them to the provided menu.
 * 
 * 
 */
public class MenuHelper {
	
	public static final String TAG = MenuHelper.class.getName();
	
	/**
	 * Item ids checked in handleMenuOption(); they only act when the item is also in ROOT_GROUP.
	 */
	public static final int MENU_GENERAL_SETTINGS = 0;
	public static final int MENU_HOME = 1;
	public static final int MENU_SEARCH = 2;
	public static final int MENU_ACCOUNTS = 3;

	public static final int MENU_FLAG = 11;
	public static final int MENU_DELETE = 12;
	public static final int MENU_VIEW = 13;
	
	public static final int ROOT_GROUP = 1;
	
	private Context context;
	private ConfigurationManager confMan;
	
	//keep a reference to this singleton and instantiate it once.
	private static final MenuHelper INSTANCE = new MenuHelper();
	
	private MenuHelper() {
		context = AppContext.get();
		confMan = ConfigurationManager.getConfig(context);
	}

	/**
	 * Returns the single instance of this class.
	 * 
	 * @return the instance of this singleton.
	 */
	public static MenuHelper getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Inflates menu resources that are global to the application.
	 * 
	 * @param menu
	 */
	public void addGlobalOptions(Menu menu) {
		//Home
		android.view.MenuItem item = menu.add(ROOT_GROUP, MENU_HOME, 0, context.getString(R.string.home));
		item.setIcon(R.drawable.ic_menu_home);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			
		//Preferences
		item = menu.add(ROOT_GROUP, MENU_GENERAL_SETTINGS, 0, context.getString(R.string.preferences));
		item.setIcon(R.drawable.ic_menu_preferences);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

		//Search
		if(confMan != null && confMan.getTier() > 0) {
			item = menu.add(ROOT_GROUP, MENU_SEARCH, 0, context.getString(R.string.search));
			item.setIcon(R.drawable.ic_menu_search);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		}
		
		//Accounts
		item = menu.add(ROOT_GROUP, MENU_ACCOUNTS, 0, context.getString(R.string.accounts));
		item.setIcon(R.drawable.ic_menu_account_list);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
	}

	/**
	 * Inflates menu resources that are global to the application.
	 * 
	 * @param menu
	 */
	public void addGlobalOptions(android.support.v4.view.Menu menu) {
		//Home
		MenuItem item = menu.add(ROOT_GROUP, MENU_HOME, 0, context.getString(R.string.home));
		item.setIcon(R.drawable.ic_menu_home);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			
		//Preferences
		item = menu.add(ROOT_GROUP, MENU_GENERAL_SETTINGS, 0, context.getString(R.string.preferences));
		item.setIcon(R.drawable.ic_menu_preferences);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

		//Search
		if(confMan != null && confMan.getTier() > 0) {
			item = menu.add(ROOT_GROUP, MENU_SEARCH, 0, context.getString(R.string.search));
			item.setIcon(R.drawable.ic_menu_search);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		}
		
		//Accounts
		item = menu.add(ROOT_GROUP, MENU_ACCOUNTS, 0, context.getString(R.string.accounts));
		item.setIcon(R.drawable.ic_menu_account_list);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
	}

	public void addMenuOption(android.support.v4.view.Menu menu, MoroMenuItem mi) {
		final MenuItem item = menu.add(mi.getTitle());
		// A custom view takes precedence over a drawable, and a drawable over the resource id.
		if(mi.getView() != null) {
			item.setActionView(mi.getView());
		} else if(mi.getDrawable() != null) {
			item.setIcon(mi.getDrawable());
		} else {
			item.setIcon(mi.getResId());
		}
		
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		item.setOnMenuItemClickListener(mi.getActionListener());
		// Gives the model a handle to the created item so it can change it later.
		mi.setMenuItem(item);
	}
	
	/**
	 * Add a sub menu built from the given item to the passed in menu object.
	 * 
	 * @param menu
	 * @param mi The item providing the title, icon and click listener.
	 */
	public void addSubMenuOption(android.support.v4.view.Menu menu, MoroMenuItem mi) {
		SubMenu subMenuItem = menu.addSubMenu(mi.getTitle());
		subMenuItem.getItem();
		
		final MenuItem item = subMenuItem.getItem();
		subMenuItem.setIcon(mi.getResId());
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		item.setOnMenuItemClickListener(mi.getActionListener());
	}

	/**
	 * Performs the action required when a given menu item is selected.
	 * 
	 * @param item The menu item selected.
	 * @param activity
	 */
	public void handleMenuOption(final MenuItem item, final Activity activity) {
		
		if(item.getGroupId() == ROOT_GROUP) {
			final Intent intent;
			final OnShareClickListener shareClickListener;
			switch (item.getItemId()) {
				
				case MENU_GENERAL_SETTINGS:
					// Settings, search, accounts and sharing all need a network and show the
					// offline message otherwise.
					if (!Utils.isNetworkUp()) {
						MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT);
					} else { 
						intent = new Intent(context, UserSettings.class);
						activity.startActivity(intent);
					}
					break;
					
				case MENU_HOME:
					
					// Home from a home screen shares the app instead of starting it again.
					final boolean alreadyHome = activity.getClass().equals(HomePro.class) ||activity.getClass().equals(Home.class);
					
					if(!alreadyHome && confMan != null) {
						
						// Tier 2 uses HomePro; any other tier uses Home.
						if(confMan.getTier() == 2) {
							intent = new Intent(context, HomePro.class);
						} else {
							intent = new Intent(context, Home.class);
						}
						
						// Clears the activities above an existing home instance instead of
						// stacking a new one.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.startActivity(intent);
					} else {
						// Reached when already on a home screen, and also when confMan is null, in
						// which case there is no app to share.
						if (!Utils.isNetworkUp()) {
							MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT);
						} else if (confMan != null) {
							shareClickListener = new OnShareClickListener(confMan.getBandId());
							shareClickListener.setItemTitle(confMan.getAppName());
							shareClickListener.setMessageBody(ShareActionHelper.makeShareEmailBody(""));
							shareClickListener.execute();
						}
					}
					break;
	
				case MENU_SEARCH:
					if (!Utils.isNetworkUp()) {
						MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT);
					} else { 
						activity.onSearchRequested();
					}
					break;
	
				case MENU_ACCOUNTS:
					if (!Utils.isNetworkUp()) {
						MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT);
					} else {
						intent = new Intent(context, UserAccount.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.startActivity(intent);
					}
					break;
			}
		}
	}
}
