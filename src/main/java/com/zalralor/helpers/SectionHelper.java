/*
 * Supplies two parallel lookup tables for screen sections: one of view-controller names and one of
 * section keys taken from AppSections. Both arrays hold 64 entries in the same three runs: 14
 * primary sections, 25 further sections, then 25 category variants. The entry at each index in one
 * lines up with the entry at that index in the other; for example, index 4 pairs
 * TourBusViewController with TOUR. Nothing is cached, and each call builds its array from scratch.
 */
package com.zalralor.helpers;

import com.zalralor.constants.AppSections;

public class SectionHelper {
	
	/**
	 * Read once when the class loads. Together with UNDER it forms the prefix of every category
	 * key built in buildActivityArray.
	 */
	private static String CATEGORIES = AppSections.CATEGORIES;
	private static String UNDER = "_";
	
	/**
	 * Returns a new array on each call, so a caller may change its copy without affecting later
	 * calls. An entry added here must go in at the same position in buildActivityArray, or every
	 * later index stops lining up with its key.
	 */
	public static String[] buildControllerArray() {
		
		// Indexes 0 to 13 are the primary sections, 14 to 38 the further sections and 39 to 63 the
		// category screens. The string "More" at index 15 is not a controller class name, but it
		// still pairs with the MORE key.
		String[] result = {
				"BandViewController",
				"PhotosViewController",
				"NewsViewController",
				"MusicViewController",
				"TourBusViewController",
				"VideosViewController",
				"FeedbackViewController",
				"StoreViewController",
				"FanWallViewController",
				"BioViewController",
				"DiscViewController",
				"MRUserViewController",
				"AboutViewController",
				"ProfileViewController",
				
				"LivestreamViewController",
				"More",
				"AttendeesViewController",
				"ItemsViewController",
				"SessionsViewController",
				"PlaylistsViewController",
				"SpeakersViewController",
				"DirectoryViewController",
				"UstreamViewController",
				"ExtrasViewController",
				"TopUsersViewController",
				"FavoritesViewController",
				"LocationsViewController",
				"MenusViewController",
				"MyAccountViewController",
				"FriendsViewController",
				"QRCodeViewController",
				"TipCalcViewController",
				"FeaturesViewController",
				"HomeFeedbackView",
				"MRWebController",
				"MRPhotocardsViewController",
				"MRSRosterViewController",
				"MRSGameScheduleViewController",
				"MRSStandingsViewController",
								
				"BandCategoriesViewController",
				"PhotosCategoriesViewController",
				"NewsCategoriesViewController",
				"MusicCategoriesViewController",
				"ShowsCategoriesViewController",
				"VideosCategoriesViewController",
				"FeedbackCategoriesViewController",
				"StoreCategoriesViewController",
				"FanWallCategoriesViewController",
				"BioCategoriesViewController",
				"DiscCategoriesViewController",
				"ProfileCategoriesViewController",
				"AboutCategoriesViewController",
				"AttendeesCategoriesViewController",
				"ItemsCategoriesViewController",
				"SessionsCategoriesViewController",
				"PlaylistsCategoriesViewController",
				"SpeakersCategoriesViewController",
				"DirectoryCategoriesViewController",
				"UstreamCategoriesViewController",
				"ExtrasCategoriesViewController",
				"TopUsersCategoriesViewController",
				"FavoritesCategoriesViewController",
				"LocationsCategoriesViewController",
				"MenusCategoriesViewController",
		};
		
		return result;
	}
	
	
	public static String[] buildActivityArray() {
		
		// The last 25 entries are category keys made by joining CATEGORIES, an underscore and a
		// section key, in the same order as the category controller names. USER_ACCOUNT sits at
		// indexes 11 and 28, and MAILING_LIST at indexes 6 and 33, so a front-to-back search for
		// either key stops at the first of its two positions.
		String[] result = {
				AppSections.HOME,
				AppSections.PHOTOS,
				AppSections.NEWS,
				AppSections.MUSIC,
				AppSections.TOUR,
				AppSections.VIDEOS,
				AppSections.MAILING_LIST,
				AppSections.STORE,
				AppSections.FAN_WALL,
				AppSections.BIOGRAPHY,
				AppSections.DISCOGRAPHY,
				AppSections.USER_ACCOUNT,
				AppSections.ABOUT,
				AppSections.LINKS,
				
				AppSections.LIVESTREAM,
				AppSections.MORE,
				AppSections.ATTENDEES,
				AppSections.ITEMS,
				AppSections.SESSIONS,
				AppSections.PLAYLIST,
				AppSections.SPEAKERS,
				AppSections.DIRECTORY,
				AppSections.USTREAM,
				AppSections.EXTRAS_CHILDREN_LIST,
				AppSections.TOP_USERS,
				AppSections.FAVORITES,
				AppSections.LOCATIONS,
				AppSections.MENUS,
				AppSections.USER_ACCOUNT,
				AppSections.FRIENDS,
				AppSections.QR_LAUNCH,
				AppSections.TIP_CALC,
				AppSections.FEATURES,
				AppSections.MAILING_LIST,
				AppSections.BROWSER_INTENT,
				AppSections.PHOTOCARDS,
				AppSections.ROSTER,
				AppSections.SPORTS_SCHEDULE,
				AppSections.SPORTS_STANDINGS,
				
				StringHelper.build(CATEGORIES, UNDER, AppSections.HOME),
				StringHelper.build(CATEGORIES, UNDER, AppSections.PHOTOS),
				StringHelper.build(CATEGORIES, UNDER, AppSections.NEWS),
				StringHelper.build(CATEGORIES, UNDER, AppSections.MUSIC),
				StringHelper.build(CATEGORIES, UNDER, AppSections.TOUR),
				StringHelper.build(CATEGORIES, UNDER, AppSections.VIDEOS),
				StringHelper.build(CATEGORIES, UNDER, AppSections.MAILING_LIST),
				StringHelper.build(CATEGORIES, UNDER, AppSections.STORE),
				StringHelper.build(CATEGORIES, UNDER, AppSections.FAN_WALL),
				StringHelper.build(CATEGORIES, UNDER, AppSections.BIOGRAPHY),
				StringHelper.build(CATEGORIES, UNDER, AppSections.DISCOGRAPHY),
				StringHelper.build(CATEGORIES, UNDER, AppSections.LINKS),
				StringHelper.build(CATEGORIES, UNDER, AppSections.ABOUT),
				StringHelper.build(CATEGORIES, UNDER, AppSections.ATTENDEES),
				StringHelper.build(CATEGORIES, UNDER, AppSections.ITEMS),
				StringHelper.build(CATEGORIES, UNDER, AppSections.SESSIONS),
				StringHelper.build(CATEGORIES, UNDER, AppSections.PLAYLIST),
				StringHelper.build(CATEGORIES, UNDER, AppSections.SPEAKERS),
				StringHelper.build(CATEGORIES, UNDER, AppSections.DIRECTORY),
				StringHelper.build(CATEGORIES, UNDER, AppSections.USTREAM),
				StringHelper.build(CATEGORIES, UNDER, AppSections.EXTRAS_CHILDREN_LIST),
				StringHelper.build(CATEGORIES, UNDER, AppSections.TOP_USERS),
				StringHelper.build(CATEGORIES, UNDER, AppSections.FAVORITES),
				StringHelper.build(CATEGORIES, UNDER, AppSections.LOCATIONS),
				StringHelper.build(CATEGORIES, UNDER, AppSections.MENUS),
		};
		
		return result;
	}

}
