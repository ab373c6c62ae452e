/*
 * Collects an account and phone number, checks that neither is empty, shows a progress dialog and
 * posts both through URLConnectionwrapper. The reply comes back to connReceiver, which closes the
 * dialog and passes any non-empty body to parseJsonData. That parser maps the numeric result code
 * to a toast. Only on code 1 does it close the screen, and then it sets result code 3 with an id
 * extra of 0 when the caller passed id 0. Touching anywhere hides the soft keyboard, and both the
 * back key and the return image finish with the same slide animation.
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
import com.symerel.comm.Utils;
import com.symerel.conn.ConnectionHelper;
import com.symerel.conn.URLConnectionwrapper;
import com.symerel.json.Result;

public class ForgetPwdActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "ForgetPwdActivity";

    private ImageView backImg;
    private EditText registerAccountEdit, registerTelEdit;
    private Button findPwdBtn;
    private ProgressDialog mDialog;

    private String registerAccount, registerTel;
    /**
     * Stays -1 unless the launching intent carries an "id" extra; only the value 0 makes a
     * successful reset report a result back to the caller.
     */
    private int id = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_pwd);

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

        registerAccountEdit = (EditText) findViewById(R.id.regesiter_account);
        registerTelEdit = (EditText) findViewById(R.id.regesiter_tel);
        findPwdBtn = (Button) findViewById(R.id.find_pwd_btn);

        findPwdBtn.setOnClickListener(this);

    }

    /**
     * A new dialog is built on each call and kept in mDialog so dissmiss can close it from the
     * request callbacks.
     */
    private void showDialog(Context context) {

        mDialog = new ProgressDialog(context);
        mDialog.setMessage(getResources().getString(R.string.loading));
        mDialog.show();
    }

    /**
     * Guards against a null dialog or one already closed, so the callbacks may call it whether or
     * not a dialog is up.
     */
    private void dissmiss() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }

    private void postFindPwdData(String account, String phone) {
        URLConnectionwrapper.postFindPwdData(this, connReceiver, account, phone);
    }

    /**
     * Both paths close the progress dialog first, so it does not stay up after a reply or a
     * failure.
     */
    private ConnectionHelper.RequestStateReceiver connReceiver = new ConnectionHelper.RequestStateReceiver() {
        @Override
        public void onRequestOk(String result) {
            dissmiss();
            // A null or empty body is dropped silently: the dialog closes but no toast appears.
            if (result != null && result.length() > 0) {
                parseJsonData(result);
            }

        }

        @Override
        public void onRequestError(String result) {
            dissmiss();
            Utils.showLongToast(ForgetPwdActivity.this, "加载数据失败，请重试！");

        }
    };

    private void parseJsonData(String jsonData) {

        Log.e(TAG, "jsonData " + jsonData);

        Gson gson = new Gson();
        // A null from Utils.fromJson, when the body cannot be read as a Result, takes the
        // error-toast branch below.
        Result resultInfo = Utils.fromJson(gson, jsonData, Result.class);

        if (resultInfo == null) {
            Utils.showLongToast(ForgetPwdActivity.this, "加载数据失败，请重试！");
            Log.e(TAG, "onRequestOk(), but userInfo result from JSON is null");
        } else {

            // Codes -5, 0 and -999 show a toast and leave the screen open so the user can retry; a
            // code not listed here ends the switch with no feedback.
            switch (resultInfo.result) {
                case -5: {
                    Utils.showLongToast(ForgetPwdActivity.this, "短信发送异常！");
                    return;
                }
                case 1: {
                    Utils.showLongToast(ForgetPwdActivity.this, "密码找回成功，已经将新密码通过短信方式发送到您的手机上！");
                    Intent intent = new Intent();
                    // For example, when launched with id 0 the caller receives result code 3 and
                    // an id extra of 0; when launched without the extra, id stays -1 and no result
                    // is set before finishing.
                    if (id == 0) {
                        intent.putExtra("id", 0);
                        ForgetPwdActivity.this.setResult(3, intent);
                    }
                    finish();
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    break;
                }

                case 0: {
                    Utils.showLongToast(ForgetPwdActivity.this, "数据库异常！");
                    return;
                }
                case -999: {
                    Utils.showLongToast(ForgetPwdActivity.this, "输入的账号和手机信息不正确！");
                    return;
                }
            }

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_btn:
                goBack();
                break;

            case R.id.find_pwd_btn:
                findPwdRequst();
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
        // The back key is consumed here and routed through goBack, so leaving uses the same slide
        // animation as the return image.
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
        // Runs before every touch reaches the views, so a tap anywhere, including on the input
        // fields, first hides the keyboard.
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void findPwdRequst() {
        registerAccount = registerAccountEdit.getText().toString();
        registerTel = registerTelEdit.getText().toString();

        // Only an exactly empty string is rejected; input made only of spaces passes and is sent.
        if (registerAccount == null || "".equals(registerAccount)) {
            Utils.showLongToast(this, "注册帐号不能为空！");
            return;
        }

        if (registerTel == null || "".equals(registerTel)) {
            Utils.showLongToast(this, "注册手机号码不能为空！");
            return;
        }

        // The dialog is shown before posting so that it is already up when the callback's dissmiss
        // runs.
        showDialog(this);
        postFindPwdData(registerAccount, registerTel);
    }

}
