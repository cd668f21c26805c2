package com.app.beautycam.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.app.beautycam.BaseApplication;
import com.app.beautycam.service.invokers.PurchaseTrackInvoker;
import com.app.beautycam.storage.FilterStorage;
import com.app.beautycam.ui.edit.EditActivity;
import com.app.beautycam.utils.biling.Base64;
import com.app.beautycam.utils.biling.Base64DecoderException;
import com.app.camlycore.R;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds no fields; every member except average is static.
 */
public class Utils {

	/**
	 * Decodes with the app's own Base64 helper and builds the String with the platform default
	 * charset; returns null when the decoder throws Base64DecoderException.
	 */
	public static final String base64Decode(String value) {
		String result = null;

		try {
			byte[] decoded;
			decoded = Base64.decode(value);
			result = new String(decoded);

		} catch (Base64DecoderException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Linear interpolation: ratio 0 gives a and ratio 1 gives b, and values outside 0..1
	 * extrapolate. For example, a=10, b=20 and ratio=0.25 give 10+10*0.25=12.5.
	 */
	public double average(double a, double b, double ratio) {
		return a + ((b - a) * ratio);
	}

	/**
	 * Finds the rect, in innerRect's coordinates, that maps onto outerRect once innerRect is
	 * fitted centred into outerRect. For inner (0,0,100,50) and outer (0,0,200,200), the fit
	 * scales by min(2,4)=2 and shifts y by 50; the inverse maps outer to (0,-25,100,75). Returns
	 * null if either rect is null or outer has zero width or height.
	 */
	public static RectF getOuterRect(RectF innerRect, RectF outerRect) {
		RectF res = null;

		if (innerRect != null && outerRect != null && outerRect.width() != 0
				&& outerRect.height() != 0) {
			Matrix transformMatrix = new Matrix();

			transformMatrix.setRectToRect(innerRect, outerRect,
					Matrix.ScaleToFit.CENTER);
			// Copy first so tMatrix_1 is a distinct object that invert can write the inverse into.
			Matrix tMatrix_1 = new Matrix(transformMatrix);
			transformMatrix.invert(tMatrix_1);

			res = new RectF(outerRect);
			tMatrix_1.mapRect(res);

			float kX = innerRect.width() * 1f / outerRect.width();
			float kY = innerRect.width() * 1f / outerRect.width();

		}
		return res;
	}

	/**
	 * Starts the camera with EXTRA_OUTPUT pointing at a new cache file, so the caller reads the
	 * photo from the returned URI after onActivityResult. When the cache directory can't be
	 * created, the URI and the extra are null. Any failure, such as no camera activity, is
	 * printed, and whatever URI was built is still returned.
	 */
	public static Uri captureImage(int resultCode, Activity activity) {
		Uri result = null;
		try {
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);

			File file = Utils.getOutputMediaFileHash("temp" + String.valueOf(System.currentTimeMillis()), activity);
			if (file != null) {
				result = Uri.fromFile(file);
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, result);
			activity.startActivityForResult(intent, resultCode);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean checkInternetConnection(Context context) {
		ConnectivityManager conMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Needs an active network that is both available and connected; isNetworkAvailable checks
		// only connected.
		if (conMgr.getActiveNetworkInfo() != null

		&& conMgr.getActiveNetworkInfo().isAvailable()

		&& conMgr.getActiveNetworkInfo().isConnected())

		{

			return true;

		} else {

			System.out.println("Internet Connection Not Present");

			return false;

		}

	}

	/**
	 * Only top-level entries of the internal cache directory are deleted; File.delete does not
	 * remove a directory that still has contents.
	 */
	public static final void clearCaheDir(Context context) {
		try {
			File myCacheDir = context.getCacheDir();
			File[] children = myCacheDir.listFiles();
			if (children != null) {
				for (File f : children) {
					f.delete();
				}
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empties the "undo" folder filled by getOutputMediaFileHashForUndo, including its .nomedia
	 * marker, which that method recreates on its next call.
	 */
	public static final void clearUndoDir(Context context) {
		try {
			File myCacheDir = StorageUtils.getCacheDirectory(context);
			myCacheDir = new File(myCacheDir, "undo");
			if (myCacheDir.exists()) {
				File[] children = myCacheDir.listFiles();
				if (children != null) {
					for (File f : children) {
						f.delete();
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Accepts null and swallows close failures, so it can be called from a finally block.
	 */
	public static void closeStream(InputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Flush and close have separate try blocks, so a failed flush still lets the stream be closed.
	 */
	public static void closeStream(OutputStream stream) {
		if (stream != null) {
			try {
				stream.flush();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		if (stream != null) {
			try {
				stream.close();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies in 1 KB chunks and returns true only if the whole loop finished. FileOutputStream
	 * creates or truncates the destination. When the source can't be opened, the output is never
	 * opened and false comes back.
	 */
	public static boolean copy(String sourceFileName, String destFileName) {
		boolean res = false;
		InputStream in = null;
		OutputStream out = null;
		try {

			// open the files for input and output
			in = new FileInputStream(sourceFileName);
			out = new FileOutputStream(destFileName);

			// get bytes from the input file and store them in the buffer
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of file, which ends the loop.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			res = true;

		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			// Both streams are closed even after a failure; closeStream ignores the one that is
			// still null.
			Utils.closeStream(out);
			Utils.closeStream(in);
		}

		return res;
	}

	/**
	 * Draws the source into a new ARGB_8888 bitmap of the same size, giving a mutable copy that is
	 * independent of the source's config; the source must be non-null and not recycled.
	 */
	public static Bitmap copyBitmap(Bitmap bitmap) {

		final int width = bitmap.getWidth(), height = bitmap.getHeight();
		Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

		Paint paint = new Paint();
		Bitmap dest = Bitmap.createBitmap(width, height, bitmapConfig);
		Canvas canvas = new Canvas(dest);

		canvas.drawBitmap(bitmap, 0, 0, paint);
		return dest;
	}

	/**
	 * Target path is Pictures/<application_name>/<file_name>. copy's boolean result is ignored,
	 * and the scan is requested either way so the gallery picks up the file.
	 */
	public static void copyImageToGallery(String application_name,String file_name, String file_uri, Context context) {
		String main_folder_name = Environment.DIRECTORY_PICTURES;

		File mediaStorageDir = Environment.getExternalStoragePublicDirectory(main_folder_name);

		File file = new File(mediaStorageDir, application_name + "/" + file_name);
		try {
			file.getParentFile().mkdirs();
			copy(file_uri, file.getAbsolutePath());

			MediaScannerConnection.scanFile(context,
					new String[]{file.toString()}, null,
					null);

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	public static void copyImageToGalleryAsync(final String uri, final Context context) {

		new Thread(){
			@Override
			public void run() {
				String application_name = Utils.getApplicationName(context);
				String file_name = "IMG_"+ Utils.md5(""+System.currentTimeMillis()) + ".jpg";
				String file_uri = uri.replaceAll("file://","");
				Utils.copyImageToGallery(application_name, file_name,  file_uri,context);
			}
		}.start();
	}


	/**
	 * For example, on a screen with density 2.0, 16 dp gives 32 px.
	 */
	public static float dpToPx(float dp, Context context){
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
		return px;
	}

	/**
	 * Returns the package's label, or "(unknown)" when the package lookup throws
	 * NameNotFoundException.
	 */
	public static final String getApplicationName(Context context) {
		final PackageManager packageManager = context.getPackageManager();
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
		}
		final String applicationName = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "(unknown)");
		return applicationName;
	}

	/**
	 * Returns versionName, or the fixed fallback string when the lookup fails.
	 */
	public static String getApplicationVersion(Context context) {
		String res = "uncnown";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			res = pInfo.versionName;
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Returns -1 when the package lookup fails.
	 */
	public static int getApplicationVersionCode(Context context) {
		int res = -1;
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			res = pInfo.versionCode;
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return res;
	}

	@SuppressLint("NewApi")
	public static Rect getDisplaySize(Context context) {
		int width = 0, height = 0;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
			height = size.y;
		} else {
			width = display.getWidth(); // deprecated
			height = display.getHeight(); // deprecated
		}
		Rect rect = new Rect(0, 0, width, height);
		return rect;
	}

	/**
	 * The folder that filter packs are downloaded into and installed from (FilterStorage's
	 * Filters folder).
	 */
	public static String getFolderName(Activity activity) {
		return FilterStorage.getFilterFile("", activity).getAbsolutePath();
	}

	public static String getHttpFromContent(String media_uriStr) {
		String resultStr = media_uriStr;

		if (!TextUtils.isEmpty(media_uriStr)) {
			resultStr = media_uriStr;
			if (resultStr.contains("/http://")) {
				resultStr = resultStr.replaceAll(".*http://", "http://");
			} else if (resultStr.contains("/https://")) {
				resultStr = resultStr.replaceAll(".*https://", "https://");
			} else if (resultStr.contains("/file://")) {
				resultStr = resultStr.replaceAll(".*file://", "file://");
			} else if (resultStr
					.startsWith("content://com.android.gallery3d.filtershow.provider.SharedImageProvider/image/")) {
				resultStr = resultStr
						.replace(
								"content://com.android.gallery3d.filtershow.provider.SharedImageProvider/image/",
								"file://");
			}
		}

		return resultStr;
	}

	/**
	 * Takes the square root of 2.5% of the heap limit in bytes. With a 268435456-byte limit: /4
	 * gives 67108864, *0.1 gives 6710886, and the root gives 2590.
	 */
	public static int getImageMaxSize(Context context) {
		long maxMemory = Runtime.getRuntime().maxMemory() / 4;// Возьмем четверть
		float memPart = 0.1f;

		maxMemory = (long) (maxMemory * memPart);
		maxMemory = (long) Math.sqrt(maxMemory);// Сторона

		return (int) maxMemory;
	}

	/**
	 * ISO language code of the default locale, such as "en".
	 */
	public static final String getLocale() {
		String language = Locale.getDefault().getLanguage();
		return language;
	}

	/** Create a File for saving an image */
	public static File getOutputMediaFileHash(String name, Context context) {
		// The same name always gives the same path, so repeated calls with one name overwrite the
		// same file. Returns null only when the directory is missing and can't be created.
		File mediaStorageDir = StorageUtils.getCacheDirectory(context);

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				return null;
			}
		}

		// Create a media file name
		File mediaFile = new File(mediaStorageDir.getPath() + File.separator
				+ "IMG_" + Utils.md5(name) + ".jpg");

		return mediaFile;
	}

	/** Create a File for saving an image */
	public static File getOutputMediaFileHashForUndo(String name, Context context) {
		// Same md5 naming as getOutputMediaFileHash, but inside an "undo" subfolder of the cache
		// directory.
		File mediaStorageDir = StorageUtils.getCacheDirectory(context);
		File bufferDir = new File(mediaStorageDir,"undo");

		// Create the storage directory if it does not exist
		if (!bufferDir.exists()) {
				if (!bufferDir.mkdirs()) {
					return null;
			}
		}
		// A .nomedia file tells media scanners to skip this folder; failing to create it is
		// printed and ignored.
		try {
			File noMedia = new File(bufferDir.getPath() + File.separator + ".nomedia");
			if (!noMedia.exists()) {
					noMedia.createNewFile();
			}
		} catch (Throwable e) {
				e.printStackTrace();

		}

		// Create a media file name
		File mediaFile = new File(bufferDir.getPath() + File.separator
				+ "IMG_" + Utils.md5(name) + ".jpg");

		return mediaFile;
	}

	public static String getPathFromURI(Context context, Uri media_uri) {
		String result = "";

		if (media_uri == null) {
			return result;
		}

		if (context == null) {
			return result;
		}

		Cursor cursor = null;

		// Queries the DATA column for a filesystem path. If it is empty, or the query throws, the
		// URI string goes through getHttpFromContent instead.
		if (media_uri.toString().startsWith("content://")) {
			try {

				String[] proj = {MediaStore.Images.Media.DATA};

				cursor = context.getContentResolver().query(media_uri,
						proj, null, null, null);

				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

				// The moveToFirst result is not checked; with no rows, getString throws and the
				// catch block's fallback applies.
				cursor.moveToFirst();

				result = cursor.getString(column_index);

				if (TextUtils.isEmpty(result)) {
					if (media_uri != null)
						result = Utils.getHttpFromContent(media_uri.toString());
				}

			} catch (Throwable e) {
				e.printStackTrace();
				result = media_uri.toString();
				result = Utils.getHttpFromContent(result);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}


			return result;

		} else if (media_uri.toString().startsWith("file://")) {
			return media_uri.toString().replaceAll("file://", "");
		} else {
			result = media_uri.toString();
			result = Utils.getHttpFromContent(result);
			return result;
		}

	}

	/**
	 * Largest rect with width/height equal to proportion, centred inside imageRectF. For 200x100
	 * and proportion 1, the second branch gives left/right at centerX±50 over the full height. For
	 * 100x200, the first branch gives the full width and 100 of height. For a positive proportion
	 * one branch always applies, since w/p > h implies h*p < w.
	 */
	public static RectF getRectWithProportionIside(RectF imageRectF,
												   float proportion) {

		RectF resultRect = new RectF();
		float width = imageRectF.width();
		float height = imageRectF.height();

		float widthByProportion = height * proportion;
		float heightByProportion = width / proportion;

		if (heightByProportion <= height) {
			resultRect.left = imageRectF.left;
			resultRect.right = imageRectF.right;

			resultRect.top = imageRectF.centerY() - heightByProportion / 2;
			resultRect.bottom = imageRectF.centerY() + heightByProportion / 2;
		} else if (widthByProportion <= width) {
			resultRect.top = imageRectF.top;
			resultRect.bottom = imageRectF.bottom;

			resultRect.left = imageRectF.centerX() - widthByProportion / 2;
			resultRect.right = imageRectF.centerX() + widthByProportion / 2;
		}

		return resultRect;
	}

	/**
	 * Returns an angle in radians from the first row of the matrix; null gives 0. After
	 * setRotate(90), MSCALE_X is 0 and MSKEW_X is -1, so the result is atan2(-1,0) = -π/2, the
	 * opposite sign of the rotation.
	 */
	public static final double getRotate(Matrix matrix) {
		double result = 0;

		if (matrix == null) {
			return result;
		}

		float v[] = new float[10];

		matrix.getValues(v);

		result = Math.atan2(v[Matrix.MSKEW_X], v[Matrix.MSCALE_X]);

		return result;

	}

	/**
	 * A relative path gets the API base (R.string.server_url) before it, as BaseInvoker does; a
	 * path starting with "http" is returned unchanged.
	 */
	public static String getServerUrl(String path) {
		if (path == null || path.toLowerCase().startsWith("http")) {
			return path;
		}
		String serverUrl;
		// If the string resource can't be read, for example because the application instance isn't
		// available, a fixed base is used instead.
		try {
			serverUrl = BaseApplication.getInstance().getString(R.string.server_url);
		} catch (Throwable e) {
			serverUrl = "http://api.example/api/";
			e.printStackTrace();
		}
		return serverUrl + path;
	}

	/**
	 * Reads the system "status_bar_height" dimen; returns 0 when that resource is not defined.
	 */
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Produces "<name> <version> (Android; Android <release>; <model>; <width>x<height>;
	 * <language>)", with width and height taken from getDisplaySize.
	 */
	public static final String getUserAgent(Context context) {
		String myApplicationName = context.getString(R.string.app_name_for_useragent);
		String myApplicationVersion = getApplicationVersion(context);
		String androidVersion = Build.VERSION.RELEASE;
		String androidModel = Build.MODEL;

		Rect r = getDisplaySize(context);
		String androidScreen = "" + r.width() + "x" + r.height();

		String locale = getLocale();

		String userAgent = "%s %s (Android; Android %s; %s; %s; %s)";
		userAgent = String.format(userAgent, myApplicationName,
				myApplicationVersion, androidVersion, androidModel,
				androidScreen, locale);

		return userAgent;
	}

	/**
	 * Analytics failures are swallowed, so tracking never breaks the caller.
	 */
	public static final void googleActionSend(String category, String action,
											  String label, Context context) {
		try {
			GoogleAnalyticsUtils.getInstance(context).trackEvent(category,
					action, label);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prefixes the transaction id with the device id so ids from different devices stay distinct.
	 * It then sends the transaction, with tax and shipping 0, and the item to analytics. Finally
	 * it reports the raw transaction id and sku to the server; the separate try blocks let the
	 * server report run even if analytics fails.
	 */
	public static final void googleItemSend(Context context,
											String transactionId, String item, String sku, String category,
											Double price, Long quantity, String currencyCode) {
		try {
			SettingsApp settings = new SettingsApp(context);
			String deviceId = settings.getDeviceId();
			String uniqueTransactionId = deviceId + "|" + transactionId;

			GoogleAnalyticsUtils
					.getInstance(context)
					.trackPurchaseTransaction(uniqueTransactionId,
							"In-App Store", price, 0.0d, 0.0d, currencyCode);
			GoogleAnalyticsUtils.getInstance(context).trackPurchaseItem(
					uniqueTransactionId, item, sku, category, price, quantity,
					currencyCode);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		try {
			PurchaseTrackInvoker invoker = new PurchaseTrackInvoker(context, new PurchaseTrackListenr(context));
			invoker.send(transactionId, sku);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Multi-line debug dump of the intent's string form, URI, action and each extra; returns
	 * "Intent is null" for null.
	 */
	public static String intentToString(Intent intent) {
		String res = "Intent is null";
		if (intent != null) {
			StringBuilder sb = new StringBuilder();

			sb.append(" Intent to string :").append(intent.toString())
					.append("\n ");

			sb.append(" Intent to uri :").append(intent.toUri(0)).append("\n ");

			sb.append(" Intent action :").append(intent.getAction())
					.append("\n ");

			sb.append(" Intent Extras :");

			Bundle extras = intent.getExtras();
			if (extras == null) {
				sb.append(" null ");
			} else {
				sb.append(extras.toString());
				for (String key : extras.keySet()) {
					sb.append("\n" + key + " " + extras.get(key));
				}
			}
			sb.append("\n ");
			res = sb.toString();
		}
		return res;
	}

	/**
	 * True when the installed APK's public path does not start with "/data"; false when the
	 * package lookup fails.
	 */
	public static boolean isAppOnSdCard(Context context) {
		boolean result = false;
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		int flags = 0;
		ApplicationInfo ai;
		try {
			PackageInfo pInfo = pm.getPackageInfo(packageName, flags);
			ai = pInfo.applicationInfo;
			if (ai.publicSourceDir.startsWith("/data")) {
				// Installed on Phone
			} else {
				// Installed on SD card!
				result = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}

		return result;
	}

	public static boolean isInstalled(Context context, String application) {
		boolean res = false;
		try {
			Intent share = new Intent(android.content.Intent.ACTION_SEND);
			share.setType("image/*");
			List<ResolveInfo> resInfo = context.getPackageManager()
					.queryIntentActivities(share, 0);
			if (!resInfo.isEmpty()) {
				for (ResolveInfo info : resInfo) {
					Intent targetedShare = new Intent(
							android.content.Intent.ACTION_SEND);
					targetedShare.setType("image/*");
					if (info.activityInfo.packageName.toLowerCase().contains(
							application)
							|| info.activityInfo.name.toLowerCase().contains(
							application)) {
						res = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			Log.v("VM", "Exception while sending image on" + application + " "
					+ e.getMessage());
		}

		return res;
	}

	/**
	 * Number of activities that can handle the intent, or 0 if the query throws.
	 */
	public static int getCompatibilityApps(Context context, Intent intent){
		int res = 0;
		try {
			List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
			res = resInfo.size();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return res;
	}

	public static final boolean isLocaleRu() {
		String language = Locale.getDefault().getLanguage();
		boolean res = "ru".equalsIgnoreCase(language);
		return res;
	}

	/**
	 * Null-safe: with no active network it returns false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	public static boolean isSdCardMounted() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		return sdCardExist;
	}

	/**
	 * Applies only the 2x2 linear part of the matrix, ignoring translation and perspective. With
	 * scale 2 and translate 10, the point (3,4) becomes (6,8), not (16,18).
	 */
	public static float[] mapPoint(Matrix matrix, float x, float y) {
		float v[] = new float[9];
		matrix.getValues(v);
		float x2 = v[Matrix.MSCALE_X] * x + v[Matrix.MSKEW_X] * y;
		float y2 = v[Matrix.MSKEW_Y] * x + v[Matrix.MSCALE_Y] * y;
		return new float[] {x2, y2};
	}

	/**
	 * pts holds interleaved x,y pairs and is overwritten in place. From API 11, Matrix.mapPoints
	 * applies the full transform; before that, each pair goes through mapPoint, which drops
	 * translation.
	 */
	public static void mapPoints(Matrix matrix, float[] pts) {

		if (Build.VERSION.SDK_INT >= 11) {
			matrix.mapPoints(pts);
		} else {
			for (int i = 0; i < pts.length; i += 2) {
				float[] res = Utils.mapPoint(matrix, pts[i], pts[i + 1]);
				pts[i] = res[0];
				pts[i + 1] = res[1];
			}
		}
	}

	/**
	 * Returns the MD5 of the string's default-charset bytes as 32 lowercase hex characters; null
	 * or empty input returns "".
	 */
	public static final String md5(String s) {
		String result = "";

		if (TextUtils.isEmpty(s)) {
			return result;
		}

		try {
			MessageDigest digest = java.security.MessageDigest
					.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// toHexString drops leading zeros, so single digits are padded: byte 0x0A gives
				// "a", which becomes "0a".
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			result = hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Chooses a word form for a count: Russian rules under a "ru" default locale, otherwise
	 * English, where ending2 is never used.
	 */
	public static String numberEnding(int number, String ending0, String ending1, String ending2) {

		String res = isLocaleRu() ? numberEndingRu(number, ending0, ending1, ending2) : numberEndingEn(number, ending0, ending1, ending2);

		return res;
	}

	/**
	 * ending must have at least three elements, in the same order as the other overload.
	 */
	public static String numberEnding(int number, String[] ending) {

		String res = isLocaleRu() ? numberEndingRu(number, ending[0], ending[1], ending[2]) : numberEndingEn(number, ending[0], ending[1], ending[2]);

		return res;
	}

	private static String numberEndingEn(int number, String ending0, String ending1, String ending2){
		String res;
		// Only exactly 1 gives ending0, so 0 and 2 both give ending1.
		res = (number == 1) ? ending0 : ending1;
		return res;
	}


	/**
	 * Worked cases: 1 and 21 give ending0; 3 and 104 give ending1; 10, 11, 25 and 112 give
	 * ending2, because a remainder of 5..20 mod 100 or a last digit of 0 selects ending2.
	 */
	private static String numberEndingRu(int number, String ending0, String ending1, String ending2){
		String res;
		int number100 = number % 100;
		int number10 = number % 10;
		if ((number100 < 5 || number100 > 20) && number10 != 0) {
			if (number10 == 1) {
				res = ending0;
			} else if (number10 >= 2 && number10 <= 4) {
				res = ending1;
			} else if (number10 >= 5 && number10 <= 9) {
				res = ending2;
			} else {
				// Reached only by negative numbers, whose remainders are negative; for example, -3
				// gives ending1.
				res = ending1;
			}
		} else {
			res = ending2;
		}
		return res;
	}

	/**
	 * The chosen image comes back in the caller's onActivityResult with resultCode as the request
	 * code.
	 */
	public static void pickImage(int resultCode, Activity activity) {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		activity.startActivityForResult(photoPickerIntent, resultCode);
	}

	public static final void printBundle(Bundle bundle) {
		if (bundle == null) {
			return;
		}

		for (String key : bundle.keySet()) {
			// Logs each entry at error level under the tag "TAG"; a null bundle is ignored.
			Log.e("TAG", key + " " + bundle.get(key));
		}

	}

	public static int randomInt(int maxValue) {
		// Returns a value from 0 inclusive up to maxValue exclusive; the cast truncates toward
		// zero, so maxValue 0 gives 0.
		return (int) (Math.random() * maxValue);
	}

	public static void removeFile(String path2) {

		try {
			path2 = path2.replace("file://", "");
			File f2 = new File(path2);
			f2.delete();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void resycle(Bitmap bitmap) {
		// The isRecycled guard makes repeated calls harmless.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * Recycles the bitmap behind a BitmapDrawable and detaches the drawable's callback. The
	 * ImageView still holds the drawable, so it must get a new one before it draws again, because
	 * drawing a recycled bitmap throws.
	 */
	public static void resycleView(ImageView imageVew) {
		if (imageVew != null && imageVew.getDrawable() != null
				&& imageVew.getDrawable() instanceof BitmapDrawable) {

			BitmapDrawable drawable = (BitmapDrawable) imageVew.getDrawable();
			Bitmap bitmap = drawable.getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			drawable.setCallback(null);
		}

	}
	public static String saveBitmap(Bitmap bitmap, Context context) {
		File file = Utils.getOutputMediaFileHash("temp+"
				+ System.currentTimeMillis(), context);

		FileOutputStream steam = null;
		try {
			steam = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, steam);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		Utils.closeStream(steam);

		String result = file != null ? "file://" + file.getAbsolutePath()
				: null;

		return result;
	}

	public static String saveBitmapForUndo(Bitmap bitmap, Context context) {
			String result = null;
		File file = Utils.getOutputMediaFileHashForUndo("temp+"
				+ System.currentTimeMillis(), context);



		try {
			FileOutputStream  steam = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, steam);
			Utils.closeStream(steam);
			result = "file://" + file.getAbsolutePath();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Uses the app label as the folder and an md5 of the current time as the file name, as
	 * copyImageToGalleryAsync does.
	 */
	public static File saveImageToGallery(Bitmap image, Context context) {
		String application_name = Utils.getApplicationName(context);
		String file_name = "IMG_"+ Utils.md5(""+System.currentTimeMillis()) + ".jpg";

		return saveImageToGallery(application_name, file_name, image, context);
	}


	/**
	 * Writes a quality-100 JPEG to Pictures/<application_name>/<file_name> and requests a media
	 * scan. Returns null on any failure, so a non-null result means the write finished.
	 */
	public static File saveImageToGallery(String application_name,String file_name, Bitmap image, Context context) {
		String main_folder_name = Environment.DIRECTORY_PICTURES;

		File mediaStorageDir = Environment.getExternalStoragePublicDirectory(main_folder_name);

		File file = new File(mediaStorageDir, application_name + "/" + file_name);

		try {
			FileOutputStream out = null;
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			image.compress(Bitmap.CompressFormat.JPEG, 100, out);
			Utils.closeStream(out);

			MediaScannerConnection.scanFile(context,
					new String[]{file.toString()}, null,
					null);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			file = null;
		} catch (Throwable e) {
			file = null;
			e.printStackTrace();
		}

		return file;
	}

	/**
	 * The message/rfc822 type narrows the chooser to apps that declare it, and passing null leaves
	 * the chooser untitled.
	 */
	public static void sendEmail(String addressee, String subject, String body,
								 Context context) {
		Intent emailIntent = new Intent();
		emailIntent.setAction(Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { addressee });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
		context.startActivity(Intent.createChooser(emailIntent, null));
	}

	/**
	 * Prints the throwable and collects diagnostic strings keyed "context", plus "fragment_<i>"
	 * for each child of EditActivity's centre view. A null throwable returns at once, and any
	 * failure while collecting is printed.
	 */
	public static final void sendExceptionToBugsence(Throwable e,
													 Context context) {
		if (e == null) {
			return;
		}

		try {
			e.printStackTrace();

			if (context != null) {
				Map<String, String> extra = new HashMap<String, String>();
				extra.put("context", context.toString());

				if (context instanceof EditActivity) {
					EditActivity activity = (EditActivity) context;
					FrameLayout container = activity.getCenterView();

					if (container != null) {
						for (int i = 0; i < container.getChildCount(); i++) {
							extra.put("fragment_" + i, container.getChildAt(i)
									.toString());
						}
					}
				}
			}

		} catch (Throwable g) {
			g.printStackTrace();
		}
	}

	/**
	 * Builds one ACTION_SEND intent, pinned by setPackage, for each matching activity, each
	 * carrying the subject, text and image stream. The first becomes the chooser's main intent and
	 * the rest are added as EXTRA_INITIAL_INTENTS. With no match, remove(0) throws, and the
	 * exception is only logged.
	 */
	public static void share(String application, String subject, String msg,
							 Uri imageUri, Context context) {
		try {
			List<Intent> targetedShareIntents = new ArrayList<Intent>();
			Intent share = new Intent(android.content.Intent.ACTION_SEND);
			share.setType("image/*");
			List<ResolveInfo> resInfo = context.getPackageManager()
					.queryIntentActivities(share, 0);
			if (!resInfo.isEmpty()) {
				for (ResolveInfo info : resInfo) {
					Intent targetedShare = new Intent(
							android.content.Intent.ACTION_SEND);
					targetedShare.setType("image/*");
					if (info.activityInfo.packageName.toLowerCase().contains(
							application)
							|| info.activityInfo.name.toLowerCase().contains(
							application)) {
						targetedShare.putExtra(Intent.EXTRA_SUBJECT, subject);
						targetedShare.putExtra(Intent.EXTRA_TEXT, msg);
						targetedShare.putExtra(Intent.EXTRA_STREAM, imageUri);
						targetedShare.setPackage(info.activityInfo.packageName);
						targetedShareIntents.add(targetedShare);
					}
				}
				Intent chooserIntent = Intent.createChooser(
						targetedShareIntents.remove(0),
						context.getString(huhu.cat.meo.R.id.large));

				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,

						targetedShareIntents.toArray(new Parcelable[] {}));

				context.startActivity(chooserIntent);
			}
		} catch (Exception e) {
			Log.v("VM", "Exception while sending image on" + application + " "
					+ e.getMessage());
		}
	}

	public static void showBrowser(String url, Context context) {
		try {
			if(!TextUtils.isEmpty(url)){
				if(!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")){
					url = "http://"+url;
				}
				url = url.substring(0, url.indexOf("://")).toLowerCase() + url.substring(url.indexOf("://"));
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				context.startActivity(i);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the market page for this app's own package.
	 */
	public static final void showMarketPage(Context context) {
		showMarketPage(context.getPackageName(), context);
	}

	public static final void showMarketPage(String pack, Context context) {
		Uri uri = Uri.parse("market://details?id=" + pack);
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			context.startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, huhu.cat.meo.R.id.spacer, Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Cosine of the angle between two 2D vectors: dot product over the product of lengths. (1,0)
	 * and (1,1) give 1/1/√2 ≈ 0.707. A zero-length vector yields NaN or infinity instead of an
	 * exception.
	 */
	public static double vectorAngleCos(double[] vectA, double[] vectB) {
		double res = 0;

		double multyAB = vectorMultiply(vectA, vectB);
		double lengthA = vectorLength(vectA);
		double lengthB = vectorLength(vectB);

		res = multyAB / lengthA / lengthB;

		return res;
	}

	/**
	 * Only the first two components are read, here and in the other vector helpers.
	 */
	public static double vectorLength(double[] vect) {
		double res = Math.sqrt(vect[0] * vect[0] + vect[1] * vect[1]);
		return res;
	}

	public static double[] vectorMultiply(double[] vectA, double coef) {
		double[] vectRes = new double[] { vectA[0] * coef, vectA[1] * coef };
		return vectRes;
	}

	/**
	 * Dot product: (1,2)·(3,4) = 11.
	 */
	public static double vectorMultiply(double[] vectA, double[] vectB) {
		double res = vectA[0] * vectB[0] + vectA[1] * vectB[1];
		return res;
	}

	public static double[] vectorNegative(double[] vectA) {
		double[] vectRes = new double[] { -vectA[0], -vectA[1]};
		return vectRes;
	}

	/**
	 * Unit vector: (3,4) has length 5 and gives (0.6,0.8); a zero vector gives NaN components.
	 */
	public static double[] vectorNormal(double[] vectA) {
		double lenght = vectorLength(vectA);
		double[] vectRes = new double[] { vectA[0]/lenght, vectA[1]/lenght};
		return vectRes;
	}

	/**
	 * Component-wise vectA minus vectB: (5,3)-(1,1) = (4,2).
	 */
	public static double[] vectorSubtraction(double[] vectA, double[] vectB) {
		double[] vectRes = new double[] { vectA[0] - vectB[0],
				vectA[1] - vectB[1] };
		return vectRes;
	}

	public static double[] vectorSum(double[] vectA, double[] vectB) {
		double[] vectRes = new double[] { vectA[0] + vectB[0],
				vectA[1] + vectB[1] };
		return vectRes;
	}
}
