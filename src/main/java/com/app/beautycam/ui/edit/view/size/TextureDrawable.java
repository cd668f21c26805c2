/*
 * Tiles one drawable across its bounds in a grid of itemsCountWidth columns, with each tile's
 * height keeping the tile's intrinsic aspect ratio. The tile drawable is set through the
 * constructor or setDrawable, and the column count through either setter. drawForResult
 * temporarily swaps in an alternate drawable, such as a vector version, for a one-off draw and
 * then puts the preview tile back.
 */
package com.app.beautycam.ui.edit.view.size;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.app.beautycam.utils.Utils;

public class TextureDrawable extends Drawable {
    /**
     * The column count; setItemsCountWidth and setRepeatCopunt both write this field.
     */
    private int itemsCountWidth = 4;
    private Drawable drawable;
    private Drawable drawableForResult;

    public TextureDrawable(int itemsCountWidth, int itemsCountHeight) {
        this.itemsCountWidth = itemsCountWidth;
    }

    public TextureDrawable(int itemsCountWidth, int itemsCountHeight, Drawable drawable) {
        this.itemsCountWidth = itemsCountWidth;
        this.drawable = drawable;
    }

    public TextureDrawable() {

    }

    public int getItemsCountWidth() {
        return itemsCountWidth;
    }

    public void recycle() {
        if (drawable instanceof BitmapDrawable) {
            Utils.resycle(((BitmapDrawable) drawable).getBitmap());
        }
    }

    public void setItemsCountWidth(int itemsCountWidth) {
        this.itemsCountWidth = itemsCountWidth;
    }

    public void setDrawableForResult(Drawable drawableForResult) {
        this.drawableForResult = drawableForResult;
    }

    /**
     * The field is swapped and restored around draw(), so the tile grid is computed the same way
     * but rendered from drawableForResult.
     */
    public void drawForResult(Canvas canvas) {
        if (drawableForResult != null) {
            Drawable drawableTemp = drawable;
            drawable = drawableForResult;
            draw(canvas);
            drawable = drawableTemp;
        } else {
            draw(canvas);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawable != null) {
            // Example: bounds 100x90, 4 columns and a 50x25 tile give widthItem 25, heightItem
            // ceil(12.5)=13 and itemsCountHeight ceil(90/13)=7. Rounding up means the last row or
            // column can extend past the bounds.
            int widthItem = (int) Math.ceil((float) getBounds().width() / itemsCountWidth);
            int heightItem = (int) Math.ceil(1.0D * widthItem / drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight());
            int itemsCountHeight = (int) Math.ceil(1.0D * getBounds().height() / heightItem);
            int TopMargin = getBounds().top;
            int LeftMargin = getBounds().left;
            for (int x = 0; x < itemsCountWidth; x++) {
                for (int y = 0; y < itemsCountHeight; y++) {
                    int top = TopMargin + y * heightItem;
                    int left = LeftMargin + x * widthItem;
                    int rigth = left + widthItem;
                    int bottom = top + heightItem;
                    // One drawable is moved to each cell in turn, so after draw() it is left with
                    // the bounds of the last tile.
                    drawable.setBounds(left, top, rigth, bottom);
                    drawable.draw(canvas);
                }
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        // Zero is the value of PixelFormat.UNKNOWN.
        return 0;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setRepeatCopunt(int repeatCount) {
        this.itemsCountWidth = repeatCount;
    }
}
