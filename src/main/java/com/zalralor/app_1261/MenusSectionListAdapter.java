/*
 * Renders menu section items as rows with a thumbnail, a name, an optional caption and a bold
 * price. Tapping a row that has a guid opens MenusItemPreview. Views are recycled through a
 * ViewHolder stored in the tag, and setItems replaces the whole list and notifies the view.
 */
package com.zalralor.app_1261;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.MenusSectionModel;
import com.zalralor.views.ThreadedImageView;

public class MenusSectionListAdapter extends AbstractListAdapter {
    public static final String TAG = MenusSectionListAdapter.class.getName();

    public MenusSectionListAdapter(Context context) {
        super(context);
    }

    private static class ViewHolder {
        TextView title;
        TextView subtitle;
        TextView price;
        ImageView rightArrow;
        ThreadedImageView image;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        ViewHolder holder;

        if (rowView == null) {
            rowView = mInflater.inflate(
                    R.layout.menus_section_row, parent, false);
            
            holder = new ViewHolder();

            holder.title = (TextView) rowView.findViewById(R.id.title);
            holder.subtitle = (TextView) rowView.findViewById(R.id.subtitle);
            holder.price = (TextView) rowView.findViewById(R.id.price);
            holder.image = (ThreadedImageView) rowView.findViewById(R.id.image);
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);

            holder.image.init(null, null, 50, 50); 
            holder.image.setRoundedCorner(5f);
            holder.rightArrow = (ImageView) rowView.findViewById(R.id.right_arrow);

            rowView.setTag(holder);

        } else {
            holder = (ViewHolder) rowView.getTag();
            // A recycled row hides its old image and shows the progress indicator before the new
            // thumbnail is requested, so the previous row's picture does not appear in its place.
            holder.image.setImageVisible(View.INVISIBLE);
            holder.image.setProgressVisibility(View.VISIBLE);
        }

        DataRow row = items.get(position);
                
        String imageUrl = row.getValue("thumbnail");
        // Rows without a thumbnail drop the image with GONE, so the text takes its space. VISIBLE
        // is set again for rows that have one, because a recycled view keeps its last state.
        if(!Utils.isEmpty(imageUrl)) {
            holder.image.setImageUrl(imageUrl);
            holder.image.setVisibility(View.VISIBLE);
        } else {
            holder.image.setVisibility(View.GONE);
        }

        ViewBuilder.titleText(holder.title, row.getValue("name"));

        String subtitle = row.getValue("caption");     
        // Visibility is set in both branches for the same recycling reason.
        if(!Utils.isEmpty(subtitle)) {
        	ViewBuilder.infoText(holder.subtitle, subtitle);
            holder.subtitle.setVisibility(View.VISIBLE);
        } else {
            holder.subtitle.setVisibility(View.GONE);
        }
        
        // The price uses the same currency formatter as the detail screen, but without the price
        // string resource.
        ViewBuilder.infoText(holder.price, Utils.getCurrencyDisplay(row.getValue("price")));
        holder.price.setTypeface(Typeface.DEFAULT_BOLD);

        ViewBuilder.listViewRow(rowView, position, listHasBackground, holder.rightArrow);

        return rowView;
    }
    
    public void setItems(MenusSectionModel data) {
        items.clear();
        items.addAll(data.getData());
        notifyDataSetChanged();
    }

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long itemId) {
		showPreview(position);
	}

	private void showPreview(int position) {
		DataRow item = items.get(position);
		String val = item.getValue("guid");
		
		// Rows with no guid are ignored without any message, unlike the menus list, which shows a
		// toast.
		if(!Utils.isEmpty(val)) {
			Intent intent = new Intent(context, MenusItemPreview.class);
			intent.putExtra(IntentExtras.get("guid"), val);
			// The row's name is sent as the title extra. The guid becomes the item id that
			// MenusItemPreview fetches.
			intent.putExtra(IntentExtras.get("title"), item.getValue("name"));
			AppContext.currentActivity().startActivity(intent);
		}
	}
}
