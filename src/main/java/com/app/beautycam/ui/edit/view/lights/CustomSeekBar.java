/*
 * SeekBar that hides its stock track and draws its own: a 3dp gray bar between the paddings, a
 * 1dp×9dp white marker, and a lighter segment between the marker and the current progress
 * position. super.onDraw then draws the thumb on top. With isFromCenter true the marker sits at
 * the bar's middle, so the segment grows toward either side. When false, it sits at the bar's left
 * end.
 */
package com.app.beautycam.ui.edit.view.lights;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.app.beautycam.utils.Utils;

import huhu.cat.meo.R;

public class CustomSeekBar extends SeekBar {

    private Paint paint;
    private float progressDrawableHeight;
    private int progressDrawableColor;
    private Rect progressDrawable;

    private float centerDividerWidth;
    private float centerDividerHeight;
    private int centerDividerColor;
    private Rect centerDrawable;

    private int subProgressColor;
    private Rect subProgressDrawable;

    public boolean isFromCenter = true;

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomSeekBar(Context context) {
        super(context);
        init();
    }

    private void init() {
        setBackgroundColor(Color.TRANSPARENT);

        // A transparent progress drawable leaves only the rectangles drawn in onDraw visible.
        setProgressDrawable(new ColorDrawable(Color.TRANSPARENT));

        final Drawable thumbDraw = getResources().getDrawable(R.attr.singleChoiceItemLayout);
        // The thumb offset is half the thumb drawable's intrinsic width.
        setThumbOffset(thumbDraw.getIntrinsicWidth() / 2);

        progressDrawableHeight = Utils.dpToPx(3, getContext());
        progressDrawableColor = Color.parseColor("#535353");
        progressDrawable = new Rect();

        centerDividerWidth = Utils.dpToPx(1, getContext());
        centerDividerHeight = Utils.dpToPx(9, getContext());
        centerDividerColor = Color.parseColor("#ffffff");
        centerDrawable = new Rect();

        subProgressColor = Color.parseColor("#c1c1c1");
        subProgressDrawable = new Rect();


        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
    }


    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Every rectangle is recomputed on each draw from the current size and padding, so size
        // changes need no extra handling.
        int width = getWidth();
        int height = getHeight();
        int paddingRight = getPaddingRight();
        int paddingLeft = getPaddingLeft();

        progressDrawable.left = paddingLeft;
        progressDrawable.right = width - paddingRight;
        progressDrawable.top = (int) ((height - progressDrawableHeight) / 2f);
        progressDrawable.bottom = (int) (progressDrawable.top + progressDrawableHeight);

        // The marker starts centered on the bar's left edge.
        centerDrawable.left = (int) (progressDrawable.left - centerDividerWidth / 2f);
        centerDrawable.top = (int) (progressDrawable.centerY() - centerDividerHeight / 2f);
        centerDrawable.bottom = (int) (centerDrawable.top + centerDividerHeight);
        centerDrawable.right = (int) (centerDrawable.left + centerDividerWidth);

        if(isFromCenter) {
            // With a bar 600 px wide, the marker moves right by 300 px to the middle.
            int left = progressDrawable.width() / 2;
            centerDrawable.left += left;
            centerDrawable.right += left;
        }

        // Progress position in integer math: with paddingLeft 20, bar width 600, progress 25 and
        // max 100, it is 20 + 150 = 170. With a centered marker at 320, the segment spans
        // 170..320.
        int log_val = paddingLeft + (progressDrawable.width() * getProgress() / getMax());
        int log_draw = centerDrawable.centerX();

        subProgressDrawable.top = progressDrawable.top;
        subProgressDrawable.bottom = progressDrawable.bottom;
        // min and max keep the segment valid whether progress is left or right of the marker.
        subProgressDrawable.left = Math.min(log_val, log_draw);
        subProgressDrawable.right = Math.max(log_val, log_draw);


        // Draw order is bar, segment, marker, so the marker stays visible over the segment.
        paint.setColor(progressDrawableColor);
        canvas.drawRect(progressDrawable, paint);

        paint.setColor(subProgressColor);
        canvas.drawRect(subProgressDrawable, paint);

        paint.setColor(centerDividerColor);
        canvas.drawRect(centerDrawable, paint);

        super.onDraw(canvas);
    }
}
