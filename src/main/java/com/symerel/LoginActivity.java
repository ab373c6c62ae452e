/*
 * Takes an account and password, pre-filled from values saved through SPreferencesUtils, posts
 * them through URLConnectionwrapper and shows a progress dialog until connReceiver gets the reply.
 * parseJsonData first reads the body as UserInfo. A non-null nickname means success: the user id
 * goes to SymerelApplication, and the account, password, nickname and user id are saved before the
 * screen closes. A null nickname makes it re-read the body as Result and show a toast by code. The
 * register link opens RegisterFirstActivity and finishes this screen.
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.symerel.comm.SPreferencesUtils;
import com.symerel.comm.Utils;
import com.symerel.conn.ConnectionHelper;
import com.symerel.conn.URLConnectionwrapper;
import com.symerel.json.Result;
import com.symerel.json.UserInfo;

public class LoginActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "LoginActivity";

    private ImageView backImg;
    private EditText userNameEdit, pwdEdit;
    private Button loginBtn;
    private TextView registerBtn;
    private ProgressDialog mDialog;

    /**
     * Holds the most recently parsed reply; each response overwrites it.
     */
    private UserInfo userInfo;
    /**
     * Set by loginRequst from the fields; on success parseJsonData saves exactly these values, not
     * the current field contents.
     */
    private String userName, pwd;

    /**
     * Stays -1 unless the launching intent carries an "id" extra; only 0 makes a successful login
     * set a result for the caller.
     */
    private int id = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        initView();
    }

    private void initView() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("id")) {
                id = bundle.getInt("id");
            }
        }

        backImg = (ImageView) findViewById(R.id.return_btn);
        backImg.setOnClickListener(this);

        userNameEdit = (EditText) findViewById(R.id.account);
        pwdEdit = (EditText) findViewById(R.id.pwd);

        loginBtn = (Button) findViewById(R.id.login_view);
        registerBtn = (TextView) findViewById(R.id.register);

        // getName may return null when nothing was saved, so each field is filled only when a
        // value exists.
        String userName = SPreferencesUtils.getName(this, "userName");
        String password = SPreferencesUtils.getName(this, "pwd");

        if (userName != null) {
            userNameEdit.setText(userName);
        }

        if (password != null) {
            pwdEdit.setText(password);
        }

        loginBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
    }

    private void showDialog(Context context) {

        mDialog = new ProgressDialog(context);
        mDialog.setMessage(getResources().getString(R.string.login_loading));
        mDialog.show();
    }

    private void dissmiss() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }

    private void postLoginData(String name, String pwd) {

        URLConnectionwrapper.postLoginData(this, connReceiver, name, pwd);

    }

    private ConnectionHelper.RequestStateReceiver connReceiver = new ConnectionHelper.RequestStateReceiver() {
        @Override
        public void onRequestOk(String result) {
            dissmiss();
            // A null or empty body closes the dialog but shows no message.
            if (result != null && result.length() > 0) {
                parseJsonData(result);
            }
        }

        @Override
        public void onRequestError(String result) {
            dissmiss();

            Utils.showLongToast(LoginActivity.this, "登录失败！");

        }
    };

    /**
     * Only id 0 sets result code 1 with an id extra of 0; any other id finishes without calling
     * setResult.
     */
    private void doUserInfoData() {
        Intent intent = new Intent();

        if (id == 0) {
            intent.putExtra("id", 0);
            LoginActivity.this.setResult(1, intent);
        }

        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

    }

    private void parseJsonData(String jsonData) {

        Gson gson = new Gson();
        // The same body is parsed twice, as UserInfo here and as Result below; a null nickname is
        // what separates a failure reply from a user record.
        userInfo = Utils.fromJson(gson, jsonData, UserInfo.class);

        if (userInfo == null) {
            Utils.showLongToast(LoginActivity.this, "登录失败！");
            Log.e(TAG, "onRequestOk(), but userInfo result from JSON is null");
        } else {
            Log.e(TAG, "jsonData " + jsonData);
            if (userInfo.nickname == null) {
                // Codes 0 and -1 each show their own toast; any other code returns with no message
                // and the screen stays open.
                Result resultInfo = gson.fromJson(jsonData, Result.class);
                if (resultInfo == null) {
                    Utils.showLongToast(LoginActivity.this, "登录失败！");
                    return;
                } else {
                    switch (resultInfo.result) {
                        case 0: {
                            Utils.showLongToast(LoginActivity.this, "数据库连接失败！");
                            return;
                        }
                            
                        case -1: {
                            Utils.showLongToast(LoginActivity.this, "账号或者密码错误！");
                            return;
                        }

                    }
                    
                }
            } else {
                
                // The user id is kept on the Application so other screens can read it;
                // SymerelApplication also reloads it at startup from the "userId" key saved below.
                SymerelApplication appl = (SymerelApplication) getApplication();
                appl.userId = userInfo.userId;

                // "userName" and "pwd" are the keys initView reads to pre-fill the form the next
                // time this screen opens.
                SPreferencesUtils.saveName(this, "userName", userName);
                SPreferencesUtils.saveName(this, "pwd", pwd);
                SPreferencesUtils.saveName(this, "nickname", userInfo.nickname);

                SPreferencesUtils.saveName(this, "userId", userInfo.userId);

                doUserInfoData();
            }

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.return_btn:
            goBack();
            break;

        case R.id.login_view:
            loginRequst();
            break;
        case R.id.register: {
            Intent intent = new Intent();
            intent.setClass(this, RegisterFirstActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            break;
        }
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed through goBack, so leaving always uses the slide
        // animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void goBack() {
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before every touch reaches the views, so any tap first hides the keyboard.
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void loginRequst() {

        userName = userNameEdit.getText().toString();
        pwd = pwdEdit.getText().toString();

        // Only an exactly empty string is rejected; input made only of spaces is still sent.
        if (userName == null || "".equals(userName)) {
            Utils.showLongToast(this, "请输入帐号！");
            return;
        }

        if (pwd == null || "".equals(pwd)) {
            Utils.showLongToast(this, "请输入密码！");
            return;
        }

        // The dialog is shown before posting so that the callback's dissmiss finds it up.
        showDialog(this);

        postLoginData(userName, pwd);
    }

}
