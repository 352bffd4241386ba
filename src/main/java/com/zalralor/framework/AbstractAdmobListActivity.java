package com.zalralor.framework;

import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.R;
import com.google.ads.AdView;
import com.zalralor.app_1261.home.AbstractHome;

/**
 * A list screen with the app's banner place (R.id.admob_container of list_admob): initAdmob moves
 * the home screen's shared AdView there, and requestAd shows it.
 */
public abstract class AbstractAdmobListActivity extends AbstractListActivity {
	protected AdView adView;

	protected Runnable requestAd = new Runnable() {
		public void run() {
			AdPlace.show(adView);
		}
	};

	protected void initAdmob() {
		adView = AdPlace.attach((ViewGroup) findViewById(R.id.admob_container));
	}

	/** The banner place both admob bases share. */
	static final class AdPlace {
		static AdView attach(ViewGroup container) {
			AdView ad = AbstractHome.getAdView();
			if (ad == null || container == null) {
				return null;
			}
			if (ad.getParent() instanceof ViewGroup) {
				((ViewGroup) ad.getParent()).removeView(ad);
			}
			container.addView(ad);
			ad.setAdListener(AbstractHome.getAdListener());
			return ad;
		}

		static void show(AdView ad) {
			if (ad != null) {
				ad.setVisibility(View.VISIBLE);
			}
		}

		private AdPlace() {}
	}
}
