/*
 * Wraps a Google Mobile Ads interstitial as an IAdsManager with ident "admob", created with the
 * given ad unit id. load attaches a listener that forwards load success or failure, and show
 * displays the ad and then sends a tracking event carrying the ident.
 */
package com.app.beautycam.service.managers.ads;

import android.content.Context;

import com.app.beautycam.service.invokers.AdsTrackInvoker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdsManagerAdmob implements IAdsManager{

    public static final String IDENT = "admob";
    private Context context;
    private String key;
    private InterstitialAd interstitial;

    public AdsManagerAdmob(Context context, String key){
        this.context = context;
        this.key = key;
        interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(key);
    }

    @Override
    public String getIdent() {
        return IDENT;
    }

    @Override
    public boolean isLoaded() {
        return interstitial == null ? false : interstitial.isLoaded();
    }

    /**
     * Each call replaces the ad listener, so only the Listener from the latest load hears the
     * outcome.
     */
    @Override
    public void load(final Listener listener) {
        if(this.interstitial == null){
            return;
        }
        interstitial.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(int errorCode) {
                listener.onFail();
            }

            @Override
            public void onAdLoaded() {
                listener.onLoaded();
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        this.interstitial.loadAd(adRequest);
    }

    /**
     * Reports true whenever the interstitial exists, and sends tracking right after show is called
     * whether or not the ad is loaded.
     */
    @Override
    public boolean show() {
        if(interstitial == null){
            return false;
        }
        interstitial.show();
        AdsTrackInvoker invoker = new AdsTrackInvoker(context, null);
        invoker.send(getIdent());
        return true;
    }

    @Override
    public void onDestroy() {
    }

}
