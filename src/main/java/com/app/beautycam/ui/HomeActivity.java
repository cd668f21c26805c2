/*
 * Home screen whose buttons open the about screen, take a photo with the camera, pick an image
 * from a gallery app, or open the shop. A chosen image's path is handed to EditActivity. onClick
 * routes each tap, guarded by clickAvailable, so one tap wins until onResume or a failed start
 * re-enables taps. The camera path keeps its output URI in mMakePhotoUri, the saved instance state
 * and the application's global storage, so onActivityResult can still find it after the screen is
 * recreated. onCreate also runs a chain of startup managers and may show a launch ad, and an
 * EVENT_CLEAR_IMAGE broadcast empties the background image.
 */
package com.app.beautycam.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.beautycam.BaseApplication;
import com.app.beautycam.service.gcm.GcmBroadcastReceiver;
import com.app.beautycam.service.managers.ConfigManager;
import com.app.beautycam.service.managers.PreinstallManager;
import com.app.beautycam.service.managers.UpgradeBannerManager;
import com.app.beautycam.service.managers.VersionUpdateManager;
import com.app.beautycam.service.managers.ads.AdsManager;
import com.app.beautycam.service.managers.ads.AdsManagerFactory;
import com.app.beautycam.service.managers.ads.AdsManagerFirst;
import com.app.beautycam.ui.edit.EditActivity;
import com.app.beautycam.ui.pro_baner.ProBannerData;
import com.app.beautycam.ui.shop.ShopActivity;
import com.app.beautycam.ui.shop.about.AboutActivity;
import com.app.beautycam.utils.SettingsApp;
import com.app.beautycam.utils.SettingsUID;
import com.app.beautycam.utils.Utils;
import com.app.camlycore.R;

import huhu.cat.meo.GoogleAds;

import java.io.File;

import org.codechimp.apprater.AppRater;

public class HomeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Key under which onUrlSelected stores an AdsManagerFirst in global storage when its ad has
	 * not been shown yet.
	 */
	public static final String GLOBAL_ADS_MANAGER_FIRST = "GLOBAL_ADS_MANAGER_FIRST";
	/**
	 * The camera and picker request codes let onActivityResult tell the two results apart.
	 */
	private static final int REQUEST_CODE_CAPTURE_IMAGE = 132;
	private static final int REQUEST_CODE_PICK_IMAGE = 1322;
	public static final String EVENT_CLEAR_IMAGE = "com.app.beautycam.ui.edit.EVENT_CLEAR_IMAGE";
	private static final String TAG = "HomeActivity";

	/**
	 * setBackgroundRandom draws an index into this array from Utils.randomInt(backgrounds.length).
	 */
	private int[] backgrounds = new int[] { R.drawable.home_background_1 };

	private ImageView backgroundView;
	private BroadcastReceiver clearImageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				Drawable background = backgroundView.getDrawable();
				if (background != null) {
					// Clearing the drawable's callback first leaves it no reference back to the
					// view. Any error here is printed and ignored.
					background.setCallback(null);
				}
				backgroundView.setImageDrawable(null);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Set to false by the first click and back to true in onResume, or when the click started
	 * nothing. Further taps are ignored until then.
	 */
	private boolean clickAvailable = true;
	/**
	 * False from onPause until the next onResume.
	 */
	private boolean isActive = true;
	/**
	 * File URI the camera is asked to write to. It is copied to saved state and global storage
	 * because onActivityResult may reach a new instance.
	 */
	private Uri mMakePhotoUri;
	private View infoView;
	private View photoView;
	private View galleryView;
	private View shopView;
	private AdsManager adsManager;

	private UpgradeBannerManager upgradeBannerManager;

	private TextView title;

	public boolean isActive() {
		return isActive;
	}

	@Override
	public void onBackPressed() {
		Log.e("TAG", "process kill");
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (!clickAvailable) {
			return;
		}
		// Taps are closed before dispatch. Each branch that starts something also clears the
		// inherited isRessumedNow flag.
		clickAvailable = false;
		if (infoView == v) {
			isRessumedNow = false;
			showInfo();
		}
		if (photoView == v) {
			isRessumedNow = false;
			captureImage();
		}
		if (galleryView == v) {
			isRessumedNow = false;
			pickImage();
		}
		if (shopView == v) {
			isRessumedNow = false;
			ShopActivity.show(this);
		}
	}

	@Override
	public void showAdsOnRessume() {

	}

	public void showAppRater() {
		// The rating prompt is offered only while the stored crash count is zero or less.
		int crashes = new SettingsApp(this).getCrashesCount();
		if (crashes <= 0) {
			AppRater.app_launched(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The banner manager sees every result, before and regardless of the request-code checks
		// below.
		upgradeBannerManager.onActivityResult(requestCode, resultCode, data);

		// A cancelled camera or picker result does nothing here; onResume re-enables taps.
		if (requestCode == REQUEST_CODE_CAPTURE_IMAGE && resultCode == Activity.RESULT_OK) {
			onUriSelectedFromCamera(data);
		}

		if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
			onUriSelected(data);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The URI is restored before super.onCreate, and again in onRestoreInstanceState.
		restorePhotoUri(savedInstanceState);
		super.onCreate(savedInstanceState);
		new GoogleAds().Build(getApplicationContext());

		setContentView(R.layout.activity_home);
		backgroundView = (ImageView) findViewById(R.id.background);
		infoView = findViewById(R.id.info);
		photoView = findViewById(R.id.photo);
		galleryView = findViewById(R.id.gallery);
		shopView = findViewById(R.id.shop);

		infoView.setOnClickListener(this);
		photoView.setOnClickListener(this);
		galleryView.setOnClickListener(this);
		shopView.setOnClickListener(this);

		setBackgroundRandom();
		new VersionUpdateManager().checkForUpdate(this);

		GcmBroadcastReceiver.register(this);
		new SettingsUID(this).createDeviceId();
		showAppRater();

		new PreinstallManager(this).preinstallFiltersIfNeeded();

		upgradeBannerManager = new UpgradeBannerManager(this);
		upgradeBannerManager.onCreate();
		upgradeBannerManager.requestUpgradeDialog();

		new ConfigManager(this).updateConfig();
		// Registered here and unregistered in onDestroy, so the two must stay paired.
		registerReceiver(clearImageReceiver, new IntentFilter(EVENT_CLEAR_IMAGE));
		// showAd reads isFirstLaunch, so it must run before the flag is cleared on the next line,
		// or the first-launch ad would never show.
		showAd();
		new SettingsApp(this).setFirstLaunch(false);

		ProBannerData data = new SettingsApp(this).getLayapp();
		if (data != null)
			BaseApplication.getInstance().getProImagesCacher().cacheImages(data.getImages());

		Log.e(TAG, "onCreate ");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.e(TAG, "onStart ");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.e(TAG, "onStop ");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(clearImageReceiver);
		if (upgradeBannerManager != null) {
			upgradeBannerManager.onDestroy();
		}
		Log.e(TAG, "onDestroy ");
	}

	@Override
	protected void onPause() {
		isActive = false;
		super.onPause();

		Log.e(TAG, "onPause ");

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		restorePhotoUri(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// Returning from any started screen re-opens taps and picks the background again.
		clickAvailable = true;
		isActive = true;
		setBackgroundRandom();
		super.onResume();
		Log.e(TAG, "onResume ");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved as a string so restorePhotoUri can parse it back.
		if (mMakePhotoUri != null && outState != null)
			outState.putString("mMakePhotoUri", mMakePhotoUri.toString());

		super.onSaveInstanceState(outState);
	}

	private void captureImage() {
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The file name is made unique by the current time in milliseconds. If no file is
			// made, mMakePhotoUri becomes null and that null is still passed as EXTRA_OUTPUT.
			File output = Utils.getOutputMediaFileHash("temp" + System.currentTimeMillis(), this);
			if (output != null) {
				mMakePhotoUri = Uri.fromFile(output);
			} else {
				mMakePhotoUri = null;
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mMakePhotoUri);
			startActivityForResult(intent, REQUEST_CODE_CAPTURE_IMAGE);

			// This copy is read back by onUriSelectedFromCamera when the field has been lost.
			if (mMakePhotoUri != null)
				BaseApplication.getInstance().getGlobalStorage().put("mMakePhotoUri", mMakePhotoUri);
		} catch (Throwable e) {
			e.printStackTrace();
			// Any failure re-opens taps and shows a toast; a failure of the toast itself is only
			// printed.
			clickAvailable = true;
			try {
				Toast.makeText(this, huhu.cat.meo.R.id.spread, Toast.LENGTH_SHORT).show();
			} catch (Throwable e2) {
				e2.printStackTrace();
			}
		}
	}

	private void onUriSelected(Intent data) {
		// The picked image's URI comes in data and is turned into a file path by
		// Utils.getPathFromURI.
		Uri fullPhotoUri = data == null ? null : data.getData();

		if (fullPhotoUri != null) {
			String photoUrl = Utils.getPathFromURI(this, fullPhotoUri);
			onUrlSelected(photoUrl, data);
		} else {
			Toast.makeText(this, huhu.cat.meo.R.id.src_atop, Toast.LENGTH_SHORT).show();
		}
	}

	private void onUriSelectedFromCamera(Intent data) {
		if (mMakePhotoUri == null)
			mMakePhotoUri = (Uri) BaseApplication.getInstance().getGlobalStorage().get("mMakePhotoUri");

		Uri fullPhotoUri = data == null ? null : data.getData();

		// camera returned no uri: use the prepared output file
		if (fullPhotoUri == null && mMakePhotoUri != null) {
			fullPhotoUri = mMakePhotoUri;
			onUrlSelected(fullPhotoUri.toString(), data);
			Utils.copyImageToGalleryAsync(fullPhotoUri.toString(), this);
		}
		// camera returned its own uri: copy it to a temp file and drop the gallery entry
		else if (fullPhotoUri != null) {
			String photoUrl = Utils.getPathFromURI(this, fullPhotoUri);
			File newFile = Utils.getOutputMediaFileHash("temp" + System.currentTimeMillis(), this);
			String photoNewUrl = newFile == null ? null : newFile.getAbsolutePath();
			// The copy is tried only when a temp file could be made. After a successful copy the
			// original entry is deleted and the copy's path is used, but if the delete throws,
			// photoUrl keeps the original path.
			boolean isCopied = photoNewUrl != null && Utils.copy(photoUrl, photoNewUrl);
			if (isCopied) {
				try {
					getContentResolver().delete(fullPhotoUri, null, null);
					photoUrl = photoNewUrl;
				} catch (Throwable throwable) {
					Log.w("Camera", "Can't remove photo from gallery");
				}
			}
			onUrlSelected(photoUrl, data);
			Utils.copyImageToGalleryAsync(photoUrl, this);
		} else
			Toast.makeText(this, huhu.cat.meo.R.id.spread, Toast.LENGTH_SHORT).show();
	}

	private void onUrlSelected(String photoUrl, Intent data) {
		EditActivity.show(photoUrl, this, data);
		// Only an AdsManagerFirst is handled, and only on first launch or while the upgrade banner
		// is due. If its ad has not shown yet, it is put in global storage under
		// GLOBAL_ADS_MANAGER_FIRST.
		if (adsManager instanceof AdsManagerFirst) {
			SettingsApp settings = new SettingsApp(this);
			if (settings.isFirstLaunch() || UpgradeBannerManager.isShowNow(this)) {
				AdsManagerFirst adsManagerFirst = (AdsManagerFirst) adsManager;
				adsManagerFirst.showLater(false);
				if (!adsManagerFirst.isShowed())
					((BaseApplication) getApplication()).getGlobalStorage().put(GLOBAL_ADS_MANAGER_FIRST, adsManagerFirst);
			}
		}
	}

	private Intent getCompatibilityIntent(Context context) {

		Intent galleryIntent = new Intent(Intent.ACTION_PICK);
		galleryIntent.setType("image/*");
		int count = Utils.getCompatibilityApps(this, galleryIntent);
		if (count <= 0) {
			galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			galleryIntent.setType("image/*");
			count = Utils.getCompatibilityApps(this, galleryIntent);
			if (count <= 0) {
				galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				count = Utils.getCompatibilityApps(this, galleryIntent);
				if (count <= 0) {
					galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
					galleryIntent.setType("image/*");
					count = Utils.getCompatibilityApps(this, galleryIntent);
					if (count <= 0) {
						galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
						galleryIntent.setType("file/*");
						count = Utils.getCompatibilityApps(this, galleryIntent);
						if (count <= 0) {
							galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
							count = Utils.getCompatibilityApps(this, galleryIntent);
							if (count > 0)
								return galleryIntent;
						} else
							return galleryIntent;
					} else
						return galleryIntent;
				} else
					return galleryIntent;
			} else
				return galleryIntent;
		} else
			return galleryIntent;

		return null;

	}

	private void pickImage() {
		try {

			Intent photoPickerIntent = getCompatibilityIntent(this);

			// When no picker is found, a toast is shown and taps are re-opened, since nothing was
			// started.
			if (photoPickerIntent == null) {
				Toast.makeText(this, R.string.home_gallery_not_found, Toast.LENGTH_LONG).show();
				clickAvailable = true;
			} else {
				startActivityForResult(photoPickerIntent, REQUEST_CODE_PICK_IMAGE);
			}

		} catch (Throwable e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.home_gallery_not_found, Toast.LENGTH_LONG).show();
			clickAvailable = true;
		}
	}

	private void restorePhotoUri(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			try {
				String photo = savedInstanceState.getString("mMakePhotoUri");
				// A missing or empty value leaves the current mMakePhotoUri unchanged.
				if (!TextUtils.isEmpty(photo)) {
					mMakePhotoUri = Uri.parse(photo);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	private void setBackgroundRandom() {
		try {
			int index = Utils.randomInt(backgrounds.length);

			int resource = backgrounds[index];
			backgroundView.setImageResource(resource);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void showAd() {
		// The ads manager is created once per activity; if the factory returns null, no ad is
		// shown.
		if (adsManager == null) {
			adsManager = new AdsManagerFactory().createFroLaunch(this);
		}
		if (adsManager != null) {
			SettingsApp settings = new SettingsApp(this);
			// The ad shows only on first launch or when the upgrade banner is due.
			if (settings.isFirstLaunch() || UpgradeBannerManager.isShowNow(this))
				adsManager.show(null);
		}
	}

	private void showInfo() {
		AboutActivity.show(this);
	}
}
