/*
 * Lists merchants, one row each showing name, description, address and a logo, plus a phone icon
 * whose taps go to an outside ServiceTelListener. getView reuses recycled rows through a
 * ViewHolder kept as the row tag. It tags the phone icon with the row position and makes the
 * adapter its click listener. onClick reads that position back and passes it on if a listener is
 * set. selectItem is only stored and read back.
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
import com.symerel.json.Merchant;

import java.util.List;

public class ServiceListAdapter extends BaseAdapter implements
		View.OnClickListener {
	private Context context;
	private String selectItem;
	private List<Merchant> merchantList;
	private int ICON_TARGET_WITDH;
	/**
	 * Set through setServiceTelListener; while null, icon taps do nothing.
	 */
	private ServiceTelListener serviceTelListener;
	
	public ServiceListAdapter(Context context, List<Merchant> merchantList) {
		this.context = context;
		this.merchantList = merchantList;
		final float density = context.getResources().getDisplayMetrics().density;
		ICON_TARGET_WITDH = (int) (48 * density);
	}

	@Override
	public int getCount() {
		return merchantList.size();
	}

	@Override
	public Object getItem(int position) {
		return merchantList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			final LayoutInflater inflater = LayoutInflater.from(context);
			// attachToRoot false: the parent supplies layout params, and the list adds the row
			// itself.
			convertView = inflater.inflate(R.layout.service_list_item, parent,
					false);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.content);
			viewHolder.description = (TextView) convertView.findViewById(R.id.description);
			viewHolder.headImg = (ImageView) convertView
					.findViewById(R.id.head_portrait_img);
			viewHolder.telImg = (ImageView) convertView.findViewById(R.id.right_img);
			convertView.setTag(viewHolder);
		}

		// Reset on every bind because a recycled row may be shown at a different position; onClick
		// reads this tag to report the row.
		viewHolder.telImg.setTag(Integer.valueOf(position));
		final Merchant mMerchant = merchantList.get(position);
		
		viewHolder.title.setText(mMerchant.name);
		viewHolder.description.setText(mMerchant.description);
		// The content view shows the merchant's address field.
		viewHolder.content.setText(mMerchant.address);

		// Logo URL is the image host prefix plus the merchant's logo path, passed with 0 as the
		// width argument and shop_default as the fallback.
		Utils.loadRoundCornerIcon(viewHolder.headImg, "http://img.community-shop.example/"
				+ mMerchant.logo, 0, R.drawable.shop_default);
		
		// The same adapter instance handles icon taps for every row.
		viewHolder.telImg.setOnClickListener(this);

		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView content;
		TextView description;
		ImageView headImg;
		ImageView telImg;
	}

	// 定义一个接口获得列表项里的电话图标点击以便外部使用
	public interface ServiceTelListener {
		/**
		 * Receives the position of the row whose phone icon was tapped.
		 */
		void onIconClick(int position);

	}

	public void setSelectItem(String selectItem) {
		this.selectItem = selectItem;
	}

	public String getSelectItem() {
		return selectItem;
	}

	public ServiceTelListener getServiceTelListener() {
		return serviceTelListener;
	}

	public void setServiceTelListener(ServiceTelListener serviceTelListener) {
		this.serviceTelListener = serviceTelListener;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Only right_img views are given this listener, so the default branch does nothing.
		switch (viewId) {
		case R.id.right_img:
			if (serviceTelListener != null) {
				serviceTelListener.onIconClick(((Integer) v.getTag())
						.intValue());
			}
			break;
		default:
			break;
		}
	}
	

}
