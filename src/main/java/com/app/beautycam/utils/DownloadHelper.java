package com.app.beautycam.utils;

import android.app.Activity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking downloads into the pack folder (Utils.getFolderName). Call it off the main thread.
 */
public class DownloadHelper {

	/**
	 * 20 seconds, in milliseconds, as for the API calls.
	 */
	private static final int TIMEOUT = 20 * 1000;

	public interface DownloadListener {

		void onDownloadStart();

		/**
		 * size is the number of bytes written to localPath.
		 */
		void onDowloadFinish(String url, String localPath, double size);
	}

	/**
	 * Saves url as Utils.getFolderName(activity)/fileName, replacing an older file of that name.
	 * Only status 200 is accepted; on any failure the partial file is removed and the error
	 * thrown.
	 */
	public static void downloadFile(Activity activity, String url, String fileName, DownloadListener listener)
			throws IOException {
		File file = new File(Utils.getFolderName(activity), fileName);
		if (file.exists()) {
			file.delete();
		}
		if (listener != null) {
			listener.onDownloadStart();
		}

		long total = 0;
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestProperty("User-Agent", Utils.getUserAgent(activity));
			connection.setRequestProperty("uid", new SettingsApp(activity).getDeviceId());

			int statusCode = connection.getResponseCode();
			if (statusCode != 200) {
				throw new IOException("response code: " + statusCode + " reason:" + connection.getResponseMessage());
			}

			InputStream in = connection.getInputStream();
			OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
			try {
				byte[] buf = new byte[8192];
				int bytesRead;
				while ((bytesRead = in.read(buf)) > 0) {
					out.write(buf, 0, bytesRead);
					total += bytesRead;
				}
				out.flush();
			} finally {
				Utils.closeStream(out);
				Utils.closeStream(in);
			}
		} catch (IOException e) {
			Utils.removeFile(file.getAbsolutePath());
			throw e;
		} finally {
			connection.disconnect();
		}

		if (listener != null) {
			listener.onDowloadFinish(url, file.getAbsolutePath(), total);
		}
	}
}
