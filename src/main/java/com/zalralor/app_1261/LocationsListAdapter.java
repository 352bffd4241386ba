/*
 * Shows one row per location with an optional icon, the name and a short address, and opens
 * LocationsPreview for a tapped row. makeView inflates a row once, sets the parts that never
 * change and stores the holder in the view tag. getView then fills in each row's data, reusing
 * that holder for recycled views.
 */
package com.zalralor.app_1261;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.FullAvatarRowViewHolder;
import com.zalralor.views.ThreadedImageView;

public class LocationsListAdapter extends AbstractListAdapter {
    public static final String TAG = LocationsListAdapter.class.getName();


    public LocationsListAdapter(Context context) {
        super(context);
    }
    
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        FullAvatarRowViewHolder holder;
        
        if(null == rowView) {
        	holder = new FullAvatarRowViewHolder();
        	rowView = makeView(parent, holder);
        } else {
        	// A recycled row still shows the previous row's image, so the image is hidden and the
        	// progress indicator shown before the new row's image is set.
        	holder = (FullAvatarRowViewHolder) rowView.getTag();
            holder.avatar.setImageVisible(View.INVISIBLE);
            holder.avatar.setProgressVisibility(View.VISIBLE);
        }

		DataRow row = items.get(position);
        String val = row.getValue("icon_imgurl");
		// With an icon URL, the avatar is shown and the text is indented 10 pixels. Without one,
		// the avatar is removed from the layout and the padding reset to 0, since a recycled row
		// may carry either state.
		if( !Utils.isEmpty(val) ) {
			holder.avatar.setImageUrl(val);
			holder.textWrapper.setPadding(10, 0, 0, 0);
			holder.title.setPadding(10, 0, 0, 0);
			holder.avatar.setVisibility(View.VISIBLE);
		} else {
			holder.avatar.setVisibility(View.GONE);
			holder.textWrapper.setPadding(0, 0, 0, 0);
			holder.title.setPadding(0, 0, 0, 0);
		}
		
		ViewBuilder.titleText(holder.title, row.getValue("name"));
		
		// Example: address "1 Main St", city "Springfield", state "IL" and postal_code "62701"
		// give "1 Main St", a line break, then "Springfield, IL  62701". With no state, the postal
		// code follows the city directly.
		StringBuffer locationBody = new StringBuffer(row.getValue("address")).append("\n");
		locationBody.append(row.getValue("city"));
		String state = row.getValue("state");
		if( !Utils.isEmpty(state) )
			locationBody.append(", ").append(state).append("  ");
		locationBody.append(row.getValue("postal_code"));
		ViewBuilder.infoText(holder.body, locationBody.toString());
		ViewBuilder.listViewRow(rowView, position, listHasBackground, holder.rightArrow);
        return rowView;        
	}
	
	
	private View makeView(ViewGroup parent, FullAvatarRowViewHolder holder) {
        View rowView = mInflater.inflate(R.layout.full_avatar_row, parent, false);
        holder.title = (TextView) rowView.findViewById(R.id.title);
        
        holder.body = (TextView) rowView.findViewById(R.id.body);
		holder.body.setPadding(0,1,0,0);
		
        holder.avatar = (ThreadedImageView) rowView.findViewById(R.id.avatar);
        holder.avatar.setRoundedCorner(7f);
        holder.avatar.init(null, null, 55, 55);
        
        holder.textWrapper = (LinearLayout) rowView.findViewById(R.id.text_wrapper);
        
        holder.timeago = (TextView) rowView.findViewById(R.id.timeago);
        holder.timeago.setVisibility(View.GONE);
        
        holder.rightArrow = (ImageView) rowView.findViewById(R.id.right_arrow);
        holder.rightArrow.setVisibility(View.VISIBLE);
        
        rowView.findViewById(R.id.comment_bubble_control).setVisibility(View.GONE);

        // The title and text wrapper are laid out left of the arrow so long text does not run
        // under it.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
		lp.addRule(RelativeLayout.LEFT_OF, R.id.right_arrow);
		
		lp = (RelativeLayout.LayoutParams) holder.textWrapper.getLayoutParams();
		lp.addRule(RelativeLayout.LEFT_OF, R.id.right_arrow);
		
		rowView.setTag(holder);       
        return rowView;
    }
	
	    
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long itemId) {
        showPreview(position);
    }


	/**
	 * Starts the preview from AppContext.currentActivity(), passing only the row's id under the
	 * guid key.
	 */
	public void showPreview(int position) {
		DataRow row = items.get(position);
    	Intent intent = new Intent(context, LocationsPreview.class);
    	intent.putExtra(IntentExtras.get("guid"), row.getValue("id"));
    	AppContext.currentActivity().startActivity(intent);
	}

}
