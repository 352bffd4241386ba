/*
 * Shows the home data rows in a cover flow. init finds and reveals the cover flow view, builds an
 * adapter that reads each row's image under the image key, and wires a selection listener that
 * rewrites the caption title. It then loads the rows and routes item clicks to this strategy.
 * resume re-enables layout and refreshes the adapter, and recycle releases the adapter's items.
 * Both use fields that only init assigns, so init must run first.
 */
package com.zalralor.app_1261.home;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalralor.app_1261.R;
import com.zalralor.coverflow.CoverFlow;
import com.zalralor.coverflow.SimpleCoverFlowAdapter;
import com.zalralor.events.OnItemSelectedAdapter;
import com.zalralor.helpers.Keys;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.List;

/**
 * Home strategy for a cover flow
 * Provides the init code and manages the cover flow
 */
public class CoverFlowStrategy extends AbstractHomeStrategy {

	private CoverFlow coverFlow;
	private TextView title;
	private SimpleCoverFlowAdapter coverFlowAdapter;

	public CoverFlowStrategy(Context context, AbstractHome home, List<DataRow> data) {
		super(context, home, data);
	}
	
	/**
	 * Init code
	 */
	@Override
	public void init() {
		coverFlow = (CoverFlow) home.findViewById(R.id.coverflow);
		coverFlow.setVisibility(View.VISIBLE);
		coverFlowAdapter = new SimpleCoverFlowAdapter(context, Keys.get(R.string.K_IMG));
		ViewBuilder.coverFlow(coverFlow, coverFlowAdapter, null, new OnCoverFlowSelectedListener());
		title = (TextView) home.findViewById(R.id.title);
		// The title starts empty; the selection listener fills it in or hides it for each selected
		// cover.
		ViewBuilder.coverFlowTitleText(title, "");

		coverFlowAdapter.setItems(data);
		coverFlow.setOnItemClickListener(this); 
	}

	@Override
	public void recycle() {
		coverFlowAdapter.recycle(true);
	}
	
	@Override
	public void resume() {
		// Clears the skip-layout flag so the cover flow lays out again when the home screen comes
		// back.
		coverFlow.setSkipLayout(false);
		coverFlowAdapter.notifyDataSetChanged();
	}

	/**
	 * OnItemSelectedAdapter for CoverFlow images
	 */
	private class OnCoverFlowSelectedListener extends OnItemSelectedAdapter {
		/**
		 * Changes the caption of the cover flow
		 * Does not call super
		 */
		@Override
		public void onItemSelected(AdapterView<?> parent, View selectedView,int position, long id) {
			// Positions index the same data list that was handed to the adapter. For example,
			// selecting the third cover reads the caption of data.get(2), and an empty caption
			// hides the title instead of showing blank text.
			final String val = data.get(position).getValue(R.string.K_CAPTION);
			if( ! Utils.isEmpty(val)){
				title.setText(val);
				title.setVisibility(View.VISIBLE);
			}
			else
				title.setVisibility(View.GONE);
		}
	}
}
