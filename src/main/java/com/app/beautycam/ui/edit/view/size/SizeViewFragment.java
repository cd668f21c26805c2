/*
 * A full-screen panel is added to the activity's center view. It lets the user place the current
 * photo on a square canvas and choose what fills the background: a solid color, a blurred image,
 * or a texture pack from a horizontal strip. show() wires the panel to an EditActivity, attaches a
 * shop bar, builds the pack strip after a short delay, and requests store inventory so prices and
 * purchase state can update the packs. The blur path keeps one source bitmap in bitmapForBlur and
 * builds blurred copies on the executor thread, posting each result to the main looper. Apply,
 * cancel and the back key all end in onCancel, which detaches the panel and frees its bitmaps; a
 * locked pack sends apply to the purchase or share flow instead.
 */
package com.app.beautycam.ui.edit.view.size;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.app.beautycam.service.managers.PurchaseManager;
import com.app.beautycam.ui.edit.EditActivity;
import com.app.beautycam.ui.edit.view.filter.ShopNotifyController;
import com.app.beautycam.ui.edit.view.filter.applay.IBitmapLoadListener;
import com.app.beautycam.ui.edit.view.lights.CustomSeekBar;
import com.app.beautycam.ui.edit.view.scale.ColorPaletteDialog;
import com.app.beautycam.ui.edit.view.size.model.BackgroundFactory;
import com.app.beautycam.ui.edit.view.size.model.BackgroundItem;
import com.app.beautycam.ui.edit.view.stickers.SvgHash;
import com.app.beautycam.ui.shop.BuyHelper;
import com.app.beautycam.utils.SettingsApp;
import com.app.beautycam.utils.Utils;
import com.app.beautycam.utils.biling.IabResult;
import com.app.beautycam.utils.biling.Inventory;
import com.app.beautycam.utils.biling.Purchase;
import com.app.beautycam.utils.biling.SkuDetails;
import com.app.beautycam.utils.view.SimpleOnTouchListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import huhu.cat.meo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SizeViewFragment extends FrameLayout implements View.OnClickListener, ShopNotifyController.OnShopNotifyClickListener, IBitmapLoadListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Duration in milliseconds of the margin animation run by AnimationSize.
     */
    private static final int ANIMATION_DURATION = 125;
    /**
     * Passed to startActivityForResult by choiceImage and matched in onImagePickListener; results
     * carrying any other request code are ignored.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 1964;
    /**
     * Target box for blur source images, 1000 by 1000 pixels; both the downscale loop in
     * switchToBlur and the gallery ImageSize in onBlurUrlSelected derive their sizes from it.
     */
    private static final RectF blurImageSize = new RectF(0, 0, 1000, 1000);
    public static final String TAG = "SizeViewFragment";

    public static final int MIN_BLUR = 0;
    public static final double MAX_BLUR = 20;

    private View sizeCenterView;
    private View toolbarView;
    private View applayView;
    private View cancelView;
    private LinearLayout subPanelView;
    private HorizontalScrollView subPanelScroller;
    private ImageViewTouchScaledSquare sizeView;

    private View colorEditorLayout;
    private ImageView colorEditorPalette;
    private ImageView colorEditorButton;

    private View blurEditorLayout;
    private CustomSeekBar blurEditorSeekBar;
    private ImageView blurEditorGallery;

    private ImageView switcherBlur;
    private ImageView switcherColor;
    private ImageView switcherTexture;

    /**
     * Source image for every blur. This view owns it: setBlurBg recycles the previous one before
     * replacing it, the out-of-memory path may swap in a half-size copy, and onCancel recycles it.
     * The blur worker and setBlurBg both synchronize on this view around it.
     */
    private Bitmap bitmapForBlur;
    /**
     * Pending blur task, kept so setBitmapBlur can remove it from the executor before queueing a
     * newer one; while the user drags, only the latest seek position gets computed.
     */
    private Runnable blurRunnable;

    /**
     * Swatch shown above the palette while a finger is down, filled with the sampled color.
     */
    private View colorPin;

    private EditActivity activity;
    private ShopNotifyControllerBackgrounds shopController;
    private ImageView headerAytoLayoutView;
    /**
     * Pack whose texture is on the canvas, or null in color and blur modes; onApplay uses it to
     * decide between rendering and opening the purchase flow.
     */
    private BackgroundItem currentBackgroundItem;

    /**
     * Packs from BackgroundFactory, sorted free-first in init. The strip, the inventory request
     * and the purchase refresh all iterate this list.
     */
    private List<BackgroundItem> packs;
    private BackgroundFactory backgroundFactory;

    public SizeViewFragment(Context context) {
        super(context);
        init();
    }

    private View waiter;

    /**
     * Gate for onClick. It is cleared while apply runs, during the scale-down animation and after
     * cancel, so a closing panel ignores taps.
     */
    private boolean isClickable = true;
    /**
     * Solid background color, kept across mode switches so switchToColor can restore it; starts as
     * white.
     */
    private int colorBg = Color.WHITE;
    private View waiterBlur;
    /**
     * Subtracted from window coordinates from getLocationInWindow to turn them into margins inside
     * this layout.
     */
    private int statusbarHeight;
    private OnTouchListener colorTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Expects the palette drawable to be a BitmapDrawable; colors are read straight from
            // its bitmap.
            Bitmap bitmap = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();

            // Maps touch x into bitmap x: subtract the left padding, divide by the content width,
            // multiply by the bitmap width. Example: a 500 px view with 25 px padding each side
            // and a 900 px bitmap, touched at 275, gives (275-25)/450*900 = 500.
            float coof = event.getX();
            coof -= v.getPaddingLeft();
            coof = coof / (float) (v.getWidth() - v.getPaddingLeft() - v.getPaddingRight());
            coof = coof * (float) bitmap.getWidth();

            // Touches at or left of the content start, or past its right edge, fall outside the
            // bitmap and are skipped, so getPixel is never given an out-of-range x.
            if (coof > 0 && coof < bitmap.getWidth()) {
                // Samples the middle row of the palette bitmap.
                colorBg = bitmap.getPixel((int) coof, bitmap.getHeight() / 2);

                sizeView.setBackgroundColor(colorBg);

                colorPin.setVisibility(VISIBLE);

                FrameLayout.LayoutParams lp;
                lp = (FrameLayout.LayoutParams) colorPin.getLayoutParams();
                // The pin follows the raw finger x, shifted by the palette's left padding.
                lp.leftMargin = (int) event.getX() - colorEditorPalette.getPaddingLeft();

                int[] location = new int[2];
                colorEditorPalette.getLocationInWindow(location);

                lp = (FrameLayout.LayoutParams) colorPin.getLayoutParams();
                // Palette top in the window minus the status bar height gives its y in this
                // layout; the pin is lifted by its own height and a further 45 dp, with the
                // palette's top padding added back.
                lp.topMargin = location[1] - statusbarHeight - colorPin.getHeight() + colorEditorPalette.getPaddingTop() - (int) Utils.dpToPx(45, getContext());

                ((ImageView) colorPin).setImageDrawable(new ColorDrawable(colorBg));

                colorPin.invalidate();
                // Margin changes only take effect after the parent lays out again.
                colorPin.getParent().requestLayout();
            }

            // The pin hides when the gesture ends or is cancelled; returning true keeps the rest
            // of the gesture coming to this listener.
            if (event.getAction() == MotionEvent.ACTION_CANCEL
                    || event.getAction() == MotionEvent.ACTION_OUTSIDE
                    || event.getAction() == MotionEvent.ACTION_UP) {
                colorPin.setVisibility(GONE);
            }

            return true;
        }
    };

    /**
     * Default loader options; onBlurUrlSelected replaces this field with uncached options for
     * gallery picks.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();

    /**
     * Orders free packs before paid ones and returns 0 for packs in the same group;
     * Collections.sort is stable, so factory order is kept inside each group.
     */
    private class PacksComparator implements Comparator<BackgroundItem> {
        @Override
        public int compare(BackgroundItem lhs, BackgroundItem rhs) {
            int result = 0;

            boolean lhsf = lhs.isFree();
            boolean rhsf = rhs.isFree();
            if (lhsf != rhsf) {
                if (lhsf && !rhsf) {
                    result = -1;
                } else if (!lhsf && rhsf) {
                    result = 1;
                }
            }

            return result;
        }
    }

    public SizeViewFragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SizeViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Runs delayed blur tasks. init starts it, onCancel stops it, and setBitmapBlur starts it
     * again if it is not running.
     */
    private ExecutorCustom executor = new ExecutorCustom();
    /**
     * One single-thread pool shared by every TextureView in the strip.
     */
    public ExecutorService executorService = Executors.newSingleThreadExecutor();

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = false;
        // Back closes the panel. Other keys go to the superclass dispatch, so child views get them.
        if (event.getAction() == KeyEvent.ACTION_DOWN &&
                event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            close();
            result = true;
        }

        return result || super.dispatchKeyEvent(event);
    }

    /**
     * Called once the activity has loaded the photo; show() displayed the waiter if no photo was
     * there yet.
     */
    @Override
    public void onBitmapLoadedComplete() {
        setBitmap(activity.getBitmap());
        hideWaiter();
    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view by identity; each view matches at most one branch.
        if (isClickable) {
            if (applayView == v) {
                onApplay();
            }

            if (cancelView == v) {
                close();
            }

            if (headerAytoLayoutView == v) {
                // Returns the photo in sizeView to its original scale and position.
                sizeView.restoreScale();
            }

            if (blurEditorGallery == v) {
                choiceImage();
            }

            if (colorEditorButton == v) {
                // The dialog subclass writes each picked color straight into colorBg and onto the
                // canvas.
                ColorPaletteDialog dialog = new ColorPaletteDialog(getContext()) {
                    @Override
                    protected void updateColor(int color) {
                        // Fully transparent, opaque black and transparent white are all replaced
                        // with opaque white.
                        if (color == 0
                                || color == 0xFF000000
                                || color == 0x00FFFFFF) {
                            color = 0xFFFFFFFF;
                        }

                        colorBg = color;

                        sizeView.setBackgroundColor(colorBg);
                    }
                };

                // The dialog opens on the current color.
                dialog.setColor(colorBg);
                dialog.show();
            }

            // clicked on subpanel texture
            if (v instanceof TextureView) {
                // The previous background's bitmap or texture resources are released before a new
                // texture drawable is set.
                if (sizeView.getBackground() instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) sizeView.getBackground()).getBitmap();
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }

                if (sizeView.getBackground() instanceof TextureDrawable) {
                    ((TextureDrawable) sizeView.getBackground()).recycle();
                }

                try {
                    // The TextureView builds a drawable for sizeView. If that throws, the canvas
                    // background is cleared and currentBackgroundItem keeps its previous value.
                    Drawable drawable = ((TextureView) v).getDrawableTexture(sizeView);
                    sizeView.setBackgroundDrawable(drawable);
                    // The pack comes from the tapped view's tag.
                    currentBackgroundItem = (BackgroundItem) v.getTag();
                } catch (Throwable e) {
                    e.printStackTrace();
                    sizeView.setBackgroundDrawable(null);
                }

                if (currentBackgroundItem != null) {
                    // Checks both SKUs against PurchaseManager again; a hit marks the pack free in
                    // memory, so it can be applied without waiting for inventory.
                    if (!TextUtils.isEmpty(currentBackgroundItem.getSku()) ||
                            !TextUtils.isEmpty(currentBackgroundItem.getSkuOld())) {
                        if (!currentBackgroundItem.isFree()) {
                            PurchaseManager pm = new PurchaseManager(activity);
                            boolean boughtAtNewSystem = pm.isPurchased(currentBackgroundItem.getSku());
                            boolean boughtAtOldSystem = pm.isPurchased(currentBackgroundItem.getSkuOld());
                            // double check the purchase state
                            if (boughtAtNewSystem || boughtAtOldSystem) {
                                currentBackgroundItem.setFree(true);
                            }
                        }
                    }
                }

                // Sets the shop bar's prompt and button for this pack.
                setCurrentBackgroundGroup(currentBackgroundItem);

                // Paid or share-only packs also get showDenay on the shop bar.
                if (currentBackgroundItem != null && (!currentBackgroundItem.isFree() || currentBackgroundItem.isForShare())) {
                    shopController.showDenay();
                }
            }

            if (v == switcherBlur) {
                switchToBlur();
            }

            if (v == switcherColor) {
                switchToColor();
            }

            if (v == switcherTexture) {
                switchToTexture();
            }
        }
    }

    /**
     * Marks packs free. If any global unlock flag in SettingsApp holds, every pack is marked free;
     * otherwise only packs whose old SKU PurchaseManager reports as purchased. It never sets a
     * pack back to paid. It then asks every strip child to redraw and lay out again, and refreshes
     * the shop bar. init calls this before shopController exists, which is safe only because
     * currentBackgroundItem is still null there.
     */
    public void updatePurchases() {
        SettingsApp sa = new SettingsApp(getContext());

        // A missing upgrade banner model counts as not bought.
        boolean allFree = sa.isAllFree() || sa.isProductsFree() || sa.isPurchased("backgrounds_pack") || (sa.getUpgradeBannerModel() != null ? sa.getUpgradeBannerModel().isBuyed() : false);

        PurchaseManager pm = new PurchaseManager(getContext());

        for (BackgroundItem pack : packs) {
            if (allFree) {
                pack.setFree(true);
                continue;
            }

            String sku = pack.getSkuOld();
            if (!TextUtils.isEmpty(sku)) {
                boolean isPurchased = pm.isPurchased(sku);
                if (isPurchased) {
                    pack.setFree(true);
                }
            }
        }

        int chields = subPanelView.getChildCount();
        for (int i = 0; i < chields; i++) {
            subPanelView.getChildAt(i).invalidate();
            subPanelView.getChildAt(i).requestLayout();
        }

        subPanelView.invalidate();
        subPanelScroller.invalidate();

        subPanelView.requestLayout();
        subPanelScroller.requestLayout();

        setCurrentBackgroundGroup(currentBackgroundItem);
    }

    /**
     * Sorts in place; it must run before the strip is built and before show() reads packs.get(0).
     */
    private void sortPurchasesByFree() {
        Collections.sort(packs, new PacksComparator());
    }

    /**
     * Enters blur mode. Only when the blur waiter is not already showing does it show it, hide the
     * shop bar and start a worker that downscales the current photo and passes it to setBlurBg, so
     * repeated taps during preparation start nothing new.
     */
    private void switchToBlur() {
        // Blur backgrounds are never tied to a pack, so onApplay does not gate them.
        currentBackgroundItem = null;

        switcherBlur.setSelected(true);
        switcherColor.setSelected(false);
        switcherTexture.setSelected(false);

        if (waiterBlur.getVisibility() != VISIBLE) {
            waiterBlur.setVisibility(VISIBLE);

            shopController.hide();

            if (blurEditorLayout != null) {
                blurEditorLayout.setVisibility(VISIBLE);

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A null or non-bitmap drawable throws here and falls to the outer
                            // catch, which hides the waiter.
                            final Bitmap bitmap = ((BitmapDrawable) sizeView.getDrawable()).getBitmap();
                            final RectF srcRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

                            // try to scale bitmap to prevent OutOfMemory
                            int divisor = 50;
                            // Tries 49 box sizes, dividing the 1000 by 1000 box by the attempt
                            // number: 1000, 500, 333.3 and so on, stopping at the first size
                            // createScaledBitmap manages.
                            for (int attemptCount = 1; attemptCount < divisor; attemptCount++) {
                                try {
                                    RectF blurSize = new RectF(0, 0, blurImageSize.width() / attemptCount, blurImageSize.height() / attemptCount);

                                    // Fits the box to the photo's rectangle through
                                    // SizedBitmapDrawable.coumpureExternalRect before scaling.
                                    RectF blurSizeScaled = SizedBitmapDrawable.coumpureExternalRect(blurSize, srcRect);
                                    final Bitmap bitmapSaple = Bitmap.createScaledBitmap(bitmap, (int) blurSizeScaled.width(), (int) blurSizeScaled.height(), true);

                                    // The result is dropped if the user has left blur mode by the
                                    // time it reaches the main thread.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (switcherBlur.isSelected()) {
                                                setBlurBg(bitmapSaple);
                                            }
                                        }
                                    });

                                    // only if ok
                                    return;
                                } catch (OutOfMemoryError e) {
                                    // Out of memory: request GC and retry at the next smaller
                                    // size.
                                    System.gc();
                                    Log.e(TAG, "blur create : scale down to scale=" + attemptCount);
                                } catch (Throwable e) {
                                    // Any other error also moves on to the next smaller size.
                                    Log.e(TAG, "blur create : scale down to scale=" + attemptCount);
                                    e.printStackTrace();
                                }
                            }

                            // if we here - all bad
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Every size failed, so the waiter is hidden and no background
                                    // is set.
                                    waiterBlur.setVisibility(GONE);
                                }
                            });
                        } catch (Throwable e) {
                            e.printStackTrace();
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    waiterBlur.setVisibility(GONE);
                                }
                            });
                        }
                    }
                };

                // Runs on its own thread, apart from the blur executor.
                new Thread(runnable).start();
            }

            if (colorEditorLayout != null) {
                colorEditorLayout.setVisibility(GONE);
            }
        }
    }

    /**
     * Enters color mode: clears the pack and the blur waiter, puts colorBg back on the canvas and
     * shows the color editor. show() uses this as the starting mode.
     */
    private void switchToColor() {
        waiterBlur.setVisibility(GONE);

        currentBackgroundItem = null;

        switcherBlur.setSelected(false);
        switcherColor.setSelected(true);
        switcherTexture.setSelected(false);

        shopController.hide();

        if (colorEditorLayout != null) {
            colorEditorLayout.setVisibility(VISIBLE);
            sizeView.setBackgroundColor(colorBg);
        }

        if (blurEditorLayout != null) {
            blurEditorLayout.setVisibility(GONE);
        }
    }

    /**
     * Enters texture mode without changing the canvas. The shop bar follows currentBackgroundItem,
     * which the color and blur switches have set to null, so the bar stays hidden until a texture
     * is tapped.
     */
    private void switchToTexture() {
        waiterBlur.setVisibility(GONE);

        switcherBlur.setSelected(false);
        switcherColor.setSelected(false);
        switcherTexture.setSelected(true);

        setCurrentBackgroundGroup(currentBackgroundItem);

        colorEditorLayout.setVisibility(GONE);
        blurEditorLayout.setVisibility(GONE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags count here; setBlurBg calls this directly with fromUser true to start
        // its first blur. Drags wait 250 ms, so a newer position can replace the pending task.
        if (fromUser) {
            if (bitmapForBlur != null) {
                // Normalizes progress to 0..1; for example progress 50 of max 100 gives 0.5, which
                // setBitmapBlur turns into radius 12.5.
                double coof = 1d * progress / seekBar.getMax();
                setBitmapBlur(coof, 250);
            }
        }
    }

    @Override
    public void onShopNotifyClick() {
        // Share-only packs go to the share flow, paid packs go to buyPack with the new SKU, and
        // free packs do nothing.
        if (currentBackgroundItem != null) {
            if (currentBackgroundItem.isForShare()) {
                shopController.shareInstagram(currentBackgroundItem);
            } else {
                if (!currentBackgroundItem.isFree()) {
                    shopController.buyPack(currentBackgroundItem, currentBackgroundItem.getSku());
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // On release, the blur at the final position is queued with no delay, replacing any
        // pending delayed task.
        if (bitmapForBlur != null) {
            double coof = 1d * seekBar.getProgress() / seekBar.getMax();
            setBitmapBlur(coof, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch so none falls through to views beneath the panel.
        return true;
    }

    public void setActivity(EditActivity activity) {
        this.activity = activity;
    }

    public void setBitmap(Bitmap bitmap) {
        sizeView.setImageBitmap(bitmap);
        // Resets sizeView's scale for the newly set image.
        sizeView.restoreScaleInit();
    }

    /**
     * Order matters here. The activity is stored before setBitmap reads its photo. shopController
     * is created before switchToColor hides it and before inventory callbacks use it.
     */
    public void show(final EditActivity activity) {
        setActivity(activity);
        setBitmap(activity.getBitmap());
        activity.getCenterView().addView(this);
        activity.setBackAndShareVisibility(View.GONE);

        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();

        shopController = new ShopNotifyControllerBackgrounds();
        shopController.setPanel(this);
        shopController.show(activity.getMainLayout());
        shopController.setOnShopNotifyClickListener(this);

        // The pack strip is built 250 ms later on the main looper.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                showBackgrounds();
            }
        }, 250);

        // Throws if the factory returned an empty pack list.
        currentBackgroundItem = packs.get(0);
        switchToColor();

        // Creates the store helper and asks for inventory; the answer arrives in
        // BuyHeplerImpl.onInventoryGet.
        buyHelper = new BuyHeplerImpl(activity);
        buyHelper.onCreate();
        requestInventory();

        initHeaderAutoLayoutButton(activity);

        // The waiter stays up until onBitmapLoadedComplete.
        if (activity.getBitmap() == null) {
            showWaiter();
        }

        // Registers the pick listener; onCancel removes it.
        activity.addOnActivityResult(onImagePickListener);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    private void animateScaleDown() {
        // Blocks clicks while the animation runs; the override re-enables them on the frame where
        // interpolatedTime reaches 1.
        isClickable = false;
        Animation animation = new AnimationSize() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                if (interpolatedTime == 1) {
                    isClickable = true;
                }
            }
        };

        sizeView.startAnimation(animation);
    }

    /**
     * Opens an image picker; the result returns through onImagePickListener. If no app can handle
     * the intent, a toast is shown.
     */
    private void choiceImage() {
        try {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");

            activity.startActivityForResult(photoPickerIntent, REQUEST_CODE_PICK_IMAGE);
        } catch (Throwable e) {
            e.printStackTrace();
            Toast.makeText(activity, com.app.camlycore.R.string.home_gallery_not_found, Toast.LENGTH_LONG).show();
        }
    }

    private void close() {
        // The back key, the cancel button and a successful apply all end here.
        onCancel();
    }

    private LinearLayout.LayoutParams getBackgroundItemLayoutParams() {
        LinearLayout.LayoutParams lp;

        // Strip cells are 45 dp squares with zero margins.
        int height = (int) Utils.dpToPx(45, getContext());
        int width = (int) Utils.dpToPx(45, getContext());
        int margin = (int) Utils.dpToPx(0, getContext());

        lp = new LinearLayout.LayoutParams(width, height);
        lp.topMargin = margin;
        lp.bottomMargin = margin;
        lp.leftMargin = margin;
        lp.rightMargin = margin;

        return lp;
    }

    private void hideWaiter() {
        waiter.setVisibility(View.GONE);
    }

    /**
     * Runs from every constructor. It inflates the layout, binds views, registers listeners and
     * loads packs. updatePurchases runs before the sort so packs unlocked by saved purchases move
     * to the front; then the blur executor starts.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(com.app.camlycore.R.layout.view_edit_size, this);

        waiterBlur = findViewById(com.app.camlycore.R.id.waiterBlur);

        colorPin = findViewById(com.app.camlycore.R.id.pin);

        sizeView = (ImageViewTouchScaledSquare) findViewById(com.app.camlycore.R.id.sizeView);
        sizeCenterView = findViewById(com.app.camlycore.R.id.size_center);
        subPanelView = (LinearLayout) findViewById(com.app.camlycore.R.id.toolbar_subpanel);
        subPanelScroller = (HorizontalScrollView) findViewById(com.app.camlycore.R.id.toolbar_subpanel_color_layer);

        blurEditorLayout = findViewById(com.app.camlycore.R.id.blurEditorLayout);
        blurEditorGallery = (ImageView) findViewById(com.app.camlycore.R.id.blurEditorLayout_gallery);
        blurEditorSeekBar = (CustomSeekBar) findViewById(com.app.camlycore.R.id.blurEditorLayout_seekBar);

        colorEditorLayout = findViewById(com.app.camlycore.R.id.colorEditorLayout);
        colorEditorButton = (ImageView) findViewById(com.app.camlycore.R.id.colorEditorLayout_button);
        colorEditorPalette = (ImageView) findViewById(com.app.camlycore.R.id.colorEditorLayout_palette);

        switcherColor = (ImageView) findViewById(com.app.camlycore.R.id.switcher_colors);
        switcherBlur = (ImageView) findViewById(com.app.camlycore.R.id.switcher_blur);
        switcherTexture = (ImageView) findViewById(com.app.camlycore.R.id.switcher_texture);

        waiter = findViewById(com.app.camlycore.R.id.size_center_waiter);

        toolbarView = findViewById(com.app.camlycore.R.id.toolbar);
        cancelView = findViewById(com.app.camlycore.R.id.tool_cancel);
        applayView = findViewById(com.app.camlycore.R.id.tool_applay);

        applayView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        blurEditorGallery.setOnClickListener(this);
        blurEditorLayout.setOnTouchListener(new SimpleOnTouchListener(true));
        colorEditorButton.setOnClickListener(this);
        switcherColor.setOnClickListener(this);
        switcherBlur.setOnClickListener(this);
        switcherTexture.setOnClickListener(this);
        colorEditorPalette.setOnTouchListener(colorTouchListener);
        colorEditorLayout.setOnTouchListener(new SimpleOnTouchListener(true));
        blurEditorSeekBar.setOnSeekBarChangeListener(this);

        toolbarView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.color.abc_search_url_text_selected));

        backgroundFactory = new BackgroundFactory();
        packs = backgroundFactory.getBackgrounds();
        updatePurchases();
        sortPurchasesByFree();

        executor.start();

        statusbarHeight = Utils.getStatusBarHeight(getContext());
    }

    /**
     * Inflates the auto-layout button into the activity header; onCancel removes it again.
     */
    private void initHeaderAutoLayoutButton(EditActivity activity) {
        LayoutInflater.from(getContext()).inflate(com.app.camlycore.R.layout.view_edit_size_auto_layout, activity.getHeaderLayout());
        headerAytoLayoutView = (ImageView) activity.getHeaderLayout().findViewById(com.app.camlycore.R.id.grid_switcher);
        headerAytoLayoutView.setOnClickListener(this);
    }

    private void onApplay() {
        // Renders only with no pack (color or blur) or with a free pack that is not share-only;
        // anything else opens the purchase or share flow.
        if (currentBackgroundItem == null || (!currentBackgroundItem.isForShare() && currentBackgroundItem.isFree())) {
            isClickable = false;

            try {
                Bitmap bitmap = sizeView.applay();
                if (bitmap != null && !bitmap.isRecycled()) {
                    activity.setBitmap(bitmap);
                    close();
                } else {
                    // A null or recycled render, or any thrown error, re-enables clicks, clears
                    // the image and SVG caches and requests GC; the panel stays open so the user
                    // can retry.
                    isClickable = true;
                    ImageLoader.getInstance().clearMemoryCache();
                    SvgHash.getInstance().getMap().clear();
                    System.gc();
                }
            } catch (OutOfMemoryError e) {
                isClickable = true;
                ImageLoader.getInstance().clearMemoryCache();
                SvgHash.getInstance().getMap().clear();
                System.gc();
            } catch (Throwable e) {
                isClickable = true;
                ImageLoader.getInstance().clearMemoryCache();
                SvgHash.getInstance().getMap().clear();
                System.gc();
            }
        } else {
            onShopNotifyClick();
        }
    }

    private EditActivity.OnActivityResultListener onImagePickListener = new EditActivity.OnActivityResultListener() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only successful pick results are handled; a null intent or missing URI shows a short
            // toast.
            if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
                Uri uri = null;
                if (data != null) {
                    uri = data.getData();
                }
                if (uri != null) {
                    // Turns the content URI into a path; an empty path is ignored by
                    // onBlurUrlSelected.
                    String url = Utils.getPathFromURI(activity, uri);
                    onBlurUrlSelected(url, data);
                } else {
                    Toast.makeText(activity, R.id.src_atop, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    private void onBlurUrlSelected(String urlIn, final Intent data) {
        if (!TextUtils.isEmpty(urlIn)) {
            final String url = urlIn.startsWith("/") ? ("file://" + urlIn) : urlIn;

            // Asks the loader for an image sized to the 1000 by 1000 blur box.
            final ImageSize imageSize = new ImageSize((int) blurImageSize.width(), (int) blurImageSize.height());

            // Overwrites the field, so gallery picks skip both the memory and the disk cache.
            displayOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .cacheOnDisk(false)
                    .extraForDownloader("initialLoadCollage")
                    .considerExifParams(true)
                    .build();

            SimpleImageLoadingListener loadingListener = new SimpleImageLoadingListener() {

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // A null or recycled image is reported through the failure toast.
                    if (loadedImage == null || loadedImage.isRecycled()) {
                        onLoadingFailed(imageUri, view, null);
                    } else {
                        // Success hands the bitmap to setBlurBg, which replaces the blur source
                        // and blurs it at the middle position.
                        setBlurBg(loadedImage);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    Toast.makeText(activity, com.app.camlycore.R.string.edit_dialog_image_not_loaded_message, Toast.LENGTH_LONG).show();
                }
            };

            ImageLoader.getInstance().loadImage(url, imageSize, displayOptions, loadingListener);
        }
    }

    /**
     * Tears the panel down: removes the shop bar, blocks clicks, detaches the view and the header
     * button, and unregisters the pick listener. It then clears caches, stops the executor, and
     * recycles the blur source, the background drawable and the strip images.
     */
    private void onCancel() {
        shopController.remove();

        isClickable = false;

        if (getParent() instanceof ViewGroup) {
            // Drops sizeView's reference to the photo before the view is removed.
            sizeView.setImageDrawable(null);
            ((ViewGroup) getParent()).removeView(this);
        }

        activity.getHeaderLayout().removeView(headerAytoLayoutView);
        activity.setBackAndShareVisibility(View.VISIBLE);
        activity.removeOnActivityResult(onImagePickListener);

        ImageLoader.getInstance().clearMemoryCache();
        SvgHash.getInstance().getMap().clear();
        System.gc();

        hideWaiter();

        executor.stop();

        // The executor has been stopped before the blur source is recycled; setBitmapBlur restarts
        // it if the panel is used again.
        if (bitmapForBlur != null && !bitmapForBlur.isRecycled()) {
            bitmapForBlur.recycle();
        }

        if (sizeView.getBackground() instanceof SizedBitmapDrawable) {
            ((SizedBitmapDrawable) sizeView.getBackground()).recycle();
        }

        if (sizeView.getBackground() instanceof TextureDrawable) {
            ((TextureDrawable) sizeView.getBackground()).recycle();
        }

        if (subPanelView != null) {
            int chields = subPanelView.getChildCount();
            for (int i = 0; i < chields; i++) {
                View child = subPanelView.getChildAt(i);
                // Strip children that are ImageViews are passed to Utils.resycleView.
                if (child instanceof ImageView) {
                    Utils.resycleView((ImageView) child);
                }
            }
        }
    }

    /**
     * Collects both SKUs of every pack, skipping empty ones, and asks the store helper for
     * inventory. On failure, onFailedToQueryInventory calls this again.
     */
    private void requestInventory() {
        List<String> moreSkus = new ArrayList<String>();
        for(BackgroundItem pack : packs) {
            String sku = pack.getSku();
            if(!TextUtils.isEmpty(sku)) {
                moreSkus.add(sku);
            }

            sku = pack.getSkuOld();
            if (!TextUtils.isEmpty(sku)) {
                moreSkus.add(sku);
            }
        }
        buyHelper.getInventory(true, moreSkus);
    }

    /**
     * Drops the pending blur task and queues a new one after delay ms. The task holds this view's
     * lock for its whole run, so setBlurBg cannot swap the source mid-blur. It makes up to 11
     * attempts; after an out-of-memory error it halves bitmapForBlur and tries again.
     */
    private void setBitmapBlur(final double coof, final int delay) {
        if(executor != null) {
            if (!executor.isStarted()) {
                executor.start();
            }

            executor.removeRunnable(blurRunnable);

            blurRunnable = new Runnable() {
                @Override
                public void run() {
                    synchronized (SizeViewFragment.this) {
                    for (int i = 0; i <= 10; i++) {
                        try {
                            final Bitmap blur;

                            // ScriptIntrinsicBlur needs a radius above 0, so a zero position
                            // yields a mutable unblurred copy instead.
                            if (coof <= 0) {
                                blur = bitmapForBlur.copy(bitmapForBlur.getConfig(), true);
                            } else {
                                // TODO : OutOfMemoryError
                                Bitmap inputBitmap = bitmapForBlur;
                                Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap.getWidth(), inputBitmap.getHeight(), inputBitmap.getConfig());

                                // A RenderScript context and allocations are created for each run
                                // and destroyed right after the copy back.
                                RenderScript rs = RenderScript.create(getContext());
                                ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                                Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
                                Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
                                // Radius scales up to the intrinsic's limit of 25: coof 0.5 gives
                                // 12.5 and coof 1 gives 25.
                                theIntrinsic.setRadius((float)(25 * coof));
                                theIntrinsic.setInput(tmpIn);
                                theIntrinsic.forEach(tmpOut);
                                tmpOut.copyTo(outputBitmap);
                                tmpIn.destroy();
                                tmpOut.destroy();
                                theIntrinsic.destroy();
                                rs.destroy();

                                Log.e(TAG, "blur : " + coof);

                                blur = outputBitmap;
                            }

                            // On the main thread: hide the waiter, recycle the previous
                            // SizedBitmapDrawable background, then set the new one.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    waiterBlur.setVisibility(View.GONE);

                                    if (blur != null && !blur.isRecycled()) {
                                        if (sizeView.getBackground() instanceof SizedBitmapDrawable) {
                                            ((SizedBitmapDrawable) sizeView.getBackground()).recycle();
                                        }

                                        sizeView.setBackgroundDrawable(new SizedBitmapDrawable(getResources(), blur));
                                    }
                                }
                            });

                            // if ok - break loop
                            return;
                        } catch (OutOfMemoryError e) {
                            // Out of memory: request GC, halve the source (1000x750 becomes
                            // 500x375), recycle the old one and loop again.
                            System.gc();

                            if (bitmapForBlur != null) {
                                // A source with a side under 2 px is not halved, so the next
                                // attempt reuses the same size.
                                if (bitmapForBlur.getWidth() / 2 >= 1 && bitmapForBlur.getHeight() / 2 >= 1) {
                                    try {
                                        Bitmap temp = Bitmap.createScaledBitmap(bitmapForBlur, bitmapForBlur.getWidth() / 2, bitmapForBlur.getHeight() / 2, true);
                                        if (temp != null && !temp.isRecycled() && temp != bitmapForBlur) {
                                            if (bitmapForBlur != null && !bitmapForBlur.isRecycled()) {
                                                bitmapForBlur.recycle();
                                                bitmapForBlur = temp;
                                            }
                                        }
                                    } catch (Throwable t) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    }

                    // Reached only when all 11 attempts failed, since a success returns from run
                    // early.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            waiterBlur.setVisibility(View.GONE);
                        }
                    });
                }
            };

            executor.addRunnable(blurRunnable, delay);
        }
    }

    /**
     * Takes over the given bitmap as the blur source and recycles the previous one under the view
     * lock. It then shows a thumbnail on the gallery button, moves the seek bar to the middle and
     * triggers a blur through onProgressChanged, with the usual 250 ms wait.
     */
    private void setBlurBg(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            synchronized (this) {
                if (bitmapForBlur != null) {
                    bitmapForBlur.recycle();
                }
                bitmapForBlur = bitmap;
            }

            blurEditorGallery.setImageBitmap(bitmap);
            // setProgress from code reports fromUser false, which onProgressChanged ignores, hence
            // the explicit call that follows.
            blurEditorSeekBar.setProgress(blurEditorSeekBar.getMax() / 2);

            onProgressChanged(blurEditorSeekBar, blurEditorSeekBar.getMax() / 2, true);
        }
    }

    /**
     * Stores the pack and sets up the shop bar. Null hides the bar, guarded because init runs this
     * before shopController exists. A share-only pack shows the share prompt. A paid pack shows
     * the buy prompt with the price formatted into the button, or a spinner until inventory
     * supplies a price. A free pack hides the bar.
     */
    private void setCurrentBackgroundGroup(BackgroundItem backgroundGroup) {
        currentBackgroundItem = backgroundGroup;

        if (backgroundGroup == null) {
            if (shopController != null) {
                shopController.hide();
            }
        } else {
            shopController.hideWaiter();

            if (backgroundGroup.isForShare()) {
                shopController.show();
                shopController.setPromptText(getContext().getString(R.id.com_facebook_tooltip_bubble_view_bottom_pointer));
                shopController.setButtonText(getContext().getString(R.id.com_facebook_smart_instructions_or));
            } else {
                if (!backgroundGroup.isFree()) {
                    shopController.show();
                    shopController.setPromptText(getContext().getString(R.id.com_facebook_smart_instructions_0));

                    if (TextUtils.isEmpty(backgroundGroup.getPrice())) {
                        shopController.showWaiter();
                    } else {
                        String s = getContext().getString(R.id.com_facebook_login_fragment_progress_bar);
                        String price = String.format(s, backgroundGroup.getPrice());
                        shopController.setButtonText(price);
                    }
                } else {
                    shopController.hide();
                }
            }
        }
    }

    /**
     * Clears caches and rebuilds the strip with one TextureView per pack, all sharing
     * executorService. Taps go to onClick, which reads the pack from the view's tag. If anything
     * throws, a partly built strip stays and caches are cleared again.
     */
    private void showBackgrounds() {
        try {
            ImageLoader.getInstance().clearMemoryCache();
            SvgHash.getInstance().getMap().clear();
            System.gc();

            subPanelView.removeAllViews();
            subPanelScroller.scrollTo(0, 0);

            LayoutInflater inflatter = LayoutInflater.from(getContext());

            for (BackgroundItem item : packs) {
                // Inflated without a parent; its size comes from getBackgroundItemLayoutParams.
                TextureView view = (TextureView) inflatter.inflate(com.app.camlycore.R.layout.view_edit_size_texture, null);

                view.setExecutorService(executorService);
                view.setBackgroundItem(item);
                view.setOnClickListener(this);

                LinearLayout.LayoutParams lp = getBackgroundItemLayoutParams();

                subPanelView.addView(view, lp);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ImageLoader.getInstance().getMemoryCache().clear();
            SvgHash.getInstance().getMap().clear();
            System.gc();
        }
    }

    private void showWaiter() {
        waiter.setVisibility(View.VISIBLE);
    }

    private BuyHeplerImpl buyHelper;

    /**
     * Store callbacks that feed prices and purchases back into the packs.
     */
    private class BuyHeplerImpl extends BuyHelper {

        public BuyHeplerImpl(Activity activity) {
            super(activity);
        }

        @Override
        protected void onFailedToQueryInventory(IabResult result) {
            // Retries after 10 seconds and keeps retrying for as long as queries fail.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    SizeViewFragment.this.requestInventory();
                }
            }, 10000);
        }

        @Override
        protected void onInventoryGet(Inventory inventory) {
            super.onInventoryGet(inventory);

            for (BackgroundItem pack : packs) {
                String sku = pack.getSku();
                if(!TextUtils.isEmpty(sku)) {
                    SkuDetails skuDetails = inventory.getSkuDetails(sku);
                    Purchase purchase = inventory.getPurchase(sku);

                    if (skuDetails != null) {
                        String price = skuDetails.getPrice();
                        pack.setPrice(price);
                        pack.setPriceValue(skuDetails.getPriceDouble());
                        pack.setPriceCurrencyCode(skuDetails.getPriceCurrencyCode());
                    }

                    if (purchase != null) {
                        if (!pack.isFree()) {
                            if (buyHelper.verifyDeveloperPayload(purchase)) {
                                pack.setFree(true);
                            }
                        }
                    }
                }

                sku = pack.getSkuOld();
                if (!TextUtils.isEmpty(sku)) {
                    SkuDetails skuDetails = inventory.getSkuDetails(sku);
                    Purchase purchase = inventory.getPurchase(sku);

                    if (skuDetails != null) {
                        String price = skuDetails.getPrice();
                        pack.setPrice(price);
                        pack.setPriceValue(skuDetails.getPriceDouble());
                        pack.setPriceCurrencyCode(skuDetails.getPriceCurrencyCode());
                    }

                    if (purchase != null) {
                        if (!pack.isFree()) {
                            if (buyHelper.verifyDeveloperPayload(purchase)) {
                                pack.setFree(true);
                            }
                        }
                    }
                }
            }

            SizeViewFragment.this.updatePurchases();

            SizeViewFragment.this.setCurrentBackgroundGroup(currentBackgroundItem);
        }
    }

    /**
     * Animates sizeView's margins from zero to diffRect. The target is measured from
     * sizeCenterView once, at construction, so that view must already be laid out.
     */
    private class AnimationSize extends Animation {
        float paddingMax;
        float marginBottom;

        private RectF diffRect;

        public AnimationSize() {
            this.paddingMax = Utils.dpToPx(20, getContext());
            this.marginBottom = getContext().getResources().getDimensionPixelSize(com.app.camlycore.R.dimen.edit_subpanel_height);
            setDuration(ANIMATION_DURATION);

            RectF initRect = new RectF(0, 0, sizeCenterView.getWidth(), sizeCenterView.getHeight());

            RectF resultRect = new RectF(initRect);
            resultRect.top = resultRect.top + paddingMax;
            resultRect.bottom = resultRect.bottom + paddingMax;
            resultRect.right = resultRect.right + paddingMax;
            resultRect.left = resultRect.left + paddingMax;

            resultRect.bottom = resultRect.bottom + marginBottom;
            // diffRect holds the gap on each side between the center view's rectangle and the
            // rectangle Utils.getRectWithProportionIside returns for it with proportion 1.
            resultRect = Utils.getRectWithProportionIside(initRect, 1);

            diffRect = new RectF(
                    resultRect.left - initRect.left,
                    resultRect.top - initRect.top,
                    initRect.right - resultRect.right,
                    initRect.bottom - resultRect.bottom);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            LayoutParams lp = (FrameLayout.LayoutParams) sizeView.getLayoutParams();
            lp.bottomMargin = (int) (diffRect.bottom * interpolatedTime);
            lp.topMargin = (int) (diffRect.top * interpolatedTime);
            lp.leftMargin = (int) (diffRect.left * interpolatedTime);
            lp.rightMargin = (int) (diffRect.right * interpolatedTime);
            sizeView.setPadding(0, 0, 0, 0);
            sizeView.postInvalidate();
        }
    }
}
