package com.symerel.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A service or topic category: Gson parses it, the grids show it, and it is passed as a
 * Parcelable.
 */
public class Child implements Parcelable {

	public Child(Parcel pl) {
		id = pl.readString();
		name = pl.readString();
		icon = pl.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(icon);
	}

	public static final Parcelable.Creator<Child> CREATOR = new Parcelable.Creator<Child>() {
		public Child createFromParcel(Parcel in) {
			return new Child(in);
		}

		@Override
		public Child[] newArray(int size) {
			return new Child[size];
		}
	};

	@SerializedName("id")
	public String id;
	@SerializedName("name")
	public String name;
	@SerializedName("icon")
	public String icon;
}
