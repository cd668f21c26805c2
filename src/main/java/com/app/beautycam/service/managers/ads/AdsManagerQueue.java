/*
 * Tries networks strictly one at a time in adsList order. Each network is loaded and shown as soon
 * as it loads; on a failure the next position is tried. Running past the end of the list reports
 * null to the listener.
 */
package com.app.beautycam.service.managers.ads;

import android.content.Context;
import android.util.Log;

import com.app.beautycam.service.model.Config;

import java.util.List;
import java.util.Map;

public class AdsManagerQueue extends AdsManager {

    private static final String TAG = "AdsManagerQueue";

    public AdsManagerQueue(Context context, List<Config.AdConfig> networks, Map<String, String> keys) {
        super(context, networks, keys);

    }
    protected void show(){
        showInterstital(0);
    }

    public void showInterstital(final int position){
        // Example: with two networks, a failure at position 1 calls showInterstital(2), which is
        // out of range and notifies null.
        if(position < 0 || position >= adsList.size()){
            notifyManagerListener(null);
            return;
        }
        try {
            final IAdsManager adsManager = adsList.get(position);
            final String adIdent = adsManager.getIdent();
            Log.i(TAG, "try show " + adIdent);
            adsManager.load(new IAdsManager.Listener() {
                @Override
                public void onFail() {
                    Log.i(TAG, "try show " + adIdent + " fail");
                    showInterstital(position + 1);
                }

                @Override
                public void onLoaded() {
                    Log.i(TAG, "try show " + adIdent + " showed");
                    // Shows as soon as this network loads, then notifies the listener with it
                    // whatever show returns.
                    adsManager.show();
                    notifyManagerListener(adsManager);
                }
            });
        }catch (Throwable th){
            // A throw from get or load moves on to the next position, the same as a load failure.
            th.printStackTrace();
            showInterstital(position + 1);
        }
    }

}
