/*
 * Topic owned by a user: eight strings filled by Gson through SerializedName keys and passable as
 * a Parcelable. writeToParcel writes content first and userHeader last, and the Parcel constructor
 * reads them in that same order for CREATOR.
 */
package com.symerel.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MyTopic implements Parcelable {
	
	public MyTopic(Parcel pl) {
		content = pl.readString();
		id = pl.readString();
		title = pl.readString();
		userId = pl.readString();
		image = pl.readString();
		createDate = pl.readString();
		userNickname = pl.readString();
		userHeader = pl.readString();
	}

	
	/**
	 * Zero means no file descriptors are among the written values, which holds because only
	 * strings are written.
	 */
	@Override
	public int describeContents() {		
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(content);
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(userId);
		dest.writeString(image);
		dest.writeString(createDate);
		dest.writeString(userNickname);
		dest.writeString(userHeader);
	}
	
	/**
	 * Android looks up this public static field by name to rebuild MyTopic objects and arrays from
	 * a Parcel.
	 */
	public static final Parcelable.Creator<MyTopic> CREATOR	= new Parcelable.Creator<MyTopic>() {
		public MyTopic createFromParcel(Parcel in) {
			return new MyTopic(in);
		}

		@Override
		public MyTopic[] newArray(int size) {
			return new MyTopic[size];
		}
		
	};
		
	@SerializedName("content")
	public String content;
	@SerializedName("id")
	public String id;
	@SerializedName("title")
	public String title;
	@SerializedName("userId")
	public String userId;
	@SerializedName("image")
	public String image;
	@SerializedName("createDate")
	public String createDate;
	@SerializedName("userNickname")
	public String userNickname;
	@SerializedName("userHeader")
	public String userHeader;
	

}
