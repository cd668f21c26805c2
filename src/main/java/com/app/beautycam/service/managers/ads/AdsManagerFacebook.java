/*
 * Wraps a Facebook ads interstitial as an IAdsManager with ident "fb", built from a placement id.
 * load registers a listener that maps onAdLoaded and onError to the caller's Listener. show
 * returns the SDK's own success flag, and onDestroy releases the ad.
 */
package com.app.beautycam.service.managers.ads;

import android.content.Context;

import com.app.beautycam.service.invokers.AdsTrackInvoker;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class AdsManagerFacebook implements IAdsManager {

    public static final String IDENT = "fb";
    private Context context;
    private InterstitialAd interstitialAd;

    public AdsManagerFacebook(Context context, String key){
        this.context = context;
        this.interstitialAd = new InterstitialAd(context, key);
    }

    @Override
    public String getIdent() {
        return IDENT;
    }

    @Override
    public boolean isLoaded() {
        return interstitialAd == null ? false : interstitialAd.isAdLoaded();
    }

    @Override
    public void load(final Listener listener) {
        if(interstitialAd == null){
            return;
        }
        // Only load outcomes are forwarded; display, dismissal and click events are dropped, so
        // callers hear nothing when the ad closes.
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError error) {
                listener.onFail();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                listener.onLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }
        });

        interstitialAd.loadAd();
    }

    /**
     * Catches and prints errors from destroy, so AdsManager.destroyAds goes on to the remaining
     * networks.
     */
    @Override
    public void onDestroy() {
        try {
            if(interstitialAd != null){
                interstitialAd.destroy();
            }
        } catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Any throwable, from the SDK or from the tracking call, ends in false. Tracking is sent after
     * show returns, even when success is false.
     */
    @Override
    public boolean show() {
        try {
            if(interstitialAd == null){
                return false;
            }

            boolean success = interstitialAd.show();
            AdsTrackInvoker invoker = new AdsTrackInvoker(context, null);
            invoker.send(getIdent());
            return success;
        } catch (Throwable e){
            e.printStackTrace();
            return false;
        }


    }
}
