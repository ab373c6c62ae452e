/*
 * Topic summary of seven strings, filled by Gson through SerializedName keys and passable as a
 * Parcelable; FavoritesList holds one as topicData.
 */
package com.symerel.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TopicData implements Parcelable {

	/**
	 * Reads id, content, typeName, title, userId, createDate and typeId, the same order
	 * writeToParcel writes, as the unnamed positions in a Parcel require.
	 */
	public TopicData(Parcel pl) {
		id = pl.readString();
		content = pl.readString();
		typeName = pl.readString();
		title = pl.readString();
		userId = pl.readString();
		createDate = pl.readString();
		typeId = pl.readString();
	}
	
	@Override
	public int describeContents() {		
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(content);
		dest.writeString(typeName);
		dest.writeString(title);
		dest.writeString(userId);
		dest.writeString(createDate);
		dest.writeString(typeId);
	}
	
	/**
	 * Used by Android, through this public static name, to rebuild TopicData from a Parcel.
	 */
	public static final Parcelable.Creator<TopicData> CREATOR	= new Parcelable.Creator<TopicData>() {
		public TopicData createFromParcel(Parcel in) {
			return new TopicData(in);
		}

		@Override
		public TopicData[] newArray(int size) {
			return new TopicData[size];
		}
		
	};
	
	@SerializedName("id")
	public String id;
	@SerializedName("content")
	public String content;
	@SerializedName("typeName")
	public String typeName;
	@SerializedName("title")
	public String title;
	@SerializedName("userId")
	public String userId;
	@SerializedName("createDate")
	public String createDate;
	@SerializedName("typeId")
	public String typeId;
	
	
}
