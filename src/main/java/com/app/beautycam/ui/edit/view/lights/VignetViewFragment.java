/*
 * Full-screen vignette editor laid over the edit activity's center view. show attaches the panel
 * and loads the activity's bitmap into an ImageViewVignet, which paints a shared VignetDrawable on
 * top of it. The percent slider sets the drawable's alpha, and pressing the image hides the
 * vignette until release. Apply draws the vignette onto a mutable copy of the activity bitmap and
 * hands it back before closing. Cancel, back and close detach the panel and restore the activity's
 * back and share controls. setActivity or show must run before apply, cancel or
 * onBitmapLoadedComplete, because each of them dereferences the activity.
 */
package com.app.beautycam.ui.edit.view.lights;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.app.beautycam.ui.edit.EditActivity;
import com.app.beautycam.ui.edit.view.filter.applay.IBitmapLoadListener;
import com.app.beautycam.ui.edit.view.stickers.SvgHash;
import com.app.beautycam.utils.view.PercentScroller;
import com.app.camlycore.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class VignetViewFragment extends FrameLayout implements View.OnClickListener, View.OnTouchListener, IBitmapLoadListener, PercentScroller.Listener {
    private EditActivity activity;
    private View applayView;
    private View cancelView;
    private Canvas canvas;
    private VignetDrawable drawable;
    private ImageViewVignet imageView;
    private PercentScroller percentScroller;
    private View toolbarView;

    /**
     * Cleared while apply or cancel runs, so further toolbar taps are ignored; it is set back to
     * true only when apply fails.
     */
    private boolean isClickable = true;

    public VignetViewFragment(Context context) {
        super(context);
        init();
    }

    public VignetViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VignetViewFragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Maps slider 0..1 to alpha 0..255 with truncation, so 0.5 gives 127.
     */
    public void onPercentChanged(double percent) {
        int alpha = (int) (255 * percent);
        this.drawable.setAlpha(alpha);
        this.imageView.invalidate();
    }

    private void close() {
        onCancel();
    }

    /**
     * Consumes the back key on key down and closes the panel; the panel gets it only while
     * focused, which show requests.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            close();
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_edit_lights_vignet, this);
        this.imageView = (ImageViewVignet) findViewById(R.id.sizeView);
        this.percentScroller = (PercentScroller) findViewById(R.id.percentScroller);
        this.toolbarView = findViewById(R.id.toolbar);
        this.cancelView = findViewById(R.id.tool_cancel);
        this.applayView = findViewById(R.id.tool_applay);

        this.drawable = new VignetDrawable(getContext());

        this.imageView.setVignetDrawable(this.drawable);

        this.percentScroller.setCountItems(10);
        this.percentScroller.setListener(this);
        this.percentScroller.setFromZero(true);
        // The slider and the drawable both start at 0, so no vignette shows until the user moves
        // the slider.
        this.percentScroller.setPercent(0);
        onPercentChanged(0);

        this.applayView.setOnClickListener(this);
        this.cancelView.setOnClickListener(this);
        this.toolbarView.startAnimation(AnimationUtils.loadAnimation(getContext(), huhu.cat.meo.R.color.abc_search_url_text_selected));

        this.imageView.setOnTouchListener(this);
    }

    /**
     * Copies the bitmap as mutable, because a Canvas can only draw onto a mutable bitmap. The
     * drawable is then resized to the full image, so the vignette covers it at the current alpha.
     */
    private void onApplay() {
        isClickable = false;
        try {
            Bitmap bitmap = this.activity.getBitmap();
            bitmap = bitmap.copy(bitmap.getConfig(), true);
            this.canvas = new Canvas(bitmap);
            this.drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            this.drawable.draw(this.canvas);
            this.activity.setBitmap(bitmap);
            close();
        } catch (OutOfMemoryError e) {
            isClickable = true;
            ImageLoader.getInstance().clearMemoryCache();
            SvgHash.getInstance().getMap().clear();
            System.gc();
        } catch (Throwable t) {
            t.printStackTrace();
            isClickable = true;
            ImageLoader.getInstance().clearMemoryCache();
            SvgHash.getInstance().getMap().clear();
            System.gc();
        }
    }

    /**
     * Shows the activity's current bitmap and calls hideWater, the counterpart of the showWater
     * call in show.
     */
    public void onBitmapLoadedComplete() {
        setBitmap(this.activity.getBitmap());
        this.activity.hideWater();
    }

    private void onCancel() {
        isClickable = false;
        // Detaches only while the parent is a ViewGroup, clearing the image first so the view
        // drops its drawable. The activity's controls are restored either way.
        if (getParent() instanceof ViewGroup) {
            this.imageView.setImageDrawable(null);
            ((ViewGroup) getParent()).removeView(this);
        }
        this.activity.setBackAndShareVisibility(View.VISIBLE);
        this.activity.hideWater();
    }

    public void onClick(View v) {
        if (isClickable) {
            if (this.applayView == v) {
                onApplay();
            }

            if (this.cancelView == v) {
                close();
            }
        }
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public boolean onTouch(View v, MotionEvent event) {
        // Consumes every event on the image view. Action 0 is MotionEvent.ACTION_DOWN.
        if (v == this.imageView) {
            // Hide the vignette while pressed to show the original image
            if (event.getAction() == 0) {
                this.drawable.setAlpha(0);
                this.imageView.invalidate();
            }
            // Codes 1, 3 and 4 are ACTION_UP, ACTION_CANCEL and ACTION_OUTSIDE; each one restores
            // the alpha from the slider's current percent.
            if (event.getAction() == 3 || event.getAction() == 4 || event.getAction() == 1) {
                onPercentChanged(this.percentScroller.getPercent());
            }
            return true;
        }
        return false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Consumes all touches, so they do not reach the views under the overlay.
        return true;
    }

    public void setActivity(EditActivity activity) {
        this.activity = activity;
    }

    public void setBitmap(Bitmap bitmap) {
        this.imageView.setImageBitmap(bitmap);
    }

    /**
     * Adds the panel to the activity's center view, hides back and share, and takes focus so
     * dispatchKeyEvent receives the back key. If the activity has no bitmap yet, showWater is
     * called, and onBitmapLoadedComplete fills the image when it is invoked.
     */
    public void show(EditActivity activity) {
        setActivity(activity);
        setBitmap(activity.getBitmap());
        activity.getCenterView().addView(this);
        activity.setBackAndShareVisibility(View.GONE);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        if (activity.getBitmap() == null) {
            activity.showWater();
        }
    }
}
