/*
 * Shop screen for sticker packs: a horizontal strip of GroupView tiles above a ViewPager whose
 * pages are SvgListPanel grids. Both are built from the same svgGroups list, so a tile's index
 * equals its page position. Selecting a page highlights its tile and scrolls the strip, and
 * tapping a tile moves the pager. On creation it queries billing inventory for every pack SKU,
 * fills in prices and unlocks verified purchases, retrying 10 seconds after each failure. Two
 * broadcast receivers refresh the badges when packs are shared, bought or unlocked by a pro
 * upgrade.
 */
package com.app.beautycam.ui.edit.view.stickers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.app.beautycam.ui.BaseActivity;
import com.app.beautycam.ui.edit.view.stickers.model.StickersFactory;
import com.app.beautycam.ui.shop.BuyHelper;
import com.app.beautycam.utils.Utils;
import com.app.beautycam.utils.biling.IabResult;
import com.app.beautycam.utils.biling.Inventory;
import com.app.beautycam.utils.biling.Purchase;
import com.app.beautycam.utils.biling.SkuDetails;
import com.app.camlycore.R;

import java.util.ArrayList;
import java.util.List;

public class StickersShopActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	public static final void show(Context context) {
		context.startActivity(new Intent(context, StickersShopActivity.class));
	}

	private View close;

	/**
	 * Tiles are kept in svgGroups order, so list index, strip child index and pager position
	 * coincide.
	 */
	private List<GroupView> groups = new ArrayList<>();

	private LinearLayout groupLayout;

	private ViewPager pager;

	private BroadcastReceiver stickersUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateStars();
		}
	};

	/**
	 * Instead of replacing svgGroups, copies the fresh free flags onto the existing objects,
	 * matched by system name ignoring case, because the tiles and the pager adapter hold those
	 * same objects. Groups with no system name keep their flag.
	 */
	private BroadcastReceiver upgradeProPurchasedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			StickersFactory stickersFactory = new StickersFactory(context);
			List<SvgGroup> newSticers = stickersFactory.getStickers();

			if(svgGroups != null && newSticers != null) {

				for (int i = 0; i < svgGroups.size(); i++) {
					for (int j = 0; j < newSticers.size(); j++) {
						SvgGroup g0 = svgGroups.get(i);
						SvgGroup g2 = newSticers.get(j);
						if (g0 != null && g2 != null && g0.getSystemName() != null && g0.getSystemName().equalsIgnoreCase(g2.getSystemName())) {
							g0.setFree(g2.isFree());
						}
					}
				}
			}

			updateStars();
			pager.getAdapter().notifyDataSetChanged();
		}
	};

	@Override
	public void onClick(View v) {
		if (close == v) {
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Goes through GridPagerAdapter.notifyDataSetChanged, which refreshes every created panel.
		pager.invalidate();
		pager.getAdapter().notifyDataSetChanged();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(final int page) {
		setGroupSelected(page);

		// The strip scroll runs 50 ms later on a Handler bound to the current thread's Looper;
		// child number page of the strip is the matching tile.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				View view = groupLayout.getChildAt(page);
				scrollPanel(view);
			}
		}, 50);

	}
	public void setGroupSelected(int position) {

		// Walks the tiles with a counter, so a position outside 0..count-1 leaves every tile dark.
		int index = 0;
		for (GroupView view : groups) {
			if (index == position) {
				view.setBackgroundResource(R.drawable.selector_black_bg);
			} else {
				view.setBackgroundResource(R.drawable.selector_dark_bg);
			}
			index++;
		}
	}

	public void updateStars() {
		for (GroupView view : groups) {
			view.updateStar();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to buyHelper as well as to the base class.
		buyHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_stickers);
		groupLayout = (LinearLayout) findViewById(R.id.group_layout);
		pager = (ViewPager) findViewById(R.id.pager);
		close = findViewById(R.id.close);
		close.setOnClickListener(this);
		stickersFactory = new StickersFactory(this);
		// svgGroups must be loaded before addGroups, addAdapter and requestPrices, which all
		// iterate it; buyHelper is created before requestPrices uses it.
		svgGroups = stickersFactory.getStickers();
		addGroups();
		addAdapter();
		pager.setOnPageChangeListener(this);
		setGroupSelected(0);
		registerReceiver(stickersUpdateReceiver, new IntentFilter(ShopNotifyControllerStickers.EVENT_STICKERS_UPDATED));
		buyHelper = new BuyHelperImpl(this);
		buyHelper.onCreate();
		requestPrices();

		Utils.googleActionSend("shop", "open", "stickers", this);
		registerReceiver(upgradeProPurchasedReceiver, new IntentFilter("com.app.beautycam.ui.edit.view.upgrade.UpgradeBannerActivity.UPGRADE_PRO_PURCHASED"));
	}

	@Override
	protected void onDestroy() {
		// Only the upgrade receiver's removal is guarded; any Throwable there is printed and
		// teardown continues.
		try {
			unregisterReceiver(upgradeProPurchasedReceiver);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		unregisterReceiver(stickersUpdateReceiver);
		buyHelper.onDestroy();
		super.onDestroy();
	}

	private StickersFactory stickersFactory;

	private void addAdapter() {

		GridPagerAdapter gridPagerAdapter = new GridPagerAdapter();
		for (SvgGroup svgGroup : svgGroups) {
			gridPagerAdapter.addGroup(svgGroup);
		}

		pager.setAdapter(gridPagerAdapter);
	}

	private void addGroup(final SvgGroup svgGroup, final int position) {
		// Tiles are square: 63 dp converted to pixels for this device.
		int size = (int) Utils.dpToPx(63, this);

		final GroupView groupView = new GroupView(this);
		int color = svgGroup.getColor();
		String cover = svgGroup.getCover();
		// -1 is SvgGroup's default color, so a group with a color set has its cover drawn through
		// the color overload with a fixed value.
		if (color != -1) {
			groupView.setSvg(cover, 0x00FFFFFF);
		} else {
			groupView.setSvg(cover);
		}
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
		groupLayout.addView(groupView, layoutParams);
		groups.add(groupView);
		groupView.setSvgGroup(svgGroup);
		groupView.updateStar();
		groupView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Setting the item fires onPageSelected when the page changes, and that
					// highlights the tile.
					pager.setCurrentItem(position);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void addGroups() {
		int index = 0;
		for (SvgGroup svgGroup : svgGroups) {
			addGroup(svgGroup, index++);
		}
	}

	/**
	 * Each pack's system name is used as its SKU. Packs with a null or empty name are left out,
	 * e.g. names a, "", b request only a and b.
	 */
	private void requestPrices() {
		List<String> moreSkus = new ArrayList<>();
		for (SvgGroup svgGroup : svgGroups) {
			String systemName = svgGroup.getSystemName();
			if (!TextUtils.isEmpty(systemName)) {
				moreSkus.add(systemName);
			}
		}
		buyHelper.getInventory(true, moreSkus);
	}

	/**
	 * Tries to keep a neighbour of the tile in view. It first reveals a left neighbour cut off at
	 * the left edge, then a right neighbour cut off at the right edge, and only then the tile
	 * itself. For a 300 px strip at scrollX 0, a right neighbour at left 252 with width 63 ends at
	 * 315 > 300, so the strip scrolls to 315 - 300 = 15. The view must sit in a LinearLayout
	 * directly inside a HorizontalScrollView.
	 */
	private void scrollPanel(View view) {

		LinearLayout linearLayout = (LinearLayout) view.getParent();
		HorizontalScrollView scroll = (HorizontalScrollView) linearLayout.getParent();

		int index = linearLayout.indexOfChild(view);

		View viewLeft = null;
		View viewRight = null;

		if (index + 1 < linearLayout.getChildCount()) {
			viewRight = linearLayout.getChildAt(index + 1);
		}

		if (index - 1 >= 0) {
			viewLeft = linearLayout.getChildAt(index - 1);
		}

		if (viewLeft != null && viewLeft.getLeft() < scroll.getScrollX()) {

			scroll.smoothScrollTo(viewLeft.getLeft(), scroll.getScrollY());
		} else if (viewRight != null && viewRight.getLeft() + viewRight.getWidth() > scroll.getScrollX() + scroll.getWidth()) {
			scroll.smoothScrollTo(viewRight.getLeft() + viewRight.getWidth() - scroll.getWidth(), scroll.getScrollY());
		} else if (view.getLeft() < scroll.getScrollX()) {

			scroll.smoothScrollTo(view.getLeft(), scroll.getScrollY());
		} else if (view != null && view.getLeft() + view.getWidth() > scroll.getScrollX() + scroll.getWidth()) {
			scroll.smoothScrollTo(view.getLeft() + view.getWidth() - scroll.getWidth(), scroll.getScrollY());
		}
	}

	private List<SvgGroup> svgGroups;

	private BuyHelperImpl buyHelper;

	private class BuyHelperImpl extends BuyHelper {

		public BuyHelperImpl(Activity activity) {
			super(activity);
		}

		@Override
		protected void onFailedToQueryInventory(IabResult result) {
			// retryHandler comes from BuyHelper. Each failure schedules another full request 10
			// 000 ms later, so retries repeat for as long as queries keep failing.
			retryHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					requestPrices();
				}
			}, 10000);
		}

		@Override
		protected void onInventoryGet(Inventory inventory) {
			super.onInventoryGet(inventory);

			for (SvgGroup svgGroup : svgGroups) {
				String systemName = svgGroup.getSystemName();
				if (!TextUtils.isEmpty(systemName)) {
					SkuDetails skuDetails = inventory.getSkuDetails(systemName);
					Purchase purchase = inventory.getPurchase(systemName);
					if (skuDetails != null) {
						String price = skuDetails.getPrice();
						svgGroup.setPrice(price);

						svgGroup.setPriceValue(skuDetails.getPriceDouble());
						svgGroup.setPriceCurrencyCode(skuDetails.getPriceCurrencyCode());

					}
					// A pack is unlocked only when it has a purchase, is still marked paid and
					// passes buyHelper's payload check; it is then recorded in the factory.
					if (purchase != null && !svgGroup.isFree() && buyHelper.verifyDeveloperPayload(purchase)) {
						svgGroup.setFree(true);
						stickersFactory.onStickerByed(svgGroup);
						// For colored packs, each item's cached drawable is dropped from SvgHash.
						if(svgGroup.getColor() != -1){
							for(String item : svgGroup.getItems()){
								SvgHash.getInstance().getMap().remove(item);
							}
						}
					}
				}
			}
			// Runs after the whole inventory pass, so tiles and pages refresh once.
			updateStars();
			pager.getAdapter().notifyDataSetChanged();
		}
	}
}
