/*
 * A full-screen panel that shows the activity's bitmap through GPUImage on a GLSurfaceView and
 * lets the user pick one of three distortion controllers, which take the surface's touches and
 * push filters back through the DiatortionView callbacks. Filters sit in a shared list as pairs of
 * a plain GPUImageFilter and a controller filter, with a second list for redo. show() attaches the
 * panel to the activity, and it leaves through onCancel(). Apply renders the list onto the bitmap
 * after a delay and, on OutOfMemoryError, retries on a background thread at smaller sizes until a
 * result reaches the activity or isCanceled stops it.
 */
package com.app.beautycam.ui.edit.view.rotate;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.app.beautycam.ui.edit.EditActivity;
import com.app.beautycam.ui.edit.view.filter.applay.IBitmapLoadListener;
import com.app.beautycam.ui.edit.view.stickers.SvgHash;
import com.app.beautycam.utils.SettingsApp;
import com.app.beautycam.utils.Utils;
import com.app.beautycam.utils.gpufilters.GPUImageFilterGroupLastDraw;
import com.app.camlycore.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

/**
 * Each controller gets this panel at construction and calls back into addFilter, removeLast,
 * updateFilterGroup and requestRender. Every button in the layout, plus the grid switcher in the
 * header, routes to the single onClick handler.
 */
public class ElipseViewFragment extends FrameLayout implements View.OnClickListener, IBitmapLoadListener, DiatortionView {

    /**
     * Renders the source bitmap with the current filter group into glSurfaceView, and on apply
     * produces the filtered output bitmap.
     */
    protected GPUImage gpuImage;

    protected GLSurfaceView glSurfaceView;

    protected EditActivity activity;

    /**
     * Cleared while apply is running, and restored when a retry fails or every retry has been
     * tried. While false, clicks, controller switches, surface touches, removeLast and
     * updateFilterGroup do nothing.
     */
    protected boolean isClickable = true;

    /**
     * Filters in the order they were added, stored two at a time as a plain GPUImageFilter
     * followed by a controller filter. removeLast and notifyUndo count on this pairing.
     */
    private List<GPUImageFilter> filters = Collections.synchronizedList(new ArrayList<GPUImageFilter>());

    /**
     * Filters available to redo, where the last element is the next one taken. Any direct
     * addFilter call empties it.
     */
    private List<GPUImageFilter> filtersRendo = Collections.synchronizedList(new ArrayList<GPUImageFilter>());

    private View applayView;

    private View cancelView;

    private DistortionControllerLineAnaglif distortionControllerLineAnaglif;

    private DistortionControllerElipseAnaglif distortionControllerElipseAnaglif;

    private DistortionControllerElipse distortionControllerElipse;

    private View lineAnaglifDistirtionView;

    private View elipseAnaglifDistirtionView;

    private View elipseDistirtionView;

    private View cancelLastDistortionView;

    private View rendoLastDistortionView;

    /**
     * The controller that currently owns surface touches. init sets it to the line anaglif
     * controller, and show installs it.
     */
    private DistortionController distortionController;

    /**
     * Set by onCancel and never reset. The delayed apply and the background retries check it so
     * they don't push a bitmap after the panel has closed.
     */
    private boolean isCanceled = false;

    private View greedViewCenter;

    private ImageView gridView;

    private boolean isGreedVisible;

    /**
     * The constructors only run init. activity stays null until setActivity or show, so nothing
     * that reads it may run before then.
     */
    public ElipseViewFragment(Context context) {
        super(context);
        init();
    }

    public ElipseViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ElipseViewFragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void addFilter(GPUImageFilter filter) {
        // Adds a pair, so the list grows by two: an empty list becomes [plain, filter] with size
        // 2. A new edit invalidates redo history, so the redo list is cleared and the button
        // states are refreshed.
        filters.add(new GPUImageFilter());
        filters.add(filter);
        filtersRendo.clear();
        notifyUndo();
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        // Only back key-down is consumed. Other keys go to the superclass dispatch, which passes them
        // to children.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // The back key closes without applying, the same as the cancel button.
                close();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBitmapLoadedComplete() {
        // Called once the activity has loaded its bitmap, which show may not have had yet. The
        // bitmap is pushed to GPUImage and the spinner shown by show is hidden.
        setBitmap(activity.getBitmap());
        activity.hideWater();
    }

    @Override
    public void onClick(View v) {
        // Running controller animations stop on any click, even while apply is in progress and the
        // click itself is ignored.
        distortionControllerLineAnaglif.canceAnimation();
        distortionControllerElipseAnaglif.canceAnimation();
        distortionControllerElipse.canceAnimation();
        if (isClickable) {
            if (applayView == v) {
                onApplay();
            }
            if (cancelView == v) {
                close();
            }
            if(gridView == v){
                switchGreed();
            }

            if (cancelLastDistortionView == v) {
                undoFilter();
            }

            if (rendoLastDistortionView == v) {
                redoFilter();
            }

            // The three tool buttons behave as one selection group: the chosen controller takes
            // the surface, plays its animation, and is the only button marked selected.
            if (lineAnaglifDistirtionView == v) {
                switchTo(distortionControllerLineAnaglif);
                distortionControllerLineAnaglif.animate();
                lineAnaglifDistirtionView.setSelected(true);
                elipseAnaglifDistirtionView.setSelected(false);
                elipseDistirtionView.setSelected(false);
            }

            if (elipseAnaglifDistirtionView == v) {
                switchTo(distortionControllerElipseAnaglif);
                distortionControllerElipseAnaglif.animate();
                lineAnaglifDistirtionView.setSelected(false);
                elipseAnaglifDistirtionView.setSelected(true);
                elipseDistirtionView.setSelected(false);
            }

            if (elipseDistirtionView == v) {
                switchTo(distortionControllerElipse);
                distortionControllerElipse.animate();
                lineAnaglifDistirtionView.setSelected(false);
                elipseAnaglifDistirtionView.setSelected(false);
                elipseDistirtionView.setSelected(true);
            }
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Consumes every touch so nothing reaches views beneath the panel. The GL surface still
        // gets touches through the listener that switchTo installs.
        return true;
    }

    @Override
    public void removeLast() {
        // With two or more entries the last pair is dropped, for example size 4 becomes 2. With
        // fewer entries nothing is removed, but the button states are still refreshed.
        if (isClickable) {
            if (filters != null && filters.size() >= 2) {
                filters.remove(filters.size() - 1);
                filters.remove(filters.size() - 1);
            }
            notifyUndo();
        }
    }

    @Override
    public void requestRender() {
        gpuImage.requestRender();
    }

    public void setActivity(EditActivity activity) {
        this.activity = activity;
    }

    public void setBitmap(Bitmap bitmap) {
        gpuImage.setImage(bitmap);
    }

    /**
     * setActivity must come first because the layout pass triggered by addView runs onLayout,
     * which reads activity.getBitmap(). A null bitmap shows the spinner, and
     * onBitmapLoadedComplete fills it in later.
     */
    public void show(EditActivity activity) {
        setActivity(activity);
        setBitmap(activity.getBitmap());
        activity.getCenterView().addView(this);
        activity.setBackAndShareVisibility(GONE);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        // Installs the touch listener for the default controller, which init does not do.
        switchTo(distortionController);
        initGridSwitcher(activity);
        if (activity.getBitmap() == null) {
            activity.showWater();
        }
        // The line anaglif controller is preselected in init, so its animation is the one played
        // on opening.
        distortionControllerLineAnaglif.animate();
    }

    /**
     * Ignored while apply runs. The listener captures this controller, and while isClickable is
     * false it returns false so the surface does not claim the touch.
     */
    public void switchTo(final DistortionController controller) {
        if (isClickable) {
            distortionController = controller;
            controller.init();
            glSurfaceView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return isClickable ? controller.onTouch(v, event) : false;
                }
            });
        }
    }

    @Override
    public void updateFilterGroup() {
        if (isClickable) {
            // Built from the live list itself, not a copy, so later changes to filters reach this
            // group as well.
            gpuImage.setFilter(new GPUImageFilterGroupLastDraw(filters));
        }
    }

    /**
     * The back key, the cancel button and a finished apply all leave through this same path.
     */
    protected void close() {
        onCancel();
    }

    protected void init() {
        // Inflates the layout, finds the views, sends every button's clicks to onClick, binds
        // GPUImage to the surface and builds the three controllers with this panel as their
        // callback.
        LayoutInflater.from(getContext()).inflate(R.layout.view_edit_anaglif_distortion, this);
        glSurfaceView = (GLSurfaceView) findViewById(R.id.gl_surface_view);
        cancelView = findViewById(R.id.tool_cancel);
        applayView = findViewById(R.id.tool_applay);
        lineAnaglifDistirtionView = findViewById(R.id.lineAnaglifDistortion);
        elipseAnaglifDistirtionView = findViewById(R.id.elipseAnaglifDistortion);
        elipseDistirtionView = findViewById(R.id.elipseDistortion);
        elipseDistirtionView = findViewById(R.id.elipseDistortion);
        cancelLastDistortionView = findViewById(R.id.clearDistortion);
        rendoLastDistortionView = findViewById(R.id.redoDistortion);
        greedViewCenter = findViewById(R.id.greedViewCenter);
        gpuImage = new GPUImage(getContext());
        gpuImage.setGLSurfaceView(glSurfaceView);
        // CENTER_INSIDE fits the whole bitmap inside the surface; measureChildWithMargins then
        // shrinks the surface to the bitmap's aspect ratio.
        gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        applayView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        lineAnaglifDistirtionView.setOnClickListener(this);
        elipseAnaglifDistirtionView.setOnClickListener(this);
        elipseDistirtionView.setOnClickListener(this);
        cancelLastDistortionView.setOnClickListener(this);
        rendoLastDistortionView.setOnClickListener(this);
        // Matches the default controller set a few lines below, so the highlighted button and the
        // active controller agree.
        lineAnaglifDistirtionView.setSelected(true);
        findViewById(R.id.toolbar).startAnimation(AnimationUtils.loadAnimation(getContext(), huhu.cat.meo.R.color.abc_search_url_text_selected));
        distortionControllerElipse = new DistortionControllerElipse(this);
        distortionControllerElipseAnaglif = new DistortionControllerElipseAnaglif(this);
        distortionControllerLineAnaglif = new DistortionControllerLineAnaglif(this);
        distortionController = distortionControllerLineAnaglif;
        // The help overlay stays visible only when the shift-channel animation setting is on.
        if(!new SettingsApp(getContext()).getShiftChannelAnimation()){
            findViewById(R.id.help_view).setVisibility(GONE);
        }
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
        if (gpuImage != null && gpuImage.getBitmapSrc() != null) {
            Bitmap bitmap = gpuImage.getBitmapSrc();
            int parentWidthMeasure = glSurfaceView.getMeasuredWidth();
            int parentHeightMeasure = glSurfaceView.getMeasuredHeight();
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            int widthView = parentWidthMeasure;
            int heightView = parentHeightMeasure;
            double widthScale = 1.0 * parentWidthMeasure / bitmapWidth;
            double heightScale = 1.0 * parentHeightMeasure / bitmapHeight;
            int widthScaled = (int) (bitmapWidth * heightScale);
            int heightScaled = (int) (bitmapHeight * widthScale);
            heightView = heightScaled > parentHeightMeasure ? heightView : heightScaled;
            widthView = widthScaled > parentWidthMeasure ? widthView : widthScaled;
            int widthViewMeasure = MeasureSpec.makeMeasureSpec(widthView, MeasureSpec.EXACTLY);
            int heightViewMeasure =  MeasureSpec.makeMeasureSpec(heightView, MeasureSpec.EXACTLY);
            glSurfaceView.measure(widthViewMeasure, heightViewMeasure);
            greedViewCenter.measure(widthViewMeasure, heightViewMeasure);

        }
    }

    /**
     * Locks input, renders the current filters, and after 500 ms reads the filtered bitmap back
     * for the activity. Only one apply can start, because isClickable is cleared at once.
     */
    protected void onApplay() {
        if (isClickable) {
            isClickable = false;
            // Applies a snapshot as a plain GPUImageFilterGroup, so later changes to filters leave
            // this group unchanged.
            ArrayList<GPUImageFilter> filtersTemp = new ArrayList<>();
            filtersTemp.addAll(filters);
            gpuImage.setFilter(new GPUImageFilterGroup(filtersTemp));
            gpuImage.requestRender();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isCanceled) {
                        return;
                    }
                    try {
                        // Renders the source bitmap with the filter set above. On success the
                        // activity takes the result and the panel closes.
                        Bitmap bitmap = gpuImage.getBitmapWithFilterApplied();
                        activity.setBitmap(bitmap);
                        close();
                    } catch (OutOfMemoryError e) {
                        // Caches are released before the background retry. The activity keeps
                        // its bitmap until a result replaces it.
                        isClickable = true;
                        ImageLoader.getInstance().clearMemoryCache();
                        SvgHash.getInstance().getMap().clear();
                        System.gc();
                        isClickable = false;
                        // Retry in the background with progressively smaller images
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                activity.showWater();
                                DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                                        .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                                        .imageScaleType(ImageScaleType.EXACTLY).build();
                                Bitmap bitmap = null;
                                // Each pass asks for 5 * maxSize / i pixels per side, for i from 6
                                // to 29. With a max size of 3000 that is 2500, then 2142, and down
                                // to 517.
                                for (int i = 6; i < 30; i++) {
                                    // Recycles the bitmap from the previous failed pass before a
                                    // smaller load, so two decoded copies are not held at once.
                                    Utils.resycle(bitmap);
                                    ImageLoader.getInstance().clearMemoryCache();
                                    System.gc();
                                    try {
                                        final EditActivity activity = (EditActivity) getContext();
                                        // Reloads the image from the activity's undo URL at the
                                        // reduced size, not from the bitmap already on screen.
                                        bitmap = ImageLoader
                                                .getInstance()
                                                .loadImageSync(
                                                        activity.getUndoBitmapUrl(),
                                                        new ImageSize(5 * Utils.getImageMaxSize(getContext()) / i, 5 *
                                                                Utils.getImageMaxSize(
                                                                        getContext()) / i
                                                        ),
                                                        displayOptions);
                                        // The user may have cancelled during the blocking load, so
                                        // the freshly loaded bitmap is recycled and dropped.
                                        if (isCanceled) {
                                            Utils.resycle(bitmap);
                                            return;
                                        }
                                        if (bitmap == null || bitmap.isRecycled()) {
                                            continue;
                                        }
                                        // Renders with the filter group still set on gpuImage from
                                        // onApplay. The source is recycled only when the result is
                                        // a different object, so a returned source stays usable.
                                        final Bitmap copy = gpuImage.getBitmapWithFilterApplied(bitmap);
                                        if (copy != bitmap && bitmap != null) {
                                            bitmap.recycle();
                                        }
                                        // Posted to the main looper because it touches the
                                        // activity and the view tree. isCanceled is checked again
                                        // since a cancel can land between the post and its run.
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (isCanceled) {
                                                    return;
                                                }
                                                activity.setBitmap(copy);
                                                isClickable = true;
                                                close();
                                            }
                                        });
                                        return;
                                    } catch (OutOfMemoryError e) {
                                        e.printStackTrace();
                                        ImageLoader.getInstance().clearMemoryCache();
                                        SvgHash.getInstance().getMap().clear();
                                        System.gc();
                                    } catch (Throwable t) {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                isClickable = true;
                                                close();
                                            }
                                        });
                                        return;
                                    }
                                }
                                // If every size fails, the spinner is hidden and input is re-enabled,
                                // but the view stays open with no bitmap applied.
                                activity.hideWater();
                                isClickable = true;
                            }
                        };
                        Thread sherdThread = new Thread(runnable);
                        sherdThread.start();
                    } catch (Throwable t) {
                        isClickable = true;
                        t.printStackTrace();
                        close();
                    }
                }
            }, 500);
        }
    }

    /**
     * Setting isCanceled first stops any pending apply result from reaching the activity. The
     * panel then removes itself and the grid switcher that show added to the header, restores back
     * and share, hides the spinner and stops the animations.
     */
    protected void onCancel() {
        isCanceled = true;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        activity.setBackAndShareVisibility(VISIBLE);
        activity.getHeaderLayout().removeView(gridView);
        activity.hideWater();
        distortionControllerElipseAnaglif.canceAnimation();
        distortionControllerElipse.canceAnimation();
        distortionControllerLineAnaglif.canceAnimation();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            Bitmap bitmap = activity.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                setBitmap(bitmap);
            }
            gpuImage.setFilter(new GPUImageFilterGroupLastDraw(filters));
        }
    }

    private void initGridSwitcher(EditActivity activity) {
        // Inflates the grid switcher into the activity's header on each show; onCancel removes it
        // again.
        LayoutInflater.from(getContext()).inflate(R.layout.view_edit_mask_grid, activity.getHeaderLayout());
        gridView = (ImageView) activity.getHeaderLayout().findViewById(R.id.grid_switcher);
        gridView.setOnClickListener(this);
    }

    private void notifyUndo() {
        // Undo is enabled only with more than one pair: size 2 leaves it off, size 4 turns it on.
        // Redo is enabled whenever the redo list has entries.
        cancelLastDistortionView.setEnabled(filters.size() > 2);
        rendoLastDistortionView.setEnabled(filtersRendo.size() > 0);
    }

    /**
     * Takes the last redo entry, drops the last pair, then adds the entry and a plain filter. Each
     * addFilter clears the redo list, so it is snapshotted first and restored without the entry
     * just used.
     */
    private void redoFilter() {
        if (filtersRendo.size() > 0) {
            ArrayList<GPUImageFilter> rendoTemp = new ArrayList<>(filtersRendo);
            GPUImageFilter filterTemp = filtersRendo.get(filtersRendo.size() - 1);
            removeLast();
            addFilter(filterTemp);
            addFilter(new GPUImageFilter());
            updateFilterGroup();
            // Re-runs the current controller's init and reinstalls its touch listener after the
            // list has changed.
            switchTo(distortionController);
            filtersRendo.clear();
            filtersRendo.addAll(rendoTemp);
            filtersRendo.remove(filterTemp);
        }
        notifyUndo();
    }

    private void switchGreed() {
        // Flips the flag, swaps the switcher icon and shows or hides the overlay over the image.
        isGreedVisible = !isGreedVisible;
        gridView.setImageResource(isGreedVisible ? huhu.cat.meo.R.attr.textAppearanceSmallPopupMenu : huhu.cat.meo.R.attr.textAppearanceSearchResultTitle);
        greedViewCenter.setVisibility(!isGreedVisible ? GONE : VISIBLE);
    }

    /**
     * Drops the last pair through removeLast. If filters remain, the filter now last in the list
     * is appended to the redo list through a snapshot, and the controller is reinitialised. Any
     * error is printed and swallowed.
     */
    private void undoFilter() {
        try {
            if (filters.size() > 0) {
                removeLast();

                if (filters.size() > 0) {
                    ArrayList<GPUImageFilter> rendoTemp = new ArrayList<>(filtersRendo);
                    GPUImageFilter filterTemp = filters.get(filters.size() - 1);
                    rendoTemp.add(filterTemp);
                    switchTo(distortionController);
                    filtersRendo.clear();
                    filtersRendo.addAll(rendoTemp);
                    notifyUndo();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
