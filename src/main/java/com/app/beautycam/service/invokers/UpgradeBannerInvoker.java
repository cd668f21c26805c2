/*
 * Loads upgrade banner data from upgrade.get with a parameterless GET and passes the parsed
 * UpgradeBannerModel to the listener through BaseInvoker.
 */
package com.app.beautycam.service.invokers;

import android.content.Context;

import com.app.beautycam.service.model.HttpResponse;
import com.app.beautycam.service.model.UpgradeBannerModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class UpgradeBannerInvoker extends BaseInvoker<UpgradeBannerModel> {
    public UpgradeBannerInvoker(Context context, ApiListener<UpgradeBannerModel> listener) {
        super(context, listener);
    }

    public void getData(){
        executeGet("upgrade.get", null);
    }

    @Override
    protected HttpResponse<UpgradeBannerModel> parseResponse(byte[] responseBody) {
        final String responseDataString = new String(responseBody);
        final Gson gson = new Gson();
        // The TypeToken keeps UpgradeBannerModel as the envelope's data type. A body Gson cannot
        // parse throws and is reported as ResponseParseError.
        Type resultType = new TypeToken<HttpResponse<UpgradeBannerModel>>(){}.getType();
        return gson.fromJson(responseDataString, resultType);
    }
}
