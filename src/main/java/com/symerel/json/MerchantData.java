/*
 * Merchant summary of nine strings, filled by Gson through SerializedName keys and passable as a
 * Parcelable. Its Parcel order is id, logo, name, address, description, commentCounts, favorites,
 * recommend, contacts, which differs from Merchant's, so a Parcel written by one class cannot be
 * read by the other.
 */
package com.symerel.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MerchantData implements Parcelable {

	/**
	 * Reads back in exactly the order writeToParcel writes; a Parcel keeps no field names, so a
	 * change to one list must be made at the same place in the other.
	 */
	public MerchantData(Parcel pl) {
		id = pl.readString();
		logo = pl.readString();
		name = pl.readString();
		address = pl.readString();
		description = pl.readString();
		commentCounts = pl.readString();
		favorites = pl.readString();
		recommend = pl.readString();
		contacts = pl.readString();
	}
	
	@Override
	public int describeContents() {		
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(logo);
		dest.writeString(name);	
		dest.writeString(address);
		dest.writeString(description);
		dest.writeString(commentCounts);
		dest.writeString(favorites);
		dest.writeString(recommend);
		dest.writeString(contacts);
	}
	
	public static final Parcelable.Creator<MerchantData> CREATOR	= new Parcelable.Creator<MerchantData>() {
		public MerchantData createFromParcel(Parcel in) {
			return new MerchantData(in);
		}

		@Override
		public MerchantData[] newArray(int size) {
			return new MerchantData[size];
		}
		
	};
	
	@SerializedName("id")
	public String id;
	@SerializedName("logo")
	public String logo;
	@SerializedName("name")
	public String name;
	@SerializedName("address")
	public String address;
	@SerializedName("description")
	public String description;
	@SerializedName("commentCounts")
	public String commentCounts;
	@SerializedName("favorites")
	public String favorites;
	@SerializedName("recommend")
	public String recommend;
	@SerializedName("contacts")
	public String contacts;
}
