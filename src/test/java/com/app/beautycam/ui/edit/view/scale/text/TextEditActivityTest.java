/*
 * Checks the text editor screen. Apply is refused while the text is empty; then the border colour
 * comes from a strip and the text colour from a palette dialog. The model sent in the
 * text_sticker_add broadcast must carry those values.
 */
package com.app.beautycam.ui.edit.view.scale.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.app.beautycam.AppTestCase;
import com.app.camlycore.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextEditActivityTest extends AppTestCase {

    /**
     * Reads the last broadcast the application sent, checks its action and decodes its json extra
     * into a TextModel. If nothing was sent, get(-1) throws instead of returning null.
     */
    static TextModel sentModel(String action) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(action, last.getAction());
        return new Gson().fromJson(last.getStringExtra("json"), TextModel.class);
    }

    @Test
    public void emptyTextIsNotAppliedAndColoursComeFromTheStripAndThePalette() {
        TextEditActivity text = Robolectric.buildActivity(TextEditActivity.class).setup().get();
        View settings = text.findViewById(R.id.menu_settings);
        // Settings stays disabled until there is text.
        assertFalse(settings.isEnabled());
        // Counting broadcasts before and after apply shows that an empty text sends nothing and
        // keeps the screen open.
        int sentBefore = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        text.findViewById(R.id.menu_applay).performClick();
        assertFalse(text.isFinishing());
        assertEquals(sentBefore, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());

        ((EditText) text.findViewById(R.id.text_center)).setText("Hi");
        assertTrue(settings.isEnabled());
        settings.performClick();
        idle(150);

        // the border strip: the colour under the finger, at the strip's left end
        ImageView strip = (ImageView) text.findViewById(R.id.border_color);
        touch(strip, MotionEvent.ACTION_DOWN, strip.getPaddingLeft() + 1, 5);
        android.graphics.Bitmap stripBitmap = ((BitmapDrawable) strip.getDrawable()).getBitmap();
        // The expected colour is read from column 0 at mid-height of the strip's own bitmap, so
        // the check does not rely on knowing the strip's colours.
        int stripColour = stripBitmap.getPixel(0, stripBitmap.getHeight() / 2);
        // The pin marker shows while the finger is down and hides again on up.
        assertEquals(View.VISIBLE, text.findViewById(R.id.pin).getVisibility());
        touch(strip, MotionEvent.ACTION_UP, strip.getPaddingLeft() + 1, 5);
        assertEquals(View.GONE, text.findViewById(R.id.pin).getVisibility());

        // the text palette: top left is pure red; half way along the gradient halves its value
        text.findViewById(R.id.color_picker_button_1).performClick();
        Dialog palette = ShadowDialog.getLatestDialog();
        // Idling lets the dialog lay out, so its views have sizes before touches are sent to them.
        ShadowLooper.idleMainLooper();
        touch(palette.findViewById(R.id.palette), MotionEvent.ACTION_DOWN, 0, 0);
        View gradient = palette.findViewById(R.id.gradient);
        touch(gradient, MotionEvent.ACTION_DOWN, gradient.getWidth() / 2f, 1);
        palette.findViewById(R.id.applay).performClick();
        // opened again on that colour, a new pick is undone by Close
        text.findViewById(R.id.color_picker_button_1).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper();
        View hues = again.findViewById(R.id.palette);
        // A hue picked at the middle of the palette's top edge is thrown away by Close, so the
        // model keeps the earlier colour.
        touch(hues, MotionEvent.ACTION_DOWN, hues.getWidth() / 2f, 0);
        again.findViewById(R.id.close).performClick();

        text.findViewById(R.id.menu_applay).performClick();
        assertTrue(text.isFinishing());
        // Apply with text finishes the screen and sends text_sticker_add.
        TextModel model = sentModel("text_sticker_add");
        assertEquals("Hi", model.getText());
        assertEquals(stripColour, model.getBorderColor());
        // The tolerance 0x030000 allows the red channel to be off by up to 3 from rounding the
        // half value.
        assertEquals(Color.HSVToColor(new float[]{0, 1, 0.5f}), model.getColor(), 0x030000);
    }
}
