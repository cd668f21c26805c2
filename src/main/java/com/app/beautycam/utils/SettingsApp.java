/*
 * Reads and writes the app's stored settings through a few generic helpers. Plain flags, counters
 * and numbers go straight to SharedPreferences, while config objects and lists pass through
 * getObject and setObject as JSON. Every write uses apply except the device id and the crash
 * count, which use commit. Per-product values are kept under a key prefix joined with the
 * product's sku. Counters such as the upgrade banner shows are raised by reading the stored value
 * and writing it back plus one.
 */
package com.app.beautycam.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.beautycam.service.model.Config;
import com.app.beautycam.service.model.UpgradeBannerModel;
import com.app.beautycam.storage.model.FilterPack;
import com.app.beautycam.ui.pro_baner.ProBannerData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings, all kept in one SharedPreferences file. Objects are stored as Gson JSON, so
 * every getter returns a fresh copy: change it, then store it back with its setter.
 */
public class SettingsApp {

	/**
	 * Changing this name would leave every value written so far behind in the old file; the shop
	 * records live apart in their own file, "shop_items".
	 */
	private static final String PREFS_NAME = "settings_app";

	/**
	 * These strings are the stored key names, so they must stay as they are for values already on
	 * a device to be read back; two constants with one value would share a slot.
	 */
	private static final String KEY_DEVICE_ID = "KEY_DEVICE_ID";
	private static final String KEY_CRASHES_COUNT = "KEY_CRASHES_COUNT";
	private static final String KEY_FIRST_LAUNCH = "KEY_FIRST_LAUNCH";
	private static final String KEY_FR_CONFIG = "KEY_FR_CONFIG";
	private static final String KEY_UN_CONFIG = "KEY_UN_CONFIG";
	private static final String KEY_FR_CONFIG_MESSAGE_SHOWED = "KEY_FR_CONFIG_MESSAGE_SHOWED";
	private static final String KEY_PRODUCTS_FREE = "KEY_PRODUCTS_FREE";
	private static final String KEY_NO_ADS = "KEY_NO_ADS";
	private static final String KEY_AD_PLACEMENTS = "KEY_AD_PLACEMENTS";
	private static final String KEY_CONFIG = "KEY_CONFIG";
	private static final String KEY_AFTER_PRODUCTS = "KEY_AFTER_PRODUCTS";
	private static final String KEY_GMV_TOKEN = "KEY_GMV_TOKEN";
	private static final String KEY_GMV_DISABLED = "KEY_GMV_DISABLED";
	private static final String KEY_GOOGLE_UNAVAILABLE_SHOWED = "KEY_GOOGLE_UNAVAILABLE_SHOWED";
	private static final String KEY_LAYAPP = "KEY_LAYAPP";
	private static final String KEY_NEW_PRO_BANNER_VISIBLE = "KEY_NEW_PRO_BANNER_VISIBLE";
	private static final String KEY_NEWS_ID = "KEY_NEWS_ID";
	private static final String KEY_ONLY_PRO = "KEY_ONLY_PRO";
	/**
	 * Prefixes joined to a sku: for sku "pro" the flag lives under "KEY_PURCHASED_pro" and its
	 * date under "KEY_PURCHASE_DATE_pro".
	 */
	private static final String KEY_PURCHASED_PREFIX = "KEY_PURCHASED_";
	private static final String KEY_PURCHASE_DATE_PREFIX = "KEY_PURCHASE_DATE_";
	private static final String KEY_PUSH_CONFIG = "KEY_PUSH_CONFIG";
	private static final String KEY_SCHEDULE_PUSH_SHOWS_COUNT = "KEY_SCHEDULE_PUSH_SHOWS_COUNT";
	private static final String KEY_SHARINGS_COUNT = "KEY_SHARINGS_COUNT";
	private static final String KEY_SHIFT_CHANNEL_ANIMATION = "KEY_SHIFT_CHANNEL_ANIMATION";
	private static final String KEY_UPGRADE_BANNER_MODEL = "KEY_UPGRADE_BANNER_MODEL";
	private static final String KEY_UPGRADE_BANNER_SHOWS = "KEY_UPGRADE_BANNER_SHOWS";
	private static final String KEY_OLD_PURCHASES_SEND_TO_SERVER = "KEY_OLD_PURCHASES_SEND_TO_SERVER";
	private static final String KEY_PRO_BUTTON_PRESSED_AT_ALL = "KEY_PRO_BUTTON_PRESSED_AT_ALL";
	private static final String KEY_FILTER_PACKS = "KEY_FILTER_PACKS";

	/**
	 * Kept for isAllFree, whose signature check needs a context.
	 */
	private final Context context;
	private final SharedPreferences preferences;

	public SettingsApp(Context context) {
		this.context = context;
		// Android hands out one preferences object per file name within a process, so every
		// SettingsApp built with new SettingsApp(context), however short-lived, sees the same
		// values.
		this.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	// ---- generic values

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public void setBoolean(String key, boolean value) {
		// apply updates memory at once and writes to disk in the background, so a getter called
		// right after already sees the new value.
		preferences.edit().putBoolean(key, value).apply();
	}

	public long getLong(String key, long defValue) {
		return preferences.getLong(key, defValue);
	}

	public void setLong(String key, long value) {
		preferences.edit().putLong(key, value).apply();
	}

	private int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	private void setInt(String key, int value) {
		preferences.edit().putInt(key, value).apply();
	}

	/**
	 * Null when nothing is stored under the key or the stored JSON no longer parses.
	 */
	private <T> T getObject(String key, Type type) {
		String json = preferences.getString(key, null);
		if (json == null) {
			return null;
		}
		try {
			// The Type argument carries generics, so a TypeToken of ArrayList<FilterPack> gives
			// real FilterPack elements rather than maps; T is whatever the caller's variable
			// expects, cast unchecked.
			return new Gson().fromJson(json, type);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A null object removes the key, so the getter answers null again.
	 */
	private void setObject(String key, Object value) {
		if (value == null) {
			preferences.edit().remove(key).apply();
		} else {
			// Each write serializes the whole object again, so a list is rewritten in full even
			// when one element changed.
			preferences.edit().putString(key, new Gson().toJson(value)).apply();
		}
	}

	// ---- device

	/**
	 * Empty until SettingsUID.createDeviceId has made the id.
	 */
	public String getDeviceId() {
		// An empty string rather than null, so callers such as DownloadHelper can send it as a
		// header value straight away.
		return preferences.getString(KEY_DEVICE_ID, "");
	}

	void setDeviceId(String deviceId) {
		// Package-private, so only code of this package can set the id; commit writes to disk
		// before returning, and its success flag is ignored.
		preferences.edit().putString(KEY_DEVICE_ID, deviceId).commit();
	}

	/**
	 * Written with commit, because the crash handler calls it from a process about to die.
	 */
	public void setCrashesCount(int count) {
		preferences.edit().putInt(KEY_CRASHES_COUNT, count).commit();
	}

	public int getCrashesCount() {
		return getInt(KEY_CRASHES_COUNT, 0);
	}

	public boolean isFirstLaunch() {
		// Defaults to true: a fresh install answers true until setFirstLaunch(false) has been
		// stored.
		return getBoolean(KEY_FIRST_LAUNCH, true);
	}

	public void setFirstLaunch(boolean firstLaunch) {
		setBoolean(KEY_FIRST_LAUNCH, firstLaunch);
	}

	// ---- server config and unlocks

	public Config getConfig() {
		return getObject(KEY_CONFIG, Config.class);
	}

	public void setConfig(Config config) {
		setObject(KEY_CONFIG, config);
	}

	/**
	 * Answers only from the stored free config and its own signature check, which binds the
	 * status to this device's id. Nothing else makes everything free.
	 */
	public boolean isAllFree() {
		Config.FreeConfig frConfig = getObject(KEY_FR_CONFIG, Config.FreeConfig.class);
		// A key never written, or JSON that no longer parses, gives null here and so false.
		return frConfig != null && frConfig.getStatusSigned(context);
	}

	public void setFrConfig(Config.FreeConfig frConfig) {
		setObject(KEY_FR_CONFIG, frConfig);
	}

	public boolean isFrConfigMessageShowed() {
		return getBoolean(KEY_FR_CONFIG_MESSAGE_SHOWED, false);
	}

	public void setFrConfigMessageShowed(boolean showed) {
		setBoolean(KEY_FR_CONFIG_MESSAGE_SHOWED, showed);
	}

	public void setUnConfig(Config.UnlockConfig unConfig) {
		setObject(KEY_UN_CONFIG, unConfig);
	}

	public boolean isProductsFree() {
		return getBoolean(KEY_PRODUCTS_FREE, false);
	}

	public void setProductsFree(boolean productsFree) {
		setBoolean(KEY_PRODUCTS_FREE, productsFree);
	}

	public boolean isNoAds() {
		return getBoolean(KEY_NO_ADS, false);
	}

	public void setNoAds(boolean noAds) {
		setBoolean(KEY_NO_ADS, noAds);
	}

	public Config.AdPlacements getAdPlacements() {
		return getObject(KEY_AD_PLACEMENTS, Config.AdPlacements.class);
	}

	public void setAdPlacements(Config.AdPlacements adPlacements) {
		setObject(KEY_AD_PLACEMENTS, adPlacements);
	}

	public List<Config.AfterProduct> getAfterProducts() {
		// The anonymous TypeToken subclass keeps the element type, so elements come back as
		// AfterProduct; the list is null when nothing is stored.
		return getObject(KEY_AFTER_PRODUCTS, new TypeToken<ArrayList<Config.AfterProduct>>() {
		}.getType());
	}

	public void setAfterProducts(List<Config.AfterProduct> afterProducts) {
		setObject(KEY_AFTER_PRODUCTS, afterProducts);
	}

	public String getGmvToken() {
		// An empty string when no token has been stored.
		return preferences.getString(KEY_GMV_TOKEN, "");
	}

	public void setGmvToken(String gmvToken) {
		preferences.edit().putString(KEY_GMV_TOKEN, gmvToken).apply();
	}

	public boolean getGmvDisabled() {
		return getBoolean(KEY_GMV_DISABLED, false);
	}

	public void setGmvDisabled(boolean gmvDisabled) {
		setBoolean(KEY_GMV_DISABLED, gmvDisabled);
	}

	public boolean getNewProBannerVisible() {
		return getBoolean(KEY_NEW_PRO_BANNER_VISIBLE, false);
	}

	public void setNewProBannerVisible(boolean visible) {
		setBoolean(KEY_NEW_PRO_BANNER_VISIBLE, visible);
	}

	public boolean getOnlyPro() {
		return getBoolean(KEY_ONLY_PRO, false);
	}

	public void setOnlyPro(boolean onlyPro) {
		setBoolean(KEY_ONLY_PRO, onlyPro);
	}

	public Config.PushConfig getPushConfig() {
		return getObject(KEY_PUSH_CONFIG, Config.PushConfig.class);
	}

	public void setPushConfig(Config.PushConfig pushConfig) {
		setObject(KEY_PUSH_CONFIG, pushConfig);
	}

	public int getSchedulePushShowsCount() {
		return getInt(KEY_SCHEDULE_PUSH_SHOWS_COUNT, 0);
	}

	public void setSchedulePushShowsCount(int count) {
		setInt(KEY_SCHEDULE_PUSH_SHOWS_COUNT, count);
	}

	public ProBannerData getLayapp() {
		// ProBanerActivity finishes at once on null, and isProBannerShow answers false.
		return getObject(KEY_LAYAPP, ProBannerData.class);
	}

	public void setLayapp(ProBannerData layapp) {
		setObject(KEY_LAYAPP, layapp);
	}

	/**
	 * Negative until the first news check has run; that check only stores 0, so the news seen
	 * at the first launch is not opened.
	 */
	public int getNewsId() {
		return getInt(KEY_NEWS_ID, -1);
	}

	public void setNewsId(int newsId) {
		setInt(KEY_NEWS_ID, newsId);
	}

	// ---- purchases

	public boolean isPurchased(String sku) {
		// A sku never stored reads as not purchased.
		return getBoolean(KEY_PURCHASED_PREFIX + sku, false);
	}

	public void setPurchased(String sku, boolean purchased) {
		setBoolean(KEY_PURCHASED_PREFIX + sku, purchased);
	}

	public long getPurchaseDate(String sku) {
		// 0 means no date was stored for the sku.
		return getLong(KEY_PURCHASE_DATE_PREFIX + sku, 0);
	}

	public void setPurchaseDate(String sku, long date) {
		setLong(KEY_PURCHASE_DATE_PREFIX + sku, date);
	}

	public boolean getIsGoogleUnAvailablewShowed() {
		return getBoolean(KEY_GOOGLE_UNAVAILABLE_SHOWED, false);
	}

	public void setIsGoogleUnAvailablewShowed(boolean showed) {
		setBoolean(KEY_GOOGLE_UNAVAILABLE_SHOWED, showed);
	}

	public boolean isOldPurchasesSendToServer() {
		return getBoolean(KEY_OLD_PURCHASES_SEND_TO_SERVER, false);
	}

	public void setOldPurchasesSendToServer(boolean send) {
		setBoolean(KEY_OLD_PURCHASES_SEND_TO_SERVER, send);
	}

	// ---- upgrade banner

	public UpgradeBannerModel getUpgradeBannerModel() {
		// Null before any banner model was stored; NewUpgradeBannerActivity then adds no image.
		return getObject(KEY_UPGRADE_BANNER_MODEL, UpgradeBannerModel.class);
	}

	public void setUpgradeBannerModel(UpgradeBannerModel model) {
		setObject(KEY_UPGRADE_BANNER_MODEL, model);
	}

	public int getUpgradeBannerShows() {
		return getInt(KEY_UPGRADE_BANNER_SHOWS, 0);
	}

	public void setUpgradeBannerShows(int shows) {
		setInt(KEY_UPGRADE_BANNER_SHOWS, shows);
	}

	public void incUpgradeBannerShows() {
		// Read then write: a stored 2 becomes 3, and the first call on a fresh install stores 1.
		setUpgradeBannerShows(getUpgradeBannerShows() + 1);
	}

	public int getSharingsCount() {
		return getInt(KEY_SHARINGS_COUNT, 0);
	}

	public void incSharingsCount() {
		// The same read-then-write as the banner shows; the count starts at 0.
		setInt(KEY_SHARINGS_COUNT, getSharingsCount() + 1);
	}

	public boolean isProButtonPressedAtAll() {
		return getBoolean(KEY_PRO_BUTTON_PRESSED_AT_ALL, false);
	}

	public void setProButtonPressedAtAll(boolean pressed) {
		setBoolean(KEY_PRO_BUTTON_PRESSED_AT_ALL, pressed);
	}

	// ---- editor

	/**
	 * Nothing sets it, so the help of the channel-shift tools stays shown.
	 */
	public boolean getShiftChannelAnimation() {
		return getBoolean(KEY_SHIFT_CHANNEL_ANIMATION, true);
	}

	// ---- filter packs

	/**
	 * Never null; the list is the caller's own and may be changed and stored back with
	 * setFilterPacks.
	 */
	public List<FilterPack> getFilterPacks() {
		// The TypeToken of ArrayList keeps FilterPack as the element type, so the elements are
		// real packs, not maps.
		List<FilterPack> filterPacks = getObject(KEY_FILTER_PACKS, new TypeToken<ArrayList<FilterPack>>() {
		}.getType());
		// Missing and unparseable data both end here, so callers get an empty list they may fill
		// and store.
		if (filterPacks == null) {
			filterPacks = new ArrayList<FilterPack>();
		}
		return filterPacks;
	}

	public void setFilterPacks(List<FilterPack> filterPacks) {
		setObject(KEY_FILTER_PACKS, filterPacks);
	}

	/**
	 * Replaces the stored pack with the same id (ignoring case) in its place. A pack that is not
	 * stored is not added.
	 */
	public void updateFilterPack(FilterPack filterPack) {
		// Without an id there is nothing to match against, so nothing is written.
		if (filterPack == null || filterPack.getId() == null) {
			return;
		}
		List<FilterPack> filterPacks = getFilterPacks();
		// The loop runs to the end without breaking, so if two stored packs share the id, for
		// example "Pack1" and "PACK1", both are replaced by the same pack.
		for (int i = 0; i < filterPacks.size(); i++) {
			FilterPack stored = filterPacks.get(i);
			// Null entries are skipped, and a stored pack with a null id never matches, since
			// equalsIgnoreCase(null) is false.
			if (stored != null && filterPack.getId().equalsIgnoreCase(stored.getId())) {
				filterPacks.set(i, filterPack);
			}
		}
		// Written back even when no pack matched; the stored list is then unchanged, apart from
		// being serialized again.
		setFilterPacks(filterPacks);
	}
}
