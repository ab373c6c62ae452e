/*
 * Wraps one string, tel, filled by Gson through its SerializedName key and passable as a
 * Parcelable that writes and reads just that string.
 */
package com.symerel.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Tel implements Parcelable {

	public Tel(Parcel pl) {
		tel = pl.readString();
	}
	
	@Override
	public int describeContents() {		
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(tel);
	}
	/**
	 * Rebuilds a Tel from a Parcel for Android, which finds it by this name.
	 */
	public static final Parcelable.Creator<Tel> CREATOR	= new Parcelable.Creator<Tel>() {
		public Tel createFromParcel(Parcel in) {
			return new Tel(in);
		}

		@Override
		public Tel[] newArray(int size) {
			return new Tel[size];
		}
		
	};
	
	@SerializedName("tel")
	public String tel;
}
