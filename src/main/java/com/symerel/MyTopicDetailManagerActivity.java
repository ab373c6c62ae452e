/*
 * Shows one topic the user owns, with its comments, and lets them post a comment or delete the
 * topic. onCreate reads the topic id from the intent extras and starts a detail request. Each of
 * the three server calls (load, delete, comment) has its own RequestStateReceiver, which closes
 * the shared progress dialog and passes a non-empty body to a matching parse method. The loaded
 * topic's id is kept in infoId and later sent as the comment target. A successful comment reloads
 * the detail, and a successful delete can return a result to the caller before the screen closes.
 */
package com.symerel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.symerel.comm.CircleImageView;
import com.symerel.comm.CommentAdapter;
import com.symerel.comm.ServiceListAdapter;
import com.symerel.comm.Utils;
import com.symerel.conn.ConnectionHelper;
import com.symerel.conn.URLConnectionwrapper;
import com.symerel.json.Comment;
import com.symerel.json.CommunityInfo;
import com.symerel.json.Image;
import com.symerel.json.Merchant;
import com.symerel.json.Result;
import com.symerel.json.Topic;
import com.symerel.json.TopicDetail;
import com.symerel.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class MyTopicDetailManagerActivity extends Activity implements View.OnClickListener{
	private final static String TAG = "MyTopicDetailManagerActivity";
	
	private TextView topicContentText;
	private EditText topicEdit;
	
	private TextView titleText,nameTitleText,topicFromText,createDateText,submitText,delText;
	
	private CircleImageView headView;
	private ImageView managerHeadView;
	
	private TopicDetail topicDetail;
	private Topic topic;

	private List<Merchant> merchantList;
	private List<Image>  topicImageList;
	private List<Comment>  comments;
	
	private CommentAdapter adapter;
	
	private PullToRefreshListView listView;
	
	private ImageView backImg;
	
	/**
	 * topicId comes from the launching intent; userId is filled from the application only when a
	 * comment is submitted.
	 */
	private String topicId,userId;
	
	/**
	 * infoId is set from the loaded topic and infoType is fixed; both are sent with each comment,
	 * and content holds the edit text captured on the submit click.
	 */
	private String infoId,infoType = "TOPIC",content;
	
	private LinearLayout noDataLayout;
	
	private ProgressDialog mDialog; 
	
	/**
	 * Stays -1 unless the intent carries an "id" extra; a value of 0 makes a successful delete
	 * report back to the caller through setResult before finishing.
	 */
	private int id = -1;
	
	/**
	 * call the merchant's contact number
	 */
	ServiceListAdapter.ServiceTelListener listener = new ServiceListAdapter.ServiceTelListener() {
		@Override
		public void onIconClick(int position) {
			String contacts = merchantList.get(position).contacts;
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contacts));
			startActivity(intent);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_topic_detail);
		initView();
	}
	
	private void initView(){
		Bundle bundle = getIntent().getExtras();
		// Both extras are optional: without topicId the detail request is sent with a null id, and
		// without id the field keeps -1.
		if(bundle != null &&bundle.containsKey("topicId")){
			topicId = getIntent().getExtras().getString("topicId");
		}
		if(bundle != null &&bundle.containsKey("id")){
			id = bundle.getInt("id");
		}
		titleText = (TextView)findViewById(R.id.topic_title);
		delText = (TextView)findViewById(R.id.del);
		nameTitleText = (TextView)findViewById(R.id.name);
		topicFromText = (TextView)findViewById(R.id.topic_from);
		createDateText = (TextView)findViewById(R.id.createDate);
		headView = (CircleImageView)findViewById(R.id.head_portrait_img);
		managerHeadView = (ImageView)findViewById(R.id.head_portrait_img1);
		topicContentText = (TextView)findViewById(R.id.topic_content);
		topicEdit = (EditText)findViewById(R.id.topic_edit);
		// Asks the input method to hide the keyboard for the edit box's window; in onCreate the
		// view is not yet attached to a window, and dispatchTouchEvent hides the keyboard again on
		// later touches.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);   
		imm.hideSoftInputFromWindow( 
				topicEdit.getWindowToken(), 0);
		submitText= (TextView)findViewById(R.id.submit_topic);
		backImg = (ImageView)findViewById(R.id.return_btn);
		listView = (PullToRefreshListView)findViewById(R.id.topic_listview);
		listView.getRefreshableView().setEnabled(false);
		backImg.setOnClickListener(this);
		submitText.setOnClickListener(this);
		delText.setOnClickListener(this);
		noDataLayout = (LinearLayout)findViewById(R.id.no_resource_view1);
		// Loading starts at once, so every view above must be looked up before this call because
		// the reply handlers write into them.
		getData();
	}

	private void getData(){
		// Opens a new progress dialog, which onRequestOk or onRequestError of connReceiver closes.
		showDialog(this);
		// request data
		postTopicDetailData(topicId);
	}
	
	/**
	 * post topic detail data request
	 * @param topicId
	 */
	private void postTopicDetailData(String topicId) {
		URLConnectionwrapper.postTopicDetailData(this, connReceiver,topicId);
	}
	 /**
     * for networK return
     */
   	private ConnectionHelper.RequestStateReceiver connReceiver = new ConnectionHelper.RequestStateReceiver() {

		@Override
		public void onRequestOk(String result) {
			// The dialog is closed on every reply; a null or empty body then ends the request with
			// nothing shown or changed.
			dissmiss();
			if (result != null && result.length() > 0) {
				parseJsonData(result);
				Log.d(TAG, "json: "+result);
			}
		}
		
		@Override
		public void onRequestError(String result) {
			dissmiss();
			Utils.showLongToast(MyTopicDetailManagerActivity.this, "加载数据失败！");

		}
	};
	
	/**
	 * Opens the merchant detail screen for the clicked row, using the row id as the index into
	 * merchantList; a row id of -1 is ignored.
	 */
	AdapterView.OnItemClickListener locationListener=new AdapterView.OnItemClickListener(){    	        
		@Override  
		public void onItemClick(AdapterView<?> parent, View view, int position,  
				long id) {
			if(id != -1){
				Intent intent = new Intent();				
				 String merchantId = merchantList.get((int) id).id;							
				intent.putExtra("merchantId", merchantId);
				intent.setClass(MyTopicDetailManagerActivity.this, ServiceDetailActivity.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);				
			}
		} 		        
	}; 
	
		/**
	 * parse json into topic detail and comments
	 * @param jsonData
	 */
	private void parseJsonData(String jsonData) {
		
		Gson gson = new Gson();		  
		try {
			// Gson maps the whole body onto TopicDetail; malformed JSON throws into the catch
			// below, while a body of only whitespace yields null.
			topicDetail = gson.fromJson(jsonData, TopicDetail.class);
			if (topicDetail == null) {
				noDataLayout.setVisibility(View.VISIBLE);
				Log.e(TAG, "onRequestOk(), but merchantList result from JSON is null");
				
				return;
			}else{
				topicImageList = topicDetail.topicImageList;
				topic = topicDetail.topic;
				comments = topicDetail.commentList;
				if(topic!= null){
					// Kept as the comment target for postsubmitTopicData; when topic is null it
					// keeps its earlier value.
					infoId = topic.id;
					titleText.setText(topic.title);
					nameTitleText.setText(topic.title);
					topicFromText.setText(topic.typeName);
					createDateText.setText(topic.createDate);
					topicContentText.setText(topic.content);
					String origin = topic.origin;
					// A topic with origin "USER" shows the author's round avatar; any other
					// origin, null included, shows the bundled manager picture, and only one of
					// the two head views is visible at a time.
					if("USER".equals(origin)){
						// 48 dp converted to pixels: at density 2.0 this is 96, at 1.5 it is 72.
						int ICON_TARGET_WITDH =(int) (48 * getResources().getDisplayMetrics().density);
						Utils.loadRoundCornerIcon(headView, "http://img.topics.example/"+topic.userHeader, 
								ICON_TARGET_WITDH, R.drawable.head_default);
						managerHeadView.setVisibility(View.INVISIBLE);
						headView.setVisibility(View.VISIBLE);
					}else{
						headView.setVisibility(View.INVISIBLE);
						managerHeadView.setVisibility(View.VISIBLE);
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.manager); 
						managerHeadView.setImageBitmap(bitmap);
					}
				}
				// With at least one comment, a new CommentAdapter replaces the old one and the
				// list jumps to its top; with none or null, the list is hidden and the no-data
				// layout is shown.
				if(comments != null && comments.size() != 0){
					Log.e(TAG, "comments size: "+comments.size());
					listView.setVisibility(View.VISIBLE);
					noDataLayout.setVisibility(View.GONE);
					adapter = new CommentAdapter(this, comments);
					listView.getRefreshableView().setAdapter(adapter);
					listView.getRefreshableView().setSelection(0);
				}else{
					Log.e(TAG, "comm222ents size: ");
					listView.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			// A body that is not a Result either (an error page) gives null here.
			noDataLayout.setVisibility(View.VISIBLE);
			// Tries the same body again, this time as a Result status object.
			Result result = Utils.fromJson(gson, jsonData, Result.class);
			if (result == null) {
				Log.e(TAG, "onRequestOk(), but reportObjInfos result from JSON is null");
				return;
			}
			
			// A result of 0 is only logged. The no-data layout is already visible at this point.
			if(result.result == 0){
			
				Log.e(TAG, "result from JSON is " + result.result);

			}
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		goBack();
	}

	/**
	 * Each call makes a new ProgressDialog and stores it in mDialog, so dissmiss only reaches the
	 * most recent one.
	 */
	private void showDialog(Context context){
  		 
  		 mDialog = new ProgressDialog(context);
  		 mDialog.setMessage(getResources().getString(R.string.loading));
  		 mDialog.show();	 
   	 }

	private void dissmiss(){
		// The null and isShowing checks let every reply call this, even when no dialog was opened
		// or it is already gone.
		if (mDialog !=null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	/**
	 * Sends the delete for the topicId from the intent; connReceiverDel and parseDelJsonData
	 * handle the reply.
	 */
	private void submitDelData() {
		showDialog(this);
		postDelData(topicId);
		Log.d(TAG, "222topicId: "+topicId);
	}
	
     /**
 	 * post del data
 	 * @param topicId
 	 */
 	private void postDelData(String topicId) {
 		URLConnectionwrapper.postDelMyTopicData(this, connReceiverDel,topicId);
 	}

	/**
     * for del info
     */
   	private ConnectionHelper.RequestStateReceiver connReceiverDel = new ConnectionHelper.RequestStateReceiver() {

		@Override
		public void onRequestOk(String result) {
			dissmiss();
			if (result != null && result.length() > 0) {
				parseDelJsonData(result);
				Log.d(TAG, "json: "+result);
			}
		}
		
		@Override
		public void onRequestError(String result) {
			dissmiss();
			Utils.showLongToast(MyTopicDetailManagerActivity.this, "加载数据失败！");

		}
	};
	
	/**
	 * Reads the delete reply's numeric status: 1 shows a success toast, answers the caller when id
	 * is 0 and closes the screen; 0 shows a database error toast; -999 and other values change
	 * nothing on screen.
	 */
	private void parseDelJsonData(String jsonData){
		
		Gson gson = new Gson();
		try {
			Result resultInfo = gson.fromJson(jsonData, Result.class);
			if (resultInfo == null) {
				Log.e(TAG, "onRequestOk(), but reportObjInfos result from JSON is null");
				return;
			}else{
	    	// A result that is not a number makes fromJson throw, and the catch below handles it.
	    	int result = resultInfo.result;
	    	
	    	Log.e(TAG, "168 result： " + result);
				switch (result) {
				case -999:
					
					break;
				case 0:
					Utils.showLongToast(this, "数据库连接失败！");
					break;
				case 1:
					Utils.showLongToast(this, "删除成功！");
					// Only callers that passed id 0 get a result: resultCode 1 with an "id" extra
					// of 0, which MyTopicListActivity reads to reload its first page.
					if(id == 0){
						Intent intent = new Intent();
						intent.putExtra("id", 0);
			        	setResult(1,intent);
					}
					goBack();
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			// A malformed delete reply only reveals the no-data layout; no toast is shown.
			noDataLayout.setVisibility(View.VISIBLE);		
		}
	
	}

	
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.return_btn:
			goBack();
			break;
		case R.id.del:
			submitDelData();
			break;	
		case R.id.submit_topic:
			// The text is captured here, at the click, and sent as it is, even when empty.
			content = topicEdit.getText().toString();
			submitTopicData();
			break;
		default:
			break;
		}
	}
	
	private void submitTopicData() {
		showDialog(this);
		// userId is refreshed from the application only when it holds community info; otherwise
		// the field keeps its earlier value, which is null if it was never set.
		SymerelApplication application = (SymerelApplication) getApplication();
		CommunityInfo communityInfo = application.communityInfo;
		if(communityInfo !=null){
			userId = application.userId;
		}
		postsubmitTopicData(topicId);
	}
	
     /**
 	 * post submit data
 	 * @param topicId
 	 */
 	private void postsubmitTopicData(String topicId) {
 		// Sends infoId from the loaded topic as the comment target, not the topicId argument,
 		// together with userId, infoType and the captured content.
 		URLConnectionwrapper.postCommentData(this, connReceiverSubmitTopic,userId,infoId,infoType,content);
 	}

	/**
     * for submit comment
     */
   	private ConnectionHelper.RequestStateReceiver connReceiverSubmitTopic = new ConnectionHelper.RequestStateReceiver() {

		@Override
		public void onRequestOk(String result) {
			dissmiss();
			if (result != null && result.length() > 0) {
				parseSubmitJsonData(result);
				Log.d(TAG, "json: "+result);
			}
		}
		
		@Override
		public void onRequestError(String result) {
			dissmiss();
			Utils.showLongToast(MyTopicDetailManagerActivity.this, "加载数据失败！");

		}
	};
	
	/**
	 * Maps the comment reply's status: 1 shows a success toast and calls getData, which reopens
	 * the dialog and reloads the topic and all comments; -999 asks the user to log in again; 0
	 * reports a database error.
	 */
	private void parseSubmitJsonData(String jsonData){
		
		Gson gson = new Gson();
		try {
			Result resultInfo = gson.fromJson(jsonData, Result.class);
			if (resultInfo == null) {
				Log.e(TAG, "onRequestOk(), but reportObjInfos result from JSON is null");
				return;
			}else{
	    	int result = resultInfo.result;
	    	
	    	Log.e(TAG, "168 result： " + result);
				switch (result) {
				case -999:
					Utils.showLongToast(this, "用户信息丢失，需要重新登录！");
					break;
				case 0:
					Utils.showLongToast(this, "数据库连接失败！");
					break;
				case 1:
					Utils.showLongToast(this, "提交成功！");
					getData();
	    			break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			noDataLayout.setVisibility(View.VISIBLE);		
		}
	
	}
	/**
	 * 收起软键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {	
		// Runs before any child view sees the touch: while an input method is active the keyboard
		// is hidden, and then the event is passed on unchanged.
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
		
		// The back key is consumed here and goes straight to goBack, so the slide animation
		// replaces the default back handling.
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
		// Called right after finish so the closing transition uses the slide animations.
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

}
