/*
 * Shows goods in grid cells, each with an image, name, sale price, an order view and an on-sale
 * badge. Taps on the image or the order view are forwarded to an outside OrderOnClickListener.
 * getView tags both tappable views with the cell's position and registers the adapter itself as
 * their click listener. onClick then switches on the view id and reads the position back from the
 * tag. While no listener is set, taps are ignored.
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
import com.symerel.json.Goods;

import java.util.List;

public class ServiceDetailGridAdapter extends BaseAdapter implements
		View.OnClickListener {

	private Context context;
	private List<Goods> goodsList;

	/**
	 * 48 dp in pixels, e.g. 96 at density 2.0.
	 */
	private int ICON_TARGET_WITDH;

	public ServiceDetailGridAdapter(Context context, List<Goods> goodsList) {
		this.context = context;

		final float density = context.getResources().getDisplayMetrics().density;
		ICON_TARGET_WITDH = (int) (48 * density);

		this.goodsList = goodsList;
	}

	@Override
	public int getCount() {
		return goodsList.size();
	}

	@Override
	public Object getItem(int item) {
		return goodsList.get(item);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	// 创建View方法
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			// 获得容器
			convertView = LayoutInflater.from(context).inflate(
					R.layout.service_gridview_item, null);
			// 初始化组件
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.price = (TextView) convertView.findViewById(R.id.price);
			viewHolder.order = (TextView) convertView.findViewById(R.id.order);
			viewHolder.img = (ImageView) convertView.findViewById(R.id.image);
			viewHolder.onSaleImg = (ImageView) convertView.findViewById(R.id.onsale_img);

			// 给View添加一个格外的数据
			convertView.setTag(viewHolder);
		} else {
			// A recycled cell already holds its ViewHolder as its tag, so only the data below is
			// rebound.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// 设置资源
		Utils.loadRoundCornerIcon(viewHolder.img, "http://img.community-shop.example/"
				+ goodsList.get(position).image, 0, R.drawable.shop_default);
		viewHolder.name.setText(goodsList.get(position).name);
		viewHolder.price.setText("￥" + goodsList.get(position).saleprice);
		// The badge shows only when the list price is above the sale price: price "20" and
		// saleprice "15" give 5 > 0, so VISIBLE, while equal prices give 0 and GONE. Both branches
		// set visibility because a recycled cell keeps the previous item's state. A price that is
		// not numeric makes Float.valueOf throw.
		if(Float.valueOf(goodsList.get(position).price) - Float.valueOf(goodsList.get(position).saleprice)> 0){
			viewHolder.onSaleImg.setVisibility(View.VISIBLE);
		} else {
			viewHolder.onSaleImg.setVisibility(View.GONE);
		}
		

		// The position is rebound on each call because a recycled cell may now stand at another
		// position; onClick reads it back from these tags.
		viewHolder.img.setTag(Integer.valueOf(position));
		viewHolder.order.setTag(Integer.valueOf(position));
		// One adapter instance serves every cell's clicks and tells them apart by view id in
		// onClick.
		viewHolder.img.setOnClickListener(this);
		viewHolder.order.setOnClickListener(this);

		return convertView;
	}

	private class ViewHolder {
		public TextView name;
		public TextView price;
		public TextView order;
		public ImageView img;
		public ImageView onSaleImg;
	}

	// 定义一个接口获得GridView里的控件按钮以便外部使用
	public interface OrderOnClickListener {
		/**
		 * Receives the cell position when the goods image is tapped.
		 */
		void showImgOnClick(int position);

		/**
		 * Receives the cell position when the order view is tapped.
		 */
		void orderOnClick(int i);

	}

	/**
	 * Null until setOrderOnClickListener is called; onClick checks it before each call.
	 */
	private OrderOnClickListener orderOnClickListener;

	public void setOrderOnClickListener(
			OrderOnClickListener orderOnClickListener) {
		this.orderOnClickListener = orderOnClickListener;
	}

	public void onClick(View v) {
		int viewId = v.getId();
		// Only the image and order views get this adapter as their listener, so any other id falls
		// to default and does nothing.
		switch (viewId) {
		case R.id.image:
			if (orderOnClickListener != null) {
				orderOnClickListener.showImgOnClick(((Integer) v.getTag())
						.intValue());
			}
			break;
		case R.id.order:
			if (orderOnClickListener != null) {
				orderOnClickListener.orderOnClick(((Integer) v.getTag())
						.intValue());
			}
			break;
		default:
			break;
		}
	}

}
