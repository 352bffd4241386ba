/*
 * Turns each configured tab row into a MoreButton that shows the section's icon and title and
 * opens the section when clicked.
 */
package com.zalralor.app_1261;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.launcher.OnLauncherClickListener;
import com.zalralor.models.DataRow;
import com.zalralor.views.MoreButton;

public class MoreListAdapter extends AbstractListAdapter { 

	public static final String TAG = MoreListAdapter.class.getName();

    public MoreListAdapter(Context context) {
    	super(context);    			
	}
       
	public View getView(int position, View convertView, ViewGroup parent) {
	  
		// A new button is built on every call, and convertView is not reused.
		MoreButton rowView = new MoreButton(context);
       	     	
  	    DataRow tab = items.get(position);
  	  	
  	  	String controller = tab.getValue("kTabController");       	  	
  	    String sectionTitle = tab.getValue("kTabDisplayName");
  	    String sectionUrl = tab.getValue("kUrl");
        String categoryId = tab.getValue("category_id");
        
 	    // A negative result means no icon is configured for this controller, so the app icon is
 	    // used instead.
 	    int iconResId = confMan.getSectionIconResId( controller );
		if (iconResId < 0) {
			iconResId = R.drawable.icon;
		}
 	    
		rowView.init(iconResId, sectionTitle);
        
		// Each button gets its own listener, which holds this tab's controller, title, URL and
		// category id.
		rowView.setOnClickListener(
				new OnLauncherClickListener(context, controller, sectionTitle, sectionUrl, categoryId));
	 	
	 	// The background states use 170 when the list sits over a background image and 255
	 	// otherwise.
	 	if (listHasBackground) {
	 		rowView.setBackgroundDrawable(ThemeManager.getNavigationColorStates(170));
	 	} else {
	 		rowView.setBackgroundDrawable(ThemeManager.getNavigationColorStates(255));
	 	}
        
        return rowView;
    }

}
