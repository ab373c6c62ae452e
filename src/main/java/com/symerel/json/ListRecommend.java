/*
 * Data holder whose only field, listTopic, is a list of Recommend.
 */
package com.symerel.json;

import java.util.List;

public class ListRecommend {
	public List<Recommend> listTopic;
}
