/*
 * Applies quick geometric edits to the picture in an edit screen and opens the distortion and warp
 * editors, all driven by eleven buttons found in a layout passed to init. Rotate and both mirror
 * buttons build a Matrix and hand it to startModify. startModify cancels the previous
 * CancelableModifyTask and runs a new one at once. That task reads the bitmap from the image view,
 * makes a transformed copy and gives it to both the view and the activity. The skew, fish-eye,
 * bulge and anaglif buttons open a distortion fragment with an Adjuster that turns a slider value
 * into one GPU filter parameter. The remaining buttons open their own fragments.
 */
package com.app.beautycam.ui.edit.view.filter;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.app.beautycam.ui.edit.EditActivity;
import com.app.beautycam.ui.edit.view.rotate.Adjuster;
import com.app.beautycam.ui.edit.view.rotate.DistortionViewFragment;
import com.app.beautycam.ui.edit.view.rotate.DistortionViewFragmentGalexyY;
import com.app.beautycam.ui.edit.view.rotate.ElipseViewFragment;
import com.app.beautycam.ui.edit.view.rotate.FingerViewFragment;
import com.app.beautycam.ui.edit.view.rotate.FishEyeDistortionViewFragment;
import com.app.beautycam.ui.edit.view.rotate.FishEyeDistortionViewFragmentGalexyY;
import com.app.beautycam.ui.edit.view.rotate.RotateViewFragment;
import com.app.beautycam.utils.gpufilters.GPUImageAnaglifFilter;
import com.app.beautycam.utils.gpufilters.GPUImageBulgeDistortionFilter;
import com.app.beautycam.utils.gpufilters.GPUImageFishEyeFilter;
import com.app.beautycam.utils.gpufilters.GPUImageSkewHorizontalFilter;
import com.app.beautycam.utils.gpufilters.GPUImageSkewVerticalFilter;
import com.app.beautycam.utils.view.ImageViewTouchScaled;
import com.app.camlycore.R;

import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class ToolRotateController implements View.OnClickListener {
    private ImageViewTouchScaled imageView;
    private View buttonRotate;
    private View buttonMirrowHorizontal;
    private View buttonMirrowVertical;
    private View buttonSmart;
    /**
     * Most recent matrix task; startModify cancels it and replaces it on every rotate or flip.
     */
    private CancelableModifyTask cancelableModifyTask;
    private View buttonSkewVertical;
    private View buttonSkewHorizontal;
    private View buttonFishEye;
    private View buttonBubble;
    private View buttonAnaglif;
    private View buttonShiftChannels;
    private View buttonFinger;
    private EditActivity activity;

    /**
     * Holds one transform and applies it once when start is called; start runs on the caller's
     * thread and completes before returning, so cancel only stops a task whose start has not yet
     * reached its check.
     */
    private class CancelableModifyTask {
        /**
         * This default matrix is always replaced by the constructor argument.
         */
        private Matrix matrix = new Matrix();
        private AtomicBoolean isCanceled = new AtomicBoolean(false);

        public CancelableModifyTask(Matrix matrix) {
            this.matrix = matrix;
        }

        public void cancel() {
            isCanceled.set(true);
        }

        public void start() {
            try {
                if (!isCanceled.get()) {
                    Bitmap bm = getBitmapFromView();
                    if (bm != null) {
                        // createBitmap with a matrix sizes the result to the transformed bounds,
                        // so a quarter turn of a 400x300 bitmap gives 300x400, and a
                        // negative-scale mirror is moved back into positive coordinates; true asks
                        // for filtered sampling. The view and the activity both receive the new
                        // bitmap so they stay in step.
                        Bitmap result = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), this.matrix, true);
                        imageView.setImageBitmap(result);
                        activity.setBitmap(result);
                    }
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    private void flipHorizontal() {
        Matrix matrix = new Matrix();
        // Each transform starts from an identity matrix and is applied to the bitmap currently
        // shown, so two horizontal flips bring back the first orientation.
        matrix.preScale(-1, 1);
        startModify(matrix);
    }

    private void flipVertical() {
        Matrix matrix = new Matrix();
        matrix.preScale(1, -1);
        startModify(matrix);
    }

    /**
     * Returns null when the view has no drawable or one of another type, and start then skips the
     * transform. If the drawable matches both types, the BitmapDrawable read replaces the first
     * one.
     */
    private Bitmap getBitmapFromView() {
        Drawable previewDrawable = imageView.getDrawable();
        Bitmap bm = null;
        if (previewDrawable instanceof FastBitmapDrawable) {
            bm = ((FastBitmapDrawable) previewDrawable).getBitmap();
        }
        if (previewDrawable instanceof BitmapDrawable) {
            bm = ((BitmapDrawable) previewDrawable).getBitmap();
        }
        return bm;
    }

    /**
     * Must run before any click. Every id must exist under itemView, because findViewById returns
     * null for a missing one and the setOnClickListener call on it would throw.
     */
    public void init(View itemView, ImageViewTouchScaled imageView, EditActivity activity) {
        this.imageView = imageView;
        this.activity = activity;

        buttonRotate = itemView.findViewById(R.id.tool_rotate_90);
        buttonMirrowHorizontal = itemView.findViewById(R.id.tool_rotate_mirrow_horizontal);
        buttonMirrowVertical = itemView.findViewById(R.id.tool_rotate_mirrow_veritcal);
        buttonSmart = itemView.findViewById(R.id.tool_rotate_smart);
        buttonSkewVertical = itemView.findViewById(R.id.tool_skew_vertical);
        buttonSkewHorizontal = itemView.findViewById(R.id.tool_skew_horizontal);
        buttonFishEye = itemView.findViewById(R.id.tool_fish_eye);
        buttonBubble = itemView.findViewById(R.id.tool_bubble);
        buttonAnaglif = itemView.findViewById(R.id.tool_anaglif);
        buttonShiftChannels = itemView.findViewById(R.id.tool_shift_channels);
        buttonFinger = itemView.findViewById(R.id.tool_finger);

        buttonRotate.setOnClickListener(this);
        buttonMirrowHorizontal.setOnClickListener(this);
        buttonMirrowVertical.setOnClickListener(this);
        buttonSmart.setOnClickListener(this);
        buttonSkewVertical.setOnClickListener(this);
        buttonSkewHorizontal.setOnClickListener(this);
        buttonFishEye.setOnClickListener(this);
        buttonBubble.setOnClickListener(this);
        buttonAnaglif.setOnClickListener(this);
        buttonShiftChannels.setOnClickListener(this);
        buttonFinger.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Compares by identity with the views stored in init; a view that is none of them matches
        // no branch and nothing happens.
        if (v == buttonRotate)
            rotate90();
        if (v == buttonMirrowHorizontal)
            flipHorizontal();
        if (v == buttonMirrowVertical)
            flipVertical();
        if (v == buttonSmart)
            startSmartRotate();
        if (v == buttonSkewVertical)
            startSkewVertical();
        if (v == buttonSkewHorizontal)
            startSkewHorizontal();
        if (v == buttonFishEye)
            startFishEye();
        if (v == buttonBubble)
            startBubble();
        if (v == buttonAnaglif)
            startAnaglif();
        // These two open their fragments directly, with no Adjuster and no Galaxy Y variant.
        if (v == buttonShiftChannels)
            new ElipseViewFragment(activity).show(activity);
        if (v == buttonFinger)
            new FingerViewFragment(activity).show(activity);
    }

    private void rotate90() {
        Matrix matrix = new Matrix();
        // A quarter turn per press, so four presses return the picture to where it started.
        matrix.postRotate(90);
        startModify(matrix);
    }

    private void startAnaglif() {
        final DistortionViewFragment f;
        // needsGalaxyYHack selects the fragment variant for devices that need GPUImage's Galaxy Y
        // workaround; the bubble, fish-eye and both skew editors repeat the same choice.
        if(GPUImage.needsGalaxyYHack()){
            f = new DistortionViewFragmentGalexyY(activity);
        }else{
            f = new DistortionViewFragment(activity);
        }

        f.show(activity, new Adjuster<GPUImageAnaglifFilter>(new GPUImageAnaglifFilter()) {
            @Override
            public void adjust(double percent) {
                // The Adjuster gets the slider value as percent and sets the anaglif shift through
                // range with bounds -0.03 and 0.03.
                getFilter().setShift(range(percent, -0.03, 0.03));
            }
        });
    }

    private void startBubble() {

        DistortionViewFragment f;
        if(GPUImage.needsGalaxyYHack()){
            f = new DistortionViewFragmentGalexyY(activity);
        }else{
            f = new DistortionViewFragment(activity);
        }
        f.show(activity, new Adjuster<GPUImageBulgeDistortionFilter>(new GPUImageBulgeDistortionFilter()) {
            @Override
            public void adjust(double percent) {
                // Bulge force is given bounds of -1 to 1, so the same slider can pass values on
                // either side of zero.
                getFilter().setForce(range(percent, -1, 1));
            }
        });
    }

    private void startFishEye() {
        DistortionViewFragment f;
        if(GPUImage.needsGalaxyYHack()){
            f= new FishEyeDistortionViewFragmentGalexyY(activity);
        }else {
            f= new FishEyeDistortionViewFragment(activity);
        }

        f.show(activity, new Adjuster<GPUImageFishEyeFilter>(new GPUImageFishEyeFilter()) {
                    @Override
                    public void adjust(double percent) {
                        // percent goes through Math.sqrt before range with bounds 0 and 0.9, so a
                        // percent of 0.25 is passed on as 0.5.
                        getFilter().setForce(range(Math.sqrt(percent), 0f, .9f));
                    }
                }
        );
    }

    /**
     * Cancels the previous task before replacing it, then runs the new one immediately.
     */
    private void startModify(Matrix matrix) {
        if (cancelableModifyTask != null)
            cancelableModifyTask.cancel();

        cancelableModifyTask = new CancelableModifyTask(matrix);
        cancelableModifyTask.start();
    }

    private void startSkewHorizontal() {
        DistortionViewFragment f;
        if(GPUImage.needsGalaxyYHack()){
            f= new DistortionViewFragmentGalexyY(activity);
        }else{
            f= new DistortionViewFragment(activity);
        }

        f.show(activity, new Adjuster<GPUImageSkewHorizontalFilter>(new GPUImageSkewHorizontalFilter()) {
            @Override
            public void adjust(double percent) {
                // Both skew directions use the same angle bounds of 0 to 2.
                getFilter().setAngle(range(percent, 0, 2));
            }
        });
    }

    private void startSkewVertical() {
        DistortionViewFragment f;
        if(GPUImage.needsGalaxyYHack()){
            f= new DistortionViewFragmentGalexyY(activity);
        }else{
            f= new DistortionViewFragment(activity);
        }

        f.show(activity, new Adjuster<GPUImageSkewVerticalFilter>(new GPUImageSkewVerticalFilter()) {
            @Override
            public void adjust(double percent) {
                getFilter().setAngle(range(percent, 0, 2));
            }
        });
    }

    private void startSmartRotate() {
        // Opens the free-rotation fragment with no filter or Adjuster.
        new RotateViewFragment(activity).show(activity);
    }
}
