/*
 * List adapter for favorites, where each entry is a merchant or a topic chosen by its type text.
 * getView fills title, content and description from whichever payload matches and loads a round
 * icon from prefix_img_data plus the logo path. For merchants with a contacts value the right-hand
 * icon is shown and wired to onClick, which reads the row position back from the icon's tag and
 * passes it to ServiceTelListener. The select item value is only stored and returned for callers.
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
import com.symerel.json.FavoritesList;
import com.symerel.json.MerchantData;
import com.symerel.json.TopicData;

import java.util.List;

public class MyFavoritesAdapter extends BaseAdapter implements
		View.OnClickListener {

	private Context context;
	private List<FavoritesList> favoritesList;

	private int ICON_TARGET_WITDH;
	private String selectItem;

	public MyFavoritesAdapter(Context context, List<FavoritesList> favoritesList) {
		this.context = context;
		this.favoritesList = favoritesList;
		float density = context.getResources().getDisplayMetrics().density;
		// 48 dp in pixels, used as the target size for the round icon.
		ICON_TARGET_WITDH = (int) (48 * density);
	}

	@Override
	public int getCount() {
		return favoritesList.size();
	}

	@Override
	public Object getItem(int position) {
		return favoritesList.get(position);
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
					R.layout.service_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.content);
			viewHolder.description = (TextView) convertView
					.findViewById(R.id.description);
			viewHolder.headImg = (ImageView) convertView
					.findViewById(R.id.head_portrait_img);
			viewHolder.telImg = (ImageView) convertView
					.findViewById(R.id.right_img);
			
			convertView.setTag(viewHolder);
		}
		// The position tag is rewritten on every bind because rows are recycled; onClick relies on
		// it to report the right entry.
		viewHolder.telImg.setTag(position);
		FavoritesList mFavoritesList = favoritesList.get(position);
		String tel = null;
		String title = null;
		String desc = null;
		String desc2 = null;
		String logoUrl = null;
		// Type names are matched ignoring case, so merchant and MERCHANT both take this branch;
		// any other type leaves all fields null and the texts empty.
		if ("MERCHANT".equalsIgnoreCase(mFavoritesList.type)) {
			MerchantData mMerchantData = mFavoritesList.merchantData;
			tel = mMerchantData.contacts;
			title = mMerchantData.name;
			desc = mMerchantData.address;
			logoUrl = mMerchantData.logo;
			desc2 = mMerchantData.description;
			
		}else if("TOPIC".equalsIgnoreCase(mFavoritesList.type)) {
			TopicData mTopicData = mFavoritesList.topicData;
			// A topic entry without topicData leaves every field null.
			if (mTopicData != null) {
				title = mTopicData.title;
				desc = mTopicData.content;
				desc2 = mTopicData.createDate;
			}
		}
		viewHolder.title.setText(title);
		viewHolder.description.setText(desc2);
		viewHolder.content.setText(desc);
		Utils.loadRoundCornerIcon(viewHolder.headImg, CommonParam.prefix_img_data
				+ logoUrl, ICON_TARGET_WITDH, R.drawable.head_default);
		// Visibility is set in both branches so a recycled row that showed the icon for a merchant
		// hides it for a topic; only merchants can set tel, so only their rows get the click
		// listener.
		if (tel != null) {
			viewHolder.telImg.setVisibility(View.VISIBLE);
			viewHolder.telImg.setOnClickListener(this);
		} else {
			viewHolder.telImg.setVisibility(View.GONE);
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
		TextView title;
		TextView content;
		TextView description;
		ImageView headImg;
		ImageView telImg;
	}
	
	private ServiceTelListener serviceTelListener;
	
	public ServiceTelListener getServiceTelListener() {
		return serviceTelListener;
	}

	public void setServiceTelListener(ServiceTelListener serviceTelListener) {
		this.serviceTelListener = serviceTelListener;
	}

	/**
	 * Implemented by the screen that owns the list to act on the icon of the row at the given
	 * position.
	 */
	public interface ServiceTelListener {
		void onIconClick(int position);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.right_img:
			if (serviceTelListener != null) {
				// The tag is the Integer set in getView; a click with no listener registered is
				// dropped.
				serviceTelListener.onIconClick((Integer)view.getTag());
			}
			break;

		default:
			break;
		}
	}

}
