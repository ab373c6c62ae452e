/*
 * Shows a paged list of comments for an item. The item's infoId and infoType come from the
 * launching intent; infoType defaults to "MERCHANT" and userId is fixed at "0". Page 1 is
 * requested on creation, pull-down reloads page 1, and pull-up requests the next page. Each
 * request shows a progress dialog. connReceiver closes the dialog, ends the pull-to-refresh state,
 * and passes non-empty replies to parseJsonData. parseJsonData reads the shared pageNo to decide
 * whether the new page replaces the accumulated comments or is appended to them, then rebuilds the
 * adapter.
 */
package com.symerel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.symerel.comm.CommentAdapter;
import com.symerel.comm.Utils;
import com.symerel.conn.ConnectionHelper;
import com.symerel.conn.URLConnectionwrapper;
import com.symerel.json.Comment;
import com.symerel.json.CommentList;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

public class CommentListDataActivity extends Activity implements View.OnClickListener
{

	private static final String TAG = "CommentListDataActivity";
	private ImageView backImg;
	private CommentAdapter adapter;

	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;
	private LinearLayout noDataLayout;

	private ProgressDialog mDialog;
	/**
	 * comments accumulates every page received so far and is what the adapter shows. commentsMore
	 * holds only the page from the latest reply.
	 */
	private List<Comment> comments = new ArrayList<Comment>();
	private List<Comment> commentsMore = new ArrayList<Comment>();
	private ListView listView;
	private CommentList commentlist;
	private String infoId, userId = "0", infoType = "MERCHANT";
	/**
	 * Pages are 1-based. Page 1 means replace, and any higher page means append.
	 */
	private int pageNo = 1;

	private ConnectionHelper.RequestStateReceiver connReceiver = new ConnectionHelper.RequestStateReceiver()
	{

		@Override
		public void onRequestOk(String result)
		{
			dissmiss();
			mPullRefreshScrollView.onRefreshComplete();
			if (result != null && result.length() > 0)
			{
				parseJsonData(result);
				Log.d(TAG, "json: " + result);
			}
		}

		@Override
		public void onRequestError(String result)
		{
			dissmiss();
			mPullRefreshScrollView.onRefreshComplete();
			// A failed request steps the counter back. For example, if a pull-up from page 2 to
			// page 3 fails, pageNo returns to 2, so the next pull-up asks for page 3 again. Page 1
			// is never stepped below 1.
			if (pageNo > 1)
			{
				pageNo -= 1;
			}
			Utils.showLongToast(CommentListDataActivity.this, "加载数据失败！");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_list);
		initView();
	}

	private void initView()
	{
		backImg = (ImageView) findViewById(R.id.return_btn);
		backImg.setOnClickListener(this);

		noDataLayout = (LinearLayout) findViewById(R.id.no_resource_view1);
		listView = (ListView) findViewById(R.id.commentListview);

		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>()
				{

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView)
					{
						// Resetting to 1 makes parseJsonData clear the list before adding the
						// fresh first page.
						pageNo = 1;
						showDialog(CommentListDataActivity.this);
						postCommentListData(String.valueOf(pageNo), userId, infoId, infoType);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView)
					{
						// Incremented before the response arrives, so a page that comes back empty
						// still advances the counter: after page 3 returns nothing, the next pull up
						// asks for page 4. A request that fails steps it back.
						pageNo += 1;
						showDialog(CommentListDataActivity.this);
						postCommentListData(String.valueOf(pageNo), userId, infoId, infoType);
					}
				});
		
		// When the extras lack infoId it stays null and is passed to the request as is. When they
		// lack infoType it keeps "MERCHANT".
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("infoId"))
		{
			infoId = bundle.getString("infoId");
		}
		if (bundle != null && bundle.containsKey("infoType"))
		{
			infoType = bundle.getString("infoType");
		}
		submitData();
	}

	private void submitData()
	{
		showDialog(this);
		postCommentListData(String.valueOf(pageNo), userId, infoId, infoType);
	}

	private void postCommentListData(String pageNo, String userId, String infoId, String infoType)
	{
		Log.d(TAG, "pageNo" + pageNo + " ,userId: "
				+ userId + " ,infoId: " + infoId + "infoType: " + infoType);
		URLConnectionwrapper.postCommentListData(this, connReceiver, pageNo,
				infoId, infoType, userId);
	}

	private void parseJsonData(String jsonData)
	{
		try
		{
			// The no-data view is hidden first so that it shows only when this reply sets it
			// again.
			noDataLayout.setVisibility(View.GONE);

			Gson gson = new Gson();
			commentlist = gson.fromJson(jsonData, CommentList.class);
			if (commentlist == null)
			{
				noDataLayout.setVisibility(View.VISIBLE);
				Utils.showLongToast(this, "加载数据失败！");
				Log.e(TAG, "onRequestOk(), but commentlist result from JSON is null");
			}
			else
			{
				commentsMore = commentlist.commentList;
				if (commentsMore != null && commentsMore.size() != 0)
				{
					// For example, page 1 with 10 comments replaces the list, and page 2 with 5
					// more makes it 15.
					if (pageNo == 1)
					{
						comments.clear();
					}
					for(Comment c: commentsMore){
						comments.add(c);
					}
					
					// The adapter is rebuilt over the whole accumulated list rather than updated
					// in place.
					adapter = new CommentAdapter(this, comments);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				else
				{
					// An empty page after the first keeps the rows already shown and displays
					// nothing new. Only an empty first page shows the no-data view.
					if (pageNo == 1)
					{
						noDataLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any exception while parsing, including a Gson failure, shows the no-data view and a
			// toast. Rows already in comments are not cleared.
			noDataLayout.setVisibility(View.VISIBLE);
			Utils.showLongToast(this, "评论失败！");
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		goBack();
	}

	private void showDialog(Context context)
	{
		mDialog = new ProgressDialog(context);
		mDialog.setMessage(getResources().getString(R.string.loading));
		mDialog.show();
	}

	private void dissmiss()
	{
		if (mDialog != null && mDialog.isShowing())
		{
			mDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.return_btn:
				goBack();
				break;

			case R.id.submit_btn:
				// Re-requests the page currently held in pageNo.
				submitData();
				break;

			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Consumes the back key so that goBack's slide animation replaces the default
			// handling.
			goBack();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	private void goBack()
	{
		finish();
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Hides the keyboard on every touch when the input method is active, then dispatches the
		// event normally.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                     InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.dispatchTouchEvent(ev);
	}

}
