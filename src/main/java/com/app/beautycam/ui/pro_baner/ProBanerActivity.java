package com.app.beautycam.ui.pro_baner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.beautycam.BaseApplication;
import com.app.beautycam.ui.BaseActivity;
import com.app.beautycam.utils.SettingsApp;
import com.app.beautycam.utils.Utils;
import com.app.camlycore.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The banner of the promoted collage app (the config's "layapp"): its images and a button that
 * opens the app's store page.
 */
public class ProBanerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Sent when the server config brings new layapp data; ToolCollageController listens for it.
     */
    public static final String ACTION_UPDATE_LAYAPP_DATA = "com.app.beautycam.ui.pro_baner.UPDATE_LAYAPP_DATA";

    private View installView;
    private View closeView;
    private ProBannerData data;

    public static void show(Context context) {
        try {
            context.startActivity(new Intent(context, ProBanerActivity.class));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored layapp data; null when the server sent none.
     */
    public static ProBannerData getUpgradeData(Context context) {
        return new SettingsApp(context).getLayapp();
    }

    /**
     * True for enabled data, and when the in-app banner is used, only once its images are all
     * cached (as for the new upgrade banner).
     */
    public static boolean isProBannerShow(Context context) {
        ProBannerData data = getUpgradeData(context);
        if (data == null || !data.isEnable()) {
            return false;
        }
        if (!data.isShowBanner()) {
            return true;
        }
        List<String> images = data.getImages();
        return images != null && images.size() > 0
                && BaseApplication.getInstance().getProImagesCacher().isAlImagesCached(images);
    }

    public static void notifyUpdate(Context context) {
        context.sendBroadcast(new Intent(ACTION_UPDATE_LAYAPP_DATA));
    }

    @Override
    public void onClick(View v) {
        if (installView == v) {
            // The store id, or else the first package name, names the app on the store.
            String appId = data.getAppId();
            if (TextUtils.isEmpty(appId) && data.getPackages() != null && data.getPackages().size() > 0) {
                appId = data.getPackages().get(0);
            }
            if (!TextUtils.isEmpty(appId)) {
                Utils.showMarketPage(appId, this);
            }
            finish();
        }
        if (closeView == v) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = getUpgradeData(this);
        if (data == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_pro_banner);

        installView = findViewById(R.id.install);
        closeView = findViewById(R.id.close);
        installView.setOnClickListener(this);
        closeView.setOnClickListener(this);

        LinearLayout imagesLayout = (LinearLayout) findViewById(R.id.images);
        if (data.getImages() != null) {
            for (String url : data.getImages()) {
                ImageView imageView = new ImageView(this);
                imageView.setAdjustViewBounds(true);
                imagesLayout.addView(imageView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ImageLoader.getInstance().displayImage(url, imageView);
            }
        }
    }
}
