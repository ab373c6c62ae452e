/*
 * Collects a title and content from the user, posts them as feedback through URLConnectionwrapper
 * and reports the server's answer in toasts. A click on the submit view runs submitData, which
 * checks login and input, shows a progress dialog and starts the request with connReceiver as its
 * callback. The receiver closes the dialog and passes a non-empty body to parseJsonData, which
 * closes the screen only on a success code. Back navigation goes through goBack, which finishes
 * with a slide animation.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.symerel.comm.Utils;
import com.symerel.conn.ConnectionHelper;
import com.symerel.conn.URLConnectionwrapper;
import com.symerel.json.Result;

public class OpinionActivity extends Activity implements View.OnClickListener{
    private static final String TAG = "OpinionActivity";
    private ImageView backImg;
    private TextView submitBtn;
    private EditText titleEdit;
    private EditText contentEdit;
    private ProgressDialog mDialog;
    /**
     * Read from the application object at each submit, so a login made after this screen opened is
     * picked up.
     */
    private String userId;
    private String title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.opinion);
        initView();
    }

    private void initView(){
        backImg = (ImageView) findViewById(R.id.return_btn);
        backImg.setOnClickListener(this);
        titleEdit = (EditText) findViewById(R.id.title);
        contentEdit = (EditText) findViewById(R.id.content);
        submitBtn = (TextView) findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(this);
    }

    private void submitData(){
        userId = ((SymerelApplication)getApplication()).userId;
        // A null id means no user is logged in: a toast is shown and LoginActivity is opened on
        // top, without finishing this screen, so the typed text stays.
        if(userId==null){
            Utils.showLongToast(this, getString(R.string.no_login));
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }else{
            // Content is checked before the title, so when both are empty only the content message
            // appears; trim makes whitespace-only input count as empty.
            String content = contentEdit.getText().toString().trim();
            if(content==null || "".equals(content)){
                Utils.showLongToast(this, getString(R.string.content_no));
                return ;
            }
            title = titleEdit.getText().toString().trim();
            if(title==null || "".equals(title)){
                Utils.showLongToast(this, getString(R.string.title_no));
                return ;
            }
            // The dialog is shown before the request starts and stays up until connReceiver gets
            // one of its two callbacks.
            showDialog(this);
            postOpinionData(userId, title, content);
        }
    }

    private void postOpinionData(String userId, String title, String content){
        URLConnectionwrapper.postOpinionData(this, connReceiver, userId, title, content);
    }

    /**
     * Result codes: 1 shows success and closes the screen, 0 shows failure, -999 asks the user to
     * log in; any other code shows nothing and leaves the screen open. A null parse result is
     * reported as a failure.
     */
    private void parseJsonData(String jsonData) {
        Gson gson = new Gson();
        Result resultInfo = Utils.fromJson(gson, jsonData, Result.class);
        if(resultInfo == null) {
            Utils.showLongToast(this, "提交失败！");
            Log.e(TAG, "onRequestOk(), but userInfo result from JSON is null");
            return;
        }
        switch (resultInfo.result) {
            case 1:
                Utils.showLongToast(this, "提交成功！");
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case 0:
                Utils.showLongToast(this, "提交失败！");
                break;
            case -999:
                Utils.showLongToast(this, "用户不存在，请登录！");
                break;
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
    
    /**
     * Both callbacks dismiss the dialog first so it does not outlive the request; a success
     * callback with a null or empty body closes the dialog and does nothing else.
     */
    private ConnectionHelper.RequestStateReceiver connReceiver = new ConnectionHelper.RequestStateReceiver() {

        @Override
        public void onRequestOk(String result) {
            dissmiss();
            if (result != null && result.length() > 0) {
                parseJsonData(result);
                Log.d(TAG, "json: " + result);
            }

        }

        @Override
        public void onRequestError(String result) {
            dissmiss();
            Utils.showLongToast(OpinionActivity.this, "加载数据失败！");
        }

    };

    @Override
    public void onClick(View v) {
        switch(v.getId()){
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
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goBack() {
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    // Hide the soft keyboard on any touch
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	// Runs before each touch reaches a view; when the input method is active the keyboard is
    	// hidden, then the event is passed on unchanged so clicks still work.
    	InputMethodManager m = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
    	if(m.isActive()){
    		m.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    	}
    	return super.dispatchTouchEvent(ev);
    }
}
