/*
 * Stand-in for the Facebook Audience Network SDK (an ad network, not served; plain stand-in):
 * the callbacks of an interstitial.
 */
package com.facebook.ads;

public interface InterstitialAdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);

    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
