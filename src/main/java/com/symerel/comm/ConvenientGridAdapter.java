package com.symerel.comm;

import android.content.Context;

import com.symerel.json.Child;

import java.util.List;

/**
 * The grid of one convenience category: the same cells as the home grid.
 */
public class ConvenientGridAdapter extends HomeGridAdapter {

	public ConvenientGridAdapter(Context context, List<Child> childList) {
		super(context, childList);
	}
}
