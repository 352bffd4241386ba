/*
 * Builds one shared configuration object for the app and answers the rest of the app's lookups
 * from it. The constructor runs in a fixed order. It fills fixed lookup tables and derives a
 * hashed device id. It then loads a ConfigModel from the web service, from a copy saved on disk,
 * or from a bundled asset, and copies band, tab, mailing-list and theme data out of that model.
 * Everything after construction only reads this state: icon and title resource lookups, section
 * maps, theme colors parsed on demand, and many web-service URLs joined from resource strings, the
 * bandId and the hashed deviceId. These methods depend on fields set during construction, so
 * callers obtain the instance through getConfig.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.actionbarsherlock.R;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.Providers;
import com.zalralor.exceptions.AppInitException;
import com.zalralor.models.ConfigModel;
import com.zalralor.models.DataRow;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public class ConfigurationManager {
	public static final String TAG = ConfigurationManager.class.getName();
	/**
	 * The single shared instance. It stays null until a constructor call finishes without an
	 * AppInitException.
	 */
	private static ConfigurationManager confMan;
	/**
	 * Separator placed between every path segment the URL builders join.
	 */
	private final String DS = "/";
	/**
	 * The URL builders for links, locations, music and news test the same literal "0" and leave
	 * the category segment off when they see it.
	 */
	public static final String ROOT_CATEGORY_ID = "0"; //this is the categoryId to be used for the "all" category list
	
	private String appName;
	private String bandId;
	private String roadieLink;
	/**
	 * Set only when the configured tier is 2; for any other tier initData resets it to null.
	 */
	private DataRow launcherData;
	private DataRow bandData;
	private DataRow adData;
	private DataRow homeAnimData;
	private ArrayList<DataRow> tabData;
	/**
	 * Loaded from the web service, the disk copy or the bundled asset. Nearly every getter that
	 * reads theme, social or purchase data dereferences it.
	 */
	private ConfigModel configModel;
	/**
	 * Copied from the config in initData. getTier overwrites it when a debug tier is active.
	 */
	private int tier;
	//If this is true then the tab data is loaded from the config
	private boolean dynamicTabs = true;
	/**
	 * Replaced by the config's table in initData. Each boolean mailing-list flag below reads one
	 * key from it and compares it against "true".
	 */
	private Hashtable<String,String> mailingListConfig;
	/**
	 * Replaced by the config's custom style table in initDynamicConfig. getValue and
	 * getHomeGalleryStyle read it and supply their own defaults for missing keys.
	 */
	private Hashtable<String,String> customStyles;
	/**
	 * -1 means no override. getTier only honours the values 0, 1 and 2.
	 */
	private int debugTier = -1;
	/**
	 * Hashed identifier appended to most service URLs. It is set in initDeviceId before any URL is
	 * built.
	 */
	private String deviceId = "";
	/**
	 * Raw telephony id, which may be null or empty. Among the URL builders, only
	 * getDynamicConfigUrl sends it.
	 */
	private String legacyDeviceId = "";
	private String extrasId;
	/**
	 * CONTROLLERS and ACTIVITIES are parallel arrays. mapSections pairs the element at index i of
	 * one with the element at index i of the other.
	 */
	private final String[] CONTROLLERS = SectionHelper.buildControllerArray();
	private final String[] ACTIVITIES = SectionHelper.buildActivityArray();	
	/**
	 * Keyed by controller name. Both the list controller and the category controller of a section
	 * map to the same drawable.
	 */
	private final Hashtable<String, Integer> activityIcons = new Hashtable<String, Integer>();
	private final Hashtable<String, Integer> socialIcons = new Hashtable<String, Integer>();
	/**
	 * Both maps are filled in mapSections, before the config is read. initData relies on
	 * controllerToSectionMap to turn tab controllers into section names.
	 */
	private final Hashtable<String, String> controllerToSectionMap = new Hashtable<String, String>();
	private final Hashtable<String, String> sectionToControllerMap = new Hashtable<String, String>();
	//used to look up the activity for a detail view controller
	public static Hashtable<String, String> detailControllersToActivities = new Hashtable<String, String>();
	/**
	 * Section name to tab display name, built from the configured tabs in initData.
	 */
	private final Hashtable<String, String> allSections = new Hashtable<String, String>();
	private final Hashtable<String, Integer> sectionTitles = new Hashtable<String, Integer>();
	//for some items sections that have a categories list im mapping the top level activity to the list activity
	//because they are so similiar with values on the instance varible
	private final Hashtable<String, String> itemsCoverflowListActivityMap = new Hashtable<String, String>();
	//for some items sections that have a categories list im mapping the top level activity to the list activity to get category and item types
	private final Hashtable<String, Integer> itemTypeMap = new Hashtable<String, Integer>();
	/**
	 * Both lists start null and are built on the first call to their getter. Later calls return
	 * the cached list.
	 */
	private List<String> shareServices = null;
	private List<String> checkinServices = null;
	private Context context;
	private PreferenceManager prefMan;
	/**
	 * Holds theme color strings. initTheme fills them and the color getters parse them on each
	 * call.
	 */
	private Colors colors;
	
	/**
	 * Creates the instance lazily on the first call. If construction throws AppInitException, the
	 * message is logged, null is returned and confMan stays null, so the next call tries the full
	 * construction again.
	 */
	public static ConfigurationManager getConfig(Context context){
		if (confMan == null){
			try{
				confMan = new ConfigurationManager(context);
			} catch (AppInitException e){
				Logger.loge(TAG, e.getMessage());
			}
		}
		return confMan;
	}
	
	/**
	 * The order of the init calls matters. The device ids and section maps must exist before
	 * initDynamicConfig, because the dynamic config URL needs both ids and initData looks up
	 * controllerToSectionMap.
	 */
	private ConfigurationManager(Context context) throws AppInitException{
		bandData = new DataRow();
		adData = new DataRow();
		homeAnimData = new DataRow();
		tabData = new ArrayList<DataRow>();
		mailingListConfig = new Hashtable<String, String>();
		customStyles = new Hashtable<String, String>();
		deviceId = "";
		legacyDeviceId = "";
		// The collections get empty defaults first. If the config leaves a tab, band or ad row
		// untouched, its getter still returns an object rather than null.
		colors = new Colors();
		
		this.context = context;
		
		// The start and end times serve only the duration written to the debug log.
		long start = System.currentTimeMillis();
		Logger.logd(TAG, "Configuration Manager starting");
		// initDynamicConfig writes the certType preference, so the preference manager has to exist
		// before that call.
		this.prefMan = new PreferenceManager();
		// Sets deviceId and legacyDeviceId. getDynamicConfigUrl, reached from initDynamicConfig,
		// embeds both of them.
		initDeviceId();
		// Must run before initDynamicConfig, because initData reads controllerToSectionMap to
		// build allSections.
		mapSections();
		initSectionTitles();
		initActivityIcons();
		// Any AppInitException thrown here leaves the constructor, so getConfig returns null.
		initDynamicConfig();
		initSocialIcons();
		initCoverflowListMap();
		initItemTypeMap();
		// Read from resources and not from the loaded config, so it does not depend on which
		// config source succeeded.
		extrasId = context.getString(R.string.custom_extras_id);
		long end = System.currentTimeMillis();
		Logger.logd(TAG, StringHelper.build("Configuration Manager finished: duration -> ", String.valueOf(end - start)));
	}

	/**
	 * Initialize the devideId by using the telephony service if it is available.
	 * if the device doesn't have a telephony chip use SECURE.ANDROID_ID
	 */
	private void initDeviceId() {
		// The telephony id is read three times here. Each read goes back to the TelephonyManager.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Kept unhashed. It may be null or empty on devices with no telephony id.
		legacyDeviceId = tm.getDeviceId();
		// A non-empty telephony id is hashed with StringHelper.md5, using the same second argument
		// as the fallback branch.
		if (!Utils.isEmpty(tm.getDeviceId())){
			deviceId = StringHelper.md5(tm.getDeviceId(), "ExampleVendorApp");
		} else {
			// The fallback uses Settings.Secure.ANDROID_ID. If that is also empty, the literal
			// "android_id" is hashed instead, so deviceId is never left as the empty string set in
			// the constructor.
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			deviceId = StringHelper.md5(Utils.isEmpty(androidId) ? "android_id" : androidId, "ExampleVendorApp");
		}
	}

	
	private void initSocialIcons() {
		// Keys are lowercase service names. getSocialIconResId matches them exactly, so a
		// capitalized name such as the output of getShareServices finds no icon.
		socialIcons.put("facebook", R.drawable.ab_sub_facebook);
		socialIcons.put("twitter", R.drawable.ab_sub_twitter);
		socialIcons.put("foursquare", R.drawable.ab_sub_foursquare);
		socialIcons.put("weibo", R.drawable.ab_sub_weibo);
		socialIcons.put("renren", R.drawable.ab_sub_renren);
	}

	
	private void initActivityIcons() {
		// Keys are controller class names as they appear in the tab config's kTabController value.
		// Several list and category controllers share one drawable.
		activityIcons.put("AboutCategoriesViewController", R.drawable.info);
		activityIcons.put("AboutViewController", R.drawable.info);
		activityIcons.put("MRUserViewController", R.drawable.accounts);
		activityIcons.put("AccountCategoriesViewController", R.drawable.accounts);
		activityIcons.put("MyAccountViewController", R.drawable.accounts);
		activityIcons.put("AttendeesViewController", R.drawable.attendees);
		activityIcons.put("AttendeesCategoriesViewController", R.drawable.attendees);
		activityIcons.put("BioViewController", R.drawable.bio);
		activityIcons.put("BioCategoriesViewController", R.drawable.bio);
		activityIcons.put("DirectoryViewController", R.drawable.directory);
		activityIcons.put("DirectoryCategoriesViewController", R.drawable.directory);
		activityIcons.put("DiscViewController", R.drawable.discogs);
		activityIcons.put("DiscCategoriesViewController", R.drawable.discogs);
		activityIcons.put("ExtrasViewController", R.drawable.books);
		activityIcons.put("ExtrasCategoriesViewController", R.drawable.books);
		activityIcons.put("FanWallViewController", R.drawable.fanwall);
		activityIcons.put("FanWallCategoriesViewController", R.drawable.fanwall);
		activityIcons.put("FavoritesViewController", R.drawable.favorites);
		activityIcons.put("BandViewController", R.drawable.home);
		activityIcons.put("BandCategoriesViewController", R.drawable.home);
		activityIcons.put("ItemsViewController", R.drawable.books);
		activityIcons.put("ItemsCategoriesViewController", R.drawable.books);
		activityIcons.put("ProfileViewController", R.drawable.links);
		activityIcons.put("ProfileCategoriesViewController", R.drawable.links);
		activityIcons.put("LocationsViewController", R.drawable.locations);
		activityIcons.put("LocationsCategoriesViewController", R.drawable.locations);
		activityIcons.put("FeedbackViewController", R.drawable.mailing);
		activityIcons.put("HomeFeedbackView", R.drawable.mailing);
		activityIcons.put("FeedbackCategoriesViewController", R.drawable.mailing);
		activityIcons.put("MenusViewController", R.drawable.menus);
		activityIcons.put("MenusCategoriesViewController", R.drawable.menus);
		activityIcons.put("MusicViewController", R.drawable.music);
		activityIcons.put("MusicCategoriesViewController", R.drawable.music);
		activityIcons.put("NewsViewController", R.drawable.news);
		activityIcons.put("NewsCategoriesViewController", R.drawable.news);
		activityIcons.put("PlaylistsViewController", R.drawable.video);
		activityIcons.put("PlaylistsCategoriesViewController", R.drawable.video);
		activityIcons.put("PhotosViewController", R.drawable.photos);
		activityIcons.put("PhotosCategoriesViewController", R.drawable.photos);
		activityIcons.put("QRCodeViewController", R.drawable.qrcodeicon);
		activityIcons.put("SessionsViewController", R.drawable.sessions);
		activityIcons.put("SessionsCategoriesViewController", R.drawable.sessions);
		activityIcons.put("SpeakersViewController", R.drawable.speakers);
		activityIcons.put("SpeakersCategoriesViewController", R.drawable.speakers);
		activityIcons.put("StoreViewController", R.drawable.store);
		activityIcons.put("StoreCategoriesViewController", R.drawable.store);
		activityIcons.put("TipCalcViewController", R.drawable.tip);
		activityIcons.put("TopUsersViewController", R.drawable.topusers);
		activityIcons.put("TourBusViewController", R.drawable.tour);
		activityIcons.put("ShowsCategoriesViewController", R.drawable.tour);
		activityIcons.put("UstreamViewController", R.drawable.ustream);
		activityIcons.put("UstreamCategoriesViewController", R.drawable.ustream);
		activityIcons.put("VideosViewController", R.drawable.video);
		activityIcons.put("VideosCategoriesViewController", R.drawable.video);
		activityIcons.put("LivestreamViewController", R.drawable.livestream);
		activityIcons.put("MRPhotocardsViewController", R.drawable.photos);
	}
	
	/**
	 * Returns -1 for an unknown controller. Check the result before handing it to a resource API.
	 */
	public int getSectionIconResId(String sectionController){
		return activityIcons.containsKey(sectionController)?activityIcons.get(sectionController):-1;
	}
	
	/**
	 * The keys are display titles and the match is case-sensitive. "Mailing List" and "Subscribe"
	 * both resolve to the same string resource. Returns -1 when the title is unknown.
	 */
	public int getSectionTitleResId(String sectionTitle){
		return sectionTitles.containsKey(sectionTitle)?sectionTitles.get(sectionTitle):-1;
	}

	
	private void initSectionTitles() {
		// Keys are the English titles that may appear in the config. Each maps to a localized
		// string resource.
		sectionTitles.put("Home", R.string.home);
		sectionTitles.put("Music", R.string.music);
		sectionTitles.put("Fan Wall", R.string.fan_wall);
		sectionTitles.put("News", R.string.news);
		sectionTitles.put("Shows", R.string.shows);
		sectionTitles.put("Photos", R.string.photos);
		sectionTitles.put("Videos", R.string.videos);
		sectionTitles.put("Store", R.string.store);
		sectionTitles.put("Discography", R.string.discography);
		sectionTitles.put("Biography", R.string.biography);
		sectionTitles.put("Links", R.string.links);
		sectionTitles.put("Mailing List", R.string.mailing_list);
		sectionTitles.put("Subscribe", R.string.mailing_list);
		sectionTitles.put("Copyright", R.string.copyright);
		sectionTitles.put("Accounts", R.string.accounts);
		sectionTitles.put("More", R.string.more);
		sectionTitles.put("Attendees", R.string.attendees);
		sectionTitles.put("Books", R.string.books);
		sectionTitles.put("Speakers", R.string.speakers);
		sectionTitles.put("Playlists", R.string.playlist);
		sectionTitles.put("Directory", R.string.directory);
		sectionTitles.put("Ustream", R.string.ustream);
		sectionTitles.put("Favorites", R.string.favorites);
		sectionTitles.put("Top Users", R.string.top_users);
		sectionTitles.put("Categories", R.string.categories);
		sectionTitles.put("WebView", R.string.website);
		sectionTitles.put("Show Photos", R.string.show_photos);
		sectionTitles.put("Locations", R.string.locations);
		sectionTitles.put("Menus", R.string.menus);
		sectionTitles.put("Tip Calculator", R.string.tip_calculator);
		sectionTitles.put("Livestream", R.string.livestream);
		sectionTitles.put("QR Scanner", R.string.qr);
		sectionTitles.put("Features", R.string.features);
		sectionTitles.put("Badges", R.string.badges);
		sectionTitles.put("Roster", R.string.roster);
		sectionTitles.put("PhotoCards", R.string.photocards);
		sectionTitles.put("Map", R.string.map);
		sectionTitles.put("Maps", R.string.maps);
	}
	
	public String getScreenTitle(DataRow rowData) {
		String title = "";
		rowData.getValue("kTabDisplayName");
		return title;
	}
	
	/**
	 * pulled from shared prefs - if its false or for some reason is not set
	 * the default value is for the music to not immediately startup
	 * @return
	 */
	public boolean isMusicAtStartUp(){
		// Reads a stored preference flag rather than the loaded config.
		return prefMan.getBooleanPreference("is_music_at_startup");
	}
	
	/**
	 * Checks for the section either as a top level section or as a categorized section.
	 * @param appSection
	 * @return
	 */
	public boolean hasSection(String appSection){
		// Example: for appSection "Music" it checks the key "Music" and the key made of
		// AppSections.CATEGORIES, an underscore and "Music". A match on either key means the
		// section is present.
		String categorized = StringHelper.build(AppSections.CATEGORIES, "_", appSection);
		return (allSections.containsKey(appSection) || allSections.containsKey(categorized));
	}

	
	public String getAppName(){
		return appName;
	}
	
	public String getRoadieLink(){
		return roadieLink;
	}
	
	/**
	 * Delegates to the loaded model, so this only works after a successful construction.
	 */
	public String getCertType(){
		return configModel.getCertType();
	}
	
	public boolean hasBadges() {
		return configModel.hasBadges();
	}
	
	public List<String> getShareServices(){
		// Built once from the config's social services and then cached, so a later change to
		// configModel is not reflected here.
		if (shareServices == null){
			shareServices = new ArrayList<String>();
			ArrayList<String> services = configModel.getSocialServices();
			// The result follows the order of Providers.SHARE_SERVICES, not the config's order.
			// Each entry the config lists is added after StringHelper.capitalize.
			for (String key: Providers.SHARE_SERVICES){
				if (services.contains(key)){
					shareServices.add(StringHelper.capitalize(key));
				}
			}
		}
		return shareServices;
	}
	
	public List<String> getCheckinServices(){
		// Same lazy build as getShareServices, filtered by Providers.CHECKIN_SERVICES instead.
		if (checkinServices == null){
			checkinServices = new ArrayList<String>();
			ArrayList<String> services = configModel.getSocialServices();
			for (String key: Providers.CHECKIN_SERVICES){
				if (services.contains(key)){
					checkinServices.add(StringHelper.capitalize(key));
				}
			}
		}
		return checkinServices;
	}
	
	public ArrayList<String> getSocialServices() {
		return configModel.getSocialServices();
	}
	
	public int getSocialIconResId(String socialService){
		return socialIcons.containsKey(socialService)?socialIcons.get(socialService):-1;
	}
	
	public String getValue(String key){
		// Returns the empty string when the style key is absent, so callers can test emptiness
		// rather than null.
		String ret = customStyles.get(key);
		return (ret != null)?ret:"";
	}
	
	public String getValue(String key, String defaultValue){
		// The caller-supplied default replaces only a missing key. A key present with an empty
		// value returns that empty value.
		String ret = customStyles.get(key);
		return (ret != null)?ret:defaultValue;
	}
	
	public boolean isCoverfowItem(String key){
		// True only for the four section keys registered in initCoverflowListMap.
		return itemsCoverflowListActivityMap.containsKey(key);
	}
	
	public String getItemListActivity(String key){
		// Returns the mapped list activity for a registered section and the key itself otherwise.
		// For example, AppSections.DIRECTORY yields AppSections.ITEMS_LIST, and an unregistered
		// key comes back unchanged.
		return itemsCoverflowListActivityMap.containsKey(key)?itemsCoverflowListActivityMap.get(key):key;
	}
	
	public int getItemType(String key ){
		// Returns -1 for a key not registered in initItemTypeMap.
		return itemTypeMap.containsKey(key)?itemTypeMap.get(key):-1;
	}
	
	private void initCoverflowListMap() {
		// DIRECTORY and SPEAKERS reuse the generic items list activity. DISCOGRAPHY has its own
		// list activity.
		itemsCoverflowListActivityMap.put(AppSections.DISCOGRAPHY, AppSections.DISCOGRAPHY_LIST);
		itemsCoverflowListActivityMap.put(AppSections.ITEMS, AppSections.ITEMS_LIST);
		itemsCoverflowListActivityMap.put(AppSections.DIRECTORY, AppSections.ITEMS_LIST);
		itemsCoverflowListActivityMap.put(AppSections.SPEAKERS, AppSections.ITEMS_LIST);
	}
	
	private void initItemTypeMap() {
		// These numbers match the literal item types that getCategorizedSectionUrl passes to
		// getItemsUrl: 6 for directory, 1 for items and 5 for speakers.
		itemTypeMap.put(AppSections.DISCOGRAPHY, 0);
		itemTypeMap.put(AppSections.ITEMS, 1);
		itemTypeMap.put(AppSections.DIRECTORY, 6);
		itemTypeMap.put(AppSections.SPEAKERS, 5);
	}
	
	public String getHomeGalleryStyle(){
		// Falls back to "default" when the config has no gallery style.
		String ret = customStyles.get("kHomeGalleryStyle");
		return (ret != null)?ret:"default";
	}
	
	/**
	 * Get any in app purchases that belong to the application.
	 * @return
	 */
	public Hashtable<String, Hashtable<String, String>> getInAppPurchase(){
		return this.configModel.getInAppPurchase();
	}
	
	/**
	 * Get the bandId for this app. This is used for any webservice call which needs the bandId
	 * as part of the request
	 * @return
	 */
	public String getBandId(){
		return bandId;
	}

	/**
	 * Get the backend id of any custom tables that are used during the app.
	 * @return
	 */
	public String getExtrasId() {
		return extrasId;
	}
	
	public Hashtable<String,String> getAllSections(){
		//this is used by the more activity to get all top level and categories sections
		return allSections;
	}
	
	public Hashtable<String,String> getControllerToSectionMap(){
		return controllerToSectionMap;
	}
	
	public Hashtable<String,String> getSectionToControllerMap(){
		return sectionToControllerMap;
	}
	
	/**
	 * used for tier2 to return data held in the infoplist.xml launcher dict
	 * @return DataRow of tab configuration
	 */
	public DataRow getLauncherData(){
		return launcherData;
	}
	
	/**
	 * used to return data held in the infoplist.xml band dict
	 * @return DataRow of tab configuration
	 */
	public DataRow getBandData(){
		return bandData;
	}
	
	/**
	 * used to return data held in the infoplist.xml ad dict
	 * @return DataRow of tab configuration
	 */
	public DataRow getAdData(){
		return adData;
	}
	
	/**
	 * used to return data held in the infoplist.xml HomeAnim dict
	 * @return DataRow of tab configuration
	 */
	public DataRow getHomeAnimData(){
		return homeAnimData;
	}
	
	/**
	 * used to return data held in the infoplist.xml NavTabConfig dict
	 * @return DataRow of tab configuration
	 */
	public ArrayList<DataRow> getTabData(){
		return tabData;
	}
	
	/**
	 * Get the band name
	 * @return
	 */
	public String getBandName(){
		return appName;
	}
	
	/**
	 * Get the tier for the application. A debug tier of 0, 1 or 2 overrides the configured tier.
	 * @return int representing the tier the app should load
	 */
	public int getTier(){
		// A debug tier of 0, 1 or 2 is copied into tier, not just returned. The override therefore
		// also stays in the field that initData filled.
		if (debugTier == 0 || debugTier == 1 || debugTier == 2){
			tier = debugTier;
		}
		return tier;
	}
	
	/**
	 * Get the deviceId for the application. in a hashed format
	 * @return
	 */
	public String getDeviceId(){
		return deviceId;
	}
	
	/**
	 * try and build the configuration from the webservice, the disk or the static config
	 * @throws AppInitException 
	 */
	private void initDynamicConfig() throws AppInitException{
		Logger.logd(TAG, "Configuration Manager initDynamicConfig ");
		// The app id comes from a string resource first. Every URL built during loading, including
		// the dynamic config URL, uses it.
		bandId = context.getString(R.string.app_id);
		
		//check for band Id in the resources. if it aint there go to the staticconfig and get it
		if (Utils.isEmpty(bandId)){
			useStaticConfig(); //initializes configModel
			bandId = this.configModel.getAppId();
		}
		
		//First try to get it from WS => then the disk => then the static install 
		if (Utils.isNetworkUp()){
			try{
				// On success this also saves the model to disk, so a later offline start can use
				// it.
				useDynamicConfig(); //initializes configModel
			}catch(Exception e)	{
				Logger.loge(TAG, e.getMessage());
				try{
					// Fallback after a failed download. If this also fails, construction stops
					// with AppInitException.
					tryDiskOrStatic(); //initializes config model
				}catch(Exception es){
					Logger.loge(TAG, e.getMessage());
					throw new AppInitException("error processing dynammic config");
				}
			}
		} else {
			// Offline path. Any AppInitException from here propagates out of the constructor
			// unchanged.
			tryDiskOrStatic(); //initializes config model
		}
		
		// From here on configModel is dereferenced directly, so every path above must have left a
		// model in place.
		appName = configModel.getAppName();
		roadieLink = configModel.getRoadieLink();
		customStyles = configModel.getCustomStyleConfig();
		// The certType preference is written only when the config supplies a non-empty value, so
		// an earlier stored value survives an empty one.
		if (!Utils.isEmpty(configModel.getCertType())){
			prefMan.setStringPreference("certType", configModel.getCertType());		
		}
		
		try{
			// dynamicTabs starts true and nothing here changes it, so initData runs on this path.
			if (dynamicTabs){
				initData();
			}
			
			// Theme parsing runs after initData. An exception from either one, including a color
			// string that Color.parseColor rejects in makeColorCorrection, is rethrown as
			// AppInitException.
			initTheme();
		}catch (Exception e){
			throw new AppInitException("error initializing data retrieved from config");
		}
	}
	
	private void tryDiskOrStatic() throws AppInitException {
		// Checks the file named "dynamic_config" under the app's files directory. That is the same
		// name useDynamicConfig hands to putObjectToFile.
		String tmpFilePath = context.getFilesDir().toString() + "/dynamic_config";
		File tmpFile = new File(tmpFilePath);
		long size = tmpFile.length();
		// A missing file and a zero-length file are treated alike: neither is read.
		if (tmpFile.exists() && size > 0){
			useDiskConfig();
		} else {
			//no tabs were written. get the static file
			Logger.logd(TAG, "tabs was not written to disk. Defaulting configModel created by getStaticConfig() ");
			// The asset is parsed only if no model is loaded yet. A model already loaded by the
			// bandId step, or a downloaded model whose disk write failed, is kept.
			if (this.configModel == null){
				useStaticConfig();
			}
		}
	}
	
	/**
	 * Attempt to get the config data from the infoplist.xml asset inside the apk.
	 * @throws AppInitException
	 */
	private void useStaticConfig() throws AppInitException{
		try {
			// Reads the bundled configuration asset and parses it into a ConfigModel. Any
			// exception during open or parsing becomes AppInitException.
			AssetManager assets = context.getResources().getAssets();
			InputStream is =  assets.open("configuration/infoplist.xml", AssetManager.ACCESS_UNKNOWN);
			configModel = new ConfigModel(is, this.context);
		}
		catch (Exception e){
			Logger.loge(TAG, e.getMessage());
			throw new AppInitException("error processing static config");
		}
		
		// A model without an app id is rejected, because bandId may have to come from it and every
		// URL needs it.
		if (configModel == null || Utils.isEmpty(configModel.getAppId())){
			throw new AppInitException("static config failed. model or bandId is null - check static infoplist for correctness");
		}
	}
	
	/***
	 * Attempt to get the config data from the webservice and write it to the disk
	 * @throws AppInitException
	 */
	private void useDynamicConfig() throws AppInitException{
		try{
			// The model is built from the dynamic config URL, which embeds bandId and both device
			// ids. bandId must therefore be set before this call.
			configModel = new ConfigModel(getDynamicConfigUrl(), this.context);
			if (configModel != null){
				// Saves the model for offline starts. A failure here after configModel was
				// assigned still throws, and the fallback in initDynamicConfig then runs with that
				// model in place.
				FileSystemAccessor.getInstance().putObjectToFile(this.context, "dynamic_config", configModel);
			}
		}
		catch (Exception e){
			Logger.loge(TAG, e.getMessage());
			throw new AppInitException("use dynamic config failed");
		}
	}
	
	/**
	 * Attempt to get the config data from the disk after its been downloaded from a successful webservice call.
	 * @throws AppInitException
	 */
	private void useDiskConfig() throws AppInitException {
		try{
			// Reads the saved object back. If the read returns null, configModel keeps whatever it
			// already held.
			Object obj = FileSystemAccessor.getInstance().getReadFileToObject(this.context, "dynamic_config");
			if (obj != null){
				configModel = (ConfigModel) obj;
			}
		}
		catch (Exception e){
			Logger.loge(TAG, e.getMessage());
			throw new AppInitException("use disk config failed");
		}
	}

	/**
	 * Takes the config dict held in the configModel object
	 * and initializes the tab data and retrieves the meta data we need as well.
	 */
	private void initData(){
		// Copies each data block out of the model. These fields replace the empty defaults set in
		// the constructor.
		bandData = configModel.getBandData();
		adData = configModel.getAdData();
		homeAnimData = configModel.getHomeAnimData();
		tier = configModel.getTier();
		tabData = configModel.getTabData();
		// Launcher data is kept only for tier 2 and cleared otherwise, so getLauncherData returns
		// null on other tiers.
		if (tier == 2){
			launcherData = configModel.getLauncherData();
		}
		else {
			launcherData = null;
		}
		mailingListConfig = configModel.getMailingListConfig();
		int len = 1;
		// Each tab's kTabController is mapped to a section name. Tabs whose controller has no
		// mapping are skipped. When two tabs map to the same section, the later tab's display name
		// wins.
		for (DataRow row:tabData){
			String tabController = row.getValue("kTabController");
			String tab = controllerToSectionMap.get(tabController);
			String displayName = row.getValue("kTabDisplayName");
			if (!Utils.isEmpty(tab)){
				allSections.put(tab, displayName);
			}
			len++;
		}
		
	}
	
	
	private void initTheme(){
		//colors are coming from the backend theme values of the config
		Hashtable<String, String> config = configModel.getTheme();
		
		colors.listColorEven = config.get("kMusicTableEvenColor");						//list row background even color
		colors.listColorOdd = config.get("kMusicTableOddColor");						//list row background odd color
		
		colors.listTextTitleColor = config.get("kGlobalTextColor");						//list row text title color
		colors.listTextColorBody = config.get("kGlobalTextColor");						//list row text body/info color
		colors.listTextColorInfo = config.get("kAltTextColor");							//list row text 2nd body/info color
		
		colors.listGroupColor = config.get("kNavigationBarColor");						//color for list new group header
		colors.listGroupTextColor = config.get("kNavigationItemTitleColor");			//color for text list new group header
		
		colors.buttonColor = config.get("kNavigationBarColor");							//main button color
		// Button text and header color are fixed values and are not read from the theme.
		colors.buttonTextColor = "#FFFFFFFF";											//main button text color

		colors.navigationTabColor = config.get("kNavigationBarColor");					//main tab header color
		colors.actionBarBaseColor = config.get("kNavigationBarColor");					//action bar base color
		colors.navigationTabTextColor = config.get("kNavigationItemTitleColor");		//main tab header text color
		
		colors.playButtonOuterColor = config.get("kGlobalTextColor");					//circle part outer color
		colors.playButtonInnerColor = config.get("kTableBackgroundColor");				//circle part inner color
		colors.playButtonCenterColor = config.get("kGlobalTextColor");					//main center button color
		
		colors.windowBackground = config.get("kTableBackgroundColor");					//window background color
		colors.tabTextColor = config.get("kNavigationItemTitleColor");					//main tab text color
		colors.tabBackground = config.get("kTabBackgroundColor");						//main tab background color
		colors.tabBackgroundInactive = config.get("kLightBackgroundColor");				//inactive tab background color
		colors.headerColor = "#FFF5F5F5";												
		colors.listSeparatorColor = config.get("kMusicTableSeparatorColor");			//list row separator color
		colors.bubbleAddCommentColor = config.get("kNavigationBarColor");				//add comment background color
		colors.bubbleNumberOfCommentsColor = config.get("kAltTextColor");				//numbers button color

		colors.highlightColor = config.get("kAltTextColor");
		
		colors.playerMainLabelColor = config.get("kMusicPlayerLabel");
		colors.playerTimeLabelColor = config.get("kMusicPlayerTime");
		colors.playerProgressColor = config.get("kMusicPlayerProgress");
		
		// Runs after tabBackground and tabBackgroundInactive are set, because it parses and may
		// rewrite both.
		makeColorCorrection();
	}
	
	private void makeColorCorrection(){
		// Color.parseColor accepts #RRGGBB or #AARRGGBB and throws IllegalArgumentException on a
		// string it cannot parse.
		int tabHeader = Color.parseColor(colors.tabBackground);
		int tabHeaderInactive = Color.parseColor(colors.tabBackgroundInactive);
		
		int tabHeaderAlpha = GraphicsHelper.getAlpha(tabHeader);
		int tabHeaderInactiveAlpha = GraphicsHelper.getAlpha(tabHeaderInactive);
		
		// A translucent active tab color is made fully opaque while keeping its RGB. Example:
		// #80336699 becomes alpha 255 with red 0x33, green 0x66 and blue 0x99. After both checks,
		// both alpha variables hold 255.
		if (tabHeaderAlpha < 255){
			tabHeaderAlpha = 255;
			tabHeader = GraphicsHelper.changeAlpha(tabHeader, tabHeaderAlpha);
			colors.tabBackground = GraphicsHelper.rgbToHex(tabHeaderAlpha, Color.red(tabHeader), Color.green(tabHeader), Color.blue(tabHeader));
		}
		
		// Same opacity correction for the inactive tab color.
		if (tabHeaderInactiveAlpha < 255){
			tabHeaderInactiveAlpha = 255;
			tabHeaderInactive = GraphicsHelper.changeAlpha(tabHeaderInactive, tabHeaderInactiveAlpha);
			colors.tabBackgroundInactive = GraphicsHelper.rgbToHex(tabHeaderInactiveAlpha, Color.red(tabHeaderInactive), Color.green(tabHeaderInactive), Color.blue(tabHeaderInactive));
		}
		
		float[] tabHeaderHSV = new float[3];
		float[] tabHeaderInactiveHSV = new float[3];

		// Brightness is compared through the HSV value component (index 2, range 0 to 1), computed
		// from the opaque colors.
		Color.colorToHSV(tabHeader, tabHeaderHSV);
		Color.colorToHSV(tabHeaderInactive, tabHeaderInactiveHSV);
		
		//check for errors in the theme. if the backgrounds are the same color then we derive
		//a distinct color for one of the tab backgrounds
		if (tabHeader == tabHeaderInactive){
			int red = Color.red(tabHeader), green = Color.green(tabHeader), blue = Color.blue(tabHeader);
			
			// A bright color makes the inactive tab darker: each channel is ANDed with 0xC8.
			// Example: 0xE0 & 0xC8 = 0xC0, so light gray 224,224,224 becomes 192,192,192 for the
			// inactive tab.
			if (tabHeaderHSV[2] > 0.5){
				red &= 0xC8; green &= 0xC8; blue &= 0xC8;
				colors.tabBackgroundInactive = GraphicsHelper.rgbToHex(tabHeaderInactiveAlpha, red, green, blue);
			}
			else {
				// A dark color changes the active tab instead: each channel is XORed with 0x32.
				// Example: black 0,0,0 becomes 50,50,50.
				red ^= 0x32; green ^= 0x32; blue ^= 0x32;
				colors.tabBackground = GraphicsHelper.rgbToHex(tabHeaderAlpha, red, green, blue);
			}
		}
		
		//another special case scenario where the inactive color is brighter than the active one: swap them
		else if (tabHeaderHSV[2] < tabHeaderInactiveHSV[2]){
			// Three XORs swap tabHeader and tabHeaderInactive without a temporary variable.
			tabHeader = tabHeader^tabHeaderInactive;
			tabHeaderInactive = tabHeader^tabHeaderInactive;
			tabHeader = tabHeader^tabHeaderInactive;
			// Both swapped colors are written back with alpha 255.
			colors.tabBackground = GraphicsHelper.rgbToHex(255, Color.red(tabHeader), Color.green(tabHeader), Color.blue(tabHeader));
			colors.tabBackgroundInactive = GraphicsHelper.rgbToHex(255, Color.red(tabHeaderInactive), Color.green(tabHeaderInactive), Color.blue(tabHeaderInactive));
		}
	}
	
	private void mapSections(){
		int i;
		// Pairs the controller at index i with the activity at index i. ACTIVITIES must be at
		// least as long as CONTROLLERS, or this throws ArrayIndexOutOfBoundsException.
		for (i = 0; i < CONTROLLERS.length; i++){
			controllerToSectionMap.put(CONTROLLERS[i], ACTIVITIES[i]);
		}
		
		// Reverse map. If two controllers share an activity, the later controller in the array is
		// the one kept.
		for (i = 0; i < CONTROLLERS.length; i++){
			sectionToControllerMap.put(ACTIVITIES[i], CONTROLLERS[i]);
		}
		
		// Detail controllers from the config map to preview or detail activity names. They are
		// kept apart from the section maps so they do not show up as tab sections.
		detailControllersToActivities.put("SpeakersDetailViewController", AppSections.SPEAKERS);
		detailControllersToActivities.put("DirectoryDetailViewController", AppSections.ITEMS_PREVIEW);
		detailControllersToActivities.put("SpeakersDetailViewController", AppSections.ITEMS_PREVIEW);
		detailControllersToActivities.put("DiscDetailViewController", AppSections.DISCOGRAPHY_PREVIEW);
		detailControllersToActivities.put("ItemDetailViewController", AppSections.ITEMS_PREVIEW);
		detailControllersToActivities.put("LocationsDetailViewController", AppSections.LOCATIONS_PREVIEW);
		detailControllersToActivities.put("MenusDetailViewController", AppSections.MENUS_ITEM_PREVIEW);
		detailControllersToActivities.put("MusicDetailViewController", AppSections.MUSIC_PREVIEW);
		detailControllersToActivities.put("NewsDetailViewController", AppSections.NEWS_PREVIEW);
		detailControllersToActivities.put("TwitterDetailViewController", AppSections.TWITTER_PREVIEW);
		detailControllersToActivities.put("SessionsDetailViewController", AppSections.SESSIONS_PREVIEW);
		detailControllersToActivities.put("TourBusDetailViewController", AppSections.TOUR_PREVIEW);
		detailControllersToActivities.put("VideoDetailViewController", AppSections.VIDEOS_PREVIEW);
		detailControllersToActivities.put("PhotoViewController", AppSections.PHOTOS_PREVIEW);
		detailControllersToActivities.put("FeaturesDetailViewController", AppSections.FEATURE_PREVIEW);
		detailControllersToActivities.put("CommentsRepliesViewController", AppSections.COMMENTS_REPLIES);
		
		detailControllersToActivities.put("MRSGameScheduleViewController", AppSections.SPORTS_SCHEDULE);
		detailControllersToActivities.put("MRSStandingsViewController", AppSections.SPORTS_STANDINGS);
	}
	
	public String getApplicationImageUrl(int w, int h){
		// Joins the base id and path id from URLs with bandId and the requested size. Example:
		// w=120 and h=80 end the URL with /bandId/120/80.
		return StringHelper.build(context, URLs.baseUrl, URLs.applicationImageUrl, DS, bandId, DS, Integer.toString(w), DS, Integer.toString(h));
	}
	
	public String getBadgesUrl(String fanDeviceId) {
		// The literal "true" is always the last path segment.
		return StringHelper.build(context,URLs.baseUrl,URLs.badgesUrl,DS,bandId,DS,deviceId,DS,fanDeviceId,DS, "true");
		
	}
	
	public String getBadgesPreviewUrl(String badgeId) {
		return StringHelper.build(context,URLs.baseUrl,URLs.badgesPreviewUrl,DS,bandId,DS,deviceId,DS,badgeId);
	}
	
	public String getCategoriesBackgroundUrl() {
		// Theme values read straight from the model on each call. A missing key yields null.
		return configModel.getTheme().get("categories_bg");
	}
	
	public String getMailinglistBackgroundUrl() {
		return configModel.getTheme().get("mailinglist_bg");
	}
	public String getMusicBackgroundUrl() {
		return configModel.getTheme().get("music_bg");
	}

	public String getNewsBackgroundUrl() {
		return configModel.getTheme().get("news_bg");
	}

	public String getEventsBackgroundUrl() {
		return configModel.getTheme().get("events_bg");
	}

	public String getFanwallBackgroundUrl() {
		return configModel.getTheme().get("wall_bg");
	}

	public String getMoreBackgroundUrl() {
		return configModel.getTheme().get("more_bg");
	}

	public String getMenusBackgroundUrl() {
		return configModel.getTheme().get("menus_bg");
	}

	public String getLocationsBackgroundUrl() {
		return configModel.getTheme().get("locations_bg");
	}

	public String getGridBackgroundUrl() {
		return configModel.getTheme().get("grid_bg");
	}
	
	public String getTopuserBackgroundUrl() {
		return configModel.getTheme().get("topuser_bg");
	}
	public String getTipcalcBackgroundUrl() {
		return configModel.getTheme().get("tipcalc_bg");
	}
	
	public String getFavoritesBackgroundUrl() {
		return configModel.getTheme().get("favorites_bg");
	}
	
	public String getCommentsBackgroundUrl() {
		return configModel.getTheme().get("comments_bg");
	}
	
	public String getLauncherBackgroundUrl() {
		return configModel.getTheme().get("launcher_bg");
	}
	
	public String getVideosBackgroundUrl() {
		return configModel.getTheme().get("videos_bg");
	}
	
	public Set<String> getBackgroundUrls() {
		
		// A HashSet removes duplicate URLs shared by several screens. addUrl skips values
		// Utils.isEmpty reports as empty.
		Set<String> set = new HashSet<String>();
		addUrl(set, getCategoriesBackgroundUrl());
		addUrl(set, getMailinglistBackgroundUrl());
		addUrl(set, getMusicBackgroundUrl());
		addUrl(set, getNewsBackgroundUrl());
		addUrl(set, getEventsBackgroundUrl());
		addUrl(set, getFanwallBackgroundUrl());
		addUrl(set, getMoreBackgroundUrl());
		addUrl(set, getMenusBackgroundUrl());
		addUrl(set, getLocationsBackgroundUrl());
		addUrl(set, getGridBackgroundUrl());
		addUrl(set, getTopuserBackgroundUrl());
		addUrl(set, getTipcalcBackgroundUrl());
		addUrl(set, getFavoritesBackgroundUrl());
		addUrl(set, getCommentsBackgroundUrl());
		addUrl(set, getLauncherBackgroundUrl());
		addUrl(set, getVideosBackgroundUrl());
		return set;
		
		
	}
	
	private void addUrl(Set<String> set,String url){
		if(!Utils.isEmpty(url))
			set.add(url);
	}
	
	public String getHeaderBackgroundUrl(){
		return configModel.getTheme().get("headerImage");
	}
	
	public String getHeaderLogoUrl(){
		return configModel.getTheme().get("headerLogo");
	}
	
	public String getStoreUrl(){
		return StringHelper.build(context, URLs.baseUrl, URLs.storeUrl, DS, bandId, DS, deviceId);
	}

	public String getLinksUrl(String categoryId){
		// An empty categoryId or the root id "0" leaves the category segment off, so the URL ends
		// at "plist".
		if(!Utils.isEmpty(categoryId) && !"0".equals(categoryId)){
			return StringHelper.build(context, URLs.baseUrl, URLs.linksUrl, DS, bandId, DS, deviceId, DS, "plist", DS, categoryId);
		}else{
			return StringHelper.build(context, URLs.baseUrl, URLs.linksUrl, DS, bandId, DS, deviceId, DS, "plist");
		}
	}
	
	public String getUpdatesUrl() {
		// The trailing "1" is a fixed path segment.
		return StringHelper.build(context, URLs.baseUrl, URLs.updatesUrl, DS, this.bandId, DS, this.deviceId, DS, "1");
	}
	
	public String getRecentActivityUrl() {
		return StringHelper.build(context, URLs.baseUrl, URLs.recentActivityUrl, DS, bandId, DS, deviceId);
	}
	
	public String getTwitterAccountUrlByUsername(String username){
		// Starts from the twitterUrl resource, not baseUrl, and carries neither bandId nor
		// deviceId.
		return StringHelper.build(context, URLs.twitterUrl, DS, username);
	}

	public String getItemInfoUrl(int itemType) {
		return StringHelper.build(context, URLs.baseUrl, URLs.itemsUrl, DS, bandId, DS, deviceId, DS, Integer.toString(itemType));
	}
	
	public String getItemsUrl(int itemType, String categoryId) {
		return StringHelper.build(context, URLs.baseUrl, URLs.itemsUrl, DS, bandId, DS, deviceId, DS, Integer.toString(itemType), DS, categoryId);
	}

	public String getItemsDetailUrl(String guid) {
		return StringHelper.build(context, URLs.baseUrl, URLs.itemsDetailUrl, DS, bandId, DS, guid, DS, deviceId);
	}

	public String getItemLikeUrl(String guid) {
		return StringHelper.build(context, URLs.baseUrl, URLs.itemLikeUrl, DS, deviceId, DS, guid);
	}
	
	public String getMusicLikeUrl(String guid) {
		return StringHelper.build(context, URLs.baseUrl, URLs.musicLikeUrl, DS, deviceId, DS, guid);
	}
	
	public String getExtrasUrl(String type) {
		return StringHelper.build(context, URLs.baseUrl, URLs.extrasUrl, DS, bandId, DS, deviceId, DS, type);
	}
	
	public String getPushServiceSaveUrl(){
		return StringHelper.build(context, URLs.baseUrl, URLs.pushServiceSaveUrl, DS, deviceId);
	}
	
	public String getPushServiceDeleteUrl(){
		return StringHelper.build(context, URLs.baseUrl, URLs.pushServiceDeleteUrl, DS, deviceId);
	}
	
	public String getPlaylistUrl() {
		return StringHelper.build(context, URLs.baseUrl, URLs.playlistUrl, DS, bandId, DS, deviceId);
	}
	
	public String getVideoPlaysUrl(String videoId) {
		return StringHelper.build(context, URLs.baseUrl, URLs.videoPlaysUrl, DS, bandId, DS, videoId, DS, deviceId);
	}
	
	public String getUstreamUrl() {
		return StringHelper.build(context, URLs.baseUrl, URLs.ustreamUrl, DS, bandId);
	}
	
	public String getLivestreamChannelUrl() {
		return StringHelper.build(context, URLs.baseUrl,URLs.livestreamChannelUrl,DS,bandId);
	}
	
	public String getFlagCommentUrl(String commentId) {
		return StringHelper.build(context, URLs.baseUrl, URLs.flagCommentUrl, DS, bandId, DS, commentId);
	}
	
	public String getDynamicConfigUrl(){
		// The only URL carrying the unhashed legacyDeviceId. When that id is null or empty, the
		// segment holds whatever StringHelper.build makes of it.
		return StringHelper.build(context, URLs.baseUrl, URLs.dynamicConfigUrl, DS, bandId, DS, legacyDeviceId, DS, deviceId);
	}
	
	public String getCategoriesUrl(String controller) {
		return StringHelper.build(context, URLs.baseUrl, URLs.categoriesUrl, DS, bandId, DS, controller);
	}
	
	public String getTopUsersUrl(String orderBy) {
		return StringHelper.build(context, URLs.baseUrl, URLs.topUsersUrl, DS, bandId, DS, deviceId, DS, "1", DS, orderBy);
	}
	
	public String getTrackUrl(String controller, String util) {
		return StringHelper.build(context, URLs.baseUrl, URLs.trackUrl, DS, bandId, DS, deviceId, DS, controller, DS, util);
	}

	public String getUserAccountUrl() {
		// Account, profile and several friend and message endpoints use baseSSLUrl. Its resource
		// is chosen once by SDK level in URLs.
		return StringHelper.build(context, URLs.baseSSLUrl, URLs.userAccountUrl, DS, bandId, DS, deviceId);
	}
	
	public String getUserProfileUrl(String userDeviceId) {
		return StringHelper.build(context, URLs.baseSSLUrl, URLs.userProfileUrl, DS, bandId, DS, deviceId, DS, userDeviceId);
	}
	
	public String getUserProfileUpdateUrl() {
		return StringHelper.build(context, URLs.baseSSLUrl, URLs.userProfileUpdateUrl, DS, bandId, DS, deviceId);
	}
	
	public String getStatusPostUrl() {
		return StringHelper.build(context, URLs.baseSSLUrl, URLs.statusPostUrl, DS, bandId, DS, deviceId);
	}
	
	public String getFriendsFollowingListUrl(String userDeviceId){
		return StringHelper.build(context, URLs.baseSSLUrl, URLs.friendsFollowingListUrl, DS, bandId, DS, userDeviceId);
	}
	
	public String getFriendsFollowersListUrl(String userDeviceId){
		return StringHelper.build(context, URLs.baseSSLUrl, URLs.friendsFollowersListUrl, DS, bandId, DS, userDeviceId);
	}
	
	public String getFriendsBlockedListUrl(String userDeviceId){
		return StringHelper.build(context, URLs.baseSSLUrl, URLs.friendsBlockedListUrl, DS, bandId, DS, userDeviceId);
	}
	
	public String getFriendsFindUrl(String type) {
		return StringHelper.build(context, URLs.baseSSLUrl, URLs.friendsFindUrl, DS, bandId, DS, deviceId, DS, type);
	}
	
	public String getFriendsInviteUrl(String type) {
		return StringHelper.build(context, URLs.baseSSLUrl, URLs.friendsInviteUrl, DS, bandId, DS, deviceId, DS, type);
	}
	
	public String getFriendsAddUrl(String userDeviceId){
		return StringHelper.build(context, URLs.baseSSLUrl, URLs.friendsAddUrl, DS, bandId, DS, deviceId, DS, userDeviceId);
	}
	
	public String getFriendsBlockUrl(String userDeviceId){
		return StringHelper.build(context, URLs.baseUrl, URLs.friendsBlockUrl, DS, bandId, DS, deviceId, DS, userDeviceId);
	}
	
	public String getFriendsUnblockUrl(String userDeviceId){
		return StringHelper.build(context, URLs.baseUrl, URLs.friendsUnblockUrl, DS, bandId, DS, deviceId, DS, userDeviceId);
	}
	
	public String getFriendsDeleteUrl(String userDeviceId){
		return StringHelper.build(context, URLs.baseUrl, URLs.friendsDeleteUrl, DS, bandId, DS, deviceId, DS, userDeviceId);
	}
	
	public String getFriendsDeleteUrl() {
		return StringHelper.build(context, URLs.baseUrl, URLs.friendsDeleteUrl, DS, bandId, DS, deviceId);
	}
	
	public String getMessagesGetUrl(String userDeviceId){
		return StringHelper.build(context, URLs.baseUrl, URLs.messagesGetUrl, DS, bandId, DS, deviceId, DS, userDeviceId);
	}

	public String getMessagesPostUrl(String userDeviceId, String messageId) {
		return StringHelper.build(context, URLs.baseSSLUrl, URLs.messagesPostUrl, DS, bandId, DS, deviceId, DS, userDeviceId, DS, messageId);
	}

	public String getMessagesSentUrl(String userDeviceId) {
		return StringHelper.build(context, URLs.baseUrl, URLs.messagesSentUrl, DS, bandId, DS, deviceId, DS, userDeviceId);
	}

	public String getMessagesDeleteUrl(String userDeviceId) {
		return StringHelper.build(context, URLs.baseUrl, URLs.messagesDeletetUrl, DS, bandId, DS, deviceId, DS, userDeviceId);
	}

	public String getCheckinLocationsUrl(String type, String offset) {
		return StringHelper.build(context, URLs.baseUrl, URLs.checkinLocationsUrl, DS, bandId, DS, deviceId, DS, type, DS, offset);
	}

	public String getCheckinCheckinUrl(String type, String venueId) {
		return StringHelper.build(context, URLs.baseUrl, URLs.checkinCheckinUrl, DS, bandId, DS, deviceId, DS, type, DS, venueId);
	}

	public String getSearchUrl(String searchString, String type) {
		String lType = type;
		// An empty type becomes "all".
		if (Utils.isEmpty(lType)){
			lType = "all";
		}
		// Uri.encode percent-encodes the query, so "rock band" becomes "rock%20band" and an
		// embedded slash cannot add a path segment.
		return StringHelper.build(context, URLs.baseUrl, URLs.searchUrl, DS, bandId, DS, lType, DS, Uri.encode(searchString));
	}

	public String getSubmitEmailUrl() {
		return StringHelper.build(context, URLs.baseUrl, URLs.submitEmailUrl, DS, bandId, DS, deviceId);
	}

	public String getAthleteProfileUrl(String detailsUUID) {
		return StringHelper.build(context, URLs.baseUrl, URLs.athleteDetailUrl, DS, bandId, DS, deviceId, DS, detailsUUID, DS, "1");
	}
	
	public String getSportsScheduleUrl() {
		return StringHelper.build(context, URLs.baseUrl, URLs.sportsScheduleUrl, DS, bandId, DS, deviceId, DS, "1");
	}

	public String getSportsStandingsUrl() {
		return StringHelper.build(context, URLs.baseUrl, URLs.sportsStandingsUrl, DS, bandId, DS, deviceId, DS, "1");
	}

	public String getSportsGameDetailUrl(String detailsUUID) {
		return StringHelper.build(context, URLs.baseUrl, URLs.sportsGameDetailUrl, DS, bandId, DS, deviceId, DS, detailsUUID, DS, "1");
	}

	/**
	 * @param action - the favorites action; "remove" appends the guid
	 * @param guid
	 * @return
	 */
	public String getFavoritesUrl(String action, String guid) {
		String url ="";
		// The guid is appended only for the "remove" action with a non-null guid. Any other
		// action, such as "add", ends at deviceId even when a guid is passed. A null action throws
		// NullPointerException.
		if (action.equals("remove") && guid != null){
			url = StringHelper.build(context, URLs.baseUrl, URLs.favoritesUrl, DS, action, DS, bandId, DS, deviceId, DS, guid);
		}
		else {
			url = StringHelper.build(context, URLs.baseUrl, URLs.favoritesUrl, DS, action, DS, bandId, DS, deviceId);
		}
		
		return url;
	}

	public String getLocationsUrl(String lat, String lon, String categoryId) {
		// The later builds extend this already-joined string without the context argument.
		String url = StringHelper.build(context, URLs.baseUrl, URLs.locationsUrl, DS, bandId, DS, deviceId);
		// Latitude and longitude are appended only when both are non-empty. The category is
		// appended only when non-empty and not "0". Example: lat "40.7", lon "-74.0" and category
		// "12" give .../deviceId/40.7/-74.0/12.
		boolean category = (!Utils.isEmpty(categoryId) && !categoryId.equals("0"))?true:false;
		boolean latLong = (!Utils.isEmpty(lat) && !Utils.isEmpty(lon))?true:false;
		if (latLong){
			url = StringHelper.build(url, DS, lat, DS, lon);
		}
		if (category){
			url = StringHelper.build(url, DS, categoryId);
		}
		return url;
	}
	
	public String getLocationsGeoUrl(String zip) {
		return StringHelper.build(context, URLs.baseUrl, URLs.locationsGeoUrl, DS, bandId, DS, deviceId, DS, zip);
	}

	public String getLocationsDetailUrl(String guid) {
		return StringHelper.build(context, URLs.baseUrl, URLs.locationsDetailUrl, DS, bandId, DS, guid, DS, deviceId);
	}
	
	public String getMenusUrl(String type, String guid) {
		String url = "";
		if ((type.equals("section") || type.equals("itemDetail")) && guid != null){
			url = StringHelper.build(context, URLs.baseUrl, URLs.menusUrl, DS, type, DS, bandId, DS, guid);
		} else {
			url = StringHelper.build(context, URLs.baseUrl, URLs.menusUrl, DS, type, DS, bandId);
		}
		
		return url;
	}
	
	public String getMailingListPostUrl() {
		return StringHelper.build(context, URLs.baseSSLUrl, URLs.mailingListPostUrl, DS, bandId, DS, deviceId);
	}
	
	public String getFlagUrl(String country) {
		String flag = null;
		try {
			// Appends the lowercased country code and ".png" to a fixed flag image prefix. A null
			// country throws inside the try, and the method then returns null.
			flag = StringHelper.build("http://cdn.example/img/flags/png/", country.toLowerCase(), ".png");
		} catch (Exception e){}
		return flag;
	}

	public String getMusicUrl(String categoryId, String autoplay) {
		String lAutoplay = autoplay;
		// An empty autoplay becomes "0".
		if (Utils.isEmpty(lAutoplay)){
			lAutoplay = "0";
		}
		// A null categoryId or "0" drops the category segment. Otherwise the category follows the
		// autoplay segment.
		return (categoryId != null && !categoryId.equals("0"))?StringHelper.build(context, URLs.baseUrl, URLs.musicUrl, DS, bandId, DS, deviceId, DS, lAutoplay, DS, categoryId):StringHelper.build(context, URLs.baseUrl, URLs.musicUrl, DS, bandId, DS, deviceId, DS, lAutoplay);
	}
	
	public String getMusicUrl(String categoryId) {
		// Convenience overload that passes autoplay "0".
		return getMusicUrl(categoryId, "0");
	}
	
	public String getMusicDetailUrl(String guid) {
		return StringHelper.build(context, URLs.baseUrl, URLs.musicDetailUrl, DS, bandId, DS, guid, DS, deviceId);
	}

	public String getBandUrl() {
		return StringHelper.build(context, URLs.baseUrl, URLs.bandUrl, DS, bandId, DS, deviceId, DS, "plist");
	}
	
	public String getCommentsUrl(String moduleName, String guid, String username, int page) {
		String pageString;
		
		// Negative page numbers select named feeds: -1 location, -2 photoslocation, -3 photos and
		// -4 recentlocation. Any other value is sent as its decimal text, so page 3 becomes "3".
		if (page == -1){pageString = "location";}
		else if (page == -2){pageString = "photoslocation";}
		else if (page == -3){pageString = "photos";}
		else if (page == -4){pageString = "recentlocation";} //recent photos/locations
		else {
			pageString = "1";
			try {
				pageString = Integer.toString(page);
			} catch (Exception e){}
		}
		
		// moduleName is lowercased, so a null moduleName throws NullPointerException.
		return StringHelper.build(context, URLs.baseUrl, URLs.commentsUrl, DS, bandId, DS, moduleName.toLowerCase(), DS, guid, DS, username, DS, pageString, DS, deviceId);
	}
	
	public String getTwitterVerify(String username, String mrDeviceId) {
		return StringHelper.build(context, URLs.baseSSLUrl, URLs.twitterVerifyUrl, DS, username, DS, mrDeviceId, DS, deviceId);
	}
	
	public String getTwitterResetUrl() {
		return StringHelper.build(context, URLs.baseSSLUrl, URLs.twitterResetUrl, DS, deviceId);
	}
	
	public String getFoursquareVerifyUrl(String oauthToken) {
		// An empty segment is placed between the two separators before the token.
		return StringHelper.build(context, URLs.baseSSLUrl, URLs.foursquareVerifyUrl, DS, "", DS, oauthToken, DS, deviceId);
	}

	public String getFoursquareResetUrl() {
		return StringHelper.build(context, URLs.baseSSLUrl, URLs.foursquareResetUrl, DS, deviceId);
	}
	
	public String getFacebookVerifyUrl(String accessToken) {
		return StringHelper.build(context, URLs.baseSSLUrl, URLs.facebookVerifyUrl, DS, accessToken, DS, deviceId);
	}

	public String getFacebookResetUrl() {
		return StringHelper.build(context, URLs.baseSSLUrl, URLs.facebookResetUrl, DS, deviceId);
	}
	
	public String getFacebookLoginUrl() {
		return StringHelper.build(context, URLs.baseSSLUrl, URLs.facebookLoginUrl, DS, deviceId);
	}
	
	public String getFacebookLogoutUrl() {
		return StringHelper.build(context, URLs.baseSSLUrl, URLs.facebookLogoutUrl, DS, deviceId);
	}
	
	public String getFoursquareLoginUrl() {
		return StringHelper.build(context, URLs.baseSSLUrl, URLs.foursquareLoginUrl, DS, deviceId);
	}
	
	public String getFoursquareLogoutUrl() {
		return StringHelper.build(context, URLs.baseSSLUrl, URLs.foursquareLogoutUrl, DS, deviceId);
	}
	
	public String getRenrenLoginUrl() {
		return StringHelper.build(context, URLs.baseSSLUrl, URLs.renrenLoginUrl, DS, deviceId);
	}
	
	public String getRenrenLogoutUrl() {
		return StringHelper.build(context, URLs.baseSSLUrl, URLs.renrenLogoutUrl, DS, deviceId);
	}
	
	public String getRenrenVerifyUrl() {
		// Two fixed "0" segments precede deviceId.
		return StringHelper.build(context, URLs.baseSSLUrl, URLs.renrenVerifyUrl, DS, "0", DS, "0", DS, deviceId);
	}
		
	public String getWeiboLoginUrl() {
		return StringHelper.build(context, URLs.baseSSLUrl, URLs.weiboLoginUrl, DS, deviceId);
	}
	
	public String getWeiboLogoutUrl() {
		return StringHelper.build(context, URLs.baseSSLUrl, URLs.weiboLogoutUrl, DS, deviceId);
	}
	
	public String getWeiboVerifyUrl(String oauthToken) {
		return StringHelper.build(context, URLs.baseSSLUrl, URLs.weiboVerifyUrl, DS, "0", DS, oauthToken, DS, deviceId);
	}
	
	public String getFeaturesUrl() {
		return StringHelper.build(context, URLs.baseUrl, URLs.featuresUrl, DS, bandId, DS, deviceId);
	}

	public String getFeaturesDetailUrl(String featureId) {
		return StringHelper.build(context, URLs.baseUrl, URLs.featuresDetailUrl, DS, bandId, DS, deviceId, DS, featureId);
	}
	
	public String getCommentsPostUrl(String apiName, String uniqueId, String parentId) {
		return StringHelper.build(context, URLs.baseSSLUrl, URLs.commentsPostUrl, DS, bandId, DS, apiName.toLowerCase(), DS, uniqueId, DS, parentId, DS, deviceId);
	}

	public String getHomePicturesUrl() {
		return StringHelper.build(context, URLs.baseUrl, URLs.homePicturesUrl, DS, bandId, DS, deviceId, DS, "plist");
	}
	
	public String getNewsDetailUrl(String guid) {
		return StringHelper.build(context, URLs.baseUrl, URLs.newsDetailUrl, DS, bandId, DS, deviceId, DS, guid);
	}
		
	public String getNewsUrl(int pageNumber, String categoryId) {
		// With categoryId "0" the URL ends at the page number. Otherwise the category is appended
		// after it.
		return (categoryId != null && categoryId.equals("0"))?StringHelper.build(context, URLs.baseUrl, URLs.newsUrl, DS, bandId, DS, deviceId, DS, "plist", DS, Integer.toString(pageNumber)):StringHelper.build(context, URLs.baseUrl, URLs.newsUrl, DS, bandId, DS, deviceId, DS, "plist", DS, Integer.toString(pageNumber), DS, categoryId);
	}
	
	public String getVideosUrl(String categoryId) {
		return StringHelper.build(context, URLs.baseUrl, URLs.videosUrl, DS, bandId, DS, deviceId, DS, "plist", DS, categoryId);
	}
	
	public String getVideosDetailUrl(String guid) {
		return StringHelper.build(context, URLs.baseUrl, URLs.videosDetailUrl, DS, bandId, DS, guid, DS, deviceId);
	}
	
	public String getPhotosUrl(String categoryId) {
		return StringHelper.build(context, URLs.baseUrl, URLs.photosUrl, DS, bandId, DS, deviceId, DS, "plist", DS, categoryId);
	}
	
	public String getPhotocardsUrl(String categoryId) {
		return StringHelper.build(context, URLs.baseUrl, URLs.photocardsUrl, DS, bandId, DS, deviceId, DS, categoryId);
	}
	
	public String getPhotocardsPostUrl(String categoryId) {
		return StringHelper.build(context, URLs.baseUrl, URLs.postShowPhotoUrl, DS, bandId, DS, "0", DS, deviceId, DS, categoryId);
	}
	
	public String getRosterUrl(String categoryId) {
		return StringHelper.build(context, URLs.baseUrl, URLs.rosterUrl, DS, bandId, DS, deviceId, DS, categoryId);
	}
	
	public String getDiscographyUrl(String categoryId) {
		return StringHelper.build(context, URLs.baseUrl, URLs.discographyUrl, DS, bandId, DS, deviceId, DS, "plist", DS, categoryId);
	}

	public String getDiscographyDetailUrl(String guid) {
		return StringHelper.build(context, URLs.baseUrl, URLs.discographyDetailUrl, DS, bandId, DS, guid, DS, deviceId);
	}
	
	public String getShareUrl() {
		return StringHelper.build(context, URLs.baseSSLUrl, URLs.shareUrl, DS, bandId, DS, deviceId);
	}
	
	public String getSharePictureUrl() {
		return StringHelper.build(context, URLs.baseSSLUrl, URLs.sharePictureUrl, DS, bandId, DS, deviceId);
	}
	
	public String getLikeUrl(String action, String guid, String controller) {
		return StringHelper.build(context, URLs.baseUrl, URLs.likesUrl, DS, action, DS, bandId, DS, deviceId, DS, guid, DS, controller);
	}
	
	public String getLocationLoggerUrl() {
		return StringHelper.build(context, URLs.baseUrl, URLs.locationLoggerUrl);
	}
	
	public String getToursUrl(String categoryId) {
		// The "1" between "plist" and the category is a fixed segment.
		return StringHelper.build(context, URLs.baseUrl, URLs.toursUrl, DS, bandId, DS, deviceId, DS, "plist", DS, "1", DS, categoryId);
	}
	
	public String getToursDetailUrl(String guid) {
		return StringHelper.build(context, URLs.baseUrl, URLs.toursDetailUrl, DS, bandId, DS, guid, DS, deviceId);
	}
	
	public String getToursGoingUsersUrl(String myTourId) {
		return StringHelper.build(context, URLs.baseUrl, URLs.toursGoingUsersUrl, DS, bandId, DS, myTourId);
	}
	
	public String getPostGoingUrl(String coreDataId) {
		return StringHelper.build(context, URLs.baseUrl, URLs.postGoingUrl, DS, deviceId, DS, coreDataId);
	}

	public String getSocialAccountUrl(String providerId, String mrDeviceId) {
		// The device id segment is added only when mrDeviceId is non-empty. Otherwise the URL ends
		// at providerId.
		if (!Utils.isEmpty(mrDeviceId)){
			return StringHelper.build(context, URLs.baseSSLUrl, URLs.socialAccountUrl, DS, providerId, DS, mrDeviceId);			
		}
		else {
			return StringHelper.build(context, URLs.baseSSLUrl, URLs.socialAccountUrl, DS, providerId);			
		}
	}
	
	public String getPostShowUrl(String guid) {
		return StringHelper.build(context, URLs.baseSSLUrl, URLs.postShowPhotoUrl, DS , getBandId(), DS, guid, DS, deviceId);
	}
	
	public String getShowPhotosUrl(String guid) {
		return StringHelper.build(context, URLs.baseUrl, URLs.showPhotosUrl, DS , bandId, DS, guid, DS, deviceId);
	}

	public String getAttendeesUrl() {
		return StringHelper.build(context, URLs.baseUrl, URLs.attendeesUrl, DS, bandId);
	}
	
	public String getBaseUrl(){
		return context.getString(R.string.base_url);
	}

	/**
	 * Routes a section controller to its category-filtered list URL. Directory, items and speakers
	 * use item types 6, 1 and 5, matching initItemTypeMap. TourBus and Sessions share the tours
	 * URL.
	 */
	public String getCategorizedSectionUrl(String controller, String categoryId) {
		if (!Utils.isEmpty(controller)){
			if("DiscViewController".equals(controller)){
				return getDiscographyUrl(categoryId);
			}else if("DirectoryViewController".equals(controller)){
				return getItemsUrl(6, categoryId);
			}else if("ItemsViewController".equals(controller)){
				return getItemsUrl(1, categoryId);
			}else if("SpeakersViewController".equals(controller)){
				return getItemsUrl(5, categoryId);
			}else if("VideosViewController".equals(controller)){
				return getVideosUrl(categoryId);
			}else if("MusicViewController".equals(controller)){
				return getMusicUrl(categoryId);
			}else if("PhotosViewController".equals(controller)){
				return getPhotosUrl(categoryId);
			}else if("LocationsViewController".equals(controller)){
				// Locations passes null coordinates, so getLocationsUrl adds only the category
				// segment.
				return getLocationsUrl(null,null,categoryId);
			}else if("NewsViewController".equals(controller)){
				return getNewsUrl(1, categoryId);
			}else if("TourBusViewController".equals(controller)){
				return getToursUrl(categoryId);
			}else if("SessionsViewController".equals(controller)){
				return getToursUrl(categoryId);
			}
		}
		// Returns the empty string for an empty controller or one not listed above.
		return "";
	}
	
	/**
	 * Resource ids of URL strings. As interface fields they are implicitly public, static and
	 * final, and they are initialized once when the interface is first used.
	 */
	private interface URLs {
		/**
		 * Chosen by SDK level: above Build.VERSION_CODES.ECLAIR_MR1 it uses base_ssl_url,
		 * otherwise base_ssl_www_url.
		 */
		int baseSSLUrl = Build.VERSION.SDK_INT>Build.VERSION_CODES.ECLAIR_MR1?R.string.base_ssl_url:R.string.base_ssl_www_url;
		int baseUrl = R.string.base_url;
		int applicationImageUrl = R.string.application_image_url;
		int badgesUrl = R.string.badges_url;
		int badgesPreviewUrl = R.string.badges_detail_url;
		int storeUrl = R.string.store_url;
		int linksUrl = R.string.links_url;
		int updatesUrl = R.string.updates_url;
		int recentActivityUrl = R.string.recent_activity_url;
		int twitterUrl = R.string.twitter_url;
		int itemsUrl = R.string.items_url;
		int itemsDetailUrl = R.string.items_detail_url;
		int itemLikeUrl = R.string.item_like_url;
		int musicLikeUrl = R.string.music_like_url;
		int extrasUrl = R.string.extras_url;
		int pushServiceSaveUrl = R.string.push_service_save_url;
		int pushServiceDeleteUrl = R.string.push_service_delete_url;
		int playlistUrl = R.string.playlist_url;
		int videoPlaysUrl = R.string.video_plays_url;
		int ustreamUrl = R.string.ustream_url;
		int livestreamChannelUrl = R.string.livestream_channel_url;
		int flagCommentUrl = R.string.flag_comment_url;
		int dynamicConfigUrl = R.string.dynamic_config_url;
		int categoriesUrl = R.string.categories_url;
		int topUsersUrl = R.string.top_users_url;
		int trackUrl = R.string.track_url;
		int userAccountUrl = R.string.account_url;
		int userProfileUrl = R.string.profile_url;
		int userProfileUpdateUrl = R.string.profile_update_url;
		int statusPostUrl = R.string.status_post_url;
		int friendsFollowingListUrl = R.string.friends_following_url;
		int friendsFollowersListUrl = R.string.friends_followers_url;
		int friendsBlockedListUrl = R.string.friends_blocked_url;
		int friendsFindUrl = R.string.friends_find_url;
		int friendsInviteUrl = R.string.friends_invite_url;
		int friendsAddUrl = R.string.friends_add_url;
		int friendsBlockUrl = R.string.friends_block_url;
		int friendsUnblockUrl = R.string.friends_unblock_url;
		int friendsDeleteUrl = R.string.friends_delete_url;
		int messagesGetUrl = R.string.messages_get_url;
		int messagesPostUrl = R.string.messages_post_url;
		int messagesSentUrl = R.string.messages_sent_url;
		int messagesDeletetUrl = R.string.messages_delete_url;
		int checkinLocationsUrl = R.string.checkin_locations_url;
		int checkinCheckinUrl = R.string.checkin_checkin_url;
		int searchUrl = R.string.search_url;
		int submitEmailUrl = R.string.submit_email_url;
		int athleteDetailUrl = R.string.athlete_detial_url;
		int sportsScheduleUrl = R.string.sports_schedule_url;
		int sportsStandingsUrl = R.string.sports_standings_url;
		int sportsGameDetailUrl = R.string.sports_game_detail_url;
		int favoritesUrl = R.string.favorites_url;
		int locationsUrl = R.string.locations_url;
		int locationsGeoUrl = R.string.locations_geo_url;
		int locationsDetailUrl = R.string.locations_detail_url;
		int menusUrl = R.string.menus_url;
		int mailingListPostUrl = R.string.mailing_list_post_url;
		int musicUrl = R.string.music_url;
		int musicDetailUrl = R.string.music_detail_url;
		int bandUrl = R.string.band_url;
		int commentsUrl = R.string.comments_url;
		int twitterVerifyUrl = R.string.twitter_verify_url;
		int twitterResetUrl = R.string.twitter_reset_url;
		int foursquareVerifyUrl = R.string.foursquare_verify_url;
		int foursquareResetUrl = R.string.foursquare_reset_url;
		int facebookVerifyUrl = R.string.facebook_verify_url;
		int facebookResetUrl = R.string.facebook_reset_url;
		int facebookLoginUrl = R.string.facebook_login_url;
		int facebookLogoutUrl = R.string.facebook_logout_url;
		int foursquareLoginUrl = R.string.foursquare_login_url;
		int foursquareLogoutUrl = R.string.foursquare_logout_url;
		int renrenLoginUrl = R.string.renren_login_url;
		int renrenLogoutUrl = R.string.renren_logout_url;
		int renrenVerifyUrl = R.string.renren_verify_url;
		int weiboLoginUrl = R.string.weibo_login_url;
		int weiboLogoutUrl = R.string.weibo_logout_url;
		int weiboVerifyUrl = R.string.weibo_verify_url;
		int featuresUrl = R.string.features_url;
		int featuresDetailUrl = R.string.features_detail_url;
		int commentsPostUrl = R.string.comments_post_url;
		int homePicturesUrl = R.string.home_pictures_url;
		int newsDetailUrl = R.string.news_detail_url;
		int newsUrl = R.string.news_page_url;
		int videosUrl = R.string.videos_url;
		int videosDetailUrl = R.string.videos_detail_url;
		int photosUrl = R.string.photos_url;
		int photocardsUrl = R.string.photocards_url;
		int postShowPhotoUrl = R.string.post_show_photos_url;
		int rosterUrl = R.string.roster_url;
		int discographyUrl = R.string.discography_url;
		int discographyDetailUrl = R.string.discography_detail_url;
		int shareUrl = R.string.share_url;
		int sharePictureUrl = R.string.share_picture_url;
		int likesUrl = R.string.likes_url;
		int locationLoggerUrl = R.string.location_logger_url;
		int toursUrl = R.string.tours_url;
		int toursGoingUsersUrl = R.string.tours_going_users_url;
		int toursDetailUrl = R.string.tours_detail_url; 
		int postGoingUrl = R.string.post_going_url;
		int socialAccountUrl = R.string.social_account_url;
		int showPhotosUrl = R.string.show_photos_url;
		int attendeesUrl = R.string.attendees_url;
	}
	
	/**
	 * Class build to hold all the different colors that are needed for this project
	 */
	private static class Colors
	{
		/**
		 * Plain holder for theme color strings. initTheme and makeColorCorrection assign them, and
		 * the getters parse them with Color.parseColor on each call.
		 */
		private String listColorEven;
		private String listColorOdd;
		
		private String listTextTitleColor;
		private String listTextColorBody;
		private String listTextColorInfo;
		
		private String listGroupColor;
		private String listGroupTextColor;
		
		private String buttonColor;
		private String buttonTextColor;
		
		private String tabTextColor;
		private String tabBackground;
		private String tabBackgroundInactive;
		
		private String navigationTabColor;
		private String actionBarBaseColor;
		private String navigationTabTextColor;
		
		private String playButtonOuterColor;
		private String playButtonInnerColor;
		private String playButtonCenterColor;
		
		private String windowBackground;
		private String headerColor;
		private String listSeparatorColor;
		
		private String bubbleAddCommentColor;
		private String bubbleNumberOfCommentsColor;
		
		private String highlightColor;
		private String playerMainLabelColor;
		private String playerTimeLabelColor;
		private String playerProgressColor;
	}
	
	int getListColorTextBody(){
		// Each color getter parses its string again on every call. A field left null because its
		// theme key was missing causes parseColor to fail.
		return Color.parseColor(colors.listTextColorBody);
	}
	
	String getListColorTextBodyString(){
		// Returns the raw theme string, unparsed.
		return colors.listTextColorBody;
	}
	
	String getListColorTextInfoString(){
		return colors.listTextColorInfo;
	}
	
	int getListColorTextTitle(){
		return Color.parseColor(colors.listTextTitleColor);
	}
	
	int getListColorTextInfo(){
		return Color.parseColor(colors.listTextColorInfo);
	}
	
	int getHighlightColor(){
		return Color.parseColor(colors.highlightColor);
	}
	
	int getPlayerMainLabelColor(){
		return Color.parseColor(colors.playerMainLabelColor);
	}
	
	int getPlayerTimeLabelColor(){
		return Color.parseColor(colors.playerTimeLabelColor);
	}
	
	int getPlayerProgressColor(){
		return Color.parseColor(colors.playerProgressColor);
	}
	/**
	 * Returns the color value for list row even items 
	 * @return list row even color
	 */
	public int getListColorEven(){
		// Parsed from the kMusicTableEvenColor theme value.
		return Color.parseColor(colors.listColorEven);
	}
	
	/**
	 * Returns the color value for list row odd items 
	 * @return list row odd color
	 */
	public int getListColorOdd(){
		return Color.parseColor(colors.listColorOdd);
	}
	
	/**
	 * Returns the color value for list row separator
	 * @return list row separator color
	 */
	public int getListSeparatorColor(){
		return Color.parseColor(colors.listSeparatorColor);
	}
	
	/**
	 * Returns the color value for button base color
	 * @return button color
	 */
	public int getButtonColor(){
		return Color.parseColor(colors.buttonColor);
	}
	
	/**
	 * Returns the color value for add comment button base color
	 * @return add comment button color
	 */
	public int getBubbleAddCommentColor(){
		return Color.parseColor(colors.bubbleAddCommentColor);
	}
	
	/**
	 * Returns the color value for the number of comments bubble
	 * @return number of comments bubble color
	 */
	public int getBubbleNumberOfCommentsColor(){
		return Color.parseColor(colors.bubbleNumberOfCommentsColor);
	}

	/**
	 * Returns the color value for button text color
	 * @return button text color
	 */
	public int getButtonTextColor(){
		return Color.parseColor(colors.buttonTextColor);
	}
	
	/**
	 * Returns the color value for tab text color
	 * @return tab text color
	 */
	public int getTabTextColor(){
		return Color.parseColor(colors.tabTextColor);
	}
	
	/**
	 * Returns the color value for main tab header color
	 * @return main tab header color
	 */
	public int getNavigationTabColor(){
		return Color.parseColor(colors.navigationTabColor);
	}
	
	/**
	 * Returns the color value for action bar base color
	 * @return action bar base color
	 */
	public int getActionBarBaseColor(){
		return Color.parseColor(colors.actionBarBaseColor);
	}
	
	/**
	 * Returns the color value for main tab header text color
	 * @return main tab header text color
	 */
	public int getNavigationTabTextColor(){
		return Color.parseColor(colors.navigationTabTextColor);
	}
	
	/**
	 * Returns the color value for the outer circle part of the play button
	 * @return circle part outer color
	 */
	public int getPlayButtonOuterColor(){
		return Color.parseColor(colors.playButtonOuterColor);
	}
	
	/**
	 * Returns the color value for the inner circle part of the play button
	 * @return circle part inner color
	 */
	public int getPlayButtonInnerColor(){
		return Color.parseColor(colors.playButtonInnerColor);
	}
	
	/**
	 * Returns the color value for circle part in center button
	 * @return circle part center color
	 */
	public int getPlayButtonCenterColor(){
		return Color.parseColor(colors.playButtonCenterColor);
	}
	
	/**
	 * Returns base list group color
	 * @return list group base color
	 */
	public int getListGroupColor(){
		return Color.parseColor(colors.listGroupColor);
	}
	
	/**
	 * Returns base list group text color
	 * @return list group base text color
	 */
	public int getListGroupTextColor(){
		return Color.parseColor(colors.listGroupTextColor);
	}
	
	/**
	 * Returns the window background color
	 * @return window background color
	 */
	public int getWindowBackground(){
		return Color.parseColor(colors.windowBackground);
	}
	
	public int getTabBackground(){
		// Returns the active tab color after opacity, equality and brightness correction in
		// makeColorCorrection.
		return Color.parseColor(colors.tabBackground);
	}
	
	public int getTabBackgroundIntactive(){
		// Returns the corrected inactive tab color, which may have been darkened or swapped with
		// the active one.
		return Color.parseColor(colors.tabBackgroundInactive);
	}
	
	public int getHeaderColor(){
		return Color.parseColor(colors.headerColor);
	}
	
	
	
/***************Mailing List Specific Below***************/

	public boolean isMailingList(){
		// True when any configured tab uses FeedbackViewController. The scan stops at the first
		// match.
		boolean ret = false;
		ArrayList<DataRow> tabData = getTabData();
		for (DataRow dat : tabData){
			String val = dat.getValue("kTabController");
			// Tabs without a controller value are skipped.
			if (!Utils.isEmpty(val)){
				if (val.equals("FeedbackViewController")){
					ret = true;
					break;
				}
			}
		}
		return ret;
	}

	public boolean isMaillingListGenreField(){
		// Each mailing-list flag is true only for the exact, case-sensitive value "true". A
		// missing key or any other text counts as false.
		String val = mailingListConfig.get("kHasGenreList");
		return (!Utils.isEmpty(val) && val.equals("true"))?true:false;
	}
	
	public boolean isMailingListRadioField(){
		String val = mailingListConfig.get("kHasRadioInput");
		return (!Utils.isEmpty(val) && val.equals("true"))?true:false;
	}
	
	public boolean isMailingListMozes(){
		String val = mailingListConfig.get("kHasMozes");
		return (!Utils.isEmpty(val) && val.equals("true"))?true:false;
	}
	
	public String getMailingListCustomTerms(){
		// Text getters return null when the config has no such key.
		return mailingListConfig.get("custom_terms");
	}
	
	public String getMailingListCustomMessage(){
		return mailingListConfig.get("custom_message");
	}
	
	public String getMailingListCustomField(){
		return mailingListConfig.get("custom_field_name");
	}
	
	public boolean isMailingListCustomTermsRequired(){
		String val = mailingListConfig.get("custom_terms_required");
		return (!Utils.isEmpty(val) && val.equals("true"))?true:false;
	}
	
	public boolean isMailingListForceBirthdayCheck(){
		String val = mailingListConfig.get("force_birthday");
		return (!Utils.isEmpty(val) && val.equals("true"))?true:false;
	}

}
