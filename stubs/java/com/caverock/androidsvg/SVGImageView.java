/*
 * Replacement for androidsvg 1.2.1's SVGImageView (small working replacement; the build leaves
 * the library's copy out, the rest of androidsvg stays the served one). The app was built on a
 * fork that draws an SVG asset in a colour and reports each loaded drawable to a listener; this
 * is own code on the served SVG class.
 */
package com.caverock.androidsvg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.PictureDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class SVGImageView extends ImageView {

    public interface SvgLoadListener {
        void onSvgLoaded(PictureDrawable drawable, String assetName);
    }

    private SvgLoadListener svgLoadListener;

    public SVGImageView(Context context) {
        super(context);
    }

    public SVGImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSvgLoadListener(SvgLoadListener listener) {
        svgLoadListener = listener;
    }

    /** Shows the SVG asset (a path inside assets/) in its own colours. */
    public void setImageAsset(String assetName) {
        show(assetName, null);
    }

    /**
     * Shows the SVG asset with every drawn part painted in the colour, its shapes' own alpha kept.
     * The colour's alpha is how much of it covers the SVG's colours: 0 leaves them as they are.
     */
    public void setImageAsset(String assetName, int color) {
        show(assetName, new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
    }

    /** A file that can't be read or parsed is logged and leaves the view as it is. */
    private void show(String assetName, PorterDuffColorFilter colorFilter) {
        try {
            Picture svgPicture = SVG.getFromAsset(getContext().getAssets(), assetName).renderToPicture();
            Picture picture = svgPicture;
            if (colorFilter != null) {
                picture = new Picture();
                Canvas canvas = picture.beginRecording(svgPicture.getWidth(), svgPicture.getHeight());
                Paint paint = new Paint();
                paint.setColorFilter(colorFilter);
                canvas.saveLayer(null, paint);
                canvas.drawPicture(svgPicture);
                canvas.restore();
                picture.endRecording();
            }
            PictureDrawable drawable = new PictureDrawable(picture);
            setImageDrawable(drawable);
            if (svgLoadListener != null) {
                svgLoadListener.onSvgLoaded(drawable, assetName);
            }
        } catch (Exception e) {
            Log.w("SVGImageView", "Can't show SVG asset " + assetName, e);
        }
    }
}
