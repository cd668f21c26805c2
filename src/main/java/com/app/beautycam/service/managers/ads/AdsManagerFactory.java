/*
 * Builds the AdsManager for one of four placements: launch, resume, before save and after save.
 * Each public method returns null when settings mark the app free or ad-free, or when there are no
 * placements. Otherwise it passes that placement's config and its static key map to create. create
 * picks the subclass from the placement type and, for preload, starts loading at once.
 */
package com.app.beautycam.service.managers.ads;

import android.content.Context;
import android.text.TextUtils;

import com.app.beautycam.service.model.Config;
import com.app.beautycam.utils.SettingsApp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdsManagerFactory {


    /**
     * Holds one map per placement, keyed by network IDENT, giving the id that AdsManager.addAdNet
     * hands to that network's constructor.
     */
    private static final Map<String, String> keysLaunch = new HashMap<>();
    private static final Map<String, String> keysResume = new HashMap<>();
    private static final Map<String, String> keysBeforeSave = new HashMap<>();
    private static final Map<String, String> keysAfterSave = new HashMap<>();

    static{
        // Both network idents get an entry in every map, so addAdNet finds a key for either known
        // ident.
        keysLaunch.put(AdsManagerFacebook.IDENT, "FB_PLACEMENT_ID_LAUNCH");
        keysResume.put(AdsManagerFacebook.IDENT, "FB_PLACEMENT_ID_RESUME");
        keysBeforeSave.put(AdsManagerFacebook.IDENT, "FB_PLACEMENT_ID_BEFORESAVE");
        keysAfterSave.put(AdsManagerFacebook.IDENT, "FB_PLACEMENT_ID_AFTERSAVE");

        keysLaunch.put(AdsManagerAdmob.IDENT, "");
        keysResume.put(AdsManagerAdmob.IDENT, "");
        keysBeforeSave.put(AdsManagerAdmob.IDENT, "");
        keysAfterSave.put(AdsManagerAdmob.IDENT, "");
    }

    /**
     * Returns null for a missing placement, an empty network list, an empty type or a type other
     * than the three known ones.
     */
    private AdsManager create(Context context, Config.AdPlacement adPlacement, Map<String, String> keys){
        if(adPlacement == null || adPlacement.getNetworks() == null || adPlacement.getNetworks().size() == 0)
            return null;
        if(TextUtils.isEmpty(adPlacement.getType()))
            return null;
        String type = adPlacement.getType();
        List<Config.AdConfig> networks = adPlacement.getNetworks();
        // Type matching ignores case. Types map as follows: instant goes to AdsManagerQueue, which
        // tries networks one by one; quickest goes to AdsManagerFirst, which loads all and shows
        // the first ready; preload goes to AdsManagerPreload, which loads now and shows what is
        // ready later.
        if(type.equalsIgnoreCase("instant")){
            return new AdsManagerQueue(context, networks, keys);
        }
        if(type.equalsIgnoreCase("quickest")){
            return new AdsManagerFirst(context, networks, keys);
        }
        if(type.equalsIgnoreCase("preload")){
            AdsManagerPreload adsManager = new AdsManagerPreload(context, networks, keys);
            // Loading starts here rather than in show, so some networks may already be loaded by
            // the time the caller shows.
            adsManager.loadAds();
            return adsManager;
        }
        return null;
    }


    /**
     * The four public methods differ only in the placement getter and the key map they use.
     */
    public AdsManager createFroLaunch(Context context){
        SettingsApp settingsApp = new SettingsApp(context);
        if(settingsApp.isAllFree() || new SettingsApp(context).isNoAds()){
            return null;
        }
        Config.AdPlacements adPlacements = settingsApp.getAdPlacements();
        if(adPlacements != null){
            return create(context, adPlacements.getLaunch(), keysLaunch);
        }
        return null;
    }

    public AdsManager createFroResume(Context context){
        SettingsApp settingsApp = new SettingsApp(context);
        if(settingsApp.isAllFree() || new SettingsApp(context).isNoAds()){
            return null;
        }
        Config.AdPlacements adPlacements = settingsApp.getAdPlacements();
        if(adPlacements != null){
            return create(context, adPlacements.getResume(), keysResume);
        }
        return null;
    }

    public AdsManager createFroBeforeSave(Context context){
        SettingsApp settingsApp = new SettingsApp(context);
        if(settingsApp.isAllFree() || new SettingsApp(context).isNoAds()){
            return null;
        }
        Config.AdPlacements adPlacements = settingsApp.getAdPlacements();
        if(adPlacements != null){
            return create(context, adPlacements.getBeforesave(), keysBeforeSave);
        }
        return null;
    }

    public AdsManager createFroAfterSave(Context context){
        SettingsApp settingsApp = new SettingsApp(context);
        if(settingsApp.isAllFree() || new SettingsApp(context).isNoAds()){
            return null;
        }
        Config.AdPlacements adPlacements = settingsApp.getAdPlacements();
        if(adPlacements != null){
            return create(context, adPlacements.getAftersave(), keysAfterSave);
        }
        return null;
    }
}
