/*
 * Wraps a downloaded bundle in a ShopItemModel that starts unbought with an empty price, which the
 * activity's price update fills in later.
 */
package com.app.beautycam.ui.shop;

import com.app.beautycam.service.model.FilterPacks;

public class ShopItemMapper {
	
	public static ShopItemModel create(FilterPacks.Bundle filterPack, final ShopActivity activity) {
		ShopItemModel model = new ShopItemModel(filterPack);
		model.setByed(false);
		model.setPrice("");
		return model;
	}
	
}
