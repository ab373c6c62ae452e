/*
 * Data holder for one Topic with a list of Image and a list of Comment.
 */
package com.symerel.json;

import java.util.List;

public class TopicDetail {
	public Topic topic;
	public List<Image> topicImageList;
	public List<Comment> commentList;
}
