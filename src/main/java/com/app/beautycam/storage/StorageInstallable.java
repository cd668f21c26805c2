package com.app.beautycam.storage;

import android.net.Uri;

import com.app.beautycam.service.model.Filter;

/**
 * A storage that installs the filter packs of a downloaded archive.
 */
public interface StorageInstallable {

	/**
	 * onFilterInstall comes before each pack is installed; onFilterInstallFinish after it, with the
	 * error that stopped it or null.
	 */
	public static interface StorageInstallListener {

		void onFilterInstall(Filter filter);

		void onFilterInstallFinish(Filter filter, Throwable e);
	}

	/**
	 * Installs every pack of the archive at uri (a file uri). False when the archive is damaged.
	 */
	boolean install(Uri uri, StorageInstallListener listener);
}
