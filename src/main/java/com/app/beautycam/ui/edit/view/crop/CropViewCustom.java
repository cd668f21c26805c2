/*
 * Draws a crop overlay on top of the image that the CropView superclass shows: a translucent shade
 * outside the crop rectangle, a white border, a thirds grid and a dot at each corner. onDraw takes
 * the rectangle from getCropRect, truncates it to whole pixels, and paints each layer with one
 * shared Paint. The color, style and stroke width are reset before each layer. Setting a bitmap
 * resets the crop points and the initial crop scale. setCropVisible turns the overlay off while
 * the image still draws, and applay returns the superclass's cropped image.
 */
package com.app.beautycam.ui.edit.view.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import huhu.cat.meo.R;

public class CropViewCustom extends CropView {
    // region ================= Variables

    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory( true )
            .cacheOnDisk( true )
            .considerExifParams( true )
            .build();

    /**
     * White at 40% alpha: (int)(255 * 0.4f) gives 102.
     */
    private int colorGrid = Color.argb( (int) ( 255 * 0.4f ), 255, 255, 255 );
    /**
     * Black at the same alpha of 102, used to dim everything outside the crop rectangle.
     */
    private int colorSahdow = Color.argb( (int) ( 255 * 0.4f ), 0, 0, 0 );
    private int colorRect = Color.argb( (int) ( 255 * 1f ), 0, 0, 0 );
    /**
     * Loaded once in init and drawn again, with new bounds, at each of the four corners.
     */
    private Drawable drawableDot;

    private Paint paint = new Paint();
    /**
     * When false, onDraw returns right after super.onDraw, so the image shows without shade,
     * border, grid or dots.
     */
    private boolean isCropVisible = true;

    // endregion

    // region ================= Override Methods

    public CropViewCustom( Context context ) {
        super( context );
        // Every constructor calls init, so drawableDot is loaded before the first onDraw.
        init();
    }

    public CropViewCustom( Context context, AttributeSet attrs ) {
        super( context, attrs );
        init();
    }

    public CropViewCustom( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
        init();
    }

    @Override
    protected void onDraw( Canvas canvas ) {
        super.onDraw( canvas );
        if ( !isCropVisible ) return;

        // The overlay is drawn only when the view has a drawable to frame.
        if ( getDrawable() != null ) {

            RectF rect = getCropRect();
            // Truncating to int drops the fraction: a crop left of 10.7 becomes 10.
            Rect drawingRect = new Rect( (int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom );
            // Draw colorSahdow
            paint.setColor( colorSahdow );
            paint.setStyle( Paint.Style.FILL );
            paint.setStrokeWidth( 0 );
            // The bands above and below span the full width, and the side strips span only the
            // rectangle's height. This keeps the corner areas from being filled twice, which would
            // darken them.
            canvas.drawRect( 0, 0, canvas.getWidth(), drawingRect.top, paint );
            canvas.drawRect( 0, drawingRect.bottom, canvas.getWidth(), canvas.getHeight(), paint );
            canvas.drawRect( 0, drawingRect.top, drawingRect.left, drawingRect.bottom, paint );
            canvas.drawRect( drawingRect.right, drawingRect.top, canvas.getWidth(), drawingRect.bottom, paint );

            // draw rect
            paint.setColor( Color.WHITE );
            paint.setStyle( Paint.Style.STROKE );
            paint.setStrokeWidth( 3 );
            canvas.drawLine( drawingRect.left, drawingRect.top, drawingRect.left, drawingRect.bottom, paint );
            canvas.drawLine( drawingRect.left, drawingRect.top, drawingRect.right, drawingRect.top, paint );
            canvas.drawLine( drawingRect.left, drawingRect.bottom, drawingRect.right, drawingRect.bottom, paint );
            canvas.drawLine( drawingRect.right, drawingRect.top, drawingRect.right, drawingRect.bottom, paint );

            // draw grid
            paint.setColor( colorGrid );
            paint.setStyle( Paint.Style.STROKE );
            paint.setStrokeWidth( 1 );
            // Grid lines sit one third in from each edge, using integer division. For a width of
            // 100, width / 3 is 33, so the vertical lines fall at left + 33 and right - 33.
            canvas.drawLine( drawingRect.left + drawingRect.width() / 3, drawingRect.top, drawingRect.left + drawingRect.width() / 3, drawingRect.bottom, paint );
            canvas.drawLine( drawingRect.left, drawingRect.top + drawingRect.height() / 3, drawingRect.right, drawingRect.top + drawingRect.height() / 3, paint );
            canvas.drawLine( drawingRect.left, drawingRect.bottom - drawingRect.height() / 3, drawingRect.right, drawingRect.bottom - drawingRect.height() / 3, paint );
            canvas.drawLine( drawingRect.right - drawingRect.width() / 3, drawingRect.top, drawingRect.right - drawingRect.width() / 3, drawingRect.bottom, paint );

            // draw dot top_left
            setBounds(drawingRect.left, drawingRect.top, drawableDot);
            drawableDot.draw( canvas );
            // draw dot bottom_left
            setBounds(drawingRect.left, drawingRect.bottom, drawableDot);
            drawableDot.draw( canvas );
            // draw dot top_right
            setBounds(drawingRect.right, drawingRect.top, drawableDot);
            drawableDot.draw( canvas );
            // draw dot bottom_right
            setBounds(drawingRect.right, drawingRect.bottom, drawableDot);
            drawableDot.draw( canvas );
        }

    }

    /**
     * Centres drawableDot on the point. With an intrinsic width of 20 at x = 50, left is 40 and
     * right is 60. With an odd width of 21, left is 40 and right is 61.
     */
    private void setBounds(float dx, float dy, Drawable drawable){
        int left = (int)dx - drawableDot.getIntrinsicWidth()/2;
        int top = (int)dy - drawableDot.getIntrinsicHeight()/2;
        int right = left + drawableDot.getIntrinsicWidth();
        int bottom = top + drawableDot.getIntrinsicHeight();
        drawableDot.setBounds(left, top, right, bottom);
    }

    @Override
    public void setImageBitmap( Bitmap bm ) {
        super.setImageBitmap( bm );
        // These run after the superclass stores the bitmap, so the crop frame is rebuilt for the
        // new image instead of the previous one.
        resetPoints();
        scaleInitialCrop();
    }

    // endregion

    // region ================= Private Methods

    private void init() {
        drawableDot = getResources().getDrawable(R.attr.numericModifiers);
        paint.setColor( Color.WHITE );
        paint.setStyle( Paint.Style.STROKE );
        paint.setStrokeWidth( 3 );
    }

    public void setCropVisible( boolean isCropVisible ) {
        // Does not invalidate, so the change shows on the next draw.
        this.isCropVisible = isCropVisible;
    }

    public Bitmap applay() {
        Bitmap croppedBmpCut = getCroppedImage();
        return croppedBmpCut;
    }

    // endregion

}
