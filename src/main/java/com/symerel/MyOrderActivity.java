/*
 * Lists the logged-in user's orders and lets a row's cancel icon cancel one order. After the same
 * login check as the favorites screen, page 1 is posted, and connReceiver passes the reply to
 * parseJsonData, which expects a top-level JSON array of MyOrder. A cancel tap stores the row in
 * index and posts that order's id. connReceiverCancel then hands the reply to parseJsonDataCancel,
 * which on result 1 marks the row as no longer cancellable and rebinds the list. Two receivers are
 * kept so that list replies and cancel replies are parsed differently.
 */
package com.symerel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.symerel.comm.MyOrderAdapter;
import com.symerel.comm.Utils;
import com.symerel.conn.ConnectionHelper;
import com.symerel.conn.URLConnectionwrapper;
import com.symerel.json.MyOrder;
import com.symerel.json.Result;
import com.symerel.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.List;

public class MyOrderActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "MyOrderActivity";
	/**
	 * Never changed here, so only the first page of orders is requested.
	 */
	private int pageNo = 1;
	/**
	 * Replaced by each list reply; parseJsonDataCancel edits the entry at index in place.
	 */
	private List<MyOrder> myOrders;
	private PullToRefreshListView listView;
	private MyOrderAdapter adapter;
	private ProgressDialog mDialog;
	private LinearLayout noDataLayout;

	private ImageView backImg;
	private String userId;
	/**
	 * Links a cancel reply back to its row, since parseJsonDataCancel updates myOrders at this
	 * position.
	 */
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order);
		initView();
	}

	/**
	 * Only the last tapped row is remembered in index. The progress dialog stays up until the
	 * reply, so no second cancel can be tapped before it.
	 */
	MyOrderAdapter.CancelOrderistener listener = new MyOrderAdapter.CancelOrderistener() {

		@Override
		public void onIconClick(int index) {
			// Qualified with MyOrderActivity.this because the parameter has the same name as the
			// field.
			MyOrderActivity.this.index = index;
			final String cancelOrder = myOrders.get(index).cancelOrder;
			// A cancel request is sent only when cancelOrder is "1" (cancellable), the rows that
			// MyOrderAdapter forwards. Any other value means the tap does nothing.
			if ("1".equals(cancelOrder)) {
				postCancelOrderData(myOrders.get(index).orderId);
			}
		}

	};

	private void initView() {

		backImg = (ImageView) findViewById(R.id.return_btn);
		listView = (PullToRefreshListView) findViewById(R.id.service_listview);

		backImg.setOnClickListener(this);

		noDataLayout = (LinearLayout) findViewById(R.id.no_resource_view);
		getData();
	}

	private void getData() {
		// A null userId means no one is logged in, so LoginActivity opens and this screen
		// finishes.
		userId = ((SymerelApplication) getApplication()).userId;
		if (userId != null) {
			showDialog(this);
			postMyOrderData();
		} else {
			Utils.showLongToast(this, getString(R.string.no_login));
			Intent it = new Intent();
			it.setClass(this, LoginActivity.class);
			startActivity(it);
			finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	}

	private void postMyOrderData() {
		URLConnectionwrapper.postMyOrderData(this, connReceiver, userId, String.valueOf(pageNo));
	}

	private ConnectionHelper.RequestStateReceiver connReceiver = new ConnectionHelper.RequestStateReceiver() {
		@Override
		public void onRequestOk(String json) {
			// Closing the dialog first means a null or empty reply leaves the screen unchanged.
			dissmiss();
			if (json != null && json.length() > 0) {
				parseJsonData(json);
				Log.d(TAG, "json: " + json);
			}
		}

		@Override
		public void onRequestError(String errInfo) {
			dissmiss();
			Utils.showLongToast(MyOrderActivity.this, "加载数据失败！");
		}
	};

	private void parseJsonData(String json) {
		Gson gson = new Gson();
		try {
			// The anonymous TypeToken subclass keeps the List<MyOrder> element type that erasure
			// would drop, so Gson builds MyOrder objects; a reply that is a JSON object rather
			// than an array throws and lands in the catch.
			final Type typeOfT = new TypeToken<List<MyOrder>>() {
			}.getType();
			myOrders = gson.fromJson(json, typeOfT);
			// Gson returns null when the reply is the JSON literal null.
			if (myOrders == null) {
				Log.e(TAG, "onRequestOk(), but merchantList result from JSON is null");
			} else {
				int size = myOrders.size();
				if (size != 0) {
					adapter = new MyOrderAdapter(this, myOrders);
					// The cancel listener is set on every new adapter, both here and after a
					// successful cancel.
					adapter.setCancelOrderistener(listener);
					listView.getRefreshableView().setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} else {
					listView.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "err: " + e.toString());
			// The list view keeps its visibility here, unlike the empty case.
			noDataLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		goBack();
	}

	private void showDialog(Context ctx) {
		mDialog = new ProgressDialog(ctx);
		mDialog.setMessage(getResources().getString(R.string.loading));
		mDialog.show();
	}

	private void dissmiss() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_btn:
			goBack();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	private void postCancelOrderData(String orderId) {
		// The progress dialog keeps the rows from being tapped until connReceiverCancel closes it.
		showDialog(this);
		URLConnectionwrapper.postCancelOrderData(this, connReceiverCancel, orderId);
	}

	private ConnectionHelper.RequestStateReceiver connReceiverCancel = new ConnectionHelper.RequestStateReceiver() {
		@Override
		public void onRequestOk(String json) {
			dissmiss();
			if (json != null && json.length() > 0) {
				parseJsonDataCancel(json);
				Log.d(TAG, "json: " + json);
			}
		}

		@Override
		public void onRequestError(String errInfo) {
			// A failed cancel request only closes the dialog; no message is shown, unlike a failed
			// list load.
			dissmiss();
		}
	};

	private void parseJsonDataCancel(String json) {
		Gson gson = new Gson();
		try {
			Result result = gson.fromJson(json, Result.class);
			if (result == null) {
				Log.e(TAG, "onRequestOk(), but reportObjInfos result from JSON is null");
			} else {
				int resultCode = result.result;
				// Codes 0 and -1 show the same failure toast; any other code is ignored with no
				// message.
				switch (resultCode) {
				case 1:
					// Setting "0" makes the listener ignore later taps on this row. The list is
					// rebound through a fresh adapter over the same myOrders rather than a notify
					// on the old adapter.
					myOrders.get(index).cancelOrder = "0";
					adapter = new MyOrderAdapter(this, myOrders);
					adapter.setCancelOrderistener(listener);
					listView.getRefreshableView().setAdapter(adapter);
					adapter.notifyDataSetChanged();
					break;
				case 0:
					Utils.showLongToast(this, getString(R.string.order_cancel_failture));
					break;
				case -1:
					Utils.showLongToast(this, getString(R.string.order_cancel_failture));
					break;
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "err: " + e.toString());
			// The order list stays; the reply could not be read, so the cancel is reported failed.
			Utils.showLongToast(this, getString(R.string.order_cancel_failture));
		}
	}
}
