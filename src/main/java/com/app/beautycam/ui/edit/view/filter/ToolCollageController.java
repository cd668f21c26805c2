/*
 * Wires the collage tool buttons of the edit screen and an extra button that leads to a separate
 * collage app. init binds 35 numbered buttons, each opening CollageViewFragment with its list
 * position. It sets the extra button's visibility from ProBanerActivity data and registers a
 * receiver so that data updates repeat that check. Clicking the extra button tries the first, then
 * the second listed package, and otherwise opens a store page or the pro banner.
 */
package com.app.beautycam.ui.edit.view.filter;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import com.app.beautycam.ui.edit.EditActivity;
import com.app.beautycam.ui.edit.view.collage.CollageViewFragment;
import com.app.beautycam.ui.pro_baner.ProBanerActivity;
import com.app.beautycam.ui.pro_baner.ProBannerData;
import com.app.beautycam.utils.Utils;
import com.app.camlycore.R;

import java.util.ArrayList;
import java.util.List;

public class ToolCollageController implements View.OnClickListener {

    /**
     * List order sets each button's index: tool_colage_1 is index 0, so a click on it passes 0 to
     * CollageViewFragment.
     */
    private List<View> toolCollage = new ArrayList<>();
    private EditActivity activity;
    private View layappButton;
    
    /**
     * Re-checks the extra button's visibility on each UPDATE_LAYAPP_DATA broadcast; errors are
     * printed, not thrown.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                updateLayappVisible();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        
    };
    
    /**
     * Must run before clicks or broadcasts arrive, since both use activity and layappButton. Every
     * numbered id must exist in layout, because each view found gets a click listener.
     */
    public void init(View layout, EditActivity activity) {
        this.activity = activity;
        layappButton = layout.findViewById(R.id.tool_colage_layapp);
        layappButton.setOnClickListener(this);
        toolCollage.add(layout.findViewById(R.id.tool_colage_1));
        toolCollage.add(layout.findViewById(R.id.tool_colage_2));
        toolCollage.add(layout.findViewById(R.id.tool_colage_3));
        toolCollage.add(layout.findViewById(R.id.tool_colage_4));
        toolCollage.add(layout.findViewById(R.id.tool_colage_5));

        toolCollage.add(layout.findViewById(R.id.tool_colage_6));
        toolCollage.add(layout.findViewById(R.id.tool_colage_7));
        toolCollage.add(layout.findViewById(R.id.tool_colage_8));
        toolCollage.add(layout.findViewById(R.id.tool_colage_9));
        toolCollage.add(layout.findViewById(R.id.tool_colage_10));

        toolCollage.add(layout.findViewById(R.id.tool_colage_11));
        toolCollage.add(layout.findViewById(R.id.tool_colage_12));
        toolCollage.add(layout.findViewById(R.id.tool_colage_13));
        toolCollage.add(layout.findViewById(R.id.tool_colage_14));
        toolCollage.add(layout.findViewById(R.id.tool_colage_15));

        toolCollage.add(layout.findViewById(R.id.tool_colage_16));
        toolCollage.add(layout.findViewById(R.id.tool_colage_17));
        toolCollage.add(layout.findViewById(R.id.tool_colage_18));
        toolCollage.add(layout.findViewById(R.id.tool_colage_19));
        toolCollage.add(layout.findViewById(R.id.tool_colage_20));
        
        toolCollage.add(layout.findViewById(R.id.tool_colage_21));
        toolCollage.add(layout.findViewById(R.id.tool_colage_22));
        toolCollage.add(layout.findViewById(R.id.tool_colage_23));
        toolCollage.add(layout.findViewById(R.id.tool_colage_24));
        toolCollage.add(layout.findViewById(R.id.tool_colage_25));
        
        toolCollage.add(layout.findViewById(R.id.tool_colage_26));
        toolCollage.add(layout.findViewById(R.id.tool_colage_27));
        toolCollage.add(layout.findViewById(R.id.tool_colage_28));
        toolCollage.add(layout.findViewById(R.id.tool_colage_29));
        toolCollage.add(layout.findViewById(R.id.tool_colage_30));
        
        toolCollage.add(layout.findViewById(R.id.tool_colage_31));
        toolCollage.add(layout.findViewById(R.id.tool_colage_32));
        toolCollage.add(layout.findViewById(R.id.tool_colage_33));
        toolCollage.add(layout.findViewById(R.id.tool_colage_34));
        toolCollage.add(layout.findViewById(R.id.tool_colage_35));
        
        for (View v : toolCollage) {
            v.setOnClickListener(this);
        }
        updateLayappVisible();
        // A failed registration is printed and ignored; the button then keeps the state computed
        // just above.
        try {
            activity.registerReceiver(updateReceiver, new IntentFilter("com.app.beautycam.ui.pro_baner.UPDATE_LAYAPP_DATA"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The extra button is not in toolCollage, so indexOf gives -1 for it and no fragment
        // opens.
        if(v == layappButton){
            onLayappClick();
        }
        int id = toolCollage.indexOf(v);
        if (id >= 0) {
            new CollageViewFragment(activity, id).show(activity);
        }
    }
    
    /**
     * The button shows only when data exists, is enabled and isProBannerShow returns true; every
     * other case hides it. Does nothing before init.
     */
    public void updateLayappVisible(){
        if (layappButton != null) {
            ProBannerData data = ProBanerActivity.getUpgradeData(layappButton.getContext());
            if (data == null) {
                layappButton.setVisibility(View.GONE);
            } else {
                if (data.isEnable() == false) {
                    layappButton.setVisibility(View.GONE);
                } else {
                    boolean isShow = ProBanerActivity.isProBannerShow(layappButton.getContext());
                    if(!isShow){
                        layappButton.setVisibility(View.GONE);
                    }else{
                        layappButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
    
    /**
     * A NameNotFoundException from PackageManager means the package is absent; a null package or
     * context also counts as not installed.
     */
    private boolean isAppInstalledOrNot(String uri, Context context) {
        boolean app_installed = false;
        if ((uri != null) && (context != null)) {
            PackageManager packageManager = context.getPackageManager();
            try {
                packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
                app_installed = true;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return app_installed;
    }
    
    /**
     * Tries at most the first two listed packages in order and stops at the first that launches.
     * If neither launches, the store page opens when the data asks for no banner and has an app
     * id; otherwise ProBanerActivity opens. Missing, disabled or empty data hides the button
     * instead.
     */
    private void onLayappClick(){
        if(layappButton!=null){
            Context context = layappButton.getContext();
            ProBannerData data = ProBanerActivity.getUpgradeData(context);
            if (data == null) {
                layappButton.setVisibility(View.GONE);
            } else {
                if (data.isEnable() == false) {
                    layappButton.setVisibility(View.GONE);
                } else {
                    List<String> packages = data.getPackages();
                    if (packages != null && packages.size()>0) {
                        if (packages.size() >= 1) {
                            String app = packages.get(0);
                            boolean isInstalled = startApp(context,app);
                            if(isInstalled){
                                return;
                            }
                        }
                        if (packages.size() >= 2) {
                            String app =packages.get(1);
                            boolean isInstalled = startApp(context,app);
                            if(isInstalled){
                                return;
                            }
                        }
                        if (!data.isShowBanner() && !TextUtils.isEmpty(data.getAppId())) {
                            String appId = data.getAppId();
                            Utils.showMarketPage(appId, activity);
                    } else {
                        ProBanerActivity.show(context);
                    }
                    } else {
                        layappButton.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
    
    /**
     * Launches a fixed home activity class inside the given package. A failed start is printed and
     * returned as false, so the caller moves on to its next option.
     */
    private boolean startApp(Context context, String app) {
        boolean isInstalled = isAppInstalledOrNot(app, context);
        if (isInstalled) {
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setComponent(new ComponentName(app, "com.layapp.collages.ui.home.HomeActivityImpl"));
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                context.startActivity(intent);
                return true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
