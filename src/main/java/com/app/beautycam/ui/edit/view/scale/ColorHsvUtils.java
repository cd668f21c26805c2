/*
 * Static helpers that read or replace one HSV component of an ARGB color. Hue is scaled to 0..1,
 * and saturation and value are inverted so that 0 means full and 1 means none.
 */
package com.app.beautycam.ui.edit.view.scale;

import android.graphics.Color;

public class ColorHsvUtils {

    public static float getColorHue(int color) {
        float[] hsvColor = new float[3];
        Color.colorToHSV(color, hsvColor);
        return hsvColor[0] / 360f;
    }

    public static float getColorSaturation(int color) {
        float[] hsvColor = new float[3];
        Color.colorToHSV(color, hsvColor);
        return 1f - hsvColor[1];
    }

    public static float getColorValue(int color) {
        float[] hsvColor = new float[3];
        Color.colorToHSV(color, hsvColor);
        return 1f - hsvColor[2];
    }

    public static int setColorHue(int color, float value) {
        value = value * 360;
        return setColorHsvPoint(color, 0, value);
    }

    public static int setColorSaturation(int color, float value) {
        value = 1f - value;
        return setColorHsvPoint(color, 1, value);
    }

    public static int setColorValue(int color, float value) {
        value = 1f - value;
        return setColorHsvPoint(color, 2, value);
    }

    /**
     * point indexes the HSV array: 0 is hue in degrees, 1 is saturation, 2 is value.
     * HSVToColor(float[]) returns an opaque color, so the input alpha is dropped.
     */
    public static int setColorHsvPoint(int color, int point, float value) {
        float[] hsvColor = new float[3];
        Color.colorToHSV(color, hsvColor);
        hsvColor[point] = value;
        return Color.HSVToColor(hsvColor);
    }
}
