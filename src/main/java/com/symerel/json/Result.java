package com.symerel.json;

import com.google.gson.annotations.SerializedName;

/**
 * Holds one int read from the key result.
 */
public class Result {
	@SerializedName("result")
	public int result;
}
