/*
 * Shows the logged-in user's favorites and opens the matching detail screen when a row is tapped.
 * getData takes userId from the application; without it the user is sent to LoginActivity and this
 * screen closes, otherwise a progress dialog shows and page 1 is posted through
 * URLConnectionwrapper. The reply arrives in connReceiver, which closes the dialog and hands the
 * JSON to parseJsonData. That method fills favoritesList, which both the row click listener and
 * the phone icon listener index into, or swaps the list view for the no-data layout when the list
 * is empty.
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
import com.symerel.comm.MyFavoritesAdapter;
import com.symerel.comm.Utils;
import com.symerel.conn.ConnectionHelper;
import com.symerel.conn.URLConnectionwrapper;
import com.symerel.json.Favorites;
import com.symerel.json.FavoritesList;
import com.symerel.json.MerchantData;
import com.symerel.json.TopicData;
import com.symerel.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class MyFavoritesActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "MyFavoritesActivity";
	/**
	 * Never changed here, so only the first page is ever requested.
	 */
	private int pageNo = 1;
	private List<FavoritesList> favoritesList;
	private PullToRefreshListView listView;
	private MyFavoritesAdapter adapter;
	private ProgressDialog mDialog;
	private LinearLayout noDataLayout;

	private ImageView backImg;
	private String userId;

	private Favorites favorites;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorites);
		initView();
	}

	/**
	 * Builds an ACTION_CALL intent, which dials the merchant contact at once instead of opening
	 * the dialer and needs the CALL_PHONE permission; index is used as a position in
	 * favoritesList.
	 */
	MyFavoritesAdapter.ServiceTelListener listener = new MyFavoritesAdapter.ServiceTelListener() {
		@Override
		public void onIconClick(int index) {
			Log.d(TAG, "favoritesList.get(position).merchantData: " + favoritesList.get(index).merchantData);
			String contacts = favoritesList.get(index).merchantData.contacts;
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contacts));
			startActivity(intent);
		}
	};

	private void initView() {
		title = (TextView) findViewById(R.id.name);
		backImg = (ImageView) findViewById(R.id.return_btn);
		listView = (PullToRefreshListView) findViewById(R.id.service_listview);
		// The click listener is attached before any adapter exists; it reads favoritesList, which
		// is only set once a reply is parsed.
		listView.getRefreshableView().setOnItemClickListener(locationListener);

		backImg.setOnClickListener(this);

		noDataLayout = (LinearLayout) findViewById(R.id.no_resource_view);
		getData();
	}

	private void getData() {
		userId = ((SymerelApplication) getApplication()).userId;
		if (userId != null) {
			showDialog(this);
			postMyfavoritesData();
		} else {
			Utils.showLongToast(this, getString(R.string.no_login));
			Intent it = new Intent();
			it.setClass(this, LoginActivity.class);
			startActivity(it);
			finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	}

	private void postMyfavoritesData() {
		URLConnectionwrapper.postMyfavoritesData(this, connReceiver, userId, String.valueOf(pageNo));
	}

	private ConnectionHelper.RequestStateReceiver connReceiver = new ConnectionHelper.RequestStateReceiver() {
		@Override
		public void onRequestOk(String json) {
			// The dialog closes first, so a null or empty reply just leaves the screen as it was.
			dissmiss();
			if (json != null && json.length() > 0) {
				parseJsonData(json);
				Log.d(TAG, "json: " + json);
			}
		}

		@Override
		public void onRequestError(String errInfo) {
			dissmiss();
			Utils.showLongToast(MyFavoritesActivity.this, "加载数据失败！");
		}
	};

	private void parseJsonData(String json) {
		Gson gson = new Gson();
		try {
			favorites = gson.fromJson(json, Favorites.class);
			if (favorites == null) {
				Log.e(TAG, "onRequestOk(), but merchantList result from JSON is null");
			} else {
				favoritesList = favorites.favoritesList;
				// If the JSON has no favoritesList this throws NullPointerException, which the
				// catch below turns into the no-data layout.
				int size = favorites.favoritesList.size();
				if (size != 0) {
					// A new adapter is built for each reply rather than updating the old one, and
					// it gets the phone listener each time.
					adapter = new MyFavoritesAdapter(this, favoritesList);
					adapter.setServiceTelListener(listener);
					listView.getRefreshableView().setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} else {
					listView.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "err: " + e.toString());
			// Unlike the empty case, the list view is not hidden here, so the no-data layout shows
			// alongside it.
			noDataLayout.setVisibility(View.VISIBLE);
		}
	}

	AdapterView.OnItemClickListener locationListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row id, not the position, is used as the favoritesList index; a ListView reports
			// -1 for header and footer rows, and those taps are skipped.
			if (id == -1) {
				return;
			}
			// The type match ignores case; rows of any other type do nothing when tapped.
			if ("MERCHANT".equalsIgnoreCase(favoritesList.get((int) id).type)) {
				MerchantData mMerchantData = favoritesList.get((int) id).merchantData;
				Intent intent = new Intent();
				String merchantId = mMerchantData.id;
				intent.putExtra("merchantId", merchantId);
				intent.setClass(MyFavoritesActivity.this, ServiceDetailActivity.class);
				startActivity(intent);
				MyFavoritesActivity.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			} else if ("TOPIC".equalsIgnoreCase(favoritesList.get((int) id).type)) {
				TopicData mTopicData = favoritesList.get((int) id).topicData;
				// A topic row without topicData is ignored.
				if (mTopicData != null) {
					String topicId = mTopicData.id;
					Intent intent = new Intent();
					intent.putExtra("topicId", topicId);
					intent.setClass(MyFavoritesActivity.this, TopicDetailActivity.class);
					startActivity(intent);
					MyFavoritesActivity.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				}
			}
		}
	};

	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes the activity; goBack adds the slide transition.
		super.onBackPressed();
		goBack();
	}

	private void showDialog(Context ctx) {
		// Each call makes a new dialog, and dissmiss closes only the one last stored in mDialog.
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
		// Consuming the back key here means goBack runs instead of the default back handling.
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

}
