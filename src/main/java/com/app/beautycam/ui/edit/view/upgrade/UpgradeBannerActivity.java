/*
 * Shows an upgrade banner that sells a pro package, sometimes at a timed sale price, and then
 * passes installation to UpgradeBannerManager. The static show and showFromPush methods return
 * early when SettingsApp says products are free, choose between this activity and
 * NewUpgradeBannerActivity, and put a StartType in the intent. onCreate binds the views and builds
 * the countdown runnable and BuyHelperImpl, then setViews reads the stored UpgradeBannerModel,
 * resets or starts the sale window, and fills in prices, percentages and button state. Purchase
 * callbacks in BuyHelperImpl switch the buttons, record the purchase in the shared model and start
 * installation.
 */
package com.app.beautycam.ui.edit.view.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.beautycam.service.managers.UpgradeBannerManager;
import com.app.beautycam.service.managers.scheduler.ScheduleManager;
import com.app.beautycam.service.model.UpgradeBannerModel;
import com.app.beautycam.ui.BaseActivity;
import com.app.beautycam.ui.shop.BuyHelper;
import com.app.beautycam.utils.SettingsApp;
import com.app.beautycam.utils.Utils;
import com.app.beautycam.utils.biling.IabResult;
import com.app.beautycam.utils.biling.Purchase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import huhu.cat.meo.R;

import java.text.NumberFormat;
import java.util.Currency;

public class UpgradeBannerActivity extends BaseActivity
        implements View.OnClickListener {
    /**
     * Action broadcast after a successful purchase so other screens can react to it.
     */
    public static final String UPGRADE_PRO_PURCHASED = "com.app.beautycam.ui.edit.view.upgrade.UpgradeBannerActivity.UPGRADE_PRO_PURCHASED";
    /**
     * Intent extra that holds StartType.toString(). updateStartType reads it back with
     * StartType.valueOf, so the stored string must be an exact enum constant name.
     */
    private static final String KEY_START_TYPE = "start_type";
    private TextView buyButton;
    private TextView percentTop, percentBottom;
    private TextView priceSubItems;
    private TextView timer;
    private Runnable timerRunnable;
    private View timerLayout;
    /**
     * True while the timed sale applies. It selects the sale product id, the sale price and the
     * timer visibility; setViews sets it, and onClick, startInstall and the purchase callbacks
     * read it.
     */
    private boolean isSaleTimerExist = false;
    private TextView installButton;
    private View waiterView;
    private BuyHelperImpl buyHelper;
    private TextView title;
    private View baseLayout;
    private View installedButton;
    private View topLayout;
    private TextView expiresIn;
    private ImageView imageView;

    private DisplayImageOptions displayOptions;

    private Handler timerHandler;

    private UpgradeBannerModel model;
    private SettingsApp settingsApp;
    /**
     * Where the banner was opened from. After a purchase its name, with underscores removed, is
     * sent as the analytics label, so new_ is reported as "new".
     */
    public enum StartType {
        button, share, push, new_
    }

    /**
     * Used when the intent carries no start type.
     */
    private StartType startType = StartType.share;
    /**
     * Opens the banner unless everything is free. If no model is stored, or the sub-items price or
     * the upgrade price is zero or below, it shows an alert and starts no activity. A null type
     * leaves the extra out, so the activity keeps its default type.
     */
    public static final void show(StartType type, Context context) {
        if (context==null) {
            return;
        }
        SettingsApp settingsApp = new SettingsApp(context);
        if (settingsApp.isAllFree() || settingsApp.isProductsFree()) {
            return;
        }
        UpgradeBannerModel model = settingsApp.getUpgradeBannerModel();
        if (model==null
                || model.getPriceSubItems() <=0
                || model.getPriceUpgrade() <=0) {
            // Any Throwable from building or showing the dialog is printed and swallowed, so show
            // does not throw from here.
            try {
                AlertDialog.Builder bld = new AlertDialog.Builder(context);
                bld.setMessage(context.getString(R.id.textSpacerNoTitle));
                bld.setNeutralButton("OK", null);
                bld.create().show();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return;
        }
        Intent intent;
        // A settings flag picks which banner screen opens; both screens get the same extra.
        if (settingsApp.getNewProBannerVisible()) {
            intent = new Intent(context, NewUpgradeBannerActivity.class);
        } else {
            intent = new Intent(context, UpgradeBannerActivity.class);
        }
        if (type != null) {
            intent.putExtra(KEY_START_TYPE, type.toString());
        }
        context.startActivity(intent);
    }

    /**
     * Unlike show, there is no null-context check and no model price check, so the screen opens
     * even without a usable model; setViews then finishes it when the model is null. NEW_TASK lets
     * the start work from a non-activity context, and CLEAR_TOP removes activities above an
     * existing instance in the task.
     */
    public static void showFromPush(Context context) {
        SettingsApp settingsApp = new SettingsApp(context);
        if (settingsApp.isAllFree() || settingsApp.isProductsFree()) {
            return;
        }
        Intent intent;
        if (settingsApp.getNewProBannerVisible()) {
            intent = new Intent(context, NewUpgradeBannerActivity.class);
        } else {
            intent = new Intent(context, UpgradeBannerActivity.class);
        }
        StartType type = StartType.push;
        if (type != null) {
            intent.putExtra(KEY_START_TYPE, type.toString());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // Turns off the exit animation, as onCreate does for entry.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        if (buyButton == v) {
            // The buy button is hidden behind the waiter until a BuyHelperImpl callback brings a
            // button back. The product id follows the sale state worked out in setViews.
            showWaiter();
            buyHelper.buyPackage(isSaleTimerExist ?
                    model.getProduct_sale_id() : model.getProduct_id());

        }
        if (installButton == v) {
            // Installs without a purchase, so it passes false and no order id.
            startInstall(false, null);
        }

    }

    @Override
    protected void onActivityResult(int requestCode,
            int resultCode, Intent data) {
        // Every result goes to the billing helper before the default handling runs.
        buyHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        setContentView(com.app.camlycore.R.layout.activity_upgrade_banner);

        title = (TextView) findViewById(com.app.camlycore.R.id.title);
        timerLayout = findViewById(com.app.camlycore.R.id.timer_layout);
        timer = (TextView) findViewById(com.app.camlycore.R.id.timer);
        imageView = (ImageView) findViewById(com.app.camlycore.R.id.imageView);
        percentTop = (TextView) findViewById(com.app.camlycore.R.id.percent_top);
        buyButton = (TextView) findViewById(com.app.camlycore.R.id.buy_button);
        priceSubItems = (TextView) findViewById(com.app.camlycore.R.id.price_sub_items);
        percentBottom = (TextView) findViewById(com.app.camlycore.R.id.percent_bottom);
        installButton = (TextView) findViewById(com.app.camlycore.R.id.install_button);
        waiterView = findViewById(com.app.camlycore.R.id.waiter);
        baseLayout = findViewById(com.app.camlycore.R.id.baseLayout);
        installedButton = findViewById(com.app.camlycore.R.id.installedButton);
        topLayout = findViewById(com.app.camlycore.R.id.topLayout);
        expiresIn = (TextView) findViewById(com.app.camlycore.R.id.expires_in);

        // Images are cached on disk and in memory, with a transparent drawable shown while
        // loading.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true).cacheInMemory(true)
                .showImageOnLoading(new ColorDrawable(0)).extraForDownloader("initialLoadCollage").build();

        timerHandler = new Handler();
        // Updates the countdown every 100 ms by posting itself again. It runs until onDestroy
        // removes it, and setViews starts it by calling run directly.
        timerRunnable = new Runnable() {

            @Override
            public void run() {
                timer.setText(getSaleTimer());
                timerHandler.postDelayed(timerRunnable, 100);
            }
        };
        // settingsApp and buyHelper must exist before setViews runs, because setViews reads
        // settings and wires the buttons that call buyHelper.
        settingsApp = new SettingsApp(this);
        buyHelper = new BuyHelperImpl(this);
        buyHelper.onCreate();

        setViews();

        // Runs after setViews, so startType only affects the purchase analytics that come later.
        updateStartType();
    }

    @Override
    protected void onDestroy() {
        // Stops the self-posting timer so it no longer updates views after destruction.
        timerHandler.removeCallbacks(timerRunnable);
        buyHelper.onDestroy();
        super.onDestroy();
    }

    /**
     * With no currency code, returns the plain string of the double, e.g. 2.0 gives "2.0".
     * Otherwise it uses the default-locale currency format, e.g. 2.99 with USD gives "$2.99" in a
     * US locale.
     */
    private String formatePrice(double value, String currencyCode) {
        String str = "";
        if (TextUtils.isEmpty(currencyCode)) {
            str += value;
        } else {
            Currency currency = Currency.getInstance(currencyCode);
            if (currency == null) {
                str = currencyCode + value;
            } else {
                NumberFormat format = NumberFormat.getCurrencyInstance();
                format.setCurrency(currency);
                str = format.format(value);
            }
        }
        return str;
    }

    /**
     * Sets the title to 24 dip. When the text is a SpannedString from resources, every bold span
     * is painted white and the existing spans are kept; other text is set back unchanged.
     */
    private void formateTitle() {
        float bigTextSize = 24;
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bigTextSize);
        CharSequence originalText = title.getText();
        if (originalText instanceof SpannedString) {

            SpannedString spanedOriginalText = (SpannedString) originalText;

            // A SpannableString copy is needed because SpannedString cannot take new spans.
            SpannableString resultText = new SpannableString(originalText);

            StyleSpan[] allSpans = spanedOriginalText.getSpans(0,
                    originalText.length(), StyleSpan.class);

            for (StyleSpan span : allSpans) {
                if (span.getStyle() == Typeface.BOLD) {
                    int start = spanedOriginalText.getSpanStart(span);

                    int end = spanedOriginalText.getSpanEnd(span);

                    resultText.setSpan(new ForegroundColorSpan(Color.WHITE),
                            start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            title.setText(resultText);
        } else {
            title.setText(originalText);
        }
    }

    /**
     * Compares the shown price with a reference price and rounds the saving to a multiple of 5.
     * Example: reference 10.0 and sale 3.0 give 70. With onlyPro the reference is twice the
     * upgrade price, so upgrade 4.0 and sale 3.0 give (8-3)*100/8 = 62.5; divided by 5 that is
     * 12.5, which rounds to 13, and 13*5 = 65. If either price is not positive, only "%" is
     * returned.
     */
    private String getSalePercent() {
        double salePrice;
        if (isSaleTimerExist) {
            salePrice = model.getPriceUpgradeSale();
        } else {
            salePrice = model.getPriceUpgrade();
        }
        double price = model.getPriceSubItems();
        if (settingsApp.getOnlyPro()) {
            price = 2 * model.getPriceUpgrade();
        }

        String saleText = "";
        if (price > 0 && salePrice > 0) {
            double salePercent = (price - salePrice) * 100 / price;

            // round to the nearest multiple of 5
            salePercent = Math.round(salePercent / 5);
            salePercent = salePercent * 5;

            int per = (int) salePercent;

            saleText += per;
        }
        saleText += "%";
        return saleText;
    }

    /**
     * Remaining sale time as HH:mm:ss, with the duration value in seconds. Example: 3725 s left
     * gives 3725%60 = 5 s, 62%60 = 2 min and 62/60 = 1 h, so "01:02:05". Hours have no upper
     * limit, and an expired sale gives "00:00:00".
     */
    private String getSaleTimer() {
        long startTime = model.getSaleStartTime();
        long now = System.currentTimeMillis();
        long endTime = startTime + model.getSaleDurationValue() * 1000;
        long remain = endTime - now;
        String formatedText = "00:00:00";
        if (remain <= 0) {
            return formatedText;
        }
        remain = remain / 1000;
        long sec = remain % 60;
        long min = remain / 60 % 60;
        long hour = (remain / 60) / 60;
        formatedText = String.format("%s:%s:%s",
                hour < 10 ? ("0" + hour) : hour,
                min < 10 ? ("0" + min) : min,
                sec < 10 ? "0" + sec : sec);
        return formatedText;
    }

    /**
     * The sale counts as ended only when it has started, the show count has reached the threshold
     * and the whole duration has passed. setViews then clears the start time and resets the show
     * counter to 1.
     */
    private boolean isSaleEnd() {
        boolean isSaleEnd = false;
        if (model.getSaleStartTime() > 0) {
            boolean isShowCountsEnough = settingsApp.getUpgradeBannerShows() >= model.getShowsBeforeSaleValue();
            long timeDuration = System.currentTimeMillis() - model.getSaleStartTime();
            boolean isInTimeSale = timeDuration > model.getSaleDurationValue() * 1000;

            isSaleEnd =   isShowCountsEnough && isInTimeSale;
        }
        return isSaleEnd;
    }

    /**
     * The timer shows once enough banner shows are counted and either the sale has not started
     * (start time zero, so setViews starts it now) or its duration has not fully passed.
     */
    private boolean isSaleTimerShow() {
        boolean isShowCountsEnough = settingsApp.getUpgradeBannerShows() >= model.getShowsBeforeSaleValue();
        long timeDuration = System.currentTimeMillis() - model.getSaleStartTime();
        boolean isInTimeSale = true;
        if (model.getSaleStartTime() > 0) {
            isInTimeSale = (timeDuration < model.getSaleDurationValue() * 1000);
        }
        return isShowCountsEnough && isInTimeSale;
    }

    /**
     * Order matters. The model is reloaded, an expired sale is reset and saved, the sale state is
     * decided, and only then are prices and buttons filled in from that state.
     */
    private void setViews() {
        model = settingsApp.getUpgradeBannerModel();
        if (model == null) {
            finish();
            return;
        }
        if (isSaleEnd()) {
            model.setSaleStartTime(0);
            settingsApp.setUpgradeBannerModel(model);
            settingsApp.setUpgradeBannerShows(1);
        }
        isSaleTimerExist = isSaleTimerShow();
        // Once the model is bought, the sale is never shown, even inside the window.
        if (model.isBuyed()) {
            isSaleTimerExist = false;
        }
        // The first show inside the sale window stamps the start time and saves it, so the
        // countdown carries on across later openings.
        if (isSaleTimerExist && model.getSaleStartTime() <= 0) {
            model.setSaleStartTime(System.currentTimeMillis());
            settingsApp.setUpgradeBannerModel(model);
        }

        // The button states are applied in order and the last one that matches wins: installed
        // over install, and install over buy.
        showBuyButton();
        if (model.isBuyed()) {
            showInstallButton();
        }
        if (model.isByedAll()) {
            showInstallButton();
        }
        if (model.isInstalledAndFreeAll(this)) {
            showInstalledButton();
        }
        String saleDiscount = getSalePercent();
        percentTop.setText(saleDiscount);
        percentBottom.setText(saleDiscount);
        // Same reference price rule as getSalePercent, including the doubling when onlyPro is set.
        double buySubItemsPrice = model.getPriceSubItems();
        if (settingsApp.getOnlyPro()) {
            buySubItemsPrice = 2 * model.getPriceUpgrade();
        }
        priceSubItems.setText(formatePrice(buySubItemsPrice, model.getCurrency()));
        double buyPrice = isSaleTimerExist ? model.getPriceUpgradeSale():
                model.getPriceUpgrade();
        // The resource string is a format pattern that takes the formatted price.
        String buyText = getString(com.app.camlycore.R.string.upgrade_bunner_buy_button);
        buyText = String.format(buyText, formatePrice(buyPrice, model.getCurrency()));
        buyButton.setText(buyText);
        buyButton.setOnClickListener(this);
        installButton.setOnClickListener(this);
        timerLayout.setVisibility(isSaleTimerExist ? View.VISIBLE : View.GONE);
        if (isSaleTimerExist) {
            // Calling run once fills in the timer at once and schedules the repeating updates.
            timerRunnable.run();
            timerLayout.startAnimation(AnimationUtils.loadAnimation(this, R.color.abc_secondary_text_material_light));
        }
        baseLayout.startAnimation(AnimationUtils.loadAnimation(this, R.color.abc_tint_btn_checkable));

        ImageLoader.getInstance().displayImage(model.getUrl(), imageView, displayOptions);
        formateTitle();
        float textSize = 23;
        expiresIn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        expiresIn.setText(expiresIn.getText());
    }

    /**
     * Each of these four state methods makes exactly one of the installed marker, install button,
     * buy button and waiter visible, and hides the other three.
     */
    private void showBuyButton() {
        installedButton.setVisibility(View.GONE);
        installButton.setVisibility(View.GONE);
        buyButton.setVisibility(View.VISIBLE);
        waiterView.setVisibility(View.GONE);
    }

    private void showInstallButton() {
        installedButton.setVisibility(View.GONE);
        installButton.setVisibility(View.VISIBLE);
        buyButton.setVisibility(View.GONE);
        waiterView.setVisibility(View.GONE);
    }

    private void showInstalledButton() {
        installedButton.setVisibility(View.VISIBLE);
        installButton.setVisibility(View.GONE);
        buyButton.setVisibility(View.GONE);
        waiterView.setVisibility(View.GONE);
    }

    private void showWaiter() {
        installedButton.setVisibility(View.GONE);
        installButton.setVisibility(View.GONE);
        buyButton.setVisibility(View.GONE);
        waiterView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the banner and asks the manager to install. It passes whether the sale was active,
     * whether a purchase just happened and that purchase's order id. On success the pro-button
     * flag is cleared in the stored model and a broadcast tells screens to refresh; when loading
     * ends, the screen just closes.
     */
    private void startInstall(boolean isBuyed, String orderId) {
        baseLayout.setVisibility(View.GONE);
        UpgradeBannerManager upgradeBannerManager =
                new UpgradeBannerManager(this);
        upgradeBannerManager.install(isSaleTimerExist, isBuyed, orderId);
        upgradeBannerManager.setListener(new UpgradeBannerManager.Listener() {

            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadEnd() {

                finish();
            }

            @Override
            public void onLoadSucess() {
                model.setProButtonShow(false);
                settingsApp.setUpgradeBannerModel(model);
                sendBroadcast(new Intent("com.app.beautycam.ui.edit.EVENT_UPDATE_PRO_BUTTON"));
                finish();
            }
        });
    }

    private void updateStartType() {
        // The three checks cover an intent with no extras or no start type. A non-empty name that
        // is not an enum constant makes valueOf throw.
        if (getIntent() != null && getIntent().getExtras() != null &&
                getIntent().getExtras().containsKey(KEY_START_TYPE)) {
            String typeString = getIntent().getExtras().getString(KEY_START_TYPE);
            if (!TextUtils.isEmpty(typeString)) {
                startType = StartType.valueOf(typeString);
            }
        }
    }

    /**
     * Maps billing outcomes to the UI: each failure callback shown here goes back to the buy
     * button, and a successful purchase is recorded, reported and installed.
     */
    private class BuyHelperImpl extends BuyHelper {

        public BuyHelperImpl(Activity activity) {
            super(activity);
        }

        @Override
        protected void onFailedToCreateIabHelper(IabResult result) {

            showBuyButton();
        }

        @Override
        protected void onPurchaseFailed(Purchase pur) {
            showBuyButton();
        }

        @Override
        protected void onPurchaseApplay(Purchase pur) {
            super.onPurchaseApplay(pur);
            // Reports the purchase with the price that matches the product chosen in onClick.
            Utils.googleItemSend(
                    UpgradeBannerActivity.this,
                    pur.getOrderId(), pur.getSku(),
                    pur.getSku(), "filter", isSaleTimerExist ?
                    model.getPriceUpgradeSale() :
                    model.getPriceUpgrade(), 1L,
                    model.getCurrency());
            Utils.googleActionSend(
                    "banner", "upgrade",
                    startType.toString().replaceAll("_", ""),
                    UpgradeBannerActivity.this);
            // The sku is added to the bought list and the model is saved before bundles are marked
            // and installation starts, so the stored state already reflects the purchase.
            model.addByed(pur.getSku());
            SettingsApp settings = new SettingsApp(UpgradeBannerActivity.this);
            settings.setUpgradeBannerModel(model);
            UpgradeBannerManager.setBundlesBought(model, UpgradeBannerActivity.this);
            showInstallButton();
            startInstall(true, pur.getOrderId());
            // Schedules are refreshed after the purchase, and then other screens are told about it
            // through the purchase broadcast.
            new ScheduleManager(UpgradeBannerActivity.this).updateSchedules();
            sendBroadcast(new Intent(UPGRADE_PRO_PURCHASED));
        }

        @Override
        protected void onPurchaseVerifyFailed(Purchase pur) {
            showBuyButton();
        }

        @Override
        protected void onPurchaseVerifyOrderIdFailed(Purchase pur) {
            super.onPurchaseVerifyOrderIdFailed(pur);
            showBuyButton();
        }

    }


}
