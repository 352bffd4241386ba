/*
 * Renders the location detail rows built by LocationsInfo, one map per row, and turns a tap into
 * an external intent. getView styles every row the same way and shows an arrow only for link rows.
 * The check-in row gets its own click listener when check-in services are configured. onItemClick
 * maps the row type to a URI: the stored reservation link, a Google Maps query for the address, a
 * tel: URI for the phone, or the text itself for a website.
 */
package com.zalralor.app_1261;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.framework.AbstractListAdapterHashMap;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.userActions.OnCheckinClickListener;
import com.zalralor.viewHolders.ActionRowViewHolder;
import com.zalralor.views.MoroToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class LocationsInfoListAdapter extends AbstractListAdapterHashMap {
    public static final String TAG = LocationsInfoListAdapter.class.getName();

    /**
     * Listener bound to the check-in row. It is kept so checkin() can forward the service type
     * chosen in a later activity result, and it stays null until that row has been bound.
     */
    private OnCheckinClickListener checkinClickListener;


    public LocationsInfoListAdapter(Context context) {
        super(context);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ActionRowViewHolder holder = new ActionRowViewHolder();

        if (null == rowView) {
            rowView = mInflater.inflate(R.layout.action_row, parent, false);
            holder.contentWrapper = (RelativeLayout) rowView.findViewById(R.id.action_row_wrapper);
            holder.actionIcon = (ImageView) rowView.findViewById(R.id.action_icon);
            holder.actionText = (TextView) rowView.findViewById(R.id.action_text);
            holder.rightArrow = (ImageView) rowView.findViewById(R.id.right_arrow);
            rowView.setTag(holder);
        } else {
            holder = (ActionRowViewHolder) rowView.getTag();
        }

        HashMap<String, Object> row = items.get(position);
        // Styling is set on every call, not only on inflation, because a recycled view may have
        // come from any row.
        holder.contentWrapper.setBackgroundDrawable(ThemeManager.getMediaBoxBackground());
        holder.contentWrapper.setPadding(15, 15, 15, 15);
        holder.contentWrapper.setMinimumHeight(55);
        holder.parentHasBackground = listHasBackground;
		
		Boolean isLink = (Boolean) row.get("isLink");
		if( !isLink ) {
			holder.rightArrow.setVisibility(View.GONE);
		} else {
			holder.rightArrow.setVisibility(View.VISIBLE);
		}
        
		String text = (String) row.get("text");
		// Rows built without an icon key fall back to 0; the hours row stores 0 explicitly.
		int iconId = 0;
		if( row.get("iconId") != null )
			iconId = (Integer) row.get("iconId");
		String type = (String) row.get("type");
		// The check-in row handles its own clicks only when at least one check-in service is
		// configured. Otherwise it goes through onItemClick like the other rows.
		if("locations".equals(type) && confMan.getCheckinServices().size() > 0) {
			checkinClickListener = new OnCheckinClickListener();
			rowView.setOnClickListener(checkinClickListener);
		} else {
			// A recycled check-in row goes back to the list's own item click.
			rowView.setOnClickListener(null);
			rowView.setClickable(false);
		}
		ViewBuilder.actionRow(rowView, text, iconId, position);

        return rowView;
    }
    
    
    /**
     * Replaces the adapter's rows with the given list, then redraws.
     */
    public void setItems(ArrayList<HashMap<String,Object>> items) {
    	this.items.clear();
    	this.items.addAll(items);
    	notifyDataSetChanged();
    }
    
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	if( !Utils.isNetworkUp() ) {
    		MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT);
    	} else {
    		String uri;
	    	// Position 0 is the header view that LocationsInfo adds. A tap on the first data row
	    	// therefore arrives as 1 and maps to items index 0.
	    	if( position > 0 ) {
	    		HashMap<String, Object> row = items.get(position - 1);
	    		if( row.get("isLink") != null ) {
	    			Boolean isLink = (Boolean) row.get("isLink");
		    		if(isLink) {
		    			String type = (String) row.get("type");
		    			if ("opentable".equals(type)) {
			    			uri = (String) row.get("otURL");
		    			} else {
		    				uri = (String) row.get("text");
		    			} 
			    		if( "address".equals(type)) {
			    			String sLat = (String) row.get("lat");
			    			String sLon = (String) row.get("lon");
			    			BigDecimal zero = new BigDecimal(0);
			    			// a location at 0,0 has no real coordinates
			    			if( isZero(sLat, zero) && isZero(sLon, zero) ) {
			    				MoroToast.makeText(R.string.link_dead, Toast.LENGTH_SHORT);
			    				return;
			    			}
			    			// Spaces and line breaks become plus signs. The text "1 Main St", a
			    			// line break, then "Springfield" yields
			    			// q=1+Main+St+Springfield@lat,lon.
			    			String locBody = ((String) row.get("text")).replace(" ", "+").replace("\n", "+");
							uri = StringHelper.build("http://maps.google.com/maps?q=", locBody, "@", sLat, ",", sLon);
			    		} else if( "phone".equals(type)) {
			    			uri = "tel:"+uri;
			    		}
			    		Uri target = Uri.parse(uri);
			            // The intent is started only if some activity can handle it; otherwise the
			            // user gets the dead-link toast.
			            if( Utils.isIntentAvailable(context, Intent.ACTION_VIEW, target) ) {
			            	Intent intent = new Intent(Intent.ACTION_VIEW, target);
			            	AppContext.currentActivity().startActivity(intent);
			            } else {
			                MoroToast.makeText(R.string.link_dead, Toast.LENGTH_SHORT);
			            }
		    		}
	    		}
	    	}
    	}
    }

    
    /**
     * Null and unparsable values count as non-zero, so a missing coordinate never triggers the
     * dead-link toast. compareTo ignores scale, so "0.000" and "0" both match.
     */
    private static boolean isZero(String value, BigDecimal zero) {
    	if( value == null )
    		return false;
    	try {
    		return new BigDecimal(value.trim()).compareTo(zero) == 0;
    	} catch (NumberFormatException e) {
    		return false;
    	}
    }

    
    /**
     * Does nothing if no check-in row has been bound or the service type is empty.
     */
    protected void checkin(String serviceType) {
		if(checkinClickListener != null && !Utils.isEmpty(serviceType))
			checkinClickListener.checkin(serviceType);
	}
}
