/*
 * Lists menus from a MenusModel and opens a MenusSection screen for the tapped row. setItems
 * replaces all rows and notifies the list. getView reuses convertView through a ViewHolder kept in
 * the view's tag, and fills a title and an optional subtitle. A row's guid is passed on when
 * opening the section; rows without one show a short toast instead.
 */
package com.zalralor.app_1261;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.MenusModel;
import com.zalralor.views.MoroToast;

public class MenusListAdapter extends AbstractListAdapter {
    public static final String TAG = MenusListAdapter.class.getName();
    
    public MenusListAdapter(Context context) {
        super(context);

    }
    
    /**
     * Holds the row's child views so that a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder {
        TextView title;
        TextView subtitle;
        ImageView rightArrow;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder holder;

        if (rowView == null) {
            rowView = mInflater.inflate(
                    R.layout.menus_list_row, parent, false);

            holder = new ViewHolder();

            holder.title = (TextView) rowView.findViewById(R.id.title);
            // Styled once with empty text when the row is inflated; the real text is set for each
            // position below.
            ViewBuilder.titleText(holder.title, "");
            holder.subtitle = (TextView) rowView.findViewById(R.id.subtitle);
            ViewBuilder.infoText(holder.subtitle, "");
            holder.rightArrow = (ImageView) rowView.findViewById(R.id.right_arrow);

            rowView.setTag(holder);

        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        DataRow row = items.get(position);
        
        holder.title.setText(row.getValue("title"));      
        String subtitle = row.getValue("subtitle");
        
        // Visibility and title padding are set in both branches because a recycled view may come
        // from the other case. A hidden subtitle adds 7 top padding to the title.
        if(!Utils.isEmpty(subtitle)) {
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText(subtitle);
            holder.title.setPadding(0, 0, 0, 0);
        } else {
            holder.subtitle.setVisibility(View.GONE);
            holder.title.setPadding(0, 7, 0, 0);
        }

        ViewBuilder.listViewRow(rowView, position, listHasBackground, holder.rightArrow);
                
        return rowView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long itemId) {
        showPreview(position);
    }
    
    public void setItems(MenusModel data) {
        items.clear();
        items.addAll(data.getData());
        notifyDataSetChanged();
    }
    
	/**
	 * Starts the activity from AppContext.currentActivity() and passes the guid and title extras;
	 * MenusSection reads the guid as its section id. The position must index items.
	 */
	public void showPreview(int position) {
		DataRow row = items.get(position);
	    String val = row.getValue("guid");
	    
	    if(!Utils.isEmpty(val)) {
	        Intent intent = new Intent(context, MenusSection.class);
	        intent.putExtra(IntentExtras.get("guid"), val);
	        intent.putExtra(IntentExtras.get("title"), row.getValue("title"));
	        AppContext.currentActivity().startActivity(intent);
	    } else {
	        MoroToast.makeText(R.string.no_preview_available, Toast.LENGTH_SHORT);
	    }
	}  

}
