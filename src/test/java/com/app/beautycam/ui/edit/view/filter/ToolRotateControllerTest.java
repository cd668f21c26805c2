/*
 * Opens the rotate tool through its 90-degree button, then checks by sampling one pixel per
 * quadrant that the editor's bitmap turns and then mirrors; each click replaces the bitmap, so it
 * is fetched again after every step.
 */
package com.app.beautycam.ui.edit.view.filter;

import static com.app.beautycam.ui.edit.EditorTestSupport.assertColor;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.app.beautycam.ui.edit.EditActivity;
import com.app.beautycam.ui.edit.view.EditToolTestCase;
import com.app.camlycore.R;

import org.junit.Test;

public class ToolRotateControllerTest extends EditToolTestCase {

    /** Quadrants of the photo: red, green / blue, yellow. */
    @Test
    public void rotateAndFlipsTurnTheEditorsBitmap() {
        EditActivity editor = openTool(R.id.tool_rotate, R.id.tool_rotate_90);
        Bitmap b = editor.getBitmap();
        assertEquals(300, b.getWidth());
        assertEquals(400, b.getHeight());
        // clockwise: the bottom-left (blue) quadrant comes to the top left
        assertColor(Color.BLUE, b, 75, 100);
        assertColor(Color.RED, b, 225, 100);
        assertColor(Color.YELLOW, b, 75, 300);

        // After the turn the quadrants run blue, red over yellow, green; a horizontal mirror swaps
        // the columns, so red and blue now lead the top row.
        editor.findViewById(R.id.tool_rotate_mirrow_horizontal).performClick();
        b = editor.getBitmap();
        assertColor(Color.RED, b, 75, 100);
        assertColor(Color.BLUE, b, 225, 100);

        // A vertical mirror then swaps the rows, giving green, yellow over red, blue, and keeps
        // the turned 300 by 400 size.
        editor.findViewById(R.id.tool_rotate_mirrow_veritcal).performClick();
        b = editor.getBitmap();
        assertEquals(400, b.getHeight());
        assertColor(Color.GREEN, b, 75, 100);
        assertColor(Color.RED, b, 75, 300);
    }
}
