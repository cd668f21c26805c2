/*
 * Builds the filter-pack strip of the edit screen and shows it inside a host panel. init stores
 * the activity and image view and then calls onFilterPacksUpdated. That method reloads the packs
 * from FilterStorage, inflates a fresh panel with one ribbon view per pack, attaches the panel and
 * refreshes the shop badge. Tapping a pack opens a filter fragment for it unless a shop notice or
 * tool panel is in the activity's main layout, and tapping the shop button opens the shop. The
 * built panel is kept in fields so onFiltersBack can put the same panel back without rebuilding
 * it.
 */
package com.app.beautycam.ui.edit.view.filter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.beautycam.service.managers.ConfigManager;
import com.app.beautycam.storage.FilterStorage;
import com.app.beautycam.storage.model.FilterPack;
import com.app.beautycam.ui.edit.EditActivity;
import com.app.beautycam.ui.edit.view.filter.applay.FilterApplayViewFragment;
import com.app.beautycam.ui.edit.view.filter.applay.FilterApplayViewFragmentGalexyY;
import com.app.beautycam.ui.shop.ShopActivity;
import com.app.beautycam.utils.Utils;
import com.app.beautycam.utils.view.ImageViewAwareCenter;
import com.app.beautycam.utils.view.ImageViewTouchScaled;
import com.app.camlycore.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

@SuppressWarnings("deprecation")
public class ToolFiltersController implements View.OnClickListener{

    private EditActivity activity;
    private List<FilterPack> packs;
    /**
     * Row inside packsPanel that receives one child view per pack, in list order.
     */
    private LinearLayout packsPanelLayout;
    private ImageViewTouchScaled imageView;
    /**
     * Root of the inflated packs layout; it is replaced on every onFilterPacksUpdated and reused
     * by onFiltersBack.
     */
    private View packsPanel;
    private LinearLayout basePanel;
    private View shopButton;
    /**
     * Badge showing the count of unviewed shop items; it belongs to the current packsPanel.
     */
    private TextView shopCount;

    /**
     * Must run before any other method, since every later step reads basePanel and activity; pane
     * must be a LinearLayout or the cast throws ClassCastException.
     */
    public void init(View pane, ImageViewTouchScaled imageView, EditActivity activity) {
        this.imageView = imageView;
        this.activity = activity;
        basePanel = (LinearLayout) pane;
        onFilterPacksUpdated();
    }

    /**
     * The steps run in this order because the badge view is looked up inside the newly inflated
     * panel, so updateShopBudge must follow cratePacksPanel; clearing basePanel first detaches the
     * old panel before the new one is added.
     */
    public void onFilterPacksUpdated() {
        basePanel.removeAllViews();
        packs = FilterStorage.getFilterPaks(activity);
        cratePacksPanel();
        addPacksPanel();
        updateShopBudge();
    }

    /**
     * Any exception thrown while building is caught below and printed, which stops adding further
     * packs but keeps those already added to packsPanelLayout.
     */
    private void cratePacksPanel() {
        try {
            LayoutInflater inflater = LayoutInflater.from(activity);
            packsPanel = inflater.inflate(R.layout.view_edit_filter_packs, null);
            shopButton = packsPanel.findViewById(R.id.filter_shop);
            shopCount = (TextView) packsPanel.findViewById(R.id.shop_count);
            shopButton.setOnClickListener(this);
            shopButton.setOnTouchListener(FilterApplayViewFragment.hoverListener);
            Typeface fontShop = Typeface.createFromAsset(activity
                    .getResources().getAssets(),
                    "fonts/MyriadPro-Cond.otf");
            TextView shopText=(TextView) shopButton.findViewById(R.id.text);
            shopText.setTypeface(fontShop);
            packsPanelLayout = (LinearLayout) packsPanel.findViewById(R.id.packsLayout);

            for (final FilterPack pack : packs) {
                View packView = inflater.inflate(R.layout.view_edit_filter_pack, null);

                ImageView paid = (ImageView) packView.findViewById(R.id.paid);

                TextView name = (TextView) packView.findViewById(R.id.text);
                final String ribbonColor = pack.getRibbonColor();
                // Color.parseColor throws IllegalArgumentException for an unparsable color string,
                // and that ends the whole loop through the outer catch.
                name.setBackgroundColor(Color.parseColor(ribbonColor));
                ((View) name.getParent()).setBackgroundColor(Color.parseColor(ribbonColor));
                Typeface font=Typeface.createFromAsset(activity.getResources().getAssets(),"fonts/MyriadPro-Cond.otf");

                name.setTypeface(font);
                name.setText(pack.getName());

                TextView triangle = (TextView) packView.findViewById(R.id.triangle);
                triangle.setTextColor(Color.parseColor(pack.getRibbonCornersColor()));

                ImageView imageView = (ImageView) packView.findViewById(R.id.imageView);
                // The cover's target size is 50dp converted to pixels, used as both width and
                // height.
                int size = (int)Utils.dpToPx(50, activity);

                File filterFile = FilterStorage.getFilterFile(pack.getCoverUrl(), activity);
                // The URI stays empty when FilterStorage returns no local file for the cover URL.
                String uri = "";
                if(filterFile != null)
                    uri = "file://" + filterFile.getAbsolutePath();

                // A failure to start loading one cover is printed here, so the loop goes on to the
                // next pack.
                try {
                    ImageLoader.getInstance().displayImage(uri, new ImageViewAwareCenter(imageView, size, size));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                packsPanelLayout.addView(packView, layoutParams);
                // The paid marker is shown only for try packs; a share pack gets a different image
                // below and is made visible whatever isTryPack returns.
                paid.setVisibility(pack.isTryPack() ? View.VISIBLE : View.GONE);
                if (pack.isForShare()) {
                    paid.setImageResource(huhu.cat.meo.R.attr.editTextBackground);
                    paid.setVisibility(View.VISIBLE);
                }
                // The pack is captured as a final loop variable, so each view opens its own pack.
                packView.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ignore clicks while a shop notice or a tool panel is open
                        View shopNotify = (View) ((EditActivity)v.getContext()).getMainLayout().findViewById(R.id.shop_notify_layout);
                        View cancel = (View) ((EditActivity)v.getContext()).getMainLayout().findViewById(R.id.tool_cancel);
                        if(shopNotify == null && cancel == null)
                            showPack(pack);

                    }
                });

                packView.setOnTouchListener(FilterApplayViewFragment.hoverListener);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the existing packsPanel back without reloading packs; removeAllViews must come first
     * because a view that still has a parent cannot be added again.
     */
    protected void onFiltersBack(LinearLayout filtersPanelLayout) {
        basePanel.removeAllViews();
        addPacksPanel();
    }

    /**
     * Fills basePanel with packsPanel; failures such as adding a view that is already attached are
     * caught and printed.
     */
    private void addPacksPanel() {
        try{
        android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;

        basePanel.addView(packsPanel, layoutParams);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks FilterApplayViewFragmentGalexyY when GPUImage reports that the Galaxy Y workaround is
     * needed, and the standard fragment otherwise; both get the activity and the pack.
     */
    protected void showPack(FilterPack pack) {
        if(GPUImage.needsGalaxyYHack()) {
            new FilterApplayViewFragmentGalexyY(activity).show(activity, pack);
        } else {
            new FilterApplayViewFragment(activity).show(activity, pack);
        }
    }

    /**
     * Only the shop button uses this listener; pack views have their own anonymous listeners.
     */
    @Override
    public void onClick(View v) {
        if(shopButton == v) {
            ShopActivity.show(activity);
        }
    }

    /**
     * Reads the unviewed count from a new ConfigManager on each call; nothing changes while
     * activity is still null.
     */
    private void updateShopBudge() {
        if(activity != null) {
            ConfigManager configManager = new ConfigManager(activity);
            int count = configManager.getNotViewedCount();
            setShopCounter(count);
        }
    }

    /**
     * Needs shopCount, so it can only be called after a panel has been built. Zero or a negative
     * count hides the badge; for example, 3 shows the text "3".
     */
    public void setShopCounter(int number) {
        if(number <= 0) {
            shopCount.setVisibility(View.GONE);
        } else {
            shopCount.setVisibility(View.VISIBLE);
            shopCount.setText("" + number);
        }
    }
}
