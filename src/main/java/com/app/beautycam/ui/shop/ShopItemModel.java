/*
 * Extends a filter-pack bundle with shop state: purchase flag and time, price text, currency code
 * and numeric value, a sync flag and a stored id. Its derived queries all walk the bundle's own
 * pack list. The lock check compares each pack with the packs installed in FilterStorage. The
 * system name falls back to the name of a lone pack. The two "all packs" checks need every pack's
 * own flag to be set.
 */
package com.app.beautycam.ui.shop;

import android.text.TextUtils;

import com.app.beautycam.BaseApplication;
import com.app.beautycam.service.model.FilterPacks;
import com.app.beautycam.storage.FilterStorage;
import com.app.beautycam.storage.model.FilterPack;

import java.util.List;

public class ShopItemModel extends FilterPacks.Bundle {

	private boolean isByed;
	private String price;
	private String priceCurrencyCode;
	private double priceValue;
	private boolean isSynchronized;
	private Long id;
	private long byedTime;
	

	public ShopItemModel() {
		super();
	}

	public ShopItemModel(FilterPacks.Bundle filterPack) {
		super(filterPack);
	}

	/**
	 * Given by ShopApi when the item is first stored; null before.
	 */
	public Long getId() {
		return id;
	}

	void setId(Long id) {
		this.id = id;
	}

	public long getByedTime() {
		return byedTime;
	}

	public void setByedTime(long byedTime) {
		this.byedTime = byedTime;
	}

	/**
	 * True when a pack of this item is not installed as the editor sees it, or is still free only
	 * to try or to share.
	 */
	public boolean hasAnyFilterLock() {
		// Packs are matched to installed ones by id, ignoring case, and the first pack that is
		// locked ends the loop. For example, with packs A and B, where A is installed and free and
		// B is not installed, A passes and B returns true. A null or empty pack list returns
		// false.
		if (getPacks() != null && getPacks().size() > 0) {
			List<FilterPack> installed = FilterStorage.getFilterPaks(BaseApplication.getInstance());
			for (FilterPacks.Pack p : getPacks()) {
				FilterPack filterPack = null;
				for (FilterPack f : installed) {
					if (f != null && f.getId() != null && f.getId().equalsIgnoreCase(p.getId())) {
						filterPack = f;
						break;
					}
				}
				if (filterPack == null || !filterPack.isFree() || filterPack.isTryPack() || filterPack.isForShare()) {
					return true;
				}
			}
		}
		return false;
	}

	public String getPrice() {
		return price;
	}

	public String getPriceCurrencyCode() {
		return priceCurrencyCode;
	}

	public double getPriceValue() {
		return priceValue;
	}

	@Override
	public String getSystemName() {
		// Null or empty counts as missing. With zero packs or more than one, the fallback yields
		// an empty string.
		if (TextUtils.isEmpty(super.getSystemName())) {
			return getSystemNameForSinglePack();
		}
		return super.getSystemName();
	}

	public String getSystemNameForSinglePack() {
		if (getPacks() != null && getPacks().size() == 1) {
			return getPacks().get(0).getSystemName();
		}
		return "";
	}

	public boolean isAllPacksByed() {
		// A null or empty pack list returns true, since no pack can fail the check. This reads
		// only the packs' flags, never this item's own isByed.
		if (getPacks() != null && getPacks().size() > 0) {
			for (FilterPacks.Pack p : getPacks()) {
				if (!p.isByed()) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Same rule as isAllPacksByed: no packs means true, and any pack without the flag means false.
	 */
	public boolean isAllPacksSynchronized() {
		if (getPacks() != null && getPacks().size() > 0) {
			for (FilterPacks.Pack p : getPacks()) {
				if (!p.isSynchronized()) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Set only through setByed. It is kept apart from the per-pack flags that isAllPacksByed
	 * reads.
	 */
	public boolean isByed() {
		return isByed;
	}

	public boolean isSynchronized() {
		return isSynchronized;
	}

	public void setByed(boolean isByed) {
		this.isByed = isByed;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setPriceCurrencyCode(String priceCurrencyCode) {
		this.priceCurrencyCode = priceCurrencyCode;
	}

	public void setPriceValue(double priceDouble) {
		this.priceValue = priceDouble;
	}

	public void setSynchronized(boolean isSynchronized) {
		this.isSynchronized = isSynchronized;
	}

}
