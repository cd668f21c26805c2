/*
 * Checks the square-canvas tool that tool_instagram opens on a 400×300 photo. It covers the
 * background colour picked from a strip and a palette, a blurred copy of the photo as background,
 * and textures, one locked behind a purchase. Apply turns the photo into a 400×400 bitmap with
 * bands of background above and below it.
 */
package com.app.beautycam.ui.edit.view.size;

import static com.app.beautycam.ui.edit.EditorTestSupport.assertColor;
import static com.app.beautycam.ui.edit.EditorTestSupport.overlay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.beautycam.ui.edit.EditActivity;
import com.app.beautycam.ui.edit.view.EditToolTestCase;
import com.app.beautycam.ui.edit.view.size.model.BackgroundFactory;
import com.app.beautycam.utils.biling.ShopPaidStore;
import com.app.camlycore.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Native graphics mode is needed so the blur and the pixel reads give real values.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SizeViewFragmentTest extends EditToolTestCase {

    /** idleUntil that also moves the clock, for the delayed posts of the tool and its blur thread. */
    static boolean waitFor(BooleanSupplier condition) {
        // Each poll moves the clock 50 ms before testing, for up to 10 seconds. It returns whether
        // the condition became true.
        return idleUntil(() -> {
            idle(50);
            return condition.getAsBoolean();
        }, 10000);
    }

    @Test
    public void colourFromTheStripAndThePaletteFillsTheSquare() {
        EditActivity editor = openTool(R.id.tool_instagram);
        SizeViewFragment size = overlay(editor, SizeViewFragment.class);
        View sizeView = size.findViewById(R.id.sizeView);
        // The background starts as plain white.
        assertEquals(Color.WHITE, ((ColorDrawable) sizeView.getBackground()).getColor());

        ImageView strip = (ImageView) size.findViewById(R.id.colorEditorLayout_palette);
        Bitmap stripBitmap = ((BitmapDrawable) strip.getDrawable()).getBitmap();
        // content is the width drawn inside the padding. Scaling 60.5 of the bitmap's width to it
        // hits the middle of bitmap column 60. For example, a 120-pixel bitmap drawn 240 wide
        // gives a touch at padding plus 121.
        float content = strip.getWidth() - strip.getPaddingLeft() - strip.getPaddingRight();
        touch(strip, MotionEvent.ACTION_DOWN, strip.getPaddingLeft() + content * 60.5f / stripBitmap.getWidth(), 1);
        // The background takes that column's mid-height colour at once, before apply.
        assertEquals(stripBitmap.getPixel(60, stripBitmap.getHeight() / 2), ((ColorDrawable) sizeView.getBackground()).getColor());

        size.findViewById(R.id.colorEditorLayout_button).performClick();
        Dialog palette = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper();
        View hues = palette.findViewById(R.id.palette);
        // the bottom row at full brightness is white, which the palette reports as clear: the
        // background takes opaque white
        touch(hues, MotionEvent.ACTION_DOWN, 0, hues.getHeight());
        touch(palette.findViewById(R.id.gradient), MotionEvent.ACTION_DOWN, 0, 1);
        assertEquals(Color.WHITE, ((ColorDrawable) sizeView.getBackground()).getColor());
        // The top left of the palette is red, the colour that apply keeps.
        touch(hues, MotionEvent.ACTION_DOWN, 0, 0);
        palette.findViewById(R.id.applay).performClick();

        size.findViewById(R.id.tool_applay).performClick();
        Bitmap square = editor.getBitmap();
        // Rows 10 and 390 lie in the 50-high bands added above and below the 300-high photo. (100,
        // 300) is the photo's blue area moved down by 50.
        assertEquals(400, square.getWidth());
        assertEquals(400, square.getHeight());
        assertColor(Color.RED, square, 200, 10);
        assertColor(Color.RED, square, 200, 390);
        assertColor(Color.BLUE, square, 100, 300);
        assertNull(overlay(editor, SizeViewFragment.class));
    }

    @Test
    public void blurBackgroundIsTheBlurredPhoto() {
        EditActivity editor = openTool(R.id.tool_instagram);
        SizeViewFragment size = overlay(editor, SizeViewFragment.class);
        final View sizeView = size.findViewById(R.id.sizeView);
        size.findViewById(R.id.switcher_blur).performClick();
        // The blur is built in the background, so waitFor polls until the background turns into a
        // SizedBitmapDrawable.
        assertTrue(waitFor(() -> sizeView.getBackground() instanceof SizedBitmapDrawable));

        size.findViewById(R.id.tool_applay).performClick();
        Bitmap square = editor.getBitmap();
        assertEquals(400, square.getHeight());
        // the band above the photo continues its red and green quarters, softened where they meet
        int left = square.getPixel(60, 20);
        int right = square.getPixel(340, 20);
        assertTrue(Color.red(left) > 150 && Color.green(left) < 100);
        assertTrue(Color.green(right) > 150 && Color.red(right) < 100);
        // Counts pixels from x 170 to 229 on row 20 where both red and green are above 50. At
        // least 4 such pixels show that the blur blended the two quarters.
        int mixed = 0;
        for (int x = 170; x < 230; x++) {
            int pixel = square.getPixel(x, 20);
            if (Color.red(pixel) > 50 && Color.green(pixel) > 50) {
                mixed++;
            }
        }
        assertTrue("mixed " + mixed, mixed >= 4);
    }

    @Test
    public void freeTexturesApplyAndALockedOneWaitsForItsPurchase() {
        EditActivity editor = openTool(R.id.tool_instagram);
        SizeViewFragment size = overlay(editor, SizeViewFragment.class);
        size.findViewById(R.id.switcher_texture).performClick();
        LinearLayout strip = (LinearLayout) size.findViewById(R.id.toolbar_subpanel);
        assertEquals(103, strip.getChildCount());
        // free ones first, then the locked ones, each in the catalogue's order
        final TextureView free = (TextureView) strip.getChildAt(0);
        final TextureView locked = (TextureView) strip.getChildAt(13);
        assertTrue(free.getBackgroundItem().isFree());
        assertEquals("drawable://2130837649", free.getBackgroundItem().getUriLarge());
        assertFalse(locked.getBackgroundItem().isFree());
        assertEquals("drawable://2130837669", locked.getBackgroundItem().getUriLarge());
        // Both thumbnails must finish loading before the clicks are tested.
        assertTrue(waitFor(() -> free.getDrawable() != null && locked.getDrawable() != null));

        View shop = editor.findViewById(R.id.shop_notify_layout);
        free.performClick();
        assertEquals(View.GONE, shop.getVisibility());
        locked.performClick();
        // Picking a locked texture shows the shop notice; picking a free one hides it.
        assertEquals(View.VISIBLE, shop.getVisibility());
        Bitmap photo = editor.getBitmap();
        // the unpaid store: apply asks for the purchase, which fails, so nothing is applied
        size.findViewById(R.id.tool_applay).performClick();
        assertSame(photo, editor.getBitmap());
        assertSame(size, overlay(editor, SizeViewFragment.class));
        // After the failed purchase the texture is still locked.
        assertFalse(locked.getBackgroundItem().isFree());

        String sku = BackgroundFactory.SINGLE_PURCHASE_SKU;
        // A completed purchase of the single-purchase SKU is opened in the store before apply. It
        // is reset in finally, so later tests start with an empty store even if the click throws.
        new ShopPaidStore().purchase(sku, "order-1", ShopPaidStore.payload(sku)).open();
        try {
            size.findViewById(R.id.tool_applay).performClick();
        } finally {
            ShopPaidStore.reset();
        }
        // The purchase unlocks the item and hides the notice; the next apply then draws the
        // texture and closes the overlay.
        assertTrue(locked.getBackgroundItem().isFree());
        assertEquals(View.GONE, shop.getVisibility());
        size.findViewById(R.id.tool_applay).performClick();
        assertNull(overlay(editor, SizeViewFragment.class));
        Bitmap square = editor.getBitmap();
        // four tiles across: each a red disc on light grey
        assertColor(0xF2F2F2, square, 2, 2);
        assertColor(0xE55B5B, square, 50, 30);
        assertColor(0xE55B5B, square, 150, 30);
    }
}
