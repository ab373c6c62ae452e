/*
 * Shows on-sale goods in a list, one row per OnSale entry in the list given at construction. When
 * no recycled view is passed in, getView inflates a row and caches its child views in a ViewHolder
 * stored as the row's tag. It then fills the merchant, goods name and both prices, and hands the
 * goods image path to Utils.loadRoundCornerIcon with a goods_default fallback. selectItem is only
 * stored and read back.
 */
package com.symerel.comm;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.symerel.R;
import com.symerel.json.OnSale;

import java.util.List;

public class NewestPreferentialAdapter extends BaseAdapter {
	private Context context;
	private String selectItem;
	private List<OnSale> listOnSale;
	/**
	 * Icon size in pixels: 48 density-independent units times screen density, e.g. 48 × 2.0 = 96
	 * on a density-2 screen; the int cast drops any fraction.
	 */
	private int ICON_TARGET_WITDH;

	public NewestPreferentialAdapter(Context context, List<OnSale> listOnSale) {
		this.context = context;
		this.listOnSale = listOnSale;
		final float density = context.getResources().getDisplayMetrics().density;
		ICON_TARGET_WITDH = (int) (48 * density);
	}

	@Override
	public int getCount() {
		return listOnSale.size();
	}

	@Override
	public Object getItem(int position) {
		return listOnSale.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A recycled row already carries the ViewHolder that was set as its tag when it was first
		// inflated, so the view lookups are skipped.
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			final LayoutInflater inflater = LayoutInflater.from(context);
			// Passing parent with attachToRoot false gives the row the parent's layout params
			// without adding it, since the list attaches rows itself.
			convertView = inflater.inflate(
					R.layout.newest_preferential_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.merchantName = (TextView) convertView
					.findViewById(R.id.merchantName);
			viewHolder.goodsName = (TextView) convertView
					.findViewById(R.id.goodsName);
			viewHolder.goodsSaleprice = (TextView) convertView
					.findViewById(R.id.goodsSaleprice);
			viewHolder.goodsPrice = (TextView) convertView
					.findViewById(R.id.goodsPrice);
			viewHolder.goodsPrice.getPaint().setAntiAlias(true);
			// setFlags replaces every paint flag, so anti-aliasing is set again alongside
			// strike-through to draw the original price crossed out.
			viewHolder.goodsPrice.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			
			viewHolder.headImg = (ImageView) convertView
					.findViewById(R.id.head_portrait_img);
			convertView.setTag(viewHolder);
		}

		final OnSale mOnSale = listOnSale.get(position);

		viewHolder.goodsSaleprice.setText(mOnSale.goodsSaleprice);
		viewHolder.goodsName.setText(mOnSale.goodsName);
		// Only the original price gets the currency sign; goodsSaleprice is shown exactly as
		// stored.
		viewHolder.goodsPrice.setText("￥" + mOnSale.goodsPrice);
		viewHolder.merchantName.setText(mOnSale.merchantName);
		// Image URL is the fixed image host prefix plus the goods image path, with the
		// density-scaled width.
		Utils.loadRoundCornerIcon(viewHolder.headImg, "http://img.community-shop.example/"
				+ mOnSale.goodsImage, ICON_TARGET_WITDH,R.drawable.goods_default);

		return convertView;
	}

	class ViewHolder {
		TextView merchantName;
		TextView goodsSaleprice;
		TextView goodsName;
		TextView goodsPrice;
		ImageView headImg;
	}

	public void setSelectItem(String selectItem) {
		this.selectItem = selectItem;
	}

	public String getSelectItem() {
		return selectItem;
	}

}
