/*
 * Shows the store page for a filter bundle and lets the user install, try or buy it. onCreate
 * rebuilds a ShopItemModel from the JSON extra written by show, then binds the title, pack count,
 * description, an HTML header and a grid of the bundle's packs. bindViewLoad picks which bottom
 * buttons to show. While prices are unknown it asks BuyHelperImpl to query the store for the
 * bundle SKU and every pack SKU; the inventory callback writes prices and ownership into the
 * shared shopItemModel and binds the buttons again. The load, try and completed-purchase paths all
 * end in loadPack, which saves the bundle through FilterStorage on a background task while an
 * InstallDialog shows progress, then shows either an error dialog or the installed state.
 */
package com.app.beautycam.ui.shop.details;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.beautycam.service.managers.ConfigManager;
import com.app.beautycam.service.managers.PurchaseManager;
import com.app.beautycam.service.model.FilterPacks;
import com.app.beautycam.storage.FilterStorage;
import com.app.beautycam.storage.model.FilterPack;
import com.app.beautycam.ui.BaseActivity;
import com.app.beautycam.ui.edit.view.stickers.SvgHash;
import com.app.beautycam.ui.shop.BuyHelper;
import com.app.beautycam.ui.shop.ShopItemModel;
import com.app.beautycam.utils.Utils;
import com.app.beautycam.utils.biling.IabResult;
import com.app.beautycam.utils.biling.Inventory;
import com.app.beautycam.utils.biling.Purchase;
import com.app.beautycam.utils.biling.SkuDetails;
import com.app.beautycam.utils.view.GridViewWithHeaderAndFooter;
import com.app.camlycore.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

/**
 * All click handling for the page's buttons goes through this activity's onClick.
 */
public class ShopDetailsBundleActivity extends BaseActivity implements View.OnClickListener {
    	
	/**
	 * Intent extra key for the JSON form of the ShopItemModel, written by show and read back in
	 * onCreate.
	 */
	private static final String KEY_PACK = "pack";
	/**
	 * Extra dp added to the shop button height dimension to size the footer spacer that reserves
	 * room for the button area below the grid.
	 */
	private static final int BUTTONS_LAYOUT_MIN_HEIGHT = 35;
	private TextView titleView;
	private TextView countView;
	private View viewHeader;
	private View footerHolder;
	private View closeView;
	private GridViewWithHeaderAndFooter listView;
	private ShopItemModel shopItemModel;
	private View waiterView;
	private View loadView;
	private View loadedView;
	private View byLayout;
	private View byView;
	private View buyWaiterView;
	private TextView byPriceView;
	private View instalView;
	
	boolean isTablet = true;
	/**
	 * True when the display is narrower than it is tall; onCreate uses it to decide whether the
	 * header scrolls inside the grid.
	 */
	boolean isPortret = true;
	private ShopBunbleAdapter shopBunbleAdapter;
	private BuyHelper buyHelper;
	/**
	 * Ensures only one inventory query is in flight. It is set just before getInventory and
	 * cleared only by the failure retry, so after a successful query bindViewLoad does not query
	 * again.
	 */
	private boolean inventoryRequested;
	
    /**
     * The model travels as a Gson string, so the started activity works on its own deserialized
     * object and not on the caller's instance.
     */
    public static final void show(Context context, ShopItemModel shopItemModel) {
    	Intent intent = new Intent (context, ShopDetailsBundleActivity.class);
    	
    	intent.putExtra(KEY_PACK, new Gson().toJson(shopItemModel));
    	
    	context.startActivity(intent);    	
    }
    
	private TextView byTextView;
	private View tryPackView;

	private TextView detailsView;

	private View detailsLayout;

	private WebView headerImage;

	/**
	 * On the upgrade-pro purchase broadcast, marks the model as owned if PurchaseManager records
	 * it, then rebinds the buttons. It is registered at the end of onCreate and unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver upgradeProPurchasedReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (shopItemModel != null) {
				checkPurchased(shopItemModel);
				bindViewLoad(shopItemModel);
			}
		}
	};

	private View buttonsLoadLayout;
	
	/**
	 * Connects BuyHelper's store callbacks to this activity's shared shopItemModel and to its
	 * button state.
	 */
	private class BuyHelperImpl extends BuyHelper {
    	public BuyHelperImpl(Activity activty) {
			super(activty);
		}

		@Override
		public void buyPackage(String sku) {
			super.buyPackage(sku);
		}

		@Override
		protected void onFailedToQueryInventory(IabResult result) {
			// After a failed inventory query, waits 10000 ms, clears the guard and rebinds.
			// bindViewLoad then sends a new query if prices are still unknown, so failures retry
			// every ten seconds while the page is open.
			retryHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					inventoryRequested = false;
					bindViewLoad(shopItemModel);
				}
			},10000);
		}
		
		@Override
		protected void onInventoryGet(Inventory inv) {
			// A null inventory skips the price update, and only the rebind check below runs.
			if (inv != null) {
				String sku = shopItemModel.getSystemName();
				SkuDetails skuDetails = inv.getSkuDetails(sku);
				Purchase purchase = inv.getPurchase(sku);
				if (skuDetails != null) {
					// Marking the bundle synchronized means its price is known, and bindViewLoad
					// requires that before it shows the buy button.
					shopItemModel.setPriceValue(skuDetails.getPriceDouble());
					shopItemModel.setPriceCurrencyCode(skuDetails.getPriceCurrencyCode());
					shopItemModel.setPrice(skuDetails.getPrice());
					shopItemModel.setSynchronized(true);
				}
				if (purchase != null) {
					// A purchase counts as owned only when verifyDeveloperPayload accepts it.
					shopItemModel.setByed(buyHelper.verifyDeveloperPayload(purchase));
				}
				// Each pack gets the same price and ownership update, since bindViewLoad also
				// checks that all packs are synchronized and owned.
				if (shopItemModel.getPacks() != null && shopItemModel.getPacks().size() > 0) {
					for (FilterPacks.Pack pack : shopItemModel.getPacks()) {
						sku = pack.getSystemName();
						skuDetails = inv.getSkuDetails(sku);
						purchase = inv.getPurchase(sku);
						if (skuDetails != null) {
							pack.setPrice(skuDetails.getPrice());
							pack.setSynchronized(true);
						}
						if (purchase != null) {
							pack.setByed(buyHelper.verifyDeveloperPayload(purchase));
						}						
					}
				}	
			}
			// The buttons are rebound only when the bundle's price is known or it is owned.
			// Otherwise the waiting state stays, and the guard, still true, blocks another query.
			if (shopItemModel.isSynchronized() || shopItemModel.isByed()) {
				bindViewLoad(shopItemModel);
			}
			super.onInventoryGet(inv);
		}

		@Override
		protected void onPurchaseApplay(Purchase purchase) {
			super.onPurchaseApplay(purchase);
			
			// A completed purchase installs the bundle as bought, passes the order id as the
			// payload, and then sends the purchase analytics events.
			if (purchase != null) { 
				loadPack (false, true, purchase.getOrderId());
				Utils.googleActionSend("filterspack", "buy", "from_shop", ShopDetailsBundleActivity.this);
				
				if (shopItemModel != null) {					
					Utils.googleItemSend(ShopDetailsBundleActivity.this, purchase.getOrderId(), purchase.getSku(), purchase.getSku(), "filter", shopItemModel.getPriceValue(), 1l, shopItemModel.getPriceCurrencyCode());
				}
			}
		}		
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_details_bundle);
		Rect rect = Utils.getDisplaySize(this);
		
		// Orientation is taken from the display rectangle; for example, 1080x1920 gives portrait.
		isPortret =rect.width() < rect.height(); 
		isTablet = true;
		viewHeader = findViewById(R.id.headerLayout);
		closeView = findViewById(R.id.close);
		listView = (GridViewWithHeaderAndFooter) findViewById(R.id.list);
		titleView = (TextView) findViewById(R.id.name);
		countView = (TextView) findViewById(R.id.count);
		waiterView = findViewById (R.id.waiter);
		byView = findViewById(R.id.by);
		buyWaiterView = findViewById(R.id.buyWaiter);
		byPriceView = (TextView) findViewById(R.id.byPrice);
		loadView = findViewById(R.id.load);
		loadedView = findViewById(R.id.loaded);
		byLayout = findViewById(R.id.by_layout);
		tryPackView = findViewById(R.id.try_pack);
		detailsView = (TextView) findViewById(R.id.details);
		detailsLayout = findViewById(R.id.detailsLayout);
		this.headerImage = (WebView) findViewById (R.id.headerImage);
		footerHolder = new View(this);
		buttonsLoadLayout = findViewById(R.id.buttonsLoadLayout);

		footerHolder.setMinimumHeight((int) (Utils.dpToPx(BUTTONS_LAYOUT_MIN_HEIGHT, this) + getResources().getDimension(R.dimen.shop_details_button_height)));
		// JavaScript is enabled so the HTML header page can run its scripts.
		headerImage.getSettings().setJavaScriptEnabled(true);
		headerImage.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);		
		headerImage.setVerticalScrollBarEnabled( false );
		headerImage.setHorizontalScrollBarEnabled( false );
		headerImage.setScrollContainer( false );
		// The header is display-only: swallow all touches
		headerImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		closeView.setOnClickListener(this);
		loadView.setOnClickListener(this);
		byView.setOnClickListener(this);
		waiterView.setOnClickListener(this);
		tryPackView .setOnClickListener(this);
		
		shopBunbleAdapter = new ShopBunbleAdapter(this);
				
		// In portrait the header is detached from its layout and added as a grid header, so it
		// scrolls with the packs, and the spacer keeps the last row clear of the buttons.
		if (isPortret) {
			((ViewGroup)viewHeader.getParent()).removeView(viewHeader);
			listView.addHeaderView(viewHeader);
			listView.addFooterView(footerHolder);
		}
		
		listView.setAdapter(shopBunbleAdapter);
		
		// The buy helper must exist before bindView runs below, because bindViewLoad only queries
		// the store when buyHelper is non-null.
		buyHelper = new BuyHelperImpl(this);
    	buyHelper.onCreate();
		
         ShopItemModel paramShopItemModel = null;
         String shopItemModelAsString = getIntent().getStringExtra(KEY_PACK);
         
         // A missing or unparsable extra leaves the model null, and the activity then finishes.
         if(!TextUtils.isEmpty(shopItemModelAsString)) {
       	  try {
       		  paramShopItemModel = new Gson().fromJson(shopItemModelAsString, ShopItemModel.class);
             bindView(paramShopItemModel);
       	  } catch (Throwable t) {
             t.printStackTrace();
           }
         }
         if(paramShopItemModel != null) {
       	    String str = paramShopItemModel.getSystemName();
       	    if(!TextUtils.isEmpty(str)) {
       	      // Records the bundle's system name as viewed in ConfigManager.
       	      new ConfigManager(this).setViewed(str);
       	    }
         } else {
             finish();
         }
         
		registerReceiver(upgradeProPurchasedReceiver , new IntentFilter ("com.app.beautycam.ui.edit.view.upgrade.UpgradeBannerActivity.UPGRADE_PRO_PURCHASED"));
	}
	
	@Override
	protected void onDestroy() {
	    // Any failure during unregistering is logged and does not stop the rest of the teardown.
	    try {
	      unregisterReceiver(upgradeProPurchasedReceiver);
	    } catch (Throwable e) {
	    	e.printStackTrace();
	    }
		
		if (shopBunbleAdapter != null) {
			shopBunbleAdapter.onDestroy();
		}
    	buyHelper.onDestroy();
		super.onDestroy();
	}

	/**
	 * Puts back the load or buy layout, depending on the free flag, and hides the waiter.
	 */
	public void hideLoadWaiter() {
		if (shopItemModel.getIsFree()) 
			loadView.setVisibility(View.VISIBLE);
		else
			byLayout.setVisibility(View.VISIBLE);
		waiterView.setVisibility(View.GONE);
	}	

	@Override
	public void onClick(View v) {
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the result to the buy helper first so it can finish the purchase flow it
		// started.
		buyHelper.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		// Each resume empties the image loader's memory cache and the SVG map, then requests
		// garbage collection.
		ImageLoader.getInstance().clearMemoryCache();
		SvgHash.getInstance().getMap().clear();
		System.gc();
		super.onResume();
	}

    /**
     * The model is stored in the field first, because bindViewLoad and its install checks read the
     * field rather than the parameter.
     */
    private void bindView (ShopItemModel shopItemModel) {
    	this.shopItemModel = shopItemModel;
    	bindViewDescription(shopItemModel);
		bindViewCount(shopItemModel);
		bindViewTitle(shopItemModel);
    	bindViewLoad(shopItemModel);
    	bindViewList(shopItemModel);        	
    }

    private void bindViewCount(ShopItemModel shopItemModel) {
    	Integer count = null;
    	// With no pack list the count stays null and the count view is hidden.
    	if (shopItemModel != null && shopItemModel.getPacks() != null) {
    		count = shopItemModel.getPacks().size(); 
    	}
		if (count != null) {
			String []endings = new String[] {
					getString(huhu.cat.meo.R.id.tag_transition_group), getString(huhu.cat.meo.R.id.text), getString(huhu.cat.meo.R.id.text2) 
			};
			// numberEnding chooses one of the three format strings from the count, and the count
			// is then formatted into it.
			String ending = Utils.numberEnding(count, endings);
    		String formated = String.format(ending, count);
    		countView.setText(formated);
    	} else {
    		countView.setVisibility(View.GONE);
    	}
	}

	private void bindViewDescription(final ShopItemModel shopItemModel) {
		String description = shopItemModel.getDescription();
		
		// An empty description hides the whole details block.
		if (TextUtils.isEmpty(description)) {
			detailsLayout.setVisibility(View.GONE);
		} else {
			detailsView.setText(description);
		}
		
		Rect rect = Utils.getDisplaySize(this);
		// The header is measured at the full display width and exactly at its layout height before
		// any page loads.
		int wMeasure = View.MeasureSpec.makeMeasureSpec(rect.width(), View.MeasureSpec.EXACTLY);
		int hMeasure = View.MeasureSpec.makeMeasureSpec(headerImage.getLayoutParams().height, View.MeasureSpec.EXACTLY);
		headerImage.measure(wMeasure, hMeasure);
		
		// The header URL is loaded 1000 ms later on a handler created on the main thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				headerImage.loadUrl(shopItemModel.getHtmlUrl());
			}
		}, 1000);
	}

	private void bindViewList(ShopItemModel shopItemModel) {
		if (shopItemModel != null) {
			List<FilterPacks.Pack> packs = shopItemModel.getPacks();
			shopBunbleAdapter.setList(packs);
			shopBunbleAdapter.notifyDataSetChanged();
		}
		// Before layout, getHeight returns 0, so the computed dp-plus-dimension value sets the
		// footer height; after layout, a taller button area wins.
		int minHeight = (int) Math.max(buttonsLoadLayout.getHeight(), Utils.dpToPx(BUTTONS_LAYOUT_MIN_HEIGHT, this) + getResources().getDimension(R.dimen.shop_details_button_height));
		footerHolder.setMinimumHeight(minHeight);
	}

	/**
	 * Sets the price label, hides every button view, and then shows exactly one state. The states
	 * are checked in order: installed, free, owned or buyable once all prices are known, or
	 * waiting while a store query runs.
	 */
	private void bindViewLoad(ShopItemModel shopItemModel) {
		String price = shopItemModel.getPrice();
		
		if (TextUtils.isEmpty(price)) {
			byPriceView.setVisibility(View.GONE);
		} else {
			String format = getString(huhu.cat.meo.R.id.titleDividerNoCustom);
			byPriceView.setText(String.format(format, price));
			byPriceView.setVisibility(View.VISIBLE);
		}
		
		byLayout.setVisibility(View.GONE);
		waiterView.setVisibility(View.GONE);
		loadedView.setVisibility(View.GONE);
		loadView.setVisibility(View.GONE);
		byView.setVisibility(View.GONE);
		buyWaiterView.setVisibility(View.GONE);

		// If every pack is installed and at least one is only a trial, trying is turned off. An
		// empty pack list also passes this check.
		if (isAllFiltersInstalledAndSameIsTrial()) {
			shopItemModel.setIsTryable(new Boolean(false));
		}
		// When every pack is installed and none is a trial, only the installed view is shown; an
		// empty or null pack list counts as installed too.
		if (isAllFiltersInstalledAndFree()) {
			loadedView.setVisibility(View.VISIBLE);
		} else if (shopItemModel.isFree()) { 
			loadView.setVisibility(View.VISIBLE);
		} else {
			if (shopItemModel.isSynchronized() && shopItemModel.isAllPacksSynchronized()) {
				// Owning the bundle, or owning every pack on its own, unlocks the load button.
				if (shopItemModel.isByed() || shopItemModel.isAllPacksByed()) {
					loadView.setVisibility(View.VISIBLE);				
				} else {
					byLayout.setVisibility(View.VISIBLE);
					byView.setVisibility(View.VISIBLE);
					buyWaiterView.setVisibility(View.GONE);
					if (shopItemModel.isTryable()) {
						tryPackView.setVisibility(View.VISIBLE);
					} else {
						tryPackView.setVisibility(View.GONE);
					}
				}
			} else {
				byLayout.setVisibility(View.VISIBLE);
				byView.setVisibility(View.GONE);
				buyWaiterView.setVisibility(View.VISIBLE);
				tryPackView.setVisibility(View.GONE);

				// Prices are not known yet: query the store for the bundle and all its packs
				if (buyHelper != null && shopItemModel != null && !inventoryRequested) {
					inventoryRequested = true;
					List<String> skusList = new ArrayList<String>();
					skusList.add(shopItemModel.getSystemName());
					for (FilterPacks.Pack pack : shopItemModel.getPacks()) {
						skusList.add(pack.getSystemName());
					}
					buyHelper.getInventory(true, skusList);
				}
			}
		}
	}
	
	private void bindViewTitle(ShopItemModel shopItemModel) {
		String name = shopItemModel.getName();
		
		if (TextUtils.isEmpty(name)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setText(name);
		}			
	}

	/**
	 * If either the bundle SKU or its single-pack SKU is recorded as purchased, the model becomes
	 * owned, free and not tryable, with price "0" in USD. bindViewLoad then offers load.
	 */
	private void checkPurchased(ShopItemModel shopItemModel) {
		PurchaseManager purchaseManager = new PurchaseManager(this);
		if (purchaseManager.isPurchased(shopItemModel.getSystemName()) || purchaseManager.isPurchased(shopItemModel.getSystemNameForSinglePack())) { 
			shopItemModel.setByed(true);
			shopItemModel.setSynchronized(true);
			shopItemModel.setIsForShare(false);
			shopItemModel.setIsFree(true);
			shopItemModel.setIsTryable(false);
			shopItemModel.setPrice("0");
			shopItemModel.setPriceCurrencyCode("USD");
			shopItemModel.setPriceValue(0.0);
		}
	}

	private void close() {
		finish();
	}

	/**
	 * Searches getMessage, then getLocalizedMessage, then toString, stopping at the first hit and
	 * skipping empty ones. Each message is lowercased, so text must be lowercase; for example, an
	 * IOException whose toString contains "No space left" matches "space".
	 */
	private boolean contasinsText(Throwable e, String text) {
		
	    boolean result = false;
        
        String message = e.getMessage();
        if (TextUtils.isEmpty(message)==false) {
            result = message.toLowerCase().contains(text);
        }
          
        if (result==false) {
            message = e.getLocalizedMessage();
            if (TextUtils.isEmpty(message)==false) {
                result = message.toLowerCase().contains(text);
            }
        }
          
        if (result==false) {
            message = e.toString();
            if (TextUtils.isEmpty(message)==false) {
                result = message.toLowerCase().contains(text);
            }
        }
        
	    return result;
	}
	
	

	/**
	 * True when each pack has a stored filter that is not a trial pack. The loop stops at the
	 * first missing or trial pack, and a null or empty pack list yields true.
	 */
	private boolean isAllFiltersInstalledAndFree() {
		boolean result = true;
		
		if (shopItemModel != null && shopItemModel.getPacks() != null && shopItemModel.getPacks().size() > 0) {
			for (FilterPacks.Pack pack : shopItemModel.getPacks()) {
				FilterPack isFilterExist = FilterStorage.isFilterExist(pack.getId(), this);
				if (isFilterExist == null) {
					result = false; 
					break;
				} else if (isFilterExist.isTryPack()) {
					result = false;
					break;
				}
			}
		}
		return result;
	}	
	/**
	 * With packs, true only if every pack is installed and at least one is a trial. For three
	 * installed packs with one trial, the result is true; if one is missing, it is false. With no
	 * packs, the result is true.
	 */
	private boolean isAllFiltersInstalledAndSameIsTrial() {
		boolean result = true;
		
		if (shopItemModel != null && shopItemModel.getPacks() != null && shopItemModel.getPacks().size() > 0) {
			boolean trial = false;
			boolean install = true;
			for (FilterPacks.Pack pack : shopItemModel.getPacks()) {
				FilterPack isFilterExist = FilterStorage.isFilterExist(pack.getId(), this);
				if (isFilterExist == null) {
					install = false; 
				} else if (isFilterExist.isTryPack()) {
					trial = true;
				}
			}
			if (!install || !trial) {
				result = false;
			}
		}
		return result;
	}	

	/**
	 * Swaps the buttons for the waiter and shows the InstallDialog tied to the storage object.
	 * isTrial, isByed and payload are passed unchanged to saveBundle.
	 */
	private void loadPack(boolean isTrial, boolean isByed, String payload) {
		
		loadView.setVisibility(View.GONE);
		loadedView.setVisibility(View.GONE);
		byLayout.setVisibility(View.GONE);
		waiterView.setVisibility(View.VISIBLE);
		
		final FilterStorage flterStorage = new FilterStorage();
		final InstallDialog dialog = new InstallDialog(this);
				
		dialog.setFlterStorage(flterStorage);
		dialog.setActivity(this);
		dialog.show();
		
		new AsyncTask<Void, Void, Throwable> () {
			@Override
			protected Throwable doInBackground(Void... params) {
				Throwable ex = null;
				try {
					// The dialog is set as the storage listener before saving starts, so it
					// receives the save's progress.
					flterStorage.setListener(dialog);
					flterStorage.saveBundle(shopItemModel, ShopDetailsBundleActivity.this, isTrial, isByed, payload);
				} catch (ClientProtocolException e) {
					ex = e;
				} catch (FileNotFoundException e) {
					ex = e;
				} catch (IOException e) {
					ex = e;
				} catch (Throwable e) {
					ex = e;
				}
				return ex;
			}
			
			protected void onPostExecute(Throwable ex) {
				// Restores the buttons the same way hideLoadWaiter does before checking the
				// outcome.
				if (shopItemModel.getIsFree()) 
					loadView.setVisibility(View.VISIBLE);
				else
					byLayout.setVisibility(View.VISIBLE);
				waiterView.setVisibility(View.GONE);
				dialog.dismiss();
					
				// When the user force-cancelled the dialog, neither the error nor the success
				// state is shown.
				if (dialog.isCanceledForce() == false) {
					if (ex != null) {				
						ex.printStackTrace();
						// Any exception text containing "space" is treated as a storage-space
						// failure.
						if (contasinsText(ex, "space")) { 
							showSpaceErrorDialog();
						} else {
							showErrorDialog();
						}
					} else {
						// On success, only the installed view remains visible and the pack-bought
						// action is broadcast.
						byLayout.setVisibility(View.GONE);
						waiterView.setVisibility(View.GONE);
						loadedView.setVisibility(View.GONE);
						loadView.setVisibility(View.GONE);

						loadedView.setVisibility(View.VISIBLE);
						
						sendBroadcast(new Intent ("com.app.beautycam.ui.edit.PACK_BY"));
					}
				}
			}
		}.execute();
	}
	
	/**
	 * The positive button repeats the load click, which retries loadPack as a normal, unpaid
	 * install. The neutral button only closes the dialog, and any failure while building the
	 * dialog is logged.
	 */
	private void showErrorDialog() {
		try {
            AlertDialog.Builder builder = new AlertDialog.Builder (this); 
            builder.setMessage(huhu.cat.meo.R.id.useLogo);
            builder.setPositiveButton(huhu.cat.meo.R.id.wide, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                	ShopDetailsBundleActivity.this.onClick(loadView);
                    dialog.cancel();
                }
            });
            builder.setNeutralButton(huhu.cat.meo.R.id.up, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Single-button notice for a storage-space failure; any failure while building the dialog is
	 * logged.
	 */
	private void showSpaceErrorDialog() {
		try {
            AlertDialog.Builder builder = new AlertDialog.Builder (this); 
            builder.setMessage(huhu.cat.meo.R.id.wrap);
            builder.setNeutralButton(huhu.cat.meo.R.id.withText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The purchase uses the bundle SKU; completion comes back through onActivityResult and then
	 * onPurchaseApplay.
	 */
	private void startBuy() {
		buyHelper.buyPackage(shopItemModel.getSystemName());
	}
}
