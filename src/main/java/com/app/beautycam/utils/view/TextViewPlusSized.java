/*
 * A text view that loads a custom typeface from assets and shrinks its text size until the text
 * fits a width. Each setText call picks a width: the styled maximum width, else the suggested
 * minimum, else the current or measured width. It lowers the paint size one pixel at a time until
 * the text bounds are narrower than that width minus padding, then sets the text. After a layout
 * change the text is set again, so sizing reruns with the new width.
 */
package com.app.beautycam.utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import com.app.beautycam.utils.Utils;
import com.app.camlycore.R;

public class TextViewPlusSized extends TextView {
	private static final String TAG = "TextView";
	private int widthStretchMax;

	public TextViewPlusSized(Context context) {
		super(context);
	}

	public TextViewPlusSized(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFont(context, attrs);
	}

	public TextViewPlusSized(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomFont(context, attrs);
	}

	/**
	 * Returns 0 when no width is known yet, which makes resizeText leave the size alone.
	 */
	private int getAutoWidthValue() {
		int width = getWidth();
		int minimumWidth = getSuggestedMinimumWidth();
		int measuredWidth = getMeasuredWidth();
		if (widthStretchMax > 0) {
			width = widthStretchMax;
		} else if (minimumWidth > 0 ) {
			width = minimumWidth;
		} else {
			if (width > 0) {
				width = width;
			} else {
				if (measuredWidth > 0) {
					width = measuredWidth;
				} else {
					width = 0;
				}
			}
		}
		return width;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			this.setText(getText());
		}
	}
	public void resizeText(int width, CharSequence text) {
		// Reserves 2 dp plus the right padding and the compound left padding; if nothing remains,
		// or the text is null or empty, the size is left unchanged.
		width = (int) (width - Utils.dpToPx(2, getContext())) - getPaddingRight() - getCompoundPaddingLeft();
		if (text == null || text.length() == 0 || width <= 0)
			return;

		TextPaint textPaint = getPaint();
		float targetTextSize = textPaint.getTextSize();
		Rect bounds = new Rect();
		textPaint.setTextSize(targetTextSize);
		textPaint.getTextBounds(text.toString(), 0, text.length(), bounds);
		// Starts from the current size, so text only ever shrinks and never grows back for shorter
		// text. The loop stops once the size drops below 1.
		while (bounds.width() >= width && targetTextSize >= 1) {
			targetTextSize--; // decrease and test
			textPaint.setTextSize(targetTextSize);
			textPaint.getTextBounds(text.toString(), 0, text.length(), bounds);
		}
		textPaint.setTextSize(targetTextSize);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
	}

	private void setCustomFont(Context ctx, AttributeSet attrs) {
		TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);
		String customFont = a.getString(0);
		// Index 1 holds the maximum width and defaults to -1 when absent, so getAutoWidthValue
		// falls through to the other widths; index 0 holds the font asset path.
		widthStretchMax =  a.getDimensionPixelSize(1, -1);
		setCustomFont(ctx, customFont);
		a.recycle();
	}

	/**
	 * Returns false and logs when the asset cannot be loaded, leaving the current typeface in
	 * place.
	 */
	public boolean setCustomFont(Context ctx, String asset) {
		Typeface tf = null;
		try {
			tf = Typeface.createFromAsset(ctx.getAssets(), asset);
		} catch (Exception e) {
			Log.e(TAG, "Could not get typeface: " + e.getMessage());
			return false;
		}

		setTypeface(tf);
		return true;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		int width = getAutoWidthValue();
		resizeText(width, text);
		super.setText(text, type);
	}
}
