/*
 * Merchant record of ten strings that Gson fills from the JSON keys fixed by SerializedName, and
 * that Android can carry between components as a Parcelable. writeToParcel and the Parcel
 * constructor walk the fields in the same order, id first and shopHours last, and CREATOR calls
 * that constructor to rebuild an object.
 */
package com.symerel.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Merchant implements Parcelable {

	/**
	 * A Parcel stores values without names, so each read must match the write at the same
	 * position; a new field must be added at the same place in both methods.
	 */
	public Merchant(Parcel pl) {
		id = pl.readString();
		logo = pl.readString();
		address = pl.readString();
		name = pl.readString();
		contacts = pl.readString();
		description = pl.readString();
		favorites = pl.readString();
		recommend = pl.readString();
		commentCounts = pl.readString();
		shopHours = pl.readString();
	}
	
	@Override
	public int describeContents() {		
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(logo);
		dest.writeString(address);
		dest.writeString(name);
		dest.writeString(contacts);
		dest.writeString(description);
		dest.writeString(favorites);
		dest.writeString(recommend);
		dest.writeString(commentCounts);
		dest.writeString(shopHours);
	}
	public static final Parcelable.Creator<Merchant> CREATOR	= new Parcelable.Creator<Merchant>() {
		public Merchant createFromParcel(Parcel in) {
			return new Merchant(in);
		}

		@Override
		public Merchant[] newArray(int size) {
			return new Merchant[size];
		}
		
	};
	
	@SerializedName("id")
	public String id;
	@SerializedName("logo")
	public String logo;
	@SerializedName("address")
	public String address;
	@SerializedName("name")
	public String name;
	@SerializedName("contacts")
	public String contacts;
	@SerializedName("description")
	public String description;
	@SerializedName("favorites")
	public String favorites;
	@SerializedName("recommend")
	public String recommend;
	@SerializedName("commentCounts")
	public String commentCounts;
	@SerializedName("shopHours")
	public String shopHours;

}
