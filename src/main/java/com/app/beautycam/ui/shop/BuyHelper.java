/*
 * Wraps an in-app billing helper for one activity and turns its callbacks into overridable hooks.
 * onCreate builds the IabHelper and starts its asynchronous setup, and getInventory queues
 * inventory queries until that setup succeeds. buyPackage launches a purchase carrying a payload
 * derived from the SKU, and the activity must forward its results through onActivityResult. A
 * finished purchase is checked for failure, then payload, then order id, and only then recorded
 * through PurchaseManager and announced by broadcast. onDestroy disposes the helper, and every
 * listener then ignores late callbacks because mHelper is null.
 */
package com.app.beautycam.ui.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.app.beautycam.service.invokers.GvmTrackInvoker;
import com.app.beautycam.service.managers.PurchaseManager;
import com.app.beautycam.utils.SettingsApp;
import com.app.beautycam.utils.Utils;
import com.app.beautycam.utils.biling.IabHelper;
import com.app.beautycam.utils.biling.IabResult;
import com.app.beautycam.utils.biling.Inventory;
import com.app.beautycam.utils.biling.Purchase;

import huhu.cat.meo.R;

import java.util.ArrayList;
import java.util.List;

public class BuyHelper {
    // The helper object
    private IabHelper mHelper;
    // Activity
    private Activity activity;

    /**
     * Action of the broadcast sent only after a purchase passes all three checks and has been
     * recorded, so receivers can refresh what the user owns.
     */
    public static final String PURCHASE_APPLAY = "com.app.beautycam.ui.shop.BuyHelper.PURCHASE_APPLAY";

    // Debug tag, for logging
    private static final String TAG = "BuyHelper";
    // Set to true to turn on debug logging
    boolean isDebug = true;
    // Retries that subclasses schedule after a failed query; onDestroy drops the pending ones
    protected final Handler retryHandler = new Handler(Looper.getMainLooper());

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // The checks run in a fixed order and the first one that fails picks the hook and returns,
        // so a purchase is recorded only when all three pass.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            // mHelper is null after onDestroy, so a result that arrives after disposal is dropped
            // before any hook or dialog touches the activity.
            if (mHelper == null) return;

            if (result.isFailure()) {
                Log.e(TAG, "Error purchasing: " + result);
                BuyHelper.this.onPurchaseFailed(purchase);
                return;
            }

            if (!verifyDeveloperPayload(purchase)) {
                Log.e(TAG, "Error purchasing. Authenticity verification failed.");
                BuyHelper.this.onPurchaseVerifyFailed(purchase);
                return;
            }

            if (!verifyOrderId(purchase)) {
                Log.e(TAG, "Error purchasing: " + result);
                BuyHelper.this.onPurchaseVerifyOrderIdFailed(purchase);
                return;
            }

            Log.d(TAG, "Purchase successful.");
            // Recording comes before the subclass hook and the broadcast, so both already see the
            // updated purchase state.
            new PurchaseManager(BuyHelper.this.activity).updatePurchase(purchase);
            BuyHelper.this.onPurchaseApplay(purchase);
            activity.sendBroadcast(new Intent(BuyHelper.PURCHASE_APPLAY));
        }
    };

    // We're being destroyed. It's important to dispose of the helper here!
    public void onDestroy() {
        Log.d(TAG, "Destroying helper.");
        // Passing null removes every pending runnable on this handler, so retries scheduled by
        // subclasses cannot run against a disposed helper.
        retryHandler.removeCallbacksAndMessages(null);
        if (mHelper != null) {
            mHelper.dispose();
            // Clearing the field is what the listeners test to ignore late callbacks, and it makes
            // later getInventory calls do nothing.
            mHelper = null;
        }
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                Log.d(TAG, "Failed to query inventory: " + result);
                BuyHelper.this.onFailedToQueryInventory(result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            // Stored purchases are refreshed from the inventory before the subclass hook receives
            // it.
            new PurchaseManager(BuyHelper.this.activity).updatePurchases(inventory);
            BuyHelper.this.onInventoryGet(inventory);

            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };

    // Callback for when a consumption is finished
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            // On failure the consume hook gets the result as well as the purchase, so a subclass
            // can report why consumption failed.
            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");
                BuyHelper.this.onPurchaseConsume(purchase);
            }
            else {
                BuyHelper.this.onPurchaseConsumeFiled(purchase, result);
                Log.d(TAG, "Error while consuming: " + result);
            }
            Log.d(TAG, "End consumption flow.");

        }
    };

    /**
     * Only stores the activity; no billing work starts until onCreate is called.
     */
    public BuyHelper(Activity activity) {
        this.activity = activity;
    }

    // Shows the "billing unavailable" alert only once
    protected void onFailedToCreateIabHelper(IabResult result){
        // The shown flag is persisted through SettingsApp, so this alert appears at most once
        // until that setting is reset, not once per failed setup.
        SettingsApp settingsApp = new SettingsApp(activity);
        boolean isGoogleUnAvailablewShowed = settingsApp.getIsGoogleUnAvailablewShowed();
        if (!isGoogleUnAvailablewShowed){
            settingsApp.setIsGoogleUnAvailablewShowed(true);
            alert(activity.getString(R.id.textSpacerNoTitle));
        }
    }

    protected void onFailedToQueryInventory(IabResult result){
        alert(activity.getString(R.id.textSpacerNoButtons));
    }

    /**
     * Set only when setup succeeds; it is never reset in this class, even by onDestroy.
     */
    private boolean isHelperInit;
    /**
     * Queries requested before setup finishes wait here in request order; if setup fails, they are
     * never run.
     */
    private List<Runnable> onHelperInitList = new ArrayList<Runnable>();

    public void  getInventory(final boolean querySkuDetails, final List<String> moreSkus){
        // Before onCreate or after onDestroy mHelper is null, and the request is dropped without
        // any callback.
        if (mHelper != null) {
            if (isHelperInit){
                // Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                mHelper.queryInventoryAsync(querySkuDetails, moreSkus, mGotInventoryListener);
            } else {
                // Deferred until onIabSetupFinished reports success, which runs this runnable with
                // the arguments captured now.
                onHelperInitList.add(new Runnable() {
                    @Override
                    public void run() {
                        // Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
                        Log.d(TAG, "Setup successful. Querying inventory.");
                        mHelper.queryInventoryAsync(querySkuDetails, moreSkus, mGotInventoryListener);
                    }
                });
            }
        }
    }

    public IabHelper getHeler(){
        return mHelper;
    }

    /**
     * The default only logs each owned purchase; subclasses override this to act on the inventory.
     */
    protected void onInventoryGet(Inventory inventory){
        List<Purchase> purchases = inventory.getAllPurchases();
        for (Purchase purchase : purchases){
            Log.d(TAG, purchase.toString());
        }
    }

    protected void onPurchaseVerifyFailed(Purchase purchase) {
        alert(activity.getString(R.id.title));
    }

    protected void onPurchaseFailed(Purchase purchase){}
    protected void onPurchaseApplay(Purchase purchase){}
    protected void onPurchaseConsume(Purchase purchase){}
    protected void onPurchaseConsumeFiled(Purchase purchase, IabResult result){}

    /**
     * Reports the rejected order id, then offers a support email; a failure while reporting is
     * caught so the dialog still shows.
     */
    protected void onPurchaseVerifyOrderIdFailed(final Purchase purchase) {
        if (purchase != null) {
            try {
                new GvmTrackInvoker(activity,null).sendOrderId(purchase.getOrderId());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        try {
            AlertDialog.Builder bld = new AlertDialog.Builder(activity);
            bld.setMessage(com.app.camlycore.R.string.shop_buy_error_dialog_verify_order_id_error);
            bld.setNeutralButton(com.app.camlycore.R.string.shop_buy_error_dialog_verify_order_id_button_cancel, null);
            bld.setPositiveButton(com.app.camlycore.R.string.shop_buy_error_dialog_verify_order_id_button_send_email, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The four placeholders take locale, OS release, app version and app name in
                    // that order, as the format call below shows.
                    String subjectFormat = "Payment Issue [Android, %s, %s, %s, %s]";
                    String localeInit = Utils.getLocale();
                    String appName = activity.getResources().getString(com.app.camlycore.R.string.app_name_for_useragent);
                    String osVersion = Build.VERSION.RELEASE;
                    String applicationVersion = Utils.getApplicationVersion(activity);
                    subjectFormat = String.format(subjectFormat, localeInit, osVersion, applicationVersion, appName);
                    String contentFormat = "\n\n------ This information required for support ------\nTransaction ID: %s\nUID: %s\n";
                    // Stays empty when no purchase object is available, so the email body still
                    // formats.
                    String orderId = "";
                    if (purchase != null){
                        orderId = purchase.getOrderId();
                    }
                    String deviceId = new SettingsApp(activity).getDeviceId();
                    contentFormat = String.format(contentFormat, orderId, deviceId);
                    Utils.sendEmail(activity.getString(R.id.chronometer), subjectFormat, contentFormat, activity);
                    dialog.dismiss();
                }
            });
            bld.create().show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the billing helper consumed the result; the activity should forward
     * its own onActivityResult here and handle the result itself on false.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Pass on the activity result to the helper for handling
        if (mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data)) {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
            return true;
        }
        return false;
    }

    /** Verifies the developer payload of a purchase. */
    public boolean verifyDeveloperPayload(Purchase p) {
        // Returns false for a null purchase or a null payload; otherwise it compares, ignoring
        // case, against the payload recomputed from the purchase's SKU, so it passes only for the
        // value buyPackage would send for that SKU.
        boolean result = false;
        if (p != null) {
            String payload = p.getDeveloperPayload();
            if (payload != null){
                String developerPayload = generateDeveloperPayload(p.getSku());
                if (developerPayload.equalsIgnoreCase(payload)){
                    result = true;
                }
            }
        }
        return  result;
    }

    /**
     * The same SKU always yields the same hash, which lets verifyDeveloperPayload recompute the
     * expected payload without storing anything per purchase.
     */
    private String generateDeveloperPayload(String sku) {
        return Utils.md5(sku + "PAYLOAD_SALT_PLACEHOLDER");
    }

    /**
     * Starts as true, so the check passes when the purchase, the activity or the order id is
     * missing, when the feature is disabled, or when the stored token is empty. It fails only when
     * the decoded token is non-empty and the order id does not begin with that token followed by a
     * dot; with token "ABC", "ABC.123" passes and "XYZ.123" fails.
     */
    private boolean verifyOrderId(Purchase p) {
        boolean result = true;
        if (p != null && activity != null) {
            String orderId = p.getOrderId();
            if (!TextUtils.isEmpty(orderId)) {
                SettingsApp settingsApp = new SettingsApp(activity);
                String gvmToken = settingsApp.getGmvToken();
                boolean isGvmDisabled = settingsApp.getGmvDisabled();
                if (!isGvmDisabled && !TextUtils.isEmpty(gvmToken)){
                    gvmToken = Utils.base64Decode(gvmToken);
                    if (!TextUtils.isEmpty(gvmToken) && !orderId.startsWith(gvmToken + ".")) {
                        result = false;
                    }
                }
            }
        }
        return result;
    }

    public void onCreate() {
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        Log.d(TAG, "Creating IAB helper.");
        // Creates a new helper on each call, so this should run once per lifecycle, paired with
        // onDestroy.
        mHelper = new IabHelper(activity, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(isDebug);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        // Setup finishes asynchronously, so getInventory calls made before then are queued rather
        // than sent.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d(TAG, "Problem setting up in-app billing: " + result);
                    BuyHelper.this.onFailedToCreateIabHelper(result);
                    return;
                }

                // The flag is set before the queued runnables run, so any query requested from now
                // on goes straight to the helper instead of into the list.
                isHelperInit = true;
                for (Runnable runnable : onHelperInitList){
                    runnable.run();
                }
            }
        });

    }


    public void buyPackage(String sku){
        Log.d(TAG, "Launching purchase flow for gas.");

        // Sent with the purchase and checked again by verifyDeveloperPayload when the flow
        // finishes.
        String payload = generateDeveloperPayload(sku);
        // Request a purchase from billingHandler
        mHelper.launchPurchaseFlow(activity, sku, RC_REQUEST, mPurchaseFinishedListener, payload);
    }

    /**
     * Any Throwable from building or showing the dialog is caught and printed, so a failed alert
     * never interrupts the billing callback that called it.
     */
    void alert(String message) {
        try {
            AlertDialog.Builder bld = new AlertDialog.Builder(activity);
            bld.setMessage(message);
            bld.setNeutralButton("OK", null);
            Log.d(TAG, "Showing alert dialog: " + message);
            bld.create().show();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    // Request code for the purchase flow.
    static final int RC_REQUEST = 10001;
}
