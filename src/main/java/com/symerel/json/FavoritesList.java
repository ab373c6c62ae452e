/*
 * One favorite entry: favoritesId and type, plus merchantData and topicData objects.
 */
package com.symerel.json;

import com.google.gson.annotations.SerializedName;

public class FavoritesList {
	@SerializedName("favoritesId")
	public String favoritesId;
	@SerializedName("type")
	public String type;
	public MerchantData merchantData;
	public TopicData topicData;

}
