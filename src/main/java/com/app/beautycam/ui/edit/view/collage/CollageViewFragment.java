/*
 * Shows a full-screen collage editor built from a layout type, wiring colour swatches to the
 * background colour and two seek bars to the border and corner proportions of a CollageView2. show
 * attaches it to the activity's centre view, loads the activity's bitmap into the main cell and
 * takes focus. Apply checks that every image has loaded, renders the collage, hands the bitmap to
 * the activity and removes the panel. Cancel and back go through checkAndClose, which asks for
 * confirmation when the collage is dirty, and onCancel always restores the activity's back and
 * share controls.
 */
package com.app.beautycam.ui.edit.view.collage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.app.beautycam.ui.edit.EditActivity;
import com.app.beautycam.ui.edit.view.filter.applay.IBitmapLoadListener;
import com.app.beautycam.ui.edit.view.lights.CustomSeekBar;
import com.app.beautycam.ui.edit.view.size.ColorView;
import com.app.beautycam.ui.edit.view.stickers.SvgHash;
import com.app.camlycore.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CollageViewFragment extends FrameLayout implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, IBitmapLoadListener {

    private View applayView;
    private View cancelView;
    private CollageView collageView;
    private FrameLayout centerView;
    private LinearLayout colorsPanelView;
    /**
     * Cleared when apply or close starts so repeated clicks are ignored; only a failed render sets
     * it back.
     */
    private boolean isClickable = true;
    private View toolbarView;
    private CustomSeekBar seekBar;
    private CustomSeekBar seekBarCorners;
    /**
     * Set by show or setActivity; apply, cancel and the bitmap callback all dereference it.
     */
    private EditActivity activity;

    /**
     * type indexes ViewRects.VIEW_RECTS, so a value outside that array throws while the panel is
     * built.
     */
    public CollageViewFragment(Context context, int type) {
        super(context);
        init(type);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Handles back only on key down and consumes it; this needs the focus that show requests.
        if (event.getAction() == KeyEvent.ACTION_DOWN)
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    checkAndClose();
                    return true;
            }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch so it does not fall through to views beneath the panel.
        return true;
    }

    private void checkAndClose() {
        // A dirty collage asks for confirmation first; otherwise the panel closes at once.
        if (collageView.isDirty()) {
            showExitDialog();
        } else
            close();
    }

    private void close() {
        onCancel();
    }

    private void init(int type) {
        // Inflates into this view, so the findViewById calls below search its own layout.
        LayoutInflater.from(getContext()).inflate(R.layout.view_edit_collage, this);
        ViewRect[] viewRects = ViewRects.VIEW_RECTS[type];
        collageView = new CollageView2(getContext(), viewRects);
        centerView = (FrameLayout) findViewById(R.id.collage_panel);
        colorsPanelView = (LinearLayout) findViewById(R.id.toolbar_colors);
        toolbarView = findViewById(R.id.toolbar);
        cancelView = findViewById(R.id.tool_cancel);
        applayView = findViewById(R.id.tool_applay);
        seekBar = (CustomSeekBar) findViewById(R.id.seekBar);
        seekBarCorners = (CustomSeekBar) findViewById(R.id.seekBarCorners);

        // Every child of the colour panel gets this listener; onClick acts only on those that are
        // ColorView.
        for (int i = 0; i < colorsPanelView.getChildCount(); i++) {
            View v = colorsPanelView.getChildAt(i);
            v.setOnClickListener(this);
        }
        applayView.setOnClickListener(this);

        cancelView.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        seekBarCorners.setOnSeekBarChangeListener(this);

        toolbarView.startAnimation(AnimationUtils.loadAnimation(getContext(),
                huhu.cat.meo.R.color.abc_search_url_text_selected));
        FrameLayout.LayoutParams layoutParams = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        centerView.addView(collageView, layoutParams);
        seekBar.isFromCenter = false;
        seekBar.setProgress(seekBar.getMax() / 2);
        seekBarCorners.isFromCenter = false;
        seekBarCorners.setProgress(0);
        // With a max of 100 the border bar sits at 50, so this applies 50 / 100 = 0.5 to the
        // collage directly.
        onProgressChanged(seekBar, seekBar.getMax() / 2, false);
    }

    private void onApplay() {
        // Rendering is refused until every collage image reports loaded.
        if (!collageView.isAllViewsLoaded()) {
            showNotAllLoadedDialog();
        } else {
            isClickable = false;
            try {
                Bitmap resultImage = collageView.applay();
                activity.setBitmap(resultImage);
                close();
            } catch (Throwable e) {
                isClickable = true;
                ImageLoader.getInstance().clearMemoryCache();
                SvgHash.getInstance().getMap().clear();
                System.gc();
            }
        }
    }

    @Override
    public void onBitmapLoadedComplete() {
        // Reloads the activity's current bitmap into the main collage cell.
        setBitmap(activity.getBitmap());
    }

    private void onCancel() {
        isClickable = false;
        // Removes the panel only when it is attached to a ViewGroup, but restores back and share
        // either way; clicks stay disabled afterwards.
        if (this.getParent() instanceof ViewGroup) {
            collageView.clearImages();
            ((ViewGroup) this.getParent()).removeView(this);
        }
        activity.setBackAndShareVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (isClickable) {
            // The checks are independent, so a view that matches none of them does nothing.
            if (applayView == v) {
                onApplay();
            }
            if (cancelView == v) {
                checkAndClose();
            }
            if (v instanceof ColorView) {
                int color = ((ColorView) v).getColor();
                collageView.setBackgroundColor(color);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Each bar maps its progress to a fraction from 0 to 1; for example, 30 of 100 gives 0.3.
        if (seekBar == this.seekBar)
            collageView.setBorderProportion((double) progress / seekBar.getMax());
        if (seekBar == seekBarCorners)
            collageView.setCorners((double) progress / seekBar.getMax());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public void setActivity(EditActivity activity) {
        this.activity = activity;
    }

    public void setBitmap(Bitmap bitmap) {
        collageView.setBitmap(bitmap);
    }

    public void show(EditActivity activity) {
        // Attaches the panel over the activity's centre view and hides back and share until
        // onCancel shows them again; the focus calls let dispatchKeyEvent receive back.
        setActivity(activity);
        setBitmap(activity.getBitmap());
        activity.getCenterView().addView(this);
        activity.setBackAndShareVisibility(View.GONE);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    private void showExitDialog() {
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Clearing the dirty flag before closing means a later checkAndClose closes
                // without asking.
                collageView.setDirty(false);
                close();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(huhu.cat.meo.R.id.custom);
        builder.setMessage(huhu.cat.meo.R.id.contentPanel);
        builder.setNegativeButton(huhu.cat.meo.R.id.confirmation_code, exitListener);
        builder.setNeutralButton(huhu.cat.meo.R.id.com_facebook_tooltip_bubble_view_top_pointer, cancelListener);
        builder.show();
    }

    private void showNotAllLoadedDialog() {
        // The single button only dismisses the dialog, leaving the panel open.
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(huhu.cat.meo.R.id.display_always);
        builder.setMessage(huhu.cat.meo.R.id.disableHome);
        builder.setNeutralButton(huhu.cat.meo.R.id.direct, cancelListener);
        builder.show();
    }
}
