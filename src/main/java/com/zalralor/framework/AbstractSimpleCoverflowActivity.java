package com.zalralor.framework;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.coverflow.CoverFlow;
import com.zalralor.coverflow.SimpleCoverFlowAdapter;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for the cover-flow screens: the cover flow with its title line, the rows it shows, and the
 * progress spinner that error hides.
 */
public abstract class AbstractSimpleCoverflowActivity extends AbstractFragmentActivity {
	protected CoverFlow coverFlow;
	protected TextView coverflowTitle;
	protected List<DataRow> items = new ArrayList<DataRow>();
	protected SimpleCoverFlowAdapter listAdapter;
	protected RelativeLayout progress;

	/**
	 * Hides the spinner when loading fails; progress is null until a subclass binds it, hence the
	 * check.
	 */
	protected Runnable error = new Runnable() {
		public void run() {
			if (progress != null) {
				progress.setVisibility(View.GONE);
			}
		}
	};

	/** The row key that holds each item's image URL. */
	protected abstract String getImageKey();
}
