/*
 * Data holder for typeId and pageNo strings alongside a list of Topic.
 */
package com.symerel.json;

import java.util.List;

public class ListTopic {
	public String typeId;
	public String pageNo;
	public List<Topic> topicList;
}
