/*
 * Shows a fixed list of five numbered help lines for QR scanning. onCreate sets up the list
 * screen, hides the large loading indicator, attaches a QRHelpListAdapter to the list view and
 * then fills it with rows built from string resources. Each row is a DataRow with the single key
 * KEY_HELP_TEXT, which is the key the adapter reads back when it draws the row.
 */
package com.zalralor.app_1261;

import android.os.Bundle;
import android.view.View;

import com.zalralor.framework.AbstractFragmentListActivity;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;

public class QRHelp extends AbstractFragmentListActivity {

    public static final String TAG = QRHelp.class.getName();

    private QRHelpListAdapter listAdapter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        ViewBuilder.windowBackground(findViewById(R.id.window_container));
        super.initBackground();

        // The rows come straight from string resources with nothing to load, so the loading
        // indicator in the shared list layout is hidden at once.
        findViewById(R.id.progress_component_large).setVisibility(View.GONE);

        configActionBar(getString(R.string.qr_scan_title_instructions));

        listAdapter = new QRHelpListAdapter(context);
        // getView reads this flag when it styles each row, so it is set before setItems asks the
        // list to redraw.
        listAdapter.setListHasBackground(hasBackgroundImage());
        ViewBuilder.listView(getListView(), listAdapter);

        listAdapter.setItems(buildHelpItems());
    }

    @Override
    protected String getBackgroundImageUrl() {
        return confMan.getMoreBackgroundUrl();
    }

    /**
     * Row order sets the numbering, because the adapter numbers rows by position: qr_help_line1 is
     * shown as 1 and qr_help_line5 as 5. In each row the keys and values arrays are parallel, with
     * one entry each.
     */
    private ArrayList<DataRow> buildHelpItems() {
        ArrayList<DataRow> items = new ArrayList<DataRow>();

        DataRow helpRow = new DataRow();
        helpRow.keys = new String[]{QRHelpListAdapter.KEY_HELP_TEXT};
        helpRow.values = new String[]{getString(R.string.qr_help_line1)};
        items.add(helpRow);

        helpRow = new DataRow();
        helpRow.keys = new String[]{QRHelpListAdapter.KEY_HELP_TEXT};
        helpRow.values = new String[]{getString(R.string.qr_help_line2)};
        items.add(helpRow);

        helpRow = new DataRow();
        helpRow.keys = new String[]{QRHelpListAdapter.KEY_HELP_TEXT};
        helpRow.values = new String[]{getString(R.string.qr_help_line3)};
        items.add(helpRow);

        helpRow = new DataRow();
        helpRow.keys = new String[]{QRHelpListAdapter.KEY_HELP_TEXT};
        helpRow.values = new String[]{getString(R.string.qr_help_line4)};
        items.add(helpRow);

        helpRow = new DataRow();
        helpRow.keys = new String[]{QRHelpListAdapter.KEY_HELP_TEXT};
        helpRow.values = new String[]{getString(R.string.qr_help_line5)};
        items.add(helpRow);

        return items;
    }
}
