/*
 * Draws each help DataRow as a numbered line of text. A ViewHolder is stored in each inflated
 * row's tag, so a recycled row reuses its two TextViews without looking them up again. The number
 * shown comes from the list position and is not stored in the row. setItems replaces the whole
 * list and then notifies the list view.
 */
package com.zalralor.app_1261;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;

public class QRHelpListAdapter extends AbstractListAdapter {

    public static final String TAG = QRHelpListAdapter.class.getName();

    public static final String KEY_HELP_TEXT = "key_help_text";

    /**
     * Holds the two TextViews of one inflated row. It is kept as that row view's tag.
     */
    private static class ViewHolder {
        TextView lineNum;
        TextView helpText;
    }

    public QRHelpListAdapter(final Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // A null convertView means there is no row to recycle. attachToRoot is false because
            // the list view attaches the row itself.
            convertView = mInflater.inflate(R.layout.help_list_generic_row, parent, false);

            holder = new ViewHolder();
            holder.lineNum = (TextView) convertView.findViewById(R.id.help_line_number);
            holder.helpText = (TextView) convertView.findViewById(R.id.help_line_text);

            convertView.setTag(holder);
        } else {
            // Every view this adapter inflates gets a holder set as its tag, so a recycled view
            // always has one.
            holder = (ViewHolder) convertView.getTag();
        }

        DataRow row = items.get(position);

        // Numbering starts at 1: position 0 shows "1" and position 4 shows "5".
        ViewBuilder.rowNumberText(holder.lineNum, String.valueOf(position + 1));
        ViewBuilder.bodyTextLarge(holder.helpText, row.getValue(KEY_HELP_TEXT));
        ViewBuilder.listViewRow(convertView, position, listHasBackground, null, false);

        return convertView;
    }

    /**
     * The list is cleared before adding, so each call replaces the rows instead of appending to
     * them. notifyDataSetChanged makes the list view redraw with the new rows.
     */
    public void setItems(ArrayList<DataRow> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }
}
