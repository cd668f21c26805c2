/*
 * Applies a face-blur GPU filter whose strength follows a percent seek bar. On the first update
 * with a usable source bitmap, updatePercentage builds a 200x200 scaled, blurred copy of the
 * source, gives it to the filter and sets the filter's light threshold from that copy's average
 * brightness. Later updates reuse the same filter and copy, reattaching them and mapping the
 * percentage to the shadows value. The blurred copy stays in bitmapBlur until onCancel recycles
 * it. If the source bitmap is missing or recycled and no copy exists, the hosting EditActivity is
 * asked to restore its undo bitmap.
 */
package com.app.beautycam.ui.edit.view.lights;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;

import com.app.beautycam.ui.edit.EditActivity;
import com.app.beautycam.utils.gpufilters.GPUImageFaceBlurFilter;

import huhu.cat.meo.R;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

public class FaceBlurViewFragment extends BasePercentViewFragment {

    private GPUImageFaceBlurFilter filter;

    private GPUImageFilterGroup mixFilter;

    public FaceBlurViewFragment(Context context) {
        super(context);
    }

    public FaceBlurViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FaceBlurViewFragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        setTitle(R.id.progress_bar);
        // Ten steps, starting at zero, so the filter starts at its weakest setting.
        getSeekBar().setCountItems(10);
        getSeekBar().setPercent(0.0);
        getSeekBar().setFromZero(true);

    }
    @Override
    protected void onImageSetted() {

    }

    /**
     * Small blurred copy of the source, shared by the filter and the brightness estimate; it is
     * created once and recycled on cancel.
     */
    private Bitmap bitmapBlur;

    @Override
    protected void onCancel() {
        super.onCancel();
        // Only the blurred copy is released here; the filter object itself is not cleared.
        if (bitmapBlur != null ){
            bitmapBlur.recycle();
        }
    }


    @Override
    protected void updatePercentage(float percentage) {
        // The null checks on filter and bitmapBlur make this setup run only once, and only while
        // the source bitmap exists and has not been recycled.
        if (filter == null && bitmapBlur == null && gpuImage.getBitmapSrc() != null && gpuImage.getBitmapSrc().isRecycled() == false) {
            filter = new GPUImageFaceBlurFilter();
            bitmapBlur = Bitmap.createScaledBitmap(gpuImage.getBitmapSrc(),200,200,true);
            Bitmap bitmapTemp = Blur.blur(bitmapBlur,3);
            // If blurring returns a new bitmap, the scaled intermediate is no longer needed and is
            // recycled; if it returns the same instance, that instance is kept.
            if (bitmapTemp != null && bitmapTemp != bitmapBlur){
                bitmapBlur.recycle();
            }
            bitmapBlur = bitmapTemp;
            filter.setBitmap(bitmapTemp);
            Log.e("TAG_", "bitmap created " + bitmapBlur);


            // average brightness of the blurred preview, inverted and clamped to [0, 1]
            double light = 0;
            for (int x = 0; x < bitmapBlur.getWidth(); x ++){
                for (int y = 0; y < bitmapBlur.getHeight(); y ++){
                    int pixel = bitmapBlur.getPixel(x,y);
                    int lightPixel = Color.red(pixel)+Color.green(pixel)+Color.blue(pixel);
                    double colorLight = 1 * lightPixel / 3.0 / 255.0 ;
                    light += colorLight;
                }
            }
            // Worked values: an average of 0.5 gives 1 - 0.5 + 0.14 = 0.64; 0.9 gives 0.24; 0.05
            // gives 1.09, which is clamped to 1.
            light = light/ (double) (bitmapBlur.getWidth() * bitmapBlur.getHeight());
            light = 1 - light  + 0.14;
            light = Math.min(Math.max(0, light), 1);
            filter.setLightBarier((float) light);
            Log.e("TAG_", "bitmap created " + bitmapBlur);
            Log.e("TAG_", "light =  " + light);

        }


        // Handles the case where the source bitmap is gone before any blurred copy was made, by
        // falling back to the activity's undo bitmap.
        if (gpuImage == null || gpuImage.getBitmapSrc() == null || gpuImage.getBitmapSrc().isRecycled()){
            if (bitmapBlur == null && getContext() != null){
                ((EditActivity)getContext()).restoreFromUndoBitmap();
            }
        }

        if (filter != null) {
            gpuImage.setFilter(filter);
            filter.setBitmap(bitmapBlur);
            filter.setHighlights(1);
            // Shadows fall from 1 at 0% to 0.15 at 100%; for example, 0.5 gives 1 - 0.425 = 0.575.
            filter.setShadows(1f - percentage * 0.85f);
        }
    }
}
