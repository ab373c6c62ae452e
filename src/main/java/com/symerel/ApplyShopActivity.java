/*
 * Collects a name, a phone number and an address and submits them to the server. submitData stops
 * at the first empty field with a toast. Only when all three are present does it show a progress
 * dialog and post them through URLConnectionwrapper. connReceiver closes the dialog and hands a
 * non-empty reply to parseJsonData, which reads a Result. A result of 1 shows a success toast and
 * closes the screen; a result of 0 shows a failure toast. Every touch on the screen first hides
 * the soft keyboard.
 */
package com.symerel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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

public class ApplyShopActivity extends Activity implements View.OnClickListener
{

	private static final String TAG = "ApplyShopActivity";
	private ImageView backImg;
	private TextView submitBtn;
	private EditText nameEdit, telEdit, addressEdit;
	/**
	 * These hold the trimmed values from the latest submit attempt, and postApplyShopData reads
	 * them from here.
	 */
	private String name, tel, address;
	private ProgressDialog mDialog;

	private ConnectionHelper.RequestStateReceiver connReceiver = new ConnectionHelper.RequestStateReceiver()
	{
		@Override
		public void onRequestOk(String result)
		{
			dissmiss();
			if (result != null && result.length() > 0)
			{
				parseJsonData(result);
				Log.d(TAG, "json: " + result);
			}
		}

		@Override
		public void onRequestError(String result)
		{
			dissmiss();
			Utils.showLongToast(ApplyShopActivity.this, "提交失败！");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_shop);
		initView();
	}

	private void initView()
	{
		backImg = (ImageView) findViewById(R.id.return_btn);
		backImg.setOnClickListener(this);

		nameEdit = (EditText) findViewById(R.id.at_name_edit);
		telEdit = (EditText) findViewById(R.id.at_tel_edit);
		addressEdit = (EditText) findViewById(R.id.at_address_edit);
		submitBtn = (TextView) findViewById(R.id.submit_btn);
		submitBtn.setOnClickListener(this);
	}

	/**
	 * The fields are checked in order: name, then phone, then address. For example, a blank name
	 * and a blank phone produce only the name message, and nothing is sent.
	 */
	private void submitData()
	{
		name = nameEdit.getText().toString().trim();
		if (name == null || "".equals(name))
		{
			Utils.showLongToast(this, getString(R.string.company_name_no));
			return;
		}
		tel = telEdit.getText().toString().trim();
		if (tel == null || "".equals(tel))
		{
			Utils.showLongToast(this, getString(R.string.tel_no));
			return;
		}
		
		address = addressEdit.getText().toString().trim();
		if (address == null || "".equals(address))
		{
			Utils.showLongToast(this, getString(R.string.at_community_no));
			return;
		}
		
		// The dialog is shown only after all checks pass, so a rejected form never leaves a dialog
		// open.
		showDialog(this);
		postApplyShopData();
	}

	private void postApplyShopData()
	{
		// Relies on the fields that submitData has just filled, so it runs only after validation.
		URLConnectionwrapper.postApplyShopData(this, connReceiver, name, tel, address);
	}

	private void parseJsonData(String jsonData)
	{
		Gson gson = new Gson();
		Result resultInfo = Utils.fromJson(gson, jsonData, Result.class);
		if (resultInfo == null)
		{
			Utils.showLongToast(this, "提交失败！");
			Log.e(TAG, "onRequestOk(), but userInfo result from JSON is null");
		}
		else
		{
			// Result codes other than 0 and 1 fall to the default case. They produce no toast, and
			// the screen stays open.
			int result = resultInfo.result;
			switch (result)
			{
				case 0:
					Utils.showLongToast(this, "提交失败！");
					break;

				case 1:
					Utils.showLongToast(this, "提交成功！");
					// On success the screen closes with the same slide animation that goBack uses.
					finish();
					overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
					break;

				default:
					break;
			}
		}
	}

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

			case R.id.submit_btn:
				submitData();
				break;

			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Consumes the back key so that goBack's animation is used instead of the default
			// handling.
			goBack();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	private void goBack()
	{
		finish();
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}
	
	
	/**
	 * Runs for every touch before any view receives it. It hides the keyboard when the input
	 * method is active, then dispatches normally so that taps still reach the fields and buttons.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                     InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.dispatchTouchEvent(ev);
	}

}
