/*
 * Applies the selected filter pack, or hands it off to sharing or purchase. For a pack it can
 * apply, it covers the GL preview with a black view and enlarges the surface to the bitmap's full
 * pixel size with no margins. A second later it runs each filter of the current group over the
 * activity's bitmap and blends in the transparent overlay image at the chosen alpha. It then
 * stores the result in the activity and closes. On any error it restores the original filter and
 * image and clears image caches. On every path it puts the surface's old size and margins back and
 * removes the black view.
 */
package com.app.beautycam.ui.edit.view.filter.applay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.beautycam.ui.edit.view.stickers.SvgHash;
import com.app.camlycore.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

public class FilterApplayViewFragmentGalexyY extends FilterApplayViewFragment {

    public FilterApplayViewFragmentGalexyY(Context context) {
        super(context);
    }
    public FilterApplayViewFragmentGalexyY(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public FilterApplayViewFragmentGalexyY(Context context, AttributeSet attrs, int defStyle) {super(context, attrs, defStyle);
    }

    protected void onApplay()
    {
        // The share check runs first, so a pack that is both for sharing and a try pack goes to
        // sharing.
        if (filterPack.isForShare())
            shopNotifyController.shareInstagram(filterPack);
        else if (filterPack.isTryPack()) {
            shopNotifyController.buyPack(filterPack, filterPack.getSystemName());
        }
        else
        {
            // A black overlay hides the surface while it is resized to the full bitmap size
            View view=new View(getContext());
            view.setBackgroundColor(Color.BLACK);
            // The overlay is added to the size_center frame and stays there until the delayed task
            // below removes it.
            FrameLayout frame=(FrameLayout)findViewById(R.id.size_center);
            frame.addView(view,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            // The sub panel is brought to the front so the newly added black view does not cover
            // it.
            subPanelView.bringToFront();
            // Taps stay blocked while the delayed work runs; only the failure paths set this back
            // to true.
            isClickable =false;
            final Bitmap bitmap = activity.getBitmap();
            FrameLayout.LayoutParams layoutParams;
            layoutParams = (FrameLayout.LayoutParams) glSurfaceView.getLayoutParams();
            // The previous size and margins are kept here so the delayed task can restore them on
            // both the success and the failure path.
            final int width=layoutParams.width;
            final int height=layoutParams.height;
            final int topMargin=layoutParams.topMargin;
            final int bottomMargin=layoutParams.bottomMargin;
            final int rightMargin=layoutParams.rightMargin;
            final int leftMargin=layoutParams.leftMargin;
            // For a 3000x2000 bitmap the surface becomes 3000x2000 with zero margins, so its pixel
            // size matches the bitmap.
            layoutParams.width=bitmap.getWidth();
            layoutParams.height=bitmap.getHeight();
            layoutParams.topMargin=0;
            layoutParams.bottomMargin=0;
            layoutParams.rightMargin=0;
            layoutParams.leftMargin=0;
            glSurfaceView.requestLayout();
            glSurfaceView.getParent().requestLayout();
            // The filtering runs 1000 ms later, after the layout requests above have been issued.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The filter that is active now is kept so either catch block can put it back.
                    final GPUImageFilter filterOriginal = gpuImage.getFilter();
                    try {
                        // If the current filter is not a group, the cast throws and the Throwable
                        // handler restores the previous state.
                        GPUImageFilterGroup filterG =(GPUImageFilterGroup)gpuImage.getFilter();
                        Bitmap bitmap = activity.getBitmap();
                        // Apply the filters of the group one after another
                        for (GPUImageFilter filter : filterG.getFilters()) {
                            // Each pass takes the previous pass's output as input, so a group of
                            // filters A then B yields B applied to A's result.
                            gpuImage.setImage(bitmap);
                            gpuImage.setFilter(filter);
                            bitmap = getBitmapFiltered();
                        }
                        Drawable drawable = imageViewTransparent.getDrawable();
                        if (drawable instanceof BitmapDrawable) {
                            Bitmap bitmapTransparent = ((BitmapDrawable) drawable).getBitmap();
                            // The overlay is blended only when it exists and is not recycled;
                            // otherwise the filtered bitmap is stored unblended.
                            if ( (bitmapTransparent != null) && (!bitmapTransparent.isRecycled())) {
                                // An identity matrix draws the overlay unscaled at the bitmap's
                                // top-left corner.
                                Matrix matrix = new Matrix();

                                Paint paint = new Paint();
                                paint.setAlpha(getAlphaProgress());
                                // The overlay is drawn straight into the filtered bitmap, which
                                // Canvas requires to be mutable.
                                Canvas canvas = new Canvas(bitmap);
                                canvas.drawBitmap(bitmapTransparent, matrix, paint);
                            }
                        }
                        activity.setBitmap(bitmap);
                        close();
                    }
                    catch (OutOfMemoryError e) {
                        // On out-of-memory, clicks are re-enabled and the preview is reset to the
                        // activity's unchanged bitmap. Loader and SVG caches are then freed before
                        // a collection is requested.
                        isClickable = true;
                        gpuImage.setFilter(filterOriginal);
                        gpuImage.setImage(activity.getBitmap());
                        ImageLoader.getInstance().clearMemoryCache();
                        SvgHash.getInstance().getMap().clear();
                        System.gc();
                    }
                    catch (Throwable e)
                    {
                        // Any other failure gets the same reset as out-of-memory.
                        isClickable = true;
                        gpuImage.setFilter(filterOriginal);
                        gpuImage.setImage(activity.getBitmap());
                        ImageLoader.getInstance().clearMemoryCache();
                        SvgHash.getInstance().getMap().clear();
                        System.gc();
                    }
                    // Both success and failure reach this point, so the saved size and margins are
                    // always restored.
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) glSurfaceView.getLayoutParams();
                    layoutParams.width = width;
                    layoutParams.height = height;
                    layoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
                    glSurfaceView.requestLayout();
                    glSurfaceView.getParent().requestLayout();
                    frame.removeView(view);
                }
            }, 1000);

        }
    }
}
