/*
 * Reports a purchase by posting the order id and product sku to order.track, then passes the
 * server's boolean status to the listener through BaseInvoker.
 */
package com.app.beautycam.service.invokers;

import android.content.Context;

import com.app.beautycam.service.model.HttpResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

public class PurchaseTrackInvoker extends BaseInvoker<PurchaseTrackInvoker.Response> {

    public PurchaseTrackInvoker(Context context, ApiListener<Response> listener) {
        super(context, listener);
    }

    @Override
    protected HttpResponse<Response> parseResponse(byte[] responseBody) {
        final String responseDataString = new String(responseBody);
        final Gson gson = new Gson();
        // The TypeToken keeps Response as the envelope's data type. A malformed body throws and is
        // reported as a parse error.
        Type resultType = new TypeToken<HttpResponse<Response>>() {
        }.getType();
        return gson.fromJson(responseDataString, resultType);
    }

    public void send(String oid, String sku){
        // Both values go in one form body, under sku and oid.
        RequestParams params = new RequestParams();
        params.put("sku", sku);
        params.put("oid", oid);
        executePost("order.track", params);
    }

    public static class Response {
        public Boolean status;
    }
}
