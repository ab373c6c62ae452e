/*
 * Holds one image string read from the key image.
 */
package com.symerel.json;

import com.google.gson.annotations.SerializedName;

public class MerchantImage {
	@SerializedName("image")
	public String image;
}
