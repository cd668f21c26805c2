/*
 * Shows whichever network loads first. showInterstital starts loads on every network together, and
 * each load that arrives before a show succeeds calls showLater, which displays the first loaded
 * network in list order. isShowed limits the manager to one ad over its life, and failCount
 * reports null once as many failures as networks have arrived. With a BaseActivity context, a
 * resume listener calls showLater without the resume check, so an ad that loaded while the screen
 * was paused can show when the screen returns.
 */
package com.app.beautycam.service.managers.ads;

import android.content.Context;
import android.util.Log;

import com.app.beautycam.service.model.Config;
import com.app.beautycam.ui.BaseActivity;
import com.app.beautycam.ui.edit.EditActivity;

import java.util.List;
import java.util.Map;

public class AdsManagerFirst extends AdsManager {
    private static final String TAG = "AdsManagerFirst";
    private Context context;
    private boolean isLoaded = false;
    /**
     * Once true it stays true, so every later showLater returns false.
     */
    private boolean isShowed = false;

    public boolean isShowed(){
        return isShowed;
    }

    public AdsManagerFirst(Context context, List<Config.AdConfig> networks, Map<String, String> keys){
        super(context, networks, keys);
        this.context = context;
        registerToRessume(context);
    }

    private void registerToRessume(Context context) {
        if(context instanceof BaseActivity) {
            ((BaseActivity) context).addOnActivityResumeListener(new EditActivity.OnActivityResumeListener() {
                @Override
                public void onResume() {
                    AdsManagerFirst.this.showLater(false);
                }
            });
        }
    }

    /**
     * Counts onFail calls in the current round; each showInterstital resets it to 0, together with
     * isLoaded.
     */
    private int failCount = 0;
    protected void show(){
        showInterstital();
    }

    public void showInterstital(){
        this.isLoaded = false;
        this.failCount = 0;
        for(final IAdsManager adsManager: adsList){
            try {
                Log.i(TAG, "try show " + adsManager.getIdent());
                adsManager.load(new IAdsManager.Listener() {
                    @Override
                    public void onFail() {
                        Log.i(TAG, "try show " + adsManager.getIdent() + "  fail");
                        failCount++;
                        // Example: with two networks, the second failure makes failCount 2 and the
                        // listener gets null. A load in between does not reset the count.
                        if(failCount >=  adsList.size()){
                            notifyManagerListener(null);
                        }
                    }

                    @Override
                    public void onLoaded() {
                        // Loads trigger a show until one succeeds. Later loads are logged as too
                        // slow but stay loaded for showLater.
                        if(!isLoaded){
                            isLoaded = showLater();
                            Log.i(TAG, "try show " + adsManager.getIdent() + " loaded");
                        } else {
                            Log.i(TAG, "try show " + adsManager.getIdent() + " too slow");
                        }

                    }
                });
            }catch (Throwable th){
                th.printStackTrace();
            }
        }
    }

    public boolean showLater(){
        return showLater(true);
    }

    /**
     * Returns true only when this call displays an ad. With isScreenResumeNecessary set and a
     * BaseActivity context, a paused screen cancels the attempt and leaves loaded ads for the
     * resume listener, which passes false.
     */
    public boolean showLater(boolean isScreenResumeNecessary) {
        if(isScreenResumeNecessary && context instanceof BaseActivity){
            if(!((BaseActivity) context).isRessumedNow()){
                Log.i(TAG, "try show canceled (screen paused)");
                return false;
            }
        }
        if(isShowed){
            Log.i(TAG, "try show canceled (already showed)");
            return false;
        }

        // Networks are tried in adsList order, so when several are loaded the lowest order value
        // wins. A network whose show returns false lets the next loaded one try.
        for(IAdsManager adsManager: adsList){
            if(adsManager.isLoaded() && !isShowed){
                boolean isShowSucess = adsManager.show();
                if(isShowSucess){
                    isShowed = true;
                    notifyManagerListener(adsManager);
                    Log.i(TAG, "try show " + adsManager.getIdent() + " showed");
                    return true;
                } else {
                    Log.i(TAG, "try show " + adsManager.getIdent() + " show failed self");
                }
            }
        }
        return false;
    }
}
