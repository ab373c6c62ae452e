/*
 * Lets the logged-in user change their password. updatePwdRequst reads the three fields and checks
 * them in order: new, old and confirm must not be empty, and new must equal confirm. The first
 * check that fails shows a toast and stops. With a user id in the application, it shows a dialog
 * and posts the user id with the old and new passwords. Without one, it opens LoginActivity. The
 * reply is parsed as a Result whose code decides the outcome: on 1 the new password is stored in
 * preferences and the screen closes, returning result code 4 when the screen was started with id
 * 0.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.symerel.comm.SPreferencesUtils;
import com.symerel.comm.Utils;
import com.symerel.conn.ConnectionHelper;
import com.symerel.conn.URLConnectionwrapper;
import com.symerel.json.Result;

public class UpdatePwdActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "UpdatePwdActivity";
	private ImageView backImg;
	private EditText newPwdEdit;
	private EditText oldPwdEdit;
	private EditText enterPwdEdit;
	private ProgressDialog mDialog;
	private Button updatePwdBtn;
	/**
	 * Kept in a field because the reply handler stores it after success. It holds the text read
	 * when the request was sent, not later edits.
	 */
	private String newPwd;
	private String oldPwd;
	private String enterPwd;
	private String userId;
	/**
	 * Stays -1 unless an "id" extra arrives. Only the value 0 makes a successful change report a
	 * result back to the caller.
	 */
	private int id=-1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_pwd);
		initView();
	}

	private void initView() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("id")) {
			id = bundle.getInt("id");
		}
		backImg = (ImageView) findViewById(R.id.return_btn);
		backImg.setOnClickListener(this);
		newPwdEdit = (EditText) findViewById(R.id.new_pwd);
		oldPwdEdit = (EditText) findViewById(R.id.old_pwd);
		enterPwdEdit = (EditText) findViewById(R.id.enter_pwd);
		updatePwdBtn = (Button) findViewById(R.id.update_pwd_btn);
		updatePwdBtn.setOnClickListener(this);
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

	private ConnectionHelper.RequestStateReceiver connReceiver = new ConnectionHelper.RequestStateReceiver() {

		@Override
		public void onRequestOk(String result) {
			dissmiss();
			// An empty reply only closes the dialog, with no toast, and the screen stays open.
			if (result != null && result.length() > 0) {
				parseJsonData(result);
			}

		}

		@Override
		public void onRequestError(String result) {
			dissmiss();
			Utils.showLongToast(UpdatePwdActivity.this,
					"加载数据失败，请重试！");

		}

	};

	private void postUpdatePwdData(String userId, String oldPassword, String newPassword) {
		URLConnectionwrapper.postUpdatePwdData(this, connReceiver, userId, oldPassword,
				newPassword);

	}

	private void parseJsonData(String jsonData) {
		Log.e(TAG, "jsonData " + jsonData);
		Gson gson = new Gson();
		Result resultInfo = Utils.fromJson(gson, jsonData, Result.class);
		if (resultInfo == null) {
			Utils.showLongToast(this,
					"加载数据失败，请重试！");
			Log.e(TAG,
					"onRequestOk(), but userInfo result from JSON is null");
		} else {
			int result = resultInfo.result;
			// Codes other than 1, 0 and -999 show nothing and leave the screen open.
			switch (result) {
			case 1:
				Utils.showLongToast(this, "密码修改成功！");
				// The locally stored "pwd" value is replaced with the password the server just
				// accepted.
				SPreferencesUtils.saveName(this, "pwd", newPwd);
				Intent intent=new Intent();
				// For id 0 the caller gets result code 4 with id 0 in the data. Any other id
				// finishes without calling setResult, so the caller sees the default cancelled
				// result.
				if (id==0) {
					intent.putExtra("id", 0);
					setResult(4,intent);
				}
				finish();
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
				break;
			case 0:
				Utils.showLongToast(this, "数据库异常！");
				break;
			case -999:
				Utils.showLongToast(this, "账户信息不存在！");
				break;

			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.return_btn:
			goBack();
			break;
		case R.id.update_pwd_btn:
			updatePwdRequst();
			break;
		case R.id.register:
			Intent intent = new Intent();
			intent.setClass(UpdatePwdActivity.this, RegisterFirstActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean exit = false;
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
		InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (m.isActive()) {
			m.hideSoftInputFromWindow(getWindow().getDecorView()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.dispatchTouchEvent(ev);
	}

	private void updatePwdRequst() {
		newPwd = newPwdEdit.getText().toString();
		oldPwd = oldPwdEdit.getText().toString();
		enterPwd = enterPwdEdit.getText().toString();
		// Fields are not trimmed, so a password made only of spaces passes these checks.
		if (newPwd == null || "".equals(newPwd)) {
			Utils.showLongToast(this, "新密码不能为空！");
		} else if (oldPwd == null || "".equals(oldPwd)) {
			Utils.showLongToast(this, "原密码不能为空！");
		} else if (enterPwd == null || "".equals(enterPwd)) {
			Utils.showLongToast(this, "确认新密码不能为空！");
		} else if (newPwd != null && !newPwd.equals(enterPwd)) {
			Utils.showLongToast(this, "新密码和确认新密码不一致！");
		} else {
			userId = ((SymerelApplication) getApplication()).userId;
			// Without a logged-in user, the login screen opens on top while this screen stays in
			// the back stack with its fields filled.
			if (userId == null) {
				Utils.showLongToast(this, getString(R.string.no_login));
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			} else {
				// The dialog is shown only after validation passes, so the receiver's dismiss has
				// one to close.
				showDialog(this);
				postUpdatePwdData(userId, oldPwd, newPwd);
			}

		}
	}
}
