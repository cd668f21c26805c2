/*
 * Builds a new mask for a numeric id. Ids 0 and unknown ids give the plain rectangle, 2 to 5 give
 * path shapes, and 1 and 6 to 9 give bitmap masks loaded from resources. If building throws
 * anything, memory caches are cleared, garbage collection is requested and the plain rectangle is
 * returned, so the caller always gets a usable MaskDrawable.
 */
package com.app.beautycam.ui.edit.view.mask;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.app.beautycam.ui.edit.view.stickers.SvgHash;
import com.nostra13.universalimageloader.core.ImageLoader;

import huhu.cat.meo.R;

public class MaskFactory {
    public MaskDrawable getMaskById(final int id, final Context context) {
        MaskDrawable maskDrawable;
        try {
            switch (id) {
                case 0:
                    maskDrawable = new MaskDrawable();
                    break;
                case 1:
                    maskDrawable = new MaskDrawableImage((BitmapDrawable) context.getResources().getDrawable(R.attr.textColorSearchUrl));
                    break;
                case 2:
                    maskDrawable = new MaskDrawable2();
                    break;
                case 3:
                    maskDrawable = new MaskDrawable3();
                    break;
                case 4:
                    maskDrawable = new MaskDrawable4();
                    break;
                case 5:
                    maskDrawable = new MaskDrawable5();
                    break;
                case 6:
                    maskDrawable = new MaskDrawableImage((BitmapDrawable) context.getResources().getDrawable(R.attr.theme));
                    break;
                case 7:
                    maskDrawable = new MaskDrawableImage((BitmapDrawable) context.getResources().getDrawable(R.attr.thickness));
                    break;
                case 8:
                    maskDrawable = new MaskDrawableImage((BitmapDrawable) context.getResources().getDrawable(R.attr.thumbTextPadding));
                    break;
                case 9:
                    maskDrawable = new MaskDrawableImage((BitmapDrawable) context.getResources().getDrawable(R.attr.textColorAlertDialogListItem));
                    break;
                default:
                    maskDrawable = new MaskDrawable();
                    break;
            }
        } catch (final Throwable throwable) {
            throwable.printStackTrace();

            // Frees cached images and the SvgHash map before retrying with the cheap default mask.
            ImageLoader.getInstance().clearMemoryCache();
            SvgHash.getInstance().getMap().clear();

            System.gc();

            maskDrawable = new MaskDrawable();
        }
        return maskDrawable;
    }
}
