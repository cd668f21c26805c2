package com.app.beautycam.service.managers.ads;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.app.beautycam.AppTestCase;
import com.app.beautycam.service.managers.UpgradeBannerManager;
import com.app.beautycam.ui.HomeActivity;
import com.app.beautycam.utils.SettingsApp;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

public class AdsManagerFactoryTest extends AppTestCase {

    /**
     * The first launch stores the server's placements and the offer at the store's prices; the next launch shows
     * its ad: admob (first in the placement) has no fill, so the fb ad is shown and reported.
     */
    @Test
    public void secondLaunchShowsTheLaunchAdAndReportsIt() {
        final HomeActivity first = startHome();
        assertTrue(idleUntil(() -> new SettingsApp(first).getAdPlacements() != null && UpgradeBannerManager.isShowNow(first), 10000));
        HomeActivity home = startHome();
        noFill(field(home, "adsManager"));
        assertTrue(idleUntil(() -> ApiServer.received().stream()
                .anyMatch(r -> r.path.equals("/api/ad.track") && "fb".equals(r.params.get("ident"))), 10000));
    }

    /** A placement whose networks all have no fill ends with "no ad", so the screen goes on; nothing is reported. */
    @Test
    public void placementGoesOnWhenNoNetworkFills() {
        final HomeActivity home = startHome();
        assertTrue(idleUntil(() -> new SettingsApp(home).getAdPlacements() != null, 10000));
        ApiServer.clearReceived();
        AdsManager afterSave = new AdsManagerFactory().createFroAfterSave(home);
        final List<IAdsManager> heard = new ArrayList<>();
        afterSave.show(heard::add);
        noFill(afterSave);
        assertTrue(idleUntil(() -> !heard.isEmpty(), 5000));
        assertNull(heard.get(0));
        assertTrue(ApiServer.received().stream().noneMatch(r -> r.path.equals("/api/ad.track")));
    }

    /** The admob network answers its load: no fill (the host has no ad network). */
    private static void noFill(AdsManager manager) {
        for (IAdsManager network : manager.adsList) {
            if (network instanceof AdsManagerAdmob) {
                InterstitialAd interstitial = field(network, "interstitial");
                interstitial.getAdListener().onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        }
    }
}
