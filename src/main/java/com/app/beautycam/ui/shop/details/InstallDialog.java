/*
 * Shows install progress as a FilterStorage.Listener, turning each pack's stage into a 0..1
 * fraction of packsCount on the progress bar. onInit must come first, because every stage divides
 * by packsCount. Pack pn maps as follows: start is pn/count, download is (pn + 0.9·d)/count, unzip
 * is (pn + 0.95)/count, store is (pn + 1)/count, and finish is 1. The close view and the back key
 * both go through closeDialog. It marks the dialog as force-canceled, cancels storage, and updates
 * whichever host activity was set before dismissing.
 */
package com.app.beautycam.ui.shop.details;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.app.beautycam.storage.FilterStorage;
import com.app.beautycam.ui.edit.view.upgrade.UpgradeBannerActivity;
import com.app.camlycore.R;

public class InstallDialog extends Dialog implements View.OnClickListener, FilterStorage.Listener {

	private View closeView;
	private ProgressBar progressView;
	private Activity activity;
	private Object baseView;
	private FilterStorage filterStorage;
	private int currentPack;
	private int packsCount;

	private boolean isCanceledForce = false;

	public InstallDialog(Context context) {
		super(context);
	}

	public InstallDialog(Context context, int theme) {
		super(context, theme);
	}

	public InstallDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	private void closeDialog() {
		// Set first, so callers polling isCanceledForce see the cancel before the other steps run.
		isCanceledForce = true;
		if (filterStorage != null) {
			filterStorage.cancelForce();
		}
		// Only the three host types checked here get a callback. Any other activity, or null, is
		// skipped.
		if (activity instanceof ShopDetailsBundleActivity) {
			((ShopDetailsBundleActivity) activity).hideLoadWaiter();
		}
		if (activity instanceof ShopDetailsActivity) {
			((ShopDetailsActivity) activity).hideLoadWaiter();
		}
		if (activity instanceof UpgradeBannerActivity) {
			((UpgradeBannerActivity) activity).finish();
		}
		try {
			dismiss();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void hide() {
		try {
			super.hide();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/** Like hide: once the host window is gone, the error is printed and ignored. */
	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public boolean isCanceledForce() {
		return isCanceledForce;
	}

	@Override
	public void onClick(View v) {
		if (closeView == v) {
			closeDialog();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Since touch-outside and normal cancel are both off, the close view and the back-key
		// handlers are the only ways out, and both call closeDialog.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.view_shop_details_download_dialog);
		closeView = findViewById(R.id.close);
		progressView = (ProgressBar) findViewById(R.id.progress);
		closeView.setOnClickListener(this);
		progressView.setProgress(0);
	}

	@Override
	public void onDownload(double d) {
		// Download fills 90% of a pack's slice, and d is expected in 0..1. Example: count 4, pack
		// 1, d 0.5 gives (1 + 0.45) / 4 = 0.3625, which is 36 on a bar of max 100. It uses
		// currentPack from the latest start, unzip or store call.
		double p = 0.9 * d;
		double v = currentPack + p;
		v /= packsCount;
		setPercent(v);
	}

	@Override
	public void onFinish() {
		setPercent(1);
	}

	@Override
	public void onInit(int count) {
		packsCount = count;
		setPercent(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// A single back press reaches both onKeyDown and onKeyUp, so closeDialog can run twice.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			closeDialog();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			closeDialog();
			result = true;
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	@Override
	public void onStart(int pn) {
		currentPack = pn;
		double v = currentPack;
		v /= packsCount;
		setPercent(v);
	}

	@Override
	public void onStore(int pn) {
		currentPack = pn;
		double v = currentPack + 1;
		v /= packsCount;
		setPercent(v);
	}

	@Override
	public void onUnZip(int pn) {
		currentPack = pn;
		double v = currentPack + 0.95;
		v /= packsCount;
		setPercent(v);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setFlterStorage(FilterStorage filterStorage) {
		this.filterStorage = filterStorage;
	}

	private void setPercent(double percent) {
		// Depends on progressView, which is set in onCreate. The result is clamped to 0..max. With
		// packsCount 0, a stage of 0/0 gives NaN, which casts to 0. A positive value over 0 gives
		// Infinity, which casts to Integer.MAX_VALUE and clamps to max.
		int v = (int) (progressView.getMax() * percent);
		v = Math.max(0, v);
		v = Math.min(progressView.getMax(), v);
		progressView.setProgress(v);
	}

	@Override
	public void show() {
		try {
			super.show();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
