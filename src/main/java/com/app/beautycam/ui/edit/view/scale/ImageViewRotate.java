package com.app.beautycam.ui.edit.view.scale;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.app.beautycam.ui.edit.EditActivity;
import com.app.beautycam.ui.edit.view.scale.text.TextEditActivity;
import com.app.beautycam.ui.edit.view.scale.text.TextModel;
import com.app.beautycam.ui.edit.view.size.SvgDrawable;
import com.app.beautycam.ui.edit.view.stickers.SvgHash;
import com.app.beautycam.utils.Utils;
import com.caverock.androidsvg.SVG;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The sticker and text canvas: shows the picture fitted in the view with the placed items on top.
 * Items live in picture pixels. A touch selects the topmost item under the finger (or clears the
 * selection); dragging moves it, a pinch scales it and two fingers turning rotate it, all about
 * its middle. A tap on the already selected text opens it in the text editor. The selected item
 * gets an outline, and the listener hears whether one is selected.
 */
public class ImageViewRotate extends ImageView {

    /**
     * A new item's longer side, as a share of the picture's shorter side.
     */
    private static final float ITEM_SIZE = 0.4f;

    /**
     * How far a duplicate sits from its original, as a share of the picture's shorter side.
     */
    private static final float DUPLICATE_OFFSET = 0.05f;

    private final List<Controller> controllers = new ArrayList<Controller>();

    private Controller selected;

    /**
     * The text item last opened in the editor; editTextSticker updates it.
     */
    private Controller editing;

    private boolean isSelectedOnDown;

    private ScaleViewFragment enableListener;

    private boolean gridVisible;

    private ExecutorService executorService;

    private final Paint paintBorder = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint paintGrid = new Paint();

    private final Matrix pictureToScreen = new Matrix();

    private final RectF pictureRect = new RectF();

    private RotateController rotateController;

    public ImageViewRotate(Context context) {
        super(context);
        init();
    }

    public ImageViewRotate(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageViewRotate(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setScaleType(ScaleType.FIT_CENTER);
        paintBorder.setStyle(Paint.Style.STROKE);
        paintBorder.setColor(Color.WHITE);
        paintBorder.setStrokeWidth(Utils.dpToPx(2, getContext()));
        paintBorder.setShadowLayer(Utils.dpToPx(1, getContext()), 0, 0, Color.BLACK);
        // Alpha 102 of 255 is 40% opacity, as in the straighten tool's grid.
        paintGrid.setColor(Color.argb(102, 255, 255, 255));
        paintGrid.setStyle(Paint.Style.STROKE);
        paintGrid.setStrokeWidth(1);
        rotateController = new RotateController(getContext()) {
            @Override
            public boolean onDown(MotionEvent e) {
                Controller previous = selected;
                float[] point = toPicture(e.getX(), e.getY());
                Controller hit = null;
                for (int i = controllers.size() - 1; i >= 0 && hit == null; i--) {
                    if (controllers.get(i).contains(point[0], point[1])) {
                        hit = controllers.get(i);
                    }
                }
                isSelectedOnDown = hit != null && hit == previous;
                select(hit);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (isSelectedOnDown && selected.getItem() instanceof TextControllerItem) {
                    editing = selected;
                    TextEditActivity.show(selected.getActivity(), (TextControllerItem) selected.getItem());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (selected != null) {
                    float[] vector = {-distanceX, -distanceY};
                    getScreenToPicture().mapVectors(vector);
                    selected.translate(vector[0], vector[1]);
                }
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (selected != null) {
                    selected.scale(detector.getScaleFactor());
                }
                return true;
            }

            @Override
            public void onRotation(double radians, Point center, Point touch) {
                if (selected != null) {
                    selected.rotate((float) Math.toDegrees(radians));
                }
            }
        };
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        rotateController.onTouchEvent(event);
        // Always consumes touches so the controller sees whole gestures.
        return true;
    }

    /**
     * Loads the sticker at assetPath (an SVG, or a PNG when the name ends in "png") on
     * executorService, or on this view's own thread when it is null, then places it in the middle
     * of the picture and selects it. A sticker that fails to load is left out.
     */
    public void addControllerAsynch(final String assetPath, final int color, ExecutorService executorService) {
        if (executorService == null) {
            if (this.executorService == null) {
                this.executorService = Executors.newSingleThreadExecutor();
            }
            executorService = this.executorService;
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                final Drawable drawable = loadSticker(assetPath);
                if (drawable == null) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Controller controller = new Controller(getActivity());
                        controller.setView(ImageViewRotate.this);
                        controller.setItem(new SvgControllerItem(assetPath, color, drawable));
                        addController(controller);
                        moveControllerToCenter(controller);
                    }
                });
            }
        });
    }

    private Drawable loadSticker(String assetPath) {
        InputStream stream = null;
        try {
            if (assetPath.endsWith("png")) {
                stream = getContext().getAssets().open(assetPath);
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                return bitmap == null ? null : new BitmapDrawable(getResources(), bitmap);
            }
            // Parsed pictures are shared through SvgHash, which the scale tool clears on closing.
            PictureDrawable cached = SvgHash.getInstance().getMap().get(assetPath);
            if (cached != null) {
                return cached;
            }
            SVG svg = SVG.getFromAsset(getContext().getAssets(), assetPath);
            float width = svg.getDocumentWidth();
            float height = svg.getDocumentHeight();
            if ((width <= 0 || height <= 0) && svg.getDocumentViewBox() != null) {
                width = svg.getDocumentViewBox().width();
                height = svg.getDocumentViewBox().height();
            }
            Picture picture = width > 0 && height > 0 ? svg.renderToPicture((int) width, (int) height) : svg.renderToPicture();
            SvgDrawable drawable = new SvgDrawable(picture, picture.getWidth(), picture.getHeight());
            SvgHash.getInstance().getMap().put(assetPath, drawable);
            return drawable;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The loading thread this view started ends with the view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (executorService != null) {
            executorService.shutdown();
            executorService = null;
        }
    }

    private EditActivity getActivity() {
        return getContext() instanceof EditActivity ? (EditActivity) getContext() : null;
    }

    /**
     * Adds the item on top of the others and selects it.
     */
    public void addController(Controller controller) {
        controllers.add(controller);
        select(controller);
    }

    /**
     * Sizes the item to ITEM_SIZE of the picture and puts its middle on the picture's middle.
     */
    public void moveControllerToCenter(Controller controller) {
        Drawable picture = getDrawable();
        if (picture == null) {
            return;
        }
        float pictureWidth = picture.getIntrinsicWidth();
        float pictureHeight = picture.getIntrinsicHeight();
        ControllerItem item = controller.getItem();
        float scale = ITEM_SIZE * Math.min(pictureWidth, pictureHeight) / Math.max(item.getWidth(), item.getHeight());
        Matrix matrix = controller.getMatrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((pictureWidth - item.getWidth() * scale) / 2, (pictureHeight - item.getHeight() * scale) / 2);
        invalidate();
    }

    public List<Controller> getControllers() {
        return controllers;
    }

    /**
     * Shows an edited text on the text item it was opened from. When that item is gone, the text
     * is added as a new item.
     */
    public void editTextSticker(TextModel model) {
        if (editing != null && controllers.contains(editing) && editing.getItem() instanceof TextControllerItem) {
            ((TextControllerItem) editing.getItem()).setTextModel(model);
            select(editing);
        } else {
            Controller controller = new Controller(getActivity());
            controller.setView(this);
            controller.setItem(new TextControllerItem(model, getActivity(), this));
            addController(controller);
            moveControllerToCenter(controller);
        }
        editing = null;
    }

    public void setEnableListener(ScaleViewFragment enableListener) {
        this.enableListener = enableListener;
    }

    /**
     * Adds a copy of the selected item a little below and right of it, and selects the copy.
     */
    public void duplicateSelectedSvg() {
        if (selected == null) {
            return;
        }
        Controller copy = new Controller(selected.getActivity());
        copy.setView(this);
        copy.setItem(selected.getItem().copy());
        copy.getMatrix().set(selected.getMatrix());
        Drawable picture = getDrawable();
        if (picture != null) {
            float offset = DUPLICATE_OFFSET * Math.min(picture.getIntrinsicWidth(), picture.getIntrinsicHeight());
            copy.getMatrix().postTranslate(offset, offset);
        }
        addController(copy);
    }

    /**
     * Mirrors the selected item across its own vertical middle line, animated. A flip still
     * running is finished first.
     */
    public void alignSelectedSvg() {
        final Controller controller = selected;
        if (controller == null) {
            return;
        }
        Animation running = getAnimation();
        if (running instanceof AnimationScale && !running.hasEnded()) {
            running.cancel();
        }
        startAnimation(new AnimationScale() {
            @Override
            public void onScale(float scale) {
                controller.mirror(scale);
            }
        });
    }

    public void removeSelectedSvg() {
        if (selected != null) {
            controllers.remove(selected);
            select(null);
        }
    }

    public void setGridVisible(boolean gridVisible) {
        this.gridVisible = gridVisible;
        invalidate();
    }

    public boolean getGridVisible() {
        return gridVisible;
    }

    /**
     * Back from the sticker shop or the text editor: redraws and tells the listener the selection
     * again.
     */
    public void onResume() {
        notifySelection();
        invalidate();
    }

    private void select(Controller controller) {
        selected = controller;
        notifySelection();
        invalidate();
    }

    private void notifySelection() {
        if (enableListener != null) {
            enableListener.onImageBorderSelected(selected != null);
        }
    }

    private float[] toPicture(float x, float y) {
        float[] point = {x, y};
        getScreenToPicture().mapPoints(point);
        return point;
    }

    private Matrix getScreenToPicture() {
        updatePictureToScreen();
        Matrix screenToPicture = new Matrix();
        pictureToScreen.invert(screenToPicture);
        return screenToPicture;
    }

    /**
     * ImageView draws its drawable through the image matrix, inside the padding.
     */
    private void updatePictureToScreen() {
        pictureToScreen.set(getImageMatrix());
        pictureToScreen.postTranslate(getPaddingLeft(), getPaddingTop());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Drawable picture = getDrawable();
        if (picture == null) {
            return;
        }
        updatePictureToScreen();
        pictureRect.set(0, 0, picture.getIntrinsicWidth(), picture.getIntrinsicHeight());
        pictureToScreen.mapRect(pictureRect);
        canvas.save();
        canvas.clipRect(pictureRect);
        canvas.concat(pictureToScreen);
        for (Controller controller : controllers) {
            controller.getItem().draw(canvas);
        }
        canvas.restore();
        if (gridVisible) {
            for (int i = 1; i < 3; i++) {
                float x = pictureRect.left + pictureRect.width() * i / 3;
                float y = pictureRect.top + pictureRect.height() * i / 3;
                canvas.drawLine(x, pictureRect.top, x, pictureRect.bottom, paintGrid);
                canvas.drawLine(pictureRect.left, y, pictureRect.right, y, paintGrid);
            }
        }
        if (selected != null) {
            selected.drawBorder(canvas, pictureToScreen, paintBorder);
        }
    }
}
