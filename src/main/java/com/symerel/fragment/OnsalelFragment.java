/*
 * Shows a pull-to-refresh list of on-sale goods for one community, fetched from the server a page
 * at a time. Creating the view, pulling down and loading more all end in postOnsaleData, which
 * shows a progress dialog and posts communityId with the current pageNo; the answer comes back to
 * connReceiver. On success parseJsonData either replaces listOnSale or appends to it, then
 * showData binds it to the list or shows the no-data view. pageNo is the state these steps share:
 * it is set before each request and read again when the answer arrives, to choose between
 * replacing and appending.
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.symerel.SymerelApplication;
import com.symerel.R;
import com.symerel.ServiceDetailActivity;
import com.symerel.comm.NewestPreferentialAdapter;
import com.symerel.comm.SPreferencesUtils;
import com.symerel.comm.Utils;
import com.symerel.conn.ConnectionHelper;
import com.symerel.conn.URLConnectionwrapper;
import com.symerel.json.CommunityInfo;
import com.symerel.json.OnSale;
import com.symerel.json.OnSales;
import com.symerel.pulltorefresh.library.PullToRefreshBase;
import com.symerel.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class OnsalelFragment extends Fragment {
	
	private static final String TAG = "OnsalelFragment";
	
	/**
	 * Progress dialog of the latest request; showDialog sets it and dissmiss hides it.
	 */
	private ProgressDialog mDialog;
	private LinearLayout noDataLayout;
	private ImageView lineImg;
	/**
	 * Page of the request in flight or of the last one loaded, never below 1; parseJsonData and
	 * showData read it to tell a first page from an appended one.
	 */
	private int pageNo = 1;
	private PullToRefreshListView onSaleListView;
	/**
	 * Community id sent with every request; it is read only once, in onCreate.
	 */
	private String communityId;
	
	private NewestPreferentialAdapter newestPreferentialAdapter;
	/**
	 * Rows the adapter shows: null until a first page parses, then the first page's parsed list
	 * grown by each later page, so it holds every page loaded since the last page 1.
	 */
	private List<OnSale> listOnSale;
	/**
	 * Only the newest later page, kept while its rows are added to listOnSale.
	 */
	private List<OnSale> listOnSaleMore;
	/**
	 * Last response parsed, or null if the last parse failed.
	 */
	private OnSales onSales;

	
	
	/**
	 * Runs before onCreateView, so communityId is set by the time the first request is posted.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SymerelApplication app = (SymerelApplication) getActivity().getApplication();
		CommunityInfo communityInfo = app.communityInfo;
		if(communityInfo != null) {
			communityId = communityInfo.id;
		}
		communityId = SPreferencesUtils.getName(getActivity(), "communityId");
	}
	

	/**
	 * Keeps the views that showData and parseJsonData toggle, wires both list listeners and posts
	 * the first request at once, so the list fills without a pull.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.onsale_fragment, container, false);
		lineImg = (ImageView) parentView.findViewById(R.id.update_line);
		noDataLayout = (LinearLayout) parentView.findViewById(R.id.no_resource_view1);
		onSaleListView = (PullToRefreshListView) parentView.findViewById(R.id.listOnSale);
		onSaleListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pulling down restarts at page 1, so the answer replaces the list instead of
				// being appended.
				pageNo = 1;
				postOnsaleData();
			}
		});
		
		onSaleListView.setOnLoadMoreListener(new PullToRefreshBase.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// Incremented before posting. After pages 1 and 2 are loaded, the next request
				// sends "3". A request that fails steps it back.
				pageNo++;
				postOnsaleData();
			}
		});
		
		// A view created again starts from page 1, as a refresh does, so no page is appended twice.
		pageNo = 1;
		postOnsaleData();
		return parentView;
	}
	
	
	
	/**
	 * Builds a new dialog with the loading text on each call; it needs a live context, which
	 * postOnsaleData passes from getActivity().
	 */
	private void showDialog(Context context) {
		mDialog = new ProgressDialog(context);
		mDialog.setMessage(getResources().getString(R.string.loading));
		mDialog.show();
	}

	private void dissmiss() {
		// Checks both null and showing, so either callback may call it even when no dialog is up.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
	
	
	/**
	 * pageNo must already hold the wanted page, because the response handling reads this same
	 * field, not a value carried with the request.
	 */
	private void postOnsaleData() {
		showDialog(getActivity());
		URLConnectionwrapper.postOnsaleData(getActivity(), connReceiver, communityId, String.valueOf(pageNo));
	}
	
	/**
	 * 接收请求后的响应数据
	 */
	private ConnectionHelper.RequestStateReceiver connReceiver = new ConnectionHelper.RequestStateReceiver() {

		// Stops the dialog and the refresh indicator before looking at the body, so they end even
		// when it is null or empty; such a body leaves the list unchanged.
		@Override
		public void onRequestOk(String result) {
			if (getActivity() == null) {
				return; // the screen was left before the answer came
			}
			dissmiss();
			onSaleListView.onRefreshComplete();
			Log.d(TAG, "result: " + result);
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
			onSaleListView.onRefreshComplete();
			// Page 1 is the floor: a failed refresh or first load leaves pageNo at 1, and after a
			// failed page 3 the next load-more asks for page 3 again.
			if (pageNo > 1) {
				pageNo--;
			}
			Log.d(TAG, "result err: " + result);
			Utils.showLongToast(getActivity(), "加载数据失败！");
		}
	};
	
	
	private void showData() {
		// Page 1 gets a new adapter over the list; a later page only notifies it, so the list
		// keeps its scroll position while appended pages appear.
		if(listOnSale.size() != 0) {
			if (newestPreferentialAdapter == null || pageNo == 1) {
				newestPreferentialAdapter = new NewestPreferentialAdapter(getActivity(), listOnSale);
				onSaleListView.getRefreshableView().setAdapter(newestPreferentialAdapter);
			}
			newestPreferentialAdapter.notifyDataSetChanged();
			// Set on every non-empty result; setting it again just replaces the same listener.
			onSaleListView.getRefreshableView().setOnItemClickListener(mClickListener);
		} else {
			
			// An empty later page changes nothing, so rows already shown stay; only an empty first
			// page hides the list and lineImg and shows the no-data view.
			if(pageNo == 1) {
				onSaleListView.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
				lineImg.setVisibility(View.GONE);
			}
			
		}
	}
	
	/**
	 * Opens ServiceDetailActivity for the tapped row's merchantId, with the extra onSale set to
	 * the string "true", sliding the new screen in from the left while the old one slides out to
	 * the right.
	 */
	AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent();
			intent.putExtra("onSale", "true");
			intent.putExtra("merchantId", listOnSale.get((int)id).merchantId);
			intent.setClass(getActivity(), ServiceDetailActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	};
	
	
	/**
	 * Trims the text before parsing, and a null result shows the no-data view. Otherwise page 1
	 * takes saleList itself as listOnSale, and later pages add their rows to its end in order,
	 * keeping the same list object.
	 */
	private void parseJsonData(String jsonData) {
		Gson gson = new Gson();
		onSales = Utils.fromJson(gson, jsonData.trim(), OnSales.class);
		if (onSales == null) {
			onSaleListView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
			lineImg.setVisibility(View.GONE);
			Log.e(TAG, "onRequestOk(), but homeJsonData result from JSON is null");
		} else {
			if(pageNo > 1) {
				listOnSaleMore = onSales.saleList;
				for(OnSale onSale : listOnSaleMore) {
					listOnSale.add(onSale);
				}	
			} else {
				listOnSale = onSales.saleList;
			}
			showData();
		}
	}
	
}
