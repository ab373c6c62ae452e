/*
 * List adapter for neighbor recommendations: each row shows a name and description from a
 * Recommend entry and a picture picked by row position from five bundled drawables, not from the
 * entry. Rows are recycled through a tagged ViewHolder, and the select item value is only kept for
 * callers.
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
import com.symerel.json.Recommend;

import java.util.List;

public class NeighborRecommendationAdapter extends BaseAdapter {

	private Context context;
	private List<Recommend> listRecommend;

	private int ICON_TARGET_WITDH;
	private String selectItem;

	/**
	 * Pictures by position: row 0 gets the first, row 4 the last; there are no entries for later
	 * rows.
	 */
	private int imgs[] = { R.drawable.recommend_one, R.drawable.recommend_two,
			R.drawable.recommend_three, R.drawable.recommend_four,
			R.drawable.recommend_five, };

	public NeighborRecommendationAdapter(Context context,
			List<Recommend> listRecommend) {
		this.context = context;
		this.listRecommend = listRecommend;
		float density = context.getResources().getDisplayMetrics().density;
		// 48 dp converted to pixels with the screen density, e.g. 144 at density 3.0.
		ICON_TARGET_WITDH = (int) (48 * density);
	}

	@Override
	public int getCount() {
		return listRecommend.size();
	}

	@Override
	public Object getItem(int position) {
		return listRecommend.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.neighbor_recommendation_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.description = (TextView) convertView
					.findViewById(R.id.description);
			viewHolder.headImg = (ImageView) convertView
					.findViewById(R.id.head_portrait_img);
			convertView.setTag(viewHolder);
		}
		// Name and description are set on every bind, so recycled rows never keep text from an
		// earlier entry.
		Recommend mRecommend = listRecommend.get(position);
		viewHolder.name.setText(mRecommend.name);
		viewHolder.description.setText(mRecommend.description);
		// Rows from position 5 on get no picture from this adapter; the guard keeps imgs from
		// being indexed past its end, and a recycled row's picture is cleared.
		if (position < imgs.length) {
			viewHolder.headImg.setImageResource(imgs[position]);
		} else {
			viewHolder.headImg.setImageDrawable(null);
		}
		return convertView;
	}

	public void setSelectItem(String id) {
		selectItem = id;
	}

	public String getSelectItem() {
		return selectItem;
	}

	class ViewHolder {
		TextView name;
		TextView description;
		ImageView headImg;// 推荐图片
	}
}
