/*
 * Opens each tool of the editor's lights panel on a camera photo, moves its slider and reads the
 * GPU filter's private fields by reflection, which checks how a slider percent maps to filter
 * values. Apply replaces the editor's bitmap with a new instance, and Cancel keeps the same one.
 * Vignette and tilt-shift are judged by sampled pixels of the result. Colour comparisons allow a
 * small per-channel slack.
 */
package com.app.beautycam.ui.edit.view.lights;

import static com.app.beautycam.ui.edit.EditorTestSupport.assertPoints;
import static com.app.beautycam.ui.edit.EditorTestSupport.openLightTool;
import static com.app.beautycam.ui.edit.EditorTestSupport.overlay;
import static com.app.beautycam.ui.edit.EditorTestSupport.slide;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.app.beautycam.AppTestCase;
import com.app.beautycam.ui.edit.EditActivity;
import com.app.beautycam.utils.view.PercentScroller;
import com.app.camlycore.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Native graphics mode gives the bitmaps real pixels for the colour checks.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LightToolsTest extends AppTestCase {

    @Test
    public void sliderToolPreviewsAppliesAndCancels() {
        EditActivity editor = openEditorFromCamera(400, 300);
        Bitmap original = editor.getBitmap();

        SunViewFragment sun = openLightTool(editor, R.id.tool_lights_sun, SunViewFragment.class);
        // The editor hides its back button while a tool is open and shows it again after Apply.
        assertEquals(View.GONE, editor.findViewById(R.id.back).getVisibility());
        double p = slide(sun.getSeekBar(), 0.75);
        // Sun brightness is 0.25p - 0.125; at p = 0.75 that is 0.0625.
        assertEquals(0.25f * (float) p - 0.125f, (Float) field(sun.gpuImage.getFilter(), "mBrightness"), 1e-5f);
        sun.findViewById(R.id.tool_applay).performClick();
        assertNull(overlay(editor, SunViewFragment.class));
        assertNotSame(original, editor.getBitmap());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.back).getVisibility());

        Bitmap applied = editor.getBitmap();
        sun = openLightTool(editor, R.id.tool_lights_sun, SunViewFragment.class);
        slide(sun.getSeekBar(), 0.2);
        sun.findViewById(R.id.tool_cancel).performClick();
        assertNull(overlay(editor, SunViewFragment.class));
        // Cancel leaves the very bitmap the earlier Apply produced.
        assertSame(applied, editor.getBitmap());
    }

    @Test
    public void toolsMapTheSliderToTheirFilters() {
        EditActivity editor = openEditorFromCamera(400, 300);

        // temperature: 2500p + 3750, and above 5000 the excess counts four times
        TemperatureViewFragment temperature = openLightTool(editor, R.id.tool_lights_temperature, TemperatureViewFragment.class);
        // At p = 0.25 the temperature is 4375; at p = 0.75 the base 5625 exceeds 5000 by 625, so
        // it becomes 5000 + 2500 = 7500.
        double p = slide(temperature.getSeekBar(), 0.25);
        assertEquals(2500 * p + 3750, (Float) field(temperature.gpuImage.getFilter(), "mTemperature"), 0.01);
        p = slide(temperature.getSeekBar(), 0.75);
        assertEquals(5000 + 4 * (2500 * p - 1250), (Float) field(temperature.gpuImage.getFilter(), "mTemperature"), 0.01);
        cancel(temperature);

        // invert: the force runs against the slider
        InvertViewFragment invert = openLightTool(editor, R.id.tool_lights_invert, InvertViewFragment.class);
        // At p = 0.3 the force is 0.7.
        p = slide(invert.getSeekBar(), 0.3);
        assertEquals(1 - p, (Float) field(invert.gpuImage.getFilter(), "mForce"), 1e-5);
        cancel(invert);

        // light: highlights 2p up to the middle, then -(1 - 2(p - 0.5)); shadows stay 0
        LightViewFragment light = openLightTool(editor, R.id.tool_lights_light, LightViewFragment.class);
        // At p = 0.25 highlights are 0.5; at 0.75 they are -(1 - 0.5) = -0.5.
        p = slide(light.getSeekBar(), 0.25);
        Object filter = light.gpuImage.getFilter();
        assertEquals(2 * p, (Float) field(filter, "highlights"), 1e-5);
        assertEquals(0f, (Float) field(filter, "shadows"), 0f);
        p = slide(light.getSeekBar(), 0.75);
        assertEquals(-(1 - 2 * (p - 0.5)), (Float) field(filter, "highlights"), 1e-5);
        cancel(light);

        // the "normal saturation" button opens its own tool
        assertNotNull(openLightTool(editor, R.id.tool_lights_normal_satiration, NormalSaturationViewFragment.class));
    }

    @Test
    public void balanceChannelsDriveTheirOwnToneCurve() {
        EditActivity editor = openEditorFromCamera(400, 300);
        Bitmap original = editor.getBitmap();
        BalanceViewFragment balance = openLightTool(editor, R.id.tool_lights_balance, BalanceViewFragment.class);

        balance.findViewById(R.id.balance_red).performClick();
        double p = slide(balance.getSeekBar(), 0.25);
        // Below the middle the shift is positive: p = 0.25 gives 0.5 * 100 / 255 = 0.196, which
        // lowers red's top point to 0.804.
        float red = (float) (-(2 * p - 1) * 100 / 255);
        Object curve = balance.gpuImage.getFilter();
        assertPoints(curve, "mRedControlPoints", 0, 0, 1, 1 - red);
        assertPoints(curve, "mBlueControlPoints", 0, 0, 1, 1);

        balance.findViewById(R.id.balance_blue).performClick();
        // Choosing another channel puts the slider back to the middle while the red curve keeps
        // its point.
        assertEquals(0.5, balance.getSeekBar().getPercent(), 0.01);
        p = slide(balance.getSeekBar(), 0.75);
        // Above the middle the shift is negative, so at p = 0.75 blue's bottom point rises to
        // 0.196.
        float blue = (float) (-(2 * p - 1) * 100 / 255);
        assertPoints(curve, "mBlueControlPoints", 0, -blue, 1, 1);
        assertPoints(curve, "mRedControlPoints", 0, 0, 1, 1 - red);
        assertPoints(curve, "mGreenControlPoints", 0, 0, 1, 1);

        balance.findViewById(R.id.tool_applay).performClick();
        assertNull(overlay(editor, BalanceViewFragment.class));
        assertNotSame(original, editor.getBitmap());
    }

    @Test
    public void vignetteDrawsOntoACopyAtTheSlidersAlpha() {
        // A flat grey JPEG makes any darkening by the vignette show up in the corner pixel.
        final EditActivity editor = takePhoto(file -> {
            Bitmap grey = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            grey.eraseColor(Color.GRAY);
            try (FileOutputStream out = new FileOutputStream(file)) {
                grey.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        // The photo loads asynchronously, so the bitmap is polled for up to ten seconds.
        assertTrue(idleUntil(() -> editor.getBitmap() != null, 10000));
        Bitmap original = editor.getBitmap();
        int corner = original.getPixel(1, 1);
        int middle = original.getPixel(200, 150);

        VignetViewFragment vignet = openLightTool(editor, R.id.tool_lights_vignet, VignetViewFragment.class);
        double p = slide((PercentScroller) vignet.findViewById(R.id.percentScroller), 0.6);
        // The overlay drawable's alpha follows the scroller: p = 0.6 gives (int) 153.
        assertEquals((int) (255 * p), (int) (Integer) field(field(vignet, "drawable"), "alpha"));
        vignet.findViewById(R.id.tool_applay).performClick();

        assertNull(overlay(editor, VignetViewFragment.class));
        Bitmap result = editor.getBitmap();
        assertNotSame(original, result);
        // The original keeps its corner colour, so the vignette drew onto a copy.
        assertEquals(corner, original.getPixel(1, 1));
        // The corner must lose more than 20 in green, while the middle stays within 3 per channel.
        assertTrue(Color.green(result.getPixel(1, 1)) < Color.green(corner) - 20);
        assertSameColour(middle, result.getPixel(200, 150));
    }

    @Test
    public void tiltShiftBlursOutsideTheMask() {
        EditActivity editor = openEditorFromCamera(400, 300);
        Bitmap original = editor.getBitmap();

        // cancelled before its blur is ready: the editor keeps its photo
        GaussianBlurViewFragment blur = openLightTool(editor, R.id.tool_lights_gaus, GaussianBlurViewFragment.class);
        // Cancel before the blur has loaded must neither swap nor recycle the editor's photo.
        blur.findViewById(R.id.tool_cancel).performClick();
        assertNull(overlay(editor, GaussianBlurViewFragment.class));
        assertSame(original, editor.getBitmap());
        assertFalse(original.isRecycled());

        // linear: a sharp band over the middle half of the height
        Bitmap linear = applyBlur(editor, R.id.linear);
        assertFalse(original.isRecycled());
        // At (10, 140), just above the blue quadrant, the linear band keeps the pixel free of
        // blue, and at (190, 20), near the top edge, green bleeds in from the next quadrant.
        assertTrue(Color.blue(linear.getPixel(10, 140)) < 30);
        assertTrue(Color.green(linear.getPixel(190, 20)) > 40);
        assertSameColour(original.getPixel(150, 100), linear.getPixel(150, 100));

        // radial: a sharp disc in the middle; the left edge is blurred
        Bitmap radial = applyBlur(editor, R.id.radial);
        // The radial disc does not reach the left edge, so blue from below now blurs into (10,
        // 140).
        assertTrue(Color.blue(radial.getPixel(10, 140)) > 40);
        assertSameColour(original.getPixel(150, 100), radial.getPixel(150, 100));
    }

    /**
     * Waits up to ten seconds for the blurred copy before choosing the mask, then applies and
     * returns the new bitmap.
     */
    private static Bitmap applyBlur(EditActivity editor, int maskId) {
        Bitmap before = editor.getBitmap();
        GaussianBlurViewFragment blur = openLightTool(editor, R.id.tool_lights_gaus, GaussianBlurViewFragment.class);
        ImageViewBlur view = (ImageViewBlur) blur.findViewById(R.id.blurView);
        assertTrue(idleUntil(view::isBlurLoaded, 10000));
        blur.findViewById(maskId).performClick();
        blur.findViewById(R.id.tool_applay).performClick();
        assertNull(overlay(editor, GaussianBlurViewFragment.class));
        assertNotSame(before, editor.getBitmap());
        return editor.getBitmap();
    }

    /**
     * Compares only RGB, allowing 3 per channel for JPEG and filter rounding; alpha is ignored.
     */
    private static void assertSameColour(int expected, int actual) {
        assertEquals(Color.red(expected), Color.red(actual), 3);
        assertEquals(Color.green(expected), Color.green(actual), 3);
        assertEquals(Color.blue(expected), Color.blue(actual), 3);
    }

    private static void cancel(View tool) {
        tool.findViewById(R.id.tool_cancel).performClick();
    }
}
