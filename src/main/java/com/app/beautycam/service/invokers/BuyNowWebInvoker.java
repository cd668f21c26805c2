package com.app.beautycam.service.invokers;

import android.content.Context;

import com.app.beautycam.service.model.HttpResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

/**
 * Reports an installed (and possibly bought) shop item to "buynow.track". The setters add form
 * fields; send() posts them. Nobody listens to the reply, which carries only a status flag.
 */
public class BuyNowWebInvoker extends BaseInvoker<BuyNowWebInvoker.Response> {

    private final RequestParams params = new RequestParams();
    private boolean isSubscription;

    /**
     * Sends "item_id" and "is_byed" ("true" when the item was bought, not only installed).
     */
    public BuyNowWebInvoker(Context context, String itemId, boolean isByed) {
        super(context, null);
        params.put("item_id", itemId);
        params.put("is_byed", String.valueOf(isByed));
    }

    @Override
    protected HttpResponse<Response> parseResponse(byte[] responseBody) {
        final String responseDataString = new String(responseBody);
        final Gson gson = new Gson();
        Type resultType = new TypeToken<HttpResponse<Response>>() {
        }.getType();
        return gson.fromJson(responseDataString, resultType);
    }

    /**
     * "order_id" is sent only when there is one: an install without a purchase has none. The flag
     * tells a subscription from a one-time product and is what sendPurchaseType reports.
     */
    public void setOrderId(boolean isSubscription, String orderId) {
        this.isSubscription = isSubscription;
        if (orderId != null) {
            params.put("order_id", orderId);
        }
    }

    /**
     * "byed_time" in milliseconds.
     */
    public void sendByedTime(long byedTime) {
        params.put("byed_time", String.valueOf(byedTime));
    }

    /**
     * "product_type": "bundle" or "simple", as the shop names its item types.
     */
    public void sendProductType(boolean isBundle) {
        params.put("product_type", isBundle ? "bundle" : "simple");
    }

    /**
     * "purchase_type": "subs" or "inapp", the billing names, from the flag given with the order id.
     */
    public void sendPurchaseType() {
        params.put("purchase_type", isSubscription ? "subs" : "inapp");
    }

    public void send() {
        executePost("buynow.track", params);
    }

    public static class Response {
        public Boolean status;
    }
}
