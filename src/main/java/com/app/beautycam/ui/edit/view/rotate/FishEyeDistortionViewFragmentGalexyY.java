/*
 * Renders the current GPUImage filter group onto the full-size source bitmap and hands the result
 * to the activity. onApplay hides the editing area behind a black view and resizes the GL surface
 * to the bitmap's pixel size with no margins. After 500 ms it sets the image from getBitmapOld
 * again. After 1000 ms it runs the group's filters one after another, each on the previous output.
 * On success it saves the bitmap and closes; in either case the surface's saved size and margins
 * are then put back and the black view is removed.
 */
package com.app.beautycam.ui.edit.view.rotate;

import android.content.Context;
import android.graphics.Bitmap;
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

public class FishEyeDistortionViewFragmentGalexyY extends FishEyeDistortionViewFragment {
    public FishEyeDistortionViewFragmentGalexyY(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FishEyeDistortionViewFragmentGalexyY(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FishEyeDistortionViewFragmentGalexyY(Context context) {
        super(context);
    }

    @Override
    protected void onApplay() {
        // An opaque black view fills the size_center frame while the surface is resized and
        // rendered; the second delayed task removes it.
        final View view = new View(getContext());
        view.setBackgroundColor(0xff000000);
        final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.size_center);
        frameLayout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));

        Bitmap oldBitmap = getBitmapOld();
        // The surface's size and margins are captured in finals so the second delayed task can
        // restore them after the render.
        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) glSurfaceView.getLayoutParams();
        final int width = layoutParams.width;
        final int height = layoutParams.height;
        final int topMargin = layoutParams.topMargin;
        final int bottomMargin = layoutParams.bottomMargin;
        final int rightMargin = layoutParams.rightMargin;
        final int leftMargin = layoutParams.leftMargin;
        // The surface takes the bitmap's pixel size with zero margins, so rendering happens at
        // full resolution; a 3000x2000 bitmap gives a 3000x2000 surface.
        int viewWidth = layoutParams.width = oldBitmap.getWidth();
        int viewHeight = layoutParams.height = oldBitmap.getHeight();


        layoutParams.topMargin = 0;
        layoutParams.bottomMargin = 0;
        layoutParams.rightMargin = 0;
        layoutParams.leftMargin = 0;

        glSurfaceView.requestLayout();
        glSurfaceView.getParent().requestLayout();

        isClickable = false;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FishEyeDistortionViewFragmentGalexyY.this.gpuImage.setImage(getBitmapOld());
            }
        }, 500);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isClickable = false;
                final GPUImageFilter groupFilter = gpuImage.getFilter();

                try {
                    // A filter that is not a GPUImageFilterGroup throws ClassCastException here,
                    // and the Throwable branch then closes without saving.
                    GPUImageFilterGroup filterG = (GPUImageFilterGroup) gpuImage.getFilter();
                    Bitmap bitmap = getBitmapOld();

                    // Apply each filter of the group in turn at full bitmap size
                    for (GPUImageFilter filter : filterG.getFilters()) {
                        // Each pass renders the previous pass's output, so a group of three
                        // filters means three full-size renders, and the last bitmap carries every
                        // effect.
                        gpuImage.setImage(bitmap);
                        gpuImage.setFilter(filter);
                        bitmap = gpuImage.getBitmapWithFilterApplied();
                    }


                    activity.setBitmap(bitmap);
                    close();
                } catch (OutOfMemoryError o) {
                    isClickable = true;
                    gpuImage.setFilter(groupFilter);
                    ImageLoader.getInstance().clearMemoryCache();
                    SvgHash.getInstance().getMap().clear();
                    System.gc();//Force garbage collection
                 }catch (Throwable e){
                    isClickable = true;
                    e.printStackTrace();
                    close();
                }


                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) glSurfaceView.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = height;
                layoutParams.topMargin = topMargin;
                layoutParams.bottomMargin = bottomMargin;
                layoutParams.rightMargin = rightMargin;
                layoutParams.leftMargin = leftMargin;
                glSurfaceView.requestLayout();
                glSurfaceView.getParent().requestLayout();
                frameLayout.removeView(view);
            }
        },1000);

    }
}
