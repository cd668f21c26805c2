/*
 * Shows an "after" image with a "before" image layered over it, both loaded by Universal Image
 * Loader from a FilterPacks.ImagePair. Every constructor inflates the same layout and starts with
 * the before image hidden. showOriginal and hideOriginal toggle it, and the touch listener calls
 * them on press and on release. The remaining public methods blank or recycle the two images.
 */
package com.app.beautycam.ui.shop.details;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.app.beautycam.service.model.FilterPacks;
import com.app.beautycam.utils.Utils;
import com.app.beautycam.utils.view.ImageViewAwareCenter;
import com.app.camlycore.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ViewItem extends FrameLayout {
	private ImageView imageBefore;
	private ImageView imageAfter;

	/**
	 * Caches on disk only and shows a transparent placeholder while loading. The downloader extra
	 * is the tag ImageDecoderSample.decode matches to add its retry offset on top of the computed
	 * sample size.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).extraForDownloader("initialLoadCollage").considerExifParams(true).showImageOnLoading(new ColorDrawable(0)).build();

	public ImageView getImageAfter() {
		return this.imageAfter;
	}

	public ViewItem(final Context context) {
		super(context);
		this.init();
	}

	public ViewItem(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	public ViewItem(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		this.init();
	}

	/**
	 * Keeps the before image visible only while a finger is down: ACTION_DOWN shows it, and UP,
	 * CANCEL or OUTSIDE hides it. Returning true consumes each event, so the rest of the gesture
	 * keeps arriving here.
	 */
	private View.OnTouchListener viewTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				ViewItem.this.showOriginal();
			}

			if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_UP) {
				ViewItem.this.hideOriginal();
			}
			return true;
		}
	};

	public void hideOriginal() {
		this.imageBefore.setVisibility(View.GONE);

	}

	private void init() {
		try {
			LayoutInflater.from(this.getContext()).inflate(R.layout.view_shop_details_item, this);

			this.imageAfter = (ImageView) this.findViewById(R.id.imageAfter);
			this.imageBefore = (ImageView) this.findViewById(R.id.imageBefore);
			// Starts hidden so the after image is what shows until showOriginal is called.
			this.imageBefore.setVisibility(View.GONE);

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void recycleImages() {
		try {
			Utils.resycleView(this.imageAfter);

			Utils.resycleView(this.imageBefore);

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Swaps in transparent drawables without recycling, so the bitmaps are only detached from
	 * these views, not freed here.
	 */
	public void removeLinks(){
		try {
			this.imageAfter.setImageDrawable(new ColorDrawable(0));
			this.imageBefore.setImageDrawable(new ColorDrawable(0));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Recycles only the after image; the before image is just replaced by a transparent drawable.
	 */
	public void clearBackgroungImage() {
		try {

			Utils.resycleView(this.imageAfter);
			this.imageBefore.setImageDrawable(new ColorDrawable(0));

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void setImagePair(final FilterPacks.ImagePair imagePair) {

		try {
			final Rect displaySize = Utils.getDisplaySize(this.getContext());
			// Both images target a square whose side is the longer display edge; on a 1080x1920
			// display each target is 1920x1920.
			final int width = Math.max(displaySize.width(), displaySize.height());
			final int height = width;
			final ImageViewAwareCenter avareAfter = new ImageViewAwareCenter(this.imageAfter, width, height);
			final ImageViewAwareCenter avareBefore = new ImageViewAwareCenter(this.imageBefore, width, height);
			ImageLoader.getInstance().displayImage(imagePair.getAfter(), avareAfter, this.options);
			ImageLoader.getInstance().displayImage(imagePair.getBefore(), avareBefore, this.options);
		} catch (final Throwable e) {
			e.printStackTrace();
		}
	}

	public void showOriginal() {
		this.imageBefore.setVisibility(View.VISIBLE);

	}

}
