/*
 * Shows a buy-or-share prompt inside a container of the edit screen and runs the purchase or
 * social-share flow for a filter pack. show() inflates the prompt into the container, and
 * bindViews() wires the views, registers for activity results and creates the billing helper.
 * buyPack() starts a purchase whose result returns through BuyHelperInner. shareInstagram() saves
 * an image on a background task and opens a share. Both flows swap the button for a waiter view,
 * then update a FilterPack through SettingsApp, broadcast PACK_BY and call hide() on success.
 * filterPackTemp carries the pack across the asynchronous purchase, and instagramSaver blocks a
 * second share while one is running.
 */
package com.app.beautycam.ui.edit.view.filter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.beautycam.service.managers.UpgradeBannerManager;
import com.app.beautycam.storage.model.FilterPack;
import com.app.beautycam.ui.BaseActivity;
import com.app.beautycam.ui.edit.EditActivity;
import com.app.beautycam.ui.edit.view.upgrade.UpgradeBannerActivity;
import com.app.beautycam.ui.shop.BuyHelper;
import com.app.beautycam.utils.SettingsApp;
import com.app.beautycam.utils.Utils;
import com.app.beautycam.utils.biling.Purchase;
import com.app.beautycam.utils.view.SimpleAnimationListener;

import huhu.cat.meo.R;

public class ShopNotifyController  implements View.OnClickListener, EditActivity.OnActivityResultListener {
    private View animationLayout;
    private FrameLayout centerLayout;
    protected View baseLayout;
    private OnShopNotifyClickListener onShopNotifyClickListener;
    private TextView promptText;
    private View waiterView;
    private View buttonView;
    private BuyHelper buyHelper;
    private TextView buttonText;
    /**
     * Non-null only while a save task runs; startSaveSocialNet ignores calls while it is set, and
     * onPostExecute clears it.
     */
    private AsyncTask<Void, Void, Object> instagramSaver;
    /**
     * Pack being bought, held between buyPack and the purchase callback; both callbacks clear it,
     * so a later result never applies to an old pack.
     */
    private Object filterPackTemp;
    protected BaseActivity context;
    private View onlyProText;
    private View onlyProLayout;

    /**
     * In only-pro mode no purchase starts and the upgrade banner opens instead. Otherwise the
     * waiter replaces the button until BuyHelperInner reports the outcome. bindViews must have run
     * first, since it sets buyHelper and context.
     */
    public void buyPack(Object filterPack, String sku) {
        if(new SettingsApp(context).getOnlyPro()){
            showProBanner();
            return;
        }
        showWaiter();
        // Stored before the purchase starts so that the success callback can find it.
        filterPackTemp = filterPack;
        buyHelper.buyPackage(sku);
    }

    /**
     * Undoes show and bindViews: it detaches the inflated layout, releases billing and stops
     * receiving activity results. Each step is null-checked, so a call before show() does nothing,
     * and errors are printed and swallowed.
     */
    public void hide() {
        try {
            if (centerLayout != null) {
                if (baseLayout != null) {
                    centerLayout.removeView(baseLayout);
                }
            }
            if (buyHelper != null) {
                buyHelper.onDestroy();
            }
            if (context != null) {
                context.removeOnActivityResult(this);

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void hideWaiter() {
        if (waiterView != null && buttonView != null) {
            waiterView.setVisibility(View.GONE);
            buttonView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        buyHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (onShopNotifyClickListener != null) {
            onShopNotifyClickListener.onShopNotifyClick();
        }
    }

    public void setButtonText(String text) {
        if (buttonText != null) {
            buttonText.setText(text);
        }
    }

    public void setOnShopNotifyClickListener(OnShopNotifyClickListener onShopNotifyClickListener) {
        this.onShopNotifyClickListener = onShopNotifyClickListener;
    }

    /**
     * Unlike setButtonText this has no null check, so it must follow show().
     */
    public void setPromptText(String text) {
        promptText.setText(text);
    }

    /**
     * Uses the first installed app, in this fixed order, as the share target; with none installed
     * only an error dialog appears.
     */
    public void shareInstagram(Object filterPack) {
        if (Utils.isInstalled(context, "instagram")) {
            startSaveSocialNet(filterPack, "instagram");
        } else if (Utils.isInstalled(context, "facebook")) {
            startSaveSocialNet(filterPack, "facebook");
        } else if (Utils.isInstalled(context, "twitter")) {
            startSaveSocialNet(filterPack, "twitter");
        } else {
            showErrorDialog(context.getString(R.id.home));
        }
    }

    /**
     * The container's context is cast to EditActivity, so the container must be hosted there; the
     * layout is inflated as children of center, where bindViews then finds them.
     */
    public void show(FrameLayout center) {
        context = (EditActivity) center.getContext();
        centerLayout = center;
        LayoutInflater.from(center.getContext()).inflate(com.app.camlycore.R.layout.view_edit_filter_share_instagram,
                center);
        bindViews(center);
    }

    public void showDenay() {
        try {
            if (animationLayout != null) {
                Animation animation = AnimationUtils.loadAnimation(context, R.color.abc_primary_text_material_dark);
                animationLayout.startAnimation(animation);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void showWaiter() {
        if (waiterView != null && buttonView != null) {
            waiterView.setVisibility(View.VISIBLE);
            buttonView.setVisibility(View.GONE);
        }
    }

    /**
     * Order matters: context must be set before registering for results and building
     * BuyHelperInner, and buyHelper.onCreate() runs before any buyPack call can. In only-pro mode
     * the normal animation layout is hidden and the pro layout pulses and opens the upgrade banner
     * on click; otherwise the pro layout is hidden.
     */
    protected void bindViews(ViewGroup center) {
        onlyProLayout = center.findViewById(com.app.camlycore.R.id.edit_single_pro_layout);
        onlyProText = center.findViewById(com.app.camlycore.R.id.edit_single_pro_text);
        context = (BaseActivity) center.getContext();
        baseLayout = center.findViewById(com.app.camlycore.R.id.shop_notify_layout);
        animationLayout = center.findViewById(com.app.camlycore.R.id.shop_notify_layout_animation);
        waiterView = center.findViewById(com.app.camlycore.R.id.shop_notify_waiter);
        buttonText = (TextView) center.findViewById(com.app.camlycore.R.id.shop_notify_button_text);
        buttonView = center.findViewById(com.app.camlycore.R.id.shop_notify_load);
        promptText = (TextView) center.findViewById(com.app.camlycore.R.id.shop_notify_text);
        buttonView.setOnClickListener(ShopNotifyController.this);
        hideWaiter();
        context.addOnActivityResult(this);
        buyHelper = new BuyHelperInner(context);
        buyHelper.onCreate();
        hideWaiter();
        if(new SettingsApp(context).getOnlyPro()){
            startProAnimation(center);
            animationLayout.setVisibility(View.GONE);
            onlyProLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showProBanner();
                }
            });
        }else{
            onlyProLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Marks the pack as no longer awaiting a share, saves it and broadcasts the change; other
     * objects are ignored.
     */
    protected void onInstagramShared(Object filterPack) {
        if (filterPack instanceof FilterPack) {
            ((FilterPack) filterPack).setForShare(false);
            new SettingsApp(context).updateFilterPack((FilterPack) filterPack);
            context.sendBroadcast(new Intent("com.app.beautycam.ui.edit.PACK_BY"));
        }
    }

    /**
     * Reports the sale to analytics with order id, sku, price and currency, clears the trial flag,
     * saves the pack and broadcasts the change; other objects are ignored.
     */
    protected void onPurchased(Object filter, Purchase purchase) {
        if (filter instanceof FilterPack) {
            Utils.googleActionSend("filterspack", "buy", "from_banner", context);

            ((FilterPack) filter).setTryPack(false);
            if (filter instanceof FilterPack) {
                Utils.googleItemSend(context, purchase.getOrderId(), purchase.getSku(),
                        purchase.getSku(), "filter", ((FilterPack) filter).getPriceValue(), 1L,
                        ((FilterPack) filter).getPriceCurrencyCode());
            }
            new SettingsApp(context).updateFilterPack((FilterPack) filter);
            context.sendBroadcast(new Intent("com.app.beautycam.ui.edit.PACK_BY"));
        }
    }

    private void showErrorDialog(String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message);
            builder.setPositiveButton(R.id.icon, null);
            builder.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The throwable is not read, so every failure, including a null result, shows the same
     * message.
     */
    private void showErrorDialog(Throwable result) {
        String message = context.getString(R.id.homeAsUp);
        showErrorDialog(message);
    }

    public interface OnShopNotifyClickListener {
        void onShopNotifyClick();
    }

    /**
     * Routes billing outcomes back into the controller; both paths restore the button and clear
     * filterPackTemp.
     */
    private class BuyHelperInner extends BuyHelper {
        public BuyHelperInner(Activity activity) {
            super(activity);
        }

        @Override
        protected void onPurchaseApplay(Purchase purchase) {
            super.onPurchaseApplay(purchase);
            hideWaiter();
            if (filterPackTemp != null) {
                onPurchased(filterPackTemp, purchase);
                hide();
            }
            filterPackTemp = null;
        }

        @Override
        protected void onPurchaseFailed(Purchase purchase) {
            hideWaiter();
            filterPackTemp = null;
            super.onPurchaseFailed(purchase);
        }
    }
    
    /**
     * When isShowNow returns false an upgrade dialog is requested through
     * UpgradeBannerManagerLocal; otherwise UpgradeBannerActivity opens directly.
     */
    private void showProBanner(){
        if (!UpgradeBannerManager.isShowNow(context)) {
            try {
                UpgradeBannerManagerLocal upgradeBannerManager = new UpgradeBannerManagerLocal(context);
                upgradeBannerManager.requestUpgradeDialog();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            UpgradeBannerActivity.show(UpgradeBannerActivity.StartType.new_, context);
        }
    }
    
    private void startProAnimation(ViewGroup layout){
        // Restarts the same animation when it ends, so it keeps repeating
        SimpleAnimationListener animationListener = new SimpleAnimationListener(){

            @Override
            public void onAnimationEnd(Animation animation) {
                onlyProText.startAnimation(animation);
            }};
        Animation animation = AnimationUtils.loadAnimation(layout.getContext(), R.color.abc_search_url_text_normal);
        animation.setAnimationListener(animationListener);
        onlyProText.setAnimation(animation);
    }

    /**
     * At most one save runs at a time: while instagramSaver is set, further calls return without
     * doing anything.
     */
    private void startSaveSocialNet(final Object filterPack, final String netName) {
		if (instagramSaver == null) {
            showWaiter();
			instagramSaver = new AsyncTask<Void, Void, Object>() {
				@Override
				protected Object doInBackground(Void... params) {
				    Drawable draw = context.getResources().getDrawable(com.app.camlycore.R.drawable.ic_launcher);
				    if(draw instanceof BitmapDrawable){
				        Bitmap bitmap = ((BitmapDrawable)draw).getBitmap();
				        String path = Utils.saveBitmap(bitmap, context);
				        if (path != null) {
				            return Uri.parse(path);
                        }
				    }
				    return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					// Cleared first, whatever the outcome, so that another share can start.
					instagramSaver = null;
					hideWaiter();
					// A null result also takes this path; casting null to Throwable is legal.
					if ((result instanceof Throwable) || (result == null)) {
						showErrorDialog((Throwable) result);
					} else if (result instanceof Uri) {
					    // On success the chosen app gets the image with a title and description,
					    // the pack is marked shared and the prompt is removed.
					    String TITL = context.getString(R.id.icon_only);
					    String DESCRIPTION = context.getString(R.id.icon_group);
					    Utils.share(netName, TITL, DESCRIPTION, (Uri) result,
								context);
						onInstagramShared(filterPack);
						hide();
					}
				}
			}.execute();
		}
	}
}
