/*
 * Lets the user pick a community from a searchable server list, then stores the choice and opens
 * MainActivity. If a "startedApp" preference exists and no "fromMain" extra was passed, the screen
 * redirects straight to MainActivity. Otherwise the list loads, and "startedApp" is written so
 * later plain launches skip this screen. getData shows a progress dialog and posts the current
 * communityName as the search term, which is empty at first. The reply goes to parseJsonData,
 * which reads it as a list of CommunityInfo and, if that throws, as a Result with a failure code.
 * Tapping a row saves the choice in the application object and in preferences, then moves to
 * MainActivity.
 */
package com.symerel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.symerel.comm.CommunityInfoAdapter;
import com.symerel.comm.SPreferencesUtils;
import com.symerel.comm.Utils;
import com.symerel.conn.ConnectionHelper;
import com.symerel.conn.URLConnectionwrapper;
import com.symerel.json.CommunityInfo;
import com.symerel.json.Result;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

public class CommunityActivity extends Activity implements View.OnClickListener
{

	private static final String TAG = "CommunityActivity";
	private ImageView backImg;
	private RelativeLayout layout;
	private EditText searchEdit;
	private CommunityInfoAdapter adapter;
	private ImageView searchImg;
	private ListView listView;
	/**
	 * communityId is filled only from the application's stored community. communityName is the
	 * search term and stays "" until the search button is used.
	 */
	private String communityId, communityName = "";
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;
	/**
	 * Holds the rows from the latest reply. The item click listener reads from here, so it must
	 * always match what the adapter shows.
	 */
	private ArrayList<CommunityInfo> list = new ArrayList<CommunityInfo>();
	private SymerelApplication application;
	private String fromMain;
	private ProgressDialog mDialog;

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
			}
		}

		@Override
		public void onRequestError(String result)
		{
			Log.d(TAG, "result: " + result);
			dissmiss();
			mPullRefreshScrollView.onRefreshComplete();
			Utils.showLongToast(CommunityActivity.this,
					getString(R.string.get_community_list));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// For example, a returning user launching normally has "startedApp" set to "1" and no
		// "fromMain" extra, so they are redirected. Opening this screen with a "fromMain" extra
		// always shows the list.
		String startedApp = SPreferencesUtils.getName(this, "startedApp");
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("fromMain"))
		{
			fromMain = bundle.getString("fromMain");
		}
		if (startedApp != null && fromMain == null)
		{
			// 已进入过主界面
			Intent intent = new Intent();
			intent.putExtra("startedApp", startedApp);
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			// finish removes this screen so that back from MainActivity does not return to it.
			finish();
		}
		else
		{
			setContentView(R.layout.community);
			initView();
		}
	}

	private void initView()
	{
		application = (SymerelApplication) getApplication();

		// Written as soon as the list screen is built, before any community is picked. The next
		// plain launch therefore redirects even if no choice was made.
		SPreferencesUtils.saveName(this, "startedApp", "1");

		layout = (RelativeLayout) findViewById(R.id.community_layout);
		backImg = (ImageView) findViewById(R.id.return_btn);
		searchEdit = (EditText) findViewById(R.id.search_editText);
		searchImg = (ImageView) findViewById(R.id.search_btn);
		listView = (ListView) findViewById(R.id.search_listview);
		listView.setOnItemClickListener(locationListener);
		if (application != null)
		{
			CommunityInfo info = application.communityInfo;
			if (info != null)
			{
				communityId = info.id;
			}
			else
			{
				// With no community chosen yet, the return button is hidden, which leaves picking
				// a row as the way forward.
				backImg.setVisibility(View.GONE);
			}
		}

		searchImg.setOnClickListener(this);
		backImg.setOnClickListener(this);
		adapter = new CommunityInfoAdapter(CommunityActivity.this, list);
		listView.setAdapter(adapter);

		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>()
				{

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView)
					{
						getData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView)
					{
						// The list is not paged, so pull-up only ends the refresh animation.
						mPullRefreshScrollView.onRefreshComplete();
					}
				});

		getData();
	}

	private void getData()
	{
		showDialog(this);
		postCommunityData(communityName);
	}

	private void postCommunityData(String communityName)
	{
		URLConnectionwrapper.postCommunityData(this, connReceiver,
				communityName);
	}

	private void parseJsonData(String jsonData)
	{
		Log.d(TAG, "json: " + jsonData);
		Gson gson = new Gson();
		// The old rows are cleared before parsing, so a reply that fails to parse leaves the list
		// empty.
		list.clear();
		// The adapter shows list, so it must know that the old rows are gone.
		adapter.notifyDataSetChanged();
		try
		{
			// This assigns a new object to list rather than filling the old one, which is why the
			// adapter is rebuilt below.
			list = gson.fromJson(jsonData,
					new TypeToken<List<CommunityInfo>>()
					{
					}.getType());
			if (list == null)
			{
				Log.e(TAG, "onRequestOk(), but mLocationInfo result from JSON is null");
			}
			else
			{
				// 显示搜到的小区地址
				adapter = new CommunityInfoAdapter(CommunityActivity.this, list);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}
		catch (Exception e)
		{
			// The fallback handles a reply that is not a list of CommunityInfo. If that reply is a
			// Result with code 0, a failure toast is shown; any other code is silent.
			Result result = Utils.fromJson(gson, jsonData, Result.class);
			if (result == null)
			{
				Log.e(TAG, "onRequestOk(), but reportObjInfos result from JSON is null");
			}
			else
			{
				if (result.result == 0)
				{
					Log.e(TAG, "result from JSON is " + result.result);
					Utils.showLongToast(CommunityActivity.this,
							getString(R.string.get_community_list));
				}
			}
		}
	}

	AdapterView.OnItemClickListener locationListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{


			// The row id, not the position, is used as the index into list.
			if (id != -1)
			{
				
				Intent intent = new Intent();
				CommunityInfo info = list.get((int)id);
				if (application != null)
				{
					// Stored in the application object so that a later visit to this screen finds
					// a chosen community and keeps the return button.
					application.communityInfo = info;
				}
				// The id and name are persisted under fixed preference keys so that the choice
				// outlives the process.
				SPreferencesUtils.saveName(CommunityActivity.this,
						"communityId", info.id);
				SPreferencesUtils.saveName(CommunityActivity.this,
						"communityName", info.name);
				intent.setClass(CommunityActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
		}
	};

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

			case R.id.search_btn:
				// The trimmed search text becomes the new communityName, and later pull-downs
				// reuse it.
				communityName = searchEdit.getText().toString().trim();
				getData();
				break;

			default:
				break;
		}
	}

	/**
	 * Leaving this screen by back or return always opens MainActivity rather than simply
	 * finishing.
	 */
	private void goBack()
	{
		Intent intent = new Intent();
		intent.setClass(CommunityActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

}
