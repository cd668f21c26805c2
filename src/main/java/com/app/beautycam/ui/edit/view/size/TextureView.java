/*
 * Shows a BackgroundItem's preview and builds a tiling TextureDrawable from it. SVG previews are
 * parsed from assets on a background executor and set on the main thread. Other previews are
 * loaded at a fixed pixel size through Universal Image Loader; the first load saves the scaled
 * bitmap to the disk cache under a derived key, and later loads decode that file on the executor.
 * onDraw skips ImageView's own drawing: it paints the background, then the image centred in a
 * square clip, then a badge for non-free items. getDrawableTexture depends on which drawable type
 * the preview ended up as.
 */
package com.app.beautycam.ui.edit.view.size;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.app.beautycam.ui.edit.view.size.model.BackgroundItem;
import com.app.beautycam.utils.Utils;
import com.app.beautycam.utils.view.ImageViewAwareCenter;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import huhu.cat.meo.R;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TextureView extends ImageView {
    /**
     * The preview size in dp; showPng converts it and doubles it to get the load size.
     */
    public static final int SIZE = 25;
    /**
     * Images are cached in memory only and subsampled by powers of two; any disk copy comes from
     * the explicit save in generateFile.
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(false)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .build();
    private BackgroundItem backgroundItem;
    private float cornerRadius;
    private Drawable startDrawable;
    private int starSize = 10;
    private int starPadding = 10;
    /**
     * Created lazily as a single thread unless one is supplied, so preview loads run one at a time
     * in submission order.
     */
    private ExecutorService executorService;

    public TextureView(Context context) {
        super(context);
        init();
    }

    public TextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public BackgroundItem getBackgroundItem() {
        return backgroundItem;
    }

    public void setBackgroundItem(BackgroundItem backgroundItem) {
        this.backgroundItem = backgroundItem;
        // The item is also stored as the view's tag, and loading its preview starts right away.
        setTag(backgroundItem);
        showBackgroundItem(backgroundItem);
    }

    /**
     * backgroundItem must already be set. For a bitmap preview, the large image is loaded with
     * loadImageSync, which blocks the calling thread. For an SVG preview, a raster tile is
     * rendered for on-screen tiling and a vector copy is kept for the result. Any other drawable
     * yields a texture with no tile, which draws nothing.
     */
    public Drawable getDrawableTexture(View view) {
        TextureDrawable textureDrawable = new TextureDrawable();
        int repeatCount = backgroundItem.getRepeatCount();
        textureDrawable.setRepeatCopunt(repeatCount);
        if (getDrawable() instanceof BitmapDrawable) {
            Bitmap b = ImageLoader.getInstance().loadImageSync(backgroundItem.getUriLarge());
            textureDrawable.setDrawable(new BitmapDrawable(getResources(), b));
        }
        if (getDrawable() instanceof SvgDrawable) {
            SvgDrawable pictureDrawable = (SvgDrawable) getDrawable();
            Bitmap bitmap = null;
            // Example: a view width of 1000 and a repeatCount of 4 give w 250; a 100x50 picture
            // then gives h 125.
            int w = (int) Math.ceil(1.0 * view.getWidth() / repeatCount);
            int h = (int) Math.ceil(1.0 * w * pictureDrawable.getIntrinsicHeight() / pictureDrawable.getIntrinsicWidth());
            // Each OutOfMemoryError halves w and recomputes h to keep the aspect ratio, for up to
            // 10 attempts. Any other failure returns a plain copy of the SVG drawable instead of a
            // texture.
            for (int i = 0; i < 10; i++) {
                try {
                    h = (int) Math.ceil(1.0 * w * pictureDrawable.getIntrinsicHeight() / pictureDrawable.getIntrinsicWidth());
                    bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    break;
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    w = w / 2;
                } catch (Throwable e) {
                    //can not create because domething is invalid;
                    return new SvgDrawable(pictureDrawable);
                }
            }

            //Recreate Picture Drawable to stand on position First Pixel defined from (0,0)
            pictureDrawable.setBounds(0, 0, w, h);
            Canvas new_canvas = new Canvas(bitmap);
            pictureDrawable.draw(new_canvas);
            textureDrawable.setDrawable(new BitmapDrawable(getResources(), bitmap));
            // The copy constructor starts with empty bounds, so the result drawable is sized only
            // when the texture tiles it.
            textureDrawable.setDrawableForResult(new SvgDrawable(pictureDrawable));

        }
        return textureDrawable;
    }

    public void showBackgroundItem(BackgroundItem backgroundItem) {
        String uriPreview = backgroundItem.getUriPreview();
        // The suffix test is case-sensitive, so "SVG" takes the bitmap path.
        if (uriPreview.endsWith("svg")) {
            showSvg(uriPreview);
        } else {
            showPng(uriPreview);
        }
    }

    private void showPng(final String uriPreview) {
        int size = (int) Utils.dpToPx(SIZE, getContext()) * 2;
        // A separate key keeps the scaled preview apart from any cache entry for the original uri.
        final String imageUriCached = uriPreview + "_scaled";
        DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
        File file = diskCache.get(imageUriCached);
        // On a cache hit the saved file is decoded in the background. On a miss, displayImage
        // shows the image in this view and the listener saves it for next time.
        if (file != null && file.exists()) {
            showGeneratedFile(file);
        } else {
            generateFile(uriPreview, size, imageUriCached);
        }

    }

    private void generateFile(String uriPreview, int size, final String imageUriCached) {
        class ScaledImageLoadingListener extends SimpleImageLoadingListener {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null && !loadedImage.isRecycled()) {
                    try {
                        // A failed save is only logged, so the image is loaded again on the next
                        // miss.
                        ImageLoader.getInstance().getDiskCache().save(imageUriCached, loadedImage);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        SimpleImageLoadingListener simpleImageLoadingListener = new ScaledImageLoadingListener();
        ImageLoader.getInstance().displayImage(uriPreview, new ImageViewAwareCenter(TextureView.this, size, size), displayOptions, simpleImageLoadingListener);
    }

    private void showGeneratedFile(final File file) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The decode runs on the executor thread, and the result is posted to the main
                // looper because views are changed only on the UI thread.
                final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                Handler handle = new Handler(Looper.getMainLooper());
                handle.post(new Runnable() {
                    @Override
                    public void run() {
                        // If decoding fails, bitmap is null and the view keeps its previous
                        // drawable.
                        if (bitmap != null && !bitmap.isRecycled()) {
                            TextureView.this.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                        }
                    }
                });

            }
        };

        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
        }
        executorService.submit(runnable);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {

            // Any Throwable here, including a null background, is logged, and the rest of this
            // frame is skipped.
            getBackground().draw(canvas);
            Drawable image = getDrawable();
            if (image != null) {

                //getting content View Size
                int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
                int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                // Example: a 120x100 view with 5px padding has 110x90 content, so imageSize is 90.
                int imageSize = Math.min(contentWidth, contentHeight);
                RectF viewSize = new RectF(0.0f, 0.0f, imageSize, imageSize);

                //Getting View bounds and center to new size.
                RectF internalRect = new RectF(0.0f, 0.0f, image.getIntrinsicWidth(), image.getIntrinsicHeight());
                RectF externalRect = viewSize;
                // Both rects are centred on the whole view rather than the padded area; with the
                // equal padding set in init() the centre is the same.
                centerize(externalRect);
                centerize(internalRect);

                RectF resultBound = Utils.getOuterRect(externalRect, internalRect);
                canvas.save();
                // The clip trims resultBound to the centred square.
                canvas.clipRect(externalRect);
                Rect oldBounds = image.getBounds();
                image.setBounds((int) resultBound.left, (int) resultBound.top, (int) resultBound.right, (int) resultBound.bottom);
                image.draw(canvas);
                image.setBounds(oldBounds);
                canvas.restore();
            }
            // The badge sits at the top-right corner, inset by starPadding (zero dp here), and is
            // starSize square.
            if (backgroundItem != null && !backgroundItem.isFree()) {
                startDrawable.setBounds(getWidth() - starPadding - starSize, starPadding, getWidth() - starPadding, starPadding + starSize);
                startDrawable.draw(canvas);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void centerize(RectF externalRect) {
        // The offsets are truncated to int, so a 101px view and a 90px rect give 5, not 5.5.
        int centerX = (int) ((getWidth() - externalRect.width()) / 2);
        int centerY = (int) ((getHeight() - externalRect.height()) / 2);
        externalRect.left += centerX;
        externalRect.right += centerX;
        externalRect.top += centerY;
        externalRect.bottom += centerY;
    }

    private void init() {
        startDrawable = getContext().getResources().getDrawable(R.attr.dropdownListPreferredItemHeight);
        cornerRadius = Utils.dpToPx(5, getContext());
        starPadding = (int) Utils.dpToPx(0, getContext());
        // The badge size follows the drawable's intrinsic width.
        starSize = startDrawable.getIntrinsicWidth();
        int padding = (int) Utils.dpToPx(5, getContext());
        setPadding(padding, padding, padding, padding);
        setScaleType(ScaleType.CENTER_INSIDE);
        try {
            // SvgDrawable content is drawn through a software layer; a failure of this call is
            // only logged.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } catch (Throwable e) {
            e.printStackTrace();

        }

    }

    /**
     * Lets several views share one executor; it must be set before the first load, or a lazily
     * created one is used for that load.
     */
    public void setExecutorService(ExecutorService executorService) {
        this.executorService = executorService;
    }

    private void showSvg(final String uriPreview) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    String uriPreviewNew = uriPreview.replace("assets://", "");
                    SVG svg = SVG.getFromAsset(getContext().getAssets(), uriPreviewNew);
                    final Picture picture = svg.renderToPicture();

                    // The SVG document size becomes the intrinsic size and the scaling base in
                    // SvgDrawable.
                    final SvgDrawable pictureDrawable = new SvgDrawable(picture, svg.getDocumentWidth(), svg.getDocumentHeight());
                    Handler handle = new Handler(Looper.getMainLooper());
                    handle.post(new Runnable() {
                        @Override
                        public void run() {
                            TextureView.this.setImageDrawable(pictureDrawable);
                        }
                    });
                } catch (SVGParseException e) {
                    // Parse and read errors are logged, and the view keeps its previous drawable.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };

        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
        }
        executorService.submit(runnable);
    }

}
