/*
 * Data holder for one Merchant with its MerchantImage and Goods lists.
 */
package com.symerel.json;

import java.util.List;

public class MerchantList {
	public Merchant merchant;
	public List<MerchantImage> merchantImage;
	public List<Goods> goodsList;
}
