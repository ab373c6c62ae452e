/*
 * Data holder gathering three service groups, lists of Recommend, OnSale and Topic, and one
 * CommunityInfo.
 */
package com.symerel.json;

import java.util.List;

public class HomeJsonData {
	public ServiceOne serviceOne;
	public ServiceTwo serviceTwo;
	public ServiceThree serviceThree;
	public List<Recommend> listRecommend;
	public List<OnSale> listOnSale;
	public List<Topic> listTopic;
	public CommunityInfo community;
}
