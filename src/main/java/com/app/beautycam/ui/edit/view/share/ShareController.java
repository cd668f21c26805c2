/*
 * A sharing panel laid over the edit screen. show() inflates the layout, hides the buttons for
 * networks with no matching app, and adds the panel to the activity's center view. Each button
 * starts one background task that writes the activity's bitmap. The task then either saves it to
 * the gallery with a notification, or hands it to a chooser that is filtered to one named app or
 * left general. The three task fields are the shared busy state: while any of them is non-null,
 * new tasks are refused and the press scaling is suppressed. close() cancels the tasks and
 * restores the activity's back and share buttons.
 */
package com.app.beautycam.ui.edit.view.share;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.app.beautycam.service.managers.UpgradeBannerManager;
import com.app.beautycam.service.model.Config;
import com.app.beautycam.ui.edit.EditActivity;
import com.app.beautycam.utils.SettingsApp;
import com.app.beautycam.utils.Utils;
import com.app.beautycam.utils.view.SimpleOnTouchListener;
import com.app.camlycore.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Building it does not inflate anything; show() must be called before the view fields below are
 * usable.
 */
public class ShareController extends FrameLayout implements View.OnClickListener {

	private EditActivity activity;
	private View viewBase;
	private View twitterView;
	private View facebookView;
	private View instagramView;
	private View otherView;
	private View saveView;
	private View cancelView;

	private View facebookWaiter;
	private View twitterWaiter;
	private View instagramWaiter;
	private View saveWaiter;
	private View otherWaiter;
	private View twitterText;
	private View facebookText;
	private View instagramText;
	private View saveText;
	private View otherText;

	/**
	 * Each task field is assigned when its task is created and reset to null at the start of its
	 * onPostExecute; isSameTaskExecute treats any non-null field as a task in progress.
	 */
	private AsyncTask<Void, Void, String> shareByNameAsyncTask;
	private AsyncTask<Void, Void, File> saveAsyncTask;
	private AsyncTask<Void, Void, String> otherAsyncTask;
	
	UpgradeBannerManager upgradeBannerManager = null;
	
	/**
	 * Created on the first save completion, which runs on the UI thread, so posted runnables also
	 * run there.
	 */
	private Handler handler;
	
	public ShareController(EditActivity activity) {
		super(activity);
		this.activity = activity;
		this.upgradeBannerManager = activity.getUpgradeBannerManager();
	}

	/**
	 * cancel(true) lets a running doInBackground be interrupted as well as keeping a pending one
	 * from starting.
	 */
	private void cancelAllAsyncTasts() {
		if (saveAsyncTask != null) {
			saveAsyncTask.cancel(true);
		}
		if (otherAsyncTask != null) {
			otherAsyncTask.cancel(true);
		}
		if (shareByNameAsyncTask != null) {
			shareByNameAsyncTask.cancel(true);
		}
	}

	/**
	 * Undoes show(): the activity's back and share buttons, hidden when the panel opened, are made
	 * visible again after the panel is removed.
	 */
	private void close() {
		cancelAllAsyncTasts();
		activity.getCenterView().removeView(this);
		activity.setBackAndShareVisibility(View.VISIBLE);
	}

	/**
	 * Only ACTION_DOWN of the back key closes the panel; every other event goes to the normal
	 * dispatch. The panel receives keys because init() requests focus.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				close();
				handled = true;
				break;
			}
		}
		return handled || super.dispatchKeyEvent(event);
	}

	/**
	 * INVISIBLE rather than GONE keeps each spinner's space, so the button layout does not shift
	 * when one appears.
	 */
	private void hideAllWaiters() {
		otherWaiter.setVisibility(View.INVISIBLE);
		saveWaiter.setVisibility(View.INVISIBLE);
		instagramWaiter.setVisibility(View.INVISIBLE);
		twitterWaiter.setVisibility(View.INVISIBLE);
		facebookWaiter.setVisibility(View.INVISIBLE);
	}
	
	private void hideNotInstalldeViews(){
		boolean facebookInstalled=false;
		boolean twitterInstalled=false;
		boolean instagramInstalled=false;
		 try{
			 
              Intent share = new Intent(android.content.Intent.ACTION_SEND);
              share.setType("image/*");

              List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(share, 0);
              if(!resInfo.isEmpty()){
                  for (ResolveInfo info : resInfo) {
                    if(isInfoContains(info,"facebook")){
                    	facebookInstalled=true;
                    }
                    if(isInfoContains(info,"instagram")){
                    	instagramInstalled=true;
                    }
                    if(isInfoContains(info,"twitter")){
                    	twitterInstalled=true;
                    }
                  }
              }
			 
              instagramView.setVisibility(instagramInstalled?View.VISIBLE:View.GONE);
              twitterView.setVisibility(twitterInstalled?View.VISIBLE:View.GONE);
              facebookView.setVisibility(facebookInstalled?View.VISIBLE:View.GONE);
			
		 }catch (Exception e) {
	         e.printStackTrace();
		}
	}
	
	/**
	 * Called from show(); it must run before any member that touches the view fields, since they
	 * are all assigned here.
	 */
	private void init() {
		viewBase = LayoutInflater.from(activity).inflate(R.layout.view_edit_share,this);
		
		cancelView = viewBase.findViewById(R.id.cancel);
		
		otherView = viewBase.findViewById(R.id.other_layout);
		saveView = viewBase.findViewById(R.id.save_layout);
		instagramView = viewBase.findViewById(R.id.instagram_layout);
		twitterView = viewBase.findViewById(R.id.twitter_layout);
		facebookView = viewBase.findViewById(R.id.facebook_layout);
		
		otherWaiter = viewBase.findViewById(R.id.other_waiter);
		saveWaiter = viewBase.findViewById(R.id.save_waiter);
		instagramWaiter = viewBase.findViewById(R.id.instagram_waiter);
		twitterWaiter = viewBase.findViewById(R.id.twitter_waiter);
		facebookWaiter = viewBase.findViewById(R.id.facebook_waiter);

		otherText = viewBase.findViewById(R.id.other);
		saveText = viewBase.findViewById(R.id.save);
		instagramText = viewBase.findViewById(R.id.instagram);
		twitterText = viewBase.findViewById(R.id.twitter);
		facebookText = viewBase.findViewById(R.id.facebook);
		
		cancelView.setOnClickListener(this);
		otherView.setOnClickListener(this);
		saveView.setOnClickListener(this);
		instagramView.setOnClickListener(this);
		twitterView.setOnClickListener(this);		
		facebookView.setOnClickListener(this);
		setOnTouchListener(new SimpleOnTouchListener(true));
			
		setFocusable(true);
		setFocusableInTouchMode(true);
		// Focus is taken here so that dispatchKeyEvent gets the back key while the panel is open.
		requestFocus();
		// Buttons are hidden before the spinners are reset, so the panel opens with only the
		// reachable targets and no spinner showing.
		hideNotInstalldeViews();
		hideAllWaiters();
		// These touch listeners return false, so the click listeners set above still receive the
		// tap.
		otherView.setOnTouchListener(new ScaleTouchListaner(otherText));
		saveView.setOnTouchListener(new ScaleTouchListaner(saveText));
		instagramView.setOnTouchListener(new ScaleTouchListaner(instagramText));
		twitterView.setOnTouchListener(new ScaleTouchListaner(twitterText));	
		facebookView.setOnTouchListener(new ScaleTouchListaner(facebookText));	
	}
	
	/**
	 * Only the package and class names are lowercased, so text must already be lowercase, as every
	 * caller in this class passes it.
	 */
	private boolean isInfoContains(ResolveInfo info,String text){
		return (info.activityInfo.packageName.toLowerCase().contains(text) || info.activityInfo.name.toLowerCase().contains(text));
	}

	private boolean isSameTaskExecute() {
		if (shareByNameAsyncTask != null) {
			return true;
		}
		if (saveAsyncTask != null) {
			return true;
		}
		if (otherAsyncTask != null) {
			return true;
		}
		return false;
	}

	/**
	 * Views are compared by identity; the six fields are distinct views, so one click triggers at
	 * most one action.
	 */
	@Override
	public void onClick(View v) {

		if (facebookView == v) {
			shareByName("facebook");

		}
		if (twitterView == v) {
			shareByName("twitter");

		}
		if (instagramView == v) {
			shareByName("instagram");

		}
		if (saveView== v) {
			saveFile();
		}
		if (otherView == v) {			
			shareOther();
		}
		if (cancelView == v) {
			close();
		}

	}

	/**
	 * Records an analytics event, then writes the bitmap to the gallery in the background. A null
	 * file is reported as a failure toast. On success it clears the activity's dirty flag, posts a
	 * notification and schedules the upgrade banner.
	 */
	private void saveFile() {
		if (!isSameTaskExecute()) {
			Utils.googleActionSend("photo", "save","lib", activity);
			saveAsyncTask = new AsyncTask<Void, Void, File>() {
				@Override
				protected File doInBackground(Void... params) {
					File file = Utils.saveImageToGallery(activity.getBitmap(),activity);
					return file;
				}

				// True only when the after-save placement exists and lists at least one network;
				// any null along the chain gives false.
				private boolean isShowAdAfterSave() {
					SettingsApp settings = new SettingsApp(activity);
					Config.AdPlacements adPlacements = settings.getAdPlacements();
					if (adPlacements != null && adPlacements.getAftersave() != null && adPlacements.getAftersave().getNetworks() != null && adPlacements.getAftersave().getNetworks().size() > 0) {
						return true;
					} else {
						return false;
					}
				}
				@Override
				protected void onPostExecute(File file) {
					// Cleared first so that the next button press is accepted as soon as this
					// result is handled.
					saveAsyncTask = null;
					saveWaiter.setVisibility(View.INVISIBLE);

					if (file == null) {
						Toast.makeText(activity, huhu.cat.meo.R.id.light,Toast.LENGTH_LONG).show();
					} else {
						activity.setDirty(false);
						showNotify(file);
						Toast.makeText(activity, getContext().getString(huhu.cat.meo.R.id.line1),Toast.LENGTH_LONG).show();
					}
					if (handler == null) {
						handler = new Handler();
					}
					// The banner runnable is posted after 500 ms by default, or at once (0 ms)
					// when an after-save ad placement has networks. The banner is scheduled
					// whether the save succeeded or failed.
					long delayTime = 500;
					if (isShowAdAfterSave()) {
						delayTime = 0;	
					}
					handler.postDelayed(showUpgradeBanner, delayTime);
				}
				@Override
				protected void onPreExecute() {
					saveWaiter.setVisibility(View.VISIBLE);
				}
			};
			saveAsyncTask.execute();
		}

	}

	/**
	 * Name matching ignores case; a name matching none of the five leaves every spinner unchanged.
	 */
	private void setWaiterByName(String socialNetName, boolean isVisible) {
		if ("facebook".equalsIgnoreCase(socialNetName)) {
			facebookWaiter.setVisibility(isVisible ? View.VISIBLE:View.INVISIBLE);
		}
		if ("twitter".equalsIgnoreCase(socialNetName)) {
			twitterWaiter.setVisibility(isVisible ? View.VISIBLE:View.INVISIBLE);
		}
		if ("instagram".equalsIgnoreCase(socialNetName)) {
			instagramWaiter.setVisibility(isVisible ? View.VISIBLE:View.INVISIBLE);
		}
		if ("save".equalsIgnoreCase(socialNetName)) {
			saveWaiter.setVisibility(isVisible ? View.VISIBLE:View.INVISIBLE);
		}
		if ("other".equalsIgnoreCase(socialNetName)) {
			otherWaiter.setVisibility(isVisible ? View.VISIBLE:View.INVISIBLE);
		}
	}
	
	/**
	 * Builds one targeted ACTION_SEND per resolved activity whose lowercased package or class name
	 * contains appName, each pinned to that package. The first becomes the chooser's main intent
	 * and the rest go in EXTRA_INITIAL_INTENTS. For example, with two matching activities the
	 * chooser shows the first plus one initial intent.
	 */
	private void share(String appName,String subject,String body,Uri phototUri){

		try{
			 List<Intent> targetedShareIntents = new ArrayList<Intent>();
             Intent share = new Intent(android.content.Intent.ACTION_SEND);
             share.setType("image/*");

             List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(share, 0);
             if(!resInfo.isEmpty()){
                 for (ResolveInfo info : resInfo) {
                     Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
                     targetedShare.setType("image/*");
                     
                     
                     if ((info.activityInfo.packageName.toLowerCase().contains(appName) || info.activityInfo.name.toLowerCase().contains(appName))){
                         
                         targetedShare.putExtra(Intent.EXTRA_SUBJECT, subject);
                         targetedShare.putExtra(Intent.EXTRA_TEXT, body);
                     	targetedShare.putExtra(Intent.EXTRA_STREAM, phototUri);
                        targetedShare.setPackage(info.activityInfo.packageName);
                         targetedShareIntents.add(targetedShare);
                     }
                 }
                 
                 // If no activity matched, remove(0) throws and the catch below only logs it, so
                 // no chooser opens.
                 Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), getContext().getString(huhu.cat.meo.R.id.large));
                 chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                 activity.startActivity(chooserIntent);
             }
			 


		}catch(Exception e){

			  Log.v("VM","Exception while sending image on"+ appName +" "+ e.getMessage());

		}

		
	}
	/**
	 * The sharing count is incremented and the banner shown before the task starts, so this
	 * happens even if writing the bitmap later fails. The background step writes the bitmap and
	 * returns a string that is parsed as the shared Uri.
	 */
	private void shareByName(final String socialNetName) {
		if (!isSameTaskExecute()) {
			
			SettingsApp settings = new SettingsApp(activity);
			settings.incSharingsCount();
	         upgradeBannerManager.showBanner();
			
	         Utils.googleActionSend("photo", "post", "social", activity);
			shareByNameAsyncTask = new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					String url = Utils.saveBitmap(activity.getBitmap(),activity);
					return url;
				}

				@Override
				protected void onPostExecute(String url) {
					shareByNameAsyncTask = null;
					setWaiterByName(socialNetName,false);
					// An empty or null result from Utils.saveBitmap is treated as failure and
					// shown as a toast; no chooser is opened.
					if (TextUtils.isEmpty(url)) {
						
						Toast.makeText(activity, huhu.cat.meo.R.id.light,Toast.LENGTH_LONG).show();
					} else {
						activity.setDirty(false);
						Uri phototUri = Uri.parse(url);
						// The subject is empty and the body text comes from a string resource;
						// both go to every matched target.
						share(socialNetName, "", getContext().getString(huhu.cat.meo.R.id.listMode), phototUri);
					}
				}

				@Override
				protected void onPreExecute() {
					setWaiterByName(socialNetName,true);
				}
			};
			shareByNameAsyncTask.execute();

		}
	}

	/**
	 * Same flow as shareByName, with its own analytics label, but the result goes to one
	 * unfiltered system chooser instead of a per-app target list.
	 */
	private void shareOther() {
		if (!isSameTaskExecute()) {
			SettingsApp settings = new SettingsApp(activity);
			settings.incSharingsCount();
            upgradeBannerManager.showBanner();
			
            Utils.googleActionSend("photo", "post", "other", activity);
			otherAsyncTask = new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					String url = Utils.saveBitmap(activity.getBitmap(),activity);
					return url;
				}

				@Override
				protected void onPostExecute(String url) {
					otherAsyncTask = null;
					otherWaiter.setVisibility(View.INVISIBLE);
					if (TextUtils.isEmpty(url)) {
						Toast.makeText(activity, huhu.cat.meo.R.id.light,Toast.LENGTH_LONG).show();
					} else {
						activity.setDirty(false);
                            try {
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                Uri phototUri = Uri.parse(url);
                                shareIntent.setData(phototUri);
                                shareIntent.setType("image/png");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, phototUri);
                                // Any failure while building or starting the chooser is caught and
                                // printed here, so the panel stays open without feedback.
                                activity.startActivity(Intent.createChooser(shareIntent,getContext().getString(huhu.cat.meo.R.id.large)));
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }

					}
				}

				@Override
				protected void onPreExecute() {
					otherWaiter.setVisibility(View.VISIBLE);
				}
			};
			otherAsyncTask.execute();

		}
	}

	/**
	 * Hides the activity's back and share buttons while the panel is on screen; close() restores
	 * them.
	 */
	public void show() {
		init();
		activity.setBackAndShareVisibility(View.GONE);
		activity.getCenterView().addView(this);
	}
	
	/**
	 * Posted by saveFile() after a save. Each run both increments the sharing count and shows the
	 * banner, as the share paths do before their tasks.
	 */
	private Runnable showUpgradeBanner = new Runnable() {

        @Override
        public void run() {

            SettingsApp settings = new SettingsApp(activity);
            settings.incSharingsCount();

            upgradeBannerManager.showBanner();
        }
    };
    
    
    /**
     * Show notification about saved file
     * @param file - saved file
     */
    private void showNotify(final File file) {
	    // Decodes a 50x50 thumbnail of the saved file off the UI thread. Any Throwable is returned
	    // as the result instead of being thrown, so onPostExecute can still post the notification.
	    new AsyncTask<Void, Void, Object>(){
	    	@Override
	    	protected Object doInBackground(Void... params) {
	    		Object image = null;
	    		try {
	    			image = ImageLoader.getInstance().loadImageSync("file://" + file.getAbsolutePath(),new ImageSize(50, 50));
	    		} catch (Throwable e) {
	    			image = e;
	    		}
	    		return image;
	    	}
	    	
	    	@Override
	    	protected void onPostExecute(Object result) {
	    		// A null result or a caught Throwable both lead to a notification without a large
	    		// icon.
	    		if (result instanceof Bitmap) {
	    			showNotify(file,(Bitmap)result);
	    		} else {
	    			showNotify(file,null);
	    		}
	    		
	    	}
	    }.execute();
    	
    }
    
    
    /**
     * Builds a notification whose tap opens the saved file in an image viewer. The fixed id makes
     * each new save replace the previous notification, and the PendingIntent request code comes
     * from Utils.randomInt. Any failure is printed and no notification is shown.
     */
    private void showNotify(File file,Bitmap bitmap) {
		try {
			Context context = getContext();
			int notifyId = 0x00000001;
			
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),"image/png");

			PendingIntent pIntent = PendingIntent.getActivity(context,Utils.randomInt(65000), intent, 0);

			String message = getContext().getString(huhu.cat.meo.R.id.line1);

			boolean isSound=false;
			
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

			builder.setContentIntent(pIntent);
			builder.setContentText(message);				
			builder.setContentTitle(Utils.getApplicationName(context));
			builder.setTicker(message);
			builder.setSmallIcon(R.drawable.ic_notify);

			if (isSound) {
				builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
			}
			if (bitmap != null) {
				builder.setLargeIcon(bitmap);
			}
			
				NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle().bigText(message);
				builder.setStyle(textStyle);				
			Notification noti = builder.getNotification();
			NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// FLAG_AUTO_CANCEL removes the notification once the user taps it.
			noti.flags |= Notification.FLAG_AUTO_CANCEL;
			
			mgr.cancel(notifyId);
			mgr.notify(notifyId, noti);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Gives press feedback by scaling one label view, not the touched button itself.
	 */
	private class ScaleTouchListaner implements OnTouchListener {
		private View scaleView;

		public ScaleTouchListaner(View scaleView) {
			super();
			this.scaleView = scaleView;

		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// setScaleX and setScaleY exist from API level 11, so older devices get no scaling.
			if (Build.VERSION.SDK_INT >= 11) {
				// While any task is running, the label is held at full size, so presses give no
				// feedback.
				if (isSameTaskExecute()) {
					scaleView.setScaleX(1f);
					scaleView.setScaleY(1f);
				} else {
					// Shrinks to 90% on press and returns to 100% on release, cancel or an outside
					// touch.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						scaleView.setScaleX(0.9f);
						scaleView.setScaleY(0.9f);
					}
					if (event.getAction() == MotionEvent.ACTION_CANCEL
							|| event.getAction() == MotionEvent.ACTION_OUTSIDE
							|| event.getAction() == MotionEvent.ACTION_UP) {
						scaleView.setScaleX(1f);
						scaleView.setScaleY(1f);
					}
				}
			}

			// Returning false leaves the event unconsumed, so the view's click handling still
			// runs.
			return false;
		}
	}



}
