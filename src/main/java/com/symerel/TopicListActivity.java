/*
 * Shows a paged list of topics for one community and type, which arrive with the screen title as
 * the "communityId", "typeId" and "name" extras. Each request goes through postTopicListData,
 * which shows a progress dialog and sends the current pageNo. The shared receiver closes the
 * dialog, ends the pull-to-refresh state and passes a non-empty reply to parseTopicListJsonData.
 * That parser replaces listTopic on page 1 or appends to it on later pages, and showTopicListData
 * then binds or redraws the list. Pull-down resets pageNo to 1 and load-more raises it, so pageNo
 * and listTopic are the state every callback shares.
 */
package com.symerel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.symerel.comm.Utils;
import com.symerel.comm.VillageAdapter;
import com.symerel.conn.ConnectionHelper;
import com.symerel.conn.URLConnectionwrapper;
import com.symerel.json.ListTopic;
import com.symerel.json.Topic;
import com.symerel.pulltorefresh.library.PullToRefreshBase;
import com.symerel.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class TopicListActivity extends Activity implements View.OnClickListener {

	private ImageView backImg;
	private String name;
	private TextView nameText;
	private ProgressDialog mDialog;
	private ListTopic listTopics;
	/**
	 * Page sent with the next request: 1 means the reply replaces the list, and a larger value
	 * means it is appended. A failed request lowers it again, but never below 1.
	 */
	private int pageNo = 1;
	/**
	 * Topics gathered over all loaded pages. The adapter is built over this list and is told to
	 * redraw after each change, and row taps look up topics here.
	 */
	private List<Topic> listTopic = new ArrayList<Topic>();
	/**
	 * Topics of the most recently parsed page only; they are added one by one to listTopic.
	 */
	private List<Topic> listTopicMore;
	private PullToRefreshListView circleListView;
	private String communityId;
	private String typeId;
	private VillageAdapter villageAdapter;
	private LinearLayout noDataLayout1;
	private LinearLayout noDataLayout;
	private static final String TAG = "TopicListActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_list);
		initView();
	}

	private void initView() {

		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("name")) {
			name = bundle.getString("name");
		}
		if (bundle != null && bundle.containsKey("typeId")) {
			typeId = bundle.getString("typeId");
		}
		if (bundle != null&&bundle.containsKey("communityId")) {
			communityId = bundle.getString("communityId");
		}
		backImg = (ImageView) findViewById(R.id.return_btn);
		backImg.setOnClickListener(this);
		nameText = (TextView) findViewById(R.id.name);
		nameText.setText(name);
		noDataLayout1 = (LinearLayout) findViewById(R.id.no_resource_view1);
		circleListView = (PullToRefreshListView) findViewById(R.id.list_circle);

		// The first page is requested once at creation with pageNo at its initial 1, before the
		// refresh and load-more listeners are set.
		postTopicListData();
		circleListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull-down always restarts from the first page, and listTopic is cleared only
				// when that reply is parsed, so the old rows stay visible until then.
				pageNo = 1;
				postTopicListData();
			}
		});
		circleListView.setOnLoadMoreListener(new PullToRefreshBase.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// The page is advanced before the request is sent. A failed request steps it back,
				// so the next load-more asks for the same page again.
				pageNo++;
				postTopicListData();
			}
		});
	}

	private void postTopicListData() {
		// Each request gets its own progress dialog, which either receiver callback closes.
		showDialog(this);
		URLConnectionwrapper.postTopicListData(this, connReceiverTopicList,
				communityId, typeId, String.valueOf(pageNo));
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

	private ConnectionHelper.RequestStateReceiver connReceiverTopicList = new ConnectionHelper.RequestStateReceiver() {

		@Override
		public void onRequestOk(String result) {
			dissmiss();
			circleListView.onRefreshComplete();
			// A null or empty reply is dropped: listTopic, the screen and pageNo all stay as they
			// were, so a load-more that gets an empty reply keeps its raised page.
			if (result != null && result.length() > 0) {
				parseTopicListJsonData(result);
			}

		}

		@Override
		public void onRequestError(String result) {
			dissmiss();
			circleListView.onRefreshComplete();
			if (pageNo > 1) {
				pageNo--;
			}
			Log.d(TAG, "TopicList result err: " + result);
			Utils.showLongToast(TopicListActivity.this, "加载数据失败！");
		}

	};

	AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (parent == circleListView.getRefreshableView()) {
				// The row id reported by the list is used as the index into listTopic, so it has
				// to equal the topic's position in that list.
				String topicId = listTopic.get((int) id).id;
				Intent intent = new Intent();
				intent.putExtra("topicId", topicId);
				intent.setClass(TopicListActivity.this, TopicDetailActivity.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
		}
	};

	private void showTopicListData() {
		if (listTopic != null && listTopic.size() > 0) {
			// A new adapter is built over the whole list for page 1; a later page only notifies
			// it, so the list keeps its scroll position.
			if (villageAdapter == null || pageNo == 1) {
				villageAdapter = new VillageAdapter(this, listTopic);
				circleListView.getRefreshableView().setAdapter(villageAdapter);
			}
			villageAdapter.notifyDataSetChanged();
			circleListView.getRefreshableView().setOnItemClickListener(
					mClickListener);
		} else if (pageNo == 1) {
			// The adapter shows listTopic, which a refresh has just emptied.
			if (villageAdapter != null) {
				villageAdapter.notifyDataSetChanged();
			}
			circleListView.setVisibility(View.GONE);
			noDataLayout1.setVisibility(View.VISIBLE);
		}

	}

	private void parseTopicListJsonData(String jsonData) {
		Gson gson = new Gson();
		listTopics = Utils.fromJson(gson, jsonData.trim(), ListTopic.class);
		// A reply that cannot be parsed shows the no-data view but leaves listTopic and pageNo
		// unchanged.
		if (listTopics == null) {
			noDataLayout1.setVisibility(View.VISIBLE);
			Log.e(TAG,
					"onRequestOk(), but homeJsonData result from JSON is null");
		} else {
			listTopicMore = listTopics.topicList;
			// listTopic is emptied even when the page-1 response holds no topics. The screen is
			// redrawn after every page, so an empty type shows its no-data view.
			if (pageNo == 1) {
				listTopic.clear();
			}
			// A later page with no topics adds nothing and only redraws, and pageNo keeps its
			// value. For example, if page 3 comes back empty, the next load-more asks for page 4.
			if (listTopicMore != null && listTopicMore.size() != 0) {
				for (Topic topic : listTopicMore) {
					listTopic.add(topic);

				}
				Log.i(TAG, "jsonData " + jsonData);
			}
			showTopicListData();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any touch hides the soft keyboard when an input method is active, and the event is then
		// dispatched as usual.
		InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (m.isActive()) {
			m.hideSoftInputFromWindow(getWindow().getDecorView()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean exit = false;
		// Back is consumed here so the screen closes with the same slide animation as the return
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			exit = true;
		} else {
			exit = super.onKeyDown(keyCode, event);
		}
		return exit;
	}

	private void goBack() {
		finish();
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.return_btn:
			goBack();
			break;
		}

	}
}
