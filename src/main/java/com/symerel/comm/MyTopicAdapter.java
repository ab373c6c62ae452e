/*
 * List adapter for the user's own topics: each row shows title, creation date, content and a round
 * author image loaded from prefix_img_data plus the userHeader path. Rows are recycled through a
 * tagged ViewHolder, and the select item value is only kept for callers.
 */
package com.symerel.comm;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.symerel.R;
import com.symerel.json.MyTopic;

import java.util.List;

public class MyTopicAdapter extends BaseAdapter {
	private Context context;
	private List<MyTopic> listTopic;
	private String selectItem;

	private int ICON_TARGET_WITDH;

	public MyTopicAdapter(Context context, List<MyTopic> listTopic) {
		this.context = context;
		this.listTopic = listTopic;
		float density = context.getResources().getDisplayMetrics().density;
		// 48 dp in pixels, the target size for the author image.
		ICON_TARGET_WITDH = (int) (48 * density);
	}

	@Override
	public int getCount() {
		return listTopic.size();
	}

	@Override
	public Object getItem(int position) {
		return listTopic.get(position);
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
					R.layout.village_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.content);
			viewHolder.date = (TextView) convertView.findViewById(R.id.date);
			viewHolder.headImg = (ImageView) convertView.findViewById(R.id.head_portrait_img);
			convertView.setTag(viewHolder);
		}
		MyTopic mTopic = listTopic.get(position);
		// A null entry skips binding, so a recycled row keeps the texts and image of whatever
		// entry it showed before.
		if (mTopic != null) {
			viewHolder.title.setText(mTopic.title);
			viewHolder.date.setText(mTopic.createDate);
			// Logs the TextView object itself, not the topic text.
			Log.d("CircleFragment", "content; "+viewHolder.content );
			viewHolder.content.setText(mTopic.content);
			Utils.loadRoundCornerIcon(viewHolder.headImg, CommonParam.prefix_img_data
					+ mTopic.userHeader, ICON_TARGET_WITDH,R.drawable.head_default);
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
		TextView title;// 标题
		ImageView headImg;// 头像
		TextView content;// 内容
		TextView date;// 时间
	}
}
