/*
 * Requests the first news page for the category. When it arrives, keeps the NewsModel and adds a
 * TwitterList sub-tab per subtype: tweets always, and replies only if the model reports a reply
 * count above zero. Child lists can read the shared model through getNewsDataModel, which returns
 * null until onDataReady runs. Progress, search and background state are delegated to the parent
 * activity.
 */
package com.zalralor.app_1261;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractFragmentTabActivity;
import com.zalralor.models.NewsModel;
import com.zalralor.views.SubTabView;

/**
 * The Twitter tab of the news: the band's tweets and, when there are any, the replies, each a
 * TwitterList; both start from the first news page, which this tab loads once.
 */
public class Twitter extends AbstractFragmentTabActivity {
	public static final String TAG = Twitter.class.getName();
	public static final String SUBTYPE_TWEETS = "tweets";
	public static final String SUBTYPE_REPLIES = "replies";

	private NewsModel newsModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_layout_simple);
		super.initTabHost();
		mTabHost.setOnTabChangedListener(new OnSubTabChangedListener(mTabHost));
		// Tabs are added only in onDataReady, so the tab host stays empty until this request
		// returns.
		DataAccess.getInstance().getData(confMan.getNewsUrl(1, categoryId), false, AppSections.NEWS, this, 60000L);
	}

	public NewsModel getNewsDataModel() {
		return newsModel;
	}

	@Override
	public void onDataReady(Object data) {
		newsModel = (NewsModel) data;
		addList(getString(R.string.tweets), SUBTYPE_TWEETS);
		if (newsModel.getTwitterReplyCount() > 0) {
			addList(getString(R.string.replies), SUBTYPE_REPLIES);
		}
	}

	private void addList(String caption, String subType) {
		Intent intent = new Intent(context, TwitterList.class);
		// The two sub-tabs differ only by subtype; the type and category extras are the same for
		// both.
		intent.putExtra(IntentExtras.get("newsType"), "twitter");
		intent.putExtra(IntentExtras.get("newsSubType"), subType);
		intent.putExtra(IntentExtras.get("categoryId"), categoryId);
		SubTabView tab = new SubTabView(this);
		tab.init(caption);
		mTabHost.addTab(mTabHost.newTabSpec(caption).setIndicator(tab).setContent(intent));
	}

	/** Progress shows in the news screen's action bar. */
	public void updateActionBarProgress(boolean show) {
		Activity news = getParent();
		if (news != null) {
			news.setProgressBarIndeterminateVisibility(show);
		}
	}

	@Override
	public boolean hasBackgroundImage() {
		// Returns false when the parent is not News, rather than attempting the cast.
		return getParent() instanceof News && ((News) getParent()).hasBackgroundImage();
	}

	@Override
	public boolean onSearchRequested() {
		// Search goes to the parent when there is one, and falls back to this activity otherwise.
		return getParent() != null ? getParent().onSearchRequested() : super.onSearchRequested();
	}
}
