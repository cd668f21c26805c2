/*
 * Places one ImageViewTouchCollage per ViewRect at fractional positions inside the square collage
 * and keeps their borders, corners and colour in step with the parent's settings. The constructor
 * adds views in array order, and every loop pairs viewRects[i] with views.get(i), so both must
 * keep the same length and order. setBitmap passes the image only to children whose rect is marked
 * main.
 */
package com.app.beautycam.ui.edit.view.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CollageView2 extends CollageView {

    private List<ImageViewTouchCollage> views = new ArrayList<>();
    private ViewRect[] viewRects = {
            new ViewRect(0, 0, 0.5F, 1, true),
            new ViewRect(0.5F, 0, 1, 1, false)
    };

    public CollageView2(Context context, ViewRect[] viewRects) {
        super(context);
        this.viewRects = viewRects;
        for (int i = 0; i < viewRects.length; i++) {
            ImageViewTouchCollage view = new ImageViewTouchCollage(getContext());
            views.add(view);
            addView(view);
        }
        postInvalidate();
    }

    // Inner edges share the border between two neighbours, so each gets half
    private int getBorderPercent(float x, int borderWidth) {
        // For example, a border of 30 gives 30 on an edge at 0 or 1 and 15 on an inner edge such
        // as 0.5.
        return (x == 0 || x == 1) ? borderWidth : borderWidth / 2;
    }

    @Override
    public void invalidate() {
        // views is still null when CollageView's constructor triggers invalidate, before this
        // class's fields are initialised.
        if (views != null && views.size() > 0)
            for (View v : views) {
                if (v != null)
                    v.invalidate();
            }
        super.invalidate();
    }

    @Override
    public boolean isAllViewsLoaded() {
        // An empty list counts as all loaded.
        for (ImageViewTouchCollage view : views) {
            if (!view.isImageLoaded()) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void measureChilds(int parentWidth, int parentHeight) {
        for (int i = 0; i < viewRects.length; i++) {
            RectF rect = viewRects[i].getRect();
            View view = views.get(i);
            // Both sizes scale by parentWidth; a half-width, full-height rect in a 1000 pixel
            // parent gets 500 by 1000.
            view.measure(measureExact((int) (parentWidth * rect.right - parentWidth * rect.left)),
                    measureExact((int) (parentWidth * rect.bottom - parentWidth * rect.top)));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int w = getWidth();
        int h = getHeight();
        // Borders and corners depend on getWidth, so they are recomputed here once the size is
        // known.
        updateBorder();
        for (int i = 0; i < viewRects.length; i++) {
            RectF rect = viewRects[i].getRect();
            View view = views.get(i);
            // A rect running from 0.5 to 1 across a 1000 pixel view spans pixels 500 to 1000.
            view.layout((int) (rect.left * w), (int) (rect.top * h),
                    (int) (rect.right * w), (int) (rect.bottom * h));
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        for (int i = 0; i < viewRects.length; i++) {
            boolean isMain = viewRects[i].isMain();
            ImageViewTouchCollage view = views.get(i);
            if (isMain) {
                view.setBitmap(bitmap);
            }
        }
    }

    @Override
    protected void updateBorder() {
        // Null while the superclass constructor runs init, which reaches this method through
        // setBackgroundColor.
        if (viewRects != null) {
            int borderWidth = getBorderWidth();
            for (int i = 0; i < viewRects.length; i++) {
                RectF rect = viewRects[i].getRect();
                ImageViewTouchCollage view = views.get(i);
                view.setBorder(getBorderPercent(rect.left, borderWidth), getBorderPercent(rect.top, borderWidth),
                        getBorderPercent(rect.right, borderWidth), getBorderPercent(rect.bottom, borderWidth));
                // The corner radius is the proportion times the width over 12, so 0.5 at 1200
                // pixels gives 50.
                double corners = getCornersPercent() * getWidth() / 12;
                view.setCorners(corners);
                view.setColor(getColor());
            }
        }
    }
}
