/*
 * Shows a full-screen filter preview over the editor. The editor bitmap is drawn through GPUImage
 * on a GLSurfaceView, next to an ImageView holding the unfiltered bitmap, whose alpha follows the
 * percent scroller so the two blend. show() must run first: it stores the activity and bitmap,
 * builds a strip of thumbnails (an "original" entry plus one per pack filter) rendered on a
 * background HandlerThread, and sets up the shop bar for share or trial packs. Thumbnail taps and
 * horizontal flings go through showFilter and applayFilter, which record lastFilter and push it
 * into the shared GPUImage. Apply either hands off to share/buy or writes the blended result back
 * to the activity; cancel tears down the views, the thread and the billing helper.
 */
package com.app.beautycam.ui.edit.view.filter.applay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.beautycam.storage.model.Filter;
import com.app.beautycam.storage.model.FilterPack;
import com.app.beautycam.ui.edit.EditActivity;
import com.app.beautycam.ui.edit.view.filter.ShopNotifyController;
import com.app.beautycam.ui.edit.view.stickers.SvgHash;
import com.app.beautycam.ui.shop.BuyHelper;
import com.app.beautycam.utils.SettingsApp;
import com.app.beautycam.utils.Utils;
import com.app.beautycam.utils.biling.IabResult;
import com.app.beautycam.utils.biling.Inventory;
import com.app.beautycam.utils.biling.Purchase;
import com.app.beautycam.utils.biling.SkuDetails;
import com.app.beautycam.utils.view.ImageViewDarkness;
import com.app.beautycam.utils.view.PercentScroller;
import com.app.beautycam.utils.view.SimpleOnTouchListener;
import com.app.camlycore.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

public class FilterApplayViewFragment extends FrameLayout
        implements View.OnClickListener, ShopNotifyController.OnShopNotifyClickListener, PercentScroller.Listener {
    public static final String TAG = "FilterApplayViewFragment";
    /**
     * Set by show(); most methods dereference it, so none of them may run before show().
     */
    protected EditActivity activity;
    /**
     * Holds the unfiltered source bitmap. Its drawable alpha follows getAlphaProgress, and
     * onApplay draws it onto the filtered output with the same alpha.
     */
    protected ImageView imageViewTransparent;
    protected GLSurfaceView glSurfaceView;
    protected LinearLayout subPanelView;
    /**
     * The single GPUImage behind the main preview. applayFilter, the long-press listener and the
     * tap handler all change its filter.
     */
    protected GPUImage gpuImage;
    /**
     * Filter currently selected. It starts as an empty Filter from addFilterOriginal and is
     * reapplied on touch release and after rotate or flip.
     */
    protected Filter lastFilter;
    protected FilterPack filterPack;
    protected ShopNotifyController shopNotifyController;
    /**
     * Gate checked by onClick. It is cleared while a save is in progress and after cancel, so
     * repeated taps cannot start a second save.
     */
    protected boolean isClickable = true;
    private View toolbarView;
    private View cancelView;
    private View applayView;
    private View sizeCenterView;
    private View filterRotate;
    private View filterFlipVertical;
    private View filterFlipHorizontal;
    private View filtersPanel;
    private View filterRotateLayout;
    private LinearLayout filtersPanelLayout;
    private TextView toolNameView;
    /**
     * Square crop of the source scaled to 50dp, used as the starting image of every thumbnail and
     * as the input for thumbnail rendering.
     */
    private Bitmap smallBitmap;
    private String url;
    /**
     * Background thread that renders the thumbnails. It is started in showPack and quit from
     * onCancel.
     */
    private HandlerThread threadAsynch;
    private GLSurfaceView surfaceViewThumbs;
    private PercentScroller percentScroller;
    private View scrollerLayout;

    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();

    /**
     * Set by onCancel. The background retry in onApplay checks it before and after loading, so a
     * result that arrives after closing is dropped.
     */
    private boolean isCanceled = false;

    /**
     * Each constructor calls init, which inflates the layout and wires every view field, so those
     * fields are ready before show() is called.
     */
    public FilterApplayViewFragment(Context context) {
        super(context);
        init();
    }

    public FilterApplayViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FilterApplayViewFragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Back closes the overlay; every other key goes to the superclass dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            close();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Asks GPUImage to render the current filter onto the image given in setBitmap. onApplay then
     * draws the blend layer onto this result.
     */
    public Bitmap getBitmapFiltered() {
        final Bitmap bmp = gpuImage.getBitmapWithFilterApplied();
        return bmp;
    }

    @Override
    public void onClick(View v) {
        if (isClickable) {
            if (applayView == v) {
                onApplay();
            }
            if (cancelView == v) {
                close();
            }
            if (filterRotate == v) {
                if (lastFilter != null) {
                    lastFilter.rotateLayers();
                    applayFilter(lastFilter);
                }
            }
            if (filterFlipHorizontal == v) {
                if (lastFilter != null) {
                    lastFilter.flipLayers(true);
                    applayFilter(lastFilter);
                }
            }
            if (filterFlipVertical == v) {
                if (lastFilter != null) {
                    lastFilter.flipLayers(false);
                    applayFilter(lastFilter);
                }
            }
        }
    }

    @Override
    public void onPercentChanged(double mNewPercent) {
        if (imageViewTransparent.getDrawable() != null) {
            imageViewTransparent.getDrawable().setAlpha(getAlphaProgress());
        }
    }

    /**
     * Turns the trial pack into an owned one, stores it through SettingsApp, sends a broadcast and
     * hides the shop bar.
     */
    public void onPurchased() {
        filterPack.setTryPack(false);
        new SettingsApp(getContext()).updateFilterPack(filterPack);
        getContext().sendBroadcast(new Intent("com.app.beautycam.ui.edit.PACK_BY"));
        shopNotifyController.hide();
    }

    @Override
    public void onShopNotifyClick() {
        if (filterPack.isForShare()) {
            shopNotifyController.shareInstagram(filterPack);
        } else if (filterPack.isTryPack()) {
            shopNotifyController.buyPack(filterPack, filterPack.getSystemName());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public void setActivity(EditActivity activity) {
        this.activity = activity;
    }

    /**
     * Gives the full bitmap to GPUImage and to the blend view, and resets the blend to percent 1
     * (alpha 0, fully filtered). It then builds smallBitmap from a centered square crop. Any
     * failure is printed and swallowed, which leaves smallBitmap unchanged, or null on the first
     * call.
     */
    public void setBitmap(Bitmap bitmap) {
        try {
            gpuImage.setImage(bitmap);
            imageViewTransparent.setImageBitmap(bitmap);
            percentScroller.setPercent(1);
            onPercentChanged(1);
            // Example: 1200x800 gives min 800, x 200, y 0. x+min is 1000, below 1200, so it
            // passes. y+min is 800, not below 800, so min drops to 799, keeping the crop strictly
            // inside the bitmap.
            int min = Math.min(bitmap.getWidth(), bitmap.getHeight());
            int x = (bitmap.getWidth() - min) / 2;
            int y = (bitmap.getHeight() - min) / 2;
            if (x < 0) x = 0;
            if (y < 0) y = 0;
            if (x + min >= bitmap.getWidth()) {
                min = bitmap.getWidth() - x - 1;
            }
            if (y + min >= bitmap.getHeight()) {
                min = bitmap.getHeight() - y - 1;
            }
            Bitmap temp;
            // On OutOfMemoryError it clears the image loader and SVG caches, runs gc and retries
            // once. A second failure reaches the outer catch.
            try {
                temp = Bitmap.createBitmap(bitmap, x, y, min, min);
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
                ImageLoader.getInstance().getMemoryCache().clear();
                SvgHash.getInstance().getMap().clear();
                System.gc();
                temp = Bitmap.createBitmap(bitmap, x, y, min, min);
            }
            int width = (int) Utils.dpToPx(50, getContext());
            smallBitmap = Bitmap.createScaledBitmap(temp, width, width, true);
            // The intermediate crop is recycled only when it is neither the scaled result nor the
            // source, because the create calls may return one of those same instances.
            if (temp != smallBitmap && temp != bitmap) {
                temp.recycle();
            }
        } catch (Throwable error) {
            error.printStackTrace();
        }
    }

    public void setTitle(int title) {
        toolNameView.setText(title);
    }

    /**
     * Returns without adding anything when the activity has no bitmap. setBitmap must run before
     * showPack, because the thumbnails start from smallBitmap.
     */
    public void show(EditActivity activity, FilterPack filterPack) {
        if (activity.getBitmap() == null) {
            return;
        }
        setActivity(activity);
        setBitmap(activity.getBitmap());
        // The overlay goes into the activity's center view. Focus is requested so that
        // dispatchKeyEvent receives Back.
        activity.getCenterView().addView(this);
        activity.setBackAndShareVisibility(View.GONE);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        this.filterPack = filterPack;
        showPack(filterPack);
        toolNameView.setText(filterPack.getName());
        shopNotifyController = new ShopNotifyController();
        shopNotifyController.setOnShopNotifyClickListener(this);
        if (filterPack.isForShare()) {
            shopNotifyController.show(activity.getMainLayout());
            shopNotifyController.setPromptText(activity.getString(huhu.cat.meo.R.id.image));
            shopNotifyController.setButtonText(activity.getString(huhu.cat.meo.R.id.ifRoom));
        } else if (filterPack.isTryPack()) {
            shopNotifyController.show(activity.getMainLayout());
            shopNotifyController.setPromptText(activity.getString(huhu.cat.meo.R.id.end));
            String buyFormate = activity.getString(huhu.cat.meo.R.id.edit_query);
            String string = String.format(buyFormate, filterPack.getPrice());
            shopNotifyController.setButtonText(string);
            requestPrices();
        }
    }

    /**
     * lastFilter is recorded before delegating to FilterApplayer, so touch release and rotate/flip
     * reapply this filter.
     */
    protected void applayFilter(Filter filter) {
        lastFilter = filter;
        new FilterApplayer().applayFilter(filter, gpuImage, activity);
    }

    protected void close() {
        onCancel();
    }

    /**
     * Maps the scroller percent inversely to the overlay alpha. Percent 1 gives 0 (only the
     * filtered image visible), 0 gives 255, and 0.3 gives 0.7*255 = 178.5, truncated to 178.
     */
    protected int getAlphaProgress() {
        double percent = percentScroller.getPercent();
        final int alphaProgress = (int) ((1 - percent) * 255);
        return alphaProgress;
    }

    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_edit_filter_applay, this);
        glSurfaceView = (GLSurfaceView) findViewById(R.id.gl_surface_view);
        imageViewTransparent = (ImageView) findViewById(R.id.image_filter_srtange);
        subPanelView = (LinearLayout) findViewById(R.id.toolbar_subpanel);
        toolbarView = findViewById(R.id.toolbar);
        cancelView = findViewById(R.id.tool_cancel);
        applayView = findViewById(R.id.tool_applay);
        toolNameView = (TextView) findViewById(R.id.tool_name);
        sizeCenterView = findViewById(R.id.size_center);
        filterRotate = findViewById(R.id.filter_rotate);
        filterFlipVertical = findViewById(R.id.filter_flip_vertical);
        filterFlipHorizontal = findViewById(R.id.filter_flip_horizontal);
        filterRotateLayout = findViewById(R.id.filter_rotate_layout);
        percentScroller = (PercentScroller) findViewById(R.id.percentScroller);
        scrollerLayout = findViewById(R.id.scrollerID);
        filterRotate.setOnClickListener(this);
        filterFlipVertical.setOnClickListener(this);
        filterFlipHorizontal.setOnClickListener(this);
        percentScroller.setListener(this);
        percentScroller.setFromZero(true);
        percentScroller.setCountItems(10);
        // Stays hidden until showFilter selects a filter that has effects.
        scrollerLayout.setVisibility(INVISIBLE);

        gpuImage = new GPUImage(getContext());
        gpuImage.setGLSurfaceView(glSurfaceView);
        gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        // Each child of the subpanel gets this class as its click listener. onClick ignores any
        // view that matches none of its compared views.
        for (int i = 0; i < subPanelView.getChildCount(); i++) {
            View view2 = subPanelView.getChildAt(i);
            view2.setOnClickListener(this);
        }
        applayView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        subPanelView.setOnTouchListener(new SimpleOnTouchListener(true));
        toolbarView.startAnimation(AnimationUtils.loadAnimation(getContext(), huhu.cat.meo.R.color.abc_search_url_text_selected));
        glSurfaceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gpuImage.setFilter(new GPUImageFilter());
                gpuImage.requestRender();
                clearFiltersBorders();
            }
        });

        gestureDetector = new GestureDetector(getContext(), gestureListener);
        gestureDetector.setIsLongpressEnabled(true);
        glSurfaceView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each event goes to the long-press listener first. On release the last filter is
                // reapplied, undoing the plain filter the long press set, unless the current
                // filter is a GPUImageFilterGroup. Finally the gesture detector sees the event for
                // flings. Returning true consumes every touch on the preview.
                longClickListener.onTouch(event);
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    if (!(gpuImage.getFilter() instanceof GPUImageFilterGroup)) {
                        applayFilter(lastFilter);
                    }
                }
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
        filterRotateLayout.setVisibility(GONE);
        // This cast requires the view's context to be an EditActivity. The helper is released in
        // onCancel.
        buyHelper = new BuyHelperImpl((EditActivity) getContext());
        buyHelper.onCreate();
    }

    /**
     * Share and trial packs are not saved here; they are handed to the shop controller. Other
     * packs disable taps and blend the filtered image with the overlay at the current alpha. The
     * result is then set on the activity and the overlay is closed.
     */
    protected void onApplay() {
        if (filterPack.isForShare()) {
            shopNotifyController.shareInstagram(filterPack);
        } else if (filterPack.isTryPack()) {
            shopNotifyController.buyPack(filterPack, filterPack.getSystemName());
        } else {
            isClickable = false;
            try {
                final Bitmap output = getBitmapFiltered();
                Drawable drawable = imageViewTransparent.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    BitmapDrawable drawable1 = (BitmapDrawable) drawable;
                    final Bitmap transparentBitmap = drawable1.getBitmap();
                    if (transparentBitmap != null && !transparentBitmap.isRecycled()) {
                        // Draws the unfiltered source onto the filtered output at the alpha the
                        // user sees, so the saved image matches the preview blend. The identity
                        // matrix places it at the top-left at its own pixel size.
                        final Matrix matrix = new Matrix();
                        final Paint paint = new Paint();
                        paint.setAlpha(getAlphaProgress());
                        final Canvas canvas = new Canvas(output);
                        canvas.drawBitmap(transparentBitmap, matrix, paint);
                    }
                }
                activity.setBitmap(output);
                close();
            } catch (OutOfMemoryError error) {
                ImageLoader.getInstance().clearMemoryCache();
                SvgHash.getInstance().getMap().clear();
                System.gc();
                isClickable = false;
                // Retry on a background thread, reloading the source at decreasing sizes
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        activity.showWater();
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .considerExifParams(true)
                                .imageScaleType(ImageScaleType.EXACTLY)
                                .build();
                        Bitmap bmp = null;
                        // The target size is the maximum image size * 5 / dec, for dec from 6 up
                        // to 29, in integer math. With a maximum of 2000: dec 6 gives 1666, dec 7
                        // gives 1428, and dec 29 gives 344.
                        int dec = 6;
                        while (dec < 30) {
                            // The bitmap from the previous failed attempt is released before each
                            // new try.
                            Utils.resycle(bmp);
                            ImageLoader.getInstance().clearMemoryCache();
                            System.gc();
                            try {
                                // This local shadows the activity field with the view's context
                                // cast to EditActivity.
                                EditActivity activity = (EditActivity) getContext();
                                String Url = activity.getUndoBitmapUrl();
                                final int size = Utils.getImageMaxSize(getContext()) * 5 / dec;
                                ImageSize imageSize = new ImageSize(size, size);
                                bmp = ImageLoader.getInstance().loadImageSync(Url, imageSize, options);
                                // Checked right after the slow load, so a cancel during loading
                                // ends the retry without touching the activity.
                                if (isCanceled) {
                                    Utils.resycle(bmp);
                                    return;
                                }
                                if (bmp != null && !bmp.isRecycled()) {
                                    // Mirrors the main path: the filter is applied to the reloaded
                                    // bitmap, and the source is drawn onto the output at the
                                    // overlay alpha. The source is recycled unless it is the
                                    // output itself.
                                    final Bitmap output = gpuImage.getBitmapWithFilterApplied(bmp);
                                    final Matrix matrix = new Matrix();
                                    final Paint paint = new Paint();
                                    paint.setAlpha(getAlphaProgress());
                                    final Canvas canvas = new Canvas(output);
                                    canvas.drawBitmap(bmp, matrix, paint);
                                    if (output != bmp && bmp != null) {
                                        bmp.recycle();
                                    }
                                    // The activity is updated on the main thread. isCanceled is
                                    // checked again there because the overlay may have closed
                                    // while the post was queued.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isCanceled) {
                                                activity.setBitmap(output);
                                                isClickable = true;
                                                close();
                                            }
                                        }
                                    });
                                    return;
                                }
                            } catch (OutOfMemoryError error2) {
                                error2.printStackTrace();
                                ImageLoader.getInstance().clearMemoryCache();
                                SvgHash.getInstance().getMap().clear();
                                System.gc();
                            } catch (final Throwable t) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        isClickable = true;
                                        close();
                                    }
                                });
                                return;
                            }
                            dec++;
                        }
                        // Reached only when every size ran out of memory. The spinner is hidden,
                        // taps are re-enabled and the overlay stays open.
                        activity.hideWater();
                        isClickable = true;
                    }
                };
                Thread thread = new Thread(run);
                thread.start();
            } catch (Throwable error) {
                isClickable = true;
                ImageLoader.getInstance().clearMemoryCache();
                SvgHash.getInstance().getMap().clear();
                System.gc();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            gpuImage.setImage(activity.getBitmap());
        }
    }

    /**
     * Resets the filter's rotation and shows the rotate/flip row only for rotatable filters, then
     * highlights this item. The blend resets to fully filtered only when the filter instance
     * differs from lastFilter, so tapping the same item keeps the slider value. The "original"
     * item builds a new Filter on every tap, so it always resets.
     */
    protected void showFilter(Filter filter, View v) {
        filter.setDefaultRotation();
        filterRotateLayout.setVisibility(filter.isRotatable() ? VISIBLE : GONE);
        clearFiltersBorders();
        View view = v.findViewById(R.id.imageView);
        // Selection is marked both by a background color and by the selected state. The fling
        // helpers find the current item through isSelected.
        view.setBackgroundColor(Color.parseColor("#34b5d0"));
        v.setSelected(true);
        if (lastFilter != filter) {
            percentScroller.setPercent(1);
            onPercentChanged(1);
        }
        applayFilter(filter);
        scrollPanel(v);
        shopNotifyController.showDenay();
        // The blend slider is shown only when the filter has a non-empty effects list.
        if (filter.getEffects() != null && filter.getEffects().size() > 0) {
            scrollerLayout.setVisibility(VISIBLE);
        } else {
            scrollerLayout.setVisibility(INVISIBLE);
        }
    }

    /**
     * Adds the first strip item, which shows smallBitmap unfiltered. It sets lastFilter to an
     * empty Filter so touch release has something to reapply before any choice. The item starts
     * selected, so a left fling from the start moves to the first pack filter.
     */
    private void addFilterOriginal(LayoutInflater inflater) {
        final View view = inflater.inflate(R.layout.view_edit_filter_pack_item, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        TextView textView = (TextView) view.findViewById(R.id.text);
        textView.setText(huhu.cat.meo.R.id.gone);
        int size = (int) Utils.dpToPx(54, activity);
        int margin = (int) Utils.dpToPx(3, activity);
        imageView.setImageBitmap(smallBitmap);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
        filtersPanelLayout.addView(view, layoutParams);
        lastFilter = new Filter();
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Filter filter = new Filter();
                showFilter(filter, view);
            }
        });
        view.setOnTouchListener(hoverListener);
        view.setSelected(true);
    }

    /**
     * Hands each thumbnail ImageView to Utils.resycleView. onCancel runs this once the overlay has
     * been removed.
     */
    private void clearFiltersBitmaps() {
        int count = filtersPanelLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = filtersPanelLayout.getChildAt(i);
            ImageView image_preview = (ImageView) child.findViewById(R.id.imageView);
            Utils.resycleView(image_preview);
        }
    }

    /**
     * Clears the highlight color and the selected state of every strip item. showFilter calls it
     * before marking the new choice.
     */
    private void clearFiltersBorders() {
        int count = filtersPanelLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View pack = filtersPanelLayout.getChildAt(i);
            pack.findViewById(R.id.imageView).setBackgroundColor(Color.TRANSPARENT);
            pack.setSelected(false);
        }
    }

    /**
     * Sets isCanceled first, so any running background retry abandons its result. View teardown
     * and removal happen only while the view still has a parent, so a repeated call skips them.
     */
    private void onCancel() {
        isCanceled = true;
        shopNotifyController.hide();
        isClickable = false;
        if (getParent() instanceof ViewGroup) {
            gpuImage.deleteImage();
            imageViewTransparent.setImageDrawable(null);
            glSurfaceView.setVisibility(GONE);
            sizeCenterView.setVisibility(GONE);
            if (GPUImage.needsGalaxyYHack()) {
                surfaceViewThumbs.setVisibility(GONE);
            }
            ((ViewGroup) getParent()).removeView(this);
        }
        activity.setBackAndShareVisibility(View.VISIBLE);
        activity.hideWater();
        // Thumbnail cleanup and the thread quit are posted to a later main-loop pass, after
        // removal. quit drops thumbnail renders that are still queued and not yet started.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                clearFiltersBitmaps();
                threadAsynch.quit();
            }
        }, 1);
        // Releases the billing helper that was created in init.
        buyHelper.onDestroy();
    }

    /**
     * Shows the waiter and asks billing for inventory. The pack's SKU is included only when its
     * system name is non-empty. Errors are only printed. A failed query comes back through
     * onFailedToQueryInventory, which calls this again.
     */
    private void requestPrices() {
        try {
            shopNotifyController.showWaiter();
            List<String> moreSkus = new ArrayList<>();
            String systemName = filterPack.getSystemName();
            if (!TextUtils.isEmpty(systemName)) {
                moreSkus.add(systemName);
            }
            buyHelper.getInventory(true, moreSkus);
        } catch (Throwable error) {
            error.printStackTrace();
        }
    }

    /**
     * Assumes the item sits in a LinearLayout that is the direct child of a HorizontalScrollView.
     * A neighbor is revealed first, so the next choice is visible. Example: scrollX 300, width
     * 400, and a right neighbor at left 650 with width 100 ends at 750, which is past 700, so the
     * strip scrolls to 350.
     */
    private void scrollPanel(View v) {
        LinearLayout layoutPack = (LinearLayout) v.getParent();
        HorizontalScrollView scrollPanel = (HorizontalScrollView) layoutPack.getParent();
        int index = layoutPack.indexOfChild(v);
        View right = null;
        View left = null;
        if (index + 1 < layoutPack.getChildCount()) {
            right = layoutPack.getChildAt(index + 1);
        }
        if (index - 1 >= 0) {
            left = layoutPack.getChildAt(index - 1);
        }
        if (left != null && left.getLeft() < scrollPanel.getScrollX()) {
            scrollPanel.smoothScrollTo(left.getLeft(), scrollPanel.getScrollY());
        } else if (right != null && right.getLeft() + right.getWidth() > scrollPanel.getScrollX() + scrollPanel.getWidth()) {
            scrollPanel.smoothScrollTo(right.getLeft() + right.getWidth() - scrollPanel.getWidth(), scrollPanel.getScrollY());
        } else if (v.getLeft() < scrollPanel.getScrollX()) {
            scrollPanel.smoothScrollTo(v.getLeft(), scrollPanel.getScrollY());
        } else if (v != null && v.getLeft() + v.getWidth() > scrollPanel.getScrollX() + scrollPanel.getWidth()) {
            scrollPanel.smoothScrollTo(v.getLeft() + v.getWidth() - scrollPanel.getWidth(), scrollPanel.getScrollY());
        }
    }

    /**
     * Inflates the strip into subPanelView and adds the original entry, then starts the "gpu"
     * HandlerThread. Every filter item begins with the unfiltered smallBitmap and is replaced when
     * its render finishes. All renders run in turn on that one thread and share one FilterApplayer
     * and one GPUImage, so each filter is applied and read before the next starts.
     */
    private void showPack(FilterPack filters) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        filtersPanel = inflater.inflate(R.layout.view_edit_filter_pack_items, subPanelView);
        filtersPanelLayout = (LinearLayout) filtersPanel.findViewById(R.id.filtersLayout);
        addFilterOriginal(inflater);
        threadAsynch = new HandlerThread("gpu");
        threadAsynch.start();
        Handler handlerAsync = new Handler(threadAsynch.getLooper());
        final int size = (int) Utils.dpToPx(54, activity);
        // On devices flagged by GPUImage.needsGalaxyYHack, a 54dp GLSurfaceView is measured, laid
        // out and added under size_center. The thumbnail GPUImage renders through it.
        if (GPUImage.needsGalaxyYHack()) {
            int spec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
            surfaceViewThumbs = new GLSurfaceView(activity);
            surfaceViewThumbs.measure(spec, spec);
            surfaceViewThumbs.layout(0, 0, size, size);
            ViewGroup center = (ViewGroup) findViewById(R.id.size_center);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
            center.addView(surfaceViewThumbs, params);
        }
        final FilterApplayer applayer = new FilterApplayer();
        final GPUImage gpu = new GPUImage(getContext());
        gpu.setImage(smallBitmap);
        if (GPUImage.needsGalaxyYHack()) {
            gpu.setGLSurfaceView(surfaceViewThumbs);
        }
        for (final Filter filter : filters.getFilters()) {
            final View view = inflater.inflate(R.layout.view_edit_filter_pack_item, null);
            final ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            TextView textView = (TextView) view.findViewById(R.id.text);
            textView.setText(filter.getName());
            int margin = (int) Utils.dpToPx(3, activity);
            imageView.setImageBitmap(smallBitmap);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.leftMargin = margin;
            layoutParams.rightMargin = margin;
            filtersPanelLayout.addView(view, layoutParams);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFilter(filter, view);
                }
            });
            view.setOnTouchListener(hoverListener);
            // Render the thumbnail preview off the UI thread
            handlerAsync.post(new Runnable() {
                @Override
                public void run() {
                    // Skips rendering when setBitmap left no smallBitmap or the bitmap has since
                    // been recycled, so the item keeps its current image.
                    if (smallBitmap != null && !smallBitmap.isRecycled()) {
                        try {
                            applayer.applayFilter(filter, gpu, activity);
                            final Bitmap bmp = gpu.getBitmapWithFilterApplied();
                            // The ImageView is updated on the main thread. Render errors are
                            // printed and the item keeps the unfiltered image.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    imageView.setImageBitmap(bmp);
                                }
                            });
                        } catch (Throwable error) {
                            error.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * A single static instance is shared by every strip item. Press or move darkens the thumbnail
     * to 0.4, and release, cancel or outside clears it. Returning false lets the item still
     * receive its click.
     */
    public static final View.OnTouchListener hoverListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                setBg(0.4F, v);
            }
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE
                    || event.getAction() == MotionEvent.ACTION_CANCEL
                    || event.getAction() == MotionEvent.ACTION_UP) {
                setBg(0, v);
            }
            return false;
        }

        private void setBg(float percent, View view) {
            ImageViewDarkness image = (ImageViewDarkness) view.findViewById(R.id.imageView);
            image.setDarkness(percent);
        }
    };
    private GestureDetector gestureDetector;
    /**
     * Only flings change the filter. onScroll returns false, and onDown just records state and
     * time.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        private static final int STATE_NONE = 0;
        private static final int STATE_MOVE = 1;
        private static final int STATE_FLING = 2;

        private long startTime = 0;
        private int state = STATE_NONE;

        @Override
        public boolean onDown(MotionEvent e) {
            state = STATE_NONE;
            startTime = System.currentTimeMillis();
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The fling must be mostly horizontal and faster than 500 px/s. Example: velocityX
            // -800 and velocityY 200 passes, and since it is negative, the next filter is
            // selected.
            if (Math.abs(velocityX) > Math.abs(velocityY) && Math.abs(velocityX) > 500) {
                if (velocityX > 0) {
                    scrollToPreviousFilter();
                } else {
                    scrollToNextFilter();
                }
            }

            return true;
        }

        private double distanceToPoints(MotionEvent e1, MotionEvent e2) {
            return Math.sqrt((e1.getX() - e2.getX()) * (e1.getX() - e2.getX())
                    + (e1.getY() - e2.getY()) * (e1.getY() - e2.getY()));
        }

        // Finds the first selected item other than the last and clicks the one after it, which
        // goes through showFilter. When the last item is selected nothing happens.
        private void scrollToNextFilter() {
            int chields = filtersPanelLayout.getChildCount();
            for (int i = 0; i < chields - 1; i++) {
                View view = filtersPanelLayout.getChildAt(i);
                if (view.isSelected()) {
                    View viewNext = filtersPanelLayout.getChildAt(i + 1);
                    viewNext.performClick();
                    break;
                }
            }
        }

        // Mirror of scrollToNextFilter, walking from the end. When the first item is selected
        // nothing happens.
        private void scrollToPreviousFilter() {
            int chields = filtersPanelLayout.getChildCount();
            for (int i = chields - 1; i > 0; i--) {
                View view = filtersPanelLayout.getChildAt(i);
                if (view.isSelected()) {
                    View viewNext = filtersPanelLayout.getChildAt(i - 1);
                    viewNext.performClick();
                    break;
                }
            }
        }
    };

    /**
     * Holding on the preview shows a plain GPUImageFilter, which is the unfiltered image. The
     * touch listener reapplies lastFilter on release.
     */
    private LongClickListener longClickListener = new LongClickListener(getContext()) {
        @Override
        protected void onLongPress() {
            if (gpuImage != null) {
                gpuImage.setFilter(new GPUImageFilter());
                gpuImage.requestRender();
            }
        }
    };

    private class BuyHelperImpl extends BuyHelper {

        public BuyHelperImpl(Activity activity) {
            super(activity);
        }

        /**
         * Retries the inventory query 10 seconds after each failure, with no limit, until one
         * succeeds or the helper is destroyed.
         */
        @Override
        protected void onFailedToQueryInventory(IabResult result) {
            retryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestPrices();
                }
            }, 10000);
        }

        @Override
        protected void onInventoryGet(Inventory inventory) {
            super.onInventoryGet(inventory);
            String systemName = filterPack.getSystemName();
            if (!TextUtils.isEmpty(systemName)) {
                SkuDetails skuDetails = inventory.getSkuDetails(systemName);
                Purchase purchase = inventory.getPurchase(systemName);
                if (skuDetails != null) {
                    String price = skuDetails.getPrice();
                    filterPack.setPrice(price);
                    filterPack.setPriceValue(skuDetails.getPriceDouble());
                    filterPack.setPriceCurrencyCode(skuDetails.getPriceCurrencyCode());
                }
                if (purchase != null) {
                    if (!filterPack.isFree() && buyHelper.verifyDeveloperPayload(purchase)) {
                        filterPack.setFree(true);
                        filterPack.setTryPack(false);
                        filterPack.setForShare(false);
                        new SettingsApp(activity).updateFilterPack(filterPack);
                        shopNotifyController.hide();
                        activity.sendBroadcast(new Intent("com.app.beautycam.ui.edit.PACK_BY"));
                    }
                }
            }
            shopNotifyController.hideWaiter();
            String buyFormate = activity.getString(huhu.cat.meo.R.id.edit_query);
            String string = String.format(buyFormate, filterPack.getPrice());
            shopNotifyController.setButtonText(string);
        }
    }

    /**
     * Created in init and destroyed in onCancel. Inventory results arrive through the overrides
     * above.
     */
    private BuyHelperImpl buyHelper;
}
