package com.symerel.json;

/**
 * A recommended merchant on the home page.
 */
public class Recommend {
	public String id;
	public String name;
	public String description;
}
