/*
 * Data holder with one field, topicList, a list of MyTopic.
 */
package com.symerel.json;

import java.util.List;

public class MyListTopic {
	public List<MyTopic> topicList;
}
