package com.app.beautycam.service.managers.ads;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.app.beautycam.AppTestCase;
import com.app.beautycam.ui.HomeActivity;
import com.app.beautycam.utils.SettingsApp;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

public class AdsManagerFactoryTest extends AppTestCase {

    /**
     * The server's placements (launch: admob then fb; resume: both at once; before save: fb preloaded) each end
     * with "no ad" when no network fills, so the screen goes on; nothing is reported as shown.
     */
    @Test
    public void everyPlacementGoesOnWhenNoNetworkFills() throws Exception {
        final HomeActivity home = startHome();
        assertTrue(idleUntil(() -> new SettingsApp(home).getAdPlacements() != null, 10000));
        AdsManagerFactory factory = new AdsManagerFactory();
        for (AdsManager manager : new AdsManager[]{factory.createFroLaunch(home), factory.createFroResume(home),
                factory.createFroBeforeSave(home)}) {
            final List<IAdsManager> heard = new ArrayList<>();
            manager.show(heard::add);
            for (IAdsManager network : manager.adsList) {
                if (network instanceof AdsManagerAdmob) {
                    // the ad network answers the load: no fill
                    Field interstitial = AdsManagerAdmob.class.getDeclaredField("interstitial");
                    interstitial.setAccessible(true);
                    ((InterstitialAd) interstitial.get(network)).getAdListener().onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
            assertTrue(manager.getClass().getSimpleName(), idleUntil(() -> !heard.isEmpty(), 5000));
            assertNull(heard.get(0));
        }
        for (ApiServer.Received received : ApiServer.received()) {
            assertTrue(!received.path.equals("/api/ad.track"));
        }
    }
}
