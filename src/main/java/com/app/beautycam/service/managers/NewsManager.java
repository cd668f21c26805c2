/*
 * Opens a news page from the server when its id is newer than the one stored locally. The stored
 * id doubles as an enabled flag: a negative value is set to 0 without a request, so the first
 * check does nothing and later checks fetch news.
 */
package com.app.beautycam.service.managers;

import android.content.Context;
import android.text.TextUtils;

import com.app.beautycam.service.invokers.ApiListener;
import com.app.beautycam.service.invokers.NewsInvoker;
import com.app.beautycam.ui.shop.about.WebActivity;
import com.app.beautycam.utils.SettingsApp;

public class NewsManager {
	
	public void checkNews(Context context) {
		checkNews(context, false);
	}
	
	public void checkNews(final Context context, final boolean isNewTask) {
		SettingsApp settings = new SettingsApp(context);
		
		final int idLocal = settings.getNewsId();
		
		if(idLocal < 0) {
			settings.setNewsId(0);
		} else {
			NewsInvoker invoker = new NewsInvoker(context, new ApiListener<NewsInvoker.Responce>() {

				@Override
				public void onDataLoad(NewsInvoker.Responce data, Throwable error) {
					// A response is used only with no error, a non-null id and a non-empty url.
					if(error == null && data != null && data.getId() != null && !TextUtils.isEmpty(data.getUrl())) {
						int idServer = data.getId();
						String url = data.getUrl();
						
						SettingsApp settings = new SettingsApp(context);
						
						// The local id is read again inside the callback because another check may
						// have stored a newer id while this request was running; this stops the
						// same news from opening twice.
						int idLocal = settings.getNewsId();
						
						// For example, stored 3 and server 5 stores 5 and opens the url, while
						// server 3 or lower does nothing.
						if(idLocal < idServer) {
							settings.setNewsId(idServer);
							
							// isNewTask only picks which WebActivity entry point opens the url.
							if(isNewTask) {
								WebActivity.showNewTask(context, url);
							} else {
								WebActivity.show(context, url);	
							}
						}
					}
					
				}
				
			});
			
			invoker.getNews();
		}
	}

}
