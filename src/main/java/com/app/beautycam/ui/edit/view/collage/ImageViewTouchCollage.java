/*
 * A collage cell that shows one user-chosen photo inside a border with rounded corners. A tap on
 * the placeholder or a confirmed single tap on the image opens a dialog offering gallery or
 * camera. The result comes back through the activity's result listeners, which this view joins
 * only while attached. It is turned into a file path and loaded asynchronously into the zoomable
 * image view. Border insets, corner radius and colour are applied twice: by re-laying out the
 * image view in onLayout, and by clipping and masking in dispatchDraw.
 */
package com.app.beautycam.ui.edit.view.collage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.app.beautycam.BaseApplication;
import com.app.beautycam.service.errors.HandledException;
import com.app.beautycam.ui.edit.EditActivity;
import com.app.beautycam.utils.Utils;
import com.app.beautycam.utils.view.ImageViewAwareCenter;
import com.app.beautycam.utils.view.WaiterDrawable;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import huhu.cat.meo.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;

public class ImageViewTouchCollage extends FrameLayout implements EditActivity.OnActivityResultListener, View.OnLongClickListener, View.OnClickListener, ImageViewTouch.OnSigleTapConfirmed {

    protected DisplayImageOptions displayOptions;
    private View imageChoice;
    private ImageViewTouch imageView;
    /**
     * Corner radius in pixels; it is truncated to an int when drawn.
     */
    private double corners;
    private int color = Color.WHITE;
    /**
     * Absolute inner rectangle in this view's coordinates, rebuilt from paddingsRect whenever the
     * size may have changed.
     */
    private Rect paddings = new Rect();
    /**
     * Raw insets from each edge as given to setBorder, kept so they can be reapplied on every
     * layout.
     */
    private Rect paddingsRect = new Rect();
    /**
     * Each cell draws its own request codes, so when several cells are registered on the same
     * activity a result is handled only by the cell whose code matches.
     */
    private int requestCaptureImage;
    private int requestPickImage;
    /**
     * Camera output URI. It is also copied to global storage under "photoUriTemp" so that it can
     * still be found when the result arrives and this field is null.
     */
    private Uri photoUriTemp;

    public ImageViewTouchCollage(final Context context) {
        super(context, null);
        Drawable waiter = getResources().getDrawable(R.attr.defaultQueryHint);
        WaiterDrawable waiterDrawable = new WaiterDrawable(waiter, getResources().getDrawable(com.app.camlycore.R.drawable.edit_waiter_bg));
        // considerExifParams lets the loader apply the photo's EXIF orientation. The waiter
        // drawable is shown until the bitmap arrives.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).extraForDownloader("initialLoadCollage").showImageOnLoading(waiterDrawable).considerExifParams(true);
        displayOptions = builder.build();

        requestCaptureImage = Utils.randomInt(65000);
        requestPickImage = Utils.randomInt(65000);

        LayoutInflater.from(getContext()).inflate(com.app.camlycore.R.layout.view_edit_collage_item, this);
        imageChoice = findViewById(com.app.camlycore.R.id.select_image);
        imageView = (ImageViewTouch) findViewById(com.app.camlycore.R.id.touch_image);
        // Fits the picture to the cell at any size, so the collage rendered at the output size fills its cells.
        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        imageView.setDoubleTapEnabled(false);
        imageChoice.setOnClickListener(this);
        imageView.setOnSingleTapConfirmedListener(this);

    }

    private void choiceImage() {
        // The order of the items matters: index 0 starts the gallery pick and index 1 starts the
        // camera, as checked in onClick below.
        final CharSequence[] items = {getContext().getString(R.id.default_activity_button), getContext().getString(R.id.decor_content_parent)};

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.id.dimensions);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    try {
                        Utils.pickImage(requestPickImage, getActivity());
                    } catch (Throwable e) {
                        e.printStackTrace();
                        // The toast is wrapped in its own try so that a failure there also stays
                        // inside the dialog callback.
                        try {
                            Toast.makeText(getContext(), R.id.spread, Toast.LENGTH_SHORT).show();
                        } catch (Throwable ignore) {
                            ignore.printStackTrace();
                        }
                    }
                }
                if (item == 1) {
                    try {
                        photoUriTemp = Utils.captureImage(requestCaptureImage, getActivity());
                        if (photoUriTemp != null) {
                            BaseApplication.getInstance().getGlobalStorage().put("photoUriTemp", photoUriTemp);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        try {
                            Toast.makeText(getContext(), R.id.spread, Toast.LENGTH_SHORT).show();
                        } catch (Throwable ignore) {
                            ignore.printStackTrace();
                        }
                    }
                }
            }
        });
        builder.show();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are clipped to the inner rectangle. Then everything outside a rounded rectangle
        // of the same bounds is painted with the border colour, which INVERSE_EVEN_ODD selects.
        // Because the clip is still active, only the four corner wedges inside paddings are
        // painted. Example: paddings (10,10,190,190) with corners 12 leaves the image visible
        // within a 12px-radius rounded square. restore removes the clip.
        canvas.save();
        canvas.clipRect(paddings);
        super.dispatchDraw(canvas);
        int radius = (int) corners;
        Path path = new Path();
        path.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        path.addRoundRect(new RectF(paddings), radius, radius, Path.Direction.CCW);
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    public EditActivity getActivity() {
        // The cast throws ClassCastException unless the view was created with an EditActivity
        // context.
        return (EditActivity) getContext();
    }

    /**
     * Becomes true as soon as onUrlSelected or setBitmap hides the placeholder, even if the
     * asynchronous load has not finished or later fails.
     */
    public boolean isImageLoaded() {
        return imageChoice.getVisibility() != View.VISIBLE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The two checks are independent. Results with any other code, or without RESULT_OK, are
        // ignored.
        if (requestCode == requestCaptureImage && resultCode == Activity.RESULT_OK) {
            onUriSelectedFromCamera(data);
        }
        if (requestCode == requestPickImage && resultCode == Activity.RESULT_OK) {
            onUriSelected(data);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Registration here and removal in onDetachedFromWindow mean that only attached cells
        // receive activity results.
        getActivity().addOnActivityResult(this);
        super.onAttachedToWindow();

    }

    @Override
    public void onClick(View view) {
        choiceImage();
    }

    @Override
    protected void onDetachedFromWindow() {
        getActivity().removeOnActivityResult(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Exceptions from the base drawing are printed and swallowed, so drawing continues without
        // them.
        try {
            super.onDraw(canvas);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // This runs before the base layout so that paddings and the image margins use the current
        // size. setBorder skips the margins while the size is still zero.
        updateBorder();
        super.onLayout(changed, l, t, r, b);
        // The image view is placed directly at its margin bounds for the current width and height,
        // overriding where the base layout put it.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        int left = lp.leftMargin;
        int top = lp.topMargin;
        int right = getWidth() - lp.rightMargin;
        int bottom = getHeight() - lp.bottomMargin;
        imageView.layout(left, top, right, bottom);
    }

    @Override
    public boolean onLongClick(View view) {
        choiceImage();
        return true;
    }

    @Override
    public void onSigleTapConfirmed(MotionEvent e) {
        choiceImage();
    }

    /**
     * Handles a gallery result. A null intent or a null data URI shows a toast; an empty resolved
     * path is ignored by onUrlSelected.
     */
    private void onUriSelected(final Intent data) {
        Uri uri = null;
        if (data != null) {
            uri = data.getData();
        }
        if (uri != null) {
            String url = Utils.getPathFromURI(getActivity(), uri);
            onUrlSelected(url);
        } else {
            Toast.makeText(getContext(), R.id.customPanel, Toast.LENGTH_SHORT).show();
        }
    }

    private void onUriSelectedFromCamera(final Intent data) {

        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("data", "" + data);
        params.put("photoUri", "" + photoUriTemp);
        if (data != null) {
            params.put("data_uri", "" + data.getData());
            params.put("data_path", "" + Utils.getPathFromURI(getContext(), data.getData()));

            Bundle extras = data.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    params.put(key, "" + extras.get(key));
                }
            }
        }
        // Falls back to the URI kept in global storage when the field is null.
        if (photoUriTemp == null) {
            photoUriTemp = (Uri) BaseApplication.getInstance().getGlobalStorage().get("photoUriTemp");
        }
        Uri uri = null;
        if (data != null) {
            uri = data.getData();
        }
        if (uri == null && photoUriTemp != null) {

            String url = photoUriTemp.toString().replaceAll("file://", "");
            onUrlSelected(url);

            Utils.copyImageToGalleryAsync(url, getContext());
        } else if (uri != null) {

            // With a data URI, the file is copied to a new temp file named after the current time.
            // Only if the copy succeeds is the original entry deleted through the content resolver
            // and the copy used. If the delete throws, the original path is kept.
            String url = Utils.getPathFromURI(getActivity(), uri);
            String urlNew = Utils.getOutputMediaFileHash("temp" + System.currentTimeMillis(), getActivity()).getAbsolutePath();
            boolean isCopied = Utils.copy(url, urlNew);
            if (isCopied) {
                try {
                    ContentResolver cr = getActivity().getContentResolver();
                    cr.delete(uri, null, null);
                    url = urlNew;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            onUrlSelected(url);

            Utils.copyImageToGalleryAsync(url, getContext());

        } else {
            Toast.makeText(getContext(), R.id.com_facebook_tooltip_bubble_view_text_body, Toast.LENGTH_SHORT).show();
        }
    }

    private void onUrlSelected(final String url) {

        if (!TextUtils.isEmpty(url)) {
            String realUrl = url.startsWith("/") ? "file://" + url : url;
            ImageLoader.getInstance().displayImage(realUrl, new ImageViewAwareCenter(imageView), displayOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    // This view and its parent are invalidated both directly and through posted
                    // invalidation, so the collage redraws with the new bitmap.
                    invalidate();
                    postInvalidate();
                    if (getParent() instanceof View) {
                        ((View) getParent()).invalidate();
                        ((View) getParent()).postInvalidate();
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // Builds a diagnostic message from the URI, the target size, the fail reason
                    // and, if present, the cause's stack trace. It is logged as a handled
                    // exception together with the activity's data URL intent.
                    super.onLoadingFailed(imageUri, view, failReason);
                    ImageViewAwareCenter ivac = new ImageViewAwareCenter(imageView);
                    int pictureWidth = ivac.getWidth();
                    int pictureHeight = ivac.getHeight();
                    String msgbuf =
                            " " +
                                    "\nurl=\"" + imageUri + "\"" +
                                    "  " +
                                    "\nwidth=" + pictureWidth + " height=" + pictureHeight +
                                    " " +
                                    "\nfailReason=" + failReason;
                    if (failReason != null) {
                        msgbuf +=
                                " " +
                                        "\nfailReason.Type" + failReason.getType() +
                                        " " +
                                        "\nfailReason.Cause" + failReason.getCause();
                        try {
                            if (failReason.getCause() != null && failReason.getCause().getStackTrace() != null) {
                                msgbuf += " " +
                                        "\nfailReason.Cause=\n";

                                Writer writer = new StringWriter();
                                PrintWriter printWriter = new PrintWriter(writer);
                                failReason.getCause().printStackTrace(printWriter);
                                String s = writer.toString();

                                msgbuf += "\n" + s + "\n";
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    final String msg = msgbuf;
                    HandledException.logHandled(msg, ((EditActivity)getContext()).getDataUrlIntent());
                }
            });
            // The placeholder is hidden and the parent collage marked dirty at once, before the
            // asynchronous load reports success or failure.
            imageChoice.setVisibility(View.GONE);
            if (getParent() instanceof CollageView) {
                ((CollageView) getParent()).setDirty(true);
            }
        }
    }

    public void setBitmap(Bitmap i) {
        // A null bitmap shows the waiter drawable instead. In both cases the placeholder is
        // hidden, so isImageLoaded returns true.
        if (i == null) {
            Drawable waiter = getResources().getDrawable(R.attr.defaultQueryHint);
            WaiterDrawable waiterDrawable = new WaiterDrawable(waiter, getResources().getDrawable(com.app.camlycore.R.drawable.edit_waiter_bg));
            imageView.setImageDrawable(waiterDrawable);
        } else {
            imageView.setImageBitmap(i);
        }
        imageChoice.setVisibility(View.GONE);
    }

    public void setBorder(int l, int t, int r, int b) {
        paddingsRect.set(l, t, r, b);
        // The right and bottom insets are turned into absolute edges. Example: width 200 and r 10
        // give a right edge of 190.
        paddings.set(l, t, getWidth() - r, getHeight() - b);
        imageChoice.setPadding(l, t, r, b);
        int w = getWidth();
        int h = getHeight();
        // Before the first layout the size is zero, so the margins are left for onLayout to
        // compute through updateBorder.
        if (w > 0 && h > 0) {
            updateBorderMergins(l, t, r, b, w, h);
        }
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCorners(double corners) {
        this.corners = corners;
    }

    private void updateBorder() {
        setBorder(paddingsRect.left, paddingsRect.top, paddingsRect.right, paddingsRect.bottom);
    }

    /**
     * Sizes the image view to the cell's own aspect ratio, scaled just enough to cover the inner
     * rectangle and centred on it; dispatchDraw clips off the overflow. Example: w=200, h=100,
     * l=r=10, t=b=20 gives an inner area of 180x60 centred at (100,50). The rates are 0.9 and 0.6,
     * so rate is 0.9 and the box is 180x90. That yields top 5, bottom 5, left 10 and right 10.
     */
    private void updateBorderMergins(int l, int t, int r, int b, int w, int h) {

        float width = w - l - r;
        float height = h - t - b;
        float centerX = width / 2 + l;
        float centerY = height / 2 + t;

        float rateWidth = width / w;
        float rateHeight = height / h;
        float rate = Math.max(rateWidth, rateHeight);

        width = rate * w;
        height = rate * h;

        int top = (int) (centerY - height / 2);
        int bottom = (int) (h - (height / 2 + centerY));
        int left = (int) (centerX - width / 2);
        int right = (int) (w - (width / 2 + centerX));

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        lp.topMargin = top;
        lp.leftMargin = left;
        lp.rightMargin = right;
        lp.bottomMargin = bottom;
        imageView.setLayoutParams(lp);
    }

}
