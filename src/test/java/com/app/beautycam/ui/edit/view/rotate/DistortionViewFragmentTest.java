/*
 * Opens the single-slider distortion tools from the rotate panel and checks the filter field each
 * slider sets, read by reflection. It also checks that a touch on the picture shows it unfiltered,
 * that Cancel keeps the editor's bitmap instance, and that Apply hands over a rendered bitmap of
 * the expected size with the quadrants in place.
 */
package com.app.beautycam.ui.edit.view.rotate;

import static com.app.beautycam.ui.edit.EditorTestSupport.assertColor;
import static com.app.beautycam.ui.edit.EditorTestSupport.overlay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.app.beautycam.AppTestCase;
import com.app.beautycam.ui.edit.EditActivity;
import com.app.beautycam.ui.edit.view.EditToolTestCase;
import com.app.beautycam.utils.gpufilters.GPUImageAnaglifFilter;
import com.app.beautycam.utils.gpufilters.GPUImageBulgeDistortionFilter;
import com.app.beautycam.utils.gpufilters.GPUImageFishEyeFilter;
import com.app.beautycam.utils.gpufilters.GPUImageSkewHorizontalFilter;
import com.app.beautycam.utils.gpufilters.GPUImageSkewVerticalFilter;
import com.app.camlycore.R;

import org.junit.Test;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageHardLightBlendFilter;

public class DistortionViewFragmentTest extends EditToolTestCase {

    /**
     * Reads a private float field of a filter by reflection.
     */
    private static float value(Object filter, String name) {
        return AppTestCase.<Float>field(filter, name);
    }

    /**
     * Anaglyph: the shift runs from -0.03 to 0.03 over the slider and the scroller; a finger on the
     * picture shows it unfiltered until it lifts; apply hands the rendered bitmap to the editor.
     */
    @Test
    public void anaglyphSliderShiftsAndApplyHandsTheBitmapBack() {
        EditActivity editor = openTool(R.id.tool_rotate, R.id.tool_anaglif);
        DistortionViewFragment tool = overlay(editor, DistortionViewFragment.class);
        GPUImageAnaglifFilter filter = (GPUImageAnaglifFilter) tool.gpuImage.getFilter();
        assertEquals(0f, value(filter, "mShift"), 1e-6);
        // The seek bar and the percent scroller set the same shift, from 0.03 at the bar's maximum
        // to -0.03 at percent 0.
        tool.getSeekBar().setProgress(tool.getSeekBar().getMax());
        assertEquals(0.03f, value(filter, "mShift"), 1e-6);
        tool.percentScroller.setPercent(0);
        assertEquals(-0.03f, value(filter, "mShift"), 1e-6);

        // While a finger is down the plain pass-through filter is shown; lifting it restores the
        // same anaglyph instance with its shift unchanged.
        touch(tool.glSurfaceView, MotionEvent.ACTION_DOWN, 50, 50);
        assertSame(GPUImageFilter.class, tool.gpuImage.getFilter().getClass());
        touch(tool.glSurfaceView, MotionEvent.ACTION_UP, 50, 50);
        assertSame(filter, tool.gpuImage.getFilter());
        assertEquals(-0.03f, value(filter, "mShift"), 1e-6);

        Bitmap before = editor.getBitmap();
        tool.findViewById(R.id.tool_applay).performClick();
        Bitmap b = editor.getBitmap();
        assertNotSame(before, b);
        assertEquals(400, b.getWidth());
        // The shift is small enough that the top-right quadrant still reads green.
        assertColor(Color.GREEN, b, 300, 75);
        assertEquals(-1, editor.getCenterView().indexOfChild(tool));
        // Apply also removes the grid switcher from the editor's header.
        assertNull(editor.getHeaderLayout().findViewById(R.id.grid_switcher));
    }

    /**
     * Bulge force runs from -1 to 1, the skews' angle from 0 to 2 (1 leaves the picture as it is);
     * cancel leaves the editor's bitmap.
     */
    @Test
    public void bulgeAndSkewSlidersSetTheirFilters() {
        // Only the rotate panel is opened; the loop then picks each tool by its button and idles
        // 300 ms for the overlay to appear.
        EditActivity editor = openTool(R.id.tool_rotate);
        String[] names = {"mForce", "mAngle", "mAngle"};
        Class<?>[] types = {GPUImageBulgeDistortionFilter.class, GPUImageSkewHorizontalFilter.class,
                GPUImageSkewVerticalFilter.class};
        int[] buttons = {R.id.tool_bubble, R.id.tool_skew_horizontal, R.id.tool_skew_vertical};
        float[] atMiddle = {0, 1, 1};
        // Bulge force is 2p - 1 and the skew angle 2p, so p = 0.75 gives 0.5 and 1.5.
        float[] atThreeQuarters = {0.5f, 1.5f, 1.5f};
        for (int i = 0; i < buttons.length; i++) {
            editor.findViewById(buttons[i]).performClick();
            idle(300);
            DistortionViewFragment tool = overlay(editor, DistortionViewFragment.class);
            GPUImageFilter filter = tool.gpuImage.getFilter();
            assertSame(types[i], filter.getClass());
            assertEquals(atMiddle[i], value(filter, names[i]), 1e-6);
            SeekBar seekBar = tool.getSeekBar();
            seekBar.setProgress(seekBar.getMax() * 3 / 4);
            assertEquals(atThreeQuarters[i], value(filter, names[i]), 1e-6);
            Bitmap before = editor.getBitmap();
            tool.findViewById(R.id.tool_cancel).performClick();
            assertEquals(-1, editor.getCenterView().indexOfChild(tool));
            assertSame(before, editor.getBitmap());
        }
    }

    /**
     * Fish-eye works on the centre square with the lens mask blended over; force is 0.9 * sqrt(p),
     * starting at p = 0.8; apply gives the editor the square.
     */
    @Test
    public void fishEyeWorksOnTheCentreSquare() {
        EditActivity editor = openTool(R.id.tool_rotate, R.id.tool_fish_eye);
        FishEyeDistortionViewFragment tool = overlay(editor, FishEyeDistortionViewFragment.class);
        // The 400 by 300 photo is cut to its centre 300 by 300 square before filtering.
        assertEquals(300, tool.gpuImage.getBitmapSrc().getWidth());
        List<GPUImageFilter> group = ((GPUImageFilterGroup) tool.gpuImage.getFilter()).getFilters();
        GPUImageFishEyeFilter lens = (GPUImageFishEyeFilter) group.get(0);
        assertSame(GPUImageHardLightBlendFilter.class, group.get(1).getClass());
        // At the starting p = 0.8 the force is 0.9 * 0.894 = 0.805; at p = 0.25 it is 0.9 * 0.5 =
        // 0.45.
        assertEquals(0.9 * Math.sqrt(0.8), value(lens, "mForce"), 1e-3);
        tool.percentScroller.setPercent(0.25);
        assertEquals(0.45f, value(lens, "mForce"), 1e-3);

        tool.findViewById(R.id.tool_applay).performClick();
        Bitmap b = editor.getBitmap();
        assertEquals(300, b.getWidth());
        assertEquals(300, b.getHeight());
        // The square keeps red, green and yellow in their corners, so the crop and lens leave the
        // quadrant order intact.
        assertColor(Color.RED, b, 10, 10);
        assertColor(Color.GREEN, b, 290, 10);
        assertColor(Color.YELLOW, b, 290, 290);
    }
}
