/*
 * Posts an ad identifier to the ad.track endpoint in the form field ident. BaseInvoker parses a
 * 200 reply with parseResponse and passes the boolean status on to the listener.
 */
package com.app.beautycam.service.invokers;

import android.content.Context;

import com.app.beautycam.service.model.HttpResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

public class AdsTrackInvoker extends BaseInvoker<AdsTrackInvoker.Response> {

    public AdsTrackInvoker(Context context, ApiListener<AdsTrackInvoker.Response> listener) {
        super(context, listener);
    }

    @Override
    protected HttpResponse<Response> parseResponse(byte[] responseBody) {
        final String responseDataString = new String(responseBody);
        final Gson gson = new Gson();
        // The TypeToken subclass keeps the generic Response type, so Gson fills the data as
        // Response rather than as a plain map.
        Type resultType = new TypeToken<HttpResponse<Response>>() {
        }.getType();
        return gson.fromJson(responseDataString, resultType);
    }

    public void send(String ident) {
        RequestParams params = new RequestParams("ident", ident);
        executePost("ad.track", params);
    }

    public static class Response{
        public Boolean status;
    }
}
