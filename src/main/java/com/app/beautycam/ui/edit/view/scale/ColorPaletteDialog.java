/*
 * Full HSV picker. A palette touch sets hue from x and saturation from y, and a gradient-strip
 * touch sets value from x. Both paths edit the shared hsvColor array, refresh the pins, swatch and
 * gradient, then push the color through the overridable updateColor hook. setColor loads a color
 * into hsvColor and redraws everything, and a changed layout re-runs it. Close reports startColor
 * back before dismissing, while apply only dismisses and leaves the last pushed color in place.
 */
package com.app.beautycam.ui.edit.view.scale;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.app.beautycam.utils.LinearLayoutResized;

import huhu.cat.meo.R;

public class ColorPaletteDialog extends Dialog implements View.OnClickListener, View.OnTouchListener,
 LinearLayoutResized.OnLayoutListener_ {

    public static final int WHITE_COLOR = Color.BLACK;
    /**
     * Static, so every instance shares it. Each setColor call overwrites it, including the one run
     * after a layout change.
     */
    private static int startColor = Color.WHITE;
    private final View closeView;
    private final View applayView;
    private final ImageView selectedColorView;
    private final FrameLayout paletteView;
    private final ImageView gradientPinView;
    private final LinearLayoutResized baseLayoutView;
    private final ImageView gradientView;
    private final ColorPinView pinView;
    /**
     * Hue is in degrees 0..360, and saturation and value are in 0..1, as filled by
     * Color.colorToHSV.
     */
    private float[] hsvColor = new float[3];

    public ColorPaletteDialog(Context context) {
        super(context, R.layout.abc_popup_menu_item_layout);

        setCancelable(true);
        setContentView(com.app.camlycore.R.layout.view_edit_color_picker_palette);

        closeView = findViewById(com.app.camlycore.R.id.close);
        applayView = findViewById(com.app.camlycore.R.id.applay);
        selectedColorView = (ImageView) findViewById(com.app.camlycore.R.id.selectedColor);
        paletteView = (FrameLayout) findViewById(com.app.camlycore.R.id.palette);
        pinView = (ColorPinView) findViewById(com.app.camlycore.R.id.pin);
        gradientView = (ImageView) findViewById(com.app.camlycore.R.id.gradient);
        gradientPinView = (ImageView) findViewById(com.app.camlycore.R.id.pin_dark);
        baseLayoutView = (LinearLayoutResized) findViewById(com.app.camlycore.R.id.baseLayout);

        closeView.setOnClickListener(this);
        applayView.setOnClickListener(this);
        paletteView.setOnTouchListener(this);
        gradientView.setOnTouchListener(this);

        baseLayoutView.setOnLayoutListenerPost(this);
    }

    @Override
    public void onClick(View v) {
        if (closeView == v) {
            updateColor(startColor);
            close();
        }
        if (applayView == v) {
            close();
        }
    }

    @Override
    public void onLayout_(boolean changed, int left, int top, int right, int bottom) {
        // Pin positions come from view widths and heights, which stay zero until laid out.
        // Reapplying the color after a changed layout places the pins correctly.
        if (changed) {
            setColor(Color.HSVToColor(hsvColor));
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event != null) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            if (paletteView == v) {
                onTouchPalette(x, y);
                return true;
            } else if (gradientView == v) {
                onTouchGradient(x, y);
                return true;
            }
        }
        return false;
    }

    public void setColor(int color) {
        // A color equal to WHITE_COLOR is replaced by opaque white before it is stored and
        // converted.
        if (color == WHITE_COLOR) {
            color = Color.WHITE;
        }
        startColor = color;

        Color.colorToHSV(color, hsvColor);

        updateGradientView();
        updatePinView();
        updateSelectedColorView();
        updateGradientPinView();
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected void updateColor(int color) {

    }

    private void close() {
        try {
            cancel();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void onTouchGradient(int x, int y) {
        // Value falls from left to right, matching the gradient drawn from value 1 to value 0. On
        // a 200 px strip, x = 50 gives value 0.75. Clamping keeps drags past the ends inside 0..1.
        float percent = x * 1f / gradientView.getWidth();
        hsvColor[2] = 1f - percent;

        if (hsvColor[2] > 1f) {
            hsvColor[2] = 1f;
        }
        if (hsvColor[2] < 0f) {
            hsvColor[2] = 0f;
        }

        updateSelectedColorView();
        updateGradientPinView();
        updatePinView();

        updateColor();
    }

    private void onTouchPalette(int x, int y) {
        float percentX = x * 1f / paletteView.getWidth();
        float percentY = y * 1f / paletteView.getHeight();

        // On a 360 x 100 px palette, a touch at (90, 25) gives hue 90 and saturation 0.75. These
        // values are not clamped; only the pin position is.
        hsvColor[0] = percentX * 360;
        hsvColor[1] = 1f - percentY;

        updateGradientView();
        updatePinView(x, y);
        updateSelectedColorView();

        updateColor();
    }

    private void updateColor() {
        int color = Color.HSVToColor(hsvColor);
        if (color == Color.WHITE) {
            // opaque white is reported as fully transparent white
            color = 0x00FFFFFF;
        }
        updateColor(color);
    }

    private void updateGradientPinView() {
        // This is the fraction across the strip. The pin is centred on it and shifted by the
        // strip's left margin. For example, a 200 px strip, value 0.75, a 20 px pin and a 10 px
        // margin give 50 - 10 + 10 = 50.
        float alpha = 1f - hsvColor[2];

        FrameLayout.LayoutParams paramsGradient = (FrameLayout.LayoutParams) gradientView.getLayoutParams();
        double x = 1.0 * gradientView.getWidth() * alpha;
        x -= gradientPinView.getWidth() / 2;
        x += paramsGradient.leftMargin;

        FrameLayout.LayoutParams paramsGradientPin = (FrameLayout.LayoutParams) gradientPinView.getLayoutParams();
        paramsGradientPin.leftMargin = (int) x;

        gradientPinView.invalidate();
        gradientPinView.getParent().requestLayout();
    }

    private void updateGradientView() {
        // The gradient runs from the current hue and saturation at full value down to black, so
        // only brightness varies along it.
        float[] tempHsv = new float[]{hsvColor[0], hsvColor[1], 1f};
        int startColor = Color.HSVToColor(tempHsv);
        tempHsv[2] = 0f;
        int endColor = Color.HSVToColor(tempHsv);

        GradientDrawable drawable = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
                startColor,
                        endColor
                });
        gradientView.setImageDrawable(drawable);
    }

    private void updatePinView() {
        // Inverse of the palette touch mapping: turns the stored hue and saturation back into a
        // pixel point.
        int x = (int) (1.0 * paletteView.getWidth() * hsvColor[0] / 360);
        int y = (int) (1.0 * paletteView.getHeight() * (1f - hsvColor[1]));

        updatePinView(x, y);
    }

    private void updatePinView(int x, int y) {
        // Clamping keeps the pin inside the palette even when a drag leaves it. The pin shows the
        // color at full value and is centred on the point.
        if (x < 0) {
            x = 0;
        }
        if (x > paletteView.getWidth()) {
            x = paletteView.getWidth();
        }

        if (y < 0) {
            y = 0;
        }
        if (y > paletteView.getHeight()) {
            y = paletteView.getHeight();
        }

        float[] tempHsv = new float[]{hsvColor[0], hsvColor[1], 1f};
        int currentColor = Color.HSVToColor(tempHsv);

        pinView.setColor(currentColor);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pinView.getLayoutParams();
        params.topMargin = y - pinView.getHeight() / 2;
        params.leftMargin = x - pinView.getWidth() / 2;

        pinView.invalidate();
        paletteView.requestLayout();
    }

    private void updateSelectedColorView() {
        selectedColorView.setImageDrawable(new ColorDrawable(Color.HSVToColor(hsvColor)));
    }

}
