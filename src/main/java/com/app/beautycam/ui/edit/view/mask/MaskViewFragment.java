/*
 * An editing overlay that applies a chosen mask to the activity's current image. The two sliders
 * set mask size and transparency, and color buttons set the background behind it. show attaches
 * the overlay to the activity's center view, hides back and share, and takes focus so the back key
 * reaches it. Applying crops the masked image back into the activity. Applying, cancelling or
 * pressing back all remove the overlay and show back and share again.
 */
package com.app.beautycam.ui.edit.view.mask;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.app.beautycam.ui.edit.EditActivity;
import com.app.beautycam.ui.edit.view.filter.applay.IBitmapLoadListener;
import com.app.beautycam.ui.edit.view.lights.CustomSeekBar;
import com.app.beautycam.ui.edit.view.size.ColorView;
import com.app.beautycam.ui.edit.view.stickers.SvgHash;
import com.app.camlycore.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MaskViewFragment extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,IBitmapLoadListener{
	private String url;
	private ImageViewMask imageView;
	private View toolbarView,cancelView,applayView;
	private LinearLayout colorsPanelView;
	/**
	 * Cleared when apply or cancel starts, so later taps are ignored. It is set back to true only
	 * when applying throws, which lets the user retry.
	 */
	private boolean isClickable = true;
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
	private FrameLayout centerView;
	/**
	 * Must be set through show or setActivity before apply, cancel or a bitmap-load callback,
	 * because each of these dereferences it.
	 */
	private EditActivity activity;
	private CustomSeekBar seekBarTransparent,seekBarSize;
	public MaskViewFragment(Context context,int maskId) {
		super(context);
		init(maskId);
	}

	/**
	 * Every exit path (back key, cancel button, successful apply) ends here, so removal and
	 * restoring the toolbar buttons happen in one place.
	 */
	private void close() {
		onCancel();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Only key-down is handled, so one back press closes once. Key-up events and other keys go
		// to the superclass dispatch.
		if (event.getAction() != KeyEvent.ACTION_DOWN) {
			return super.dispatchKeyEvent(event);
		}
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK: {
				close();
			}
			return true;
			default:
				return super.dispatchKeyEvent(event);
		}
	}
	private void init(int maskId) {
		LayoutInflater.from(getContext()).inflate(R.layout.view_edit_mask, this);
		imageView = (ImageViewMask) findViewById(R.id.imageView);
		centerView = (FrameLayout) findViewById(R.id.collage_panel);
		colorsPanelView = (LinearLayout) findViewById(R.id.toolbar_colors);
		toolbarView = findViewById(R.id.toolbar);
		cancelView = findViewById(R.id.tool_cancel);
		applayView = findViewById(R.id.tool_applay);
		seekBarTransparent = (CustomSeekBar) findViewById(R.id.seekBar);
		seekBarSize = (CustomSeekBar) findViewById(R.id.seekBar2);

		// Every child of the color panel gets this listener, but only ColorView children change
		// anything in onClick.
		for (int i = 0; i < this.colorsPanelView.getChildCount(); i++) {
			View child = this.colorsPanelView.getChildAt(i);
			child.setOnClickListener(this);
		}

		applayView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		seekBarTransparent.setOnSeekBarChangeListener(this);
		seekBarSize.setOnSeekBarChangeListener(this);

		toolbarView.startAnimation(AnimationUtils.loadAnimation(getContext(), huhu.cat.meo.R.color.abc_search_url_text_selected));

		MaskDrawable maskDrawable = new MaskFactory().getMaskById(maskId,getContext());
		imageView.setMask(maskDrawable);
		// Setting 1 then 0 forces a progress callback so the initial mask state is applied
		seekBarTransparent.isFromCenter = false;
		seekBarTransparent.setProgress(1);
		seekBarTransparent.setProgress(0);

		seekBarSize.isFromCenter = false;
		seekBarSize.setProgress(1);
		seekBarSize.setProgress(0);
	}
	/**
	 * Crops the masked image and hands it to the activity before closing. On any error, memory
	 * caches are cleared and clicks re-enabled, and the overlay stays open.
	 */
	private void onApplay() {
		isClickable = false;
		try {
			Bitmap bitmap = imageView.getCroppedImage();
			activity.setBitmap(bitmap);
			close();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			isClickable = true;
			ImageLoader.getInstance().clearMemoryCache();
			SvgHash.getInstance().getMap().clear();
			System.gc();
		}catch (Throwable e){
			e.printStackTrace();
			isClickable = true;
			ImageLoader.getInstance().clearMemoryCache();
			SvgHash.getInstance().getMap().clear();
			System.gc();
		}
	}

	@Override
	public void onBitmapLoadedComplete() {
		// Re-reads the activity's bitmap rather than keeping its own copy, so the overlay shows
		// whatever the activity currently holds.
		Bitmap bitmap = activity.getBitmap();
		setBitmap(bitmap);
	}
	private void onCancel() {
		isClickable = false;
		// The drawable is cleared before the view leaves its parent, dropping this view's
		// reference to the image.
		if(getParent() instanceof ViewGroup){
			imageView.setImageDrawable(null);
			((ViewGroup)getParent()).removeView(this);
		}
		// Runs even when the overlay was never attached.
		activity.setBackAndShareVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (isClickable == true){
			if (applayView == v) {
				onApplay();
			}
			if (cancelView == v) {
				close();
			}
			if (v instanceof ColorView) {
				int color = ((ColorView) v).getColor();
				imageView.setBackgroundColor(color);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { 
		// Progress as a fraction of the slider's maximum, from 0 to 1.
		float progressR = ((float)progress)/seekBar.getMax();
		if(seekBar == seekBarSize){
			// Size maps to a mask bound from 1.0 down to 0.55. For example, progress 50 of 100
			// gives 0.5 * 0.9 / 2 = 0.225, so the bound is 0.775.
			progressR = (progressR*0.9f )/2;
			progressR = 1 - progressR;
			imageView.setMaskBounds(progressR);
		}
		if(seekBar == seekBarTransparent){
			// Transparency maps to an alpha from 1.0 down to 0.1. For example, 50 of 100 gives 1 -
			// 0.45 = 0.55.
			progressR = progressR*0.9f;
			progressR = 1 - progressR;
			imageView.setMaskAlpha(progressR);
		}
		imageView.invalidate();
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming every touch keeps it from reaching views beneath the overlay.
		return true;
	}
	public void setActivity(EditActivity activity) {
		this.activity = activity;
	}

	public void setBitmap(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

	public void show(EditActivity editActivity) {
		// The activity is set first because setBitmap and later callbacks read from it. Focus is
		// requested last so dispatchKeyEvent receives the back key.
		setActivity(editActivity);
		setBitmap(editActivity.getBitmap());
		editActivity.getCenterView().addView(this);
		editActivity.setBackAndShareVisibility(View.GONE);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}
}
