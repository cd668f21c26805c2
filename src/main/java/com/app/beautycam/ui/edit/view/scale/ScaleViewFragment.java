/*
 * Lets the user place, duplicate, align and delete stickers and text over the activity's current
 * bitmap, then draws them into a new bitmap. show attaches the view to the activity's center view,
 * hides back and share, takes focus and adds a grid toggle to the header. onCancel undoes each of
 * these steps. Toolbar clicks go through onClick, which is gated by isClickable, so once apply or
 * cancel starts no further click acts. The back key and the cancel button both open a confirmation
 * dialog instead of closing at once.
 */
package com.app.beautycam.ui.edit.view.scale;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.app.beautycam.ui.edit.EditActivity;
import com.app.beautycam.ui.edit.view.filter.applay.IBitmapLoadListener;
import com.app.beautycam.ui.edit.view.scale.text.TextEditActivity;
import com.app.beautycam.ui.edit.view.scale.text.TextModel;
import com.app.beautycam.ui.edit.view.stickers.StickersShopActivity;
import com.app.beautycam.ui.edit.view.stickers.SvgHash;
import com.app.beautycam.utils.view.Ressumed;
import com.app.camlycore.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ScaleViewFragment extends FrameLayout implements View.OnClickListener, Ressumed ,IBitmapLoadListener{

    private ImageView trashView, alignView, addView;
    private ImageViewRotate imageView;
    private View shopView,toolbarView,cancelView,applayView;
    private EditActivity activity;
    private Canvas canvas;
    private View textView;
    private ImageView gridView;

    private boolean gridVisible;

    /**
     * Cleared when apply or cancel begins and set back only when apply fails, so a second tap
     * cannot run the teardown twice.
     */
    private boolean isClickable = true;

    public ScaleViewFragment(Context context) {
        super(context);
        init();
    }

    public ScaleViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScaleViewFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void addSvgByName(String name, int color) {
        imageView.addControllerAsynch(name, color, null);
    }

    /**
     * Wraps the text model in a controller bound to the shared image view, registers it, centers
     * it and forces a redraw so it shows at once.
     */
    public void addTextSticker(TextModel model) {
        Controller controller = new Controller(activity);
        controller.setView(imageView);
        controller.setItem(new TextControllerItem(model, activity, imageView));
        imageView.addController(controller);
        imageView.moveControllerToCenter(controller);
        imageView.invalidate();
    }

    private void close() {
        showExitDialog();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key's ACTION_DOWN is consumed, and it opens the exit dialog. The matching
        // ACTION_UP and every other key fall through to the superclass. Key events only arrive
        // once show has given this view focus.
        boolean result = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                close();
                result = true;
            }
        }
        return result || super.dispatchKeyEvent(event);
    }

    public void editTextSticker(TextModel model) {
        imageView.editTextSticker(model);
    }


    /**
     * Inflates the layout into this frame, routes every toolbar button to this listener, starts
     * the toolbar's entry animation and registers this view with the image view. Each constructor
     * calls it, so these fields are set before any public method runs.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_edit_lights_scale, this);
        imageView = (ImageViewRotate) findViewById(R.id.sizeView);
        shopView = findViewById(R.id.shop);
        toolbarView = findViewById(R.id.toolbar);
        cancelView = findViewById(R.id.tool_cancel);
        applayView = findViewById(R.id.tool_applay);
        addView = (ImageView)findViewById(R.id.add);
        alignView = (ImageView)findViewById(R.id.align);
        trashView = (ImageView)findViewById(R.id.trash);
        textView = findViewById(R.id.text);
        applayView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        shopView.setOnClickListener(this);
        trashView.setOnClickListener(this);
        addView.setOnClickListener(this);
        alignView.setOnClickListener(this);
        textView.setOnClickListener(this);
        toolbarView.startAnimation(AnimationUtils.loadAnimation(getContext(),
                huhu.cat.meo.R.color.abc_search_url_text_selected));
        imageView.setEnableListener(this);
        imageView.invalidate();
    }

    /**
     * Hides the header logo and inflates the grid toggle into the header. onCancel shows the logo
     * again and removes the toggle, so the two must stay paired.
     */
    private void initGridSwitcher(EditActivity activity) {
        activity.getHeaderLayout().findViewById(R.id.logo).setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.view_edit_mask_grid, activity.getHeaderLayout());
        gridView = (ImageView)activity.getHeaderLayout().findViewById(R.id.grid_switcher);
        gridView.setOnClickListener(this);
    }


    /**
     * Builds the result on a mutable copy, so the activity's bitmap is left as it was if drawing
     * fails partway.
     */
    private void onApplay() {
        isClickable = false;
        try {
            // Falls back to the context when setActivity was never called.
            if (activity == null && getContext() instanceof EditActivity) {
                activity = (EditActivity) getContext();
            }

            final Bitmap bitmap = activity.getBitmap();
            Bitmap blob = bitmap.copy(bitmap.getConfig(), true);
            Canvas canvas = new Canvas(blob);
            // Controllers are drawn in list order, so later ones paint over earlier ones.
            for (Controller controller : imageView.getControllers()) {
                controller.getItem().draw(canvas);
            }

            activity.setBitmap(blob);
            onCancel();
        } catch (OutOfMemoryError e) {
            isClickable = true;
            ImageLoader.getInstance().clearMemoryCache();
            SvgHash.getInstance().getMap().clear();
            System.gc();
        } catch (Throwable t) {
            t.printStackTrace();
            isClickable = true;
            ImageLoader.getInstance().clearMemoryCache();
            SvgHash.getInstance().getMap().clear();
            System.gc();
        }
    }

    @Override
    public void onBitmapLoadedComplete() {
        // Shows the activity's current bitmap again once loading reports completion.
        setBitmap(activity.getBitmap());
    }

    /**
     * Releases the image drawable before detaching this view, then restores back, share and the
     * header logo, removes the grid toggle and empties the SVG cache. Runs after an apply or a
     * confirmed exit and leaves isClickable false.
     */
    private void onCancel() {
        isClickable = false;
        if (getParent() instanceof ViewGroup) {
            imageView.setImageDrawable(null);
            ((ViewGroup) getParent()).removeView(this);
        }
        activity.setBackAndShareVisibility(View.VISIBLE);
        activity.getHeaderLayout().findViewById(R.id.logo).setVisibility(VISIBLE);
        activity.getHeaderLayout().removeView(gridView);
        SvgHash.getInstance().getMap().clear();
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by identity. A click that arrives while isClickable is false is
        // ignored.
        if(isClickable) {
            if (applayView == v) {
                onApplay();
            }
            if (cancelView == v) {
                close();
            }
            if (shopView == v) {
                StickersShopActivity.show(activity);
            }
            if (addView == v) {
                imageView.duplicateSelectedSvg();
            }
            if (alignView == v) {
                imageView.alignSelectedSvg();
            }
            if (trashView == v) {
                imageView.removeSelectedSvg();
            }
            if (textView == v) {
                TextEditActivity.show(activity, null);
            }
            if (gridView == v) {
                // Flips the image view's grid flag, then reads it back to pick the toggle icon, so
                // the icon follows the actual state.
                imageView.setGridVisible(!imageView.getGridVisible());
                gridView.setImageResource(imageView.getGridVisible() ? huhu.cat.meo.R.attr.textAppearanceSmallPopupMenu : huhu.cat.meo.R.attr.textAppearanceSearchResultTitle);
            }
        }
    }

    /**
     * Switches the add, trash and align icons between two sets depending on whether an item is
     * selected.
     */
    public void onImageBorderSelected(boolean isSelected) {
        addView.setImageResource(isSelected ? huhu.cat.meo.R.attr.tint : huhu.cat.meo.R.attr.tintMode);
        trashView.setImageResource(isSelected ? huhu.cat.meo.R.attr.windowFixedWidthMajor : huhu.cat.meo.R.attr.windowFixedWidthMinor);
        alignView.setImageResource(isSelected ? huhu.cat.meo.R.attr.title : huhu.cat.meo.R.attr.titleMargin);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onResume() {
        imageView.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch so events never reach the views beneath this overlay.
        return true;
    }

    public void setActivity(EditActivity activity) {
        this.activity = activity;
    }

    public void setBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Order matters here. The activity must be set before its bitmap is read and before its header
     * is changed. Focus is requested after the view is attached, so that back key presses reach
     * dispatchKeyEvent.
     */
    public void show(EditActivity activity) {
        setActivity(activity);
        setBitmap(activity.getBitmap());
        activity.getCenterView().addView(this);
        activity.setBackAndShareVisibility(View.GONE);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        initGridSwitcher(activity);
    }

    /**
     * The dismiss-only listener keeps editing open. The other listener dismisses the dialog and
     * runs onCancel, which drops the edits without applying them.
     */
    private void showExitDialog() {
        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onCancel();
            }
        };
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(getContext());
        alertDialog.setTitle(huhu.cat.meo.R.id.none);
        alertDialog.setMessage(huhu.cat.meo.R.id.never_display);
        alertDialog.setNegativeButton(huhu.cat.meo.R.id.never, positiveListener);
        alertDialog.setNeutralButton(huhu.cat.meo.R.id.multiply, negativeListener);
        alertDialog.show();
    }
}
