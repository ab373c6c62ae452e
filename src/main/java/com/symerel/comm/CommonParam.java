/*
 * Holds app-wide constants: base addresses for data and image requests, broadcast action names for
 * three receivers, and a mutable DEBUG flag; adapters prepend prefix_img_data to relative image
 * paths.
 */
package com.symerel.comm;

/**
 * 常用参数
 */
public class CommonParam {

	public final static String prefix_data = "http://interface.community.example/";
	public final static String prefix_img_data = "http://img.community.example/";

	public static final String MAIN_RECEIVER = "com.remaiyidong.system.MainActivity.MainReceiver";
	public final static String LOGIN_RECEIVER = "com.remaiyidong.system.LocationService.LoginReceiver";
	public final static String LOCATION_RECEIVER = "com.remaiyidong.system.LocationService.LocationReceiver";
	
	public static boolean DEBUG = true;

}
