/*
 * Runs the photo editor screen. It takes a start image address from the launch extras or from a
 * share or edit intent, normalizes it, and hands it to a FilterViewFragment placed in the center
 * frame. Each bitmap passed to setBitmap is written to a file on a background HandlerThread, and
 * the file path is then pushed onto the undo history on the main thread, where redo is also
 * cleared and the controls are refreshed. Broadcast receivers registered in onCreate route
 * sticker, filter-pack and purchase events to child views of the center frame, which are found by
 * class. The upgrade button is recomputed from SettingsApp through updateProVisible, and onDestroy
 * unregisters the receivers, deletes history files and stops the worker thread.
 */
package com.app.beautycam.ui.edit;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.beautycam.BaseApplication;
import com.app.beautycam.service.managers.UpgradeBannerManager;
import com.app.beautycam.service.managers.ads.AdsManager;
import com.app.beautycam.service.managers.ads.AdsManagerFactory;
import com.app.beautycam.service.managers.ads.AdsManagerFirst;
import com.app.beautycam.service.managers.scheduler.ScheduleManager;
import com.app.beautycam.service.model.UpgradeBannerModel;
import com.app.beautycam.ui.BaseActivity;
import com.app.beautycam.ui.edit.view.filter.FilterViewFragment;
import com.app.beautycam.ui.edit.view.filter.applay.FilterApplayViewFragment;
import com.app.beautycam.ui.edit.view.filter.applay.IBitmapLoadListener;
import com.app.beautycam.ui.edit.view.scale.ScaleViewFragment;
import com.app.beautycam.ui.edit.view.scale.text.TextModel;
import com.app.beautycam.ui.edit.view.share.ShareController;
import com.app.beautycam.ui.edit.view.size.SizeViewFragment;
import com.app.beautycam.ui.edit.view.stickers.SvgHash;
import com.app.beautycam.ui.edit.view.upgrade.UpgradeBannerActivity;
import com.app.beautycam.utils.SettingsApp;
import com.app.beautycam.utils.Utils;
import com.app.beautycam.utils.view.Ressumed;
import com.app.camlycore.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import huhu.cat.meo.GoogleAds;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Header clicks for back, share, upgrade, undo and redo all arrive in onClick, which tells them
 * apart by comparing view identity.
 */
public class EditActivity extends BaseActivity implements View.OnClickListener {

    public interface BackPressListener {
        public boolean onBackPressed();
    }

    public static interface OnActivityPauseListener {
        void onPause();
    }

    public static interface OnActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public static interface OnActivityResumeListener {
        void onResume();
    }

    public static final String EVENT_FILTERS_UPDATE = "com.app.beautycam.ui.edit.PACK_BY";
    public static final String EVENT_UPDATE_PRO_BUTTON = "com.app.beautycam.ui.edit.EVENT_UPDATE_PRO_BUTTON";

    /**
     * Intent extra keys written by show and read back by getStartUrl and getDataUrl; KEY_URL is
     * also written into the saved-instance bundle.
     */
    private static final String KEY_DATA = "KEY_DATA";
    private static final String KEY_URL = "KEY_URL";

    /**
     * trimDoList keeps indices 0 to 100, so up to 101 paths stay in undoList: the current image at
     * the head plus 100 undo steps.
     */
    protected static final int MAX_UNDO_COUNT = 100;

    public static final void show(String url, Context context, Intent espressoDataIntent) {
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra(EditActivity.KEY_URL, url);
        intent.putExtra(EditActivity.KEY_DATA, espressoDataIntent);
        context.startActivity(intent);
    }

    /**
     * Set whenever a new bitmap arrives; while it is true, closeSafe asks for confirmation before
     * finishing.
     */
    boolean isDirty = false;

    private AdsManager adsManagerAfterSave;
    private AdsManager adsManagerBeforeSave;
    private View applayView;
    private FrameLayout upgradeProButton;
    private View waterView;
    private View backView;
    private Bitmap bitmap;
    private FrameLayout centerView;

    /**
     * Constructed during activity creation on the main thread, so posts made through it run on the
     * main thread; workers use it to hand results back.
     */
    private Handler handler = new Handler();
    private Intent dataUrlIntent;
    private FilterViewFragment filterViewFragment;
    private FrameLayout headerLayout;
    /**
     * True only while back and share are GONE; while true, the undo/redo controls and the upgrade
     * button are hidden.
     */
    private boolean isHederHidden = false;
    private boolean isProButtonShow = true;
    private boolean isProConverted = false;
    private FrameLayout mainLayout;

    private ImageView undoImage;
    private ImageView redoImage;
    private TextView undoText;
    private TextView redoText;
    /**
     * Sticky flag: once any undo step has existed, the undo icon stays visible, showing the
     * disabled drawable when the count falls to zero.
     */
    private boolean isUndoExists = false;

    /**
     * Both lists hold file paths, newest first. undoList.get(0) is the image on screen and later
     * entries are older states; rendoList.get(0) is the state most recently undone.
     */
    private List<String> rendoList = new ArrayList<String>();
    private List<String> undoList = new ArrayList<String>();
    /**
     * Bound to the "undoThread" looper created in onCreate, so bitmap files are written one at a
     * time, off the main thread.
     */
    private Handler asynchHandler;
    private TextView upgradeProButtonText;
    private UpgradeBannerManager upgradeBannerManager = null;

    /**
     * Reads the sticker name and color (white by default) and finds the ScaleViewFragment, or
     * creates and shows one. The add is posted 100 ms later instead of run at once, so it also
     * follows a fragment that was only just shown.
     */
    private BroadcastReceiver svgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String svgName = intent.getStringExtra("svg_name");
            int svgColor = intent.getIntExtra("svg_color", Color.WHITE);
            ScaleViewFragment view = (ScaleViewFragment) getViewByClass(ScaleViewFragment.class);
            if (view == null) {
                view = new ScaleViewFragment(EditActivity.this);
                view.show(EditActivity.this);
            }
            final ScaleViewFragment viewFinal = view;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewFinal.addSvgByName(svgName, svgColor);
                }
            }, 100);
        }
    };

    /**
     * Parses a TextModel from the "json" extra with Gson. The action "text_sticker_edit" (any
     * letter case) edits an existing sticker; any other registered action, namely
     * "text_sticker_add", adds a new one.
     */
    private BroadcastReceiver textStickerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String json = intent.getStringExtra("json");
            final TextModel model = new Gson().fromJson(json, TextModel.class);
            ScaleViewFragment view = (ScaleViewFragment) getViewByClass(ScaleViewFragment.class);
            if (view == null) {
                view = new ScaleViewFragment(EditActivity.this);
                view.show(EditActivity.this);
            }
            final boolean isEdit = intent.getAction().equalsIgnoreCase("text_sticker_edit");
            final ScaleViewFragment viewFinal = view;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isEdit) {
                        viewFinal.editTextSticker(model);
                    } else {
                        viewFinal.addTextSticker(model);
                    }
                }
            }, 100);
        }
    };

    /**
     * updateProVisible assigns isProButtonShow again in both of its branches, so the false set
     * here lasts only until that call.
     */
    private BroadcastReceiver proButtonReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            isProButtonShow = false;
            updateProVisible();
        }
    };

    /**
     * filterViewFragment is non-null here because this receiver is registered only after onCreate
     * creates the fragment.
     */
    private BroadcastReceiver filterPackBy = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            filterViewFragment.onFilterPacksUpdated();
            updateProVisible();
        }
    };
    /**
     * Each target view is notified only if it is currently a direct child of the center frame.
     */
    private BroadcastReceiver upgradeProPurchasedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SizeViewFragment view = (SizeViewFragment) getViewByClass(SizeViewFragment.class);
            if (view != null) {
                view.updatePurchases();
            }
            final FilterApplayViewFragment view1 = (FilterApplayViewFragment) getViewByClass(FilterApplayViewFragment.class);
            if (view1 != null) {
                view1.onPurchased();
            }
        }
    };

    /**
     * Drops the image loader memory cache and the SVG cache and recycles the current bitmap. The
     * field still points at the recycled bitmap until a new one is set.
     */
    public void clearBitmap() {
        ImageLoader.getInstance().clearMemoryCache();
        SvgHash.getInstance().getMap().clear();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        System.gc();
    }

    public AdsManager getAdsManagerAfterSave() {
        return adsManagerAfterSave;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Unlike setBitmapForHistory, this forwards the bitmap to filterViewFragment and queues an
     * undo file. The undo list grows later, once the file is written, so the counters change
     * asynchronously.
     */
    public void setBitmap(Bitmap loadedImage) {
        this.bitmap = loadedImage;
        filterViewFragment.setBitmap(loadedImage);
        SvgHash.getInstance().getMap().clear();
        System.gc();
        isDirty = true;
        saveBitmapToUndo(loadedImage);
        onDoListUpdated();
    }

    public FrameLayout getCenterView() {
        return centerView;
    }

    public Intent getDataUrlIntent() {
        return dataUrlIntent;
    }

    public FrameLayout getHeaderLayout() {
        return headerLayout;
    }

    public FrameLayout getMainLayout() {
        return mainLayout;
    }

    public String getStartUrl() {
        String url = "";
        Intent intent = getIntent();
        if (intent == null) {
            return "";
        }
        if (intent.getExtras() != null) {
            url = getIntent().getExtras().getString(EditActivity.KEY_URL);
        }
        url = getIntentUrl(url);
        if (url == null) {
            return "";
        }
        try {
            // If decoding throws, the exception is printed and the undecoded string is used.
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (url == null) {
            return "";
        }
        url = Utils.getHttpFromContent(url);

        if (url.startsWith("http:") || url.startsWith("https:")) {
            return url;
        }
        if (!url.startsWith("content://")) {
            url = url.replace("file://", "");
            url = "file://" + url;
        }
        return url;
    }

    /**
     * Returns the current head path, not an older state, and frees the bitmap as a side effect.
     * Returns null when the history is empty.
     */
    public String getUndoBitmapUrl() {
        String result = null;
        if (undoList.size() > 0) {
            clearBitmap();
            result = undoList.get(0);
        }
        return result;
    }

    public UpgradeBannerManager getUpgradeBannerManager() {
        return upgradeBannerManager;
    }

    public void hideWater() {
        setWaterVisible(View.GONE);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getWindow().setFormat(PixelFormat.RGBA_8888); // 32-bit window format
    }

    @Override
    public void onBackPressed() {
        closeSafe();
    }

    /**
     * Осуществляется, когда закончилась загрузка основной картинки с фоном; уведомляет дочерние представления.
     */
    public void onBitmapLoadedComplete() {
        // Only direct children of the center frame are notified; listeners nested deeper are not
        // reached.
        int count = getCenterView().getChildCount();
        View child;
        for (int i = 0; i < count; i++) {
            child = getCenterView().getChildAt(i);
            if (child instanceof IBitmapLoadListener) {
                IBitmapLoadListener loadComplete = (IBitmapLoadListener) child;
                loadComplete.onBitmapLoadedComplete();
            }
        }
    }

    /**
     * Pressing upgrade is recorded permanently in settings, and after that updateProAnimation
     * animates the button only while a sale qualifies.
     */
    @Override
    public void onClick(View v) {
        if (backView == v) {
            closeSafe();
        }
        if (applayView == v) {
            showBeforeSaveAds();
            new ShareController(this).show();
        }
        if (upgradeProButton == v) {
            new SettingsApp(this).setProButtonPressedAtAll(true);
            updateProVisible();
            new UpgradeBannerManager(this).showBannerForce(UpgradeBannerActivity.StartType.button);
        }
        if (undoImage == v) {
            undoBitmap();
        }
        if (redoImage == v) {
            rendoBitmap();
        }
    }

    /**
     * Moves the redo head back onto the undo head and loads it. Example: undo [C,B,A] with redo []
     * becomes undo [B,A] and redo [C] after an undo; a redo then restores undo [C,B,A] and redo
     * [].
     */
    public void rendoBitmap() {
        try {
            if (rendoList.size() > 0) {
                String pathCurrent = rendoList.remove(0);
                undoList.add(0, pathCurrent);
                String path = undoList.get(0);
                filterViewFragment.setUrlQuaiet(path);
            }
            onDoListUpdated();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the current head path without changing either list.
     */
    public void restoreFromUndoBitmap() {
        if (undoList.size() > 0) {
            clearBitmap();
            String path = undoList.get(0);
            filterViewFragment.setUrlQuaiet(path);
        }
    }

    /**
     * Only GONE counts as hidden; VISIBLE or INVISIBLE both show the undo and upgrade controls.
     * When the header is shown, the AdsManagerFirst kept in global storage under
     * "GLOBAL_ADS_MANAGER_FIRST", if present, gets showLater(false).
     */
    public void setBackAndShareVisibility(int visibility) {
        backView.setVisibility(visibility);
        applayView.setVisibility(visibility);
        isHederHidden = (visibility == View.GONE);
        updateProVisible();
        onDoListUpdated();

        if (!isHederHidden) {
            Object o = ((BaseApplication) getApplication()).getGlobalStorage().get("GLOBAL_ADS_MANAGER_FIRST");
            if (o instanceof AdsManagerFirst) {
                AdsManagerFirst adsManagerFirst = (AdsManagerFirst) o;
                adsManagerFirst.showLater(false);
            }
        }
    }

    /**
     * Unlike setBitmap, this neither forwards the bitmap to filterViewFragment nor queues an undo
     * file, so both lists keep their size.
     */
    public void setBitmapForHistory(Bitmap b) {
        this.bitmap = b;
        SvgHash.getInstance().getMap().clear();
        System.gc();
        isDirty = true;
        onDoListUpdated();
    }

    public void setDirty(Boolean isDirty) {
        this.isDirty = isDirty;
    }

    /**
     * Posting to the main looper lets any thread call this; even a call made on the main thread
     * takes effect on a later loop turn.
     */
    public void setWaterVisible(final int visible) {
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                waterView.setVisibility(visible);
            }
        });
    }

    public void showWater() {
        setWaterVisible(View.VISIBLE);
    }

    /**
     * Needs at least two entries, because the head is the image on screen. Example: [C,B,A]
     * becomes [B,A], C moves to the redo head and B is loaded. With one entry only the controls
     * are refreshed.
     */
    public void undoBitmap() {
        try {
            if (undoList.size() > 1) {
                String pathCurrent = undoList.remove(0);
                rendoList.add(0, pathCurrent);
                String path = undoList.get(0);
                filterViewFragment.setUrlQuaiet(path);
            }
            onDoListUpdated();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        new SettingsApp(this).setIsGoogleUnAvailablewShowed(false);
        sendBroadcast(new Intent("com.app.beautycam.ui.edit.EVENT_CLEAR_IMAGE"));
        super.onCreate(savedInstanceState);
        new GoogleAds().Build(getApplicationContext());
        HandlerThread thread = new HandlerThread("undoThread");
        thread.start();
        asynchHandler = new Handler(thread.getLooper());
        setContentView(R.layout.activity_edit);
        backView = findViewById(R.id.back);
        applayView = findViewById(R.id.applay);
        waterView = findViewById(R.id.waiter);
        headerLayout = (FrameLayout) findViewById(R.id.header_layout);
        mainLayout = (FrameLayout) findViewById(R.id.mainLayout);
        upgradeProButton = (FrameLayout) findViewById(R.id.upgrade_pro_button);
        upgradeProButtonText = (TextView) findViewById(R.id.upgrade_pro_button_text);
        undoImage = (ImageView) findViewById(R.id.undoImage);
        undoText = (TextView) findViewById(R.id.undoText);
        redoText = (TextView) findViewById(R.id.redoText);
        redoImage = (ImageView) findViewById(R.id.redoImage);
        centerView = (FrameLayout) findViewById(com.facebook.R.id.center);
        backView.setOnClickListener(this);
        applayView.setOnClickListener(this);
        upgradeProButton.setOnClickListener(this);
        undoImage.setOnClickListener(this);
        redoImage.setOnClickListener(this);

        String url = getStartUrl();
        dataUrlIntent = getDataUrl();
        // With no usable address the activity finishes early. Receivers, ads and
        // filterViewFragment are then never set up, and the matching steps in onDestroy throw and
        // are caught.
        if (TextUtils.isEmpty(url) || "file://".equals(url)) {
            finish();
        } else {
            filterViewFragment = new FilterViewFragment(this);
            filterViewFragment.setActivity(this);
            filterViewFragment.setUrl(url);
            centerView.addView(filterViewFragment);

            // The registrations share one try block, so if one throws, the ones after it are
            // skipped.
            try {
                registerAppReceiver(filterPackBy, new IntentFilter(EVENT_FILTERS_UPDATE));
                registerAppReceiver(svgReceiver, new IntentFilter("svg_choiced"));
                registerAppReceiver(proButtonReceiver, new IntentFilter(EVENT_UPDATE_PRO_BUTTON));
                IntentFilter intentFilter = new IntentFilter("text_sticker_edit");
                intentFilter.addAction("text_sticker_add");
                registerAppReceiver(textStickerReceiver, intentFilter);
                registerAppReceiver(upgradeProPurchasedReceiver, new IntentFilter("com.app.beautycam.ui.edit.view.upgrade.UpgradeBannerActivity.UPGRADE_PRO_PURCHASED"));
            } catch (Throwable e) {
                e.printStackTrace();
            }
            updateProVisible();
            // Undo and redo stay hidden until onDoListUpdated sees history entries.
            undoImage.setVisibility(View.GONE);
            redoImage.setVisibility(View.GONE);
            upgradeBannerManager = new UpgradeBannerManager(this);
            new ScheduleManager(this).updateSchedules(); // update scheduas
            initAds();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // A max of 0 deletes the file of every history entry except the head of each list.
            trimDoList(undoList, 0);
            trimDoList(rendoList, 0);
            unregisterReceiver(filterPackBy);
            unregisterReceiver(svgReceiver);
            unregisterReceiver(textStickerReceiver);
            unregisterReceiver(proButtonReceiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            unregisterReceiver(upgradeProPurchasedReceiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            new ScheduleManager(this).updateSchedules(); // update scheduas
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            if (adsManagerAfterSave != null) {
                adsManagerAfterSave.destroyAds();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            if (adsManagerBeforeSave != null) {
                adsManagerBeforeSave.destroyAds();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            if (asynchHandler != null) {
                // Quitting the looper ends the undo thread; saves that are still queued never run.
                asynchHandler.getLooper().quit();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (bitmap == null || bitmap.isRecycled()) {
            finish();
            try {
                super.onRestoreInstanceState(savedInstanceState);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return;
        }

    }

    @Override
    protected void onResume() {
        for (int i = 0; i < getCenterView().getChildCount(); i++) {
            View view = getCenterView().getChildAt(i);
            if (view instanceof Ressumed) {
                ((Ressumed) view).onResume();
            }
        }

        super.onResume();
        updateProVisible();// update anim
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            outState = new Bundle();
        }
        // Stores the already normalized start URL, so getStartUrl reads an address that already
        // has its scheme.
        outState.putString(KEY_URL, getStartUrl());
        super.onSaveInstanceState(outState);
    }

    /**
     * Android 14 requires an export flag for runtime receivers of non-system broadcasts;
     * RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * The dialog's exit button clears isDirty and calls this again, which then goes straight to
     * finish.
     */
    private void closeSafe() {
        if (isDirty) {
            showExitDialog();
        } else {
            finish();
        }
    }

    /**
     * Snapshots the text view's drawing cache into a padded bitmap and replaces the button's
     * children with one ImageView. While the cache is null, for example before layout, the
     * runnable retries every 10 ms. Example at density 2: padding is 20 px across and 6 px down,
     * so 100x40 text gives a 140x52 bitmap.
     */
    private void convertProButtonToImage() {
        if (isProConverted) {
            return;
        }
        Runnable proUpdate = new Runnable() {
            @Override
            public void run() {
                upgradeProButton.setDrawingCacheEnabled(true);
                upgradeProButton.buildDrawingCache();
                Bitmap source = upgradeProButtonText.getDrawingCache();
                if (source == null || source.isRecycled()) {
                    if (handler != null) {
                        handler.postDelayed(this, 10);
                    }
                    return;
                }
                int paddingHor = (int) Utils.dpToPx(10, EditActivity.this);
                int paddingVert = (int) Utils.dpToPx(3, EditActivity.this);
                int width = source.getWidth() + paddingHor * 2;
                int height = source.getHeight() + paddingVert * 2;
                Bitmap.Config conf = Bitmap.Config.ARGB_8888;
                Bitmap bmp = Bitmap.createBitmap(width, height, conf);
                Canvas canvas = new Canvas(bmp);
                Paint paint = new Paint();
                canvas.drawBitmap(source, paddingHor, paddingVert, paint);
                upgradeProButton.setDrawingCacheEnabled(false);
                upgradeProButton.removeAllViews();
                ImageView imageView = new ImageView(EditActivity.this);
                imageView.setImageBitmap(bmp);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                upgradeProButton.addView(imageView, lp);
                upgradeProButton.setPadding(0, 0, 0, 0);
                // The flag is set before updateProVisible runs, so that call's nested
                // convertProButtonToImage returns at once.
                isProConverted = true;
                updateProVisible();
            }
        };
        proUpdate.run();
    }

    private boolean deleteFileByUri(String selectedImagePath) {
        selectedImagePath = selectedImagePath.replaceAll("file://", "");
        File file = new File(selectedImagePath);
        return file.delete();
    }

    /**
     * Returns the KEY_DATA intent, or null when it is absent or reading it throws.
     */
    private Intent getDataUrl() {
        Intent dataUrlIntent2 = null;
        try {
            Intent intent = getIntent();
            if (intent != null) {
                dataUrlIntent2 = intent.getParcelableExtra(EditActivity.KEY_DATA);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return dataUrlIntent2;
    }

    private String getIntentUrl(String url) {
        try {
            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();
            if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_EDIT.equals(action)) {
                if (type != null && type.startsWith("image/")) {
                    Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    if (uri != null) {
                        url = uri.toString();
                        if (url.toLowerCase().startsWith("content://")) {
                            url = Utils.getPathFromURI(this, Uri.parse(url));
                            return url;
                        }
                    }
                    uri = intent.getData();
                    if (uri != null) {
                        url = uri.toString();
                        if (url.toLowerCase().startsWith("content://")) {
                            url = Utils.getPathFromURI(this, Uri.parse(url));
                        }
                    }
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Returns the first direct child of the center frame that is an instance of clazz, or null.
     */
    private View getViewByClass(Class clazz) {
        for (int i = 0; i < centerView.getChildCount(); i++) {
            View child = centerView.getChildAt(i);
            if (clazz.isInstance(child)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Called only on the successful branch of onCreate, so both managers stay null when the
     * activity finishes early.
     */
    private void initAds() {
        adsManagerBeforeSave = new AdsManagerFactory().createFroBeforeSave(this);
        adsManagerAfterSave = new AdsManagerFactory().createFroAfterSave(this);
    }

    /**
     * The undo count is the list size minus one, because the head is the image on screen. Example:
     * undo [C,B,A] with redo [] gives 2 undo and 0 redo, an enabled undo icon and a hidden redo
     * icon. The last two statements hide both counters whatever the counts, so only the icons
     * show.
     */
    private void onDoListUpdated() {

        if (undoList == null || rendoList == null) {
            return;
        }
        if (isHederHidden) {
            undoImage.setVisibility(View.GONE);
            undoText.setVisibility(View.GONE);
            redoText.setVisibility(View.GONE);
            redoImage.setVisibility(View.GONE);

        } else {
            int countUndo = undoList.size() - 1;
            int countRedo = rendoList.size();
            isUndoExists = isUndoExists || countUndo > 0;
            undoText.setText(countUndo + "");
            redoText.setText(countRedo + "");
            redoImage.setVisibility(countRedo > 0 ? View.VISIBLE : View.GONE);
            undoImage.setVisibility(isUndoExists ? View.VISIBLE : View.GONE);
            undoText.setVisibility(countUndo > 0 ? View.VISIBLE : View.GONE);
            redoText.setVisibility(countRedo > 0 ? View.VISIBLE : View.GONE);
            undoImage.setImageResource(countUndo > 0 ? R.drawable.edit_undo_enable : R.drawable.edit_undo_disable);
            undoText.setVisibility(View.GONE);
            redoText.setVisibility(View.GONE);
        }


    }

    /**
     * The path is recorded only if the file was written, has a non-empty path and exists. A new
     * entry empties redo: a max of -1 removes every redo entry and deletes its file. Example: undo
     * [B,A] with redo [C] plus a new D gives undo [D,B,A], redo [] and C's file deleted.
     */
    private void saveBitmapToUndo(Bitmap bitmap2) {
        final Bitmap loadedImage = bitmap2;
        if (asynchHandler != null) {
            asynchHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        final String path = Utils.saveBitmapForUndo(loadedImage, EditActivity.this);
                        if (!TextUtils.isEmpty(path) && new File(path.replaceAll("file://", "")).exists()) {
                            // The lists are also changed by undo and redo on the main thread, and
                            // the list counters and icons are views, so both are posted back to
                            // the main-thread handler.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    undoList.add(0, path);
                                    trimDoList(undoList, MAX_UNDO_COUNT);// trim
                                    trimDoList(rendoList, -1);
                                    onDoListUpdated();
                                }
                            });
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * The before-save ad is shown only while UpgradeBannerManager.isShowNow is true and a manager
     * was created.
     */
    private void showBeforeSaveAds() {
        if (UpgradeBannerManager.isShowNow(this)) {
            if (adsManagerBeforeSave != null) {
                adsManagerBeforeSave.show(null);
            }
        }
    }

    /**
     * The negative button clears the dirty flag and closes; the neutral button only dismisses the
     * dialog.
     */
    private void showExitDialog() {
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                setDirty(false);
                closeSafe();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(huhu.cat.meo.R.id.forever).setMessage(huhu.cat.meo.R.id.expanded_menu).setNegativeButton(huhu.cat.meo.R.id.expand_activities_button, exitListener).setNeutralButton(huhu.cat.meo.R.id.end_padder, cancelListener).show();

    }

    /**
     * Deletes the file of every entry whose index is greater than max and removes those entries
     * from the list. With max 100, entries 0 to 100 keep their files; with max 0, only entry 0
     * keeps its file.
     */
    private void trimDoList(List<String> doList, int max) {
        try {
            for (int i = doList.size() - 1; i > max; i--) {
                String path = doList.remove(i);
                deleteFileByUri(path);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * A sale counts when its start time is positive and fewer than duration*1000 ms have passed.
     * Example: duration 3600 gives 3,600,000 ms, so a sale that began 600,000 ms ago qualifies.
     * The button animates if it was never pressed, or if a sale qualifies and the banner has been
     * shown at least the required number of times.
     */
    private void updateProAnimation(SettingsApp settings, final UpgradeBannerModel upgradeBannerModel) {
        int showCounts = settings.getUpgradeBannerShows();
        int showCountsRequire = upgradeBannerModel.getShowsBeforeSaleValue();
        boolean isShowCountsEnough = showCounts >= showCountsRequire;
        long timeToEnd = (System.currentTimeMillis() - upgradeBannerModel.getSaleStartTime());
        int saleDuration = upgradeBannerModel.getSaleDurationValue() * 1000;
        boolean isSaleEnable = upgradeBannerModel.getSaleStartTime() > 0 && timeToEnd < saleDuration;
        boolean isProAnimation = isShowCountsEnough && isSaleEnable;
        // The existing animation is cleared first, so repeated calls from onResume and the
        // receivers do not leave a stale animation running.
        upgradeProButton.clearAnimation();
        if (upgradeProButton.getVisibility() == View.VISIBLE) {
            if (!settings.isProButtonPressedAtAll() || isProAnimation) {
                Animation anim = AnimationUtils.loadAnimation(this, huhu.cat.meo.R.color.abc_search_url_text_pressed);
                upgradeProButton.setAnimation(anim);
            }
        }
    }

    /**
     * The button is shown only when a banner model exists, its isProButtonShow is true,
     * isInstalledAndFreeAll is false and neither free setting is on; a hidden header still forces
     * it GONE. The conversion to an image runs before the visibility is set.
     */
    private void updateProVisible() {
        SettingsApp settings = new SettingsApp(this);
        final UpgradeBannerModel upgradeBannerModel = settings.getUpgradeBannerModel();
        boolean isValuePro = settings.isAllFree();
        isValuePro = isValuePro || settings.isProductsFree();
        if (upgradeBannerModel != null && upgradeBannerModel.isProButtonShow() && !upgradeBannerModel.isInstalledAndFreeAll(EditActivity.this) && !isValuePro) {
            isProButtonShow = upgradeBannerModel.isProButtonShow();
            convertProButtonToImage();

            if (isHederHidden) {
                upgradeProButton.clearAnimation();
                upgradeProButton.setVisibility(View.GONE);
            } else {
                upgradeProButton.clearAnimation();
                upgradeProButton.setVisibility(View.VISIBLE);
                updateProAnimation(settings, upgradeBannerModel);
            }
        } else {
            isProButtonShow = false;
            upgradeProButton.clearAnimation();
            upgradeProButton.setVisibility(View.GONE);
        }
    }

}
