package com.symerel.json;

/**
 * A text response, such as the user agreement.
 */
public class Content {
	public String content;
}
