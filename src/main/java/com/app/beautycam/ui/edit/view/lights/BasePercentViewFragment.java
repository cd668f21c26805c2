/*
 * A full-screen editing overlay that previews one GPUImage filter over the activity's bitmap and
 * lets a PercentScroller set its strength. show attaches it to the activity's center view, hides
 * back and share, and pushes the current bitmap into gpuImage. Each scroller change, and each
 * release of the surface, calls the subclass's updatePercentage(float) and then re-renders. Apply
 * writes the filtered bitmap back into the activity, directly or through a delayed resize path
 * when GPUImage.needsGalaxyYHack() is true. Apply, cancel and the back key all end in onCancel,
 * which detaches the view; isClickable blocks taps while an apply runs, and isCanceled stops a
 * background retry from delivering a late result.
 */
package com.app.beautycam.ui.edit.view.lights;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.beautycam.ui.edit.EditActivity;
import com.app.beautycam.ui.edit.view.filter.applay.IBitmapLoadListener;
import com.app.beautycam.ui.edit.view.stickers.SvgHash;
import com.app.beautycam.utils.Utils;
import com.app.beautycam.utils.view.PercentScroller;
import com.app.camlycore.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public abstract class BasePercentViewFragment extends FrameLayout implements View.OnClickListener, IBitmapLoadListener, PercentScroller.Listener {

    private EditActivity activity;
    protected GPUImage gpuImage;
    private GLSurfaceView glSurfaceView;
    private View toolbarView;
    private View cancelView;
    private View applayView;
    private TextView toolNameView;
    private String url;
    /**
     * Checked at the top of onClick. It is cleared while an apply is running so a second tap
     * cannot start another render.
     */
    private boolean isClickable = true;
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    private View sizeCenterView;
    private PercentScroller percentScroller;
    /**
     * Set only by onCancel. The background retry in applayStandart reads it after each load and
     * again on the main thread, so a result that arrives after the overlay closed is dropped.
     */
    private boolean isCanceled = false;


    public BasePercentViewFragment(Context context) {
        super(context);
        init();
    }

    /**
     * A black view first covers the center area, and the surface is resized to the bitmap's exact
     * pixel size with its margins cleared. After 500 ms the image is set again at that size. After
     * 1000 ms the filtered result is read, the old size is restored and the cover is removed. If
     * the activity has no bitmap, close runs at once instead.
     */
    public void applayGalexy() {
        final View view = new View(getContext());
        view.setBackgroundColor(Color.BLACK);
        final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.size_center);
        frameLayout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));


        Bitmap bitmap = activity.getBitmap();
        if (bitmap == null) {
            close();
            return;
        }


        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) glSurfaceView.getLayoutParams();
        // The old size is kept in finals so the 1000 ms runnable can put it back.
        final int width = layoutParams.width;
        final int height = layoutParams.height;
        layoutParams.width = bitmap.getWidth();
        layoutParams.height = bitmap.getHeight();
        layoutParams.topMargin = 0;
        layoutParams.bottomMargin = 0;
        layoutParams.rightMargin = 0;
        layoutParams.leftMargin = 0;
        glSurfaceView.requestLayout();
        glSurfaceView.getParent().requestLayout();

        isClickable = false;


        // The image is set at the new size by the 500 ms post, before the 1000 ms post reads the
        // filtered result.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                gpuImage.setImage(activity.getBitmap());
            }
        }, 500);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                applayStandart();

                ViewGroup.LayoutParams layoutParams = glSurfaceView.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = height;
                glSurfaceView.requestLayout();
                glSurfaceView.getParent().requestLayout();

                frameLayout.removeView(view);
            }

        }, 1000);
    }

    /**
     * The argument is ignored, because updatePercentage() reads the value from the scroller
     * itself.
     */
    @Override
    public void onPercentChanged(double percent) {
        updatePercentage();
    }

    /**
     * Hook run after every setImage from setBitmap and onLayout; it does nothing by default.
     */
    protected void onImageSetted() {
    }

    public BasePercentViewFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public BasePercentViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Reads the filtered bitmap on the calling thread, gives it to the activity and closes. On
     * OutOfMemoryError it frees caches and starts a worker thread that reloads the undo image at
     * smaller sizes and filters that instead. Any other Throwable turns taps back on and leaves
     * the overlay open.
     */
    public void applayStandart() {
        isClickable = false;
        try {
            Bitmap bitmap = gpuImage.getBitmapWithFilterApplied();
            activity.setBitmap(bitmap);
            close();
        } catch (OutOfMemoryError ee) {
            isClickable = true;
            ImageLoader.getInstance().clearMemoryCache();
            SvgHash.getInstance().getMap().clear();
            // The retry reloads the image from getUndoBitmapUrl. The activity keeps its bitmap,
            // still on screen, until a result replaces it.
            System.gc();
            isClickable = false;

            // Runs on its own thread. The result and the close are posted to the main looper.
            Runnable r = new Runnable() {

                @Override
                public void run() {
                    activity.showWater();

                    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().
                            imageScaleType(ImageScaleType.EXACTLY)
                            .cacheInMemory(true).cacheOnDisk(true).
                            considerExifParams(true).build();

                    Bitmap bitmap = null;
                    // retry with a smaller target size each time memory runs out
                    for(int index = 6; index < 30; index++) {

                        // Recycles the previous attempt's bitmap before the next, smaller load.
                        Utils.resycle(bitmap);
                        ImageLoader.getInstance().clearMemoryCache();
                        System.gc();

                        try{
                            final EditActivity activity = (EditActivity)getContext();


                            String uri = activity.getUndoBitmapUrl();
                            // The target edge is the max size times 5 divided by index, in integer
                            // math. With a max of 2000, index 6 gives 1666, index 7 gives 1428 and
                            // index 29 gives 344.
                            int sizes = Utils.getImageMaxSize(getContext())*5/index;
                            bitmap = ImageLoader.getInstance().loadImageSync(uri, new ImageSize(sizes, sizes),
                                    displayOptions);

                            // Checked right after the synchronous load, since the user may close
                            // the overlay while it runs.
                            if(isCanceled) {
                                Utils.resycle(bitmap);
                                return;
                            }
                            if(bitmap != null && !bitmap.isRecycled()) {
                                final Bitmap copy = gpuImage.getBitmapWithFilterApplied(bitmap);
                                // The filter may return a new bitmap. The source is recycled only
                                // when it differs, so the posted copy stays valid.
                                if(copy != bitmap && bitmap != null) {
                                    bitmap.recycle();
                                }

                                new Handler(Looper.getMainLooper()).post(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Checked again on the main thread because a cancel can
                                        // come between the post and its run.
                                        if(!isCanceled) {
                                            activity.setBitmap(copy);
                                            isClickable = true;
                                            close();
                                        }
                                    }

                                });

                                return;
                            }

                        } catch(OutOfMemoryError e) {
                            // Out of memory at this size: caches are cleared and the loop goes on
                            // to the next, smaller size.
                            e.printStackTrace();
                            ImageLoader.getInstance().clearMemoryCache();
                            SvgHash.getInstance().getMap().clear();
                            System.gc();
                        } catch(Throwable ee) {
                            // Any other failure ends the retries and closes the overlay on the
                            // main thread.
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

                    // This is reached only when all 24 sizes failed. The spinner is hidden, the
                    // overlay stays open and taps work again.
                    activity.hideWater();
                    isClickable = true;
                }
            };

            new Thread(r).start();
        }catch (Throwable e) {
            // A non-memory failure of the first attempt leaves the overlay open with taps turned
            // back on.
            isClickable = true;
            e.printStackTrace();
            ImageLoader.getInstance().clearMemoryCache();
            SvgHash.getInstance().getMap().clear();
            System.gc();
        }
    }

    /**
     * Runs from the constructor, before subclass field initializers, so overrides must call super
     * first and must not rely on initialized subclass fields. It binds the views and attaches
     * gpuImage to the GL surface with CENTER_INSIDE scaling.
     */
    protected void init() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_edit_lights_sun, this);
        glSurfaceView = (GLSurfaceView) findViewById(R.id.gl_surface_view);
        toolbarView = findViewById(R.id.toolbar);
        cancelView = findViewById(R.id.tool_cancel);
        applayView = findViewById(R.id.tool_applay);
        toolNameView = (TextView) findViewById(R.id.tool_name);
        sizeCenterView = findViewById(R.id.size_center);
        percentScroller = (PercentScroller) findViewById(R.id.percentScroller);

        gpuImage = new GPUImage(getContext());
        gpuImage.setGLSurfaceView(glSurfaceView);
        gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);

        applayView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        Animation animation = AnimationUtils.loadAnimation(getContext(), huhu.cat.meo.R.color.abc_search_url_text_selected);
        toolbarView.startAnimation(animation);


        percentScroller.setListener(this);


        // show the unfiltered image while the surface is pressed
        glSurfaceView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Pressing the surface swaps in the plain filter, so the unfiltered image shows.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    gpuImage.setFilter(new GPUImageFilter());
                    gpuImage.requestRender();
                }


                if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getAction() == MotionEvent.ACTION_OUTSIDE) {

                    // On release, updatePercentage makes the subclass set its own filter again and
                    // re-render. Returning true consumes every touch on the surface.
                    updatePercentage();
                }

                return true;
            }
        });

    }

    /**
     * Clamps into 0..255, so -5 becomes 0, 300 becomes 255 and 128 is unchanged.
     */
    protected int normalizeColor(int color) {
        if(color < 0) {
            color = 0;
        }
        if(color > 255) {
            color = 255;
        }
        return color;
    }

    private void onApplay() {
        if(GPUImage.needsGalaxyYHack()) {
            applayGalexy();
        } else {
            applayStandart();
        }
    }

    /**
     * Called when the activity's bitmap has finished loading. show displays the spinner when that
     * bitmap was null, and this hides it again.
     */
    @Override
    public void onBitmapLoadedComplete() {
        setBitmap(activity.getBitmap());
        activity.hideWater();
    }

    /**
     * Shared end of apply and cancel. Both flags are set so no tap or background result acts
     * afterward. If attached, it releases the GL image, hides the views and removes itself. Back
     * and share are restored and the spinner is hidden either way. Subclasses extend it to free
     * their own bitmaps.
     */
    protected void onCancel() {
        isClickable = false;
        isCanceled = true;
        if(getParent() instanceof ViewGroup) {
            gpuImage.deleteImage();
            glSurfaceView.setVisibility(View.GONE);
            sizeCenterView.setVisibility(View.GONE);
            ((ViewGroup) getParent()).removeView(this);
        }

        activity.setBackAndShareVisibility(View.VISIBLE);
        activity.hideWater();
    }

    @Override
    public void onClick(View v) {
        if(!isClickable) return;

        if(applayView == v) {
            onApplay();
        }
        if(cancelView == v) {
            close();
        }
    }

    /**
     * Each bounds change pushes the activity's bitmap again so GPUImage refits it. This needs the
     * activity set before the first layout, which show ensures by calling setActivity before
     * addView.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if(changed) {
            gpuImage.setImage(activity.getBitmap());
            onImageSetted();
        }
    }

    private void close() {
        onCancel();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = false;
        // Only the back key's down event is consumed. Every other key goes to the superclass
        // dispatch.
        if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            close();
            result = true;
        }
        // Only consumes the back key's down event; other keys return the superclass dispatch
        // result.
        return result || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch so nothing reaches the views beneath the overlay.
        return true;
    }

    /**
     * Moves each dst pixel from src toward dst by percentage, writes it into dst and forces alpha
     * opaque. With red 100 in src, 200 in dst and 0.25, the new red is 100 + 100·0.25 = 125. The
     * loop length comes from dst, so src must be at least as long. Values outside 0..1
     * extrapolate, then clamp to 0..255.
     */
    protected void percentageApplay(int[] src, int[] dst, double percentage) {
        final int length = dst.length;

        for(int index = 0; index < length; index++) {
            int rc = (src[index] >> 16) & 0xFF;
            int gc = (src[index] >> 8) & 0xFF;
            int bc = (src[index] >> 0) & 0xFF;


            int ravr = (dst[index] >> 16) & 0xFF;
            int gavr = (dst[index] >> 8) & 0xFF;
            int bavr = (dst[index] >> 0) & 0xFF;


            int r = (int) (1.0 * rc + (ravr - rc) * percentage);
            int g = (int) (1.0 * gc + (gavr - gc) * percentage);
            int b = (int) (1.0 * bc + (bavr - bc) * percentage);


            if(r < 0) r = 0;
            if(r > 255) r = 255;

            if(g < 0) g = 0;
            if(g > 255) g = 255;

            if(b < 0) b = 0;
            if(b > 255) b = 255;

            dst[index] = 0xFF000000 | (r << 16) | (g << 8) | (b << 0);
        }
    }

    public void setActivity(EditActivity activity) {
        this.activity = activity;
    }

    public void setBitmap(Bitmap bitmap) {
        gpuImage.setImage(bitmap);
        onImageSetted();
    }

    public void setTitle(int resource) {

        toolNameView.setText(resource);
    }

    /**
     * The activity is set before setBitmap and before addView, because both the bitmap lookup and
     * the layout pass read it. Focus is requested so dispatchKeyEvent receives the back key.
     */
    public void show(EditActivity activity) {
        setActivity(activity);
        setBitmap(activity.getBitmap());
        activity.getCenterView().addView(this);
        activity.setBackAndShareVisibility(View.GONE);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        if(activity.getBitmap() == null) {
            activity.showWater();
        }
    }

    /**
     * Subclasses set their filter and its parameters here from the 0..1 percent. It does nothing
     * by default.
     */
    protected void updatePercentage(float percent) {

    }

    private void updatePercentage() {
        double percents = percentScroller.getPercent() * 1.0;

        this.updatePercentage((float) percents);
        // Renders after the subclass has set the filter values.
        gpuImage.requestRender();
    }

    public PercentScroller getSeekBar() {
        return percentScroller;
    }
}
