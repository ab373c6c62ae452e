/*
 * Second step of registration: it takes the phone number and SMS code passed in as extras,
 * collects a nickname, account and password, and sends them with the application's community id as
 * one request. The reply is first read as UserInfo, and a non-null userId counts as success. On
 * success the user id is kept on the application, the entered details are saved through
 * SPreferencesUtils, and MainActivity opens with the returned communityId. Any other reply is read
 * again as a Result, and its error code picks a toast. Going back opens RegisterFirstActivity.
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.symerel.comm.SPreferencesUtils;
import com.symerel.comm.Utils;
import com.symerel.conn.ConnectionHelper;
import com.symerel.conn.URLConnectionwrapper;
import com.symerel.json.CommunityInfo;
import com.symerel.json.Result;
import com.symerel.json.UserInfo;

public class RegisterSecondActivity extends Activity implements View.OnClickListener{
    private static final String TAG = "RegisterSecondActivity";
    private ImageView backImg ;
    private TextView enterBtn ;
    private EditText nickNameEdit ;
    private EditText accountEdit ;
    private EditText pwdEdit ;
    
    /**
     * Filled from the intent extras in initView. They stay null when the extras are missing, and
     * null is then sent in the request.
     */
    private String idCode ;
    private String phoneNum ;
    
    /**
     * Set by registerRequst and read again in parseJsonData when saving preferences. The saved
     * values are therefore whatever was entered when the request was sent.
     */
    private String nickName ;
    private String account ;
    private String pwd ;
    
    private ProgressDialog mDialog;
    
    /**
     * Same shape as the first screen's receiver. The dialog is closed on both paths, and an empty
     * reply is ignored.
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
            Utils.showLongToast(RegisterSecondActivity.this, "请重新获取验证码！");
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_second);
        initView() ;
    }
    
    private void initView(){
        backImg = (ImageView)findViewById(R.id.return_btn) ;
        backImg.setOnClickListener(this);
        nickNameEdit = (EditText)findViewById(R.id.nickname_edit) ;
        accountEdit = (EditText)findViewById(R.id.account_edit) ;
        pwdEdit = (EditText)findViewById(R.id.pwd_edit) ;
        enterBtn = (TextView)findViewById(R.id.enter_register) ;
        enterBtn.setOnClickListener(this);
        
        // getExtras returns null when the intent has no extras, hence the null checks before
        // reading each key.
        Bundle bundle = getIntent().getExtras() ;
        if(bundle!=null &&bundle.containsKey("phoneNum") ){
            phoneNum = bundle.getString("phoneNum") ;
        }
        if(bundle!=null &&bundle.containsKey("idCode") ){
            idCode = bundle.getString("idCode") ;
        }
        
    }
    
    private void showDialog(Context context) {
        mDialog = new ProgressDialog(context);
        mDialog.setMessage(getResources().getString(R.string.loading));  //loading...
        mDialog.show();
    }

    private void dissmiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
    
    private void postRegisterData(String account, String password, String communityId, 
            String phone, String seccode, String nickname){
        // The SMS code goes to the seccode parameter and the community id may be null.
        URLConnectionwrapper.postRegisterData(this, connReceiver, account, password, communityId, 
                phone, seccode, nickname) ;
    }
    
    private void registerSuccess(){
        Intent intent = new Intent() ;
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        this.finish() ;
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
    /**
     * Parsing happens in two stages: first as UserInfo to detect success, then, if there is no
     * userId, as Result to read the error code.
     */
    private void parseJsonData(String jsonData){
        Log.e(TAG,"jsonData "+jsonData);
        Gson gson = new Gson() ; 
        Result resultInfo ;
        try{
        UserInfo userInfo=gson.fromJson(jsonData, UserInfo.class);
        if(userInfo == null){
            Utils.showLongToast(this, "注册失败！");
            Log.e(TAG, "onRequestOk(), but userInfo result from JSON is null");
            return;
        }
        // A userId in the reply is the only success marker. A reply carrying only a result code
        // parses with userId null and falls through to the Result parse below.
        if(userInfo.userId != null){
            Utils.showLongToast(this, "注册成功！");
            SymerelApplication application = (SymerelApplication)getApplication() ;
            application.userId = userInfo.userId ;
            // Account, password and nickname come from the fields set in registerRequst; only
            // userId comes from the reply.
            SPreferencesUtils.saveName(this, "userName", account);
            SPreferencesUtils.saveName(this, "pwd", pwd);
            SPreferencesUtils.saveName(this, "nickname", nickName);
            SPreferencesUtils.saveName(this, "userId", userInfo.userId);
            
            Intent intent = new Intent() ;
            // communityId is taken from the reply and is null if the reply has none.
            intent.putExtra("communityId", userInfo.communityId);
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
            this.finish() ;
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            return; 
        }
        // The same JSON text is parsed again, this time reading only the result code.
        resultInfo=gson.fromJson(jsonData, Result.class);
        
        if(resultInfo == null){
            Utils.showLongToast(this, "注册失败！");
            Log.e(TAG, "onRequestOk(), but userInfo result from JSON is null");
            return;
        }
        
        int result = resultInfo.result ;
        
        // Codes 0 and -1 to -4 each map to a message: processing error, code expired, wrong code,
        // phone already registered, account name taken. Any other value shows nothing.
        switch(result){
        case 0:
            Utils.showLongToast(this, "数据处理异常！");
            break ;
        case -1:
            Utils.showLongToast(this, "短信验证码已经过期，请重发！");
            break ;
        case -2 :
            Utils.showLongToast(this, "短信验证码输入错误！");
            break ;
        case -3 :
            Utils.showLongToast(this, "该手机号已经注册过！");
            break ;
        case -4 :
            Utils.showLongToast(this, "账户名已经存在！");
            break ;
        }
        
        }catch(Exception e){
            // Any exception in the try block, such as Gson failing on malformed JSON, leads here.
            // The text is parsed again through Utils.fromJson and mapped to the same messages as
            // above.
            resultInfo=Utils.fromJson(gson, jsonData, Result.class);
            if(resultInfo == null){
                Utils.showLongToast(this, "注册失败！");
                Log.e(TAG, "onRequestOk(), but userInfo result from JSON is null");
                return;
            }
            
            int result = resultInfo.result ;
            
            switch(result){
            case 0:
                Utils.showLongToast(this, "数据处理异常！");
                break ;
            case -1:
                Utils.showLongToast(this, "短信验证码已经过期，请重发！");
                break ;
            case -2 :
                Utils.showLongToast(this, "短信验证码输入错误！");
                break ;
            case -3 :
                Utils.showLongToast(this, "该手机号已经注册过！");
                break ;
            case -4 :
                Utils.showLongToast(this, "账户名已经存在！");
                break ;
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.return_btn :
            goBack() ;
            break ;
        case R.id.enter_register :
            registerRequst() ;
            break ;
        }
    }
    //重写按键响应，KEYCODE_BACK是返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {  
        if(keyCode == KeyEvent.KEYCODE_BACK ){
            goBack() ;
            return true ;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Starts a fresh RegisterFirstActivity with no extras and finishes this screen, so the back
     * key and the back image lead to the same place.
     */
    private void goBack(){
        Intent intent = new Intent() ;
        intent.setClass(this, RegisterFirstActivity.class);
        startActivity(intent);
        this.finish() ;
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
    
  //点击屏幕取消软键盘
    @Override  
    public boolean dispatchTouchEvent(MotionEvent ev) {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);    
            }
            return super.dispatchTouchEvent(ev);
    }
    
    /**
     * Fields are checked in order (nickname, account, password), and it stops at the first empty
     * one after trimming. Each value is stored in its field for use when the reply arrives.
     */
    private void registerRequst(){
        nickName = nickNameEdit.getText().toString().trim() ;
        if(nickName == null || "".equals(nickName)){
            Toast.makeText(this, "请输入正确的昵称！", Toast.LENGTH_SHORT).show();
            return ;
        }
        account = accountEdit.getText().toString().trim() ;
        if(account == null || "".equals(account)){
            Toast.makeText(this, "请输入正确的帐号！", Toast.LENGTH_SHORT).show();
            return ;
        }
        pwd = pwdEdit.getText().toString().trim() ;
        if(pwd == null || "".equals(pwd)){
            Toast.makeText(this, "请输入正确的密码！", Toast.LENGTH_SHORT).show();
            return ;
        }
        SymerelApplication application = (SymerelApplication)getApplication() ;
        // Stays null when the application has no communityInfo set, and the request is then sent
        // without a community id.
        String communityId = null ;
        CommunityInfo cInfo = application.communityInfo ;
        if(cInfo != null){
            communityId = cInfo.id ;
        }
        Log.d(TAG,"account: "+account);
        Log.d(TAG,"phoneNum: "+phoneNum +" communityId: "+communityId);
        Log.d(TAG,"idCode: "+idCode +" nickName: "+nickName);
        // The dialog is shown before posting so it is on screen when connReceiver closes it.
        showDialog(this);
        postRegisterData(account, pwd, communityId, phoneNum, idCode, nickName);
    }
    
}
