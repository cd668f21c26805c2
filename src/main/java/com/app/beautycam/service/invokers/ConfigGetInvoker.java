/*
 * Fetches the app configuration from config.get with a GET and delivers the parsed Config to the
 * listener through BaseInvoker.
 */
package com.app.beautycam.service.invokers;

import android.content.Context;

import com.app.beautycam.service.model.Config;
import com.app.beautycam.service.model.HttpResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.Date;

public class ConfigGetInvoker extends BaseInvoker<Config> {
    public ConfigGetInvoker(Context context, ApiListener<Config> listener) {
        super(context, listener);
    }

    public void getConfig() {
        // Current time in whole seconds; for example, 1 234 567 ms gives 1234. Sent as t, it makes
        // each request URL differ from one issued a second or more earlier.
        long time = new Date().getTime() / 1000;
        RequestParams params = new RequestParams("t", time);
        executeGet("config.get", params);
    }

    @Override
    protected HttpResponse<Config> parseResponse(byte[] responseBody) {
        String responseDataString = new String(responseBody);
        Gson gson = new Gson();
        Type resultType = new TypeToken<HttpResponse<Config>>() {
        }.getType();
        HttpResponse<Config> response = gson.fromJson(responseDataString, resultType);
        return response;
    }
}
