package com.app.beautycam.ui.edit.view.mask;

import static com.app.beautycam.ui.edit.EditorTestSupport.assertColor;
import static com.app.beautycam.ui.edit.EditorTestSupport.overlay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.app.beautycam.ui.edit.EditActivity;
import com.app.beautycam.ui.edit.view.EditToolTestCase;
import com.app.camlycore.R;

import org.junit.Test;

public class MaskViewFragmentTest extends EditToolTestCase {

    private static final int BLUE = 0xFF1E88E5; // the seventh colour of the strip

    /**
     * The size slider shrinks the rectangle's opening to 0.55 of the square, the alpha slider fades
     * the frame to 0.1, a colour of the strip colours it; apply frames the photo in the square.
     */
    @Test
    public void rectangleMaskFramesThePhoto() {
        EditActivity editor = openTool(R.id.tool_mask, R.id.tool_mask_base_0, R.id.tool_mask_1);
        MaskViewFragment tool = overlay(editor, MaskViewFragment.class);
        ImageViewMask image = tool.findViewById(R.id.imageView);
        MaskDrawable mask = image.getMask();
        assertSame(MaskDrawable.class, mask.getClass());
        SeekBar size = tool.findViewById(R.id.seekBar2), alpha = tool.findViewById(R.id.seekBar);
        size.setProgress(size.getMax());
        assertEquals(0.55 * image.getWidth(), mask.getBounds().width(), 1);
        alpha.setProgress(alpha.getMax());
        assertEquals(0.1 * 255, Color.alpha(mask.color), 2);
        ((ViewGroup) tool.findViewById(R.id.toolbar_colors)).getChildAt(6).performClick();
        alpha.setProgress(0);
        assertEquals(BLUE & 0xFFFFFF, mask.color & 0xFFFFFF);
        assertEquals(255, Color.alpha(mask.color));

        tool.findViewById(R.id.tool_applay).performClick();
        Bitmap b = editor.getBitmap();
        assertEquals(400, b.getWidth());
        assertEquals(400, b.getHeight());
        // the photo fills the band y 50..350; the opening is (90, 90)-(310, 310)
        assertColor(BLUE, b, 20, 120);
        assertColor(BLUE, b, 200, 330);
        assertColor(Color.RED, b, 150, 150);
        assertColor(Color.YELLOW, b, 250, 250);
        assertColor(BLUE, b, 200, 20);
        assertEquals(-1, editor.getCenterView().indexOfChild(tool));
    }

    /** An image mask colours the square outside its shape (here a circle) and leaves the photo inside. */
    @Test
    public void imageMaskColoursOutsideItsShape() {
        EditActivity editor = openTool(R.id.tool_mask, R.id.tool_mask_base_0, R.id.tool_mask_2);
        MaskViewFragment tool = overlay(editor, MaskViewFragment.class);
        assertSame(MaskDrawableImage.class, ((ImageViewMask) tool.findViewById(R.id.imageView)).getMask().getClass());
        tool.findViewById(R.id.tool_applay).performClick();
        Bitmap b = editor.getBitmap();
        assertColor(Color.WHITE, b, 20, 70);
        assertColor(Color.RED, b, 150, 150);
        assertColor(Color.YELLOW, b, 250, 250);
    }
}
