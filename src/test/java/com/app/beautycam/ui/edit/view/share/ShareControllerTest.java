/*
 * Exercises the share panel that the editor's applay button opens: saving into the app-named
 * folder under public Pictures, a save that fails, and sharing through chooser intents. Each test
 * first makes the photo count as edited. It then watches notifications, toasts, the folder's
 * files, started activities and the sharings counter in SettingsApp. The back button afterwards
 * shows whether the editor still treats the photo as unsaved.
 */
package com.app.beautycam.ui.edit.view.share;

import static com.app.beautycam.ui.edit.EditorTestSupport.overlay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;

import com.app.beautycam.AppTestCase;
import com.app.beautycam.ui.edit.EditActivity;
import com.app.beautycam.utils.SettingsApp;
import com.app.beautycam.utils.Utils;
import com.app.camlycore.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareControllerTest extends AppTestCase {

    /** Waits for the chooser the editor starts, skipping the other screens it started. */
    static Intent waitForChooser(EditActivity editor) {
        // A one-slot array lets the lambda hand out the intent it found.
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            Intent intent;
            // Each poll drains every start recorded so far, so screens started before the chooser
            // are used up and dropped.
            while ((intent = shadowOf(editor).getNextStartedActivity()) != null) {
                if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        }, 10000);
        // Fails if no chooser appeared within 10 seconds.
        assertNotNull(found[0]);
        return found[0];
    }

    /**
     * Lists the files in the app-named folder under public Pictures. listFiles returns null when
     * that path is missing or is not a folder, and that case gives an empty list. The list is
     * mutable so callers can removeAll.
     */
    static List<File> galleryFiles(EditActivity editor) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                Utils.getApplicationName(editor));
        File[] files = folder.listFiles();
        return files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
    }

    /** An edited photo: the back button then asks before leaving. */
    static EditActivity editedPhoto() {
        EditActivity editor = openEditorFromCamera(400, 300);
        // A mutable copy replaces the current bitmap. This counts as an edit even though the
        // pixels are the same.
        editor.setBitmap(editor.getBitmap().copy(editor.getBitmap().getConfig(), true));
        return editor;
    }

    @Test
    public void saveWritesThePictureToTheGalleryAndMarksTheEditorClean() throws Exception {
        final EditActivity editor = editedPhoto();
        // The counter is read first so the increment after the save can be checked.
        int sharings = new SettingsApp(editor).getSharingsCount();
        editor.findViewById(R.id.applay).performClick();
        ShareController panel = overlay(editor, ShareController.class);
        assertNotNull(panel);
        // nothing on this device takes an image: only save and other stay
        assertEquals(View.GONE, panel.findViewById(R.id.instagram_layout).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.facebook_layout).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.twitter_layout).getVisibility());

        // Files already there are subtracted later, so only the new picture is counted.
        List<File> before = galleryFiles(editor);
        // a second tap while the first save runs is ignored
        panel.findViewById(R.id.save_layout).performClick();
        panel.findViewById(R.id.save_layout).performClick();
        final NotificationManager notifications = (NotificationManager) editor.getSystemService(Context.NOTIFICATION_SERVICE);
        // One notification and, below, one new file after two taps show that only one save ran.
        assertTrue(idleUntil(() -> shadowOf(notifications).size() == 1, 10000));
        List<File> saved = galleryFiles(editor);
        saved.removeAll(before);
        assertEquals(1, saved.size());
        try (FileInputStream in = new FileInputStream(saved.get(0))) {
            // The saved file decodes to 400 wide, the width of the editor's photo.
            assertEquals(400, BitmapFactory.decodeStream(in).getWidth());
        }
        Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // The notification's content intent opens the saved file's URI.
        assertEquals(Uri.fromFile(saved.get(0)), open.getData());
        idle(600);
        assertEquals(sharings + 1, new SettingsApp(editor).getSharingsCount());

        // back closes the panel; the saved photo leaves the editor without asking
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(overlay(editor, ShareController.class));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.applay).getVisibility());
        // Back now finishes without a dialog, because the save cleared the edited state.
        editor.findViewById(R.id.back).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void failedSaveLeavesTheEditToBeAskedAboutOnBack() throws Exception {
        final EditActivity editor = editedPhoto();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                Utils.getApplicationName(editor));
        // a file where the gallery folder (holding the camera's photo) was: no picture can be written there
        assertTrue(folder.renameTo(new File(folder.getPath() + ".old")) && folder.createNewFile());
        editor.findViewById(R.id.applay).performClick();
        ShareController panel = overlay(editor, ShareController.class);
        panel.findViewById(R.id.save_layout).performClick();
        // The save_failed toast shows that the save has ended.
        assertTrue(idleUntil(() -> editor.getString(R.string.save_failed).equals(ShadowToast.getTextOfLatestToast()), 10000));

        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        editor.findViewById(R.id.back).performClick();
        // Back does not finish; the dialog asking about the unsaved edit is shown instead.
        assertFalse(editor.isFinishing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void shareToAnAppStartsAChooserLimitedToIt() {
        final EditActivity editor = editedPhoto();
        // Two activities are registered for an image ACTION_SEND, one of them in the package the
        // instagram_layout tile looks for. That makes the tile show, while the facebook tile has
        // no match and stays hidden.
        ResolveInfo instagram = new ResolveInfo();
        instagram.activityInfo = new ActivityInfo();
        instagram.activityInfo.packageName = "com.instagram.android";
        instagram.activityInfo.name = "com.instagram.share.ShareHandlerActivity";
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*");
        shadowOf(editor.getPackageManager()).addResolveInfoForIntent(send, instagram);
        shadowOf(editor.getPackageManager()).addResolveInfoForIntent(send, mail);
        int sharings = new SettingsApp(editor).getSharingsCount();

        editor.findViewById(R.id.applay).performClick();
        ShareController panel = overlay(editor, ShareController.class);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.instagram_layout).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.facebook_layout).getVisibility());
        panel.findViewById(R.id.instagram_layout).performClick();
        // The counter goes up on the click, before the chooser is found.
        assertEquals(sharings + 1, new SettingsApp(editor).getSharingsCount());
        // The chooser wraps a send intent bound to that package and offers no extra initial
        // intents. Its stream is a non-empty picture file.
        Intent chooser = waitForChooser(editor);
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", target.getPackage());
        assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
        Uri picture = target.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(picture.getPath()).length() > 0);

        // "other" offers every app
        panel.findViewById(R.id.other_layout).performClick();
        assertEquals(sharings + 2, new SettingsApp(editor).getSharingsCount());
        Intent other = waitForChooser(editor).getParcelableExtra(Intent.EXTRA_INTENT);
        // With no package on the inner intent, every app that takes ACTION_SEND can appear in the
        // chooser.
        assertNull(other.getPackage());
        assertEquals(Intent.ACTION_SEND, other.getAction());
        assertNotNull(other.getParcelableExtra(Intent.EXTRA_STREAM));

        editor.findViewById(R.id.back).performClick();
        // Sharing clears the edited state as saving does, so back finishes without asking.
        assertTrue(editor.isFinishing());
    }
}
