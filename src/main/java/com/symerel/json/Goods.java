/*
 * Gson fills the seven string fields by their SerializedName keys. For Parcelable, writeToParcel
 * writes the fields in a fixed order, and the Parcel constructor, called through CREATOR, reads
 * them back in the same order.
 */
package com.symerel.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One goods entry of a merchant. Gson parses it, the goods grid shows it, and it is passed to the
 * order screen as a Parcelable.
 */
public class Goods implements Parcelable {

	/**
	 * Reads must match the order of writeToParcel exactly: a new field needs the same position in
	 * both, or every later field shifts.
	 */
	public Goods(Parcel pl) {
		id = pl.readString();
		name = pl.readString();
		price = pl.readString();
		saleprice = pl.readString();
		image = pl.readString();
		merchantId = pl.readString();
		merchantName = pl.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Null strings are written and read back as null.
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(price);
		dest.writeString(saleprice);
		dest.writeString(image);
		dest.writeString(merchantId);
		dest.writeString(merchantName);
	}

	/**
	 * Android looks up this static CREATOR by name to rebuild Goods and Goods arrays from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<Goods> CREATOR = new Parcelable.Creator<Goods>() {
		public Goods createFromParcel(Parcel in) {
			return new Goods(in);
		}

		@Override
		public Goods[] newArray(int size) {
			return new Goods[size];
		}
	};

	/**
	 * Prices are kept as the strings the server sends, with no number parsing.
	 */
	@SerializedName("id")
	public String id;
	@SerializedName("name")
	public String name;
	@SerializedName("price")
	public String price;
	@SerializedName("saleprice")
	public String saleprice;
	@SerializedName("image")
	public String image;
	@SerializedName("merchantId")
	public String merchantId;
	@SerializedName("merchantName")
	public String merchantName;
}
