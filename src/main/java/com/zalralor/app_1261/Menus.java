/*
 * Shows the list of menu sections: onCreate builds the themed list screen, and getSections
 * requests the section data through DataAccess with this activity as listener. The callbacks post
 * sectionsReady or error to the handler; sectionsReady fills the adapter, takes the header image
 * URL from the model and lays out the header through initAvatar. handleConfigurationChange reruns
 * initAvatar so the header follows screen orientation. The progress overlay is shown while the
 * request is pending and hidden on either outcome.
 */
package com.zalralor.app_1261;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.framework.AbstractFragmentListActivity;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.MenusModel;
import com.zalralor.views.HeaderTextView;
import com.zalralor.views.ThreadedImageView;

/**
 * Provides list of menu sections
 * 
 */
public class Menus extends AbstractFragmentListActivity {

	public static final String TAG = Menus.class.getName();
	/**
	 * Action names for confMan.getMenusUrl; only ACTION_LIST is used in this class.
	 */
	public static final String ACTION_SECTION = "section";
	public static final String ACTION_LIST = "index";
	public static final String ACTION_ITEM = "itemDetail";
	
	private MenusListAdapter menusListAdapter;
	private MenusModel sectionDataModel;
	private HeaderTextView sectionHeader;
	private ThreadedImageView headerImage;
	private String headerUrl;
	private RelativeLayout progress;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_header_img);
		
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		
		super.initBackground();
		
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		configActionBar();
		
		headerImage = (ThreadedImageView) findViewById(R.id.image);
		menusListAdapter = new MenusListAdapter(context);
		// The adapter learns whether a background image is in use before it is attached to the
		// list.
		menusListAdapter.setListHasBackground(hasBackgroundImage());
		ViewBuilder.listView(getListView(), menusListAdapter);
		
		sectionHeader = (HeaderTextView) findViewById(R.id.list_header);
		sectionHeader.setText(getString(R.string.menu_sections));
		
		getSections();
	}
	
	/**
	 * Asynchronous section retrieval
	 */
	private void getSections() {
		progress.setVisibility(View.VISIBLE);
		boolean staticData = false;

		// Requests the index action with no id and staticData false; the result arrives in
		// onDataReady or onDataError.
		String url = confMan.getMenusUrl(ACTION_LIST, null);
		DataAccess.getInstance().getData(url, staticData, AppSections.MENUS, this);
	}
	
	/**
	 * Initialize the menus section  
	 * header image
	 */
	private void initAvatar() {
		// Create the header image
		if (!Utils.isEmpty(headerUrl) && !headerUrl.equals("0")) {
			// Reached only for a non-empty URL other than 0, so other values leave the header view
			// as it is; old child views are cleared first because this reruns on every
			// configuration change.
			headerImage.removeAllViews();
			int deviceHeight = Utils.getDeviceHeight(context);
			boolean portraitMode = !Utils.isLandscapeMode(context);
			boolean setHeader = false;

			// Portrait always shows the header stretched; landscape shows it cropped only when the
			// device height exceeds 600, and hides it otherwise.
			if (portraitMode) {
				setHeader = true;
				headerImage.setScaleType(ImageView.ScaleType.FIT_XY);
			} else if (!portraitMode && deviceHeight > 600) {
				setHeader = true;
				headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}

			// The height is 28% of the device height, capped at 400: a height of 1280 gives 358,
			// and 1920 gives 537, which is capped to 400.
			if (setHeader) {
				// Use 28% of the height of the display for the image
				int height = (int) (deviceHeight * 0.28);

				// Cap the height at 400
				height = Math.min(height, 400);

				headerImage.initFillHorizontal(null, null, height);
				headerImage.setImageUrl(headerUrl);
				headerImage.setVisibility(View.VISIBLE);
			} else {
				headerImage.setVisibility(View.GONE);
			}

		}
	}

	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getMenusBackgroundUrl();
	}

	@Override
	protected void handleConfigurationChange() {
		initAvatar();
	}

	@Override
	public void onDataError(Exception e) {
		// Posts to the handler, which only hides the progress indicator.
		handler.post(error);
	}

	@Override
	public void onDataReady(Object data) {
		// The model is stored and the view work is posted to the handler, so the callback thread
		// never touches views.
		sectionDataModel = (MenusModel) data;
		handler.post(sectionsReady);
	}
	
	private Runnable sectionsReady = new Runnable() {
		public void run() {
			// Items reach the adapter before initAvatar reads the header URL from the same model;
			// the section header and progress overlay swap only after that.
			menusListAdapter.setItems(sectionDataModel);
			headerUrl = sectionDataModel.getMenuHeader();
			initAvatar();
			sectionHeader.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
		};
	};
	
	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};

}
