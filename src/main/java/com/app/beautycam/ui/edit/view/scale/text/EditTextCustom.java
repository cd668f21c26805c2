package com.app.beautycam.ui.edit.view.scale.text;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import com.app.beautycam.utils.Utils;

/**
 * The text field of the text sticker editor. setModel shows the model's outline (borderColor,
 * width from borderPercent) around the text; resizeText shrinks the text size so the widest line
 * fits the field, never above the size the layout gave and never below MIN_TEXT_SIZE_DP.
 */
public class EditTextCustom extends EditText {

    /**
     * Outline width at borderPercent 1, as a share of the text size. The sticker on the picture
     * uses the same share, so both look alike.
     */
    public static final float BORDER_FACTOR = 0.15f;

    private static final float MIN_TEXT_SIZE_DP = 12;

    private TextModel model;

    private float maxTextSize;

    /**
     * Set while the outline pass changes the text colour inside onDraw, so that change does not
     * ask for another frame.
     */
    private boolean isDrawingBorder;

    public EditTextCustom(Context context) {
        super(context);
        init();
    }

    public EditTextCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        maxTextSize = getTextSize();
    }

    public void setModel(TextModel model) {
        this.model = model;
        setTextColor(model.getColor());
        invalidate();
    }

    /**
     * Example: a field 500 px wide inside its padding, a layout size of 100 px and a widest line
     * measuring 800 px at that size give 100 * 500 / 800 = 62.5 px.
     */
    public void resizeText(CharSequence text) {
        int width = getWidth() > 0 ? getWidth() : getMeasuredWidth() > 0 ? getMeasuredWidth() : getMinimumWidth();
        float available = width - getCompoundPaddingLeft() - getCompoundPaddingRight() - getBorderWidth(maxTextSize);
        if (available <= 0) {
            return;
        }
        TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(maxTextSize);
        float widest = 0;
        for (String line : String.valueOf(text == null ? "" : text).split("\n")) {
            widest = Math.max(widest, paint.measureText(line));
        }
        float size = maxTextSize;
        if (widest > available) {
            size = Math.max(Utils.dpToPx(MIN_TEXT_SIZE_DP, getContext()), maxTextSize * available / widest);
        }
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private float getBorderWidth(float textSize) {
        return model == null ? 0 : textSize * BORDER_FACTOR * model.getBorderPercent();
    }

    /**
     * The outline is the text drawn once with a stroke in the border colour; the normal pass then
     * fills it on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float borderWidth = getBorderWidth(getTextSize());
        if (borderWidth > 0) {
            TextPaint paint = getPaint();
            ColorStateList colors = getTextColors();
            isDrawingBorder = true;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(borderWidth);
            setTextColor(model.getBorderColor());
            super.onDraw(canvas);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
            setTextColor(colors);
            isDrawingBorder = false;
        }
        super.onDraw(canvas);
    }

    @Override
    public void invalidate() {
        if (!isDrawingBorder) {
            super.invalidate();
        }
    }
}
