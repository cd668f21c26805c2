/*
 * Shows an about screen with five tappable views: mail, rate, web, Instagram and close. onCreate
 * looks up the views, registers this activity as the click listener for each, and fills the
 * version label from a format string. onClick matches the tapped view by identity and runs that
 * action. Mail builds a bracketed device summary into the subject, rate opens the market page, web
 * and Instagram open links, and close finishes the activity.
 */
package com.app.beautycam.ui.shop.about;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.beautycam.ui.BaseActivity;
import com.app.beautycam.utils.SettingsApp;
import com.app.beautycam.utils.Utils;

import huhu.cat.meo.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private View closeView;
	private View instagramView;
	private View mailView;
	private View rateView;
	private View webView;
	private TextView versionView;

	/**
	 * Any Throwable from starting the activity is printed rather than passed to the caller.
	 */
	public final static void show(Context c) {
		try {
			Intent intent = new Intent(c, AboutActivity.class);
			c.startActivity(intent);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (mailView == v) {
			// The address, subject template and body text all come from string resources looked up
			// at tap time.
			String mail = getString(R.id.chronometer);
			String subject = getString(R.id.collapseActionView);
			String subject1 = getString(R.id.checkbox);
			String locale = Utils.getLocale();
			String os = Build.VERSION.RELEASE;
			Context con = v.getContext();
			String v1 = Utils.getApplicationVersion(con);
			String deviceID = new SettingsApp(con).getDeviceId();
			String app = v.getResources().getString(com.app.camlycore.R.string.app_name_for_useragent);
			// The fields run in a fixed order: platform, locale, OS release, app version, device
			// id and app name. They are joined with ", " inside square brackets.
			String uaRow = "[Android, " + locale + ", " + os + ", " + v1 + ", " + deviceID + ", " + app + "]";
			// The subject resource is a format pattern, and the bracketed row fills its first
			// placeholder.
			subject = String.format(subject, uaRow);
			Utils.sendEmail(mail, subject, subject1, this);
		}
		if (rateView == v) {
			Utils.showMarketPage(this);
		}
		if (webView == v) {
			String url = getString(R.id.com_facebook_button_xout);
			Utils.showBrowser(url, this);
		}
		if (instagramView == v) {
			showInstagram();
		}
		if (closeView == v) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(com.app.camlycore.R.layout.activity_about);

		versionView = (TextView) findViewById(com.app.camlycore.R.id.version);
		mailView = findViewById(com.app.camlycore.R.id.mail);
		rateView = findViewById(com.app.camlycore.R.id.rate);
		webView = findViewById(com.app.camlycore.R.id.web);
		instagramView = findViewById(com.app.camlycore.R.id.instagram);
		closeView = findViewById(com.app.camlycore.R.id.close);

		// Every view found above must exist in the layout, or registering its listener throws.
		mailView.setOnClickListener(this);
		rateView.setOnClickListener(this);
		webView.setOnClickListener(this);
		instagramView.setOnClickListener(this);
		closeView.setOnClickListener(this);

		String version = Utils.getApplicationVersion(this);
		// The app version is inserted into a format template before it is shown.
		String versionText = String.format(getString(R.id.com_facebook_body_frame), version);

		versionView.setText(versionText);

	}

	private void showInstagram() {
		// If no activity can open the link, the exception is printed and the tap does nothing.
		try {
			Uri uri = null;
			uri = Uri.parse("http://instagram.com/example_app");
			Intent instagram = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(instagram);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
