package com.zalralor.framework;

import android.view.ViewGroup;

import com.actionbarsherlock.R;
import com.google.ads.AdView;

/**
 * A fragment list screen with the app's banner place, as AbstractAdmobListActivity.
 */
public abstract class AbstractAdmobFragmentListActivity extends AbstractFragmentListActivity {
	protected AdView adView;

	protected Runnable requestAd = new Runnable() {
		public void run() {
			AbstractAdmobListActivity.AdPlace.show(adView);
		}
	};

	protected void initAdmob() {
		adView = AbstractAdmobListActivity.AdPlace.attach((ViewGroup) findViewById(R.id.admob_container));
	}
}
