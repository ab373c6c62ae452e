/*
 * One goods entry of OnSales.saleList, filled by Gson through SerializedName keys and passable as
 * a Parcelable; OnsalelFragment reads merchantId from it when a row is tapped.
 */
package com.symerel.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class OnSale implements Parcelable {

	/**
	 * A no-argument constructor, so an OnSale can be built empty and filled field by field.
	 */
	public OnSale() {
		
	}
	/**
	 * Reads the nine strings in the order writeToParcel writes them, goodsSale first and goodsName
	 * last; a Parcel keeps positions only, so both lists must change together.
	 */
	public OnSale(Parcel pl) {
		goodsSale = pl.readString();
		goodsId = pl.readString();
		goodsPrice = pl.readString();
		merchantName = pl.readString();
		merchantId = pl.readString();	
		goodsSaleprice = pl.readString();
		goodsImage = pl.readString();
		goodsUnit = pl.readString();
		goodsName = pl.readString();	
	}
	
	@Override
	public int describeContents() {		
		return 0;
	}

	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(goodsSale);
		dest.writeString(goodsId);
		dest.writeString(goodsPrice);	
		dest.writeString(merchantName);
		dest.writeString(merchantId);
		dest.writeString(goodsSaleprice);
		dest.writeString(goodsImage);
		dest.writeString(goodsUnit);
		dest.writeString(goodsName);
	}
	
	
	/**
	 * Android finds this through its public static name when unparcelling.
	 */
	public static final Parcelable.Creator<OnSale> CREATOR	= new Parcelable.Creator<OnSale>() {
	public OnSale createFromParcel(Parcel in) {
		return new OnSale(in);
	}

	@Override
	public OnSale[] newArray(int size) {
		return new OnSale[size];
	}
	
	};

	@SerializedName("goodsSale")
	public String goodsSale;
	@SerializedName("goodsId")
	public String goodsId;
	@SerializedName("goodsPrice")
	public String goodsPrice;
	@SerializedName("merchantName")
	public String merchantName;
	@SerializedName("merchantId")
	public String merchantId;
	@SerializedName("goodsSaleprice")
	public String goodsSaleprice;
	@SerializedName("goodsImage")
	public String goodsImage;
	@SerializedName("goodsUnit")
	public String goodsUnit;
	@SerializedName("goodsName")
	public String goodsName;
}
