package com.symerel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.symerel.comm.Utils;
import com.symerel.conn.ConnectionHelper;
import com.symerel.conn.URLConnectionwrapper;
import com.symerel.json.Result;

/**
 * Shows any topic with its comments. A logged-in user comments on it or keeps it as a favourite;
 * a user who is not logged in is sent to LoginActivity. The detail and the comments are handled
 * as in MyTopicDetailManagerActivity, whose delete button the topic_detail layout keeps hidden.
 */
public class TopicDetailActivity extends MyTopicDetailManagerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.favorite_btn).setOnClickListener(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(R.layout.topic_detail);
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId != R.id.submit_topic && viewId != R.id.favorite_btn) {
			super.onClick(view);
			return;
		}
		String userId = ((SymerelApplication) getApplication()).userId;
		if (userId == null) {
			Utils.showLongToast(this, getString(R.string.no_login));
			startActivity(new Intent(this, LoginActivity.class));
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		} else if (viewId == R.id.submit_topic) {
			super.onClick(view);
		} else {
			URLConnectionwrapper.postFavoritesData(this, favoritesReceiver, userId,
					getIntent().getStringExtra("topicId"), "TOPIC");
		}
	}

	private ConnectionHelper.RequestStateReceiver favoritesReceiver = new ConnectionHelper.RequestStateReceiver() {

		@Override
		public void onRequestOk(String result) {
			Result resultInfo = Utils.fromJson(new Gson(), result, Result.class);
			if (resultInfo == null) {
				return;
			}
			// Codes as for a merchant: -999 unknown user, -1 already kept, 0 failed, 1 success.
			switch (resultInfo.result) {
			case -999:
				Utils.showLongToast(TopicDetailActivity.this, "用户不存在，请登录！");
				break;
			case -1:
				Utils.showLongToast(TopicDetailActivity.this, "您已经收藏过该话题！");
				break;
			case 0:
				Utils.showLongToast(TopicDetailActivity.this, "收藏失败！");
				break;
			case 1:
				Utils.showLongToast(TopicDetailActivity.this, "收藏成功！");
				break;
			}
		}

		@Override
		public void onRequestError(String result) {
			Utils.showLongToast(TopicDetailActivity.this, "收藏失败！");
		}
	};
}
