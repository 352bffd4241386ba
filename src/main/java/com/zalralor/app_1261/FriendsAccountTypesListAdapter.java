/*
 * Makes one DataRow per configured share service, holding its name and its icon resource id as a
 * string. It shows them as icon-and-name rows, and a tap opens FriendsInvite with that name as the
 * "accountType" extra.
 */
package com.zalralor.app_1261;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;

public class FriendsAccountTypesListAdapter extends AbstractListAdapter {
	public static final String TAG = FriendsAccountTypesListAdapter.class.getName();

	public FriendsAccountTypesListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {		
		ViewHolder holder;
		if (view == null) {
			view = mInflater.inflate(R.layout.friends_account_type_row, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) view.findViewById(R.id.account_type_icon);
			holder.name = (TextView) view.findViewById(R.id.account_type_name);
			view.setTag(holder);
		}
		else{
			holder = (ViewHolder)view.getTag();
		}
				
		DataRow dataRow = items.get(position);	
		// The name is shown as setItems stores it; the icon is a resource id kept as a string.
		final String val = dataRow.getValue("account_name");
		ViewBuilder.titleText(holder.name, val);
		// The string always parses, since setItems builds it with String.valueOf from an int.
		holder.icon.setImageResource(Integer.valueOf(dataRow.getValue("account_icon")));

		// No arrow view is passed for these rows.
		ViewBuilder.listViewRow(view, position, false, null);		
		
		return view;
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		showAccountDetail(position);		
	}

	public void setItems() {
		// A new list on each call, so calling again replaces the rows and does not add to them.
		items = new ArrayList<DataRow>();				
		
		for (String service: confMan.getShareServices()){			
			DataRow dataRow = new DataRow();		
			dataRow.keys = new String[]{"account_name", "account_icon"};
			// The icon lookup uses the lower-case name, so "Twitter" is looked up as "twitter"
			// while the row still shows "Twitter".
			dataRow.values = new String[]{service, String.valueOf(confMan.getSocialIconResId(service.toLowerCase()))};
			items.add(dataRow);			
		}

		notifyDataSetChanged();
	}
	
	public void showAccountDetail(int pos) {
		Intent intent = new Intent(context, FriendsInvite.class);
		DataRow dataRow = items.get(pos);
		intent.putExtra(IntentExtras.get("accountType"), dataRow.getValue("account_name"));			
		// Started from AppContext's current activity, not from the adapter's context.
		AppContext.currentActivity().startActivity(intent);		
	}	
	
	private static class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
