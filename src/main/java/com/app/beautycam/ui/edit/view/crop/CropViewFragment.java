/*
 * A full-screen crop panel placed over the edit activity's center view, with a CropViewCustom,
 * five aspect-ratio buttons, an apply button and a cancel button. On creation it inflates its
 * layout, wires the clicks and runs an opening animation that insets the crop view. Clicks are
 * ignored until that animation ends. show must run first, because it stores the activity that
 * closing, applying and bitmap loading all use. Applying crops the image, hands the result to the
 * activity and plays the closing animation. On its last frame, onCancel removes the panel and
 * restores the activity's buttons. The isClickable flag is shared between these steps to block
 * clicks during animations and cropping.
 */
package com.app.beautycam.ui.edit.view.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.app.beautycam.ui.edit.EditActivity;
import com.app.beautycam.ui.edit.view.filter.applay.IBitmapLoadListener;
import com.app.beautycam.ui.edit.view.stickers.SvgHash;
import com.app.beautycam.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import huhu.cat.meo.R;

public class CropViewFragment extends FrameLayout implements View.OnClickListener, IBitmapLoadListener {
    // region ================= Variables

    private CropViewCustom cropView;

    private View subPanelView;
    private View toolbarView;
    private View cancelView;
    private View applayView;
    private View proportionFree;
    private View proportion1;
    private View proportion2;
    private View proportion3;
    private View proportion4;

    private ImageView proportionImageFree;
    private ImageView proportionImage1;
    private ImageView proportionImage2;
    private ImageView proportionImage3;
    private ImageView proportionImage4;

    /**
     * Set false while an animation or a crop is running, which makes onClick return early. The
     * back key in dispatchKeyEvent does not check it.
     */
    private boolean isClickable = true;

    /**
     * Null until show or setActivity runs. onCancel, onApplay and onBitmapLoadedComplete all use
     * it.
     */
    private EditActivity activity;

    // endregion

    // region ================= Override Methods

    public CropViewFragment( Context context, AttributeSet attrs, int defStyleAttr ) {
        super( context, attrs, defStyleAttr );
        init();
    }

    public CropViewFragment( Context context, AttributeSet attrs ) {
        super( context, attrs );
        init();
    }

    public CropViewFragment( Context context ) {
        super( context );
        init();
    }

    @Override
    public boolean dispatchKeyEvent( KeyEvent event ) {
        // Back is handled only on key down, so one press closes once. Other keys go to the
        // superclass dispatch, which passes them on to child views.
        if ( event.getAction() == KeyEvent.ACTION_DOWN ) {
            if ( event.getKeyCode() == KeyEvent.KEYCODE_BACK ) {
                close();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick( View v ) {
        if ( !isClickable ) return;

        if ( applayView == v ) {
            onApplay();
        }
        if ( cancelView == v ) {
            close();
        }
        // Each ratio button first resets all five icons to the unselected look, then marks its
        // own. The ratios are: free 0, 1, 0.75 (3/4), 1.3333334 (4/3) and 1.7777778 (16/9).
        if ( proportionFree == v ) {
            deselectAllProportions();
            setProportion( 0 );
            proportionImageFree.setImageResource( R.attr.panelMenuListWidth );
        }
        if ( proportion1 == v ) {
            deselectAllProportions();
            setProportion( 1 );
            proportionImage1.setImageResource( R.attr.paddingBottomNoButtons );
        }
        if ( proportion2 == v ) {
            deselectAllProportions();
            setProportion( 0.75f );
            proportionImage2.setImageResource( R.attr.paddingStart );
        }
        if ( proportion3 == v ) {
            deselectAllProportions();
            setProportion( 1.3333334f );
            proportionImage3.setImageResource( R.attr.panelBackground );
        }
        if ( proportion4 == v ) {
            deselectAllProportions();
            setProportion( 1.7777778f );
            proportionImage4.setImageResource( R.attr.panelBackground );
        }
    }

    @Override
    public boolean onTouchEvent( MotionEvent event ) {
        // do not allow the touches get to next views.
        return true;
    }

    // endregion

    // region ================= Private Methods

    private void init() {
        // The layout and ids come from com.app.camlycore.R. The casts below require those ids to
        // be a CropViewCustom and ImageViews.
        LayoutInflater.from( getContext() ).inflate( com.app.camlycore.R.layout.view_edit_crop, this );
        cropView = (CropViewCustom) findViewById( com.app.camlycore.R.id.cropView );
        subPanelView = findViewById( com.app.camlycore.R.id.toolbar_subpanel );
        toolbarView = findViewById( com.app.camlycore.R.id.toolbar );
        cancelView = findViewById( com.app.camlycore.R.id.tool_cancel );
        applayView = findViewById( com.app.camlycore.R.id.tool_applay );

        proportionFree = findViewById( com.app.camlycore.R.id.proportion_free );
        proportion1 = findViewById( com.app.camlycore.R.id.proportion_1 );
        proportion2 = findViewById( com.app.camlycore.R.id.proportion_2 );
        proportion3 = findViewById( com.app.camlycore.R.id.proportion_3 );
        proportion4 = findViewById( com.app.camlycore.R.id.proportion_4 );

        proportionImageFree = (ImageView) findViewById( com.app.camlycore.R.id.proportion_image_free );
        proportionImage1 = (ImageView) findViewById( com.app.camlycore.R.id.proportion_image_1 );
        proportionImage2 = (ImageView) findViewById( com.app.camlycore.R.id.proportion_image_2 );
        proportionImage3 = (ImageView) findViewById( com.app.camlycore.R.id.proportion_image_3 );
        proportionImage4 = (ImageView) findViewById( com.app.camlycore.R.id.proportion_image_4 );

        proportionFree.setOnClickListener( this );
        proportion1.setOnClickListener( this );
        proportion2.setOnClickListener( this );
        proportion3.setOnClickListener( this );
        proportion4.setOnClickListener( this );
        applayView.setOnClickListener( this );
        cancelView.setOnClickListener( this );

        // The panel starts in free-ratio mode (0).
        cropView.setProportion( 0 );
        toolbarView.startAnimation( AnimationUtils.loadAnimation( getContext(), R.color.abc_search_url_text_selected ) );
        animateScaleDown();
    }

    /**
     * Order matters here. The ratio must be set before resetPoints and scaleInitialCrop rebuild
     * the frame, and invalidate then redraws the overlay with the new rectangle.
     */
    private void setProportion( float x ) {
        cropView.setProportion( x );
        cropView.resetPoints();
        cropView.scaleInitialCrop();
        cropView.invalidate();
    }

    private void deselectAllProportions() {
        proportionImageFree.setImageResource( R.attr.panelMenuListTheme );
        proportionImage1.setImageResource( R.attr.overlapAnchor );
        proportionImage2.setImageResource( R.attr.paddingEnd );
        proportionImage3.setImageResource( R.attr.paddingTopNoTitle );
        proportionImage4.setImageResource( R.attr.paddingTopNoTitle );
    }

    /**
     * The animation runs on cancelView, but only its timing is used. applyTransformation never
     * touches t, and it changes cropView's margin and padding instead.
     */
    private void animateScaleDown() {
        isClickable = false;
        AnimationCrop animation = new AnimationCrop() {
            @Override
            protected void applyTransformation( float interpolatedTime, Transformation t ) {
                super.applyTransformation( interpolatedTime, t );
                // Relies on the last frame reporting exactly 1 in order to re-enable clicks.
                if ( interpolatedTime == 1 ) {
                    isClickable = true;
                }
            }
        };
        cancelView.startAnimation( animation );
    }

    /**
     * The overlay is hidden first, so it isn't drawn while the image grows back. The time is
     * reversed with 1 - t, so at t = 0.25 the padding is 0.75 of the 20dp maximum, and it reaches
     * zero at the end.
     */
    private void animateScaleUp() {
        cropView.setCropVisible( false );
        toolbarView.startAnimation( AnimationUtils.loadAnimation( getContext(), R.color.abc_primary_text_material_light ) );
        isClickable = false;
        AnimationCrop animation = new AnimationCrop() {
            @Override
            protected void applyTransformation( float interpolatedTime, Transformation t ) {
                super.applyTransformation( 1 - interpolatedTime, t );
                if ( interpolatedTime == 1 ) {
                    isClickable = true;
                    // Clicks are re-enabled and then the panel is removed on the same final frame.
                    onCancel();
                }
            }
        };
        cancelView.startAnimation( animation );
    }

    private void onCancel() {
        // Removal and drawable clearing happen only when the parent is a ViewGroup. The activity
        // calls below run either way.
        if ( getParent() instanceof ViewGroup ) {
            cropView.setImageDrawable( null );
            ( (ViewGroup) getParent() ).removeView( this );
        }
        activity.setBackAndShareVisibility(View.VISIBLE);
        activity.hideWater();
    }

    /**
     * On success, clicks stay blocked until the closing animation finishes. On any error, clicks
     * are re-enabled, the image loader's memory cache and the SvgHash map are cleared and GC is
     * requested, and the panel stays open so the user can retry.
     */
    private void onApplay() {
        isClickable = false;
        try {
            // The cropped bitmap becomes both the crop view's image and the activity's bitmap.
            Bitmap bmpCropped = cropView.applay();
            cropView.setImageBitmap( bmpCropped );
            cropView.resetPoints();
            activity.setBitmap( bmpCropped );
            animateScaleUp();
        } catch ( OutOfMemoryError ex ) {
            isClickable = true;
            ImageLoader.getInstance().clearMemoryCache();
            SvgHash.getInstance().getMap().clear();
            System.gc();
        } catch ( Throwable ex ) {
            isClickable = true;
            ex.printStackTrace();
            ImageLoader.getInstance().clearMemoryCache();
            SvgHash.getInstance().getMap().clear();
            System.gc();
        }
    }

    /**
     * Both back and cancel close through the reverse animation, so removal always happens in
     * onCancel.
     */
    private void close() {
        animateScaleUp();
    }

    // endregion

    // region ================= Public Methods

    public void setBitmap( Bitmap bmp ) {
        // A null bitmap is ignored and the current image is kept.
        if ( bmp != null ) {
            cropView.setImageBitmap( bmp );
        }
    }

    /**
     * The activity is stored before anything uses it. Focus is requested so dispatchKeyEvent
     * receives the back key. If there is no bitmap yet, showWater is called, and
     * onBitmapLoadedComplete later supplies the bitmap and calls hideWater.
     */
    public void show( EditActivity activity ) {
        this.setActivity( activity );
        setBitmap( activity.getBitmap() );
        activity.getCenterView().addView( this );
        activity.setBackAndShareVisibility(View.GONE);
        setFocusable( true );
        setFocusableInTouchMode( true );
        requestFocus();
        if ( activity.getBitmap() == null ) activity.showWater();
    }

    public void setActivity( EditActivity activity ) {
        this.activity = activity;
    }

    @Override
    public void onBitmapLoadedComplete() {
        setBitmap( activity.getBitmap() );
        activity.hideWater();
    }

    // endregion

    // region ================= Inner and Anonymous Classes

    private class AnimationCrop extends Animation {
        /**
         * Duration in milliseconds for both the opening and closing animations.
         */
        private static final int ANIMATION_DURATION = 125;
        /**
         * Both limits are read from resources once, when each animation is constructed: 20dp
         * converted to pixels, and the subpanel height.
         */
        float paddingMax = Utils.dpToPx( 20, getContext() );
        float marginBottom = (int) getContext().getResources().getDimensionPixelSize( com.app.camlycore.R.dimen.edit_subpanel_height );

        public AnimationCrop() {
            setDuration( ANIMATION_DURATION );
        }

        @Override
        protected void applyTransformation( float interpolatedTime, Transformation t ) {
            // Scales the limits by the time. At t = 0.5 with a 100px subpanel height and 60px
            // padding, the margin is 50 and each padding is 30. The layout params object is
            // changed in place.
            LayoutParams layoutParams = (LayoutParams) cropView.getLayoutParams();
            layoutParams.bottomMargin = (int) ( marginBottom * interpolatedTime );
            int p = (int) ( paddingMax * interpolatedTime );
            cropView.setPadding( p, p, p, p );
            cropView.postInvalidate();
        }
    }

    // endregion
}
