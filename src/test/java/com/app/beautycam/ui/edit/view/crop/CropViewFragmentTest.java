/*
 * Drives the crop tool on the 400 x 300 four-coloured photo. The first test clicks each proportion
 * button, reads the static crop rect and checks its aspect ratio, drags a corner once under 1:1,
 * then applies the last choice, 16:9, and checks the cropped size and corner colours. The second
 * test swaps in photos one pixel high and one pixel wide and applies the free crop as it opens,
 * checking that its middle half is kept.
 */
package com.app.beautycam.ui.edit.view.crop;

import static com.app.beautycam.ui.edit.EditorTestSupport.assertColor;
import static com.app.beautycam.ui.edit.EditorTestSupport.overlay;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import com.app.beautycam.ui.edit.EditActivity;
import com.app.beautycam.ui.edit.view.EditToolTestCase;
import com.app.camlycore.R;

import org.junit.Test;

public class CropViewFragmentTest extends EditToolTestCase {

    /** Each proportion shapes the crop rect; apply crops the photo to it (16:9: full width, centred). */
    @Test
    public void proportionsShapeTheCropAndApplyCropsToIt() {
        EditActivity editor = openTool(R.id.tool_crop);
        CropViewFragment crop = overlay(editor, CropViewFragment.class);
        int[] buttons = {R.id.proportion_1, R.id.proportion_2, R.id.proportion_3, R.id.proportion_4};
        // Width over height for the four buttons in order: 1:1, 3:4, 4:3, 16:9.
        float[] ratios = {1, 3 / 4f, 4 / 3f, 16 / 9f};
        for (int i = 0; i < buttons.length; i++) {
            crop.findViewById(buttons[i]).performClick();
            // The crop rect is read from the static getter after each click.
            RectF rect = CropView.getCropRect();
            assertEquals(ratios[i], rect.width() / rect.height(), 0.02);
            if (i == 0) {
                // dragging a corner inwards keeps the proportion
                float w = rect.width();
                CropView view = crop.findViewById(R.id.cropView);
                // Moves the bottom-right corner 40 left and 10 up; with 1:1 locked the width drops
                // by 40 and the height follows it, not the 10.
                drag(view, rect.right, rect.bottom, rect.right - 40, rect.bottom - 10);
                rect = CropView.getCropRect();
                assertEquals(w - 40, rect.width(), 2);
                assertEquals(rect.width(), rect.height(), 1);
            }
        }
        crop.findViewById(R.id.tool_applay).performClick();
        Bitmap b = editor.getBitmap();
        // 16:9 at full width on a 400 wide photo: 400 / 16 * 9 = 225 high, within 2 pixels.
        assertEquals(400, b.getWidth(), 2);
        assertEquals(225, b.getHeight(), 2);
        // Centring cuts (300 - 225) / 2 = 37.5 rows from top and bottom, so (10, 5) still lies in
        // the red top-left quarter and (390, 220) in the yellow bottom-right one.
        assertColor(Color.RED, b, 10, 5);
        assertColor(Color.YELLOW, b, 390, 220);
        idle(300);
        // After apply and the animation time, the tool is gone from the center view.
        assertEquals(-1, editor.getCenterView().indexOfChild(crop));
    }

    /** The free crop starts at the middle half; on a photo one pixel high or wide it keeps that half. */
    @Test
    public void freeCropOfAOnePixelPhotoKeepsTheMiddle() {
        EditActivity editor = openEditorFromCamera(400, 300);
        int[][] sizes = {{400, 1}, {1, 400}};
        for (int[] size : sizes) {
            // columns or rows: a red quarter, a green half, a blue quarter
            Bitmap photo = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
            for (int i = 0; i < 400; i++) {
                int c = i < 100 ? Color.RED : i < 300 ? Color.GREEN : Color.BLUE;
                // The one-pixel side stays at 0 while the long side takes i, so one loop fills
                // both shapes.
                photo.setPixel(size[0] == 1 ? 0 : i, size[0] == 1 ? i : 0, c);
            }
            // Replaces the camera photo so the crop tool opens on this strip.
            editor.setBitmap(photo);
            editor.findViewById(R.id.tool_crop).performClick();
            idle(300);
            CropViewFragment crop = overlay(editor, CropViewFragment.class);
            crop.findViewById(R.id.tool_applay).performClick();
            idle(300);
            Bitmap b = editor.getBitmap();
            // Half of 400 is 200, and the kept span from 100 to 299 is all green, so both of its
            // ends are green.
            assertEquals(200, Math.max(b.getWidth(), b.getHeight()));
            assertColor(Color.GREEN, b, 0, 0);
            assertColor(Color.GREEN, b, b.getWidth() - 1, b.getHeight() - 1);
        }
    }
}
