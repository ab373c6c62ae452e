/*
 * Shows a community's service categories as titled grids, one per category, and opens a service
 * list when an item is tapped. onCreateView resolves the community id from the launching intent or
 * from saved preferences, then postConvenientData shows a progress dialog and posts the request.
 * connReceiver closes the dialog, ends the pull-to-refresh state and hands non-empty responses to
 * parseJsonData, which rebuilds the contents of layout. Pulling down repeats the request, while
 * pulling up only ends the refresh indicator.
 */
package com.symerel.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.symerel.R;
import com.symerel.ServiceListActivity;
import com.symerel.comm.ConvenientGridAdapter;
import com.symerel.comm.SPreferencesUtils;
import com.symerel.comm.Utils;
import com.symerel.conn.ConnectionHelper;
import com.symerel.conn.URLConnectionwrapper;
import com.symerel.json.Child;
import com.symerel.json.ChildType;
import com.symerel.json.CommunityAround;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

public class ConvenientFragment extends Fragment {
	private static final String TAG = "ConvenientFragment";
	private ProgressDialog mDialog;
	private CommunityAround communityAround;

	private LinearLayout layout;
	private TextView nameView;
	private GridView gridView;
	private ConvenientGridAdapter gridAdaper;
	private PullToRefreshScrollView mPullRefreshScrollView;
	private ScrollView mScrollView;
	/**
	 * onCreateView overwrites this default before the first request is posted.
	 */
	private String communityId = "1";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.convenient_fragment,
				container, false);
		layout = (LinearLayout) parentView.findViewById(R.id.convenient_layout);

		// An id passed by the launching activity takes priority; the stored preference is read
		// only when that extra is absent.
		communityId = this.getActivity().getIntent()
				.getStringExtra("communityId");
		if (communityId == null) {
			communityId = SPreferencesUtils
					.getName(getActivity(), "communityId");
		}
		Log.d(TAG, "communityId: " + communityId);
		// Loads once when the view is built; after that, new loads come only from a pull-down.
		postConvenientData();
		mPullRefreshScrollView = (PullToRefreshScrollView) parentView
				.findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						postConvenientData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Pull-up has nothing to load, so the indicator is released at once.
						mPullRefreshScrollView.onRefreshComplete();
					}
				});
		return parentView;
	}

	/**
	 * Receives the answer to every request this fragment posts. Both paths close the dialog and
	 * release the pull-to-refresh indicator, so neither stays on screen after an answer.
	 */
	private ConnectionHelper.RequestStateReceiver connReceiver = new ConnectionHelper.RequestStateReceiver() {
		@Override
		public void onRequestOk(String result) {
			if (getActivity() == null) {
				return; // the screen was left before the answer came
			}
			dissmiss();
			mPullRefreshScrollView.onRefreshComplete();
			Log.d(TAG, "result: " + result);
			// A null or empty body is dropped without touching the screen, so the previous grids
			// stay visible.
			if (result != null && result.length() > 0) {
				parseJsonData(result);
			}
		}

		@Override
		public void onRequestError(String result) {
			if (getActivity() == null) {
				return;
			}
			dissmiss();
			mPullRefreshScrollView.onRefreshComplete();
			Log.d(TAG, "result: " + result);
			Utils.showLongToast(getActivity(), "加载数据失败！");
		}
	};

	/**
	 * Builds a new dialog on each call and replaces mDialog, so dissmiss can only reach the most
	 * recent one.
	 */
	private void showDialog(Context context) {
		mDialog = new ProgressDialog(context);
		mDialog.setMessage(getResources().getString(R.string.loading));
		mDialog.show();
	}

	private void dissmiss() {
		// Covers the case where no dialog was created yet or it is already closed.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	private void postConvenientData() {
		showDialog(super.getActivity());
		URLConnectionwrapper.postConvenientData(super.getActivity(),
				connReceiver, communityId);
	}

	List<Child> childs;
	List<List<Child>> childList = new ArrayList<List<Child>>();

	/**
	 * Deserializes the trimmed response into CommunityAround. If that gives null, only an error is
	 * logged and the screen is unchanged. Otherwise one inflated item view per category is added
	 * to layout, or the no-data view when the category list is null or empty.
	 */
	private void parseJsonData(String jsonData) {
		Gson gson = new Gson();
		communityAround = Utils.fromJson(gson,
				jsonData.trim(), CommunityAround.class);
		if (communityAround == null) {
			Log.e(TAG,
					"onRequestOk(), but homeJsonData result from JSON is null");
		} else {
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			List<ChildType> childType = communityAround.communityAround;
			// These locals shadow the fields of the same names, so the click handler below reads
			// the field explicitly.
			String communityId = communityAround.communityId;
			String communityName = communityAround.communityName;

			// Old grids are cleared before new ones or the no-data view are added, so a pull-down
			// refresh replaces the categories instead of appending to them.
			layout.removeAllViews();
			if (childType != null && childType.size() > 0) {
				// one titled grid per service category
				for (int i = 0; i < childType.size(); i++) {
					View parentView = inflater.inflate(
							R.layout.convenient_fragment_item, layout, false);
					GridView gridView = (GridView) parentView.findViewById(R.id.gridView);
					TextView nameView = (TextView) parentView
							.findViewById(R.id.public_convenient);
					nameView.setText(childType.get(i).name);
					// Final so that each grid's click listener captures its own category's
					// children rather than those of a later loop pass.
					final List<Child> childs = childType.get(i).childType;
					ConvenientGridAdapter gridAdaper = new ConvenientGridAdapter(getActivity(),
							childs);
					gridView.setAdapter(gridAdaper);

					gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// The row id is used as an index into childs, so the adapter's item
							// ids must equal positions in that list.
							String typeId = childs.get((int) id).id;
							String name = childs.get((int) id).name;
							Intent intent = new Intent();
							// Sends the id resolved in onCreateView, not the communityId parsed
							// from the response.
							intent.putExtra("communityId", ConvenientFragment.this.communityId);
							intent.putExtra("typeId", typeId);
							intent.putExtra("name", name);
							intent.setClass(getActivity(),
									ServiceListActivity.class);
							startActivity(intent);
							getActivity().overridePendingTransition(
									android.R.anim.slide_in_left,
									android.R.anim.slide_out_right);
						}

					});
					layout.addView(parentView);
				}
			} else {
				noSrcView = inflater.inflate(R.layout.no_resouece4, layout,
						false);
				layout.addView(noSrcView);
			}

		}
	}

	public interface OnBackListener {
		public void backEvent();
	}

	View noSrcView;
}
