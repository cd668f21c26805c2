/*
 * Posts a push token to an absolute push-service address and reports the boolean status reply.
 * Because execute leaves any URL starting with http unchanged, the configured server prefix is
 * bypassed.
 */
package com.app.beautycam.service.invokers;

import android.content.Context;

import com.app.beautycam.service.model.HttpResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

public class GcmTokeInvoker extends BaseInvoker<GcmTokeInvoker.Response> {

    public GcmTokeInvoker(Context context, ApiListener<Response> listener) {
        super(context, listener);
    }

    @Override
    protected HttpResponse<Response> parseResponse(byte[] responseBody) {
        final String responseDataString = new String(responseBody);
        final Gson gson = new Gson();
        // The TypeToken lets Gson build the nested Response. A malformed body throws, and
        // BaseInvoker reports it as a parse error.
        Type resultType = new TypeToken<HttpResponse<Response>>() {
        }.getType();
        return gson.fromJson(responseDataString, resultType);
    }

    public void sendToken(String token) {
        RequestParams params = new RequestParams("token", token);
        params.put("service_id", 2);
        executePost("http://push.example/api/set", params);
    }

    public static class Response{
        public Boolean status;
    }

}
