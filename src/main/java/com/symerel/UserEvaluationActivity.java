/*
 * Lets the logged-in user post a text comment on an item whose id and type arrive as the "infoId"
 * and "infoType" extras; the type defaults to "MERCHANT". The submit button runs submitData, which
 * reads the user id from the application, rejects blank text, shows a dialog and posts the
 * comment. Without a user id it opens LoginActivity instead. The receiver closes the dialog and
 * parses the reply as a Result: 1 closes the screen, while -999 and -1 show a message and keep the
 * typed text for another try.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.symerel.comm.ServiceListAdapter;
import com.symerel.comm.Utils;
import com.symerel.conn.ConnectionHelper;
import com.symerel.conn.URLConnectionwrapper;
import com.symerel.json.Merchant;
import com.symerel.json.Result;
import com.symerel.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class UserEvaluationActivity extends Activity implements View.OnClickListener {
	private ImageView backImg;
	private ProgressDialog mDialog;
	private List<Merchant> merchantList;
	private ServiceListAdapter adapter;
	private PullToRefreshListView listView;
	private TextView submitBtn;
	private EditText contentEdit;
	/**
	 * Stays null when the "infoId" extra is missing and is passed to the request unchanged.
	 */
	private String infoId;
	private String infoType = "MERCHANT";
	private String userId;
	private static final String TAG = "UserEvaluationActivity";
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_evaluation);
		initView();
	}

	private void initView() {
		backImg = (ImageView) findViewById(R.id.return_btn);
		backImg.setOnClickListener(this);
		contentEdit = (EditText) findViewById(R.id.content);
		submitBtn = (TextView) findViewById(R.id.submit_btn);
		submitBtn.setOnClickListener(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("infoId")) {
			infoId = bundle.getString("infoId");
		}
		if (bundle != null && bundle.containsKey("infoType")) {
			infoType = bundle.getString("infoType");
		}
	}

	/**
	 * Dials the contacts value of the merchant at the tapped position with ACTION_CALL, which
	 * places the call directly instead of opening the dialer.
	 */
	ServiceListAdapter.ServiceTelListener listener = new ServiceListAdapter.ServiceTelListener() {

		@Override
		public void onIconClick(int position) {
			String phone =merchantList.get(position).contacts;
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ phone));
			startActivity(intent);
		}
	};

	private void submitData() {
		userId = ((SymerelApplication) getApplication()).userId;
		if (userId != null) {
			// The text is trimmed first, so input made only of spaces counts as empty and is
			// rejected with the content_no message.
			String content=contentEdit.getText().toString().trim();
			if (content==null||"".equals(content)) {
				Utils.showLongToast(this, getString(R.string.content_no));
				return;
			}
			showDialog(this);
			postCommentData(userId,infoId,infoType,content);
		} else {
			// Without a logged-in user, the login screen opens on top and this screen keeps the
			// typed comment.
			Utils.showLongToast(this, getString(R.string.no_login));
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		}
	}

	private void postCommentData(String userId, String infoId,
			String infoType, String content) {
		URLConnectionwrapper.postCommentData(this, connReceiver, userId,
				infoId, infoType, content);

	}

	private ConnectionHelper.RequestStateReceiver connReceiver = new ConnectionHelper.RequestStateReceiver() {

		@Override
		public void onRequestOk(String result) {
			dissmiss();
			// An empty reply closes the dialog silently, and the comment text stays for resending.
			if (result != null && result.length() > 0) {
				parseJsonData(result);
				Log.d(TAG,"json: "+ result);
			}

		}

		@Override
		public void onRequestError(String result) {
			dissmiss();
			Utils.showLongToast(UserEvaluationActivity.this, "加载数据失败！");

		}

	};

	private void parseJsonData(String jsonData) {
		Gson gson = new Gson();
		Result resultInfo = Utils.fromJson(gson, jsonData, Result.class);
		if (resultInfo == null) {
			Utils.showLongToast(this, "评论失败！");
			Log.e(TAG,
					"onRequestOk(), but userInfo result from JSON is null");
		} else {
			int result = resultInfo.result;
			// Any code other than 1, -999 and -1 is ignored, leaving the screen open with no
			// message.
			switch (result) {
			case 1:
				Utils.showLongToast(this, "评论成功！");
				finish();
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
				break;
			case -999:
				Utils.showLongToast(this, "用户不存在，请登录！");
				break;
			case -1:
				Utils.showLongToast(this, "评论失败！");
				break;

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
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.return_btn:
			goBack();
			break;
		case R.id.submit_btn:
			submitData();
			break;

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean exit = false;
		// Back is consumed here and closes the screen with the same slide animation as the return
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
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any touch hides the soft keyboard when an input method is active, then dispatches the
		// event as usual.
		InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (m.isActive()) {
			m.hideSoftInputFromWindow(getWindow().getDecorView()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.dispatchTouchEvent(ev);
	}
}
