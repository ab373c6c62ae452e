/*
 * Topic record filled by Gson through SerializedName keys and passable as a Parcelable. Its Parcel
 * carries nine strings, content first and origin last, which the constructor reads back in the
 * same order for CREATOR.
 */
package com.symerel.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Topic implements Parcelable {

	/**
	 * The order must match writeToParcel one for one, because a Parcel keeps positions, not names;
	 * inserting a field in only one list shifts every later value.
	 */
	public Topic(Parcel pl) {
		content = pl.readString();
		id = pl.readString();
		title = pl.readString();
		userId = pl.readString();
		image = pl.readString();
		createDate = pl.readString();
		userNickname = pl.readString();
		userHeader = pl.readString();	
		origin = pl.readString();
	}
	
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
		dest.writeString(origin);
	}
	
	/**
	 * Android finds this public static field by name when it rebuilds Topic objects or arrays from
	 * a Parcel.
	 */
	public static final Parcelable.Creator<Topic> CREATOR	= new Parcelable.Creator<Topic>() {
		public Topic createFromParcel(Parcel in) {
			return new Topic(in);
		}

		@Override
		public Topic[] newArray(int size) {
			return new Topic[size];
		}
		
	};
	
	@SerializedName("typeId")	
	public String typeId;
	@SerializedName("typeName")	
	public String typeName;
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
	@SerializedName("origin")
	public String origin;

}
