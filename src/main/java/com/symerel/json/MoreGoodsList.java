/*
 * Data holder with one field, goodsList, a list of Goods; same shape as GoodsList.
 */
package com.symerel.json;

import java.util.List;

public class MoreGoodsList {
	public List<Goods> goodsList;
}
