package com.app.beautycam.ui.shop;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.app.beautycam.BaseApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's own record of the shop items it installed, kept as Gson JSON in its own
 * preferences file and matched by system name.
 */
public class ShopApi {

	private static final String PREFS_NAME = "shop_items";
	private static final String KEY_ITEMS = "KEY_ITEMS";

	/**
	 * Replaces the stored item with the same system name, keeping its id, or adds the item under
	 * the next free id. Either way the item then carries its id.
	 */
	public static synchronized void updateOrCreate(ShopItemModel item) {
		SharedPreferences preferences = BaseApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Gson gson = new Gson();
		List<ShopItemModel> items = null;
		String json = preferences.getString(KEY_ITEMS, null);
		if (json != null) {
			items = gson.fromJson(json, new TypeToken<ArrayList<ShopItemModel>>() {
			}.getType());
		}
		if (items == null) {
			items = new ArrayList<ShopItemModel>();
		}

		long maxId = 0;
		int index = -1;
		for (int i = 0; i < items.size(); i++) {
			ShopItemModel stored = items.get(i);
			if (stored.getId() != null) {
				maxId = Math.max(maxId, stored.getId());
			}
			if (index < 0 && !TextUtils.isEmpty(item.getSystemName()) && item.getSystemName().equals(stored.getSystemName())) {
				index = i;
			}
		}

		if (index >= 0) {
			item.setId(items.get(index).getId());
			items.set(index, item);
		} else {
			item.setId(maxId + 1);
			items.add(item);
		}
		preferences.edit().putString(KEY_ITEMS, gson.toJson(items)).apply();
	}
}
