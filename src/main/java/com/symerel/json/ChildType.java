/*
 * Data holder pairing id and name strings with a list of Child.
 */
package com.symerel.json;

import java.util.List;

public class ChildType {
	public String id;
	public String name;
	public List<Child> childType;
}
