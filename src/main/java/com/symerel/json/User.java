package com.symerel.json;

/**
 * The user shown on the "My" tab: nickname, head image path and counts.
 */
public class User {
	public String nickname;
	public String header;
	public String orderCounts;
	public String favoritesCounts;
	public String topicCounts;
}
