package com.app.beautycam.ui.edit.view.upgrade;

import android.os.Bundle;
import android.widget.ImageView;

import com.app.beautycam.service.model.UpgradeBannerModel;
import com.app.beautycam.utils.SettingsApp;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The upgrade banner that the config's "newProBanner" asks for: the same offer, buying and
 * installing as UpgradeBannerActivity, shown with the model's first image (cached before the
 * banner may open) in place of its single banner picture.
 */
public class NewUpgradeBannerActivity extends UpgradeBannerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UpgradeBannerModel model = new SettingsApp(this).getUpgradeBannerModel();
        if (isFinishing() || model == null || model.getImages() == null || model.getImages().isEmpty()) {
            return;
        }
        ImageLoader.getInstance().displayImage(model.getImages().get(0), (ImageView) findViewById(com.app.camlycore.R.id.imageView));
    }
}
