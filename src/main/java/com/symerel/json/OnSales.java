/*
 * One page of on-sale goods; OnsalelFragment reads only saleList, whose key is its field name.
 */
package com.symerel.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OnSales {
	@SerializedName("communityId")	
	public String communityId;
	@SerializedName("pageNo")
	public String pageNo;	
	public List<OnSale> saleList;
}
