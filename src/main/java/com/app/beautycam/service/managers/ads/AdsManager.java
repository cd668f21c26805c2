/*
 * Base class for an ad placement. The constructor turns the sorted network configs into
 * IAdsManager instances in adsList, and subclasses implement show() to decide how those networks
 * load and display. Callers pass a ManagerListener to show(ManagerListener); it is stored and
 * later receives, through notifyManagerListener, either the network that was shown or null.
 */
package com.app.beautycam.service.managers.ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.app.beautycam.service.model.Config;
import com.app.beautycam.utils.SettingsApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class AdsManager {

    private static final String TAG = "AdsManager";
    private Context context;
    private ManagerListener managerListener;
    protected List<IAdsManager> adsList = new ArrayList<>();

    public AdsManager(Context context, List<Config.AdConfig> networks, Map<String, String> keys){
        this.context = context;
        // Returning here leaves adsList empty, so show(ManagerListener) reports null without
        // calling the subclass.
        if(new SettingsApp(context).isAllFree() || new SettingsApp(context).isNoAds()){
            return;
        }
        if(networks == null || networks.isEmpty()){
            return;
        }
        // Sorts the caller's list in place, so adsList follows ascending order values. Each config
        // is added inside its own try, so one failing network does not stop the rest.
        Collections.sort(networks, new AdConfigComparator());
        for(Config.AdConfig config: networks){
            try {
                addAdNet(config, keys);
            } catch (Throwable th){
                th.printStackTrace();
            }
        }
    }

    private void addAdNet(Config.AdConfig config, Map<String, String> keys){
        if(config == null)
            return;
        String ident = config.getIdent();
        if(TextUtils.isEmpty(ident))
            return;
        // Ident matching ignores case, and an unknown ident adds nothing. The key is looked up in
        // keys by the network's IDENT, so keys must not be null.
        if(AdsManagerAdmob.IDENT.equalsIgnoreCase(ident)){
            AdsManagerAdmob adMob = new AdsManagerAdmob(context, keys.get(AdsManagerAdmob.IDENT));
            adsList.add(adMob);
        }
        if(AdsManagerFacebook.IDENT.equalsIgnoreCase(ident)){
            AdsManagerFacebook adMob = new AdsManagerFacebook(context, keys.get(AdsManagerFacebook.IDENT));
            adsList.add(adMob);
        }
    }

    public void destroyAds(){
        for(IAdsManager adsManager: adsList){
            adsManager.onDestroy();
        }
    }

    protected abstract void show();

    protected void notifyManagerListener(IAdsManager ads){
        if(this.managerListener != null){
            this.managerListener.onNetReady(ads);
        }
        Log.e(TAG, "notifyAdsManager = " + (ads == null ? "null" : ads.getIdent()));
    }

    /**
     * The listener is stored before show() runs because subclasses notify it, possibly later from
     * load callbacks.
     */
    public void show(ManagerListener managerListener){
        this.managerListener = managerListener;
        if(adsList.size() <= 0) {
            notifyManagerListener(null);
            return ;
        }
        show();
    }

    public interface ManagerListener{
        void onNetReady(IAdsManager ads);
    }
}
