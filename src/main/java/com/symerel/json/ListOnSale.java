/*
 * Data holder whose only field, listTopic, is a list of OnSale.
 */
package com.symerel.json;

import java.util.List;

public class ListOnSale {
	public List<OnSale> listTopic;
}
