/*
 * Sends an order identifier to the gmv.track endpoint and passes the server's boolean status to
 * the listener.
 */
package com.app.beautycam.service.invokers;

import android.content.Context;

import com.app.beautycam.service.model.HttpResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

public class GvmTrackInvoker extends BaseInvoker<GvmTrackInvoker.Response> {

    /**
     * A relative path, so execute prefixes it with the configured server address.
     */
    final static String API_URL = "gmv.track";

    public GvmTrackInvoker(Context context, ApiListener<GvmTrackInvoker.Response> listener) {
        super(context, listener);
    }

    @Override
    protected HttpResponse<Response> parseResponse(byte[] responseBody) {
        final String responseDataString = new String(responseBody);
        final Gson gson = new Gson();
        // The TypeToken keeps the Response type inside the envelope. A body Gson cannot parse
        // becomes a ResponseParseError in BaseInvoker.
        Type resultType = new TypeToken<HttpResponse<Response>>() {
        }.getType();
        return gson.fromJson(responseDataString, resultType);
    }

    public void sendOrderId(String orderId) {
        // The order id travels in the form field named token.
        RequestParams params = new RequestParams("token", orderId);
        executePost(API_URL, params);
    }

    public static class Response{
        public Boolean status;
    }

}
