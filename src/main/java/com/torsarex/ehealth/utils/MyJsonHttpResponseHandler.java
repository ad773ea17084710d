/*
 * Funnels the three JSON handler failure callbacks (plain string, JSON array and JSON object body)
 * into one abstract onFailure(int). Subclasses therefore handle errors with only the HTTP status
 * code, while the response body and throwable are dropped.
 */
package com.torsarex.ehealth.utils;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class MyJsonHttpResponseHandler extends JsonHttpResponseHandler {

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        onFailure(statusCode);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        onFailure(statusCode);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        onFailure(statusCode);
    }

    /**
     * Subclasses must implement this; it is the only failure information they receive.
     */
    public abstract void onFailure(int errorCode);
}
