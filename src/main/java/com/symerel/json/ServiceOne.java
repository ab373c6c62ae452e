package com.symerel.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Data holder for parent and parentName strings with a list of Child.
 */
public class ServiceOne {
	@SerializedName("parent")
	public String parent;
	@SerializedName("parentName")
	public String parentName;
	public List<Child> childList;
}
