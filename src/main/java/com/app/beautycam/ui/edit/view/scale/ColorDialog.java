/*
 * Bottom-anchored color editor that reports colors to its Listener. Touching the color strip
 * samples a pixel, the seek bar rewrites only alpha, and the palette button opens
 * ColorPaletteDialog, whose picks flow back here. Each intermediate pick goes to applayColorFast.
 * applayColor gets the edited color on apply, or startColor on the cancel button or a back press.
 * isColorChoiced stops the onCancel callback that follows a button's cancel() from reporting
 * startColor again. Reverting relies on setStartColor, and reporting relies on a non-null listener
 * from setListener.
 */
package com.app.beautycam.ui.edit.view.scale;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.app.beautycam.ui.edit.view.lights.CustomSeekBar;
import com.app.beautycam.utils.view.SimpleOnTouchListener;

import huhu.cat.meo.R;

public class ColorDialog extends Dialog implements View.OnClickListener, View.OnTouchListener,
        DialogInterface.OnCancelListener, SeekBar.OnSeekBarChangeListener {

    private final View cancelView;
    private final View applayView;
    private final View holderView;
    private final ImageView colorView;
    private final ImageView colorPickerButton;
    private final ImageView pinView;
    private final CustomSeekBar alphaSeekBar;
    // fully transparent white
    private int color = 0x00FFFFFF;
    /**
     * Set by either button before cancel(), so onCancel can tell a button dismissal from a back
     * press.
     */
    private boolean isColorChoiced = false;
    private int startColor = 0x00FFFFFF;
    private Listener listener;

    public ColorDialog(Context context) {
        super(context, R.layout.abc_popup_menu_item_layout);

        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setContentView(com.app.camlycore.R.layout.view_edit_color_picker);

        cancelView = findViewById(com.app.camlycore.R.id.tool_cancel);
        applayView = findViewById(com.app.camlycore.R.id.tool_applay);
        holderView = findViewById(com.app.camlycore.R.id.holder);
        colorView = (ImageView) findViewById(com.app.camlycore.R.id.border_color);
        pinView = (ImageView) findViewById(com.app.camlycore.R.id.pin);
        colorPickerButton = (ImageView) findViewById(com.app.camlycore.R.id.color_picker_button);
        alphaSeekBar = (CustomSeekBar) findViewById(com.app.camlycore.R.id.seekBar);

        pinView.setVisibility(View.INVISIBLE);

        cancelView.setOnClickListener(this);
        applayView.setOnClickListener(this);
        colorPickerButton.setOnClickListener(this);
        colorView.setOnTouchListener(this);
        alphaSeekBar.setOnSeekBarChangeListener(this);

        // Gives a transparent, undimmed, full-screen window anchored to the bottom. A failure in
        // setDimAmount is only logged.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        try {
            getWindow().setDimAmount(0);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        setOnCancelListener(this);

        holderView.setOnTouchListener(new SimpleOnTouchListener(true));

        alphaSeekBar.isFromCenter = false;
        // This progress is set from code, so onProgressChanged ignores it and color keeps its
        // alpha. The bar just starts at the end that maps to alpha 255.
        alphaSeekBar.setProgress(alphaSeekBar.getMax());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only a back press reaches here with the flag still false, and it reverts to startColor.
        if (!isColorChoiced) {
            applayColor(startColor);
        }
    }

    @Override
    public void onClick(View v) {
        if (cancelView == v) {
            isColorChoiced = true;
            applayColor(startColor);
            cancel();
        }
        if (applayView == v) {
            // Without the flag, the onCancel that follows cancel() would report startColor after
            // the applied color.
            isColorChoiced = true;
            applayColor(color);
            cancel();
        }
        if (colorPickerButton == v) {
            try {
                ColorPaletteDialog colorPaletteDialog = new ColorPaletteDialog(getContext()) {
                    @Override
                    protected void updateColor(int color) {
                        ColorDialog.this.color = color;
                        // A palette color replaces alpha, so the bar returns to max. This
                        // setProgress is not from the user and leaves the color unchanged.
                        alphaSeekBar.setProgress(alphaSeekBar.getMax());
                        applayColorFast(color);
                    }
                };
                // show() comes first. The palette places its pins from view sizes and reapplies
                // the color whenever its layout changes.
                colorPaletteDialog.show();
                colorPaletteDialog.setColor(color);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == alphaSeekBar && fromUser) {
            // map progress to an alpha in 1..255
            double percent = 1.0 * progress / seekBar.getMax();
            // For example, progress at half of max gives (int)(254 * 0.5) + 1 = 128, and progress
            // 0 still gives 1, never fully transparent. RGB is kept and only alpha is swapped.
            final int alpha = (int) (254.0 * percent) + 1;

            int red = Color.red(color);
            int blue = Color.blue(color);
            int green = Color.green(color);

            color = Color.argb(alpha, red, green, blue);

            applayColorFast(color);

            Log.e("TAG", "onProgressChanged alpha=" + alpha + " color=" + red + "x" + green + "x" + blue);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == colorView) {
            // Every event on the strip samples it. A result of 0 is ignored so color stays put; 0
            // is returned on any failure and also by a transparent black pixel.
            int color = getColorFromDrawablr(event);
            if (color != 0) {
                this.color = color;
                alphaSeekBar.setProgress(alphaSeekBar.getMax());
                applayColorFast(color);
                updatePin(event, color, colorView);
            }
        }
        // The pin hides when the gesture ends. Returning true keeps move events coming.
        if (event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getAction() == MotionEvent.ACTION_OUTSIDE
                || event.getAction() == MotionEvent.ACTION_UP) {
            pinView.setVisibility(View.GONE);
        }
        return true;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setStartColor(int color) {
        this.startColor = this.color = color;
    }

    private void applayColor(int color) {
        if (listener != null) {
            listener.applayColor(color);
        }
    }

    private void applayColorFast(int color) {
        if (listener != null) {
            listener.applayColorFast(color);
        }
    }

    /**
     * Maps the touch x inside the horizontal padding to a bitmap column and reads the pixel in the
     * middle row. bounds ends one pixel short, so its width is bitmap width - 1 and contains()
     * accepts columns 0 to width - 2. A 101 px bitmap touched at half the content width gives
     * column 50. A column outside bounds, as from a touch deep in the padding, returns 0, and so
     * does a drawable that is not a BitmapDrawable.
     */
    private int getColorFromDrawablr(MotionEvent event) {
        int color = 0;
        try {
            Drawable drawable = colorView.getDrawable();

            double percent = event.getX() - colorView.getPaddingLeft();
            percent = percent / (colorView.getWidth() - colorView.getPaddingLeft() - colorView.getPaddingRight());
            Bitmap croppedBitmap = ((BitmapDrawable) drawable).getBitmap();

            Rect bounds = new Rect(0, 0, croppedBitmap.getWidth() - 1, croppedBitmap.getHeight() - 1);

            int x = (int) (bounds.width() * percent);
            int y = (int) ((bounds.bottom - bounds.top) / 2);
            if (bounds.contains(x, y)) {
                color = croppedBitmap.getPixel(x, (croppedBitmap.getHeight()) / 2);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            color = 0;
        }
        return color;
    }

    /**
     * Fills pinView with the picked color and centres it on the touch x, with its bottom at the
     * image's top edge. The vertical offset adds the drawable's mapped top, colorView's top, its
     * LinearLayout parent's top and the top padding, minus the pin height. The horizontal offset
     * adds colorView's window x and the touch x, minus half the pin width. Any exception, such as
     * a parent of another type, is logged and skips the remaining steps.
     */
    private void updatePin(MotionEvent event, int color, ImageView view) {
        try {
            Drawable drawable = view.getDrawable();
            RectF rect = new RectF(drawable.getBounds());
            view.getImageMatrix().mapRect(rect);

            pinView.setImageDrawable(new ColorDrawable(color));

            // pinView starts INVISIBLE and is only made visible from HONEYCOMB on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                pinView.setVisibility(View.VISIBLE);
            }

            int[] location = new int[2];
            view.getLocationInWindow(location);

            int yWindow = view.getTop() + ((LinearLayout) view.getParent()).getTop();
            FrameLayout.LayoutParams params = ((FrameLayout.LayoutParams) pinView.getLayoutParams());
            params.topMargin = -pinView.getHeight() + (int) rect.top + yWindow + colorView.getPaddingTop();

            float x = event.getX();
            params.leftMargin = (int) (location[0] - pinView.getWidth() / 2 + x);

            pinView.setLayoutParams(params);
            pinView.invalidate();
            ((FrameLayout) pinView.getParent()).invalidate();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static interface Listener {

        public void applayColor(int color);

        public void applayColorFast(int color);
    }

}
