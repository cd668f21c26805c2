package com.app.beautycam.ui.edit.view.rotate;

import static com.app.beautycam.ui.edit.EditorTestSupport.assertColor;
import static com.app.beautycam.ui.edit.EditorTestSupport.overlay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.app.beautycam.ui.edit.EditActivity;
import com.app.beautycam.ui.edit.view.EditToolTestCase;
import com.app.camlycore.R;

import org.junit.Test;

public class RotateViewFragmentTest extends EditToolTestCase {

    /**
     * A one-finger clockwise quarter turn round the centre moves the slider and the scroller to their
     * ends (25°, the limit); apply draws the photo turned clockwise and scaled to cover, at the same size.
     */
    @Test
    public void straightenTurnsThePhotoByTheDraggedAngle() {
        EditActivity editor = openTool(R.id.tool_rotate, R.id.tool_rotate_smart);
        RotateViewFragment straighten = overlay(editor, RotateViewFragment.class);
        ImageViewRotate image = straighten.findViewById(R.id.cropView);
        // the picture, sized to the photo, lies centred on the editor's background
        View panel = (View) image.getParent();
        assertNotNull(panel.getBackground());
        assertEquals(panel.getWidth() - image.getRight(), image.getLeft(), 1);
        assertEquals(panel.getHeight() - image.getBottom(), image.getTop(), 1);
        float cx = image.getWidth() / 2f, cy = image.getHeight() / 2f;
        touch(image, MotionEvent.ACTION_DOWN, cx + 100, cy);
        for (int a = 0; a <= 90; a += 10) {
            double r = Math.toRadians(a);
            touch(image, MotionEvent.ACTION_MOVE, cx + 100 * (float) Math.cos(r), cy + 100 * (float) Math.sin(r));
        }
        touch(image, MotionEvent.ACTION_UP, cx, cy + 100);
        assertEquals(straighten.getSeekBar().getMax(), straighten.getSeekBar().getProgress());
        assertEquals(1, straighten.getPercentScroller().getPercent(), 0.01);

        Bitmap before = editor.getBitmap();
        straighten.findViewById(R.id.tool_applay).performClick();
        Bitmap b = editor.getBitmap();
        assertNotSame(before, b);
        assertEquals(400, b.getWidth());
        assertEquals(300, b.getHeight());
        for (int[] p : new int[][]{{0, 0}, {399, 0}, {0, 299}, {399, 299}}) {
            assertEquals(255, Color.alpha(b.getPixel(p[0], p[1])));
        }
        // the red top-left quarter reaches past the middle at the top, the yellow one at the bottom
        assertColor(Color.RED, b, 220, 10);
        assertColor(Color.YELLOW, b, 180, 290);
        assertEquals(-1, editor.getCenterView().indexOfChild(straighten));
    }
}
