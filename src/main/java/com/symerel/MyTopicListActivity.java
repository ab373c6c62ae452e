/*
 * Lists the logged-in user's own topics page by page and opens one for management. Every load goes
 * through postTopicListData, which sends the user id and the current pageNo, or opens the login
 * screen when no user id is known. Pull-to-refresh resets pageNo to 1 and load-more advances it.
 * The reply is parsed into MyTopic items that replace listTopic on page 1 and are appended to it
 * otherwise. A row click starts MyTopicDetailManagerActivity for a result, and a reply carrying id
 * 0 reloads the first page.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.symerel.comm.MyTopicAdapter;
import com.symerel.comm.Utils;
import com.symerel.conn.ConnectionHelper;
import com.symerel.conn.URLConnectionwrapper;
import com.symerel.json.MyTopic;
import com.symerel.json.Result;
import com.symerel.pulltorefresh.library.PullToRefreshBase;
import com.symerel.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MyTopicListActivity extends Activity implements View.OnClickListener{

	private final static String TAG = "MyTopicListActivity";

	private ImageView backImg;
	
	private LinearLayout noDataLayout;

	private MyTopicAdapter myTopicAdapter;
	
	
	/**
	 * listTopic is the accumulated list the adapter shows; listTopicMore holds only the page most
	 * recently parsed.
	 */
	private List<MyTopic> listTopic = new ArrayList<MyTopic>(),listTopicMore;

	private PullToRefreshListView circleListView;

	private ProgressDialog mDialog; 	
	
	private String userId;
	/**
	 * Starts at 1, the first page. Pull-to-refresh and a delete reset it to 1.
	 */
	private int pageNo = 1;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.my_topic_list);		
		initView();
	}
	
	private void initView(){
		backImg = (ImageView)findViewById(R.id.return_btn);
		backImg.setOnClickListener(this);
		noDataLayout = (LinearLayout)findViewById(R.id.no_resource_view1);
		circleListView = (PullToRefreshListView)findViewById(R.id.list_circle);
		
		// The first page is requested before the listeners below are attached, with pageNo still
		// 1.
		postTopicListData();

		circleListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
			
				pageNo = 1;
				postTopicListData();
			}
		});

		circleListView.setOnLoadMoreListener(new PullToRefreshBase.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Advanced before the request is sent. A failed request steps it back.
				pageNo++;
				postTopicListData();
				
			}
		});
	}

	/**
	 * post TopicList list data request
	 */
	private void postTopicListData() {
		SymerelApplication application = (SymerelApplication) getApplication();
		userId = application.userId;
		// Without a user id no request is sent and no dialog is opened: the login screen opens and
		// this screen finishes.
		if(userId == null){
			Utils.showLongToast(MyTopicListActivity.this, getString(R.string.no_login));
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}else{
			showDialog(this);
			URLConnectionwrapper.postMyTopicData(this, connReceiverTopicList,userId,String.valueOf(pageNo));
		}
	}

     /**
 	 * for networK return
 	 */
 	private ConnectionHelper.RequestStateReceiver connReceiverTopicList = new ConnectionHelper.RequestStateReceiver() {

		@Override
		public void onRequestOk(String result) {
			
			dissmiss();
			// Ends the pull or load-more indicator before parsing, on success and on failure
			// alike.
			circleListView.onRefreshComplete();
			Log.d(TAG, "result: "+result);
			if (result != null && result.length() > 0) {
				parseTopicListJsonData(result);
			}
		}
		
		@Override
		public void onRequestError(String result) {
			dissmiss();
			circleListView.onRefreshComplete();
			// Undoes the load-more increment: if page 3 fails, pageNo returns to 2, so the next
			// load-more asks for page 3 again; page 1 stays at 1.
			if (pageNo > 1) {
				pageNo--;
			}
			Log.d(TAG, "TopicList result err: "+result);
			Utils.showLongToast(MyTopicListActivity.this, "加载数据失败！");

		}
	};

	
	
	private void showDialog(Context context){
  		 
  		 mDialog = new ProgressDialog(context);
  		 mDialog.setMessage(getResources().getString(R.string.loading));
  		 mDialog.show();	 
   	 }

	private void dissmiss(){
		if (mDialog !=null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	private void showTopicListData(){

		// Builds the adapter over listTopic, which holds every page loaded so far, for page 1; a
		// later page only notifies it, so the list keeps its scroll position.
		if(listTopic!=null && listTopic.size() > 0){
			
			if (myTopicAdapter == null || pageNo == 1) {
				myTopicAdapter = new MyTopicAdapter(this,listTopic);
				circleListView.getRefreshableView().setAdapter(myTopicAdapter);
			}
			myTopicAdapter.notifyDataSetChanged();
			// Set again after each successful load; the listener reads listTopic at click time, so
			// appended rows can be opened.
			circleListView.getRefreshableView().setOnItemClickListener(mClickListener);
			
		}else{			
			// An empty later page leaves the loaded rows as they are; only an empty first page
			// hides the list and shows the no-data layout.
			if(pageNo == 1){
				circleListView.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	AdapterView.OnItemClickListener mClickListener= new AdapterView.OnItemClickListener(){    	        

		@Override  
		public void onItemClick(AdapterView<?> parent, View view, int position,  
				long id) {
			if (parent == circleListView.getRefreshableView()) {
				// The adapter's row id is used as the index into listTopic, not the position in
				// the list view.
				String topicId = listTopic.get((int) id).id;
				Log.d(TAG, "topicId: "+topicId);
				Intent intent = new Intent();
				intent.putExtra("topicId", topicId);
				
				// id 0 asks the detail screen to return a result after a successful delete.
				intent.putExtra("id", 0);
				intent.setClass(MyTopicListActivity.this, MyTopicDetailManagerActivity.class);
				// Request code 1 is the one onActivityResult checks.
				startActivityForResult(intent, 1);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);		

			}
		} 		        
	}; 	
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (data != null) {
		         // Only an "id" extra of 0, sent after a delete, reloads from page 1; other values
		         // only pass on to the superclass, and a null intent, as when the detail screen
		         // closes without a delete, does nothing.
		         int id = data.getExtras().getInt("id");
		         
		         switch (id) {
				case 0:
					pageNo = 1;
					postTopicListData();
					super.onActivityResult(requestCode, resultCode, data);
					break;

				default:
					super.onActivityResult(requestCode, resultCode, data);
					break;
				}
			}
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;

		}
	}

	private void parseTopicListJsonData(String jsonData) {
		
		Gson gson = new Gson();
		try {
			// The trimmed body is parsed as a JSON array of MyTopic; an object body such as a
			// status Result throws and is only logged in the catch.
			listTopicMore = gson.fromJson(jsonData.trim(),
					new TypeToken<List<MyTopic>>() {
					}.getType());
			if (listTopicMore == null) {
				noDataLayout.setVisibility(View.VISIBLE);
				Log.e(TAG, "onRequestOk(), but homeJsonData result from JSON is null");
				return;
			}else{
				if (listTopicMore!= null) {
					// Page 1 clears the accumulated list first, so a refresh replaces rows rather
					// than duplicating them: 10 loaded rows plus a refreshed page 1 of 8 gives 8,
					// while a page 2 of 8 after 10 gives 18.
					if((pageNo ==1)){
						listTopic.clear();
					}
					for (MyTopic topic : listTopicMore) {
						listTopic.add(topic);
					}
					Log.i(TAG, "jsonData "+jsonData);
					 showTopicListData();	
				}else{
		    	Result resultInfo = gson.fromJson(jsonData, Result.class);
		    	if (resultInfo == null) {
		        	Utils.showLongToast(this, "登录失败！");
		        }else{
				int result = resultInfo.result;
				
					switch (result) {
					case -999:
						noDataLayout.setVisibility(View.VISIBLE);
						break;
					case 0:
						Utils.showLongToast(this, "数据库连接失败！");
						break;
					default:
						break;
					}
				}
				}	
			}
		} catch (Exception e){
			Log.e(TAG, "err: "+e.toString());
		}		
	}
	/**
	 * 收起软键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {	
		// Every touch hides an active soft keyboard before the event reaches the views.
		InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (m.isActive()){
			m.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		
		// The back key is consumed and routed to goBack, so the screen closes with the slide
		// animation.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			goBack();
			handled = true;
		}else{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}	
	
	private void goBack(){
		
		finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.return_btn:
			goBack();
			break;
		default:
			break;
		}
	}
}
