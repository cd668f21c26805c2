/*
 * Shop notification controller for background items. When a BackgroundItem is bought or unlocked
 * by an Instagram share, it broadcasts EVENT_BACKGROUNDS_UPDATED and asks the owning
 * SizeViewFragment to refresh its purchases; a purchase also reports the sale through the Utils
 * analytics helpers. hide() and show() only toggle baseLayout. remove() runs the superclass hide.
 * setPanel must be called before any purchase or share callback, since both dereference the
 * fragment.
 */
package com.app.beautycam.ui.edit.view.size;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.app.beautycam.ui.edit.view.filter.ShopNotifyController;
import com.app.beautycam.ui.edit.view.size.model.BackgroundFactory;
import com.app.beautycam.ui.edit.view.size.model.BackgroundItem;
import com.app.beautycam.utils.Utils;
import com.app.beautycam.utils.biling.Purchase;

public class ShopNotifyControllerBackgrounds extends ShopNotifyController {

    /**
     * Action string of the broadcast sent after each unlock of a background item.
     */
    public static final String EVENT_BACKGROUNDS_UPDATED = "com.app.beautycam.ui.edit.view.size.EVENT_BACKGROUNDS_UPDATED";
    private BackgroundFactory backgroundFactory;
    private SizeViewFragment fragment;

    @Override
    protected void bindViews(ViewGroup root) {
        backgroundFactory = new BackgroundFactory();
        super.bindViews(root);
    }

    @Override
    public void hide() {
        // Only makes the layout GONE, unlike the superclass hide, which remove() still reaches.
        baseLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onInstagramShared(Object temp) {
        // Callbacks for other item types are ignored here.
        if(temp instanceof BackgroundItem) {
            BackgroundItem backgroundItem = (BackgroundItem) temp;
            context.sendBroadcast(new Intent(EVENT_BACKGROUNDS_UPDATED));
            fragment.updatePurchases();
        }
    }

    @Override
    protected void onPurchased(Object temp, Purchase purchase) {
        if(temp instanceof  BackgroundItem) {
            Utils.googleActionSend("stickers", "bg", "", context);
            // Passes the order id, the SKU as both id and name, category "bg", the item's price
            // value and currency, and a quantity of 1.
            Utils.googleItemSend(context, purchase.getOrderId(), purchase.getSku(), purchase.getSku(), "bg", ((BackgroundItem)temp).getPriceValue(),1L, ((BackgroundItem)temp).getPriceCurrencyCode());
            BackgroundItem backgroundItem = (BackgroundItem) temp;
            context.sendBroadcast(new Intent(EVENT_BACKGROUNDS_UPDATED));
            fragment.updatePurchases();
        }
    }

    public void remove()
    {
        super.hide();
    }


    public void setPanel(SizeViewFragment fragment) {this.fragment = fragment;}
    public void show() {
        baseLayout.setVisibility(View.VISIBLE);
    }

}
