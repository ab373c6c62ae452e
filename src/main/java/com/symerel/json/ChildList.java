/*
 * Data holder with a single Child in its child field.
 */
package com.symerel.json;

public class ChildList {
	public Child child;
}
