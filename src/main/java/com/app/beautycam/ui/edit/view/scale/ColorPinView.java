/*
 * Round marker drawn as three concentric circles. A half-transparent black shadow fills the
 * smaller half-dimension, a white ring sits 1 dp inside it, and the chosen color sits 2 dp further
 * in. setColor only stores the color, so a caller must invalidate the view to see the change.
 */
package com.app.beautycam.ui.edit.view.scale;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.app.beautycam.utils.Utils;

public class ColorPinView extends View {

    private Paint paint = new Paint();

    private int colorShadow = Color.argb(128, 0, 0, 0);
    private int colorBorder = Color.argb(255, 255, 255, 255);
    private int color = Color.argb(255, 0, 0, 0);

    private float radiusShadow;
    private float radiusBorder;

    public ColorPinView(Context context) {
        super(context);
        init();
    }

    public ColorPinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorPinView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ColorPinView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();

        // The radius comes from the shorter side. On a 40 x 30 px view whose insets convert to 1
        // and 2 px, the circles have radii 15, 14 and 12 px.
        float x = 1f * w / 2f;
        float y = 1f * h / 2f;
        float r = Math.min(x, y);
        paint.setColor(colorShadow);
        canvas.drawCircle(x, y, r, paint);

        r = r - radiusShadow;
        paint.setColor(colorBorder);
        canvas.drawCircle(x, y, r, paint);

        r = r - radiusBorder;
        paint.setColor(color);
        canvas.drawCircle(x, y, r, paint);
    }

    private void init() {
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(colorShadow);

        // Each constructor calls init, so these pixel insets are set before the first draw.
        radiusShadow = Utils.dpToPx(1, getContext());
        radiusBorder = Utils.dpToPx(2, getContext());
    }
}
