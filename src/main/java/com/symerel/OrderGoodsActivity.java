/*
 * Shows one product passed in the launching intent, lets the user change the quantity with minus
 * and plus buttons while the total price is recalculated, and posts a reservation with a delivery
 * address through URLConnectionwrapper. onCreate copies merchant and goods fields from an OnSale
 * or Goods parcelable before initView writes them into the views, so the extras must be read
 * first. The confirm view runs getData, which checks login and address, shows a progress dialog
 * and sends the order. connReceiver then closes the dialog, and parseJsonData closes the screen
 * only when the server returns success.
 */
package com.symerel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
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
import com.symerel.json.Goods;
import com.symerel.json.OnSale;
import com.symerel.json.Result;

import java.text.DecimalFormat;

public class OrderGoodsActivity extends Activity implements View.OnClickListener{
    private static final String TAG = "OrderGoodsActivity";
    private ImageView backImg;
    private ImageView reduceImg;
    private ImageView addImg;
    private TextView enterBtn;
    private TextView goodsNameText;
    private TextView title;
    private TextView goodsPriceText;
    private TextView totalPriceText;
    private TextView goodsCountsText;
    private EditText addressEdit;

    private String userId;
    private String merchantId;
    private String merchantName;
    /**
     * These come from the intent extras; goodsPrice is a decimal string that is parsed with
     * Float.valueOf each time the total is recomputed.
     */
    private String goodsId;
    private String goodsName;
    private String goodsPrice;
    private String goodsCounts;
    private String orderAddress;
    /**
     * Quantity shown in goodsCountsText; it starts at 1 and the minus button never takes it below
     * 1.
     */
    private int count = 1;
    private ProgressDialog mDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_order);
        Bundle bundle = getIntent().getExtras();
        // When both extras are present the Goods block below runs second and overwrites these
        // values. The two parcelables name the same data differently, for example goodsSaleprice
        // versus saleprice.
        if(bundle!=null && bundle.containsKey("OnSale")) {
            OnSale data = bundle.getParcelable("OnSale");
            merchantId = data.merchantId;
            merchantName = data.merchantName;
            goodsId = data.goodsId;
            goodsName = data.goodsName;
            goodsPrice = data.goodsSaleprice;
        }
        if(bundle!=null && bundle.containsKey("Goods")) {
            Goods data = bundle.getParcelable("Goods");
            merchantId = data.merchantId;
            merchantName = data.merchantName;
            goodsId = data.id;
            goodsName = data.name;
            goodsPrice = data.saleprice;
        }
        initView();
    }

    private void initView(){
        enterBtn = (TextView) findViewById(R.id.order_enter);
        title = (TextView) findViewById(R.id.goods_name);
        goodsNameText= (TextView) findViewById(R.id.goods_name1);
        goodsCountsText = (TextView) findViewById(R.id.goods_num_txt);
        totalPriceText = (TextView) findViewById(R.id.all_price_value);
        goodsPriceText = (TextView) findViewById(R.id.price_value);
        // Both price views start at the unit price because the starting quantity is 1.
        goodsPriceText.setText("￥"+goodsPrice);
        totalPriceText.setText("￥"+goodsPrice);
        goodsNameText.setText(goodsName);
        title.setText(merchantName);
        goodsCountsText = (TextView) findViewById(R.id.goods_num_txt);
        backImg = (ImageView) findViewById(R.id.return_btn);
        reduceImg = (ImageView) findViewById(R.id.reduce_img);
        addImg = (ImageView) findViewById(R.id.add_img);
        reduceImg.setOnClickListener(this);
        addImg.setOnClickListener(this);
        backImg.setOnClickListener(this);
        enterBtn.setOnClickListener(this);
        addressEdit = (EditText) findViewById(R.id.goodsaddress);
        // Multi-line input with horizontal scrolling off lets a long address wrap over several
        // lines.
        addressEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        addressEdit.setSingleLine(false);
        addressEdit.setHorizontallyScrolling(false);
    }

    private void getData(){
        userId = ((SymerelApplication)getApplication()).userId;
        // A null id means no user is logged in: a toast is shown and LoginActivity is opened on
        // top, while this screen and its chosen quantity stay.
        if(userId==null){
            Utils.showLongToast(this, getString(R.string.no_login));
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }else{
            // The address is not trimmed, so only an exactly empty field is rejected; text made of
            // spaces is sent as typed.
            orderAddress = addressEdit.getText().toString();
            if("".equals(orderAddress) || orderAddress==null){
                Utils.showLongToast(this, getString(R.string.no_goods_address));
                return ;
            }
            // The quantity is sent as the displayed text rather than the count field; both hold
            // the same number because each change sets the text from count.
            goodsCounts = goodsCountsText.getText().toString();
            showDialog(this);
            postReserveData(userId, merchantId, merchantName, goodsId, goodsName, goodsPrice, goodsCounts, orderAddress);
        }
    }

    private void postReserveData(String userId, String merchantId, String merchantName, String goodsId,
            String goodsName, String goodsPrice, String goodsCounts, String orderAddress){
        URLConnectionwrapper.postReserveData(this, connReceiver, userId, merchantId, merchantName, 
                goodsId, goodsName, goodsPrice, goodsCounts, orderAddress);
    }

    /**
     * The raw body is logged before parsing. Code 1 confirms the order and closes the screen, 0
     * reports a processing error, -999 asks for a new login; any other code shows nothing and
     * leaves the screen open. A null parse result is reported as a failed booking.
     */
    private void parseJsonData(String jsonData) {
        Log.e(TAG, "jsonData "+ jsonData);
        Gson gson = new Gson();
        Result resultInfo = Utils.fromJson(gson, jsonData, Result.class);
        if(resultInfo == null) {
            Utils.showLongToast(this, "预订失败！");
            Log.e(TAG, "onRequestOk(), but userInfo result from JSON is null");
            return;
        }
        switch (resultInfo.result) {
            case 1:
                Utils.showLongToast(this, "预定成功，请到我的订单中查看！");
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case 0:
                Utils.showLongToast(this, "数据处理异常！");
                break;
            case -999:
                Utils.showLongToast(this, "用户信息丢失，需要重新登录！");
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
     * Both callbacks dismiss the dialog first; a success callback with a null or empty body closes
     * the dialog and does nothing else.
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
            Utils.showLongToast(OrderGoodsActivity.this, "加载数据失败！");
        }

    };

    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.return_btn:
            goBack();
            break;
        case R.id.order_enter:
            getData();
            break;
        case R.id.reduce_img:
            // Minus re-reads the quantity from the view; at 1 it breaks out with no change, so the
            // order keeps at least one item.
            count = Integer.valueOf(goodsCountsText.getText().toString());
            if(count==1){
                break;
            }
            count--;
            goodsCountsText.setText(String.valueOf(count));
            // Total is quantity times unit price as a float, formatted to one decimal: price
            // "12.5" at count 2 gives 25.0 and shows ￥25.0. The pattern has no required integer
            // digit, so a total of 0.5 shows as ￥.5.
            float price = count *Float.valueOf(goodsPrice);
            DecimalFormat ft = new DecimalFormat(".0");
            totalPriceText.setText("￥"+ ft.format(price));
            break;
        case R.id.add_img:
            // Plus increments the field directly with no upper limit, then redisplays quantity and
            // total in the same way as minus.
            count++;
            goodsCountsText.setText(String.valueOf(count));
            float price1 = count * Float.valueOf(goodsPrice);
            DecimalFormat ft1 = new DecimalFormat(".0");
            totalPriceText.setText("￥"+ ft1.format(price1));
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
        // hidden, then the event is passed on unchanged so the buttons still receive clicks.
        InputMethodManager m = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
        if(m.isActive()){
            m.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return super.dispatchTouchEvent(ev);
    }
}
