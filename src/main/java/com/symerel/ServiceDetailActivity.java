/*
 * Shows one merchant's detail page. On start it reads merchantId and onSale from the intent
 * extras, posts a home-data request, and fills the header text, photo count, logo and a goods grid
 * from the parsed response. A pull-to-refresh scroll view reloads the merchant on pull-down and
 * appends further goods pages on pull-up; both paths share pageNo and goodsList with the parse
 * methods. Taps on header views open the photo viewer, the comment list, the evaluation form or
 * the phone call. Favorite and recommend taps post requests that need a logged-in userId from the
 * application object. Each request first shows a progress dialog, and its receiver dismisses that
 * dialog before parsing.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.symerel.comm.ServiceDetailGridAdapter;
import com.symerel.comm.Utils;
import com.symerel.conn.ConnectionHelper;
import com.symerel.conn.URLConnectionwrapper;
import com.symerel.json.Goods;
import com.symerel.json.MerchantImage;
import com.symerel.json.MerchantList;
import com.symerel.json.MoreGoodsList;
import com.symerel.json.Result;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is itself the grid adapter's order listener, so every adapter built below reports
 * goods taps back to orderOnClick and showImgOnClick here.
 */
public class ServiceDetailActivity extends Activity implements
		View.OnClickListener, ServiceDetailGridAdapter.OrderOnClickListener {

	private static final String TAG = "ServiceDetailActivity";

	private ImageView merchantImgView, backImg, facilitateRecommendImgView,
			collectionImgView;
	private RelativeLayout telLayout, userEvaluationLayout;
	private LinearLayout writeEvaluationLayout;
	private TextView name, favorites, recommend, shopTimesText, address, numText,
			title, imgNumText, descriptionText;

	private GridView gridView;
	private ServiceDetailGridAdapter adapter;

	private String merchantId, userId;
	private String infoType = "MERCHANT";
	/**
	 * Phone number taken from the merchant payload on each successful load; tel() builds its tel:
	 * URI from it.
	 */
	private String contacts;

	/**
	 * Read as a string extra and forwarded unchanged with the home-data request; it stays "false"
	 * when the extra is absent.
	 */
	private String onSale="false";

	private MoreGoodsList moreGoodsList;

	/**
	 * Backing list for the grid. Adapter callbacks report positions into this same list, so every
	 * adapter is built over this exact object.
	 */
	private List<Goods> goodsList = new ArrayList<Goods>();

	/**
	 * Page 1 is the first goods page. Pull-down resets it to 1, and each pull-up raises it before
	 * the request is sent, so the first pull-up asks for page 2. A pull-up that fails steps it
	 * back, so the next one asks for the same page again.
	 */
	private int pageNo = 1;

	private MerchantList merchantList;
	/**
	 * Photo records from the last merchant load; parseJsonData replaces the whole list on each
	 * load.
	 */
	private List<MerchantImage> merchantImage = new ArrayList<MerchantImage>();
	/**
	 * Scratch list of image URLs, rebuilt on each logo tap before it is passed to the photo
	 * viewer.
	 */
	private List<String> images = new ArrayList<String>();
	/**
	 * Each showDialog call creates a new dialog and overwrites this reference, so dissmiss closes
	 * only the most recent one.
	 */
	private ProgressDialog mDialog;

	// 刷新布局设置
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;
	private String infoId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_detail);
		initView();
	}

	/**
	 * Back is consumed and routed to goBack, so returning true keeps the system from handling it
	 * again; every other key falls through to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent ev) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		} else {
			handled = super.onKeyDown(keyCode, ev);
		}

		return handled;
	}

	/**
	 * Binds views and listeners, then reads the extras before the first getData, because that
	 * request carries merchantId and onSale.
	 */
	private void initView() {
		merchantImgView = (ImageView) findViewById(R.id.merchant_img);
		facilitateRecommendImgView = (ImageView) findViewById(R.id.facilitate_recommend);
		collectionImgView = (ImageView) findViewById(R.id.my_collection);
		writeEvaluationLayout = (LinearLayout) findViewById(R.id.user_evaluation);
		telLayout = (RelativeLayout) findViewById(R.id.tel_layout);
		userEvaluationLayout = (RelativeLayout) findViewById(R.id.user_evaluation_layout);
		name = (TextView) findViewById(R.id.name);
		title = (TextView) findViewById(R.id.title);
		favorites = (TextView) findViewById(R.id.favorites);
		imgNumText = (TextView) findViewById(R.id.img_num_text);
		descriptionText = (TextView) findViewById(R.id.description);
		shopTimesText = (TextView) findViewById(R.id.shopHours);
		recommend = (TextView) findViewById(R.id.recommend);
		address = (TextView) findViewById(R.id.address);
		numText = (TextView) findViewById(R.id.user_evaluation_num);
		backImg = (ImageView) findViewById(R.id.return_btn);

		gridView = (GridView) findViewById(R.id.gridView);

		merchantImgView.setOnClickListener(this);
		backImg.setOnClickListener(this);
		telLayout.setOnClickListener(this);
		userEvaluationLayout.setOnClickListener(this);
		facilitateRecommendImgView.setOnClickListener(this);
		collectionImgView.setOnClickListener(this);
		writeEvaluationLayout.setOnClickListener(this);
		gridView.setOnItemClickListener(mClickListener);

		// 刷新布局设置
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// Pull-down resets paging and reloads the whole merchant, replacing the goods list;
		// pull-up only fetches the next goods page and appends it.
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Do work to refresh the list here.
						pageNo = 1;
						getData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Do work to refresh the list here.
						getMoreGoodsData();
					}
				});
		mScrollView = mPullRefreshScrollView.getRefreshableView();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("merchantId")) {
			merchantId = bundle.getString("merchantId");
		}
		if (bundle != null && bundle.containsKey("onSale")) {
			onSale = bundle.getString("onSale");
		}
		Log.d(TAG, "onSale: " + onSale);
		
		getData();
	}

	/**
	 * The dialog opened here is closed by connReceiver on both its success and error paths.
	 */
	private void getData() {
		showDialog(this);
		postMerchantHomeData(merchantId);
	}
	
	private void postMerchantHomeData(String merchantId){
		URLConnectionwrapper.postMerchantHomeData(ServiceDetailActivity.this, connReceiver, merchantId, onSale);
	}

	AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

		}
	};

	AdapterView.OnItemClickListener locationListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (id != -1) {
				new Intent();
				finish();
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
		}
	};

	/**
	 * Parses the merchant payload. Any exception here, whether from malformed JSON or a missing
	 * merchant object, falls back to reading the same text as a Result, and a result of 0 shows
	 * the load-failure toast.
	 */
	private void parseJsonData(String jsonData) {
		Log.d(TAG, "json: " + jsonData);
		Gson gson = new Gson();
		try {

			merchantList = gson.fromJson(jsonData,
					new TypeToken<MerchantList>() {
					}.getType());

			if (merchantList == null) {
				Log.e(TAG,
						"onRequestOk(), but merchantList result from JSON is null");
			} else {

				// The server list replaces the previous goods, and the grid is rebuilt over it even
				// when it is missing or empty, so that grid positions always index goodsList.
				goodsList = merchantList.goodsList != null ? merchantList.goodsList : new ArrayList<Goods>();
				adapter = new ServiceDetailGridAdapter(
						ServiceDetailActivity.this, goodsList);
				adapter.setOrderOnClickListener(ServiceDetailActivity.this);
				gridView.setAdapter(adapter);
				adapter.notifyDataSetChanged();

				name.setText(merchantList.merchant.name);
				title.setText(merchantList.merchant.name);
				numText.setText(merchantList.merchant.commentCounts);
				favorites.setText("收藏数: " + merchantList.merchant.favorites);
				recommend.setText("推荐数: " + merchantList.merchant.recommend);
				address.setText(merchantList.merchant.address);
				shopTimesText.setText(merchantList.merchant.shopHours);
				descriptionText.setText(merchantList.merchant.description);
				Log.d(TAG, "des: " + merchantList.merchant.description);

				contacts = merchantList.merchant.contacts;
				if (merchantImage != null) {
					merchantImage.clear();
				}
				merchantImage = merchantList.merchantImage;
				// The label shows the photo count, for example three records give "3张照片"; a
				// missing list is treated as zero.
				if (merchantImage == null || merchantImage.size() == 0) {
					imgNumText.setText("0张照片");
				} else {
					imgNumText.setText(merchantImage.size() + "张照片");
				}

				String merchantImgUrl = merchantList.merchant.logo;
				// The logo field is a relative path that is appended to a fixed image-host prefix.
				Utils.loadRoundCornerIcon(merchantImgView, "http://img.shopimages.example/" + merchantImgUrl, 0, R.drawable.haha);

			}
		} catch (Exception e) {
			// A body that is not a Result either (an error page) gives null here.
			Result result = Utils.fromJson(gson, jsonData, Result.class);

			if (result == null) {
				Log.e(TAG, "onRequestOk(), but result from JSON is null");
			} else {
				if (result.result == 0) {
					Log.e(TAG, "result from JSON is " + result.result);
					Utils.showLongToast(ServiceDetailActivity.this, "加载数据失败！");
				}
			}
		}
	}

	/**
	 * The page number is raised before posting, so the request carries the new page. For example,
	 * after the first load pageNo goes from 1 to 2.
	 */
	private void getMoreGoodsData() {
		showDialog(this);
		pageNo += 1;
		postMoreGoodsData(merchantId);
	}
	
	private void postMoreGoodsData(String merchantId){
		URLConnectionwrapper.postMoreGoodsData(ServiceDetailActivity.this, connReceiverMoreGoods, merchantId, String.valueOf(pageNo));
	}

	private void parseMoreGoodsData(String jsonData) {
		Log.d(TAG, "json: " + jsonData);
		Gson gson = new Gson();
		try {

			moreGoodsList = gson.fromJson(jsonData,
					new TypeToken<MoreGoodsList>() {
					}.getType());

			if (moreGoodsList != null) {

				// Appends to the accumulated list. If the response has no goodsList, the loop
				// throws, and the catch block below steps the page back.
				for (Goods gl : moreGoodsList.goodsList) {
					goodsList.add(gl);
				}

				// The grid is rebuilt over the whole accumulated list, so earlier pages stay
				// visible after each append.
				if (goodsList != null && goodsList.size() != 0) {
					adapter = new ServiceDetailGridAdapter(
							ServiceDetailActivity.this, goodsList);
					adapter.setOrderOnClickListener(ServiceDetailActivity.this);
					gridView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}

			} else {
				Log.e(TAG,
						"onRequestOk(), but mLocationInfo result from JSON is null");
			}
		} catch (Exception e) {
			// Undoes the increment from getMoreGoodsData so that the next pull-up requests the
			// same page; the guard keeps pageNo at 1 or above.
			if (pageNo > 1) {
				pageNo -= 1;
			}
			Result result = Utils.fromJson(gson, jsonData, Result.class);

			if (result == null) {
				Log.e(TAG,
						"onRequestOk(), but reportObjInfos result from JSON is null");
			} else {
				if (result.result == 0) {
					Log.e(TAG, "result from JSON is " + result.result);
					Utils.showLongToast(ServiceDetailActivity.this, "加载数据失败！");
				}
			}
		}
	}

	public void onBackPressed() {
		super.onBackPressed();
		goBack();
	}

	/**
	 * Both paths close the dialog and end the pull view's refreshing state. An empty body is
	 * ignored and leaves the screen as it was.
	 */
	private ConnectionHelper.RequestStateReceiver connReceiver = new ConnectionHelper.RequestStateReceiver() {

		@Override
		public void onRequestOk(String result) {
			dissmiss();
			mPullRefreshScrollView.onRefreshComplete();
			if (result != null && result.length() > 0) {

				parseJsonData(result);

			}
		}

		@Override
		public void onRequestError(String result) {
			Log.d(TAG, "result: " + result);
			dissmiss();
			mPullRefreshScrollView.onRefreshComplete();
			Utils.showLongToast(ServiceDetailActivity.this, "加载数据失败！");
		}
	};

	/**
	 * Mirrors connReceiver for page loads. On an error it also steps pageNo back, so a failed page
	 * 3 is requested again as page 3.
	 */
	private ConnectionHelper.RequestStateReceiver connReceiverMoreGoods = new ConnectionHelper.RequestStateReceiver() {

		@Override
		public void onRequestOk(String result) {
			dissmiss();
			mPullRefreshScrollView.onRefreshComplete();
			if (result != null && result.length() > 0) {

				parseMoreGoodsData(result);

			}
		}

		@Override
		public void onRequestError(String result) {
			Log.d(TAG, "result: " + result);
			dissmiss();
			mPullRefreshScrollView.onRefreshComplete();
			if (pageNo > 1) {
				pageNo -= 1;
			}
			Utils.showLongToast(ServiceDetailActivity.this, "加载数据失败！");
		}
	};

	private void showDialog(Context context) {
		mDialog = new ProgressDialog(context);
		mDialog.setMessage(getResources().getString(R.string.loading));
		mDialog.show();
	}

	private void dissmiss() {
		if (mDialog != null && mDialog.isShowing())
			mDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_btn:
			goBack();
			break;
		case R.id.my_collection:
			getCollectionData();
			break;
		case R.id.merchant_img:
			// The URL list is cleared on every tap, so repeated taps do not pile up duplicates. If
			// there are no photos, nothing opens.
			images.clear();
			if (merchantImage == null || merchantImage.size() == 0) {
				return;
			}
			Intent intent = new Intent();
			for (int i = 0; i < merchantImage.size(); i++) {
				images.add(merchantImage.get(i).image);
			}
			// The URLs are passed as a String array extra under the key "images".
			intent.putExtra("images",
					images.toArray(new String[images.size()]));
			intent.setClass(this, ShopImgActivity.class);

			startActivity(intent);
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			break;
		case R.id.tel_layout:
			tel();
			break;
		case R.id.user_evaluation_layout:
			// The comment list is keyed by the same merchantId and "MERCHANT" pair that
			// writeEvaluation sends to the evaluation form.
			Intent mIntent = new Intent(this, CommentListDataActivity.class);
			mIntent.putExtra("infoId", merchantId);
			mIntent.putExtra("infoType", "MERCHANT");
			startActivity(mIntent);
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			break;
		case R.id.user_evaluation:
			writeEvaluation();
			break;
		case R.id.facilitate_recommend:
			getRecommendData();
			break;

		}
	}

	/**
	 * Without a logged-in userId, this shows a toast, opens LoginActivity and sends no request. No
	 * dialog is shown on that branch, so there is none to dismiss.
	 */
	private void getCollectionData() {

		userId = ((SymerelApplication) getApplication()).userId;
		if (userId == null) {
			Utils.showLongToast(ServiceDetailActivity.this,
					getString(R.string.no_login));
			Intent mIntent = new Intent();
			mIntent.setClass(this, LoginActivity.class);

			startActivity(mIntent);
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			return;
		}

		showDialog(this);

		String favoritesId = merchantId;
		String favoritesType = "MERCHANT";
		postCollectionData(userId, favoritesId, favoritesType);
	}
	
	private void postCollectionData(String userId, String favoritesId, String favoritesType){
		URLConnectionwrapper.postFavoritesData(ServiceDetailActivity.this, collectionReceiver, userId, favoritesId, favoritesType);
	}

	private void parseCollectionJsonData(String jsonData) {
		Log.d(TAG, "json: " + jsonData);
		Gson gson = new Gson();
		Result resultInfo = Utils.fromJson(gson, jsonData, Result.class);

		if (resultInfo == null) {
			Utils.showLongToast(ServiceDetailActivity.this, "收藏失败！");
			Log.e(TAG, "onRequestOk(), but userInfo result from JSON is null");
		} else {
			// Server codes: -999 means the user does not exist, -1 means already favorited, 0
			// means failure and 1 means success. Any other code produces no message.
			switch (resultInfo.result) {
			case -999:
				Utils.showLongToast(ServiceDetailActivity.this, "用户不存在，请登录！");
				break;
			case -1:
				Utils.showLongToast(ServiceDetailActivity.this, "您已经收藏过该商家！");
				break;
			case 0:
				Utils.showLongToast(ServiceDetailActivity.this, "收藏失败！");
				break;
			case 1:
				Utils.showLongToast(ServiceDetailActivity.this, "收藏成功！");
				// The shown count is the loaded value plus one and is not re-read from the server;
				// for example, 12 displays 13. merchantList.merchant.favorites itself is not
				// updated.
				favorites.setText("收藏数: " + (Integer.valueOf(merchantList.merchant.favorites)+1));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * This receiver leaves the pull view alone, because a favorite request is never started by a
	 * pull.
	 */
	private ConnectionHelper.RequestStateReceiver collectionReceiver = new ConnectionHelper.RequestStateReceiver() {

		@Override
		public void onRequestOk(String result) {
			dissmiss();

			if (result != null && result.length() > 0) {

				parseCollectionJsonData(result);

			}
		}

		@Override
		public void onRequestError(String result) {
			Log.d(TAG, "364 result: " + result);
			dissmiss();
			Utils.showLongToast(ServiceDetailActivity.this, "收藏失败！");
		}
	};

	/**
	 * Follows the same login gate as getCollectionData: it sends a request only when a userId is
	 * set.
	 */
	private void getRecommendData() {

		userId = ((SymerelApplication) getApplication()).userId;
		if (userId == null) {
			Utils.showLongToast(ServiceDetailActivity.this,
					getString(R.string.no_login));
			Intent mIntent = new Intent();
			mIntent.setClass(this, LoginActivity.class);

			startActivity(mIntent);
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			return;
		}

		showDialog(this);

		String recommendId = merchantId;
		String recommendType = "MERCHANT";
		postRecommendData(userId, recommendId, recommendType);
	}
	
	private void postRecommendData(String userId, String recommendId, String recommendType){
		URLConnectionwrapper.postRecommendData(ServiceDetailActivity.this, recommendReceiver, userId, recommendId, recommendType);
	}

	private void parseRecommendJsonData(String jsonData) {
		Log.d(TAG, "json: " + jsonData);
		Gson gson = new Gson();
		Result resultInfo = Utils.fromJson(gson, jsonData, Result.class);

		if (resultInfo == null) {
			Utils.showLongToast(ServiceDetailActivity.this, "推荐失败！");
			Log.e(TAG, "onRequestOk(), but userInfo result from JSON is null");
		} else {
			// Only -999, -1 and 1 produce a message here; a 0 or any other code shows nothing.
			switch (resultInfo.result) {
			case -999:
				Utils.showLongToast(ServiceDetailActivity.this, "用户不存在，请登录！");
				break;
			case -1:
				Utils.showLongToast(ServiceDetailActivity.this, "您已经推荐过该商家！");
				break;
			case 1:
				Utils.showLongToast(ServiceDetailActivity.this, "推荐成功！");
				// As with favorites, the shown count is the loaded recommend value plus one, for
				// example 5 displays 6.
				recommend.setText("推荐数: " + (Integer.valueOf(merchantList.merchant.recommend)+1));
				break;
			default:
				break;
			}
		}
	}

	private ConnectionHelper.RequestStateReceiver recommendReceiver = new ConnectionHelper.RequestStateReceiver() {

		@Override
		public void onRequestOk(String result) {
			dissmiss();

			if (result != null && result.length() > 0) {

				parseRecommendJsonData(result);

			}
		}

		@Override
		public void onRequestError(String result) {
			Log.d(TAG, "431 result: " + result);
			dissmiss();
			Utils.showLongToast(ServiceDetailActivity.this, "推荐失败！");
		}
	};

	/**
	 * Opens the evaluation form for this merchant, keyed by merchantId with type "MERCHANT".
	 */
	private void writeEvaluation() {
		Intent intent = new Intent(this, UserEvaluationActivity.class);
		intent.putExtra("infoId", merchantId);
		intent.putExtra("infoType", "MERCHANT");
		startActivity(intent);
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	/**
	 * ACTION_CALL places the call directly rather than opening the dialer, which on Android
	 * requires the CALL_PHONE permission.
	 */
	private void tel() {
		Intent it = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contacts));
		startActivity(it);
	}

	/**
	 * Closes the page with the same slide animation pair used when other screens are opened from
	 * here.
	 */
	private void goBack() {
		finish();
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	@Override
	public void orderOnClick(int position) {
		Intent intent = new Intent();
		intent.putExtra("Goods", goodsList.get(position));
		intent.setClass(ServiceDetailActivity.this, OrderGoodsActivity.class);
		startActivity(intent);
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	@Override
	public void showImgOnClick(int position) {
		Intent intent = new Intent();
		String imgUrl = goodsList.get(position).image;
		intent.putExtra("imgUrl", imgUrl);
		intent.setClass(ServiceDetailActivity.this, GoodsImgActivity.class);
		startActivity(intent);
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}
}
