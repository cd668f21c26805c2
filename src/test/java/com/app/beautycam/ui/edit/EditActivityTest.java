package com.app.beautycam.ui.edit;

import static org.junit.Assert.assertEquals;

import com.app.beautycam.AppTestCase;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditActivityTest extends AppTestCase {

    @Test
    public void opensThePhotoFromTheCamera() {
        EditActivity editor = openEditorFromCamera(400, 300);
        assertEquals(400, editor.getBitmap().getWidth());
    }
}
