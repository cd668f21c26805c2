/*
 * Lets the user shift the red, green and blue balance of the activity's bitmap, previewed live
 * through a GPUImage tone-curve filter on a GL surface. show attaches the panel to the activity's
 * center view and loads the bitmap into it. The channel buttons choose which channel the
 * PercentScroller edits. Each slider change stores that channel's offset and rebuilds all three
 * curves. Applying writes the filtered bitmap back to the activity; if memory runs out, a
 * background thread retries on the undo image at shrinking sizes, and isClickable and isCanceled
 * coordinate it with the UI.
 */
package com.app.beautycam.ui.edit.view.lights;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.beautycam.ui.edit.EditActivity;
import com.app.beautycam.ui.edit.view.filter.applay.IBitmapLoadListener;
import com.app.beautycam.ui.edit.view.stickers.SvgHash;
import com.app.beautycam.utils.Utils;
import com.app.beautycam.utils.view.PercentScroller;
import com.app.beautycam.utils.view.SimpleOnTouchListener;
import com.app.camlycore.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

public class BalanceViewFragment extends FrameLayout implements View.OnClickListener, IBitmapLoadListener, PercentScroller.Listener {

	private GLSurfaceView						glSurfaceView;
	protected GPUImage							gpuImage;
	private LinearLayout						subPanelView;
	private GPUImageToneCurveFilter				filter;
	private View								toolbarView;
	private View								cancelView;
	private EditActivity						activity;
	private View								applayView;
	private View								sizeCenterView;
	private PercentScroller						percentScroller;
	private ImageView							redView;
	private ImageView							greenView;
	private ImageView							blueView; 

	private boolean												isClickable	= true;
	/**
	 * Per-channel offsets in the range -100/255 to +100/255, as produced by updatePercentage; 0
	 * leaves the channel unchanged.
	 */
	float percentageRed = 0f;
	float percentageGreen = 0f;
	float percentageBlue = 0f;
	private enum State {
		red,green,blue
	}
	/**
	 * Selects which channel's offset the slider currently edits and which field
	 * updatePercentage(float) writes.
	 */
	private State state = State.red;
	/**
	 * Set by onCancel and read by the retry thread so that a result arriving after closing is
	 * discarded.
	 */
	private boolean isCanceled = false;
	
	public BalanceViewFragment(Context context) {
		super(context);
		init();
	}

	public BalanceViewFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BalanceViewFragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Temporarily sizes the GL surface to the bitmap's pixel size, behind a black cover view, so
	 * the filtered render has full resolution. The original size is restored after the standard
	 * apply.
	 */
	public void applayGalexy() {
		View v = new View(getContext());
		v.setBackgroundColor(Color.BLACK);
		final FrameLayout sizeCenterLayout = (FrameLayout) findViewById(R.id.size_center);
		sizeCenterLayout.addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		Bitmap bitmap = activity.getBitmap();
		FrameLayout.LayoutParams maskLayoutParams = (FrameLayout.LayoutParams) glSurfaceView.getLayoutParams();


		// Saved before the layout params are overwritten, so the delayed task can put the surface
		// back to its earlier size.
		final int width = (int) maskLayoutParams.width;
		final int height = (int) maskLayoutParams.height;

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		maskLayoutParams.width = w;
		maskLayoutParams.height = h;

		maskLayoutParams.topMargin = 0;
		maskLayoutParams.bottomMargin = 0;
		maskLayoutParams.rightMargin = 0;
		maskLayoutParams.leftMargin = 0;

		this.glSurfaceView.requestLayout();
		this.glSurfaceView.getParent().requestLayout();

		isClickable = false;
		// The two delayed posts run in order: the image is reloaded at 500 ms, after the resized
		// layout, and the render, restore and cover removal happen at 1000 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				gpuImage.setImage(activity.getBitmap());
			}
		},500);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				applayStandart();
				ViewGroup.LayoutParams maskLayoutParams = glSurfaceView.getLayoutParams();

				maskLayoutParams.width = width;
				maskLayoutParams.height = height;

				glSurfaceView.requestLayout();
				glSurfaceView.getParent().requestLayout();
				sizeCenterLayout.removeView(v);
			}
		},1000);
	}

	public void applayStandart() {
		try{
			isClickable = false;
			
			// Renders the current filter at the size GPUImage holds. On success the result
			// replaces the activity bitmap and the panel closes.
			Bitmap bitmap = this.gpuImage.getBitmapWithFilterApplied();
			activity.setBitmap(bitmap);
			close();
		}catch(OutOfMemoryError e){
			isClickable = true;
			ImageLoader.getInstance().clearMemoryCache();
			SvgHash.getInstance().getMap().clear();
			
			// Kept so it can be recycled once a smaller replacement has been applied on the main
			// thread.
			final Bitmap oldBitmap = activity.getBitmap();
			System.gc();
			
			isClickable = false;
		
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					
					activity.showWater();
					Bitmap bitmap = null;
					DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
							.cacheInMemory(true)
							.cacheOnDisk(true)
							.considerExifParams(true)
							.imageScaleType(ImageScaleType.EXACTLY)
							.build();

					// Reload the undo image at ever smaller sizes until the filter can be applied in memory
					for(int i = 6;i<30;i++){
						Utils.resycle(bitmap);
						ImageLoader.getInstance().clearMemoryCache();
						System.gc();
						
						try {
							EditActivity editActivity = (EditActivity) getContext();
							String url = editActivity.getUndoBitmapUrl();
							// The target edge shrinks as i grows: i=6 gives 5/6 of the max size,
							// i=10 half, and i=29 about 17%.
							int w = (int) ((Utils.getImageMaxSize(getContext()) * 5) / i);	
							bitmap = ImageLoader.getInstance().loadImageSync(url, new ImageSize(w, w), defaultOptions);
							
							// Checked after the blocking load, so a cancel during loading drops
							// the bitmap instead of applying it.
							if(isCanceled){
								Utils.resycle(bitmap);
								return;
							}
							
							if(bitmap==null || bitmap.isRecycled()){
								continue;
							}
							
							final Bitmap resultBitmap = gpuImage.getBitmapWithFilterApplied(bitmap);
							// The source is recycled only when the filter returned a new bitmap,
							// so the result is never freed.
							if(resultBitmap != bitmap){
								if(bitmap!=null)
									bitmap.recycle();
							}
							
							// The activity bitmap and the view are touched only on the main
							// thread. isCanceled is checked again there because closing can happen
							// after the post.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									if(isCanceled)
										return;

									activity.setBitmap(resultBitmap);
									Utils.resycle(oldBitmap);
									isClickable = true;
									close();
								}
							});
							
							return;
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							ImageLoader.getInstance().clearMemoryCache();
							SvgHash.getInstance().getMap().clear();
							System.gc();
							continue;
						} catch (Throwable e) {
							// Any failure other than running out of memory ends the retries and
							// closes the panel.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								
								@Override
								public void run() {
									isClickable = true;
									close();
								}
							});
							return;
						}
					}
					// When every size fails, the spinner is hidden, the view only becomes tappable
					// again and stays open.
					activity.hideWater();
					isClickable = true;
				}
			};
			new Thread(runnable).start();
			
		}catch(Throwable e){
			e.printStackTrace();
			close();
		}
	}

	@Override
	public void onPercentChanged(double percent) {
		updatePercentage();
	}

	private void clearColors(){
		redView.setImageResource(R.drawable.selector_ev_red_style);
		greenView.setImageResource(R.drawable.selector_ev_green_style);
		blueView.setImageResource(R.drawable.selector_ev_blue_style);
	}
	
	private void close() {
		onCancel();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			close();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Builds a two-point curve for one channel. A negative offset lifts the dark end: -0.2 gives
	 * (0,0.2)-(1,1), brightening the channel. A positive offset lowers the bright end: 0.2 gives
	 * (1,0.8), darkening it.
	 */
	private PointF[] getDotsPercentage(float percent) {
		final PointF left = new PointF(0, 0);
		final PointF right = new PointF(1, 1);

		if (percent < 0) {
			left.set(0, Math.abs(percent));
		} else {
			right.set(1, 1 - Math.abs(percent));
		}

		return new PointF[] { left, right };
	}

	/**
	 * Inverts the slider mapping of updatePercentage. An offset s gives (1 - 2.55·s)/2; for
	 * example s=-50/255 gives (1+0.5)/2 = 0.75, the slider position that produced it.
	 */
	private double getProgressByPercentage(float percentage){
		return ((-(percentage*2.55f) + 1.0) / 2);
	}
	
	public PercentScroller getSeekBar() {
		return percentScroller;
	}

	protected void init() {
		// Every view lookup below depends on this inflation having happened first.
		LayoutInflater.from(getContext()).inflate(R.layout.view_edit_lights_balance, this);
		glSurfaceView = (GLSurfaceView) findViewById(R.id.gl_surface_view);
		percentScroller = (PercentScroller) findViewById(R.id.percentScroller);
		subPanelView = (LinearLayout) findViewById(R.id.toolbar_subpanel);
		toolbarView = findViewById(R.id.toolbar);
		cancelView = findViewById(R.id.tool_cancel);
		applayView = findViewById(R.id.tool_applay);
		sizeCenterView = findViewById(R.id.size_center);
		redView = (ImageView) findViewById(R.id.balance_red);
		greenView = (ImageView) findViewById(R.id.balance_green);
		blueView = (ImageView) findViewById(R.id.balance_blue);

		// CENTER_INSIDE fits the whole image inside the surface without cropping.
		gpuImage = new GPUImage(getContext());
		gpuImage.setGLSurfaceView(glSurfaceView);
		gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);

		for (int i = 0; i < subPanelView.getChildCount(); i++) {
			View v = subPanelView.getChildAt(i);
			v.setOnClickListener(this);
		}
		applayView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		redView.setOnClickListener(this);
		greenView.setOnClickListener(this);
		blueView.setOnClickListener(this);
		// The SimpleOnTouchListener on the subpanel keeps touches there from reaching views
		// underneath.
		subPanelView.setOnTouchListener(new SimpleOnTouchListener(true));
		toolbarView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.appcompat_ab_out));
		percentScroller.setListener(this);
		// 0.5 is the middle of the slider, which updatePercentage maps to a zero offset.
		percentScroller.setPercent(0.5d);
		
		glSurfaceView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					// While pressed, a plain filter shows the unadjusted image. Release re-applies
					// the tone curve from the current slider value.
					gpuImage.setFilter(new GPUImageFilter());
					gpuImage.requestRender();
				}
				if(event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL
						|| event.getAction() == MotionEvent.ACTION_OUTSIDE){
					onPercentChanged(percentScroller.getPercent());
				}
					
				return true;
			}
		});
		
	}

	private void onApplay() {
		// Galaxy Y devices need the resize-and-delay path before reading the rendered bitmap.
		if(GPUImage.needsGalaxyYHack()){
			applayGalexy();
		}else{
			applayStandart();
		}
		
	}
	@Override
	public void onBitmapLoadedComplete() {
		// Called once the activity has a bitmap, for the case where show found none and displayed
		// the spinner.
		setBitmap(activity.getBitmap());
		activity.hideWater();
	}
	private void onCancel() {
		isClickable = false;
		isCanceled  = true;
		// Only detaches and frees GL image data while still attached, so a second close merely
		// restores the activity controls.
		if(getParent() instanceof ViewGroup){
			gpuImage.deleteImage();
			
			glSurfaceView.setVisibility(GONE);
			sizeCenterView.setVisibility(GONE);
			((ViewGroup) getParent()).removeView(this);
		}
		activity.setBackAndShareVisibility(View.VISIBLE);
		activity.hideWater();
	}

	@Override
	public void onClick(View v) {
		// Blocks every button while an apply is running or after the panel has closed.
		if(!isClickable)
			return;
		
		if (applayView == v) {
			onApplay();
		}
		
		if (cancelView == v) {
			close();
		}
		if (redView == v) {
			clearColors();
			redView.setImageResource(R.drawable.selector_ev_red_style_pressed);
			state =  State.red;
			// Restores the slider to the selected channel's stored offset, so each channel keeps
			// its own setting.
			percentScroller.setPercent(getProgressByPercentage(percentageRed));
		}
		
		if (blueView == v) {
			clearColors();
			blueView.setImageResource(R.drawable.selector_ev_blue_style_pressed);
			state =  State.blue;
			percentScroller.setPercent(getProgressByPercentage(percentageBlue));
		}
		
		if (greenView == v) {
			clearColors();
			greenView.setImageResource(R.drawable.selector_ev_green_style_pressed);
			state =  State.green;
			percentScroller.setPercent(getProgressByPercentage(percentageGreen));
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// A new layout size needs the image set again so GPUImage fits it to the surface's current
		// dimensions.
		if(changed){
			gpuImage.setImage(activity.getBitmap());
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes all touches so views behind the panel receive none.
		return true;
	}

	public void setActivity(EditActivity activity) {
		this.activity = activity;
	}

	public void setBitmap(Bitmap bitmap) {
		gpuImage.setImage(bitmap);
	}

	public void show(EditActivity editActivity) {
		setActivity(editActivity);
		setBitmap(editActivity.getBitmap());
		editActivity.getCenterView().addView(this);
		editActivity.setBackAndShareVisibility(View.GONE);
		// Focus is needed for dispatchKeyEvent to see the back key.
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		if(editActivity.getBitmap()==null)
			editActivity.showWater();
	}

	private void updatePercentage() {
		double percent = percentScroller.getPercent();
		// Maps slider 0..1 to -1..+1, reversed so 0 gives +1. Scaling by 100/255 then limits the
		// offset, e.g. slider 0.25 gives 0.5·100/255, about 0.196.
		percent = -(percent * 2 - 1);
		percent = percent * (100f / 255f);
		
		
		// Created lazily and reused, so each change only updates its control points.
		if(filter==null){
			filter = new GPUImageToneCurveFilter();
		}
		updatePercentage((float)percent);
		gpuImage.setFilter(filter);
		gpuImage.requestRender();
	}

	protected void updatePercentage(float percent) {
		if(state == State.red)
			percentageRed = percent;
		if(state == State.green)
			percentageGreen = percent;
		if(state == State.blue)
			percentageBlue = percent;
		
		// All three channels are reset each time, so the unselected channels keep their stored
		// offsets in the same filter.
		filter.setRedControlPoints(getDotsPercentage(percentageRed));
		filter.setGreenControlPoints(getDotsPercentage(percentageGreen));
		filter.setBlueControlPoints(getDotsPercentage(percentageBlue));
	}

}
