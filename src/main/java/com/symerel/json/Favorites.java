/*
 * A user's page of favorites; SerializedName fixes each JSON key, so renaming a field keeps the
 * key.
 */
package com.symerel.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Favorites {
	@SerializedName("userId")
	public String userId;
	@SerializedName("pageNo")
	public String pageNo;
	@SerializedName("favoritesList")
	public List<FavoritesList> favoritesList;
}
