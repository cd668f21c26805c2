/*
 * Runs the sticker-and-text overlay of the photo editor end to end. A sticker picked in the shop
 * screen, or a text built in the text editor or sent as a broadcast, lands on a ScaleViewFragment
 * overlay. There the tests place, copy, flip, move, select and delete items through the overlay's
 * buttons and touches, then apply them onto the photo. Helpers turn picture coordinates into view
 * coordinates so taps and drags hit chosen points of the photo. Each test opens a 400×300 editor
 * from the camera, and its colour checks depend on that photo's colours at fixed points.
 */
package com.app.beautycam.ui.edit.view.scale;

import static com.app.beautycam.ui.edit.EditorTestSupport.assertColor;
import static com.app.beautycam.ui.edit.EditorTestSupport.overlay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.app.beautycam.AppTestCase;
import com.app.beautycam.ui.edit.EditActivity;
import com.app.beautycam.ui.edit.view.scale.text.TextEditActivity;
import com.app.beautycam.ui.edit.view.scale.text.TextModel;
import com.app.beautycam.ui.edit.view.stickers.StickersShopActivity;
import com.app.beautycam.ui.edit.view.stickers.SvgGroup;
import com.app.beautycam.ui.edit.view.stickers.model.StickersFactory;
import com.app.camlycore.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Native graphics mode gives real Bitmap pixels and Matrix maths, so the colour checks after apply
 * see what was actually drawn.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScaleViewFragmentTest extends AppTestCase {

    /**
     * Returns the sticker grid of the pager page whose tag is the group with the given cover path.
     * Only pages the pager has already created as children are searched. If none matches, it fails
     * with an AssertionError naming the cover instead of returning null.
     */
    static GridView findGrid(ViewPager pager, String cover) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            SvgGroup group = (SvgGroup) pager.getChildAt(i).getTag();
            // Pages without a group tag are skipped, and the cover path must match exactly.
            if (group != null && cover.equals(group.getCover())) {
                return (GridView) pager.getChildAt(i).findViewById(R.id.gridView);
            }
        }
        throw new AssertionError("no page for " + cover);
    }

    /** Taps the picture point (x, y) of the sticker canvas. */
    static void tap(ImageViewRotate view, float x, float y) {
        // A tap is a drag that starts and ends on the same point, so it gets the same mapping and
        // the same wait as a real drag.
        dragOnPicture(view, x, y, x, y);
    }

    /** Drags a finger between two picture points of the sticker canvas. */
    static void dragOnPicture(ImageViewRotate view, float fromX, float fromY, float toX, float toY) {
        // Both points go in one array because mapPoints rewrites it in place, pair by pair.
        float[] points = {fromX, fromY, toX, toY};
        // The image matrix maps picture coordinates into the view's content area; it is copied so
        // the view's own matrix stays untouched. The padding is added after that to reach view
        // coordinates. For example, with a matrix scale of 2 and left padding 10, picture x 100
        // lands at view x 210.
        Matrix toScreen = new Matrix(view.getImageMatrix());
        toScreen.postTranslate(view.getPaddingLeft(), view.getPaddingTop());
        toScreen.mapPoints(points);
        // The finger's path is sent as 20 steps.
        drag(view, points[0], points[1], points[2], points[3], 20);
        // Idling 400 ms after the gesture lets whatever the view posted in response run before the
        // next check.
        idle(400);
    }

    /**
     * Picks a sticker in the shop and checks where it is placed. It then checks the copy offset of
     * add, the mirror flip of align, and what trash removes. Last, apply must draw the sticker
     * into a new photo bitmap.
     */
    @Test
    public void stickerFromTheShopIsPlacedDuplicatedMirroredRemovedAndDrawnOntoThePhoto() {
        EditActivity editor = openEditorFromCamera(400, 300);
        editor.findViewById(R.id.tool_mask).performClick();
        editor.findViewById(R.id.tool_mask_base_1).performClick();
        // Clicking the base tile has to start the shop screen. The recorded intent is reused to
        // build that screen so it gets the same extras.
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(StickersShopActivity.class.getName(), intent.getComponent().getClassName());
        StickersShopActivity shop = Robolectric.buildActivity(StickersShopActivity.class, intent).setup().get();
        idle(100);
        ViewPager pager = (ViewPager) shop.findViewById(R.id.pager);
        // a tile and a page for each group
        int groups = new StickersFactory(shop).getStickers().size();
        assertEquals(groups, ((ViewGroup) shop.findViewById(R.id.group_layout)).getChildCount());
        assertEquals(groups, pager.getAdapter().getCount());
        // Clicking the first item of the page whose cover is that SVG chooses the sticker and
        // closes the shop.
        findGrid(pager, "svg/pack-1/1.svg").performItemClick(null, 0, 0);
        assertTrue(shop.isFinishing());

        idle(150);
        final ScaleViewFragment scale = overlay(editor, ScaleViewFragment.class);
        assertNotNull(scale);
        final ImageViewRotate view = (ImageViewRotate) scale.findViewById(R.id.sizeView);
        // The controller appears only after the sticker has loaded, so the test polls for up to
        // 5000 ms instead of idling a fixed time.
        assertTrue(idleUntil(() -> view.getControllers().size() == 1, 5000));
        Controller sticker = view.getControllers().get(0);
        // 40% of the shorter side, in the middle of the picture
        float[] centre = sticker.getCenter();
        // (200, 150) is half of 400 by 300, in picture coordinates.
        assertEquals(200, centre[0], 0.5);
        assertEquals(150, centre[1], 0.5);

        // Add copies the selected sticker and appends the copy, 15 picture units further on each
        // axis: (200, 150) becomes (215, 165).
        scale.findViewById(R.id.add).performClick();
        assertEquals(2, view.getControllers().size());
        Controller copy = view.getControllers().get(1);
        assertEquals(215, copy.getCenter()[0], 0.5);
        assertEquals(165, copy.getCenter()[1], 0.5);

        // the flip is an animation: the test plays its first and last frame
        scale.findViewById(R.id.align).performClick();
        // The flip that follows acts on the copy, which shows that add leaves the new item
        // selected. The first getTransformation call fixes the start time at 1000; the second asks
        // for 300 ms later, which the test takes as the end.
        Animation flip = view.getAnimation();
        flip.getTransformation(1000, new Transformation());
        flip.getTransformation(1300, new Transformation());
        float[] values = new float[9];
        copy.getMatrix().getValues(values);
        // A negative x scale means the copy is mirrored horizontally. Its centre is still 215, so
        // the flip turns about the item's own centre.
        assertTrue(values[Matrix.MSCALE_X] < 0);
        assertEquals(215, copy.getCenter()[0], 0.5);

        scale.findViewById(R.id.trash).performClick();
        // Trash removes only the selected copy; the original instance stays first in the list.
        assertEquals(1, view.getControllers().size());
        assertSame(sticker, view.getControllers().get(0));

        Bitmap before = editor.getBitmap();
        scale.findViewById(R.id.tool_applay).performClick();
        Bitmap after = editor.getBitmap();
        // Apply replaces the editor's bitmap with a new object instead of drawing into the old
        // one. That is why the old bitmap is still blue at (195, 170).
        assertNotSame(before, after);
        // Applying also removes the overlay.
        assertNull(overlay(editor, ScaleViewFragment.class));
        // inside the triangle sticker (#E59544) over the blue quarter; outside it the photo stays
        assertColor(0xE59544, after, 195, 170);
        assertColor(Color.BLUE, after, 100, 250);
        assertColor(Color.BLUE, before, 195, 170);
    }

    /**
     * Builds a text in the text editor and places it. A tap reopens the editor with the same
     * values, and the edit updates the same item in place before it is applied.
     */
    @Test
    public void textFromTheEditorIsPlacedAndTappingItEditsTheSameItem() {
        EditActivity editor = openEditorFromCamera(400, 300);
        editor.findViewById(R.id.tool_mask).performClick();
        editor.findViewById(R.id.tool_mask_base_2).performClick();
        // The text editor is built from the intent that the base_2 tile started.
        TextEditActivity text = Robolectric.buildActivity(TextEditActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        ((EditText) text.findViewById(R.id.text_center)).setText("Hi");
        ((LinearLayout) text.findViewById(R.id.fontsLayout)).getChildAt(1).performClick();
        SeekBar scaleBar = (SeekBar) text.findViewById(R.id.seekBar_scale);
        // Slider positions become fractions of their max: half gives scale 0.5 and a quarter gives
        // border 0.25, as checked below.
        scaleBar.setProgress(scaleBar.getMax() / 2);
        SeekBar borderBar = (SeekBar) text.findViewById(R.id.seekBar_border);
        borderBar.setProgress(borderBar.getMax() / 4);
        text.findViewById(R.id.menu_applay).performClick();
        assertTrue(text.isFinishing());

        // Apply in the text editor sends a text_sticker_add broadcast with the model as JSON.
        // Idling lets the editor receive it and open the overlay.
        idle(150);
        ScaleViewFragment scale = overlay(editor, ScaleViewFragment.class);
        ImageViewRotate view = (ImageViewRotate) scale.findViewById(R.id.sizeView);
        assertEquals(1, view.getControllers().size());
        Controller placed = view.getControllers().get(0);
        // The controller's item holds the TextModel decoded from that broadcast.
        TextControllerItem item = (TextControllerItem) placed.getItem();
        assertEquals("Hi", item.getTextModel().getText());
        assertEquals("fonts_edit/DejaVuSerif.ttf", item.getTextModel().getFont());
        assertEquals(0.5f, item.getTextModel().getScalePercent(), 0.01f);
        assertEquals(0.25f, item.getTextModel().getBorderPercent(), 0.01f);
        assertEquals(200, placed.getCenter()[0], 0.5);

        // the new text is selected, so one tap on it opens it in the editor
        tap(view, 200, 150);
        // The tap starts the text editor again, and the test builds a second instance from that
        // intent.
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(TextEditActivity.class.getName(), intent.getComponent().getClassName());
        TextEditActivity again = Robolectric.buildActivity(TextEditActivity.class, intent).setup().get();
        EditText field = (EditText) again.findViewById(R.id.text_center);
        assertEquals("Hi", field.getText().toString());
        // The reopened editor shows the same model, so the scale slider is back at half its max.
        assertEquals(scaleBar.getMax() / 2, ((SeekBar) again.findViewById(R.id.seekBar_scale)).getProgress());
        field.setText("Hello");
        again.findViewById(R.id.menu_applay).performClick();
        idle(150);

        assertEquals(1, view.getControllers().size());
        // It is still one controller holding the same item object. Only the text changed; the font
        // and position are kept.
        assertSame(item, view.getControllers().get(0).getItem());
        assertEquals("Hello", item.getTextModel().getText());
        assertEquals("fonts_edit/DejaVuSerif.ttf", item.getTextModel().getFont());
        assertEquals(200, placed.getCenter()[0], 0.5);

        Bitmap before = editor.getBitmap();
        scale.findViewById(R.id.tool_applay).performClick();
        Bitmap after = editor.getBitmap();
        // Instead of one colour, this counts pixels on row 150 that differ before and after apply.
        // It samples every second x from 100 to 298, 100 samples in all, and more than 5 changes
        // means the text was drawn.
        int changed = 0;
        for (int x = 100; x < 300; x += 2) {
            if (after.getPixel(x, 150) != before.getPixel(x, 150)) {
                changed++;
            }
        }
        assertTrue(changed > 5);
    }

    /**
     * Sends the text broadcast directly, then covers the buttons with and without a selection,
     * dragging, tap-to-select, editing a removed text, the back dialog and a coloured sticker
     * broadcast.
     */
    @Test
    public void buttonsActOnTheSelectionAndBackAsksBeforeDropping() {
        EditActivity editor = openEditorFromCamera(400, 300);
        TextModel model = new TextModel();
        model.setText("A");
        // This broadcast follows the same path as the text editor's apply, so the editor screen
        // can be skipped.
        editor.sendBroadcast(new Intent("text_sticker_add").putExtra("json", new Gson().toJson(model)));
        idle(150);
        ScaleViewFragment scale = overlay(editor, ScaleViewFragment.class);
        ImageViewRotate view = (ImageViewRotate) scale.findViewById(R.id.sizeView);
        Controller first = view.getControllers().get(0);
        // A copy of the matrix is kept so the later equality check compares against the placed
        // values, not the live object.
        Matrix placed = new Matrix(first.getMatrix());

        // a tap beside the item clears the selection; the buttons then change nothing
        tap(view, 20, 20);
        scale.findViewById(R.id.add).performClick();
        scale.findViewById(R.id.align).performClick();
        scale.findViewById(R.id.trash).performClick();
        assertEquals(1, view.getControllers().size());
        assertEquals(placed, first.getMatrix());
        // With no animation on the view, align did not start a flip.
        assertNull(view.getAnimation());

        // a drag moves the selected item by the finger's way on the picture
        tap(view, 200, 150);
        // The finger moves from (200, 150) to (240, 130), a shift of (40, -20), so the centre must
        // end at (240, 130) within one unit.
        dragOnPicture(view, 200, 150, 240, 130);
        assertEquals(240, first.getCenter()[0], 1);
        assertEquals(130, first.getCenter()[1], 1);
        // Dragging back and tapping beside the item restore the start position and leave nothing
        // selected for the next step.
        dragOnPicture(view, 240, 130, 200, 150);
        tap(view, 20, 20);

        // a tap on an unselected text selects it; a second tap opens it
        shadowOf(editor).clearNextStartedActivities();
        tap(view, 200, 150);
        assertNull(shadowOf(editor).getNextStartedActivity());
        tap(view, 200, 150);
        assertNotNull(shadowOf(editor).getNextStartedActivity());
        // the text was removed meanwhile: the edited one comes back as a new item
        scale.findViewById(R.id.trash).performClick();
        // The text was still selected from the taps, so trash removes it.
        assertEquals(0, view.getControllers().size());
        model.setText("B");
        // The edit broadcast finds no item to update, so the text is added as a new controller.
        editor.sendBroadcast(new Intent("text_sticker_edit").putExtra("json", new Gson().toJson(model)));
        idle(150);
        assertEquals(1, view.getControllers().size());
        assertEquals("B", ((TextControllerItem) view.getControllers().get(0).getItem()).getTextModel().getText());

        Bitmap photo = editor.getBitmap();
        scale.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // On back, the neutral button keeps the overlay open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(10);
        assertSame(scale, overlay(editor, ScaleViewFragment.class));
        scale.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The negative button drops the overlay without applying, so the photo bitmap is the same
        // object as before.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertNull(overlay(editor, ScaleViewFragment.class));
        assertSame(photo, editor.getBitmap());

        // a sticker of a white group comes back on a new overlay, drawn all white
        editor.sendBroadcast(new Intent("svg_choiced").putExtra("svg_name", "svg/pack-1/1.svg").putExtra("svg_color", Color.WHITE));
        idle(150);
        final ImageViewRotate stickers = (ImageViewRotate) overlay(editor, ScaleViewFragment.class).findViewById(R.id.sizeView);
        assertTrue(idleUntil(() -> stickers.getControllers().size() == 1, 5000));
        overlay(editor, ScaleViewFragment.class).findViewById(R.id.tool_applay).performClick();
        assertColor(Color.WHITE, editor.getBitmap(), 195, 170);
    }
}
