package com.app.beautycam.ui.shop.about;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.beautycam.ui.BaseActivity;
import com.app.camlycore.R;

/**
 * Shows one web page, such as a news page, inside the app. The waiter shows while a page loads.
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {

	private static final String KEY_URL = "KEY_URL";

	private WebView webView;
	private View waiterView;
	private View closeView;

	/**
	 * Any failure to start the screen is printed and swallowed, as in AboutActivity.show.
	 */
	public static void show(Context context, String url) {
		try {
			context.startActivity(createIntent(context, url));
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * For callers without an activity, such as receivers: the page opens in a new task.
	 */
	public static void showNewTask(Context context, String url) {
		try {
			Intent intent = createIntent(context, url);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private static Intent createIntent(Context context, String url) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra(KEY_URL, url);
		return intent;
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		if (closeView == v) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		webView = (WebView) findViewById(R.id.web);
		waiterView = findViewById(R.id.waiter);
		closeView = findViewById(R.id.close);
		closeView.setOnClickListener(this);

		webView.getSettings().setJavaScriptEnabled(true);
		// Links open in this view too, not in a browser.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				waiterView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				waiterView.setVisibility(View.GONE);
			}
		});

		String url = getIntent().getStringExtra(KEY_URL);
		if (url == null) {
			finish();
			return;
		}
		webView.loadUrl(url);
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();
	}
}
