/*
 * Shows topics in a list, each row with a title, creation date, content and an avatar chosen by
 * who posted it. Rows whose origin is "USER" show the user's header image through
 * Utils.loadRoundCornerIcon. Any other origin shows a bundled manager image in a second image
 * view. Both avatar views sit in the same row, and each bind makes exactly one of them visible.
 * Recycled rows keep their views in a ViewHolder stored as the row tag.
 */
package com.symerel.comm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.symerel.R;
import com.symerel.json.Topic;

import java.util.List;

public class VillageAdapter extends BaseAdapter {
	private Context context;
	private String selectItem;
	private List<Topic> listTopic;
	private int ICON_TARGET_WITDH;

	public VillageAdapter(Context context, List<Topic> listTopic) {
		this.context = context;
		this.listTopic = listTopic;
		final float density = context.getResources().getDisplayMetrics().density;
		// 48 dp in pixels, e.g. 144 at density 3.0.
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
		ViewHolder viewHolder;
		if (convertView != null) {
			// A recycled row already holds the ViewHolder set as its tag when it was inflated.
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			final LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(
					R.layout.village_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.title);
			viewHolder.content = (TextView) convertView.findViewById(R.id.content);
			viewHolder.date = (TextView) convertView.findViewById(R.id.date);
			viewHolder.managerHeadImg = (ImageView) convertView.findViewById(R.id.head_portrait_img1);
			viewHolder.headImg = (ImageView) convertView
					.findViewById(R.id.head_portrait_img);
			convertView.setTag(viewHolder);
		}
		// Debug log, written on every bind.
		Log.d("CircleFragment", "position; "+position);
		final Topic mTopic = listTopic.get(position);
		// A null entry skips all binding, so the row keeps whatever a previous bind put in it.
		if(mTopic != null){
			viewHolder.title.setText(mTopic.title);
			viewHolder.date.setText(mTopic.createDate);
			viewHolder.content.setText(mTopic.content);
			
			final String origin = mTopic.origin;
			// The constant is compared first, so a null origin goes to the else branch instead of
			// throwing.
			if("USER".equals(origin)){
				Log.d("CircleFragment", "origin; "+origin);
				Utils.loadRoundCornerIcon(viewHolder.headImg, "http://img.community-shop.example/"
						+ mTopic.userHeader, ICON_TARGET_WITDH, R.drawable.head_default);	
				// Each branch sets both views' visibility because a recycled row may still show
				// the other avatar; INVISIBLE keeps the hidden view's space in the layout.
				viewHolder.managerHeadImg.setVisibility(View.INVISIBLE);
				viewHolder.headImg.setVisibility(View.VISIBLE);
			} else {
				Log.d("CircleFragment", "else origin; "+origin);
				// The manager image is decoded from resources on every bind of a non-user row.
				Bitmap bitmap=BitmapFactory.decodeResource(context.getResources(),R.drawable.manager);
				viewHolder.managerHeadImg.setImageBitmap(bitmap);
				viewHolder.headImg.setVisibility(View.INVISIBLE);
				viewHolder.managerHeadImg.setVisibility(View.VISIBLE);
			}
				
		}
			
		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView date;
		TextView content;
		ImageView headImg;
		ImageView managerHeadImg;
	}

	public void setSelectItem(String selectItem) {
		this.selectItem = selectItem;
	}

	public String getSelectItem() {
		return selectItem;
	}

}
