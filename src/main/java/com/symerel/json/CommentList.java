/*
 * Data holder for infoType, infoId, userId and pageNo strings beside a list of Comment.
 */
package com.symerel.json;

import java.util.List;

public class CommentList {
	public String infoType;
	public String infoId;
	public String userId;
	public String pageNo;
	public List<Comment> commentList;
}
