/*
 * Handles the sticker-pack outcomes of the shop notification flow inherited from
 * ShopNotifyController. After a pack is shared or bought, it records that in StickersFactory and
 * broadcasts EVENT_STICKERS_UPDATED, which StickersShopActivity listens for to refresh its badges.
 * It then refreshes the panel given through setPanel, which therefore has to be set before either
 * callback fires.
 */
package com.app.beautycam.ui.edit.view.stickers;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.app.beautycam.ui.edit.view.filter.ShopNotifyController;
import com.app.beautycam.ui.edit.view.stickers.model.StickersFactory;
import com.app.beautycam.utils.Utils;
import com.app.beautycam.utils.biling.Purchase;

public class ShopNotifyControllerStickers extends ShopNotifyController {

	public static final String EVENT_STICKERS_UPDATED = "com.app.beautycam.ui.edit.view.stickers.EVENT_STICKERS_UPDATED";

	private ViewGroup layout;
	private StickersFactory stickersFactory;
	private SvgListPanel svgListPanel;

	@Override
	protected void bindViews(ViewGroup view) {
		// The layout and factory are assigned before the base binding runs.
		layout = view;
		stickersFactory = new StickersFactory(view.getContext());
		super.bindViews(view);
	}

	@Override
	public void hide() {
		layout.setVisibility(View.GONE);
	}

	@Override
	protected void onInstagramShared(Object filterPack) {
		// Packs of any other type are ignored.
		if (filterPack instanceof SvgGroup) {
			SvgGroup svgGroup = (SvgGroup) filterPack;
			stickersFactory.onStickerShared(svgGroup);
			context.sendBroadcast(new Intent(EVENT_STICKERS_UPDATED));
			svgListPanel.updateViews();
		}
	}

	@Override
	protected void onPurchased(Object filterPackTemp, Purchase purchase) {

		if (filterPackTemp instanceof SvgGroup) {
			// The sale is reported with the SKU as both item id and name, a quantity of 1, and the
			// price data stored on the group.
			Utils.googleActionSend("stickers", "buy", "", context);
			Utils.googleItemSend(context, purchase.getOrderId(), purchase.getSku(), purchase.getSku(), "sticker", ((SvgGroup) filterPackTemp).getPriceValue(), 1L, ((SvgGroup) filterPackTemp).getPriceCurrencyCode());


			SvgGroup svgGroup = (SvgGroup) filterPackTemp;
			stickersFactory.onStickerByed(svgGroup);
			context.sendBroadcast(new Intent(EVENT_STICKERS_UPDATED));
			svgListPanel.updateViews();
		}
	}

	public void setPanel(SvgListPanel svgListPanel) {
		this.svgListPanel = svgListPanel;
	}

	public void show() {
		layout.setVisibility(View.VISIBLE);
	}
}
