/*
 * Shows one shop item (a filter pack) passed in as JSON and drives its action area through buy,
 * wait, load and loaded states. show() serializes the model into the intent. onCreate parses it,
 * applies local ownership with checkPurchased, then bindView fills text, the image pager and the
 * action buttons. bindViewLoad picks the button state from local storage and billing data, and may
 * query inventory. BuyHelperImpl's callbacks update the shared shopItemModel and call bindViewLoad
 * again, and a completed purchase hands off to loadPack, which saves the pack on a background task
 * behind an InstallDialog. Image caches are cleared on create, pause and resume to keep memory
 * low.
 */
package com.app.beautycam.ui.shop.details;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.app.beautycam.service.managers.ConfigManager;
import com.app.beautycam.service.managers.PurchaseManager;
import com.app.beautycam.service.model.FilterPacks;
import com.app.beautycam.storage.FilterStorage;
import com.app.beautycam.storage.model.FilterPack;
import com.app.beautycam.ui.BaseActivity;
import com.app.beautycam.ui.edit.view.stickers.SvgHash;
import com.app.beautycam.ui.edit.view.upgrade.UpgradeBannerActivity;
import com.app.beautycam.ui.shop.BuyHelper;
import com.app.beautycam.ui.shop.ShopItemModel;
import com.app.beautycam.utils.SettingsApp;
import com.app.beautycam.utils.Utils;
import com.app.beautycam.utils.biling.IabResult;
import com.app.beautycam.utils.biling.Inventory;
import com.app.beautycam.utils.biling.Purchase;
import com.app.beautycam.utils.biling.SkuDetails;
import com.app.camlycore.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.viewpagerindicator.IconPageIndicator;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

/**
 * Acts as click listener for the close, load, buy, waiter and try buttons, and as page change
 * listener for the indicator.
 */
public class ShopDetailsActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Intent extra key for the Gson JSON of the ShopItemModel; show() writes it and onInventoryGet
     * rewrites it so the stored extra carries the synchronized price and purchase state.
     */
    private static final String KEY_PACK = "pack";
    private View closeView;
    private View viewView;
    private ViewPager pagerView;
    private IconPageIndicator iconPageIndicatorView;
    private TextView titleView;
    private TextView countView;
    private View waiterView;
    private View byView;
    private View buyWaiterView;
    private TextView byPriceView;
    private View loadView;
    private View loadedView;
    private View byLayout;
    private View tryPackView;
    private TextView detailsView;
    private View detailsLayout;
    private ImagesAdapter adapter;
    private BuyHelper buyHelper;
    /**
     * The model currently bound; checkPurchased and onInventoryGet change it in place, and
     * bindViewLoad derives every action view's visibility from it.
     */
    private ShopItemModel shopItemModel;
    private View instalView;
    private TextView byTextView;

    /**
     * A simple item opens this activity and a bundle opens ShopDetailsBundleActivity; if both
     * flags were set the bundle check, coming second, wins. A null model opens nothing.
     */
    public static final void show(final Context c, final ShopItemModel shopItemModel) {
        if (shopItemModel == null) {
            return;
        }

        Class<?> clazz = null;
        if (shopItemModel.isSimple()) {
            clazz = ShopDetailsActivity.class;
        }
        if (shopItemModel.isBundle()) {
            clazz = ShopDetailsBundleActivity.class;
        }

        final Intent intent = new Intent(c,//
                clazz);
        intent.putExtra(KEY_PACK, new Gson().toJson(shopItemModel));
        c.startActivity(intent);
    }

    /**
     * After a wait, free items get the load button back and paid items get the buy layout.
     */
    public void hideLoadWaiter() {
        if (shopItemModel.getIsFree()) {
            loadView.setVisibility(View.VISIBLE);
        } else {
            byLayout.setVisibility(View.VISIBLE);
        }
        waiterView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // At most one branch matches: load does a plain install, try installs as a try pack, and
        // buy goes through startBuy.
        if (v == closeView) {
            close();
        }
        if (v == loadView) {
            loadPack(false, false, null);
        }
        if (v == byView) {
            startBuy();
        }
        if (v == tryPackView) {
            loadPack(true, false, null);
        }
        if (v == waiterView) {
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Clears the adapter's selection on every page change.
        adapter.deselectAll();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing results reach the helper first, so a purchase started by buyPackage is handled
        // before the default processing.
        buyHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Releases image memory before inflating by emptying the image loader's memory cache and
        // the shared SVG map and requesting GC; onPause and onResume repeat the same three steps.
        ImageLoader.getInstance().clearMemoryCache();
        SvgHash.getInstance().getMap().clear();
        System.gc();
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_details);

        closeView = findViewById(R.id.close);
        viewView = findViewById(R.id.view);
        pagerView = (ViewPager) findViewById(R.id.pager);
        iconPageIndicatorView = (IconPageIndicator) findViewById(R.id.indicator);
        titleView = (TextView) findViewById(R.id.name);
        countView = (TextView) findViewById(R.id.count);
        waiterView = findViewById(R.id.waiter);
        byView = findViewById(R.id.by);
        buyWaiterView = findViewById(R.id.buyWaiter);

        byPriceView = (TextView) findViewById(R.id.byPrice);
        loadView = findViewById(R.id.load);
        loadedView = findViewById(R.id.loaded);
        byLayout = findViewById(R.id.by_layout);
        tryPackView = findViewById(R.id.try_pack);
        detailsView = (TextView) findViewById(R.id.details);
        detailsLayout = findViewById(R.id.detailsLayout);

        closeView.setOnClickListener(this);
        loadView.setOnClickListener(this);
        byView.setOnClickListener(this);
        waiterView.setOnClickListener(this);
        tryPackView.setOnClickListener(this);
        viewView.setOnTouchListener(viewTouchListener);

        // The helper must exist and be set up before bindView, because bindViewLoad only queries
        // inventory when buyHelper is non-null.
        buyHelper = new BuyHelperImpl(this);
        buyHelper.onCreate();

        ShopItemModel result = null;
        // Any parse failure leaves result null, and the activity finishes without binding.
        try {
            String json = getIntent().getStringExtra(KEY_PACK);
            result = new Gson().fromJson(json, ShopItemModel.class);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (result == null) {
            finish();
        } else {
            // Ownership is applied before binding, so an owned pack is bound as bought and free
            // and shows load instead of buy.
            checkPurchased(result);

            bindView(result);

            if (result != null) {
                String systemName = result.getSystemName();
                if (!TextUtils.isEmpty(systemName)) {
                    // Records the item as viewed under its system name.
                    ConfigManager sharedPreferencesEditor = new ConfigManager(this);
                    sharedPreferencesEditor.setViewed(systemName);
                }
            }

            // Registered only on the success path, which is why onDestroy wraps unregisterReceiver
            // in a try: after a failed parse the receiver was never registered.
            IntentFilter intentFilter = new IntentFilter("com.app.beautycam.ui.edit.view.upgrade.UpgradeBannerActivity.UPGRADE_PRO_PURCHASED");
            intentFilter.addAction("com.app.beautycam.ui.edit.EVENT_UPDATE_PRO_BUTTON");
            registerReceiver(upgradeProPurchasedReceiver, intentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(upgradeProPurchasedReceiver);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        if (adapter != null) {
            adapter.onDestroy();
        }

        buyHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Lets the adapter drop page images, given the current page, before the caches are
        // cleared.
        if(adapter!=null){
            adapter.onClearImages(pagerView.getCurrentItem());
        }
        ImageLoader.getInstance().clearMemoryCache();
        SvgHash.getInstance().getMap().clear();
        System.gc();
        
    }

    @Override
    protected void onResume() {
        ImageLoader.getInstance().clearMemoryCache();
        SvgHash.getInstance().getMap().clear();
        System.gc();
        // adapter is null when parsing failed. For page 0 this refreshes indexes -1 and 1, and for
        // page 2 it refreshes 1 and 3.
        if(pagerView!=null&&adapter!=null){
            int currentItem = pagerView.getCurrentItem();
            adapter.updateView(currentItem - 1);
            adapter.updateView(currentItem + 1);
        }
        super.onResume();
    }

    private void bindView(ShopItemModel shopItemModel) {
        // The field is set first because billing callbacks and the receiver read
        // this.shopItemModel, not the parameter.
        this.shopItemModel = shopItemModel;
        bindViewDescription(shopItemModel);
        bindViewCount(shopItemModel);
        bindViewTitle(shopItemModel);
        bindViewLoad(shopItemModel);
        bindViewPager(shopItemModel);
    }

    private void bindViewCount(ShopItemModel shopItemModel) {
        // The count label uses Utils.numberEnding to pick one of three ending strings, then
        // formats the count into it; a null count hides the label.
        Integer count = shopItemModel.getFiltersCountForSimple();
        if(count!=null){
            String[] values = new String[]{getString(huhu.cat.meo.R.id.wrap_content),//
                    getString(R.string.shop_item_count_ending1),//
                    getString(R.string.shop_item_count_ending2),//
            };
            String ending = Utils.numberEnding(count, values);
            countView.setText(String.format(ending, count));
        } else {
            countView.setVisibility(View.GONE);
        }
    }

    private void bindViewDescription(ShopItemModel shopItemModel) {
        String description = shopItemModel.getDescription();
        if (TextUtils.isEmpty(description)) {
            detailsLayout.setVisibility(View.GONE);
        } else {
            detailsView.setText(description);
        }
    }

    /**
     * Every action view is reset first (buy button visible inside a hidden buy layout), then
     * exactly one state is shown. The branches are: installed as a try pack, fully installed, not
     * installed and free, and not installed and paid. Paid cases with an unknown or unsynchronized
     * price show the buy spinner and query billing; onInventoryGet then calls this method again.
     */
    private void bindViewLoad(ShopItemModel shopItemModel) {
        String price = shopItemModel.getPrice();

        if (TextUtils.isEmpty(price)) {
            byPriceView.setVisibility(View.GONE);
        } else {
            String format = getString(huhu.cat.meo.R.id.titleDividerNoCustom);
            // Pro-only mode switches the price label to a different format string.
            if(new SettingsApp(this).getOnlyPro()){
                format = getString(huhu.cat.meo.R.id.title_template);
            }
            byPriceView.setText(String.format(format, price));
            byPriceView.setVisibility(View.VISIBLE);
        }

        byLayout.setVisibility(View.GONE);
        waiterView.setVisibility(View.GONE);
        loadedView.setVisibility(View.GONE);
        loadView.setVisibility(View.GONE);
        byView.setVisibility(View.VISIBLE);
        buyWaiterView.setVisibility(View.GONE);

        String idForSimple = shopItemModel.getIdForSimple();
        // isFilterExist returns the stored pack for this id, or null when nothing is installed.
        FilterPack filter = FilterStorage.isFilterExist(idForSimple, this);
        if (filter != null) {
            if (filter.isTryPack()) {
                // Price unknown for an installed try pack: spinner in place of the buy button, try
                // hidden, and only the item SKU is queried.
                if (TextUtils.isEmpty(shopItemModel.getPrice()) || !shopItemModel.isSynchronized()) {
                    waiterView.setVisibility(View.GONE);
                    byLayout.setVisibility(View.VISIBLE);
                    byView.setVisibility(View.GONE);
                    buyWaiterView.setVisibility(View.VISIBLE);
                    tryPackView.setVisibility(View.GONE);

                    if (buyHelper != null && shopItemModel != null) {
                        List<String> moreSkus = new ArrayList<String>();
                        moreSkus.add(shopItemModel.getSystemName());
                        buyHelper.getInventory(true, moreSkus);
                    }
                } else {
                    // A bought try pack offers load to install the full pack; otherwise the buy
                    // layout shows without try.
                    if (shopItemModel.isByed()) {
                        loadView.setVisibility(View.VISIBLE);
                    } else {
                        byLayout.setVisibility(View.VISIBLE);
                        tryPackView.setVisibility(View.GONE);
                    }
                }
            } else {
                // Fully installed packs show only the loaded marker.
                loadedView.setVisibility(View.VISIBLE);
            }
        } else {
            if (shopItemModel.getIsFree()) {
                loadView.setVisibility(View.VISIBLE);
            } else {
                // Same waiting state as the try-pack case, but try stays visible when the item is
                // tryable.
                if (TextUtils.isEmpty(shopItemModel.getPrice()) || !shopItemModel.isSynchronized()) {
                    waiterView.setVisibility(View.GONE);
                    byLayout.setVisibility(View.VISIBLE);
                    byView.setVisibility(View.GONE);
                    buyWaiterView.setVisibility(View.VISIBLE);
                    tryPackView.setVisibility(shopItemModel.isTryable() ? View.VISIBLE : View.GONE);

                    if (buyHelper != null && shopItemModel != null) {
                        // Both the item SKU and its single-pack SKU are requested; onInventoryGet
                        // reads price and purchase from the single-pack SKU.
                        List<String> moreSkus = new ArrayList<String>();
                        moreSkus.add(shopItemModel.getSystemName());
                        moreSkus.add(shopItemModel.getSystemNameForSinglePack());
                        buyHelper.getInventory(true, moreSkus);
                    }
                } else {
                    if (shopItemModel.isByed()) {
                        loadView.setVisibility(View.VISIBLE);
                    } else {
                        byLayout.setVisibility(View.VISIBLE);
                        tryPackView.setVisibility(shopItemModel.isTryable() ? View.VISIBLE : View.GONE);
                    }
                }
            }
        }
    }

    private void bindViewPager(ShopItemModel shopItemModel) {
        // The first bind creates the adapter and attaches the indicator, hiding it when there are
        // one or no images. Later binds swap the image list into the existing adapter.
        if (adapter == null) {
            adapter = new ImagesAdapter(shopItemModel.getImages(),this);
            pagerView.setAdapter(adapter);

            iconPageIndicatorView.setViewPager(pagerView);
            iconPageIndicatorView.setOnPageChangeListener(this);
            if (adapter.getCount() <= 1) {
                iconPageIndicatorView.setVisibility(View.GONE);
            }
        } else {
            adapter.setImages(shopItemModel.getImages());
            adapter.notifyDataSetChanged();
        }
    }

    private void bindViewTitle(ShopItemModel shopItemModel) {
        String title = shopItemModel.getName();
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
    }

    /**
     * An item counts as owned when PurchaseManager records either its SKU or its single-pack SKU.
     * It is then rewritten as bought, synchronized, free, not tryable and not for share, priced at
     * 0 USD, so bindViewLoad offers load. An item that is not owned is left unchanged.
     */
    private void checkPurchased(ShopItemModel shopItemModel) {
        PurchaseManager purchaseManager = new PurchaseManager(this);
        boolean borrowedOrPurchased = (purchaseManager.isPurchased(shopItemModel.getSystemName()) || purchaseManager.isPurchased(shopItemModel
                .getSystemNameForSinglePack()));
        if (borrowedOrPurchased) {
            shopItemModel.setByed(true);
            shopItemModel.setSynchronized(true);
            shopItemModel.setIsForShare(false);
            shopItemModel.setIsFree(true);
            shopItemModel.setIsTryable(false);
            shopItemModel.setPrice("0");
            shopItemModel.setPriceCurrencyCode("USD");
            shopItemModel.setPriceValue(0);
        }
    }

    private void close() {
        finish();
    }

    /**
     * Case-insensitive search of the message, then the localized message, then toString(),
     * returning true at the first match. Only the text side is lowercased, so the search string
     * must be lowercase. Example: an IOException with message "No space left on device" matches
     * "space" at the first step.
     */
    private boolean contasinsText(Throwable result, String string) {
        String message = result.getMessage();
        boolean contasins = false;

        if (TextUtils.isEmpty(message) || !message.toLowerCase().contains(string)) {
            message = result.getLocalizedMessage();
            if (TextUtils.isEmpty(message) || !message.toLowerCase().contains(string)) {
                message = result.toString();
                if (TextUtils.isEmpty(message) || !message.toLowerCase().contains(string)) {

                } else{
                    contasins = true;
                }
            } else {
                contasins = true;
            }
        } else {
            contasins = true;
        }

        return contasins;
    }

    /**
     * Hides every action and shows the waiter and an InstallDialog that also listens to
     * FilterStorage progress, then saves the pack off the UI thread. The three flags pass straight
     * to saveBundle: try install, bought install, and the purchase order id.
     */
    private void loadPack(boolean isTryPack, boolean isBuyPack, String orderId) {
        loadView.setVisibility(View.GONE);
        loadedView.setVisibility(View.GONE);
        byLayout.setVisibility(View.GONE);
        waiterView.setVisibility(View.VISIBLE);

        final FilterStorage filterStorage = new FilterStorage();
        final InstallDialog dialog = new InstallDialog(ShopDetailsActivity.this);
        dialog.setFlterStorage(filterStorage);
        dialog.setActivity(this);
        dialog.show();

        new AsyncTask<Void, Void, Throwable>() {
            // Every throwable is caught and returned rather than thrown, so onPostExecute can pick
            // an error dialog on the UI thread.
            protected Throwable doInBackground(Void... params) {
                Throwable result = null;
                try {
                    // The listener is attached before saveBundle starts, so all progress from the
                    // save reaches the dialog.
                    filterStorage.setListener(dialog);
                    filterStorage.saveBundle(shopItemModel, ShopDetailsActivity.this,isTryPack,isBuyPack,orderId);
                } catch (ClientProtocolException e) {
                    result = e;
                } catch (FileNotFoundException e) {
                    result = e;
                } catch (IOException e) {
                    result = e;
                } catch (Throwable t) {
                    result = t;
                }
                return result;
            }

            protected void onPostExecute(Throwable result) {

                // Restores the action area first; on success it is replaced below by the loaded
                // state.
                if (shopItemModel.getIsFree()) {
                    loadView.setVisibility(View.VISIBLE);
                } else {
                    byLayout.setVisibility(View.VISIBLE);
                }
                waiterView.setVisibility(View.GONE);

                dialog.dismiss();
                // A force-cancelled dialog suppresses both the error dialogs and the success
                // state, leaving the restored buttons.
                if (!dialog.isCanceledForce()) {
                    if (result != null) {
                        result.printStackTrace();
                        // Errors whose text mentions space get the storage dialog; all others get
                        // the retry dialog.
                        if (contasinsText(result,"space")) {
                            showSpaceErrorDialog();
                        } else {
                            showErrorDialog();
                        }
                    } else {
                        // On success every action view is hidden except loaded, and the PACK_BY
                        // broadcast is sent.
                        byLayout.setVisibility(View.GONE);
                        waiterView.setVisibility(View.GONE);
                        loadedView.setVisibility(View.GONE);
                        loadView.setVisibility(View.GONE);
                        loadedView.setVisibility(View.VISIBLE);
                        sendBroadcast(new Intent("com.app.beautycam.ui.edit.PACK_BY"));
                    }
                }
            };

        }.execute();
    }

    /**
     * On the pro-purchased or pro-button-update actions, re-checks ownership and rebinds the
     * action area, so a new purchase shows load without reopening the screen.
     */
    private BroadcastReceiver upgradeProPurchasedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(shopItemModel!=null){
                checkPurchased(shopItemModel);
                bindViewLoad(shopItemModel);
            }
        }
    };
    
    /**
     * i counts from 1 before the comparison, so positions 0 and 1 both preload every pair. For
     * position 3 with five pairs, pairs at indexes 2 to 4 load at the pager's current size, both
     * after and before images.
     */
    private void preloadImagesFromPage(ShopItemModel shopItemModel, int position) {
        if (shopItemModel != null) {
            int i = 0;
            for (FilterPacks.ImagePair imagePair : shopItemModel.getImages()) {
                i++;
                if (i >= position) {
                    ImageLoader.getInstance().loadImage(imagePair.getAfter(), new ImageSize(pagerView.getWidth(),
                            pagerView.getHeight()), null);
                    ImageLoader.getInstance().loadImage(imagePair.getBefore(), new ImageSize(pagerView.getWidth(),
                            pagerView.getHeight()), null);
                }
            }
        }
    }

    /**
     * While pressed, the current page's ViewItem shows its original and the view turns blue; up,
     * cancel or outside hides it again and turns the view gray. Returning true keeps the gesture's
     * later events coming; returning false on down, when the page has no view, ends the gesture.
     */
    private View.OnTouchListener viewTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ViewItem view = (ViewItem) adapter.getViewByIndex(pagerView.getCurrentItem());

                if (v == null || view == null) {
                    return false;
                }

                view.showOriginal();
                v.setBackgroundResource(R.color.shop_button_bg_blue);
            }
            if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE
                    || event.getAction() == MotionEvent.ACTION_UP) {
                ViewItem view = (ViewItem) adapter.getViewByIndex(pagerView.getCurrentItem());

                if (v == null || view == null) {
                    return false;
                }

                view.hideOriginal();
                v.setBackgroundResource(R.color.shop_button_bg_gray);
            }
            return true;
        }
    };

    /**
     * The positive button retries through onClick(loadView), which is a plain install, and the
     * neutral button only closes. Any failure to build or show the dialog is only logged.
     */
    private void showErrorDialog() {
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(huhu.cat.meo.R.id.useLogo);
            dialog.setPositiveButton(huhu.cat.meo.R.id.wide, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ShopDetailsActivity.this.onClick(loadView);
                    dialog.cancel();
                }
            });
            dialog.setNeutralButton(huhu.cat.meo.R.id.up, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialog.show();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Storage error dialog with a single closing button; failures are only logged.
     */
    private void showSpaceErrorDialog() {
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(huhu.cat.meo.R.id.wrap);
            dialog.setNeutralButton(huhu.cat.meo.R.id.withText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialog.show();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Connects BuyHelper's billing callbacks to this activity's model and views.
     */
    private class BuyHelperImpl extends BuyHelper {

        public BuyHelperImpl(Activity activity) {
            super(activity);
        }

        @Override
        public void buyPackage(String systemName) {
            super.buyPackage(systemName);
        };

        @Override
        protected void onFailedToQueryInventory(IabResult result) {
            // Rebinds after 10 seconds; with the price still unsynchronized, bindViewLoad starts a
            // new inventory query, so failures repeat every 10 seconds until one succeeds.
            retryHandler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    bindViewLoad(shopItemModel);
                }
            }, 10000);
        }

        /**
         * Price, currency and the synchronized flag come from the single-pack SKU's details. That
         * SKU's purchase sets bought only as far as developer payload verification passes. The
         * updated model is written back into the intent extra.
         */
        @Override
        protected void onInventoryGet(Inventory inventory) {

            if (inventory != null) {
                String systemNameForSinglePack = shopItemModel.getSystemNameForSinglePack();

                SkuDetails systemNameDetailes = inventory.getSkuDetails(systemNameForSinglePack);

                Purchase systemNamePurchase = inventory.getPurchase(systemNameForSinglePack);

                if (systemNameDetailes != null) {
                    shopItemModel.setPriceValue(systemNameDetailes.getPriceDouble());
                    shopItemModel.setPriceCurrencyCode(systemNameDetailes.getPriceCurrencyCode());
                    shopItemModel.setPrice(systemNameDetailes.getPrice());
                    shopItemModel.setSynchronized(true);
                }

                if (systemNamePurchase != null) {
                    shopItemModel.setByed(buyHelper.verifyDeveloperPayload(systemNamePurchase));
                }

                try {
                    getIntent().putExtra(KEY_PACK, new Gson().toJson(shopItemModel));
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }


            // Rebinds only when something is known; when neither flag is set, the buy spinner
            // stays.
            if (shopItemModel.isSynchronized() || shopItemModel.isByed()) {
                bindViewLoad(shopItemModel);
            }
            
            super.onInventoryGet(inventory);
        }

        @Override
        protected void onPurchaseApplay(Purchase purchase) {

            // After base handling, a non-null purchase starts a bought install carrying its order
            // id, then sends an action event and an item event with the model's price value,
            // currency and quantity 1.
            super.onPurchaseApplay(purchase);

            if (purchase != null) {
                loadPack(false, true, purchase.getOrderId());
                Utils.googleActionSend("filterspack", "buy", "from_shop", ShopDetailsActivity.this);

                if(shopItemModel != null) {
                    Utils.googleItemSend(ShopDetailsActivity.this,purchase.getOrderId(),purchase.getSku(),purchase.getSku(),"filter",shopItemModel.getPriceValue(), 1L,shopItemModel.getPriceCurrencyCode());
                }
            }
        }
    }
    
    /**
     * In pro-only mode the upgrade banner opens instead of the per-pack billing flow; the receiver
     * registered in onCreate listens for the upgrade-purchased action.
     */
    private void startBuy() {
        if(new SettingsApp(this).getOnlyPro()){
            UpgradeBannerActivity.show(UpgradeBannerActivity.StartType.new_, this);
        } else {
            buyHelper.buyPackage(shopItemModel.getSystemName());
        }
    }
}
