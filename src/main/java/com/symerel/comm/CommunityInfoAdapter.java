/*
 * Holds the caller's list of communities by reference and binds each one to a
 * community_search_list_item row. getView reuses recycled rows and keeps their name and address
 * TextViews in a ViewHolder stored as the row's tag. Edits to the list appear after
 * notifyDataSetChanged.
 */
package com.symerel.comm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.symerel.R;
import com.symerel.json.CommunityInfo;

import java.util.List;

/**
 * Community search results: each row shows a community's name and address.
 */
public class CommunityInfoAdapter extends BaseAdapter {
	private Context context;
	private List<CommunityInfo> list;

	public CommunityInfoAdapter(Context context, List<CommunityInfo> list) {
		this.context = context;
		// The list is read on each getCount and getView call.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * CommunityActivity indexes its list with this id.
	 */
	@Override
	public long getItemId(int position) {
		// The position serves as the id, so a click's id indexes the same list the row was drawn
		// from.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView != null) {
			// The ViewHolder comes from the tag set when this row was inflated.
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.community_search_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.address = (TextView) convertView.findViewById(R.id.address);
			convertView.setTag(viewHolder);
		}
		CommunityInfo info = list.get(position);
		// Each bind overwrites both texts, so a reused row keeps nothing from its previous
		// community.
		viewHolder.name.setText(info.name);
		viewHolder.address.setText(info.address);
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView address;
	}
}
