/*
 * Requests news from news.get with a parameterless GET and delivers an id and url pair to the
 * listener through BaseInvoker.
 */
package com.app.beautycam.service.invokers;

import android.content.Context;

import com.app.beautycam.service.model.HttpResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class NewsInvoker extends BaseInvoker<NewsInvoker.Responce> {

    public NewsInvoker(Context context, ApiListener<Responce> listener) {
        super(context, listener);
    }

    public void getNews(){
        // execute replaces the null params with an empty set.
        executeGet("news.get", null);
    }

    @Override
    protected HttpResponse<Responce> parseResponse(byte[] responseBody) {
        final String responseDataString = new String(responseBody);
        final Gson gson = new Gson();
        Type resultType = new TypeToken<HttpResponse<Responce>>(){}.getType();
        return gson.fromJson(responseDataString, resultType);
    }

    public static class Responce {
        /**
         * Gson builds this class through its implicit constructor, so these initial values survive
         * when the JSON omits a field: an absent id reads as 0 and an absent url as an empty
         * string.
         */
        private Integer id = 0;
        private String url = "";

        public Integer getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }
    }
}
