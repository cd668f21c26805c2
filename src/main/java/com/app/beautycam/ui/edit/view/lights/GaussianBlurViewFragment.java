/*
 * Full-screen editing panel that hosts an ImageViewBlur together with apply, cancel, radial and
 * linear buttons. show attaches the panel to the activity's centre view, hides the back and share
 * controls and requests focus, so the back key reaches dispatchKeyEvent. A successful apply passes
 * the view's formatted bitmap to the activity. Cancel and the back key go through close, which
 * recycles the view first. Every exit ends in onCancel, which detaches the panel, may restore the
 * activity's undo bitmap and shows the back and share controls again. isClickable blocks further
 * clicks while an apply is in progress.
 */
package com.app.beautycam.ui.edit.view.lights;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.app.beautycam.ui.edit.EditActivity;
import com.app.beautycam.ui.edit.view.filter.applay.IBitmapLoadListener;
import com.app.beautycam.ui.edit.view.stickers.SvgHash;
import com.app.camlycore.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GaussianBlurViewFragment extends FrameLayout implements View.OnClickListener, IBitmapLoadListener {

	private View toolbarView;
	private View cancelView;
	private View applayView;

	private View radialView;
	private View linearView;


	/**
	 * Set through setActivity or show; onApplay, onCancel and onBitmapLoadedComplete all
	 * dereference it, so it must be set before they run.
	 */
	private EditActivity activity;
	private ImageViewBlur imageView;

	/**
	 * Cleared while an apply runs, and restored whenever the apply fails, so the user can try
	 * again.
	 */
	private boolean isClickable = true;


	public GaussianBlurViewFragment(Context context) {
		super(context);
		init();
	}

	public GaussianBlurViewFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GaussianBlurViewFragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Releases the view's resources before detaching, then takes the same exit path as a
	 * successful apply.
	 */
	private void close(){
		imageView.recycle();
		onCancel();
	}

	@Override public boolean dispatchKeyEvent(final KeyEvent event) {
		boolean handled = false;
		// Only the key-down of Back is consumed; its key-up and all other keys go to the default
		// handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK: {
					close();
					handled = true;
					break;
				}
			}
		}
		return handled || super.dispatchKeyEvent(event);
	}


	private float getValue(Matrix matrix, int whichValue) {
		final float[] mMatrixValues = new float[ 9 ];
		matrix.getValues(mMatrixValues);
		return mMatrixValues[ whichValue ];
	}

	private void init() {

		try {
			// Any failure while inflating or wiring the views is printed and swallowed, so later
			// calls may find these fields unset.
			LayoutInflater.from(getContext()).inflate(R.layout.view_edit_blur, this);

			imageView = (ImageViewBlur) findViewById(R.id.blurView);
			toolbarView = findViewById(R.id.toolbar);
			cancelView = findViewById(R.id.tool_cancel);
			applayView = findViewById(R.id.tool_applay);

			radialView = findViewById(R.id.radial);
			linearView = findViewById(R.id.linear);

			applayView.setOnClickListener(this);
			cancelView.setOnClickListener(this);

			radialView.setOnClickListener(this);
			linearView.setOnClickListener(this);

			toolbarView.startAnimation(AnimationUtils.loadAnimation(getContext(), huhu.cat.meo.R.color.abc_search_url_text_selected));
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}


	private void onApplay() {
		// Does nothing until the blur has finished loading in the view.
		if (imageView.isBlurLoaded()){
			isClickable = false;
			try {
				Bitmap bitmap = imageView.getBitmapFormated();
				if (bitmap != null && !bitmap.isRecycled()) {
					activity.setBitmap(bitmap);
					onCancel();
				} else {
					isClickable = true;
				}
			} catch (OutOfMemoryError oom) {
				isClickable = true;
				// On running out of memory, image and SVG caches are cleared and a collection is
				// requested, and clicks are re-enabled so apply can be retried.
				ImageLoader.getInstance().clearMemoryCache();
				SvgHash.getInstance().getMap().clear();
				System.gc();
			} catch (Throwable e) {
				isClickable = true;
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBitmapLoadedComplete() {
		setBitmap(activity.getBitmap());
	}


	private void onCancel() {

		// The view is torn down only while still attached, so a second call does not remove it
		// twice.
		if (getParent() instanceof ViewGroup) {
			imageView.cancelLoadTask();
			imageView.setImageDrawable(null);
			((ViewGroup) getParent()).removeView(this);
		}

		// Compares bitmaps by reference; the activity restores its undo bitmap whenever it no
		// longer holds the very bitmap this view shows.
		if (activity.getBitmap() != imageView.getBitmap()){
			activity.restoreFromUndoBitmap();
		}

		activity.setBackAndShareVisibility(View.VISIBLE);
	}

	// -- Click Listener

	@Override public void onClick(final View v) {
		try{
			// All four buttons are ignored while an apply is in progress.
			if (isClickable){
				if (applayView == v)
					onApplay();

				if (cancelView == v)
					close();

				if (radialView == v)
					imageView.setTypeRadial();

				if (linearView == v)
					imageView.setTypeLinear();
			}
		}catch (Throwable e){
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch so that views beneath the panel do not receive it.
		return true;
	}



	public void setActivity(EditActivity activity) {
		this.activity = activity;
	}

	public void setBitmap(Bitmap bitmap) {
		// A null bitmap is ignored, and the view keeps whatever image it already shows.
		if (bitmap != null)
			this.imageView.setImageBitmap(bitmap);
	}

	/**
	 * @param mSuppMatrix The matrix to manipulate
	 * @param whichValue Which value from Matrix.M* to set
	 * @param f setting to this float
	 */
	private void setValue( Matrix mSuppMatrix, int whichValue, float f ) {
		final float[] mMatrixValues = new float[ 5 * 2 ];
		mSuppMatrix.getValues(mMatrixValues);
		mMatrixValues[ whichValue ] = f; // set the value
		mSuppMatrix.setValues(mMatrixValues); // apply
	}

	public void show(final EditActivity activity) {

		try {
			setActivity(activity);
			setBitmap(activity.getBitmap());
			// The panel is attached before focus is requested, because focus can only move to a
			// view that is in the hierarchy.
			activity.getCenterView().addView(this);
			activity.setBackAndShareVisibility(View.GONE);
			setFocusable(true);
			setFocusableInTouchMode(true);
			requestFocus();

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
