/*
 * Wraps one Google Analytics tracker in a lazily built singleton. init or getInstance(Context)
 * builds it once from the first context given, and the no-argument getInstance throws until that
 * has happened. Events, purchased items and transactions are built with HitBuilders into parameter
 * maps and sent through that tracker. Activity start and stop go to the GoogleAnalytics instance
 * directly.
 */
package com.app.beautycam.utils;

import android.app.Activity;
import android.content.Context;

import com.app.camlycore.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

public class GoogleAnalyticsUtils {

	private Tracker tracker;
	private Context context;
	private static GoogleAnalyticsUtils instance;

	private GoogleAnalyticsUtils(Context context) {
		this.context = context;
		// Sets verbose logging and a 15-second dispatch period for queued hits. It then creates a
		// tracker for the id in the ga_trackingId string resource, with exception reporting and
		// automatic activity tracking on.
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
		analytics.getLogger().setLogLevel(com.google.android.gms.analytics.Logger.LogLevel.VERBOSE);

		analytics.setLocalDispatchPeriod(15);

		tracker = analytics.newTracker(context.getString(R.string.ga_trackingId));

		tracker.enableExceptionReporting(true);
		tracker.enableAutoActivityTracking(true);

	}

	public static GoogleAnalyticsUtils getInstance(Context context) {
		init(context);
		return getInstance();
	}

	public static GoogleAnalyticsUtils getInstance() {
		if (instance == null) {
			throw new NullPointerException("Instance is null. Call init() before.");
		}
		return instance;
	}

	public static void init(Context context) {
		// Once an instance exists, later calls with another context are ignored; the check is not
		// synchronized.
		if (instance == null) {
			instance = new GoogleAnalyticsUtils(context);
		}
	}

	public void reportActivityStart(Activity activity) {
		// Any Throwable from the analytics call is printed and swallowed, so the calling lifecycle
		// method is not interrupted.
		try {
			GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void reportActivityStop(Activity activity) {
		try {
			GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void trackEvent(String category, String action, String label) {
		Tracker t = getTracker(); // Get tracker.
		t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label)
								.build());
	}

	/**
	 * Item and transaction hits both carry a transaction id, so an item and its transaction share
	 * one id value.
	 */
	public void trackPurchaseItem(String orderSecondId, String purchasedItemName, String purchasedItemSku,
			String purchasedItemCategory, double purchasedItemPrice, long purchasedItemCount, String curCode) {
		sendDataToTwoTrackers(new HitBuilders.ItemBuilder().setTransactionId(orderSecondId)
								.setName(purchasedItemName).setSku(purchasedItemSku).setCategory(purchasedItemCategory)
								.setPrice(purchasedItemPrice).setQuantity(purchasedItemCount)
								.setCurrencyCode(curCode).build());

	}

	public void trackPurchaseTransaction(String secondPurchaseId, String storeName, double totalOrderAmount,
			double totalOrderTaxAmount, double shippingCost, String currencyCode) {
		sendDataToTwoTrackers(new HitBuilders.TransactionBuilder().setTransactionId(secondPurchaseId)
								.setAffiliation(storeName).setRevenue(totalOrderAmount).setTax(totalOrderTaxAmount)
								.setShipping(shippingCost).setCurrencyCode(currencyCode).build());

	}

	private Tracker getTracker(Context activity) {
		return getTracker();
	}

	private Tracker getTracker() {
		return tracker;
	}

	/**
	 * Sends the map through the single tracker built in the constructor.
	 */
	private void sendDataToTwoTrackers(Map<String, String> tranMap) {
		Tracker appTracker = getTracker();

		appTracker.send(tranMap);

	}

}
