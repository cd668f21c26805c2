/*
 * A full-screen panel that previews the activity's bitmap through a GPUImage filter supplied by an
 * Adjuster, lets a seek bar or a percent scroller drive that filter, and writes the filtered image
 * back to the activity on apply. show must be called first: it stores the activity and adjuster,
 * sets the adjuster to its midpoint, installs the filter, adds the panel to the activity's center
 * view and adds a grid toggle to the header. Holding a finger on the surface shows the unfiltered
 * image until release. Cancel, the back key and a successful apply all end in close, which removes
 * the panel, restores the header controls and sets isCanceled so a pending background retry drops
 * its result.
 */
package com.app.beautycam.ui.edit.view.rotate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.app.beautycam.ui.edit.EditActivity;
import com.app.beautycam.ui.edit.view.filter.applay.IBitmapLoadListener;
import com.app.beautycam.ui.edit.view.stickers.SvgHash;
import com.app.beautycam.utils.Utils;
import com.app.beautycam.utils.view.PercentScroller;
import com.app.camlycore.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class DistortionViewFragment extends FrameLayout implements View.OnClickListener,SeekBar.OnSeekBarChangeListener, PercentScroller.Listener,IBitmapLoadListener {
	public static final int MAX_ANGLE = 25;
	private View greedViewCenter;
	private ImageView gridView;
	private boolean isGreedVisible;
	// Views
	protected GLSurfaceView glSurfaceView;
	private View toolbarView;
	protected PercentScroller percentScroller;
	private View cancelView, applayView;
	protected EditActivity activity;
	/**
	 * Gates onClick and is cleared while an apply runs, so repeated taps cannot start a second
	 * apply; volatile because the retry thread also writes it.
	 */
	protected volatile boolean isClickable=true;
	protected GPUImage gpuImage;
	private SeekBar seekBar;
	private Adjuster adjuster;
	/**
	 * Set by onCancel and never reset; the retry thread checks it after each slow load and again
	 * on the main thread before handing over a result.
	 */
	private volatile boolean isCanceled=false;

	public DistortionViewFragment(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public DistortionViewFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	protected void close() {
		onCancel();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result=false;
		if (event.getAction() == KeyEvent.ACTION_DOWN&&event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			close();
			result= true;
		}
		return result || super.dispatchKeyEvent(event);
	}

	public DistortionViewFragment(Context context) {
		super(context);
		init();
	}

	public SeekBar getSeekBar() {
		return seekBar;
	}

	private float getValue(Matrix matrix, int whichValue) {
		float[] mMatrixValues = new float[9];
		matrix.getValues(mMatrixValues);
		return mMatrixValues[whichValue];
	}

	
	/**
	 * Called by each constructor, so views, listeners and the GPUImage exist before show runs.
	 */
	protected void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_edit_distortion,this);
		glSurfaceView=(GLSurfaceView) findViewById(R.id.gl_surface_view);
		toolbarView=findViewById(R.id.toolbar);
		cancelView=findViewById(R.id.tool_cancel);
		applayView=findViewById(R.id.tool_applay);
		seekBar=(SeekBar) findViewById(R.id.seekBar);
		percentScroller=(PercentScroller) findViewById(R.id.percentScroller);
		greedViewCenter=findViewById(R.id.greedViewCenter);
		
		gpuImage=new GPUImage(getContext());
		gpuImage.setGLSurfaceView(glSurfaceView);
		gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
		
		// The progress is set before the listener is attached below, so no adjust call fires here;
		// with a max of 100 the thumb sits at 50, matching adjust(0.5) in show.
		seekBar.setProgress(seekBar.getMax()/2);
		applayView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		
		Animation anim= AnimationUtils.loadAnimation(getContext(), huhu.cat.meo.R.color.abc_search_url_text_selected);
		toolbarView.startAnimation(anim);

		seekBar.setOnSeekBarChangeListener(this);
		percentScroller.setListener(this);
		// On press the current filter is saved and a plain GPUImageFilter is shown, giving a
		// before view; returning true keeps the later events of the gesture coming here.
		glSurfaceView.setOnTouchListener(new View.OnTouchListener() {
			private GPUImageFilter filterTemp=null;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					filterTemp=gpuImage.getFilter();
					gpuImage.setFilter(new GPUImageFilter());
					gpuImage.requestRender();
				}
				// On release, restore the saved filter, which keeps its last adjustment, and
				// re-render so the preview matches the controls again.
				if((event.getAction()==MotionEvent.ACTION_UP
						
						||event.getAction()==MotionEvent.ACTION_CANCEL
						||event.getAction()==MotionEvent.ACTION_OUTSIDE)&&filterTemp!=null){
					gpuImage.setFilter(filterTemp);
					gpuImage.requestRender();
				}
				return true;
			}
		});
	}
	/**
	 * The toggle lives in the activity's header rather than in this panel, so onCancel must remove
	 * it.
	 */
	private void initGridSwitcher(EditActivity activity) {
		LayoutInflater.from(getContext()).inflate(R.layout.view_edit_mask_grid, activity.getHeaderLayout());
		gridView=(ImageView)activity.getHeaderLayout().findViewById(R.id.grid_switcher);
		gridView.setOnClickListener(this);
	}

	@Override
	protected void measureChildWithMargins(View child, int desiredSizeWidth,int widthUsed, int desiredSizeHeight, int heightUsed) {
		super.measureChildWithMargins(child, desiredSizeWidth, widthUsed, desiredSizeHeight,
				heightUsed);
		if(gpuImage!=null&&gpuImage.getBitmapSrc()!=null){
			Bitmap bitmap=gpuImage.getBitmapSrc();
			int desireWidth=glSurfaceView.getMeasuredWidth();
			int desireHeight=glSurfaceView.getMeasuredHeight();
			int bWidth=bitmap.getWidth();
			int bHeigth=bitmap.getHeight();
			int maxWidth=desireWidth;
			int maxHeight=desireHeight;

			double scaleWidth= 1.0*desireWidth/bWidth;
			double scaleHeigth= 1.0*desireHeight/bHeigth;

			// Each side is scaled by the other side's factor. Surface 1000x800, bitmap 2000x1000:
			// scales 0.5 and 0.8, newWidth 1600 is over 1000 so width stays 1000, newHeight 500
			// fits, giving 1000x500.
			int newWidth=(int) (bWidth*scaleHeigth);
			int newHeight=(int) (bHeigth*scaleWidth);
			
			if(newHeight<=desireHeight){
				maxHeight=newHeight;
			}
			if(newWidth<=desireWidth){
				maxWidth=newWidth;
			}
			int WIDTH=MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
			int HEIGTH=MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
			glSurfaceView.measure(WIDTH, HEIGTH);
			greedViewCenter.measure(WIDTH, HEIGTH);
		}

	}


	/**
	 * Renders the filter at full bitmap size on the calling thread and gives the result to the
	 * activity.
	 */
	protected void onApplay() {
		isClickable=false;
		try {
			Bitmap bitmap=gpuImage.getBitmapWithFilterApplied();
			activity.setBitmap(bitmap);
			close();
		} catch (OutOfMemoryError e) {
			// On OutOfMemoryError, caches are freed, and the result is rebuilt from the undo file
			// on a worker thread. The activity keeps its bitmap until a result replaces it.
			isClickable=true;
			ImageLoader.getInstance().clearMemoryCache();
			SvgHash.getInstance().getMap().clear();
			System.gc();
			isClickable=false;

			Runnable runnable=new Runnable() {
				@Override
				public void run() {
					activity.showWater();
					DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).build();
					Bitmap bitmap=null;
					// Each pass asks for a smaller decode, size = maxSize*5/i: with a max of 3000
					// the first try is 2500, then 2142, down to 517 at i = 29.
					for (int i = 6; i < 30; i++) {
						// Frees the previous pass's bitmap before the next decode; on the first
						// pass it is still null.
						Utils.resycle(bitmap);
						ImageLoader.getInstance().clearMemoryCache();
						System.gc();

						try {
							EditActivity activity =(EditActivity) getContext();
							String file=activity.getUndoBitmapUrl();
							// lay bitmap goc
							int size=Utils.getImageMaxSize(getContext())*5 / i;
							bitmap = ImageLoader.getInstance().loadImageSync(file, new ImageSize(size, size), options);
							if(isCanceled==true){
								Utils.resycle(bitmap);
								return;
							}
							if (bitmap != null && (!bitmap.isRecycled())) {
								final Bitmap copy =gpuImage.getBitmapWithFilterApplied(bitmap);
								// If the filter returned a new bitmap, the source is freed; if it
								// returned the same object, that object is the result and must be
								// kept.
								if(copy!=bitmap){
									if(bitmap!=null)
										bitmap.recycle();
								}
								// setBitmap and close touch views, so they are posted to the main
								// thread.
								Handler h = new Handler(Looper.getMainLooper());
								h.post(new Runnable() {
									@Override
									public void run() {
										if(isCanceled==false){
											activity.setBitmap(copy);
											isClickable=true;
											close();
										}
									}
								});
								return;
							}
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
								ImageLoader.getInstance().clearMemoryCache();
								SvgHash.getInstance().getMap().clear();
								System.gc();
							} catch (final Throwable e) {
								Handler h = new Handler(Looper.getMainLooper());
								h.post(new Runnable() {
									@Override
									public void run() {
										isClickable=true;
										close();
									}
								});
								return;
							}
						}
						// Reached only when every size failed with OutOfMemoryError; the spinner
						// is hidden and the panel stays open.
						activity.hideWater();
						isClickable=true;
					}
				};
			new Thread(runnable).start();
		}  catch (Throwable e) {
			isClickable=true;
			e.printStackTrace();
			close();
		}
	}

	@Override
	public void onBitmapLoadedComplete() {
		setBitmap(activity.getBitmap());
		activity.hideWater();
	}


	/**
	 * Also reached from close, so back, cancel and apply all share this teardown.
	 */
	protected void onCancel() {
		isCanceled=true;
		if(getParent()instanceof ViewGroup){
			((ViewGroup)getParent()).removeView(this);
		}
		activity.setBackAndShareVisibility(View.VISIBLE);
		activity.getHeaderLayout().removeView(gridView);
		activity.hideWater();
	}

	@Override
	public void onClick(View v) {
		// Taps on apply, cancel and the grid toggle are ignored while an apply is in progress.
		if(isClickable){
			if (applayView == v) {
				onApplay();
			}
			if (cancelView == v) {
				close();
			}
			if(gridView==v){
				switchGreed();
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			Bitmap bitmap = activity.getBitmap();
			if(bitmap != null && !bitmap.isRecycled()){
				setBitmap(bitmap);
			}	
		}
	}

	@Override
	public void onPercentChanged(double percent) {
		if (adjuster != null) {
			adjuster.adjust(percent);
			gpuImage.requestRender();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
		// Float division maps progress to 0..1, for example 30 of a max of 100 gives 0.3; integer
		// division would give only 0 or 1.
		float process2=Float.valueOf(progress)/seekBar.getMax();
		if (adjuster != null) {
			adjuster.adjust(process2);
			gpuImage.requestRender();
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	public void setActivity(EditActivity activity) {
		this.activity = activity;
	}

	public void setBitmap(Bitmap bitmap) {
		gpuImage.setImage(bitmap);
	}

	/**
	 * The activity is stored first because later callbacks use it; adjust(0.5) runs before
	 * getFilter so the installed filter starts at the midpoint.
	 */
	public void show(EditActivity activity, Adjuster adjuster) {
		setActivity(activity);
		setBitmap(activity.getBitmap());
		activity.getCenterView().addView(this);
		activity.setBackAndShareVisibility(View.GONE);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		adjuster.adjust(0.5);
		gpuImage.setFilter(adjuster.getFilter());
		this.adjuster = adjuster;
		initGridSwitcher(activity);
		if(activity.getBitmap()==null){
			activity.showWater();
		}
	}
	
	/**
	 * Flips the overlay's visibility and the toggle's icon together.
	 */
	private void switchGreed(){
		isGreedVisible=! isGreedVisible;
		gridView.setImageResource(isGreedVisible?huhu.cat.meo.R.attr.textAppearanceSmallPopupMenu:huhu.cat.meo.R.attr.textAppearanceSearchResultTitle);
		greedViewCenter.setVisibility(isGreedVisible?VISIBLE:GONE);
	}
}
