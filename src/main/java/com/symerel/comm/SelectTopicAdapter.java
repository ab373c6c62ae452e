/*
 * Binds topic children to list rows, each Child giving a title and an icon path. A row is inflated
 * only when no recycled view is passed in, and its title and image views are cached in a
 * ViewHolder kept as the row's tag. The icon is handed to Utils.loadRoundCornerIcon with a
 * head_default fallback resource. selectItem is only stored and read back.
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

import java.util.ArrayList;

public class SelectTopicAdapter extends BaseAdapter {
	private Context context;
	private String selectItem;
	private ArrayList<Child> childList;
	private int ICON_TARGET_WITDH;

	public SelectTopicAdapter(Context context, ArrayList<Child> childList) {
		this.context = context;
		this.childList = childList;
		final float density = context.getResources().getDisplayMetrics().density;
		// 48 dp converted to pixels, e.g. density 1.5 gives 72.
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

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Reuse path: the tag is the holder set below when this row was first inflated.
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			final LayoutInflater inflater = LayoutInflater.from(context);
			// attachToRoot false: the parent supplies layout params, and the list adds the row
			// itself.
			convertView = inflater.inflate(
					R.layout.select_topic_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.title);
			viewHolder.headImg = (ImageView) convertView
					.findViewById(R.id.head_portrait_img);
			convertView.setTag(viewHolder);
		}

		final Child mChild = childList.get(position);

		viewHolder.title.setText(mChild.name);
		// Icon URL is the fixed image host prefix plus the child's icon path; the width is the
		// density-scaled 48 dp value.
		Utils.loadRoundCornerIcon(viewHolder.headImg, "http://img.community-shop.example/"
				+ mChild.icon, ICON_TARGET_WITDH, R.drawable.head_default);

		return convertView;
	}

	class ViewHolder {
		TextView title;
		ImageView headImg;
	}

	public void setSelectItem(String selectItem) {
		this.selectItem = selectItem;
	}

	public String getSelectItem() {
		return selectItem;
	}

}
