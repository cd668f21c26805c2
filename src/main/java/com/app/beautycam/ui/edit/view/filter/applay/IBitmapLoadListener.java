/*
 * A single no-argument callback for when a bitmap load completes.
 */
package com.app.beautycam.ui.edit.view.filter.applay;

public interface IBitmapLoadListener {

	public void onBitmapLoadedComplete();
}
