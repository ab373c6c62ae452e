/*
 * Runs HTTP requests off the calling thread and reports each outcome back through a Handler.
 * httpRequest starts one RequestThread per call. That thread sends a GET or one of three kinds of
 * POST through a single DefaultHttpClient held by the shared instance, reads the body only for
 * status 200, and posts a Message carrying the RequestEntity to mRequestHandler. The handler then
 * calls the entity's RequestStateReceiver on the looper of the thread that built the instance, so
 * callers get onRequestOk or onRequestError there rather than on the worker thread.
 */
package com.symerel.conn;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class ConnectionHelper {

    private String TAG = "ConnectionHelper";

    /**
     * Created lazily by obtainInstance; all callers share it and the client it holds.
     */
    private static ConnectionHelper instance;

    /**
     * Null until the first request runs; every later request then reuses it.
     */
    private DefaultHttpClient httpClient;

    /**
     * In milliseconds, so 30 seconds. It is applied only as the connect timeout, and only when a
     * request comes without its own params.
     */
    private static final int NETWORK_TIMEOUT = 30000;

    /**
     * Values of Message.what that run posts and mRequestHandler switches on.
     */
    public final static int STATE_REQUEST_OK = 10000;
    public final static int STATE_REQUEST_ERROR = 10001;

    /**
     * Callbacks for one request. onRequestOk gets the UTF-8 body of a 200 response; onRequestError
     * gets the entity's response, which run leaves null on every failure path.
     */
    public interface RequestStateReceiver{
        public void onRequestOk(String response);
        public void onRequestError(String response);
    }

    /**
     * One thread per request; it keeps its own entity and params and touches shared state only
     * when it builds httpClient.
     */
    private class RequestThread extends Thread{
        private RequestEntity mRequestEntity;
        private Handler mHandler;
        private HttpParams mHttpParams;

        /**
         * Leaves mHttpParams null, so run builds the default timeout params.
         */
        public RequestThread(Context context, RequestEntity requestEntity, Handler handler){
            mRequestEntity = requestEntity;
            mHandler = handler;
        }

        public RequestThread(Context context, HttpParams httpParams, RequestEntity requestEntity, Handler handler){
            mHttpParams = httpParams;
            mRequestEntity = requestEntity;
            mHandler = handler;
        }
        public void run(){
            // A params object given by the caller is used as it is; no timeout is added to it.
            if(mHttpParams == null){
                mHttpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(mHttpParams, NETWORK_TIMEOUT);
            }
            // The shared client is built once, with the params of the first request that gets
            // here. Params passed with later requests do not change it. Its pooling connection
            // manager serves the requests that run at the same time on their own threads.
            synchronized (ConnectionHelper.this) {
                if(httpClient == null)
                    httpClient = new DefaultHttpClient(new PoolingClientConnectionManager(), mHttpParams);
            }

            HttpResponse response = null;
            String result = null;
            // Obtained before the try so that finally can send it whichever path the request took.
            Message msg = mHandler.obtainMessage();
            try{
                if(mRequestEntity.isRequestGet()){
                    HttpGet httpGet = new HttpGet(mRequestEntity.getActionUrl());
                    response = httpClient.execute(httpGet);
                }
                else{	// post

                    // 带有二进制资源的post
                    if(mRequestEntity.containsRawData){
                        HttpPost httplocationPost = new HttpPost(mRequestEntity.getActionUrl());
                        MultipartEntity mE = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                        ArrayList<NameValuePair> NameValuePairs = mRequestEntity.getPostData();
                        // Pairs named "header" in any letter case are file paths: the file is sent
                        // as a file part only if it exists and is skipped silently otherwise, and
                        // every other pair becomes a UTF-8 text part. For example, pairs (name,
                        // "bob") and (Header, "/sdcard/a.jpg") give one text part and, if the
                        // image exists, one file part.
                        for(int i = 0; i < NameValuePairs.size(); ++i){
                            if(NameValuePairs.get(i).getName().equalsIgnoreCase("header")){
                                File file=new File(NameValuePairs.get(i).getValue());
                                if(file.exists())
                                    mE.addPart(NameValuePairs.get(i).getName(), new FileBody(file));
                            }
                            else
                                mE.addPart(NameValuePairs.get(i).getName(), new StringBody(NameValuePairs.get(i).getValue(), Charset.forName("UTF-8")));
                        }
                        httplocationPost.setEntity(mE);
                        response = httpClient.execute(httplocationPost);
                    }

                    // 带有表达文件路径的post
                    else if(mRequestEntity.file != null && mRequestEntity.file.length > 0){
                        HttpPost httplocationPost = new HttpPost(mRequestEntity.getActionUrl());
                        MultipartEntity mE = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                        ArrayList<NameValuePair> NameValuePairs = mRequestEntity.getPostData();
                        for(int i = 0; i < NameValuePairs.size(); ++i){
                            mE.addPart(NameValuePairs.get(i).getName(), new StringBody(NameValuePairs.get(i).getValue(), Charset.forName("UTF-8")));
                        }
                        for(int i = 0; i < mRequestEntity.file.length; ++i)
                            mE.addPart("file", new FileBody(new File(mRequestEntity.file[i])));

                        httplocationPost.setEntity(mE);
                        response = httpClient.execute(httplocationPost);
                        // Cleared after a send that returns, so running the same entity again
                        // takes the plain form branch instead of uploading again.
                        mRequestEntity.file = null;
                    }
                    // 普通的post
                    else if(!mRequestEntity.containsRawData){
                        // Plain form POST, URL-encoded as UTF-8.
                        HttpPost httpPost = new HttpPost(mRequestEntity.getActionUrl());
                        ArrayList<NameValuePair> paras = mRequestEntity.getPostData();
                        if(paras != null)
                            httpPost.setEntity(new UrlEncodedFormEntity(paras,"UTF-8"));

                        response = httpClient.execute(httpPost);
                    }
                }

                Log.d(TAG, "response code: " + response.getStatusLine().getStatusCode());
                // Only 200 counts as success. The body is kept only in that case, so result stays
                // null for other codes and for exceptions; theirs is read away so that the
                // connection goes back to the pool.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                    result = EntityUtils.toString(response.getEntity(),"UTF-8");
                    msg.what = STATE_REQUEST_OK;
                }else{
                    EntityUtils.consume(response.getEntity());
                    msg.what = STATE_REQUEST_ERROR;
                }
            }catch (Exception e){
                // Any failure, such as an I/O error during execute or while reading the body,
                // lands here with result still null.
                String err = e.toString();
                Log.d(TAG, "err: " + err);
                msg.what = STATE_REQUEST_ERROR;
            }
            finally{
                // Without a receiver no message is sent at all. Otherwise the entity itself
                // travels as msg.obj and carries the body set just before.
                if(mRequestEntity.getRequestStateReceiver() != null){
                    mRequestEntity.setResponse(result);
                    msg.obj = mRequestEntity;
                    mHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Synchronized so that concurrent first calls still build one instance. Because the instance
     * builds mRequestHandler, the first caller's thread decides where callbacks run.
     */
    public static synchronized ConnectionHelper obtainInstance(){
        if(instance == null)
            instance = new ConnectionHelper();
        return instance;
    }

    /**
     * Returns at once; params may be null to get the default timeout. Each call starts a new
     * thread, with no limit on how many run together.
     */
    public void httpRequest(Context context, HttpParams params, RequestEntity requestEntity){
        RequestThread rt = new RequestThread(context, params, requestEntity, mRequestHandler);
        rt.start();
    }

    public void httpRequest(Context context, RequestEntity requestEntity){
        httpRequest(context, null, requestEntity);
    }

    /**
     * Built with the no-argument Handler constructor, so it is tied to the Looper of the thread
     * that created the instance, and that thread must have one.
     */
    private Handler mRequestHandler = new Handler(){

        public void handleMessage(Message msg) {
            RequestEntity re = (RequestEntity)msg.obj;
            RequestStateReceiver rsr = re.getRequestStateReceiver();

            // Any what other than STATE_REQUEST_OK is treated as an error.
            switch (msg.what) {
                case STATE_REQUEST_OK:
                    if(rsr != null)
                        rsr.onRequestOk(re.getResponse());
                    break;
                case STATE_REQUEST_ERROR:
                default:
                    if(rsr != null)
                        rsr.onRequestError(re.getResponse());
                    break;

            }
        }
    };
}
