/*
 * Shows the latest offers: one page of recommended merchants for the community held by the
 * application, fetched once when the screen is created. getData posts the request under a progress
 * dialog. connReceiver dismisses the dialog and passes the body to parseJsonData, which either
 * fills the pull-to-refresh list through ServiceListAdapter or shows the no-data view. Tapping a
 * row opens ServiceDetailActivity for that merchant, and tapping a row's phone icon calls its
 * contacts number. Both handlers index merchantList, so they rely on it matching the adapter's
 * rows.
 */
package com.symerel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.symerel.comm.ServiceListAdapter;
import com.symerel.comm.Utils;
import com.symerel.conn.ConnectionHelper;
import com.symerel.conn.URLConnectionwrapper;
import com.symerel.json.CommunityInfo;
import com.symerel.json.Merchant;
import com.symerel.json.Result;
import com.symerel.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.List;

public class RecommendActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "RecommendActivity";
	private ProgressDialog mDialog;
	private PullToRefreshListView listView;
	private ServiceListAdapter adapter;
	private ImageView backImg;
	/**
	 * Requested page number; only page 1 is ever asked for, since nothing here changes it.
	 */
	private int pageNo = 1;
	private TextView title;
	private String communityId;
	/**
	 * Replaced by each parsed response and read by the call and item-click handlers.
	 */
	private List<Merchant> merchantList;
	private LinearLayout noDataLayout;
	ServiceListAdapter.ServiceTelListener listener = new ServiceListAdapter.ServiceTelListener() {

		@Override
		public void onIconClick(int index) {
			// ACTION_CALL dials immediately instead of opening the dialer, which the platform
			// allows only with the phone-call permission.
			String telString = merchantList.get(index).contacts;
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telString));
			startActivity(intent);
			
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service);
		initView();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.name);
		title.setText("最新优惠");
		backImg = (ImageView) findViewById(R.id.return_btn);
		listView = (PullToRefreshListView) findViewById(R.id.service_listview);
		listView.getRefreshableView().setOnItemClickListener(locationListener);
		backImg.setOnClickListener(this);
		noDataLayout = (LinearLayout) findViewById(R.id.no_resource_view);
		getData();
	}

	private void getData() {
		SymerelApplication app = (SymerelApplication) getApplication();
		CommunityInfo commuInfo = app.communityInfo;
		if (commuInfo != null) {
			// Without community info on the application, communityId stays null and the request is
			// still sent with it.
			communityId = commuInfo.id;
		}
		showDialog(RecommendActivity.this);
		postMoreRecommendData(communityId, communityId,String.valueOf(pageNo));
	}

	private void postMoreRecommendData(String communityId, String data,
			String pageNo) {
		URLConnectionwrapper.postMoreRecommendData(RecommendActivity.this,
				connReceiver, communityId, pageNo);
	}

	private ConnectionHelper.RequestStateReceiver connReceiver = new ConnectionHelper.RequestStateReceiver() {

		public void onRequestOk(String result) {
			dissmiss();
			if (result != null && result.length() > 0) {
				parseJsonData(result);
				Log.d(TAG, "json: " + result);
			}
		}

		public void onRequestError(String result) {
			dissmiss();
			Utils.showLongToast(RecommendActivity.this, "加载数据失败！");
		}
	};

	private void parseJsonData(String jsonData) {
		Gson gson = new Gson();
		try {
			// The TypeToken keeps the generic element type, so Gson builds Merchant objects rather
			// than maps.
			Type merchantListType = new TypeToken<List<Merchant>>() {
			}.getType();

			merchantList = gson.fromJson(jsonData, merchantListType);
			if (merchantList == null) {
				noDataLayout.setVisibility(View.VISIBLE);
				Log.e(TAG,
						"onRequestOk(), but merchantList result from JSON is null");
			} else {
				int size = merchantList.size();
				// An empty array hides the list and shows the no-data view; a non-empty one gets a
				// fresh adapter wired to the call listener.
				if (size != 0) {
					adapter = new ServiceListAdapter(RecommendActivity.this,
							merchantList);
					adapter.setServiceTelListener(listener);
					listView.getRefreshableView().setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} else {
					listView.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			// A body that is not a merchant array, such as a status object, lands here. It is
			// reparsed as Result, and only result 0 gets a failure toast, while the no-data view
			// is shown in every case.
			noDataLayout.setVisibility(View.VISIBLE);
			Result result = Utils.fromJson(gson, jsonData, Result.class);
			if (result == null) {
				Log.e(TAG,
						"onRequestOk(), but reportObjInfos result from JSON is null");
			} else if (result.result == 0) {
				Log.e(TAG, "result from JSON is " + result.result);
				Utils.showLongToast(RecommendActivity.this, "加载数据失败！");
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		goBack();
	}

	private void showDialog(Context context) {
		mDialog = new ProgressDialog(context);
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
		boolean isBacked = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			goBack();
			isBacked = true;
			break;
		default:
			isBacked = super.onKeyDown(keyCode, event);
			break;
		}
		return isBacked;
	}

	private void goBack() {
		finish();
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	AdapterView.OnItemClickListener locationListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row id, not the position, is the index into merchantList; rows whose id is -1
			// are ignored.
			if (id != -1) {
				Intent intent = new Intent();
				String	merchantId = merchantList.get((int) id).id;
				intent.putExtra("merchantId", merchantId);
				intent.setClass(RecommendActivity.this, ServiceDetailActivity.class);
				RecommendActivity.this.startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
		}
	};
}
