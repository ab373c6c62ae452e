/*
 * Shows the merchants of one service type in a community, using the community id, type id and name
 * passed as extras in the launching intent. Startup binds the views and posts a search request,
 * with a progress dialog that connReceiver closes on either outcome. A successful body is parsed
 * by Gson into merchantList, which feeds the adapter and which both tap listeners index into.
 * Tapping a row's icon dials that merchant's contact, and tapping a row opens
 * ServiceDetailActivity for that merchant. The return image and the back key both leave through
 * goBack.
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
import com.symerel.json.Merchant;
import com.symerel.json.Result;
import com.symerel.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class ServiceListActivity extends Activity implements
		View.OnClickListener {
	private static final String TAG = "ServiceListActivity";
	
	private TextView title;
	private ImageView backImg;
	private PullToRefreshListView listView;

	private ProgressDialog mDialog;
	private LinearLayout noDataLayout;
	private ServiceListAdapter adapter;
	private List<Merchant> merchantList;

	ServiceListAdapter.ServiceTelListener listener = new ServiceListAdapter.ServiceTelListener(){
		@Override
		public void onIconClick(int index) {
			// The index comes from the adapter's row, and merchantList was filled by parseJsonData
			// before the adapter existed.
			String tel = merchantList.get(index).contacts;
			//利用Intent直接拨打电话，地址"tel:"
			Intent intent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:"+ tel));
			// ACTION_CALL places the call directly instead of opening the dialer, which Android
			// allows only with the CALL_PHONE permission.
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
		title = (TextView)findViewById(R.id.name);
		backImg = (ImageView)findViewById(R.id.return_btn);
		
		listView = (PullToRefreshListView) findViewById(R.id.service_listview);
		// Registered before any data arrives; rows exist to click only after parseJsonData sets an
		// adapter for a non-empty list.
		listView.getRefreshableView().setOnItemClickListener(locationListener);
		
		backImg.setOnClickListener(this);
		noDataLayout = (LinearLayout) findViewById(R.id.no_resource_view);

		getData();
	}

	
	private void getData(){
		// The launcher must supply an extras bundle; each key that is absent yields a null string.
		String communityId = this.getIntent().getExtras().getString("communityId");
		String typeId = this.getIntent().getExtras().getString("typeId");
		String name = this.getIntent().getExtras().getString("name");
		title.setText(name);
		// Shown before the request so that whichever callback fires can close it through dissmiss.
		showDialog(ServiceListActivity.this);
		// The display name goes into the search as well as into the title.
		postServiceData(communityId,typeId,name);
	}
	private void postServiceData(String communityId,String typeId,String name) {
		
		URLConnectionwrapper.postMerchantSearchData(this,
				connReceiver, communityId,typeId,name);
	}

	/**
	 * Expects a JSON array of Merchant. A null result or an empty array shows the no-data view. If
	 * the body cannot be read as a list, it is read again as a Result, and a result of 0 also
	 * shows a failure toast.
	 */
	private void parseJsonData(String jsonData) {

		Gson gson = new Gson();
		try {
			// The anonymous TypeToken subclass keeps the generic type so Gson builds Merchant
			// elements. A body that is not an array throws and falls through to the catch.
			merchantList = gson.fromJson(jsonData,new TypeToken<List<Merchant>>() {
					}.getType());
			if (merchantList == null) {
				noDataLayout.setVisibility(View.VISIBLE);
				Log.e(TAG,
						"onRequestOk(), but merchantList result from JSON is null");
				return;
			}
			
			int merSize= merchantList.size();
			// For example, a body of "[]" gives size 0, so the list is hidden and the no-data view
			// is shown.
			if(merSize != 0){
				adapter = new ServiceListAdapter(this,merchantList);
				adapter.setServiceTelListener(listener);
				listView.getRefreshableView().setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}else{
				listView.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			noDataLayout.setVisibility(View.VISIBLE);
			// The same body is read again as a status object. A nonzero result leaves only the
			// no-data view, with no toast.
			Result result = Utils.fromJson(gson, jsonData, Result.class);
			if (result == null) {
				Log.e(TAG,
						"onRequestOk(), but reportObjInfos result from JSON is null");
				return;
			} else if (result.result == 0) {
				Log.e(TAG,"result from JSON is " + result.result);
				Utils.showLongToast(this, "加载数据失败！");
				return;
			}
		}
	}

	private ConnectionHelper.RequestStateReceiver connReceiver = new ConnectionHelper.RequestStateReceiver() {

		@Override
		public void onRequestOk(String result) {
			dissmiss();
			// A null or empty body skips parsing, so neither the list nor the no-data view
			// changes, though the dialog is already closed.
			if (result != null && result.length() > 0) {
				// 分析json数据
				parseJsonData(result);

				Log.d(TAG, "json: " + result);
			}
		}

		@Override
		public void onRequestError(String result) {
			dissmiss();
			Utils.showLongToast(ServiceListActivity.this, "加载数据失败！");
		}

	};
	
	
	/**
	 * onKeyDown below consumes KEYCODE_BACK itself and returns true.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		goBack();
	}

	// 显示加载对话框
	private void showDialog(Context context) {
		mDialog = new ProgressDialog(context);
		mDialog.setMessage(getResources().getString(R.string.loading));
		mDialog.show();
	}
	/**
	 * Checking first makes the call a no-op when no dialog was created or it is already closed.
	 */
	private void dissmiss(){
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
		default:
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
		ServiceListActivity.this.finish();
		// Called right after finish so that the closing screen uses the slide animations instead
		// of the default ones.
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}
	
	AdapterView.OnItemClickListener locationListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Rows reporting id -1 are ignored. For any other row the id is used directly as an
			// index into merchantList, so this relies on the adapter's item ids matching list
			// positions.
			if (id != -1) {
				Intent intent = new Intent();
				String merchantId = merchantList.get((int)id).id;
				intent.putExtra("merchantId", merchantId);
				// onSale is sent as the string "false", not as a boolean extra.
				intent.putExtra("onSale", "false");
				intent.setClass(ServiceListActivity.this,ServiceDetailActivity.class);
				ServiceListActivity.this.startActivity(intent);
				ServiceListActivity.this.overridePendingTransition(
						android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
		}

	};
}
