package com.app.beautycam.ui.edit.view;

import com.app.beautycam.AppTestCase;
import com.app.beautycam.ui.edit.EditActivity;

import org.robolectric.annotation.GraphicsMode;

/** The editor tools' tests: the editor opened on the four-coloured photo, and the tool reached by its buttons. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class EditToolTestCase extends AppTestCase {

    /** Opens the editor on a 400 x 300 photo, clicks the given buttons in turn and lets layout and animations run. */
    protected static EditActivity openTool(int... buttons) {
        EditActivity editor = openEditorFromCamera(400, 300);
        for (int id : buttons) {
            editor.findViewById(id).performClick();
            idle(300);
        }
        return editor;
    }
}
