/*
 * Data holder with one field, goodsList, a list of Goods.
 */
package com.symerel.json;

import java.util.List;

public class GoodsList {
	public List<Goods> goodsList;
}
