/*
 * Shows one goods image full screen. init reads an "imgUrl" extra and hands the image loader a URL
 * formed by appending that value to a fixed image host, with a default drawable as placeholder.
 * Two static helpers decode a Bitmap, one from a local file path and one over HTTP, and each
 * returns null on failure. A Timer task can, after DELAY ms, post ANIMATION to the handler, which
 * puts the bitmap field into goodsImg on the main thread; onDestroy cancels the timer and the
 * task.
 */
package com.symerel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.symerel.comm.Utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class GoodsImgActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "GoodsImgActivity";

    private ImageView backImg, goodsImg;
    private ProgressDialog mDialog;
    private Timer timer;
    private AnimationTimeTask aniTimeTask;

    private Bitmap bitmap;
    private String imgUrl;

    private static final int ANIMATION = 1;
    /**
     * Delay in milliseconds, 2000, before the timer task fires.
     */
    private long DELAY = 2000;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ANIMATION: {
                    // Shows whatever the bitmap field holds at that moment; if the field is null,
                    // the image is cleared.
                    goodsImg.setImageBitmap(bitmap);
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_img);

        init();
    }

    /**
     * Takes a file path, not a URL. On an IOException it prints the trace and returns null, and a
     * file that is not a decodable image also yields null from BitmapFactory.
     */
    public static Bitmap getLoacalBitmap(String url) {
        Bitmap bitmap = null;

        FileInputStream fis;
        try {
            fis = new FileInputStream(url);
            bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Does blocking network I/O, so it has to run off the main thread.
     */
    public static Bitmap getHttpBitmap(String url) {
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            Log.d(TAG, url);
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // A malformed URL leaves myFileUrl null, and the method returns null before opening any
        // connection.
        if (myFileUrl == null) {
            return bitmap;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) myFileUrl.openConnection();
            // Only the connect timeout is set, to 10 seconds; reading the stream has no timeout of
            // its own here.
            conn.setConnectTimeout(10000);
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            Log.d(TAG, "bitmap: " + bitmap);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The disconnect runs in finally, so the connection is released both on success and
            // after an IOException.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }

    private void init() {
        goodsImg = (ImageView) findViewById(R.id.goods_img);

        backImg = (ImageView) findViewById(R.id.return_btn);
        goodsImg.setOnClickListener(this);
        backImg.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("imgUrl")) {
                imgUrl = bundle.getString("imgUrl");
                Log.d(TAG, "imgUrl: " + imgUrl);
                // Without an "imgUrl" extra nothing is loaded, and the view keeps whatever the
                // layout gives it.
                Utils.loadRoundCornerIcon(goodsImg, "http://img.shop.example/" + imgUrl, 0, R.drawable.goods_default);
            }
        }

    }

    public void loadImage(Context context, ImageView img, String url) {
        if (img != null) {
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            img.setTag(url);
            // Converts 48 dp to pixels; for example, at density 2.0 this gives 96.
            int ICON_TARGET_WITDH = (int) (48 * context.getResources().getDisplayMetrics().density);
            Utils.loadRoundCornerIcon(img, url, ICON_TARGET_WITDH, 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.return_btn: {
            goBack();
            break;
        }

        default:
            break;
        }

    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first; goBack then closes any dialog and applies the slide
        // animation.
        super.onBackPressed();
        goBack();
    }

    private void showDialog(Context context) {

        mDialog = new ProgressDialog(context);
        mDialog.setMessage(getResources().getString(R.string.loading));
        mDialog.show();
    }

    private void dissmiss() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }

    private void goBack() {
        dissmiss();
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    private void initTimer() {

        timer = new Timer();
        aniTimeTask = new AnimationTimeTask();
        // Scheduling with a single delay runs the task once, not repeatedly.
        timer.schedule(aniTimeTask, DELAY);
    }

    private class AnimationTimeTask extends TimerTask {

        @Override
        public void run() {

            Message msg = handler.obtainMessage(ANIMATION);
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling both before super.onDestroy stops the pending task from running after the
        // activity is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (aniTimeTask != null) {
            aniTimeTask.cancel();
            aniTimeTask = null;
        }

        super.onDestroy();
    }

}
