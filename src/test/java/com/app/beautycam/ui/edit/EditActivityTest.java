/*
 * Exercises the photo editor: a camera photo that loads and is shown fitted, one that cannot be
 * loaded, undo and redo, and the back button before and after an edit. Each test opens the editor
 * through the base case's camera helpers, clicks its buttons, and waits with idleUntil for work
 * the editor finishes later, such as showing the undo button or reloading a saved state. The undo
 * test also counts the files in the cache's undo folder to track saved states.
 */
package com.app.beautycam.ui.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.app.beautycam.AppTestCase;
import com.app.beautycam.utils.view.ImageViewTouchScaled;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.app.camlycore.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * Native graphics gives real bitmaps and measured views, which the width and fitted-rect checks
 * rely on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditActivityTest extends AppTestCase {

    @Test
    public void opensThePhotoFromTheCamera() {
        EditActivity editor = openEditorFromCamera(400, 300);
        // The loaded bitmap keeps the photo's 400 pixel width.
        assertEquals(400, editor.getBitmap().getWidth());
        // shown fitted in the image area, not at the size of the loading spinner
        idle(500);
        ImageViewTouchScaled shown = editor.findViewById(R.id.imageView);
        // Scale 1 is the view's base fit; a 400 x 300 photo then spans the view's full width,
        // within one pixel.
        assertEquals(1.0f, shown.getScale(), 1e-3f);
        assertEquals(shown.getWidth(), shown.getBitmapRect().width(), 1f);
        // nothing edited yet: back leaves at once
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aPhotoThatCannotBeLoadedEndsInTheNotLoadedDialog() {
        // The photo callback writes nothing, so the editor has no image it can load.
        final EditActivity editor = takePhoto(file -> { });
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.edit_dialog_image_not_loaded_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button closes the dialog and finishes the editor.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void undoAndRedoReloadTheSavedStates() {
        final EditActivity editor = openEditorFromCamera(400, 300);
        final View undo = editor.findViewById(R.id.undoImage);
        final View redo = editor.findViewById(R.id.redoImage);
        rotate90(editor);
        // A quarter turn swaps the sides, so the width goes from 400 to 300.
        assertEquals(300, editor.getBitmap().getWidth());
        // The undo button shows only once the edit's state is saved, which happens later, hence
        // the wait.
        assertTrue(idleUntil(() -> undo.getVisibility() == View.VISIBLE, 10000));

        undo.performClick();
        assertTrue(idleUntil(() -> editor.getBitmap().getWidth() == 400, 10000));
        assertEquals(View.VISIBLE, redo.getVisibility());

        redo.performClick();
        assertTrue(idleUntil(() -> editor.getBitmap().getWidth() == 300, 10000));
        // With no undone step left after the redo, the redo button hides.
        assertEquals(View.GONE, redo.getVisibility());

        // a new edit after an undo drops the undone state and its saved file
        undo.performClick();
        assertTrue(idleUntil(() -> redo.getVisibility() == View.VISIBLE, 10000));
        File saved = new File(StorageUtils.getCacheDirectory(editor), "undo");
        // Counted before the new edit; an equal count afterwards means the new state's file took
        // the place of the dropped one.
        int files = saved.list().length;
        rotate90(editor);
        assertTrue(idleUntil(() -> redo.getVisibility() == View.GONE, 10000));
        assertEquals(files, saved.list().length);
    }

    @Test
    public void backAfterAnEditAsksFirst() {
        EditActivity editor = openEditorFromCamera(400, 300);
        rotate90(editor);

        editor.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Neutral only closes the dialog; the editor stays open.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(editor.isFinishing());

        editor.onBackPressed();
        // Negative leaves without keeping the edit.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(editor.isFinishing());
    }

    /**
     * The rotate button opens the rotate panel; only then is the 90 button there to turn the photo
     * a quarter.
     */
    private static void rotate90(EditActivity editor) {
        editor.findViewById(R.id.tool_rotate).performClick();
        editor.findViewById(R.id.tool_rotate_90).performClick();
    }
}
