/*
 * One order row held only as strings, counts, prices and totals included, so any numeric use needs
 * parsing first.
 */
package com.symerel.json;

public class MyOrder {

	public String merchantName;
	public String orderId;
	public String goodsImage;
	public String goodsName;
	public String goodsCount;
	public String goodsUnit;
	public String goodsPrice;
	public String goodsId;
	public String totalMoney;
	public String orderStatus;
	public String cancelOrder;
	public String orderTime;
}
