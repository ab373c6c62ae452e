/*
 * Carries one request's URL, form pairs, optional upload paths and receiver to ConnectionHelper,
 * and later holds the response body that is handed back.
 */
package com.symerel.conn;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

import com.symerel.conn.ConnectionHelper.RequestStateReceiver;

public class RequestEntity {

    /**
     * When true, pairs named "header" are sent as files in a multipart POST.
     */
    public boolean containsRawData = false;
    private RequestStateReceiver mRequestStateReceiver;
    private String mUrl;
    private ArrayList<NameValuePair> mPostData;
    public String[] file;
    private String mResponse;
    /**
     * Cleared by any constructor that receives non-null pairs, so a request with no pairs is a GET
     * even when upload paths are given.
     */
    private boolean request_get = true;


    public RequestEntity(String url, ArrayList<NameValuePair> para, RequestStateReceiver rsr, boolean containsRawData){
        mUrl = url;
        mRequestStateReceiver = rsr;
        mPostData = para;
        this.containsRawData = containsRawData;

        if(para != null)
            request_get = false;
    }

    public RequestEntity(String url, ArrayList<NameValuePair> para, RequestStateReceiver rsr, String[] file){
        mUrl = url;
        mRequestStateReceiver = rsr;
        mPostData = para;
        this.file = file;

        if(para != null)
            request_get = false;
    }

    public RequestEntity(String url, RequestStateReceiver rsr){
        this(url, null, rsr, false);
    }

    public RequestEntity(String url, ArrayList<NameValuePair> para, RequestStateReceiver rsr){
        this(url, para, rsr, false);
    }

    public String getActionUrl(){
        return mUrl;
    }

    public RequestStateReceiver getRequestStateReceiver(){
        return mRequestStateReceiver;
    }

    public ArrayList<NameValuePair> getPostData(){
        return mPostData;
    }

    public String getResponse(){
        return mResponse;
    }

    /**
     * Set by the worker thread before the message is posted; it is null after any failure.
     */
    public void setResponse(String response){
        mResponse = response;
    }

    public boolean isRequestGet(){
        return request_get;
    }
}
