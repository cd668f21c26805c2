package com.app.beautycam.ui.edit.view.collage;

import static com.app.beautycam.ui.edit.EditorTestSupport.assertColor;
import static com.app.beautycam.ui.edit.EditorTestSupport.overlay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;

import com.app.beautycam.ui.edit.EditActivity;
import com.app.beautycam.ui.edit.view.EditToolTestCase;
import com.app.beautycam.utils.Utils;
import com.app.camlycore.R;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

public class CollageViewFragmentTest extends EditToolTestCase {

    /**
     * Two cells side by side: the main (left) one holds the photo; apply first asks for the other
     * one, which the gallery fills (the result reaches the cell through the editor's result
     * listeners); back then asks before leaving; apply renders the square, white borders round the cells, each
     * picture fitted to its cell.
     */
    @Test
    public void twoCellCollageTakesAGalleryPickAndRendersTheSquare() throws Exception {
        EditActivity editor = openTool(R.id.tool_colage, R.id.tool_colage_1);
        CollageViewFragment tool = overlay(editor, CollageViewFragment.class);
        List<ImageViewTouchCollage> cells = field(field(tool, "collageView"), "views");
        assertTrue(cells.get(0).isImageLoaded());
        assertFalse(cells.get(1).isImageLoaded());

        Bitmap before = editor.getBitmap();
        tool.findViewById(R.id.tool_applay).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertSame(before, editor.getBitmap());

        cells.get(1).findViewById(R.id.select_image).performClick();
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        items.performItemClick(items.getChildAt(0), 0, 0);
        ShadowActivity shadow = Shadows.shadowOf(editor);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picked = new File(editor.getCacheDir(), "picked.png");
        Bitmap magenta = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        magenta.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            magenta.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ImageView cellImage = cells.get(1).findViewById(R.id.touch_image);
        assertTrue(idleUntil(() -> cellImage.getDrawable() instanceof FastBitmapDrawable, 10000));

        // with a picked picture, back asks before leaving; the dialog's cancel keeps the collage
        tool.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        exit.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertSame(tool, overlay(editor, CollageViewFragment.class));

        tool.findViewById(R.id.tool_applay).performClick();
        Bitmap b = editor.getBitmap();
        int n = Utils.getImageMaxSize(editor);
        assertEquals(n, b.getWidth());
        assertEquals(n, b.getHeight());
        assertColor(Color.WHITE, b, 0, 0);
        assertColor(Color.WHITE, b, n / 2, n / 2);
        // each picture fitted to its cell inside the borders (n / 30 outside, half that between the
        // cells), not drawn at its pixel size: the photo's quarters round the left centre, the pick on the right
        int cx = (n / 30 + n / 2 - n / 60) / 2, cxRight = (n / 2 + n / 60 + n - n / 30) / 2;
        assertColor(Color.RED, b, cx - n / 8, n / 2 - n / 8);
        assertColor(Color.YELLOW, b, cx + n / 8, n / 2 + n / 8);
        assertColor(Color.MAGENTA, b, cxRight - n / 6, n / 2 - n / 6);
        assertColor(Color.MAGENTA, b, cxRight + n / 6, n / 2 + n / 6);
        assertEquals(-1, editor.getCenterView().indexOfChild(tool));
    }
}
