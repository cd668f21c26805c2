/*
 * Hosts a full-screen GPUImage editor where the user drags distortions onto the current photo and
 * then applies or cancels them. show() attaches the frame to the activity's center view.
 * switchTo() routes GLSurfaceView touches to one of three distortion controllers. Filters are kept
 * as pairs, a plain GPUImageFilter followed by the distortion, with a separate redo list, and undo
 * and redo move whole pairs. onApplay() renders the list into a bitmap for the activity. The
 * shared flags isClickable and isCanceled lock input while applying and stop pending work after
 * close.
 */
package com.app.beautycam.ui.edit.view.rotate;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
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
import com.app.beautycam.ui.edit.view.stickers.SvgHash;
import com.app.beautycam.utils.SettingsApp;
import com.app.beautycam.utils.Utils;
import com.app.beautycam.utils.gpufilters.GPUImageFilterGroupLastDraw;
import com.app.camlycore.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

/**
 * Each distortion controller is built with this frame as its DiatortionView.
 */
public class FingerViewFragment extends FrameLayout implements View.OnClickListener, IBitmapLoadListener, DiatortionView {
	protected EditActivity activity;
	/**
	 * False while an apply is running; clicks, surface touches, switchTo, removeLast and
	 * updateFilterGroup do nothing until it is set back to true.
	 */
	protected boolean isClickable = true;
	protected GPUImage gpuImage;
	protected GLSurfaceView glSurfaceView;
	private View cancelView, applayView, lineAnaglifDistirtionView, elipseAnaglifDistirtionView, elipseDistirtionView, cancelLastDistortionView, rendoLastDistortionView;
	private ImageView gridView;
	private DistortionController distortionController;
	private DistortionControllerLineAnaglif distortionControllerLineAnaglif;
	private DistortionControllerElipseAnaglif distortionControllerElipseAnaglif;
	private DistortionControllerElipse distortionControllerElipse;
	private View greedViewCenter;
	private boolean isGreedVisible;
	/**
	 * Distortion history kept in pairs. addFilter and removeLast are the only writers, so the size
	 * stays even.
	 */
	private List<GPUImageFilter> filters = Collections.synchronizedList(new ArrayList<GPUImageFilter>());
	/**
	 * Redo list. Any addFilter clears it, so redoFilter saves a copy around its own addFilter
	 * calls.
	 */
	private List<GPUImageFilter> filtersRendo = Collections.synchronizedList(new ArrayList<GPUImageFilter>());
	/**
	 * Set once in onCancel and never reset. The delayed apply step and the background reload check
	 * it so they stop touching the activity after the editor closes.
	 */
	private boolean isCanceled = false;

	public FingerViewFragment(Context context) {
		super(context);
		init();
	}

	public FingerViewFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FingerViewFragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	public void addFilter(GPUImageFilter filter) {
		// The plain filter is paired with each distortion so that removeLast can drop exactly two
		// entries per step. A new edit makes the redo history stale, which is why the redo list is
		// cleared here.
		filters.add(new GPUImageFilter());
		filters.add(filter);
		filtersRendo.clear();
		notifyUndo();
	}

	@Override
	public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
		// Only a back-key press closes the editor. Every other key event goes to the superclass dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			close();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onBitmapLoadedComplete() {
		setBitmap(activity.getBitmap());
		activity.hideWater();
	}

	@Override
	public void onClick(View v) {
		// Any click stops the controllers' animations, even while isClickable is false.
		distortionControllerLineAnaglif.canceAnimation();
		distortionControllerElipseAnaglif.canceAnimation();
		distortionControllerElipse.canceAnimation();
		if (isClickable) {
			if (applayView == v) {
				onApplay();
			}
			if (cancelView == v) {
				close();
			}
			if (gridView == v) {
				switchGreed();
			}
			if (cancelLastDistortionView == v) {
				undoFilter();
			}
			if (rendoLastDistortionView == v) {
				redoFilter();
			}

			// The mode buttons work as a radio group: the chosen controller takes over surface
			// touches and plays its animation, and only its button is marked selected.
			if (lineAnaglifDistirtionView == v) {
				switchTo(distortionControllerLineAnaglif);
				distortionControllerLineAnaglif.animate();
				lineAnaglifDistirtionView.setSelected(true);
				elipseAnaglifDistirtionView.setSelected(false);
				elipseDistirtionView.setSelected(false);

			}
			if (elipseAnaglifDistirtionView == v) {
				switchTo(distortionControllerElipseAnaglif);
				distortionControllerElipseAnaglif.animate();
				lineAnaglifDistirtionView.setSelected(false);
				elipseAnaglifDistirtionView.setSelected(true);
				elipseDistirtionView.setSelected(false);

			}
			if (elipseDistirtionView == v) {
				switchTo(distortionControllerElipse);
				distortionControllerElipse.animate();
				lineAnaglifDistirtionView.setSelected(false);
				elipseAnaglifDistirtionView.setSelected(false);
				elipseDistirtionView.setSelected(true);
			}
		}
	}

	@Override
	public boolean onTouchEvent(@NonNull MotionEvent event) {
		// Consumes every touch that reaches the frame itself, so it does not pass to views behind
		// it in the center view.
		return true;
	}

	@Override
	public void removeLast() {
		if (isClickable) {
			// Drops the last pair. With fewer than two entries nothing is removed, but the button
			// states are still refreshed.
			if (filters != null && filters.size() >= 2) {
				filters.remove(filters.size() - 1);
				filters.remove(filters.size() - 1);
			}
			notifyUndo();
		}
	}

	@Override
	public void requestRender() {
		gpuImage.requestRender();
	}

	public void setActivity(EditActivity activity) {
		this.activity = activity;
	}

	public void setBitmap(Bitmap bitmap) {
		gpuImage.setImage(bitmap);
	}

	public void show(EditActivity activity) {
		setActivity(activity);

		setBitmap(activity.getBitmap());
		activity.getCenterView().addView(this);
		activity.setBackAndShareVisibility(View.GONE);
		// Focus is taken so that dispatchKeyEvent receives the back key.
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		// Unless it was switched earlier, distortionController is the ellipse controller set in
		// init, which matches the button that init marks selected.
		switchTo(distortionController);

		initGridSwitcher(activity);

		// With no bitmap yet, the spinner stays up until onBitmapLoadedComplete supplies the
		// image.
		if (activity.getBitmap() == null) {
			activity.showWater();
		}
		distortionControllerElipse.animate();
	}

	public void switchTo(final DistortionController controller) {
		if (isClickable) {
			distortionController = controller;
			controller.init();
			// A fresh listener replaces the old one, so only the chosen controller gets surface
			// touches. While isClickable is false the listener returns false and the touch is not
			// consumed.
			glSurfaceView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return !isClickable ? false : controller.onTouch(v, event);
				}
			});
		}
	}

	@Override
	public void updateFilterGroup() {
		// Skipped while an apply is running, so the copied group set by onApplay is not replaced.
		if (isClickable) {
			gpuImage.setFilter(new GPUImageFilterGroupLastDraw(filters));
		}
	}

	protected void close() {
		onCancel();
	}

	protected void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_edit_finger, this);
		glSurfaceView = (GLSurfaceView) findViewById(R.id.gl_surface_view);
		cancelView = findViewById(R.id.tool_cancel);
		applayView = findViewById(R.id.tool_applay);
		lineAnaglifDistirtionView = findViewById(R.id.lineAnaglifDistortion);
		elipseAnaglifDistirtionView = findViewById(R.id.elipseAnaglifDistortion);
		elipseDistirtionView = findViewById(R.id.elipseDistortion);
		elipseDistirtionView = findViewById(R.id.elipseDistortion);
		cancelLastDistortionView = findViewById(R.id.clearDistortion);
		rendoLastDistortionView = findViewById(R.id.redoDistortion);
		greedViewCenter = findViewById(R.id.greedViewCenter);

		gpuImage = new GPUImage(getContext());
		gpuImage.setGLSurfaceView(glSurfaceView);
		// CENTER_INSIDE fits the whole image in the surface. measureChildWithMargins then shrinks
		// the surface to the image's aspect ratio.
		gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
		applayView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		lineAnaglifDistirtionView.setOnClickListener(this);
		elipseAnaglifDistirtionView.setOnClickListener(this);
		elipseDistirtionView.setOnClickListener(this);
		cancelLastDistortionView.setOnClickListener(this);
		rendoLastDistortionView.setOnClickListener(this);
		// The ellipse button starts selected, matching distortionController, which is set to the
		// ellipse controller below.
		elipseDistirtionView.setSelected(true);
		findViewById(R.id.toolbar).startAnimation(AnimationUtils.loadAnimation(getContext(), huhu.cat.meo.R.color.abc_search_url_text_selected));


		distortionControllerElipse = new DistortionControllerElipse(this);
		distortionControllerElipseAnaglif = new DistortionControllerElipseAnaglif(this);
		distortionControllerLineAnaglif = new DistortionControllerLineAnaglif(this);
		distortionController = distortionControllerElipse;
		// The help overlay is shown only when the shift-channel animation setting is on.
		if(!new SettingsApp(getContext()).getShiftChannelAnimation()){
			findViewById(R.id.help_view).setVisibility(View.GONE);
		}

	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
										   int parentHeightMeasureSpec, int heightUsed) {
		super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
		// Until GPUImage has a source bitmap, children keep the normal FrameLayout measurement.
		if (gpuImage != null && gpuImage.getBitmapSrc() != null) {

			Bitmap bitmap = gpuImage.getBitmapSrc();

			int parentWidthMeasure = glSurfaceView.getMeasuredWidth(), parentHeightMeasure = glSurfaceView.getMeasuredHeight(), bitmapWidth = bitmap.getWidth(), bitmapHeight = bitmap.getHeight();
			int widthView = parentWidthMeasure, heightView = parentHeightMeasure;
			// The surface is resized to fit the bitmap's aspect ratio inside the space it was
			// first given. Example: a 1080x1920 surface and a 2000x1000 bitmap give scales of 0.54
			// and 1.92. widthFromHeight is 3840, which is over 1080, so the width stays 1080.
			// heightFromWidth is 540, so the view becomes 1080x540.
			double velueFromWidth = parentWidthMeasure * 1d / bitmapWidth, velueFromHeight = parentHeightMeasure * 1d / bitmapHeight;
			int widthFromHeight = (int) (bitmapWidth * velueFromHeight), heightFromWidth = (int) (bitmapHeight * velueFromWidth);
			heightView = heightFromWidth > parentHeightMeasure ? heightView : heightFromWidth;
			widthView = widthFromHeight > parentWidthMeasure ? widthView : widthFromHeight;
			// widthView and heightView are reused to hold EXACTLY measure specs. The grid overlay
			// gets the same size so it lines up with the image.
			widthView = MeasureSpec.makeMeasureSpec(widthView, MeasureSpec.EXACTLY);
			heightView = MeasureSpec.makeMeasureSpec(heightView, MeasureSpec.EXACTLY);
			glSurfaceView.measure(widthView, heightView);
			greedViewCenter.measure(widthView, heightView);
		}
	}

	protected void onApplay() {
		if (isClickable) {
			// Locks input so that no new distortion or undo changes filters while the result is
			// being produced.
			isClickable = false;
			// A copy of the list goes into a plain GPUImageFilterGroup for the final render.
			ArrayList<GPUImageFilter> filtersTemp = new ArrayList<GPUImageFilter>();
			filtersTemp.addAll(filters);
			gpuImage.setFilter(new GPUImageFilterGroup(filtersTemp));
			gpuImage.requestRender();
			// The result is read 500 ms later on this thread's looper. isCanceled ends it if the
			// editor was closed in between.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isCanceled) {
						return;
					}
					try {
						Bitmap bitmap = gpuImage.getBitmapWithFilterApplied();
						activity.setBitmap(bitmap);
						close();
					} catch (OutOfMemoryError e) {
						isClickable=true;
						// On out-of-memory, the image memory cache and the SVG map are cleared
						// before a smaller copy is tried.
						ImageLoader.getInstance().clearMemoryCache();
						SvgHash.getInstance().getMap().clear();
						// After an out-of-memory error the image is reloaded from getUndoBitmapUrl
						// on a background thread. The activity keeps its bitmap until a result
						// replaces it.
						System.gc();
						isClickable=false;
						Runnable runnable = new Runnable() {

							@Override
							public void run() {
								activity.showWater();
								DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).build();
								Bitmap bitmap=null;
								// retry with a smaller target size on each pass
								for (int i = 6; i < 30; i++) {
									Utils.resycle(bitmap);
									ImageLoader.getInstance().clearMemoryCache();
									System.gc();
									try {
										final EditActivity editActivity = (EditActivity) getContext();
										String url = editActivity.getUndoBitmapUrl();
										// The target size shrinks as i grows. With a max size of
										// 2000, i=6 asks for 1666 px and i=29 for 344 px, so there
										// are at most 24 attempts.
										int size = Utils.getImageMaxSize(getContext()) * 5 / i;
										bitmap = ImageLoader.getInstance().loadImageSync(url, new ImageSize(size, size), options);
										// If the editor closed during the blocking load, the
										// result is discarded instead of touching the activity.
										if (isCanceled) {
											Utils.resycle(bitmap);
											return;
										}
										if (bitmap != null && !bitmap.isRecycled()) {
											final Bitmap btiTemp = bitmap;
											final Bitmap newBitmap = gpuImage.getBitmapWithFilterApplied(bitmap);
											// The loaded source is recycled only when filtering
											// produced a separate bitmap, so a returned source is
											// not freed.
											if (newBitmap != btiTemp && btiTemp != null) {
												btiTemp.recycle();
											}
											// Activity and view updates are posted to the main
											// thread. isCanceled is checked again there because
											// close may have run in the meantime.
											new Handler(Looper.getMainLooper()).post(new Runnable() {
												@Override
												public void run() {
													if (!isCanceled) {
														editActivity.setBitmap(newBitmap);
														isClickable = true;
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
									}catch (Throwable e){
										// Any other failure ends the retries and closes the editor
										// on the main thread without changing the activity's
										// bitmap.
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
								// If every size fails, the spinner is hidden, isClickable is restored
								// and the editor stays open.
								activity.hideWater();
								isClickable = true;
							}
						};
						new Thread(runnable).start();
					}catch(Throwable e){
						// Any failure other than out-of-memory unlocks input and closes the
						// editor.
						isClickable=true;
						e.printStackTrace();
						close();
					}
				}
			}, 500);
		}
	}

	protected void onCancel() {
		// Set first, so a pending apply callback or background reload stops before it touches this
		// view or the activity.
		isCanceled = true;
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
		activity.setBackAndShareVisibility(View.VISIBLE);
		// Removes the grid switcher that initGridSwitcher put in the header.
		activity.getHeaderLayout().removeView(gridView);
		activity.hideWater();
		distortionControllerElipseAnaglif.canceAnimation();
		distortionControllerElipse.canceAnimation();
		distortionControllerLineAnaglif.canceAnimation();

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// A recycled bitmap is not pushed back into GPUImage.
		if (changed) {
			Bitmap bitmap = activity.getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				setBitmap(bitmap);
			}
			// The filter group over the current list is reinstalled on each layout change.
			gpuImage.setFilter(new GPUImageFilterGroupLastDraw(filters));
		}
	}

	private void initGridSwitcher(EditActivity activity) {
		// The switcher is inflated into the activity's header rather than this frame, so onCancel
		// has to remove it from there.
		LayoutInflater.from(getContext()).inflate(R.layout.view_edit_mask_grid, activity.getHeaderLayout());
		gridView = (ImageView) activity.getHeaderLayout().findViewById(R.id.grid_switcher);
		gridView.setOnClickListener(this);
	}

	private void notifyUndo() {
		// Undo is enabled only with more than one pair (more than two entries), so the first pair
		// cannot be undone from the button. Redo is enabled whenever the redo list has any entry.
		cancelLastDistortionView.setEnabled(filters.size() > 2);
		rendoLastDistortionView.setEnabled(filtersRendo.size() > 0);
	}

	private void redoFilter() {
		if (filtersRendo.size() > 0) {
			// addFilter clears filtersRendo, so the redo list is copied first and restored
			// afterwards, minus the first entry equal to the redone filter.
			ArrayList<GPUImageFilter> redoTemp = new ArrayList<GPUImageFilter>(filtersRendo);
			GPUImageFilter filterTemp = filtersRendo.get(filtersRendo.size() - 1);
			// Net effect: the last pair is dropped, then a (plain, redone) pair and a (plain,
			// plain) pair are appended. Example: filters [p, A] with redo [B] becomes [p, B, p,
			// p], where p is a plain filter.
			removeLast();
			addFilter(filterTemp);
			addFilter(new GPUImageFilter());
			updateFilterGroup();
			switchTo(distortionController);
			filtersRendo.clear();
			filtersRendo.addAll(redoTemp);
			filtersRendo.remove(filterTemp);
		}
		notifyUndo();
	}

	private void switchGreed() {
		// Toggles the grid overlay over the image and swaps the switcher icon to match.
		isGreedVisible = !isGreedVisible;
		gridView.setImageResource(isGreedVisible ? huhu.cat.meo.R.attr.textAppearanceSmallPopupMenu : huhu.cat.meo.R.attr.textAppearanceSearchResultTitle);
		greedViewCenter.setVisibility(isGreedVisible ? View.VISIBLE : GONE);
	}

	private void undoFilter() {
		// Any exception is printed and swallowed, leaving both lists as far as the steps got.
		try {
			if (filters.size() > 0) {
				// Drops the last pair, then pushes the filter now at the end of filters onto the
				// redo list. Example: [p, A, p, B] becomes [p, A], and A is appended to the redo
				// list.
				removeLast();
				if (filters.size() > 0) {
					ArrayList<GPUImageFilter> redoTemp = new ArrayList<GPUImageFilter>(filtersRendo);
					GPUImageFilter filterTemp = filters.get(filters.size() - 1);
					redoTemp.add(filterTemp);
					switchTo(distortionController);
					filtersRendo.clear();
					filtersRendo.addAll(redoTemp);
					notifyUndo();
				}
			}
		}catch (Throwable e){
			e.printStackTrace();
		}
	}
}
