package com.symerel.json;

/**
 * Login and register response: the user's id, nickname and community.
 */
public class UserInfo {
	public String userId;
	public String nickname;
	public String communityId;
}
