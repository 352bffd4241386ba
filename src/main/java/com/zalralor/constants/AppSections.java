package com.zalralor.constants;

/**
 * The app's sections. Each value is the name of the section's activity relative to the app package
 * (LaunchActionHelper starts Class.forName(packageName + "." + value)); DataAccess also picks the model
 * for a feed by these names.
 */
public final class AppSections {
	public static final String ABOUT = "About";
	public static final String ATTENDEES = "Attendees";
	public static final String BIOGRAPHY = "Biography";
	public static final String BROWSER_INTENT = "BrowserIntent";
	public static final String CATEGORIES = "Categories";
	public static final String COMMENTS = "Comments";
	public static final String COMMENTS_REPLIES = "CommentsReplies";
	public static final String DIRECTORY = "Directory";
	public static final String DISCOGRAPHY = "Discography";
	public static final String DISCOGRAPHY_LIST = "DiscographyList";
	public static final String DISCOGRAPHY_PREVIEW = "DiscographyPreview";
	public static final String EXTRAS_CHILDREN_LIST = "ExtrasChildrenList";
	public static final String FAN_WALL = "FanWall";
	public static final String FAVORITES = "Favorites";
	public static final String FEATURES = "Features";
	public static final String FEATURE_PREVIEW = "FeaturesCategories";
	public static final String FRIENDS = "FriendsAccountTypes";
	public static final String HOME = "home.Home";
	public static final String ITEMS = "Items";
	public static final String ITEMS_LIST = "ItemsList";
	public static final String ITEMS_PREVIEW = "ItemsPreview";
	public static final String LINKS = "Links";
	public static final String LIVESTREAM = "Livestream";
	public static final String LOCATIONS = "Locations";
	public static final String LOCATIONS_PREVIEW = "LocationsPreview";
	public static final String MAILING_LIST = "MailingList";
	public static final String MAIN = "Main";
	public static final String MENUS = "Menus";
	public static final String MENUS_ITEM_PREVIEW = "MenusItemPreview";
	public static final String MENUS_SECTION = "MenusSection";
	public static final String MESSAGES = "Messages";
	public static final String MESSAGE_REPLIES = "MessageReplies";
	public static final String MORE = "More";
	public static final String MUSIC = "Music";
	public static final String MUSIC_PREVIEW = "MusicPreview";
	public static final String NEWS = "News";
	public static final String NEWS_PREVIEW = "NewsPreview";
	public static final String PHOTOCARDS = "PhotocardsGallery";
	public static final String PHOTOS = "Photos";
	public static final String PHOTOS_PREVIEW = "PhotosGallery";
	public static final String PLAYLIST = "Playlist";
	public static final String QR_LAUNCH = "QRLaunch";
	public static final String RECENT_ACTIVITY = "RecentActivity";
	public static final String ROSTER = "Roster";
	public static final String SESSIONS = "Sessions";
	public static final String SESSIONS_PREVIEW = "TourPreview";
	public static final String SPEAKERS = "Speakers";
	public static final String SPORTS_SCHEDULE = "MRSGameSchedule";
	public static final String SPORTS_STANDINGS = "MRSStandings";
	public static final String STORE = "Store";
	public static final String TIP_CALC = "TipCalc";
	public static final String TOP_USERS = "TopUsers";
	public static final String TOUR = "Tour";
	public static final String TOUR_GOING_USERS = "TourGoing";
	public static final String TOUR_PHOTOS = "TourPhotos";
	public static final String TOUR_PREVIEW = "TourPreview";
	public static final String TWITTER_PREVIEW = "TwitterPreview";
	public static final String UPDATES = "Updates";
	public static final String USER_ACCOUNT = "UserAccount";
	public static final String USER_PROFILE = "UserProfile";
	public static final String USTREAM = "Ustream";
	public static final String VIDEOS = "Videos";
	public static final String VIDEOS_PREVIEW = "VideosPreview";
	public static final String WEB_CONTAINER = "WebContainer";

	private AppSections() {}
}
