/*
 * The constructor turns 48dp into pixels once. getView passes that width to
 * Utils.loadRoundCornerIcon, which rounds the icon's corners by an eighth of it and shows
 * other_icon while loading and on failure. Rows follow the ViewHolder pattern, with the holder
 * stored as each recycled cell's tag.
 */
package com.symerel.comm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.symerel.R;
import com.symerel.json.Child;

import java.util.List;

/**
 * Grid of categories: each cell shows a category's icon and name.
 */
public class HomeGridAdapter extends BaseAdapter {
	private Context context;
	private List<Child> childList;
	private int ICON_TARGET_WITDH;

	public HomeGridAdapter(Context context, List<Child> childList) {
		this.context = context;
		this.childList = childList;
		final float density = context.getResources().getDisplayMetrics().density;
		// A density of 2.0 gives 96 px, so corners are rounded by 12 px; a density of 1.5 gives 72
		// px and 9 px.
		ICON_TARGET_WITDH = (int) (48 * density);
	}

	@Override
	public int getCount() {
		return childList.size();
	}

	@Override
	public Object getItem(int position) {
		return childList.get(position);
	}

	/**
	 * The click handlers index their list with this id.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView != null) {
			// The tag was set when this cell was inflated below.
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.gridview_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.itemText);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.itemImage);
			convertView.setTag(viewHolder);
		}

		final Child mChild = childList.get(position);
		viewHolder.name.setText(mChild.name);
		// The child's icon is a relative path joined to a fixed image host.
		Utils.loadRoundCornerIcon(viewHolder.icon, "http://img.community-shop.example/"
				+ mChild.icon, ICON_TARGET_WITDH, R.drawable.other_icon);
		return convertView;
	}

	class ViewHolder {
		TextView name;
		ImageView icon;
	}
}
