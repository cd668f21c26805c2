/*
 * Asks the server for the latest app version and, when it is newer than the installed one and the
 * home screen is active, offers an update through a dialog. Every other path except a failed
 * request runs the news check instead, so news is skipped only when the dialog is shown or the
 * request fails.
 */
package com.app.beautycam.service.managers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.app.beautycam.service.invokers.ApiListener;
import com.app.beautycam.service.invokers.VersionInvoker;
import com.app.beautycam.service.model.VersionUpdate;
import com.app.beautycam.ui.HomeActivity;
import com.app.beautycam.utils.SettingsApp;
import com.app.beautycam.utils.Utils;

import huhu.cat.meo.R;

/**
 * Проверяет наличие новой версии
 */
public class VersionUpdateManager {
	
	private static final String KEY_LAST_TIME_OF_SHOW_VERSION_UPDATE_DIALOG = "KEY_LAST_TIME_OF_SHOW_VERSION_UPDATE_DIALOG";
	/**
	 * Minimum time between dialogs in milliseconds; at 0 the early return only happens when the
	 * stored time is later than the current clock.
	 */
	private static final int DIALOG_SHOW_PERIOD = 0;

	public void checkForUpdate(final Context context) {

		SettingsApp sett = new SettingsApp(context);
		// The first check reads 0 here, so the difference is the current time.
		long lastShowTime = sett.getLong(KEY_LAST_TIME_OF_SHOW_VERSION_UPDATE_DIALOG, 0);
		long currentTime = System.currentTimeMillis();
		long dif = currentTime - lastShowTime;
		if (dif < DIALOG_SHOW_PERIOD) {
			// не пришло время показывать диалог
			new NewsManager().checkNews(context); // проверка новостей не должна пропадать
			return;
		}

		final VersionInvoker inv = new VersionInvoker(context, new ApiListener<VersionUpdate>() {
			
			@Override
			public void onDataLoad(VersionUpdate result, Throwable caught) {
				// A failed request returns without a news check.
				if (caught != null) {
					return;
				}

				if (result == null) {
					new NewsManager().checkNews(context); // проверка новостей не должна пропадать
					return;
				}

				String versionServer = result.getVersion();
				String versionLocal = Utils.getApplicationVersion(context);
				// A negative result means the local version is older; with equal versions or any
				// unparsable input the result is 0 and news is checked.
				int retval = new VersionComparator().compare(versionLocal, versionServer);
				if (retval < 0) {
					// Only an active HomeActivity can show the dialog; any other context falls
					// back to the news check.
					if (context instanceof HomeActivity && ((HomeActivity)context).isActive()) {
						// местная версия младше серверной
						showUpdateDialog(context);

						SettingsApp sett = new SettingsApp(context);
						// Stored only after the dialog is shown, so the period counts from the
						// last dialog.
						sett.setLong(KEY_LAST_TIME_OF_SHOW_VERSION_UPDATE_DIALOG, System.currentTimeMillis());
						
					} else{
						new NewsManager().checkNews(context); // проверка новостей не должна пропадать
					}
				}else{
					new NewsManager().checkNews(context); // проверка новостей не должна пропадать
				}
			}
		});
		
		inv.getVersion();
	}
	
	/**
	 * Показать диалог, предлагающий обновиться
	 */
	private void showUpdateDialog(final Context context) {
		// The positive button opens the store page and closes the dialog; the neutral button only
		// closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.id.split_action_bar);
		builder.setMessage(R.id.small);
		builder.setPositiveButton(R.id.showHome, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   Utils.showMarketPage(context);
	               dialog.cancel();
	           }
	       });
		builder.setNeutralButton(R.id.showTitle, new SimpleDialogClickListener());
		builder.show();		
	}

	
	/**
	 * Used by the neutral button; it only closes the dialog.
	 */
	private final class SimpleDialogClickListener implements DialogInterface.OnClickListener {
		
		@Override
		public void onClick(DialogInterface dialog, int id) {
			dialog.cancel();
		}		
	}
}
