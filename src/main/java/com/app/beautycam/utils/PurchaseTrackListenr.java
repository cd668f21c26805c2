/*
 * Handles a purchase-tracking API result: an error, a missing response, or a null or false status
 * clears the setting marking old purchases as sent to the server.
 */
package com.app.beautycam.utils;

import android.content.Context;

import com.app.beautycam.service.invokers.ApiListener;
import com.app.beautycam.service.invokers.PurchaseTrackInvoker;

public class PurchaseTrackListenr implements ApiListener<PurchaseTrackInvoker.Response> {

	private Context context;

	public PurchaseTrackListenr(Context context) {
		this.context = context;
	}

	@Override
	public void onDataLoad(PurchaseTrackInvoker.Response data, Throwable throwable) {
		if (throwable != null || data == null || data.status == null || !data.status) {
			new SettingsApp(context).setOldPurchasesSendToServer(false);
		}
	}
}
