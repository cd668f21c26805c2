/*
 * Fetches the filter pack list from shop.php with a parameterless GET and delivers the parsed
 * FilterPacks to the listener through BaseInvoker.
 */
package com.app.beautycam.service.invokers;

import android.content.Context;

import com.app.beautycam.service.model.FilterPacks;
import com.app.beautycam.service.model.HttpResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class ShopInvoker extends BaseInvoker<FilterPacks> {

    public ShopInvoker(Context context, ApiListener<FilterPacks> listener) {
        super(context, listener);
    }

    public void getList(){
        // A relative path, so execute prefixes the server address; the null params become an empty
        // set.
        executeGet("shop.php", null);
    }

    /**
     * Called only for a 200 reply from onSuccess, so the context stays set when the request fails.
     */
    @Override
    protected HttpResponse<FilterPacks> parseResponse(byte[] responseBody) {
        //release the context once the response has arrived
        context = null;
        final String responseDataString = new String(responseBody);
        final Gson gson = new Gson();
        Type resultType = new TypeToken<HttpResponse<FilterPacks>>(){}.getType();
        return gson.fromJson(responseDataString, resultType);
    }
}
