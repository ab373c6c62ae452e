/*
 * Data holder whose only field is a list of Merchant.
 */
package com.symerel.json;

import java.util.List;

public class MerchantDetail {
	public List<Merchant> merchantList;
}
