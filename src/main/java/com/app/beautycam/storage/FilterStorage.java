/*
 * Manages the filter packs stored on the device: each pack's files sit in a Filters folder on
 * external storage, and the list of installed packs is kept through SettingsApp. saveBundle walks
 * the packs of a shop item and for each one either reuses the stored copy or downloads its zip
 * over HTTP, extracts it into the Filters folder, parses the pack json with Gson and puts the new
 * FilterPack first in the stored list. install does the same for a local archive that may hold
 * several packs. Before any extraction, checkZipEntries checks where each entry would land. The
 * instance holds the progress Listener and the volatile cancel flag that these steps check between
 * stages.
 */
package com.app.beautycam.storage;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.app.beautycam.BaseApplication;
import com.app.beautycam.service.managers.PurchaseManager;
import com.app.beautycam.service.model.FilterPacks;
import com.app.beautycam.service.model.ShopPack;
import com.app.beautycam.service.model.UpgradeBannerModel;
import com.app.beautycam.storage.model.Effect;
import com.app.beautycam.storage.model.Filter;
import com.app.beautycam.storage.model.FilterPack;
import com.app.beautycam.ui.shop.ShopItemModel;
import com.app.beautycam.utils.SettingsApp;
import com.app.beautycam.utils.Utils;
import com.app.camlycore.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.utils.L;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * TODO this class is not thread safe. Maybe need to use file lock and other thread synchronisation objects or just synchronized methods
 * 
 */
public class FilterStorage implements StorageInstallable {

	/**
	 * Progress callbacks for saveBundle; numPack is the zero-based position of the pack within the
	 * item being saved.
	 */
	public static interface Listener {

		/**
		 * Fraction from 0 to 1 of the current archive downloaded; only sent while Content-Length
		 * is known, plus a final 1 after each finished download.
		 */
		public void onDownload(double percent);

		public void onFinish();

		/**
		 * Receives the number of packs about to be processed, once, before the first onStart.
		 */
		public void onInit(int soFar);

		/**
		 * Sent before each pack is checked, even when that pack is then skipped or only updated.
		 */
		public void onStart(int numPack);

		/**
		 * Sent after a downloaded pack has been written to settings; not sent for packs reused
		 * from storage.
		 */
		public void onStore(int numPack);

		/**
		 * Sent after the archive of pack numPack has been extracted.
		 */
		public void onUnZip(int numPack);
	}

	/**
	 * Set by cancelForce and checked once per read buffer in downloadFilterFile, between the
	 * stages of saveBundle and once per pack in install; nothing shown clears it.
	 */
	private volatile boolean isCanceled;
	private Listener listener;

	/**
	 * Resolves a name inside the filters folder; with an empty name the result is that folder
	 * itself, which is how saveBundle and install get the extraction directory.
	 */
	public static File getFilterFile(String filterName, Context context) {
		// Find the dir to save filter to
		File filterDir = getFiltersFolder(context);
		// The folder can be null when it could not be created, so the download cache directory is
		// used instead.
		if (filterDir == null) {
			filterDir = Environment.getDownloadCacheDirectory();
		}

		File file = null;
		if (filterDir != null) {
			file = new File(filterDir.getAbsolutePath() + File.separator + filterName);
		} else {
			L.w("Unable to get filter storage directory");
		}
		return file;
	}

	/**
	 * Loads the stored packs and makes every pack free at a zero USD price when all products are
	 * free or that pack's system name has been purchased.
	 */
	public static List<com.app.beautycam.storage.model.FilterPack> getFilterPaks(Context context) {
		SettingsApp settingsApp = new SettingsApp(context);
		List<com.app.beautycam.storage.model.FilterPack> filterPacks = settingsApp.getFilterPacks();
		boolean allFree = settingsApp.isAllFree();
		// Either setting is enough to treat everything as free.
		if (settingsApp.isProductsFree()) {
			allFree = true;
		}
		// mark packs as free when everything is free or the pack was purchased
		if (filterPacks != null && filterPacks.size() > 0) {
			PurchaseManager purchaseManager = new PurchaseManager(context);
			for (FilterPack filterPack : filterPacks) {
				// Packs neither purchased nor covered by the all-free settings keep their stored
				// price and flags.
				if (!allFree && !purchaseManager.isPurchased(filterPack.getSystemName())) {
					continue;
				}
				filterPack.setFree(true);
				filterPack.setForShare(false);
				filterPack.setTryPack(false);
				filterPack.setPrice("0");
				filterPack.setPriceCurrencyCode("USD");
				filterPack.setPriceValue(0.0);
			}
		}
		return filterPacks;
	}

	/**
	 * Builds Android/data/<package>/Filters under external storage, creating it on first use;
	 * returns null only when mkdirs fails.
	 */
	private static File getFiltersFolder(Context context) {
		File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
		File appCacheDir = new File(new File(dataDir, context.getPackageName()), "Filters");
		// The .nomedia file is only attempted when the folder is newly created; failing to make it
		// is logged and does not stop the folder from being used.
		if (!appCacheDir.exists()) {
			if (!appCacheDir.mkdirs()) {
				L.w("Unable to create external cache directory");
				return null;
			}
			try {
				new File(appCacheDir, ".nomedia").createNewFile();
			} catch (IOException e) {
				L.i("Can't create \".nomedia\" file in application external cache directory");
			}
		}
		return appCacheDir;
	}
	
	/**
	 * Returns the first stored pack whose id matches filterId ignoring case, or null for an empty
	 * id or no match.
	 */
	public static FilterPack isFilterExist(String filterId, Context context){
		if(!TextUtils.isEmpty(filterId)){
			SettingsApp settingsApp = new SettingsApp(context);
			List<FilterPack> oldFilterPacks = settingsApp.getFilterPacks();
			for(FilterPack filterPack : oldFilterPacks){
				if(filterPack.getId().equalsIgnoreCase(filterId)){
					return filterPack;
				}
			}
		}
		return null;
	}

	/**
	 * Clears only the stored list; the extracted files stay in the filters folder.
	 */
	public static void removeAllFilters(Context context) {
		SettingsApp settingsApp = new SettingsApp(context);
		List<FilterPack> newFilterPacks = new ArrayList<FilterPack>();
		settingsApp.setFilterPacks(newFilterPacks);
	}

	/**
	 * reset isCanceled = false manualy if not required canceling anymore
	 */
	public void cancelForce() {
		// The flag stays set, so every later download, saveBundle or install on this instance
		// stops early until it is reset.
		isCanceled = true;
	}

	/**
	 * Creates Filter for json
	 * 
	 * @param filterPackFilter
	 * @return
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private Filter createFilter(ShopPack.FilterPack filterPackFilter, Context context) throws ClientProtocolException, FileNotFoundException,
			IOException {
		// Copies the name and each non-null effect of a parsed json filter into the storage model;
		// null effects are dropped, so the effect count can be lower than in the json.
		Filter filter = new Filter();
		filter.setName(filterPackFilter.getName());
		for (ShopPack.Effect effect : filterPackFilter.getEffects()) {
			if (effect != null) {
				Effect newEffect = new Effect();
				newEffect.setAcv(effect.getAcv());
				newEffect.setLayer(effect.getLayer());
				newEffect.setMode(effect.getMode());
				newEffect.setType(effect.getType());
				newEffect.setValue(effect.getValue());
				newEffect.setRotatable(effect.getRotatable());
				filter.getEffects().add(newEffect);
			}
		}
		return filter;
	}

	/**
	 * Downloads imageUrl into the file at destination, reporting progress to the listener. Non-200
	 * responses throw IOException. On cancel it returns normally, and the partially written file
	 * stays in place.
	 */
	private void downloadFilterFile(String imageUrl, String destination, Context context) throws ClientProtocolException, FileNotFoundException,
			IOException {

		// remove archive if exist
		File file = new File(destination);
		// Any older archive at the same path is deleted so the new download starts from an empty
		// file.
		if (file.exists()) {
			file.delete();
		}

		String appName = context.getString(R.string.app_name_for_useragent);

		String version = Utils.getApplicationVersion(context);

		String release = Build.VERSION.RELEASE;
		String model = Build.MODEL;
		Rect rect = Utils.getDisplaySize(context);
		String size = rect.width() + "x" + rect.height();
		String locale = Utils.getLocale();

		// The user agent reads like "<app> <version> (Android; Android <release>; <model>;
		// <width>x<height>; <locale>)".
		String str = "%s %s (Android; Android %s; %s; %s; %s)";

		str = String.format(str, appName, version, release, model, size, locale);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpRequest = new HttpGet(imageUrl);
		httpRequest.getParams().setParameter("http.useragent", str);
		httpRequest.addHeader("Accept-Language", Locale.getDefault().getLanguage());
		httpRequest.addHeader("X-App-Id", "2");
		httpRequest.addHeader("X-App-Version", version);
		httpRequest.addHeader("X-App-Language", locale);
		httpRequest.addHeader("uid", new SettingsApp(context).getDeviceId());
		HttpResponse response = httpClient.execute(httpRequest);

		// check the status code
		final StatusLine statusLine = response.getStatusLine();
		final int statusCode = statusLine.getStatusCode();
		// Only 200 is accepted; redirects or other success codes also end in the IOException.
		if (statusCode != 200) {
			throw new IOException("response code: " + statusCode + " reason:" + statusLine.getReasonPhrase());
		}

		HttpEntity entity = response.getEntity();
		InputStream in = null;
		BufferedOutputStream bout = null;

		try {
			Header[] contentLengthHeader = response.getHeaders("Content-Length");

			// A missing Content-Length gives 0, which turns off progress reporting; a non-numeric
			// value throws NumberFormatException, which the IOException handler below does not
			// catch.
			int size2 = contentLengthHeader.length > 0 ? Integer.parseInt(contentLengthHeader[0].getValue()) : 0;

			int bytesRead = -1;
			int total = 0;

			if (entity != null) {
				// get the input stream
				in = entity.getContent();
				byte[] buf = new byte[1024];
				bout = new BufferedOutputStream(new FileOutputStream(destination));
				while ((bytesRead = in.read(buf)) > 0) {
					bout.write(buf, 0, bytesRead);
					total += bytesRead;
					// Progress is total over size2; for example, 512 bytes of 2048 gives 0.25.
					// Exceptions from the listener are printed and swallowed so a failing listener
					// cannot abort the download.
					if (listener != null && size2 > 0) {
						try {
							listener.onDownload(1.0 * total / size2);
						} catch (Throwable e) {
							e.printStackTrace();
						}

					}
					// Checked after each buffer is written, so a cancel stops the download within
					// one 1024-byte read.
					if (isCanceled) {
						try {
							bout.flush();
							bout.close();
							in.close();
						} catch (Throwable e) {
							e.printStackTrace();
						}

						return;
					}
				}

				try {
					bout.flush();
					bout.close();
					in.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}

			}

		} catch (IOException e) {
			// On an I/O failure both streams are closed and the partial file is removed before the
			// exception is passed on to saveBundle.
			Utils.closeStream(bout);
			Utils.closeStream(in);
			Utils.removeFile(destination);
			throw e;
		}
	}

	/**
	 * possible modes try, buy
	 * 
	 * @param isTryPack
	 * @param isBuyPack
	 * @return
	 */
	private String getDownloadMode(boolean isTryPack, boolean isBuyPack) {
		// When both flags are set, buy wins; when neither is set, the result is null and
		// saveBundle leaves the URL unchanged.
		String mode = null;

		if (isTryPack) {
			mode = "try";
		}

		if (isBuyPack) {
			mode = "buy";
		}

		return mode;
	}

	/**
	 * Password for an encrypted pack archive: Utils.md5 over the pack id wrapped in fixed text, so
	 * the same id always gives the same password.
	 */
	public String getZipPassword(String packTemplate) {
		String password = "pack" + packTemplate + "cml7";
		return Utils.md5(password);
	}

	/**
	 * Installs the filter packs of the upgrade bundle's all-packs archive the way saveBundle
	 * installs one pack. The archive is a plain (unencrypted) zip holding, for each pack, its
	 * pack.&lt;id&gt;.json and the files that json names (cover, acv and layer files), all at the
	 * top level; the id is the id of a filter product of the stored upgrade model. Everything is
	 * unzipped into the Filters folder, and each pack that a filter product of the model names is
	 * stored as owned (free, no try or share lock) under its product's system name; packs the
	 * model does not name (e.g. products removed as newer than the bundle's purchase) are not
	 * stored. False when the archive, one of its entries or a pack json is damaged, or on cancel;
	 * packs stored before that stay.
	 */
	@Override
	public boolean install(Uri uri, StorageInstallListener listener) {
		// Uses the application context, so install can run without a caller's Context.
		Context context = BaseApplication.getInstance();
		List<String> packIds = new ArrayList<String>();
		try {
			// Any exception while opening, checking or extracting the archive makes install return
			// false before anything is stored.
			ZipFile zipFile = new ZipFile(new File(uri.getPath()));
			if (!zipFile.isValidZipFile()) {
				return false;
			}
			// Entries are checked against the filters folder before extraction, so a single entry
			// resolving outside it stops the whole archive.
			String destination = getFilterFile("", context).toString();// need DIR
			checkZipEntries(zipFile, destination);
			for (Object header : zipFile.getFileHeaders()) {
				String name = ((FileHeader) header).getFileName();
				// Only top-level names such as "pack.12.json" count, giving id "12"; the length
				// check skips "pack..json", whose id would be empty.
				if (name.startsWith("pack.") && name.endsWith(".json") && name.length() > "pack..json".length()) {
					packIds.add(name.substring("pack.".length(), name.length() - ".json".length()));
				}
			}
			// Files are extracted before any pack is stored, so a later failure can leave
			// extracted files without a stored pack.
			zipFile.extractAll(destination);
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}

		// Product ids from the stored upgrade model decide which extracted packs get stored.
		UpgradeBannerModel model = new SettingsApp(context).getUpgradeBannerModel();
		for (String packId : packIds) {
			if (isCanceled) {
				return false;
			}
			UpgradeBannerModel.Product product = getFilterProduct(model, packId);
			// Packs without a matching filter product stay extracted on disk but are not added to
			// the list.
			if (product == null) {
				continue;
			}
			// Created before parsing so that a failure callback still carries the pack id when the
			// json cannot be read.
			com.app.beautycam.service.model.Filter filter = new com.app.beautycam.service.model.Filter(packId, null);
			try {
				FileReader reader = new FileReader(getFilterFile("pack." + packId + ".json", context));
				ShopPack shopPack;
				try {
					shopPack = new Gson().fromJson(reader, ShopPack.class);
				} finally {
					reader.close();
				}
				filter = new com.app.beautycam.service.model.Filter(packId, shopPack.getName());
				if (listener != null) {
					listener.onFilterInstall(filter);
				}

				FilterPack filterPack = new FilterPack();
				filterPack.setId(packId);
				filterPack.setSystemName(product.getSystem_name());
				filterPack.setTryPack(false);
				filterPack.setForShare(false);
				filterPack.setFree(true);
				filterPack.setPrice("");
				filterPack.setCoverUrl(shopPack.getCoverUrl());
				filterPack.setName(shopPack.getName());
				// Colors are stored with a leading # added to the json values, as in saveBundle.
				filterPack.setRibbonColor("#" + shopPack.getRibbonColor());
				filterPack.setRibbonCornersColor("#" + shopPack.getRibbonCornersColor());
				for (ShopPack.FilterPack filterPackFilter : shopPack.getPacks()) {
					if (filterPackFilter != null) {
						filterPack.getFilters().add(createFilter(filterPackFilter, context));
					}
				}

				// Replaces a stored pack with the same id (a try or share copy) and puts the
				// owned one first, as saveBundle does.
				SettingsApp settingsApp = new SettingsApp(context);
				List<FilterPack> oldFilterPacks = settingsApp.getFilterPacks();
				for (int i = 0; i < oldFilterPacks.size(); i++) {
					if (packId.equalsIgnoreCase(oldFilterPacks.get(i).getId())) {
						oldFilterPacks.remove(i);
						i--;
					}
				}
				oldFilterPacks.add(0, filterPack);
				settingsApp.setFilterPacks(oldFilterPacks);
			} catch (Throwable e) {
				e.printStackTrace();
				if (listener != null) {
					listener.onFilterInstallFinish(filter, e);
				}
				// The first failing pack stops the loop; packs stored earlier in this call remain
				// stored.
				return false;
			}
			if (listener != null) {
				listener.onFilterInstallFinish(filter, null);
			}
		}
		return true;
	}

	/**
	 * The model's filter product whose id is packId; null without one.
	 */
	private static UpgradeBannerModel.Product getFilterProduct(UpgradeBannerModel model, String packId) {
		// Null products, non-filter products and products without an id are skipped; the
		// comparison converts the id to a string and ignores case.
		if (model != null && model.getProducts() != null) {
			for (UpgradeBannerModel.Product product : model.getProducts()) {
				if (product != null && product.isTypeFilter() && product.getId() != null
						&& packId.equalsIgnoreCase(product.getId().toString())) {
					return product;
				}
			}
		}
		return null;
	}

	/**
	 * @param itemModel
	 * @param context
	 * @throws ZipException
	 * @throws IOException
	 * @throws FileNotFoundException
	 * @throws ClientProtocolException
	 */
	public void saveBundle(ShopItemModel itemModel, Context context, boolean isTryPack, boolean isBuyPack, String orderId)
			throws ClientProtocolException, FileNotFoundException, IOException, ZipException {

		// A null item or pack list does nothing, not even onInit.
		if (itemModel != null && itemModel.getPacks() != null) {

			if (listener != null) {
				listener.onInit(itemModel.getPacks().size());
			}
			// Starts at -1 so the first onStart gets 0; unZip and store callbacks reuse that same
			// index.
			int numPack = -1;
			for (FilterPacks.Pack innerNack : itemModel.getPacks()) {
				if (isCanceled) {
					return;
				}

				if (listener != null) {
					listener.onStart(++numPack);
				}

				// check if try or buy pack already download and no need in
				// re-download once again
				FilterPack filterPack = isFilterExist(innerNack.getId(), context);
				// A stored pack that is free and neither try nor share is owned already, so
				// nothing is downloaded.
				if (filterPack != null && filterPack.isFree() && !filterPack.isTryPack() && !filterPack.isForShare()) {
					//already exist
				}else{
					// A stored try or share copy that is now being bought or received as free is
					// unlocked in place without a new download; for a try request the pack is
					// downloaded again.
					if(filterPack != null && !isTryPack){
						filterPack.setFree(true);
						filterPack.setTryPack(false);
						SettingsApp settingsApp = new SettingsApp(context);
						settingsApp.updateFilterPack(filterPack);
					}else{
						
					
				
				
							// Cancel is checked before each stage (download, unzip, store), so a
							// cancel between stages leaves the earlier stages' files on disk.
							if (isCanceled)
								return;
				
							// 1) download archive
							String imageUrl = innerNack.getBinaryUrl();
							String destination = getFilterFile("archiv_" + innerNack.getId() + ".zip", context).getAbsolutePath();
				
							// For example, a buy with order id 77 appends "&mode=buy&oid=77";
							// imageUrl is expected to carry a query already, since only & is
							// added.
							String mode = getDownloadMode(isTryPack, isBuyPack);
							if (!TextUtils.isEmpty(mode)) {
								imageUrl += "&mode=" + mode;
								if (isBuyPack && !TextUtils.isEmpty(orderId)) {
									imageUrl += "&oid=" + orderId;
								}
							}
				
							// Throws on HTTP or I/O failure, ending the whole bundle; packs stored
							// before this one stay.
							downloadFilterFile(imageUrl, destination, context);
				
							if (listener != null) {
								listener.onDownload(1);
							}
				
							// 2) unzip archive
							if (isCanceled)
								return;
				
							String password = getZipPassword(innerNack.getId());
							ZipFile zipFile = new ZipFile(destination);
							// A password is only set on encrypted archives; plain ones are
							// extracted as they are.
							if (zipFile.isEncrypted()) {
								zipFile.setPassword(password);
							}
				
							destination = getFilterFile("", context).toString();// need DIR
				
							// Every entry must resolve inside the filters folder before anything
							// is extracted.
							checkZipEntries(zipFile, destination);
							zipFile.extractAll(destination);
				
							if (listener != null) {
								listener.onUnZip(numPack);
							}
							// 3) store
				
							// if file was dolwonloaded store new pack in settings
							if (isCanceled)
								return;
				
							String filterSimpleId = innerNack.getId();
				
							// get pack from path
							File filterFile = getFilterFile("pack." + filterSimpleId + ".json", context);
							Gson gsonObj = new Gson();
							FileReader filterReader = new FileReader(filterFile);
							ShopPack filterPackPack;
							try {
								filterPackPack = gsonObj.fromJson(filterReader, ShopPack.class);
							} finally {
								filterReader.close();
							}
				
							filterPack = new FilterPack();
				
							// fill new filter pack object
				
							filterPack.setId(innerNack.getId());
				
							filterPack.setTryPack(isTryPack);
							
							filterPack.setForShare(itemModel.isForShare());
				
							filterPack.setPrice(itemModel.getPrice());
							
							// Free unless this is a pure try, for example isTryPack true,
							// isBuyPack false and getIsFree null gives false, while any non-try
							// save gives true.
							filterPack.setFree((itemModel.getIsFree() == null ? false : itemModel.getIsFree()) || (!isTryPack || isBuyPack));
				
							filterPack.setCoverUrl(filterPackPack.getCoverUrl());
							filterPack.setName(filterPackPack.getName());
							filterPack.setRibbonColor("#" + filterPackPack.getRibbonColor());
							filterPack.setRibbonCornersColor("#" + filterPackPack.getRibbonCornersColor());
							filterPack.setSystemName(innerNack.getSystemName());
				
							for (ShopPack.FilterPack filterPackFilter : filterPackPack.getPacks()) {
								if (filterPackFilter != null) {
									Filter filter = createFilter(filterPackFilter, context);
									filterPack.getFilters().add(filter);
								}
							}
							
							SettingsApp settingsApp = new SettingsApp(context);
				
							List<FilterPack> oldFilterPacks = settingsApp.getFilterPacks();
				
							// remove packs that have the same id as recieved one
							for (int i = 0; i < oldFilterPacks.size(); i++) {
								FilterPack filter = oldFilterPacks.get(i);
								if (filter.getId().equalsIgnoreCase(filterPack.getId())) {
									oldFilterPacks.remove(i);
									i--;
								}
							}
				
							// The newest pack goes first in the stored list.
							oldFilterPacks.add(0, filterPack);
				
							// store new packs
							settingsApp.setFilterPacks(oldFilterPacks);
				
							// Only try downloads send the "filterspack" analytics event.
							if (isTryPack) {
								Utils.googleActionSend("filterspack", "try", "", context);
							}
							if (listener != null) {
								listener.onStore(numPack);
							}
						}
					}
			}

		}

	}

	public FilterPack saveFilter(ShopPack shopPack, ShopItemModel itemModel, Context context, boolean isTryPack)
			throws ClientProtocolException, FileNotFoundException, IOException {
		
		boolean isForShare = itemModel.isForShare();
		
		for(FilterPacks.Pack innerNack : itemModel.getPacks()){
			
		}
		
		return null;
		
	}

	/**
	 * One listener per instance, used by saveBundle and the download; null turns off callbacks.
	 */
	public void setListener(Listener itemFrg) {
		this.listener = itemFrg;
	}

	/**
	 * Throws ZipException when any entry's canonical path falls outside destination, so extraction
	 * is refused for the whole archive.
	 */
	private static void checkZipEntries(ZipFile zipFile, String destination) throws ZipException, IOException {
		// Canonical paths resolve ".." and links, so a name like "../x" is compared by where it
		// really lands; the trailing separator stops a sibling such as "Filters2" from matching.
		String basePath = new File(destination).getCanonicalPath() + File.separator;
		for (Object header : zipFile.getFileHeaders()) {
			String name = ((FileHeader) header).getFileName();
			String entryPath = new File(destination, name).getCanonicalPath();
			// The second test lets through an entry that resolves to the folder itself.
			if (!entryPath.startsWith(basePath) && !(entryPath + File.separator).equals(basePath)) {
				throw new ZipException("zip entry outside target directory: " + name);
			}
		}
	}

}
