/*
 * Runs one HTTP request per call against the app's API and turns the reply into a single listener
 * callback. A subclass calls executeGet or executePost with a path, and execute prefixes relative
 * paths with the server address. The request goes out through a freshly built client carrying
 * identifying headers, and the invoker itself is the response handler, so the reply returns to
 * onSuccess or onFailure. onSuccess checks the status, calls the subclass's parseResponse, then
 * inspects the error and data. onDataLoad delivers the outcome unless cancel was called.
 */
package com.app.beautycam.service.invokers;

import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.app.beautycam.service.errors.ResponseCodeError;
import com.app.beautycam.service.errors.ResponseDataIsNull;
import com.app.beautycam.service.errors.ResponseError;
import com.app.beautycam.service.errors.ResponseIsNull;
import com.app.beautycam.service.errors.ResponseParseError;
import com.app.beautycam.service.model.HttpResponse;
import com.app.beautycam.utils.SettingsApp;
import com.app.beautycam.utils.Utils;
import com.app.camlycore.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.params.CoreProtocolPNames;

public abstract class BaseInvoker<T> extends AsyncHttpResponseHandler {
    private static final String TAG = "BaseInvoker";
    /**
     * 20 000 ms, applied to each client built in getHttpClient.
     */
    private static final int TIMEOUT_BASE = 20 * 1000;
    protected Context context;
    /**need for query cancel*/
    private AsyncHttpClient httpClient;
    private ApiListener<T> listener;
    private String serverUrl;
    /**
     * Set by cancel and never cleared: from then on execute throws and every callback is dropped.
     */
    private boolean isCanceled;
    private PersistentCookieStore cookieStore;

    public BaseInvoker(Context context, ApiListener<T> listener) {
        this.context = context;
        this.listener = listener;
        try {
            // If the resource lookup throws, a built-in fallback address is used, so relative
            // paths still resolve.
            serverUrl = getContext().getString(R.string.server_url);
        } catch (Throwable e) {
            serverUrl = "http://api.example/api/";
            e.printStackTrace();
        }
        // loopj keeps these cookies in the app's preferences, and every client this instance
        // builds shares them.
        cookieStore = new PersistentCookieStore(context);
    }

    /**
     * отменит коллбек ответа от сервиса
     */
    public void cancel() {
        this.isCanceled = true;
    }

    /**
     * Shuts down the latest client's connection manager, cancels its requests for this context,
     * then drops the context. It does not set isCanceled.
     */
    public void cancelRequest() {
        try {
            if (httpClient != null) {
                httpClient.getHttpClient().getConnectionManager().closeExpiredConnections();
                httpClient.getHttpClient().getConnectionManager().shutdown();
                httpClient.cancelRequests(context, true);
            }
        } catch (Throwable e) {
            Log.e(TAG, e.toString(), e);
        }
        this.context = null;
    }

    private void execute(String url, RequestParams params, RequestType requestType) {
        if (isCanceled) {
            throw new IllegalStateException("Invoker is canceled");
        }
        // An empty path is only logged, and execution continues.
        if (TextUtils.isEmpty(url)) {
            Log.w(TAG, "url is null");
        }
        // Null params, as passed by NewsInvoker or ShopInvoker, become an empty set, so the client
        // call always gets an object.
        if (params == null) {
            params = new RequestParams();
        }

        if (isOnline()) {
            // The latest client is kept in the field so that cancelRequest can reach it.
            httpClient = getHttpClient();
            // The check is case-insensitive. "config.get" becomes the server_url value followed by
            // config.get, while any address starting with http or https is sent unchanged.
            if (!url.toLowerCase().startsWith("http")) {
                url = serverUrl + url;
            }

            if (requestType == RequestType.post) {
                // Passing the invoker as the handler routes the reply back into its own onSuccess
                // or onFailure.
                httpClient.post(url, params, this);
            } else if (requestType == RequestType.get) {
                httpClient.get(url, params, this);
            } else {
                throw new IllegalArgumentException("unknown requestType");
            }
        } else {
            //emulate the failure callback when offline
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onFailure(0, null, null, new IOException("no internet connection"));
                }
            });
        }
    }

    void executeGet(String url, RequestParams params) {
        execute(url, params, RequestType.get);
    }

    void executePost(String url, RequestParams params) {
        execute(url, params, RequestType.post);
    }


    public Context getContext() {
        return context;
    }

    protected AsyncHttpClient getHttpClient() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(cookieStore);
        final String appName = context.getString(R.string.app_name_for_useragent);
        final String appVersion = Utils.getApplicationVersion(context);
        final String osVersion = Build.VERSION.RELEASE;
        final String model = Build.MODEL;
        final Rect screenSizePx = Utils.getDisplaySize(context);
        final String screenSizePxString = screenSizePx.width() + "x" + screenSizePx.height();
        final String localeInit = Utils.getLocale();

        // The result looks like "App 2.1 (Android; Android 9; Pixel; 1080x1920; L)": app name,
        // version, OS release, model, screen pixels, and L, the Utils.getLocale value, in that
        // order.
        String userAgent = "%s %s (Android; Android %s; %s; %s; %s)";
        userAgent = String.format(userAgent, appName, appVersion, osVersion, model, screenSizePxString, localeInit);
        client.getHttpClient().getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
        client.addHeader("Accept-Language", Locale.getDefault().getLanguage());
        client.addHeader("X-App-Id", context.getString(R.string.x_app_id));
        client.addHeader("X-App-Version", appVersion);
        client.addHeader("X-App-Language", localeInit);
        SettingsApp settings = new SettingsApp(context);
        // The device id from SettingsApp goes out on every request in a header named uid.
        client.addHeader("uid", settings.getDeviceId());
        client.setTimeout(TIMEOUT_BASE);
        return client;
    }

    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // When there is no active network, netInfo is null and the device counts as offline, so
        // execute takes the simulated-failure branch.
        return (netInfo != null && netInfo.isConnected() && netInfo.isAvailable());
    }

    private void onDataLoad(T result, Throwable e) {
        // Every outcome passes through here. After cancel, failures are silenced as well as
        // successes, and with a null listener the result is simply dropped.
        if (!isCanceled && listener != null) {
            listener.onDataLoad(result, e);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        onDataLoad(null, error);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // Checked first, so a cancelled invoker skips parsing as well.
        if (isCanceled) return;
        // Only 200 counts as success. Any other status that reaches onSuccess, for example 204, is
        // reported as ResponseCodeError.
        if (statusCode != 200) {
            onDataLoad(null, new ResponseCodeError("statusCode = " + statusCode));
            return;
        }
        HttpResponse<T> response;
        try {
            // Any throwable from the subclass parser, such as a Gson syntax error, is caught here
            // and reported instead of escaping into the HTTP library.
            response = parseResponse(responseBody);
        } catch (Throwable e) {
            //on API level 8 and below the parse error is reported without its cause
            if (Build.VERSION.SDK_INT > 8 ) {
                onDataLoad(null, new ResponseParseError(e));
            } else {
                onDataLoad(null, new ResponseParseError());
            }
            return;
        }
        if (response == null) {
            onDataLoad(null, new ResponseIsNull("response is null"));
            return;
        }
        final HttpResponse.Error error = response.getError();
        final T data = response.getData();

        // An error code of 0 counts as no error. A nonzero code is reported together with whatever
        // data came alongside, so the listener can get both.
        if (error != null && error.getCode() != 0) {
            onDataLoad(data, new ResponseError(error.getMessage(), error.getCode()));
            return;
        }
        // A reply with no error but no data is still treated as a failure.
        if (data == null) {
            onDataLoad(null, new ResponseDataIsNull("Response data is null"));
            return;
        }
        onDataLoad(data, null);
    }

    /**
     * Turns the raw body into the envelope. Returning null yields ResponseIsNull, and throwing
     * yields ResponseParseError.
     */
    protected abstract HttpResponse<T> parseResponse(byte[] responseBody);

    protected enum RequestType {
        post, get
    }
}
