/*
 * Adapter for a list of submenu rows, each with a caption and an icon. setItems copies the given
 * entries into the adapter's own list and tells the list to redraw. getView inflates a row only
 * when no recycled row is given, stores a view holder in the row's tag, and then
 * ViewBuilder.subMenuRow fills in the caption, icon and position.
 */
package com.zalralor.app_1261;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.viewHolders.ActionRowViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SubMenuListAdapter extends BaseAdapter 
{
	public static final String TAG = SubMenuListAdapter.class.getName();
	protected List<SubMenuItem> items = new ArrayList<SubMenuItem>();
	protected SparseArray<View> views;
	protected LayoutInflater mInflater;
	protected ConfigurationManager confMan;
	protected Context context;
	protected Handler handler;
	/**
	 * Copied into the holder only when a row is first inflated, so calling setListHasBackground
	 * later does not change rows that already exist.
	 */
	protected boolean listHasBackground = true;
	
	
	public SubMenuListAdapter(Context context)
	{
		this.confMan = ConfigurationManager.getConfig(context);
		this.context = context;
		this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.handler = new Handler();
	}
	
	public View getView(int position, View rowView, ViewGroup parent) 
	{
		ActionRowViewHolder holder;
		// When convertView is not null, we can reuse it directly, there is no need to reinflate it.
		if(rowView == null) 
		{
			// Passing false for attach leaves adding the row to the ListView, while still using
			// the parent for layout params.
			rowView = mInflater.inflate(R.layout.submenu_row, parent, false);
			
			holder = new ActionRowViewHolder();
			holder.actionText = (TextView) rowView.findViewById(R.id.action_text);
			holder.actionText.setPadding(0, 0, 20, 0);
			holder.actionIcon = (ImageView) rowView.findViewById(R.id.action_icon);
			holder.parentHasBackground = listHasBackground; //-- store this value for later referencing by a viewHolder.
			rowView.setTag(holder);
		}
		else 
		{
			holder = (ActionRowViewHolder) rowView.getTag();
		}
		
		SubMenuItem subMenuItem = items.get(position);
		// Caption and icon are set again on every call, so recycled rows always show the entry for
		// their current position.
		ViewBuilder.subMenuRow(rowView, subMenuItem.caption, subMenuItem.icon, position);
		return rowView;
	}
	
	public void clearItems()
	{
		items.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * The entries are copied rather than the list being kept, so later changes to the caller's
	 * list do not reach the adapter until setItems is called again.
	 */
	public void setItems(List<SubMenuItem> items)
	{
		this.items.clear();
		this.items.addAll(items);	
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() 
	{
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int idx) 
	{
		return items == null ? null : items.get(idx);
	}

	@Override
	public long getItemId(int idx) 
	{
		// The id is simply the position, e.g. the third row has id 2.
		return idx;
	}
	
	
	public void setListHasBackground(boolean listHasBackground) {
		this.listHasBackground = listHasBackground;
	}
	
	/**
	 * An inner, non-static class, so each SubMenuItem needs an adapter instance to be created
	 * (adapter.new SubMenuItem(caption, icon)).
	 */
	public class SubMenuItem
	{
		public String caption;
		public int icon;
		
		public SubMenuItem(String caption, int icon)
		{
			this.caption = caption;
			this.icon = icon;
		}
	}
	
}
