/*
 * Holds one sticker pack: its cover asset, ordered item paths, free and share flags, optional
 * color, base column count and billing price data. The price fields start empty and are filled in
 * later by the shop's inventory handling; a color of -1 means none is set.
 */
package com.app.beautycam.ui.edit.view.stickers;

import android.content.Context;
import android.content.res.Configuration;

import com.app.camlycore.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SvgGroup {

	private String cover;

	/**
	 * Asset paths such as folder/3.svg, kept in numeric order when loaded by addItemsFromAssets.
	 */
	private List<String> items = new ArrayList<>();

	private boolean isForShare = false;

	private boolean isFree = false;

	private String price = null;

	private String systemName;

	private int color = -1;

	private int columnsCount = 3;

	private double priceValue = 0;

	private String priceCurrencyCode = "";

	public void addItem(String path){
		items.add(path);
	}

	public void addItemsFromAssets(final String assetFolder, Context context){
		try {
			String[] array = context.getAssets().list(assetFolder);
			for (String item : array) {
				// Names such as 7.svg pass the pattern, so the comparator below can parse each
				// stem as an integer.
				if(item.matches("\\d*.svg")) {
					items.add(assetFolder + "/" + item);
				}
			}

			// order items by the number in their file name
			Collections.sort(items, new Comparator<String>() {
				@Override
				public int compare(String lhs, String rhs) {
					// The comparison is numeric, so 2.svg sorts before 10.svg, where plain string
					// order would put 10 first.
					String name1 = lhs.replaceAll(assetFolder + "/","").replaceAll(".svg","");
					String name2 = rhs.replaceAll(assetFolder + "/","").replaceAll(".svg","");
					int i1 = Integer.parseInt(name1);
					int i2 = Integer.parseInt(name2);
					return Integer.compare(i1,i2);
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public int getColor() {
		return color;
	}

	public int getColumnsCount(){
		return columnsCount;
	}

	public int getColumnsCount(Context context){
		int orient = context.getResources().getConfiguration().orientation;
		// Doubles for landscape and again for tablets: the default 3 becomes 6 on a landscape
		// phone and 12 on a landscape tablet.
		int orientFactor = orient == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;
		int tabletFactor = context.getResources().getBoolean(R.bool.isTablet) ? 2 : 1;
		return getColumnsCount() * orientFactor * tabletFactor;
	}

	public String getCover() {
		return cover;
	}

	public List<String> getItems() {
		return items;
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

	public String getSystemName() {
		return systemName;
	}

	public boolean isForShare() {
		return isForShare;
	}

	public boolean isFree() {
		return isFree;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setColumnsCount(int cols) {
		this.columnsCount = cols;
	}

	public void setCover(String cover){
		this.cover = cover;
	}

	public void setForShare(boolean isForShare) {
		this.isForShare = isForShare;
	}

	public void setFree(boolean isFree) {
		this.isFree = isFree;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setPriceCurrencyCode(String priceCurrencyCode) {
		this.priceCurrencyCode = priceCurrencyCode;
	}

	public void setPriceValue(double priceValue) {
		this.priceValue = priceValue;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}
}
