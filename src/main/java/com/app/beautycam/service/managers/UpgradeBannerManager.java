/*
 * Fetches an upgrade-bundle offer from the server, prices it through in-app billing, decides when
 * its banner may appear and installs the bundle's filters, stickers and backgrounds after
 * purchase. requestUpgradeDialog loads the model, merges it with the copy kept in SettingsApp and
 * hands it to BuyHelperImpl, whose inventory callback fills in prices and owned SKUs and stores
 * the model again. isShowNow and install read the stored model rather than any in-memory copy.
 * onCreate must run before requestUpgradeDialog and onActivityResult, since both use the billing
 * helper it creates.
 */
package com.app.beautycam.service.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.app.beautycam.BaseApplication;
import com.app.beautycam.service.invokers.ApiListener;
import com.app.beautycam.service.invokers.BuyNowWebInvoker;
import com.app.beautycam.service.invokers.PurchaseTrackInvoker;
import com.app.beautycam.service.invokers.UpgradeBannerInvoker;
import com.app.beautycam.service.managers.ads.AdsManager;
import com.app.beautycam.service.managers.ads.IAdsManager;
import com.app.beautycam.service.model.Filter;
import com.app.beautycam.service.model.FilterPacks;
import com.app.beautycam.service.model.UpgradeBannerModel;
import com.app.beautycam.storage.FilterStorage;
import com.app.beautycam.storage.StorageInstallable;
import com.app.beautycam.ui.edit.EditActivity;
import com.app.beautycam.ui.edit.view.stickers.SvgGroup;
import com.app.beautycam.ui.edit.view.stickers.model.StickersFactory;
import com.app.beautycam.ui.edit.view.upgrade.UpgradeBannerActivity;
import com.app.beautycam.ui.shop.BuyHelper;
import com.app.beautycam.ui.shop.ShopApi;
import com.app.beautycam.ui.shop.ShopItemModel;
import com.app.beautycam.ui.shop.details.InstallDialog;
import com.app.beautycam.utils.DownloadHelper;
import com.app.beautycam.utils.PurchaseTrackListenr;
import com.app.beautycam.utils.SettingsApp;
import com.app.beautycam.utils.Utils;
import com.app.beautycam.utils.biling.IabResult;
import com.app.beautycam.utils.biling.Inventory;
import com.app.beautycam.utils.biling.Purchase;
import com.app.beautycam.utils.biling.SkuDetails;
import com.app.camlycore.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class UpgradeBannerManager {


    /**
     * Host screen; used as the context for settings, billing, dialogs and broadcasts, and checked
     * against EditActivity in showBanner.
     */
    protected Activity activity;
    /**
     * Created in onCreate and null until then.
     */
    private BuyHelperImpl buyHelper;


    /**
     * Optional; every call site checks it for null before use.
     */
    Listener listener;

    /**
     * Install progress: start when the install dialog opens, success after the bundle is saved,
     * end when the user closes either error dialog.
     */
    public interface Listener {

        void onLoadStart();

        void onLoadSucess();

        void onLoadEnd();

    }



    public void setListener(Listener listener) {
        this.listener = listener;
    }


    /**
     * Every condition must hold: no all-free mode, a stored model flagged to show, not bought, not
     * disabled, enough sharings (threshold 3 with 2 sharings gives false), a currency and three
     * positive prices (only set by onInventoryGet), at least one product, a live network, not
     * everything installed free, and, when the new pro banner setting is on, a non-empty image
     * list whose images are all cached.
     */
    public static boolean isShowNow(Context context) {
        SettingsApp sett = new SettingsApp(context);
        UpgradeBannerModel bannerModel = sett.getUpgradeBannerModel();
        int countSharings = sett.getSharingsCount();
        sett.getUpgradeBannerShows();

        return !sett.isAllFree() &&
                bannerModel != null
                && bannerModel.isShow()
                && !bannerModel.isByedAll() && !bannerModel.isBuyed()
                && !bannerModel.isDisabled()
                && bannerModel.getCountsSharingsBeforeShowValue() <= countSharings
                && !TextUtils.isEmpty(bannerModel.getCurrency())
                && !(bannerModel.getPriceSubItems() <= 0)
                && !(bannerModel.getPriceUpgrade() <= 0)
                && !(bannerModel.getPriceUpgradeSale() <= 0)
                && bannerModel.getProducts() != null
                && bannerModel.getProducts().size() > 0
                && checkInternetConnection(context)
                && !bannerModel.isInstalledAndFreeAll(context)
                && (!sett.getNewProBannerVisible() || bannerModel.getImages()!=null &&  bannerModel.getImages().size() != 0 && BaseApplication.getInstance().getProImagesCacher().isAlImagesCached(bannerModel.getImages()));
    }

    /**
     * Only stores the activity; billing is not set up until onCreate.
     */
    public UpgradeBannerManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Forwards purchase-flow results to the billing helper so it can complete the purchase.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        buyHelper.onActivityResult(requestCode, resultCode, data);
    }

    public void onCreate() {
        this.buyHelper = new BuyHelperImpl(activity);
        this.buyHelper.onCreate();

    }

    /**
     * The null check lets this run even when onCreate never did.
     */
    public void onDestroy() {
        if (this.buyHelper != null) {
            this.buyHelper.onDestroy();
        }
    }

    /**
     * Starts an async fetch of the banner model; success leads on to a billing inventory query
     * whose callback finishes the work.
     */
    public void requestUpgradeDialog() {

        UpgradeBannerInvoker upgradeBannerInvoker = new UpgradeBannerInvoker(activity, new ApiListener<UpgradeBannerModel>() {
            @Override
            public void onDataLoad(UpgradeBannerModel m, Throwable caught) {
                // A failed request only fires the finish hook; a null model with no error does
                // nothing, not even that.
                if (caught != null) {
                    onUpgradeRequestFinish();
                } else if (m != null) {
                    // Prunes the fetched products before the model may be stored.
                    UpgradeBannerManager.this.removeUpDatePacks(m);
                    SettingsApp sett = new SettingsApp(activity);
                    UpgradeBannerModel model = sett.getUpgradeBannerModel();

                    // Stored id 4 and server id 5 store the server model, set it to show and reset
                    // the show counter; server id 4 keeps the stored model with its bought flags
                    // and prices.
                    if (model == null || model.getIdValue() < m.getIdValue()) {
                        m.setShow(true);
                        sett.setUpgradeBannerModel(m);
                        sett.setUpgradeBannerShows(0);
                        model = m;
                    }

                    // Gives a kept stored model the server's images when it has none of its own.
                    if (model != null && m != null && (model.getImages() == null || model.getImages().size() <= 0) && m.getImages() != null)
                        model.setImages(m.getImages());

                    buyHelper.setData(model);

                    // Collects every SKU to price: the bundle, its sale variant and each non-empty
                    // product system name.
                    List<String> moreSkus = new ArrayList<String>();
                    moreSkus.add(model.getProduct_id());
                    moreSkus.add(model.getProduct_sale_id());

                    for (UpgradeBannerModel.Product p : model.getProducts()) {
                        String sysname = p.getSystem_name();
                        if (!TextUtils.isEmpty(sysname))
                            moreSkus.add(sysname);
                    }

                    // When every product is already installed for free, the pro button is hidden
                    // and that choice saved.
                    if (model.isInstalledAndFreeAll(activity)) {
                        model.setProButtonShow(false);
                        sett.setUpgradeBannerModel(model);
                    }


                    // Images are cached from the fetched model even when the stored one was kept.
                    if (m != null && m.getImages() != null)
                        BaseApplication.getInstance().getProImagesCacher().cacheImages(m.getImages());



                    // Results arrive in BuyHelperImpl.onInventoryGet or one of its failure
                    // callbacks.
                    buyHelper.getInventory(true, moreSkus);

                    // Lets listening screens refresh their pro button now; onInventoryGet sends
                    // the same broadcast once prices are known.
                    activity.sendBroadcast(new Intent("com.app.beautycam.ui.edit.EVENT_UPDATE_PRO_BUTTON"));

                }
            }
        });
        upgradeBannerInvoker.getData();
    }

    /**
     * Empty hook for subclasses, called after a failed fetch, a billing setup or query failure, or
     * a completed inventory pass.
     */
    protected void onUpgradeRequestFinish() {
    }

    /**
     * In EditActivity with an after-save ads manager, an ad is tried first and the banner only
     * follows when no ad was served; elsewhere the banner shows at once. Each banner shown raises
     * the stored show counter.
     */
    public void showBanner() {
        if (isShowNow(activity)) {
            if (activity instanceof EditActivity && ((EditActivity) activity).getAdsManagerAfterSave() != null) {
                AdsManager adsManager = ((EditActivity) activity).getAdsManagerAfterSave();
                adsManager.show(new AdsManager.ManagerListener() {
                    @Override
                    public void onNetReady(IAdsManager adsItem) {
                        if (adsItem == null) {
                            new SettingsApp(activity).incUpgradeBannerShows();
                            showBannerForce(UpgradeBannerActivity.StartType.share);
                        }
                    }

                });
            } else {
                new SettingsApp(activity).incUpgradeBannerShows();
                showBannerForce(UpgradeBannerActivity.StartType.share);
            }
        }
    }

    /**
     * Opens the banner screen without the isShowNow checks and without raising the show counter.
     */
    public void showBannerForce(UpgradeBannerActivity.StartType startType) {
        UpgradeBannerActivity.show(startType, activity);
    }

    /**
     * When the bundle or its sale variant is owned, records every product as purchased with the
     * bundle's purchase date. Returns early when either bundle SKU is empty or there are no
     * products.
     */
    public static void setBundlesBought(UpgradeBannerModel data, Context context) {
        if (data != null) {
            String sku = data.getProduct_id();
            String skuSale = data.getProduct_sale_id();

            if (TextUtils.isEmpty(sku) || TextUtils.isEmpty(skuSale) || data.getProducts() == null || data.getProducts().size() == 0)
                return;


            PurchaseManager pm = new PurchaseManager(context);

            boolean bundleFound = pm.isPurchased(sku);
            boolean bundleFound2 = pm.isPurchased(skuSale);


            if (bundleFound || bundleFound2) {
                long purchasesBundleDate = -1;
                if (bundleFound)
                    purchasesBundleDate = pm.getPurchaseDate(sku);
                // Runs after the regular check, so when both bundles are owned the sale purchase
                // date wins.
                if (bundleFound2)
                    purchasesBundleDate = pm.getPurchaseDate(skuSale);

                for (int i = 0; i < data.getProducts().size(); i++) {
                    UpgradeBannerModel.Product p = data.getProducts().get(i);
                    if (p != null) {
                        pm.setPurchased(p.getSystem_name(), purchasesBundleDate);
                    }
                }
            }
        }
    }

    /**
     * In non-pro builds, removes from the model's own product list each product whose from-date is
     * later than the purchase date of an owned bundle. Bought at 1000, a product dated 1500 is
     * removed and one dated 800 kept.
     */
    protected void removeUpDatePacks(UpgradeBannerModel data) {
        try {
            if (!activity.getResources().getBoolean(R.bool.isProVersion)
                    && data != null && data.getProducts() != null
                    && data.getProducts().size() != 0) {
                PurchaseManager pm = new PurchaseManager(activity);
                long dateOld1 = pm.getPurchaseDate(data.getProduct_id());
                long dateOld2 = pm.getPurchaseDate(data.getProduct_sale_id());
                boolean isPayedOld1 = pm.isPurchased(data.getProduct_id());
                boolean isPayedOld2 = pm.isPurchased(data.getProduct_sale_id());


                if (isPayedOld1 || isPayedOld2) {
                    for (int i = 0; i < data.getProducts().size(); i++) {
                        UpgradeBannerModel.Product p = data.getProducts().get(i);
                        if (p != null) {
                            long dateNew = p.getFromDateValue();
                            if (isPayedOld1 && dateNew > dateOld1) {
                                data.getProducts().remove(i);
                                // Stepping back after a removal stops the element that shifted
                                // into slot i from being skipped.
                                --i;
                                continue;
                            }
                            if (isPayedOld2 && dateNew > dateOld2) {
                                data.getProducts().remove(i);
                                --i;
                                continue;
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // A failure leaves the list as far as pruning had got.
            t.printStackTrace();
        }
    }

    /**
     * Downloads and installs the stored bundle behind a progress dialog, then saves it as a shop
     * item and reports it. The arguments only pick the sale or regular SKU and price and are
     * passed on to the report and to a retry.
     */
    public void install(boolean isSale, boolean isByed, String orderId) {
        UpgradeBannerModel model = new SettingsApp(activity).getUpgradeBannerModel();

        // With no stored model nothing happens and the listener is not told.
        if (model != null) {

            ShopItemModel shopItemModel = mapModel(isSale, model);
            if (listener != null)
                listener.onLoadStart();
            FilterStorage flterStorage = new FilterStorage();
            InstallDialog ski = new InstallDialog(activity);
            ski.setFlterStorage(flterStorage);
            ski.setActivity(activity);
            ski.show();
            new AsyncTask<Void, Void, Void>() {
                // Carry the outcome from the background thread to onPostExecute.
                boolean hasThrowable = false;
                String throwError = "";
                String fileNameToInstall = "";

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        String pack_all_file = model.getBinaryUrl();
                        // Always the same local name, so each install overwrites the previous
                        // download.
                        fileNameToInstall = activity.getString(R.string.app_name_short) + "_pack_all.zip";
                        DownloadHelper.downloadFile(activity, Utils.getServerUrl(pack_all_file), fileNameToInstall, new DownloadHelper.DownloadListener() {
                            @Override
                            public void onDownloadStart() {

                            }

                            @Override
                            public void onDowloadFinish(String url, String localPath, double size) {

                            }
                        });

                        // Stickers and backgrounds are marked bought before the filter archive is
                        // installed, so they stay marked even if that install fails.
                        installSubtypes(model);

                        // Reads the archive right after downloadFile returns, so it relies on the
                        // download having finished by then.
                        boolean error = !flterStorage.install(Uri.fromFile(new File(Utils.getFolderName(activity) + "/" + fileNameToInstall)), new StorageInstallable.StorageInstallListener() {
                            @Override
                            public void onFilterInstall(Filter filter) {

                            }

                            @Override
                            public void onFilterInstallFinish(Filter filter, Throwable e) {

                            }
                        });

                        try {
                            // Deleted before the error check, so the archive is removed on success
                            // and failure alike.
                            new File(Utils.getFolderName(activity) + "/" + fileNameToInstall).delete();
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                        // Turns a failed install into an exception so the catch below routes it to
                        // the error dialog.
                        if (error)
                            throw new FileNotFoundException(activity.getString(R.string.logo_file_damaged, "ZIP"));

                    } catch (Throwable t) {
                        t.printStackTrace();
                        hasThrowable = true;
                        throwError = t.toString();
                    }

                    return null;
                }

                @Override
                protected void onPreExecute() {

                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    ski.dismiss();
                    // A user cancel ends the flow silently, with no dialog and no listener call.
                    if (ski.isCanceledForce())
                        return;

                    if (hasThrowable) {
                        // Error text containing ENOSPC in any case shows the out-of-space dialog;
                        // any other error offers a retry.
                        if (contasinsText(new Throwable(throwError), "enospc")) {
                            showSpaceErrorDialog();
                        } else {
                            showErrorDialog(isSale, isByed, orderId);
                        }
                    } else {


                        shopItemModel.setByed(true);
                        shopItemModel.setSynchronized(true);

                        // When hasAnyFilterLock reports true, the item is saved as not bought.
                        boolean hasAnyFilterLock = shopItemModel.hasAnyFilterLock();
                        if (hasAnyFilterLock) {
                            shopItemModel.setByed(false);
                        }

                        ShopApi.updateOrCreate(shopItemModel);


                        // Set after updateOrCreate and used for the purchase time sent in the
                        // request below.
                        shopItemModel.setByedTime(System.currentTimeMillis());

                        // Sends a BuyNowWebInvoker request with the item id, order id, purchase
                        // time and types.
                        BuyNowWebInvoker inv = new BuyNowWebInvoker(activity, String.valueOf(shopItemModel.getId()), isByed);
                        inv.setOrderId(false, orderId);
                        inv.sendByedTime(shopItemModel.getByedTime());
                        inv.sendProductType(true);
                        inv.sendPurchaseType();
                        inv.send();

                        // Tells screens to reload filters before the listener hears of success.
                        activity.sendBroadcast(new Intent(EditActivity.EVENT_FILTERS_UPDATE));
                        if (listener != null)
                            listener.onLoadSucess();

                    }
                }
            }.execute();

        }
    }


    /**
     * Builds a free, bought shop item of type bundle; isSale true takes product_sale_id and
     * priceUpgradeSale, false the regular id and price.
     */
    private ShopItemModel mapModel(boolean isSale, UpgradeBannerModel model) {
        ShopItemModel item = new ShopItemModel();
        item.setSystemName(isSale ? model.getProduct_sale_id() : model.getProduct_id());
        item.setByed(true);
        item.setIsForShare(false);
        item.setIsFree(true);
        item.setIsNew(true);
        item.setIsTryable(false);
        item.setName("");
        item.setPrice("");
        item.setPriceCurrencyCode(model.getCurrency());
        item.setPriceValue(isSale ? model.getPriceUpgradeSale() : model.getPriceUpgrade());
        item.setSynchronized(true);
        item.setType("bundle");


        // Only filter products become packs; stickers and backgrounds are handled by
        // installSubtypes.
        for (UpgradeBannerModel.Product product : model.getProducts()) {
            if (product.isTypeFilter()) {
                FilterPacks.Pack pack = new FilterPacks.Pack();
                pack.setBinaryUrl(product.getBinaryUrl());
                pack.setByed(true);
                pack.setCountFilters(0);
                pack.setCoverUrl("");
                pack.setId(product.getId().toString());
                pack.setName(product.getSystem_name());
                pack.setPrice("");
                pack.setSynchronized(true);
                pack.setSystemName(product.getSystem_name());
                item.getPacks().add(pack);
            }
        }


        return item;
    }

    /**
     * True only with an active network that is both available and connected; a missing service or
     * any exception gives false.
     */
    private static boolean checkInternetConnection(Context cnt) {
        boolean status = false;
        try {
            ConnectivityManager conMgr = (ConnectivityManager) cnt.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (conMgr != null && conMgr.getActiveNetworkInfo() != null
                    && conMgr.getActiveNetworkInfo().isAvailable()
                    && conMgr.getActiveNetworkInfo().isConnected()) {
                return true;

            } else {
                System.out.println("Internet Connection Not Present");
                return false;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return status;
    }

    /**
     * Checks the message, the localized message and toString in turn for key; only the text is
     * lowercased, so key must be lowercase to match.
     */
    final boolean contasinsText(Throwable result, String key) {
        String text = result.getMessage();

        if (!TextUtils.isEmpty(text) && text.toLowerCase().contains(key)) {
            return true;
        }

        text = result.getLocalizedMessage();
        if (!TextUtils.isEmpty(text) && text.toLowerCase().contains(key)) {
            return true;
        }

        text = result.toString();
        if (!TextUtils.isEmpty(text) && text.toLowerCase().contains(key)) {
            return true;
        }

        return false;
    }

    /**
     * One button closes the dialog and fires onLoadEnd; if building the dialog throws, the error
     * is printed and the listener never hears.
     */
    final void showSpaceErrorDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(huhu.cat.meo.R.id.wrap);
            builder.setNeutralButton(huhu.cat.meo.R.id.withText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    if (listener != null)
                        listener.onLoadEnd();

                }
            });
            builder.show();
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    /**
     * Offers a retry with the same arguments or a close that fires onLoadEnd.
     */
    final void showErrorDialog(final boolean isSale, final boolean isByed, final String orderId) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(huhu.cat.meo.R.id.useLogo);
            builder.setPositiveButton(huhu.cat.meo.R.id.wide, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Starts a new install, with a new progress dialog and download.
                    install(isSale, isByed, orderId);
                    dialog.cancel();
                }
            });
            builder.setNeutralButton(huhu.cat.meo.R.id.up, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    if (listener != null)
                        listener.onLoadEnd();

                }
            });
            builder.show();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    /**
     * Runs on the install's background thread: stickers are marked through StickersFactory,
     * backgrounds recorded in PurchaseManager as bought now.
     */
    final void installSubtypes(UpgradeBannerModel m) {
        StickersFactory stickersFactory = new StickersFactory(activity);
        for (UpgradeBannerModel.Product product : m.getProducts()) {
            if (product.isTypeSticker()) {
                SvgGroup svgGroup = new SvgGroup();
                svgGroup.setSystemName(product.getSystem_name());

                stickersFactory.onStickerByed(svgGroup);
            }
        }


        PurchaseManager purchaseManager = new PurchaseManager(activity);
        for (UpgradeBannerModel.Product product : m.getProducts()) {
            if (product.isTypeBg()) {
                purchaseManager.setPurchased(product.getSystem_name(), System.currentTimeMillis());
            }
        }
    }

    /**
     * Billing callbacks for the upgrade query; data must be set before inventory arrives, which
     * requestUpgradeDialog does before getInventory.
     */
    private class BuyHelperImpl extends BuyHelper {


        /**
         * The model being priced; updated in place and then saved.
         */
        private UpgradeBannerModel data;

        public BuyHelperImpl(Activity context) {
            super(context);

        }

        public void setData(UpgradeBannerModel data) {
            this.data = data;
        }

        @Override
        protected void onFailedToCreateIabHelper(IabResult result) {
            onUpgradeRequestFinish();
        }

        /**
         * Logs the billing result and ends the request through the finish hook.
         */
        @Override
        protected void onFailedToQueryInventory(IabResult result) {
            Log.e("TAG", result + " " + result.getResponse() + " " + result.getMessage());
            onUpgradeRequestFinish();
        }

        /**
         * Fills the model with prices and owned SKUs, saves it, syncs product purchases and ends
         * with the finish hook.
         */
        @Override
        protected void onInventoryGet(Inventory inventory) {
            super.onInventoryGet(inventory);


            double pricePacks = 0;
            double priceUpdate = 0;
            double priceUpdateSale = 0;
            String currency = "";


            // A SKU missing from the inventory leaves its price at 0, which keeps isShowNow false.
            SkuDetails details = inventory.getSkuDetails(data.getProduct_id());
            SkuDetails detailsSale = inventory.getSkuDetails(data.getProduct_sale_id());


            if (details != null) {
                priceUpdate = details.getPriceDouble();
            }


            if (detailsSale != null) {
                priceUpdateSale = detailsSale.getPriceDouble();
            }


            // Products priced 0.99 and 1.99 give pricePacks 2.98; currency ends up as the last
            // non-empty product currency.
            for (UpgradeBannerModel.Product product : data.getProducts()) {
                SkuDetails detalsPack = inventory.getSkuDetails(product.getSystem_name());
                if (detalsPack != null) {
                    pricePacks += detalsPack.getPriceDouble();
                    if (!TextUtils.isEmpty(detalsPack.getPriceCurrencyCode()))
                        currency = detalsPack.getPriceCurrencyCode();
                }
            }


            SettingsApp sett = new SettingsApp(activity);
            // The flag is set before sending, so purchases are sent once per install of settings
            // even if a send fails.
            if (!sett.isOldPurchasesSendToServer()) {
                sett.setOldPurchasesSendToServer(true);

                for (Purchase purchase : inventory.getAllPurchases()) {

                    PurchaseTrackInvoker tns = new PurchaseTrackInvoker(activity, new PurchaseTrackListenr(activity));
                    tns.send(purchase.getOrderId(), purchase.getSku());
                }
            }


            // Every owned SKU is passed in, not only bundle ones.
            List<String> ownedSkus = new ArrayList<String>();
            for (Purchase purchase : inventory.getAllPurchases()) {
                ownedSkus.add(purchase.getSku());
            }

            data.setByed(ownedSkus);
            data.setPriceSubItems(pricePacks);
            data.setPriceUpgrade(priceUpdate);
            data.setPriceUpgradeSale(priceUpdateSale);
            data.setCurrency(currency);
            data.setProButtonShow(true);

            // Preloads the banner image into the image loader's cache.
            ImageLoader.getInstance().loadImage(data.getUrl(), new SimpleImageLoadingListener());


            // Prunes again with the latest data before the model is saved.
            removeUpDatePacks(data);

            sett.setUpgradeBannerModel(data);


            activity.sendBroadcast(new Intent("com.app.beautycam.ui.edit.EVENT_UPDATE_PRO_BUTTON"));



            // Runs after saving and writes to PurchaseManager, not to the model.
            setBundlesBought(data, activity);

            onUpgradeRequestFinish();
        }
    }
}
