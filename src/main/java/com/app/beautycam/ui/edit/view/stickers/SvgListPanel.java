/*
 * Shows one SvgGroup as a panel with a notify bar and a sticker grid backed by an SvgItemAdapter.
 * updateSvgGroup stores the group, sets the column count and the bar state (share prompt, price
 * button, price waiter or hidden), then refills the adapter. Grid clicks reach the adapter only
 * for free groups not meant for sharing; other clicks show a denial and may open the upgrade
 * screen. The bar's button calls back into onShopNotifyClick to share or buy. Clicks,
 * onShopNotifyClick and updateViews all read the group, so updateSvgGroup must run first.
 */
package com.app.beautycam.ui.edit.view.stickers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.app.beautycam.ui.edit.view.filter.ShopNotifyController;
import com.app.beautycam.ui.edit.view.upgrade.UpgradeBannerActivity;
import com.app.beautycam.utils.SettingsApp;
import com.app.camlycore.R;

public class SvgListPanel extends LinearLayout implements ShopNotifyController.OnShopNotifyClickListener {
	private ShopNotifyControllerStickers shopNotifyControllerStickers;
	private GridView gridView;
	private SvgItemAdapter adapter;

	private SvgGroup group;
	private LinearLayout notifyLayout;

	public SvgListPanel(Context context) {
		super(context);
		init();
	}

	public SvgListPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SvgListPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ShopNotifyControllerStickers getShopNotifyControllerStickers() {
		return shopNotifyControllerStickers;
	}

	/**
	 * All three constructors call this, so the child views are inflated and wired exactly once.
	 */
	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater.from(getContext()).inflate(R.layout.view_edit_stickers_group_panle, this);

		notifyLayout = (LinearLayout) findViewById(R.id.shop_notify_layout);

		shopNotifyControllerStickers = new ShopNotifyControllerStickers();
		shopNotifyControllerStickers.bindViews(notifyLayout);
		shopNotifyControllerStickers.setOnShopNotifyClickListener(this);
		shopNotifyControllerStickers.setPanel(this);

		gridView = (GridView) findViewById(R.id.gridView);
		// A transparent selector means the grid draws no highlight over pressed cells.
		gridView.setSelector(new ColorDrawable(0x00000000));

		adapter = new SvgItemAdapter(getContext());
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (gridView.getAdapter() instanceof SvgItemAdapter) {
					SvgItemAdapter adapter = (SvgItemAdapter) gridView.getAdapter();
					// Only free groups not meant for sharing can be picked. A locked group shows
					// the denial in the bar, and the upgrade banner opens only when settings
					// report pro-only.
					if (!group.isForShare() && group.isFree()) {
						adapter.onItemClick(position);
					} else {
						shopNotifyControllerStickers.showDenay();
						SettingsApp settingsApp = new SettingsApp(getContext());
						if (settingsApp.getOnlyPro()) {
							UpgradeBannerActivity.show(UpgradeBannerActivity.StartType.new_, getContext());
						}
					}
				}
			}
		});
	}

	@Override
	public void onShopNotifyClick() {
		// Sharing comes first: a share group is shared even if it is free. A paid group is bought
		// by its system name, and a free group not meant for sharing does nothing.
		if (group.isForShare()) {
			shopNotifyControllerStickers.shareInstagram(group);
		} else if (!group.isFree()) {
			shopNotifyControllerStickers.buyPack(group, group.getSystemName());
		}
	}

	public void updateSvgGroup() {
		// Runs the full refresh again with the current group, which must already be set.
		updateSvgGroup(this.group);
	}

	public void updateSvgGroup(SvgGroup group) {
		this.group = group;
		// This column count is also the divisor the adapter uses for cell size, so the cells fill
		// the width.
		gridView.setNumColumns(group.getColumnsCount(getContext()));
		if (group.isForShare()) {
			shopNotifyControllerStickers.show();
			shopNotifyControllerStickers.setPromptText(getContext().getString(huhu.cat.meo.R.id.notification_background));
			shopNotifyControllerStickers.setButtonText(getContext().getString(huhu.cat.meo.R.id.normal));
		} else if (!group.isFree()) {
			shopNotifyControllerStickers.show();
			shopNotifyControllerStickers.setPromptText(getContext().getString(huhu.cat.meo.R.id.middle));
			// An empty or null price shows the waiter; otherwise the price is put into the format
			// string for the button label.
			if (TextUtils.isEmpty(group.getPrice())) {
				shopNotifyControllerStickers.showWaiter();
			} else {
				String format = getContext().getString(huhu.cat.meo.R.id.messenger_send_button);
				String string = String.format(format, group.getPrice());
				shopNotifyControllerStickers.setButtonText(string);
			}
		} else {
			shopNotifyControllerStickers.hide();
		}
		// Clearing is needed because setItems appends. Going back to the top stops the new group
		// from opening at the old scroll offset.
		adapter.clear();
		gridView.setSelection(0);
		try {
			// A throwable from the smooth scroll is printed so the refresh still reaches setItems.
			gridView.smoothScrollToPositionFromTop(0, 0);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		adapter.setItems(group);
		adapter.notifyDataSetChanged();
	}

	public void updateViews() {
		// tinted groups drop their cached drawables so they get re-rendered
		if (group.getColor() != Color.WHITE) {
			// Removing these entries forces each asset through setImageAsset on its next bind.
			// White groups keep their cache because the adapter always renders them white.
			for (String assetPath : group.getItems()) {
				SvgHash.getInstance().getMap().remove(assetPath);
			}
			adapter.notifyDataSetChanged();
		}

	}
}
