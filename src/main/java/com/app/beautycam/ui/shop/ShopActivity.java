/*
 * Shows the shop's filter bundles in a grid and keeps their prices and bought state current.
 * startLoad fetches the bundle list through ShopInvoker. On success, removeBundlesForOnlyPro and
 * removeUpDatePacks trim the list, and it becomes adapter rows. startPriceUpdate then either marks
 * every row free, or marks locally purchased rows and asks BuyHelperShop for the billing
 * inventory, whose answer updatePrices copies into the rows. onLoad, onLoaded and onError switch
 * between the waiter, the grid and the retry layout, and a broadcast or a failed inventory query
 * reruns startPriceUpdate.
 */
package com.app.beautycam.ui.shop;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.app.beautycam.service.invokers.ApiListener;
import com.app.beautycam.service.invokers.ShopInvoker;
import com.app.beautycam.service.managers.ConfigManager;
import com.app.beautycam.service.managers.PurchaseManager;
import com.app.beautycam.service.model.FilterPacks;
import com.app.beautycam.ui.BaseActivity;
import com.app.beautycam.ui.edit.view.stickers.SvgHash;
import com.app.beautycam.ui.shop.details.ShopDetailsActivity;
import com.app.beautycam.utils.SettingsApp;
import com.app.beautycam.utils.Utils;
import com.app.beautycam.utils.biling.IabResult;
import com.app.beautycam.utils.biling.Inventory;
import com.app.beautycam.utils.biling.Purchase;
import com.app.beautycam.utils.biling.SkuDetails;
import com.app.camlycore.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import huhu.cat.meo.GoogleAds;

import java.util.ArrayList;
import java.util.List;

public class ShopActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private GridView listView;
	private ShopAdapter adapter;
	public Inventory inventory; 
	private BuyHelper buyHelper;
	private View waiterView;
	private View retryLayout;
	private View retryButtonView;
	private ShopInvoker invoker;
	private View retryTextView;
	private FilterPacks filterPacks;
	
	
	public static final void show(Context context) {
		Intent intent = new Intent(context, ShopActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * NEW_TASK lets a context that is not an activity, such as a notification handler, start the
	 * screen, and SINGLE_TOP reuses an instance already on top of the task instead of stacking
	 * another.
	 */
	public static void showFromPush(Context context) {
		Intent intent = new Intent(context, ShopActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}
	
	private View closeView;

	@Override
	public void onClick(View view) {
		// The two checks are independent: the close button finishes the screen and the retry
		// button restarts the whole load from scratch.
		if (closeView == view) {
			finish();
		}
		if (retryButtonView == view) {
			startLoad();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// This runs only for configuration changes the activity handles itself, so the column
		// count is recomputed here for the new display size.
		updateColumnsNum();
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onDestroy() {
		// unregisterReceiver throws when the receiver is not registered, so the call is guarded to
		// let the rest of the teardown run.
		try {
			unregisterReceiver(upgradeProPurchasedReceiver);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if(adapter != null) { adapter.onDestroy(); }
		super.onDestroy();
		try {
			// Clears the shared image memory cache and the SVG map so bitmaps held for the shop
			// cells can be reclaimed, then releases the billing helper; any failure here is only
			// printed.
			ImageLoader.getInstance().getMemoryCache().clear();
			SvgHash.getInstance().getMap().clear();
			System.gc();
			buyHelper.onDestroy();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void onError() {
		// Error state: only the retry layout stays visible.
		waiterView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		retryLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object object = parent.getItemAtPosition(position);
		if (object instanceof ShopItemModel) {
			ShopDetailsActivity.show(this, (ShopItemModel) object);
		}
	}

	public void onLoad() {
		// Loading state shows only the waiter; onLoaded below shows only the grid, so exactly one
		// of the three views is visible at a time.
		waiterView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		retryLayout.setVisibility(View.GONE);
	}

	public void onLoaded() {
		waiterView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		retryLayout.setVisibility(View.GONE);
	}

	public void removeNewsFromBudge() {
		// Marks each purchased SKU from the last inventory as viewed in ConfigManager; nothing
		// happens until an inventory has arrived.
		if(inventory != null && inventory.getAllPurchases() != null) {
			ConfigManager manager = new ConfigManager(this);
			for(Purchase purchase : inventory.getAllPurchases()) {
				manager.setViewed( purchase.getSku() );
			}
		}
	}

	public void startLoad() {
		onLoad();
		// The retry button can start a load while an earlier request is still running, so the old
		// invoker is cancelled and dropped before a new one is created.
		if (invoker != null){
			invoker.cancel();
			invoker.cancelRequest();
			invoker = null;
		}
		invoker = new ShopInvoker(this, new ApiListener<FilterPacks>() {
			
			@Override
			public void onDataLoad(FilterPacks data, Throwable error) {
				// On success the list is stored, trimmed and only then mapped into rows, because
				// updateAdapter builds rows from the list as it stands; onLoaded comes last so the
				// grid appears already filled.
				if (error != null) {
					onError();
				} else {
					filterPacks = data;
					removeBundlesForOnlyPro(data);
					removeUpDatePacks(data);
					updateAdapter(data);
					onLoaded();
				}
			}

		});
		invoker.getList();
	}


	private void removeBundlesForOnlyPro(FilterPacks data) {
		if(data != null && data.getList() != null){
			boolean onlyPro = new SettingsApp(this).getOnlyPro(); 
			if(new SettingsApp(ShopActivity.this).getOnlyPro() && onlyPro && data != null){
				// Runs only with the only-pro setting on. Removing at index i shifts the next
				// element into slot i, so i is stepped back to inspect it; for [bundle, bundle,
				// simple] both bundles go and simple ends at index 0.
				for( int i = 0; i < data.getList().size();i++){
					if("bundle".equalsIgnoreCase(data.getList().get(i).getType()) ){
						data.getList().remove(i);
						i = i - 1;
					}
				}
			}
		}
	}

	public void updatePrices() {
		// Needs both an inventory and at least one row; otherwise it returns without redrawing.
		if(inventory == null || adapter == null || adapter.getCount() == 0) { return; }
		Log.e("TAG", "s1");
		for(int i = 0 ; i < adapter.getCount() ; i ++) {
			Log.e("TAG", "i="+i);
			ShopItemModel mode = (ShopItemModel) adapter.getItem(i);
			Log.e("TAG", "mode="+mode);
			Log.e("TAG", "getSystemName="+mode.getSystemName());
			// Rows without a SKU have nothing to look up in the inventory and keep their current
			// price and state.
			if(TextUtils.isEmpty(mode.getSystemName())) {
				continue;
			}
			SkuDetails details = inventory.getSkuDetails(mode.getSystemName());
			Purchase purchase = inventory.getPurchase(mode.getSystemName());
			Log.e("TAG", "details="+details);
			Log.e("TAG", "purchase="+purchase);
			// Only rows whose SKU has store details get a price and become synchronized; the
			// others stay as they were until a later update.
			if(details != null) {
				mode.setPrice(details.getPrice());
				mode.setPriceCurrencyCode(details.getPriceCurrencyCode());
				mode.setPriceValue(details.getPriceDouble());
				mode.setSynchronized(true);
				Log.e("TAG", "setPrice="+details.getPrice());
				// The bought flag comes from the payload check on the purchase, so a purchase that
				// fails the check leaves the row unbought.
				if (purchase != null) {
					mode.setByed(buyHelper.verifyDeveloperPayload(purchase));
					Log.e("TAG", "setByed="+buyHelper.verifyDeveloperPayload(purchase));
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the result so the billing helper can finish a purchase flow started from this
		// screen.
		buyHelper.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new GoogleAds().Build(getApplicationContext());
		setContentView(R.layout.activity_shop);
		
		closeView = findViewById(R.id.close);
		
		listView = (GridView) findViewById(R.id.list);
		
		waiterView = findViewById(R.id.waiter);
		retryLayout = findViewById(R.id.retry);
		retryButtonView = findViewById(R.id.retry_button);
		retryTextView = findViewById(R.id.retry_text);
		
		closeView.setOnClickListener(this);
		retryButtonView.setOnClickListener(this);
		
		// The adapter is attached before startLoad because the load callback adds rows to it and
		// starts the price update.
		adapter = new ShopAdapter(this);
		listView.setAdapter(adapter);

		setPauseScrollListener();
		onLoad();
		startLoad();
		listView.setOnItemClickListener(this);
		
		buyHelper = new BuyHelperShop(this);
		buyHelper.onCreate();
		
		Utils.googleActionSend("shop", "open", "filters", this);
		updateColumnsNum();
		
		// Registered here and unregistered in onDestroy; each pro-upgrade purchase broadcast
		// reruns startPriceUpdate.
		registerReceiver(upgradeProPurchasedReceiver, new IntentFilter("com.app.beautycam.ui.edit.view.upgrade.UpgradeBannerActivity.UPGRADE_PRO_PURCHASED"));
	}
	
	private BroadcastReceiver upgradeProPurchasedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			startPriceUpdate();
		}
	};

	
	@Override
	protected void onResume() {
		// Frees cached images each time the screen returns, then adapter.onResume reloads the
		// installed packs so bought markers reflect filters installed meanwhile.
		ImageLoader.getInstance().clearMemoryCache();
		SvgHash.getInstance().getMap().clear();
		System.gc();
		adapter.onResume();
		super.onResume();
	}

	private class BuyHelperShop extends BuyHelper {

		public BuyHelperShop(Activity context) {
			super(context);
		}
		
		@Override
		protected void onFailedToQueryInventory(IabResult result) {
			// A failed inventory query reruns the whole price update after 10 000 ms, which
			// repeats every 10 seconds as long as queries keep failing.
			retryHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					startPriceUpdate();
				}
			}, 10000);
			
		}

		@Override
		protected void onInventoryGet(Inventory inventory) {
			// The field is set before updatePrices and removeNewsFromBudge, since both read it.
			super.onInventoryGet(inventory);
			ShopActivity.this.inventory = inventory;
			updatePrices();
			removeNewsFromBudge();
		}
	}

	// Drops packs created after the purchase date of an already purchased bundle
	private void removeUpDatePacks(FilterPacks data) {
		// Skipped entirely in the pro build. For a purchased bundle, a pack dated later than the
		// purchase is removed: bought at 1000, packs dated 900 and 1000 stay and one dated 1200
		// goes; j steps back after each removal so the shifted pack is checked.
		if(!getResources().getBoolean(R.bool.isProVersion) && data != null && data.getList() != null && data.getList().size() != 0){
			PurchaseManager purchaseManager = new PurchaseManager(this);
			for(int i = 0; i <data.getList().size(); i ++){
				FilterPacks.Bundle bundle = data.getList().get(i);
				if(bundle == null || bundle.getPacks() == null || bundle.getPacks().size() == 0){continue;}
				long dateValueBundle = purchaseManager.getPurchaseDate(bundle.getSystemName());
				boolean isBuyedBundle  = purchaseManager.isPurchased(bundle.getSystemName());
				if(isBuyedBundle){
					for (int j = 0; j < bundle.getPacks().size();j++){
						FilterPacks.Pack pack = bundle.getPacks().get(j);
						if(isBuyedBundle){
							long createDate = pack.getFromDateValue();
							if(createDate > dateValueBundle){
								bundle.getPacks().remove(j);
								j = j - 1;
							}
						}
					}
				}
			}
		}
	}


	private void setPauseScrollListener() {
		// Images keep loading during a normal scroll and pause only during a fling.
		final boolean pauseOnScroll = false;
		final boolean pauseOnFling = true;
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
		listView.setOnScrollListener(listener);
	}

	
	private void startPriceUpdate() {
		// Rows whose SKU is null are left out of the inventory query.
		List<String> moreSkus = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			ShopItemModel model = (ShopItemModel) adapter.getItem(i);
			String sku = model.getSystemName();
			if(sku != null) {
				moreSkus.add(sku);
			}
		}
		
		// Either settings flag makes every row bought and free with a zero USD price, and the
		// store is not queried at all.
		boolean isAllFree = new SettingsApp(this).isAllFree();
		if(new SettingsApp(ShopActivity.this).isProductsFree()) {
			isAllFree = true;
		}
		
		if(isAllFree) {
			for (int i = 0; i < adapter.getCount(); i++) {
				ShopItemModel model = (ShopItemModel) adapter.getItem(i);
				model.setByed(true);
				model.setSynchronized(true);
				model.setIsForShare(false);
				model.setIsFree(true);
				model.setIsTryable(false);
				model.setPrice("0");
				model.setPriceCurrencyCode("USD");
				model.setPriceValue(0.0);
			}
			adapter.notifyDataSetChanged();
		} else {
			// Rows purchased as a bundle or as a single pack are marked free locally first so they
			// show without waiting; the inventory query for all SKUs then fills the rest through
			// updatePrices.
			PurchaseManager purchaseManager = new PurchaseManager(this);
			for (int i = 0; i < adapter.getCount(); i++) {
				ShopItemModel model = (ShopItemModel) adapter.getItem(i);
				if(purchaseManager.isPurchased(model.getSystemName()) || purchaseManager.isPurchased(model.getSystemNameForSinglePack())){
					model.setByed(true);
					model.setSynchronized(true);
					model.setIsForShare(false);
					model.setIsFree(true);
					model.setIsTryable(false);
					model.setPrice("0");
					model.setPriceCurrencyCode("USD");
					model.setPriceValue(0.0);
				}
			}
			adapter.notifyDataSetChanged();
			buyHelper.getInventory(true, moreSkus);
		}
	}
	
	private void updateAdapter(FilterPacks data) {
		// Null bundles are skipped; new rows are appended after any already in the adapter, and
		// prices are requested right after.
		for (FilterPacks.Bundle cat : data.getList()) {
			if (cat != null) {
				adapter.add(ShopItemMapper.create(cat, this));
			}
		}
		startPriceUpdate();
		adapter.notifyDataSetChanged();
	}


	private void updateColumnsNum() {
		Rect size = Utils.getDisplaySize(this);
		// Landscape gets two columns, portrait and square one; a 1920x1080 display gives 2.
		listView.setNumColumns(size.width() > size.height() ? 2 : 1);
		listView.invalidate();
	}

}
