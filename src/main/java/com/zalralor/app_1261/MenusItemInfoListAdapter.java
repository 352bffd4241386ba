/*
 * Supplies up to two fixed rows for a single menu item: a description row from the item's caption,
 * and a price row from its formatted price. Rows appear only after setItem is called, because
 * until then both strings are null and getCount returns 0. Each row view is built once and cached
 * in a field, so later getView calls return that same view whatever convertView is passed.
 */
package com.zalralor.app_1261;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.framework.AbstractListAdapterHashMap;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.ActionRowViewHolder;
import com.zalralor.viewHolders.SingleTextViewHolder;

public class MenusItemInfoListAdapter extends AbstractListAdapterHashMap {
    public static final String TAG = MenusItemInfoListAdapter.class.getName();
    
    public static final int DESCRIPTION_ROW = 0;
    public static final int PRICE_ROW       = 1;
    
    private DataRow item;
    private String description;
    private String price;
    
    private View descView;
    private View priceView;
    
    private int rowCnt;

    public MenusItemInfoListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Position 0 is the description only when a caption exists. Otherwise every position,
        // including 0, gets the price row, so an item with no caption shows the price as its only
        // row.
        if(position == DESCRIPTION_ROW && !Utils.isEmpty(description)) {
            if(descView == null) {
            	descView = getDescriptionRowView(parent);
            }
        	view = descView;
        } else {
        	if(priceView == null) {
        		priceView = getPriceRowView(parent);
        	}
        	view = priceView;
        }
        return view;

    }
    
    @Override
    public int getCount() {
    	if(description == null && price == null) {
    		return 0;
    	} else {
    		// The price row is counted once either string is non-null. For example, caption
    		// "Spicy" gives 2 rows and an empty caption gives 1.
    		rowCnt = 1;
    		if(!Utils.isEmpty(description)) {
    			rowCnt ++;
    		}
    		return rowCnt;
    	}
    }
    
    private View getDescriptionRowView(ViewGroup parent) {
        View rowView = mInflater.inflate(
                R.layout.simple_text_row, parent, false);

        SingleTextViewHolder holder = new SingleTextViewHolder();
        rowView.setPadding(12, 15, 6, 10);

        holder.description = (TextView) rowView.findViewById(R.id.text);
        ViewBuilder.bodyText(holder.description, description);
        
        ViewBuilder.listViewRow(rowView, 1, listHasBackground, null, false);

        return rowView;
    }
    
    private View getPriceRowView(ViewGroup parent) {
        View rowView = mInflater.inflate(
                R.layout.action_row, parent, false);

        ActionRowViewHolder holder = new ActionRowViewHolder();
        rowView.setTag(holder);
        rowView.setPadding(10, 7, 10, 15);
        rowView.findViewById(R.id.action_icon).setVisibility(View.GONE);
        rowView.findViewById(R.id.right_arrow).setVisibility(View.GONE);

        holder.actionText = (TextView) rowView.findViewById(R.id.action_text);
        holder.contentWrapper = (RelativeLayout) rowView.findViewById(R.id.action_row_wrapper);
        holder.parentHasBackground = listHasBackground;

        ViewBuilder.actionRow(rowView, price, -1, 1);
        holder.contentWrapper.setBackgroundDrawable(ThemeManager.getMediaBoxBackground());
        holder.contentWrapper.setPadding(5, 15, 5, 15);
        holder.contentWrapper.setMinimumHeight(55); 

        return rowView;
    }
    
    public void setItem(DataRow item) {
        this.item = item;
        description = this.item.getValue("caption");
        // The price text is built in three steps: currency formatting of the raw value, insertion
        // into the price string resource, then StringHelper.replaceValues with a single and a
        // double space.
        price = Utils.getCurrencyDisplay(this.item.getValue("price"));
        price = String.format(context.getString(R.string.price), price);
        price = StringHelper.replaceValues(price, " ", "  ");
        // setItem does not clear descView or priceView, so a view already built keeps the text it
        // was created with.
        notifyDataSetChanged();
    }    
}
