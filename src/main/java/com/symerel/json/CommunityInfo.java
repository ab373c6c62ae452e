package com.symerel.json;

/**
 * A residential community: its id, name and address.
 */
public class CommunityInfo {
	public String id;
	public String name;
	public String address;
}
