/*
 * Reports named user actions to the actions.track endpoint and passes the server's boolean status
 * to the listener through BaseInvoker. Each send overload first turns its input into an Actions
 * wrapper. Gson then serialises the wrapper as an object holding an actions array of name and
 * value pairs, for example {"actions":[{"name":"share","value":1}]}.
 */
package com.app.beautycam.service.invokers;

import android.content.Context;

import com.app.beautycam.service.model.HttpResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ActionsTrackInvoker extends BaseInvoker<ActionsTrackInvoker.Response> {


    public ActionsTrackInvoker(Context context, ApiListener<ActionsTrackInvoker.Response> listener) {
        super(context, listener);
    }

    @Override
    protected HttpResponse<Response> parseResponse(byte[] responseBody) {
        final String responseDataString = new String(responseBody);
        final Gson gson = new Gson();
        // The TypeToken lets Gson build the nested Response inside the envelope. A body it cannot
        // parse throws, and BaseInvoker reports that as a parse error.
        Type resultType = new TypeToken<HttpResponse<Response>>() {
        }.getType();
        return gson.fromJson(responseDataString, resultType);
    }

    public void send(Action... actions){
        Actions wrapper = new Actions(actions);
        send(wrapper);
    }

    public void send(Actions actions){
        String jsonActions = new Gson().toJson(actions);
        String name = "actions";
        // The whole JSON document travels as one form parameter named actions, not as the raw
        // request body.
        RequestParams params = new RequestParams(name, jsonActions);
        executePost("actions.track", params);
    }

    public void send(Map<String, Boolean> data) {
        Actions wrapper = new Actions(data);
        send(wrapper);
    }

    public static class Response {
        public Boolean status;
    }

    public static class Actions {
        private List<Action> actions = new ArrayList<>();

        public Actions() {
        }

        /**
         * Keeps the caller's list itself, so later changes to that list show up in what send
         * serialises.
         */
        public Actions(List<Action> actions) {
            this.actions = actions;
        }

        /**
         * Each map entry becomes one Action in the map's own key order, with true mapped to 1 and
         * false to 0; for example {"share": true, "rate": false} yields share=1 and rate=0.
         */
        public Actions(Map<String, Boolean> data) {
            for(String action : data.keySet()){
                Boolean result = data.get(action);
                int value = result? 1 : 0;
                Action actionModel = new Action(action, value);
                actions.add(actionModel);
            }
        }

        public Actions(Action[] actions) {
            // Copying into the field's ArrayList keeps the list growable, which the fixed-size
            // Arrays.asList view is not.
            List<Action> listActions =  Arrays.asList(actions);
            this.actions.addAll(listActions);
        }

        public List<Action> getActions() {
            return actions;
        }

        public void setActions(List<Action> actions) {
            this.actions = actions;
        }
    }

    public static class Action {
        public Action(String name, int value) {
            this.name = name;
            this.value = value;
        }

        private String name;
        private int value;

        public String getName() {
            return name;
        }

        public int getValue() {
            return value;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }
}
