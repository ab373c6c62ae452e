/*
 * List adapter for the user's orders: each row shows merchant, goods, quantity, total amount,
 * order time and a round goods image, plus a text that is either a cancel action or the order
 * status. The row position is stored on that text so onClick can look the order up again, and only
 * orders whose cancelOrder flag is "1" are passed to CancelOrderistener. The select item value is
 * only kept for callers.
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
import com.symerel.json.MyOrder;

import java.util.List;

public class MyOrderAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private List<MyOrder> myOrders;

	private int ICON_TARGET_WITDH;
	private String selectItem;

	public MyOrderAdapter(Context context, List<MyOrder> myOrders) {
		this.context = context;
		this.myOrders = myOrders;
		float density = context.getResources().getDisplayMetrics().density;
		// Target size for the round image: 48 dp converted with the screen density.
		ICON_TARGET_WITDH = (int) (48 * density);
	}

	@Override
	public int getCount() {
		return myOrders.size();
	}

	@Override
	public Object getItem(int position) {
		return myOrders.get(position);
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
					R.layout.my_order_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.merchantName = (TextView) convertView
					.findViewById(R.id.merchantName);
			viewHolder.goodsName = (TextView) convertView
					.findViewById(R.id.goodsName);
			viewHolder.cancelOrder = (TextView) convertView
					.findViewById(R.id.cancel_order);

			viewHolder.goodsPrice = (TextView) convertView
					.findViewById(R.id.goodsPrice);
			viewHolder.goodsCount = (TextView) convertView
					.findViewById(R.id.goodsCount);
			viewHolder.totalMoeny = (TextView) convertView
					.findViewById(R.id.totalMoeny);
			viewHolder.orderTime = (TextView) convertView
					.findViewById(R.id.orderTime);

			viewHolder.headImg = (ImageView) convertView
					.findViewById(R.id.head_portrait_img);
			convertView.setTag(viewHolder);
		}
		// Rewritten on each bind, since a recycled row would otherwise carry an earlier position
		// into onClick.
		viewHolder.cancelOrder.setTag(position);

		MyOrder myOrder = myOrders.get(position);
		viewHolder.merchantName.setText(myOrder.merchantName);// 商户名称
		viewHolder.goodsName.setText(myOrder.goodsName);// 商品名称
		// Concatenation turns the field into text whatever its type, so if it is numeric setText
		// gets a String rather than an int it would treat as a resource id.
		viewHolder.goodsCount.setText("订购数量："+myOrder.goodsCount+"");// 商品数量
		Log.d("MyFragment", "myOrder.totalMoeny         "+myOrder.totalMoney);
		// The total is prefixed with the R.string.rmb text from resources.
		viewHolder.totalMoeny.setText(context.getResources().getString(R.string.rmb)+myOrder.totalMoney+"");// 商品金额
		viewHolder.orderTime.setText(myOrder.orderTime);// 下单时间

		// Only the exact string "1" marks an order as cancellable; it then shows the cancel label
		// in grey, while any other value shows orderStatus in orange.
		if ("1".equals(myOrder.cancelOrder)) {// 可取消
			viewHolder.cancelOrder.setText("取消");
			viewHolder.cancelOrder.setTextColor(context.getResources().getColor(
					R.color.grey));
		} else {
			viewHolder.cancelOrder.setText(myOrder.orderStatus);
			viewHolder.cancelOrder.setTextColor(context.getResources().getColor(
					R.color.orange));
		}
		// The listener is attached on every row, including status-only ones; onClick filters those
		// out.
		viewHolder.cancelOrder.setOnClickListener(this);

		Utils.loadRoundCornerIcon(viewHolder.headImg, CommonParam.prefix_img_data
				+ myOrder.goodsImage, ICON_TARGET_WITDH, R.drawable.head_default);
		// Visibility is forced back to visible on each bind.
		viewHolder.cancelOrder.setVisibility(View.VISIBLE);
		return convertView;
	}

	public void setSelectItem(String id) {
		selectItem = id;
	}

	public String getSelectItem() {
		return selectItem;
	}

	class ViewHolder {
		TextView merchantName;// 商户名
		TextView goodsName;// 商品名
		TextView cancelOrder;// 取消订单
		TextView goodsPrice;// 商品标价
		TextView goodsCount;// 商品数量
		TextView totalMoeny;// 商品金额
		TextView orderTime;// 下单时间
		ImageView headImg;// 商品图片
	}

	private CancelOrderistener cancelOrderistener;

	public CancelOrderistener getCancelOrderistener() {
		return cancelOrderistener;
	}

	public void setCancelOrderistener(CancelOrderistener cancelOrderistener) {
		this.cancelOrderistener = cancelOrderistener;
	}

	public interface CancelOrderistener {
		void onIconClick(int position);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cancel_order:
			if (cancelOrderistener != null) {
				int position = (Integer) view.getTag();
				// Rechecks the flag from the list, not the label, so tapping the status text of an
				// order that can't be cancelled does nothing.
				if ("1".equals(myOrders.get(position).cancelOrder)) {
					cancelOrderistener.onIconClick(position);
				}
			}
			break;
		default:
			break;
		}
	}

}
