package com.symerel.json;

/**
 * One comment on a merchant or a topic.
 */
public class Comment {
	public String content;
	public String createDate;
	public String userNickname;
}
