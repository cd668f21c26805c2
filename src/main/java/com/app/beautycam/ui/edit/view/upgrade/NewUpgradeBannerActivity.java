package com.app.beautycam.ui.edit.view.upgrade;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.app.beautycam.service.model.UpgradeBannerModel;
import com.app.beautycam.utils.SettingsApp;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The upgrade banner that the config's "newProBanner" asks for: the same offer, buying and
 * installing as UpgradeBannerActivity, shown with the model's own images (cached before the
 * banner may open) in place of its single banner picture. A tap on the picture shows the next
 * image.
 */
public class NewUpgradeBannerActivity extends UpgradeBannerActivity {

    private ImageView imageView;
    private List<String> images;
    private int imageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UpgradeBannerModel model = new SettingsApp(this).getUpgradeBannerModel();
        if (isFinishing() || model == null || model.getImages() == null || model.getImages().isEmpty()) {
            return;
        }
        images = model.getImages();
        imageView = (ImageView) findViewById(com.app.camlycore.R.id.imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageIndex = (imageIndex + 1) % images.size();
                showImage();
            }
        });
        showImage();
    }

    private void showImage() {
        ImageLoader.getInstance().displayImage(images.get(imageIndex), imageView);
    }
}
