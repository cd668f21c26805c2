package com.app.beautycam.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Makes this install's device id. The id is sent as the "uid" header and signs the server's
 * unlock configs, so once made it is kept for good.
 */
public class SettingsUID {

	private final SettingsApp settings;

	public SettingsUID(Context context) {
		settings = new SettingsApp(context);
	}

	/**
	 * Makes a random id on the first call only; later calls return the stored one.
	 */
	public String createDeviceId() {
		String deviceId = settings.getDeviceId();
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = UUID.randomUUID().toString();
			settings.setDeviceId(deviceId);
		}
		return deviceId;
	}
}
