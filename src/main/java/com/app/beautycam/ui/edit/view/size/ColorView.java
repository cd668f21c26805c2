/*
 * A small square color swatch: whatever solid color is handed to any background setter is stored
 * in color, and the real background is always swapped for the selector_dark_bg drawable. init,
 * setBackground, setBackgroundDrawable and setBackgroundColor all feed color. onDraw then fills
 * the largest square that fits inside the padding with that color, centred in the view. The static
 * helper reads a ColorDrawable's color, using reflection on very old platform levels.
 */
package com.app.beautycam.ui.edit.view.size;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.app.beautycam.utils.Utils;
import com.app.camlycore.R;

import java.lang.reflect.Field;

public class ColorView extends ImageView {

    private Paint paint = new Paint();
    private Rect rect = new Rect();

    /**
     * Reads the color of a ColorDrawable: from API 11 it calls getColor(); below that it reads the
     * private mState object and then its mUseColor int through reflection.
     */
    public static int getBackgroundColor(ColorDrawable colorDrawable) {
        int res = 0;
        if (Build.VERSION.SDK_INT >= 11)
            res = colorDrawable.getColor();
        else {
            Field mFiledUseColor;
            try {
                mFiledUseColor = colorDrawable.getClass()
                        .getDeclaredField("mState");
                mFiledUseColor.setAccessible(true);
                Object o = mFiledUseColor.get(colorDrawable);
                Class<?> classType = o.getClass();
                mFiledUseColor = classType.getDeclaredField("mUseColor");
                mFiledUseColor.setAccessible(true);
                res = (mFiledUseColor.getInt(o));

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return res;
    }
    private Rect displaySize;
    /**
     * Set only by the background setters and init, and read by onDraw. It has no initializer, so a
     * value a setter stores while the superclass constructor runs is not overwritten afterwards.
     */
    private int color;

    public ColorView(Context context) {
        super(context);
        init(context, null);
    }

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public ColorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public int getColor() {
        return color;
    }


    private void init(Context context, AttributeSet attrs) {
        context.obtainStyledAttributes(attrs, R.styleable.ColorView).recycle();

        // A ColorDrawable background present at this point gives the swatch color before it is
        // replaced below; any other background leaves color as it was.
        if (getBackground() instanceof ColorDrawable) {
            color = ColorView.getBackgroundColor(((ColorDrawable) getBackground()));
            Log.e("color set", "" + color);
        }

        paint.setColor(color);
        // The selector replaces the color background, so the color itself appears only as the
        // square drawn in onDraw.
        setBackgroundResource(R.drawable.selector_dark_bg);
        // Five dp of padding on every side keeps the selector visible as a frame around the
        // square.
        int toPadding = (int) Utils.dpToPx(5, getContext());
        setPadding(toPadding, toPadding, toPadding, toPadding);
        // Cached display size, used in onDraw to reject canvas sizes at or above the screen size.
        displaySize = Utils.getDisplaySize(getContext());

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Canvas sizes at or above the display size are treated as unknown. Each zero falls
        // through to the view width or height, then the measured size, then the layout params.
        int canvasSizeX = canvas.getWidth();
        if (canvasSizeX >= displaySize.width())
            canvasSizeX = 0;
        if (canvasSizeX <= 0)
            canvasSizeX = getWidth();
        if (canvasSizeX <= 0)
            canvasSizeX = getMeasuredWidth();
        if (canvasSizeX <= 0 && getLayoutParams() != null)
            canvasSizeX = getLayoutParams().width;


        int canvasSizeY = canvas.getHeight();
        if (canvasSizeY >= displaySize.height())
            canvasSizeY = 0;
        if (canvasSizeY <= 0)
            canvasSizeY = getHeight();
        if (canvasSizeY <= 0)
            canvasSizeY = getMeasuredHeight();
        if (canvasSizeY <= 0 && getLayoutParams() != null)
            canvasSizeY = getLayoutParams().height;
        // Worked example: a 100x60 view with 5 px padding gives wr 90 and hr 50, so size is 50, sx
        // 25 and sy 5, and the square is (25,5)-(75,55).
        int wr = canvasSizeX - getPaddingLeft() - getPaddingRight();
        int hr = canvasSizeY - getPaddingTop() - getPaddingBottom();
        int size = Math.min(wr, hr);
        int sx = (canvasSizeX - size) / 2;
        int sy = (canvasSizeY - size) / 2;
        rect.set(sx, sy, sx + size, sy + size);
        paint.setColor(color);
        canvas.drawRect(rect, paint);
        Log.e("color", "" + color);
        Log.e("Rect", "" + rect);
        Log.e("tag  ", "");
    }

    @Override
    public void setBackground(Drawable background) {
        if (background instanceof ColorDrawable) {
            color = ColorView.getBackgroundColor(((ColorDrawable) background));
            Log.e("color set", "" + color);
        }
        // Whatever is passed in, the selector is installed through the superclass
        // setBackgroundDrawable, so this override is not entered a second time.
        super.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.selector_dark_bg));
    }

    @Override
    public void setBackgroundColor(int color) {
        // Stores the raw int directly; no ColorDrawable is ever installed, only the selector.
        this.color = color;
        Log.e("color set", "" + color);
        super.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.selector_dark_bg));
    }

    @Override
    @Deprecated
    public void setBackgroundDrawable(Drawable background) {
        if (background instanceof ColorDrawable) {
            color = ColorView.getBackgroundColor(((ColorDrawable) background));
            Log.e("color set", "" + color);
        }
        super.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.selector_dark_bg));
    }
}
