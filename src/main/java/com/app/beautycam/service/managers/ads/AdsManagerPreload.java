/*
 * Loads every network ahead of time. On show, it displays the first network in adsList order that
 * is already loaded, then starts a reload of that network. If none is loaded, the listener gets
 * null at once, without waiting for pending loads.
 */
package com.app.beautycam.service.managers.ads;

import android.content.Context;
import android.util.Log;

import com.app.beautycam.service.model.Config;

import java.util.List;
import java.util.Map;

public class AdsManagerPreload extends AdsManager {

    private static final String TAG = "AdsManagerPreload";

    public AdsManagerPreload(Context context, List<Config.AdConfig> networks, Map<String, String> keys) {
        super(context, networks, keys);
    }

    /**
     * The try wraps the whole loop, so a throw from one load leaves the networks after it
     * unloaded.
     */
    public void loadAds() {
        try {
            for(IAdsManager adsManager: adsList){
                adsManager.load(new Listener(adsManager.getIdent()));
                Log.i("AdsManager", "load " + adsManager.getIdent());
            }
        }catch (Throwable th){
            th.printStackTrace();
        }
    }

    protected void show(){
        showInterstital();
    }

    public void showInterstital(){
        for(IAdsManager adsManager: adsList){
            try {
                Log.i(TAG, "try show " + adsManager.getIdent());
                if(!adsManager.isLoaded()){
                    continue;
                }
                // The listener is notified before show runs and show's return value is ignored, so
                // the caller hears of this network even if display fails.
                notifyManagerListener(adsManager);
                adsManager.show();
                Log.i(TAG, "try show " + adsManager.getIdent() + " showed");
                // A fresh load keeps this network ready for a later show of the same manager.
                adsManager.load(new Listener(adsManager.getIdent()));
                Log.i(TAG, "return");
                return;
            }catch (Throwable th){
                th.printStackTrace();
                Log.i(TAG, "" + th);
            }
        }
        // Reached when no network is loaded or every loaded one threw.
        notifyManagerListener(null);
    }

    /**
     * Only logs load results; readiness is read later through isLoaded.
     */
    private static class Listener implements  IAdsManager.Listener{

        private String ident = "";

        public Listener(String ident){
            this.ident = ident;
        }

        @Override
        public void onFail() {
            Log.i("AdsManager", "load " + ident + " fail");
        }

        @Override
        public void onLoaded() {
            Log.i("AdsManager", "load " + ident + " loaded");
        }
    }
}
