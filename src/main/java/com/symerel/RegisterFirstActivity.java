/*
 * First step of registration: it checks the phone number typed in, asks the server to send an SMS
 * verification code, and then passes the number and the code the user enters to
 * RegisterSecondActivity. A code request shows a progress dialog. connReceiver closes that dialog
 * when the request finishes, and on success parseJsonData turns the reply into a toast. Both the
 * back key and the back image lead to LoginActivity. Every touch on the screen hides the soft
 * keyboard.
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.symerel.comm.Utils;
import com.symerel.conn.ConnectionHelper;
import com.symerel.conn.URLConnectionwrapper;
import com.symerel.json.Result;

public class RegisterFirstActivity extends Activity implements View.OnClickListener{
    private static final String TAG = "RegisterFirstActivity";
    private EditText numEdit ;
    private EditText idCodeEdit ;
    private TextView nextStepBtn ;
    private Button getIdCodeBtn ;
    private ImageView backImg ;
    
    private String phoneNum;
    private ProgressDialog mDialog;
    
    /**
     * Callbacks for the code request. Both paths close the progress dialog first so it does not
     * stay on screen. A null or empty reply ends there with no message.
     */
    private ConnectionHelper.RequestStateReceiver connReceiver = new ConnectionHelper.RequestStateReceiver() {
        @Override
        public void onRequestOk(String result) {
            dissmiss();
            if(result == null || result.length() <= 0){
                return;
            }
            parseJsonData(result) ;
        }
        @Override
        public void onRequestError(String result) {
            dissmiss();
            // On a failed request the user is prompted to ask for the code again.
            Utils.showLongToast(RegisterFirstActivity.this, "请重新获取验证码！");
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        initView() ;
    }
    
    /**
     * Runs after setContentView, because findViewById only finds views in the inflated layout. All
     * three clickable views share onClick, which tells them apart by id.
     */
    private void initView(){
        numEdit = (EditText)findViewById(R.id.input) ;
        idCodeEdit = (EditText)findViewById(R.id.id_code) ;
        nextStepBtn = (TextView)findViewById(R.id.next_step) ;
        getIdCodeBtn = (Button)findViewById(R.id.get_idcode) ;
        backImg = (ImageView)findViewById(R.id.return_btn) ;
        
        backImg.setOnClickListener(this);
        nextStepBtn.setOnClickListener(this);
        getIdCodeBtn.setOnClickListener(this);
    }
    
    //重写按键响应，KEYCODE_BACK是返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {  
        // Returning true consumes the back key, so the default finish does not run and goBack
        // decides where to go instead.
        if(keyCode == KeyEvent.KEYCODE_BACK ){
            goBack() ;
            return true ;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * LoginActivity is started explicitly and this screen finished, rather than returning through
     * the back stack. The slide animation is set after finish so it applies to this transition.
     */
    private void goBack(){
        Intent intent = new Intent() ;
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
        this.finish() ;
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
    
    /**
     * A new ProgressDialog is made on every call and mDialog keeps only the latest one, so
     * dissmiss can close only that one.
     */
    private void showDialog(Context context) {
        mDialog = new ProgressDialog(context);
        mDialog.setMessage(getResources().getString(R.string.loading));
        mDialog.show();
    }

    /**
     * The null check covers a call before any dialog exists. The isShowing check skips a dialog
     * that is already closed.
     */
    private void dissmiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
    
    private void postIdCodeData(String phone){
        URLConnectionwrapper.postSeccodeData(this, connReceiver, phone) ;
    }
    
    /**
     * Only two result codes produce a message: 1 (code sent) and -1 (send failed). Any other code
     * shows nothing. A reply that cannot be turned into a Result shows the failure toast and is
     * logged.
     */
    private void parseJsonData(String jsonData){
        Gson gson = new Gson(); 
        Result resultInfo=Utils.fromJson(gson, jsonData, Result.class);
        if(resultInfo == null){
            Utils.showLongToast(this, "短信验证码发送失败，请重试！");
            Log.e(TAG, "onRequestOk(), but resultInfo result from JSON is null");
            return;
        }
        int result = resultInfo.result;
        
        switch(result){
        case 1://短信验证码发送成功！
            Utils.showLongToast(this, "短信验证码发送成功！");
            break;
        case -1:
            Utils.showLongToast(this, "短信验证码发送失败，请重试！");
        }
        
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.return_btn :
            goBack() ;
            break ;
        case R.id.next_step :
            nextStep();
            break ;
        case R.id.get_idcode :
            getIdCode();
            break ;
        }
    }
    
    /**
     * The phone number must be non-empty and exactly 11 characters after trimming, and only its
     * length is checked. For example, " 1380013800 " trims to 10 characters and is rejected. The
     * code is only checked for being non-empty; it is checked only later, when the second screen
     * sends it to the server.
     */
    private void nextStep(){
        phoneNum = numEdit.getText().toString().trim();
        if(phoneNum == null || "".equals(phoneNum)){
            Toast.makeText(this, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
        }else if(phoneNum != null && phoneNum.length() != 11){
            Toast.makeText(this, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
        }else{
            String idCode = idCodeEdit.getText().toString().trim();
            if(idCode == null  || "".equals(idCode)){
                Toast.makeText(this, "请输入收到的验证码！", Toast.LENGTH_SHORT).show();
                return ;
            }
            Intent intent = new Intent();
            // The extra keys "idCode" and "phoneNum" must match the keys RegisterSecondActivity
            // reads in initView.
            intent.putExtra("idCode", idCode);
            intent.putExtra("phoneNum", phoneNum);
            intent.setClass(this, RegisterSecondActivity.class);
            startActivity(intent);
            this.finish() ;
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }
    
    //点击屏幕取消软键盘
    @Override  
    public boolean dispatchTouchEvent(MotionEvent ev) {
            // Runs before every touch is delivered, so any tap hides the keyboard. The touch is
            // still passed on to super, so clicks keep working.
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);    
            }
            return super.dispatchTouchEvent(ev);
    }
    
    /**
     * Applies the same phone-number checks as nextStep. The dialog is shown before the request
     * starts and is closed in connReceiver.
     */
    private void getIdCode(){
        phoneNum = numEdit.getText().toString().trim();
        if(phoneNum == null || "".equals(phoneNum)){
            Toast.makeText(this, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
        }else if(phoneNum != null && phoneNum.length() != 11){
            Toast.makeText(this, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
        }else{
            showDialog(this);
            postIdCodeData(phoneNum);
        }
    }
    
}
