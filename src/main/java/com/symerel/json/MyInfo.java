/*
 * Data holder pairing an App object with a User in userInfo.
 */
package com.symerel.json;

public class MyInfo {
	public App app;
	public User userInfo;
}
