/*
 * Asks version.check for update information with a parameterless GET and hands the parsed
 * VersionUpdate to the listener through BaseInvoker.
 */
package com.app.beautycam.service.invokers;

import android.content.Context;

import com.app.beautycam.service.model.HttpResponse;
import com.app.beautycam.service.model.VersionUpdate;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class VersionInvoker extends BaseInvoker<VersionUpdate> {
    public VersionInvoker(Context context, ApiListener<VersionUpdate> listener) {
        super(context, listener);
    }

    public void getVersion(){
        executeGet("version.check", null);
    }

    @Override
    protected HttpResponse<VersionUpdate> parseResponse(byte[] responseBody) {
        final String responseDataString = new String(responseBody);
        final Gson gson = new Gson();
        // The TypeToken keeps VersionUpdate as the envelope's data type. A malformed body throws
        // and becomes ResponseParseError in onSuccess.
        Type resultType = new TypeToken<HttpResponse<VersionUpdate>>(){}.getType();
        return gson.fromJson(responseDataString, resultType);
    }
}
