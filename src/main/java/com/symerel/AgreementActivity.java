/*
 * Fetches an agreement text from the server and shows it in a text view. On creation it opens a
 * progress dialog and posts a request through URLConnectionwrapper. The request's callback,
 * connReceiver, closes the dialog and, for a non-empty reply, parses it with Gson into a Content
 * whose content field becomes the displayed text. A failed request only closes the dialog and
 * shows a toast. The return button and the hardware back key both leave the screen through goBack.
 */
package com.symerel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.symerel.comm.Utils;
import com.symerel.conn.ConnectionHelper;
import com.symerel.conn.URLConnectionwrapper;
import com.symerel.json.Content;

public class AgreementActivity extends Activity implements View.OnClickListener{

	private static final String TAG = "AgreementActivity";
	
	private ImageView backImg;
	private TextView userAgreementText;
    private Content content;
	private ProgressDialog mDialog;
	
	/**
	 * Both callbacks close the progress dialog before anything else, so it comes down whatever the
	 * reply. A null or empty success body leaves the text view unchanged.
	 */
	private ConnectionHelper.RequestStateReceiver connReceiver = new ConnectionHelper.RequestStateReceiver()
    {
        @Override
        public void onRequestOk(String result)
        {
        	dissmiss();
            if (result != null && result.length() > 0) {
            	parseJsonData(result);
            }
        }
        
        @Override
        public void onRequestError(String result) {
        	dissmiss();
            Utils.showLongToast(AgreementActivity.this, "加载数据失败！");
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreement);
		initView();
	}
	
	/**
	 * The views are looked up before the request is posted because the reply handler writes to
	 * userAgreementText.
	 */
	private void initView(){
		userAgreementText = (TextView) findViewById(R.id.user_agreement);
		backImg = (ImageView) findViewById(R.id.return_btn);
		backImg.setOnClickListener(this);
		
		showDialog(this);
		postAgreementData();
	}
	
	/**
	 * Each call builds a new dialog and overwrites mDialog, so dissmiss can only reach the most
	 * recent one.
	 */
	private void showDialog(Context context){
        mDialog = new ProgressDialog(context);
        mDialog.setMessage(getResources().getString(R.string.loading));
        mDialog.show();
	}
	
	/**
	 * Does nothing when mDialog is null or already hidden, so both callbacks can call it
	 * unconditionally.
	 */
	private void dissmiss(){
		if (mDialog != null && mDialog.isShowing()) {
		     mDialog.dismiss();
		}
	}
	
	private void postAgreementData(){
		URLConnectionwrapper.postAgreementData(this, connReceiver);
	}

	
	/**
	 * A null Content is only logged. A Content whose content field is null also leaves the
	 * previous text in place.
	 */
	private void parseJsonData(String jsonData){
        Gson gson = new Gson();
        content = Utils.fromJson(gson, jsonData, Content.class);
        if(content == null)
        {
            Log.e(TAG, "onRequestOk(), but userInfo result from JSON is null");
        }
        else{
        	Log.e(TAG, "jsonData " + jsonData);
        	if(content.content != null){
        		userAgreementText.setText(content.content);
        	}
        	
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
				
			default:
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key is consumed (true is returned) so that goBack's slide animation replaces
		// the default back handling. Other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			goBack();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
	 
	private void goBack(){
		finish();
		// Called right after finish so that the slide animation applies to this exit.
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

}
