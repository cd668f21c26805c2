/*
 * Fish-eye variant of the distortion editor: it shows a centered square crop of the photo through
 * the adjuster's filter, blended with a fish-eye mask. setBitmap() crops each new bitmap and keeps
 * the crop in bitmapOld. It recycles the previous crop unless the activity still holds it, and
 * onCancel() does the same cleanup. show() presets the percent scroller to 0.8 before the
 * superclass shows the view. It then replaces GPUImage's filter with the adjuster filter plus a
 * hard-light mask and applies the 0.8 strength.
 */
package com.app.beautycam.ui.edit.view.rotate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.app.beautycam.ui.edit.EditActivity;
import com.app.beautycam.ui.edit.view.stickers.SvgHash;
import com.app.beautycam.utils.view.PercentScroller;
import com.app.camlycore.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageHardLightBlendFilter;

public class FishEyeDistortionViewFragment extends DistortionViewFragment implements View.OnClickListener,SeekBar.OnSeekBarChangeListener, PercentScroller.Listener{
	/**
	 * Cropped copy that GPUImage currently shows. It is recycled on replacement or cancel unless
	 * it is the activity's bitmap.
	 */
	private Bitmap bitmapOld=null;
	public FishEyeDistortionViewFragment(Context context) {
		super(context);
	}

	public FishEyeDistortionViewFragment(Context context,AttributeSet attrs) {
		super(context, attrs);
	}
	public FishEyeDistortionViewFragment(Context context,AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}
	private Bitmap cropBitmap(Bitmap curbmp){
		Bitmap newbmp=null;
		try {
			// Crops the centered square whose side is the shorter edge. Example: a 4000x3000 image
			// starts at x = 2000 - 1500 = 500 and keeps 3000x3000. On any failure the caches are
			// cleared and the uncropped input is returned.
			if(curbmp.getWidth() >= curbmp.getHeight()){
				newbmp = Bitmap.createBitmap(curbmp,
						curbmp.getWidth()/2 - curbmp.getHeight()/2,
						0,
						curbmp.getHeight(),
						curbmp.getHeight()
				);
			}else{
				newbmp = Bitmap.createBitmap(curbmp,
						0,
						curbmp.getHeight()/2 - curbmp.getWidth()/2,
						curbmp.getWidth(),
						curbmp.getWidth()
				);
			}
			curbmp=newbmp;
		}
		catch (Throwable e){
			e.printStackTrace();
			ImageLoader.getInstance().clearMemoryCache();
			SvgHash.getInstance().getMap().clear();
			System.gc();
		}
		return curbmp;
	}

	public Bitmap getBitmapOld() {
		return bitmapOld;
	}

	@Override
	protected void onCancel() {
		super.onCancel();
		if(bitmapOld!=null){
			if(activity!=null&&bitmapOld!=activity.getBitmap()){
				bitmapOld.recycle();
			}
		}
	}

	@Override
	public void setBitmap(Bitmap bitmap) {
		// A bitmap that is already the current crop is passed through, so it is neither cropped
		// twice nor recycled.
		if(bitmapOld==bitmap){
			super.setBitmap(bitmap);
		}
		else {
			if (bitmapOld != null) {
				// The old crop is recycled only when the activity is set and does not hold it;
				// with a null activity it is left alone.
				if (activity != null && bitmapOld != activity.getBitmap()) {
					bitmapOld.recycle();
				}
			}
			bitmapOld = cropBitmap(bitmap);
			super.setBitmap(bitmapOld);
		}
	}

	@Override
	public void show(EditActivity activity,Adjuster adjuster) {
		// Scroller settings are applied before super.show: start from zero, ten items, 80 percent.
		percentScroller.setFromZero(true);
		percentScroller.setPercent(0.8);
		percentScroller.setCountItems(10);
		super.show(activity, adjuster);
		ArrayList<GPUImageFilter> filters = new ArrayList<>();
		filters.add(adjuster.getFilter());

		// If the mask drawable cannot be loaded, the caches are cleared and the group keeps only
		// the adjuster's filter.
		try {
			GPUImageHardLightBlendFilter maskFilter = new GPUImageHardLightBlendFilter();
			Drawable drawable = getContext().getResources().getDrawable(R.drawable.fisheye_mask);
			Bitmap bmpMask = ((BitmapDrawable) drawable).getBitmap();
			maskFilter.setBitmap(bmpMask);
			filters.add(maskFilter);
		}
		catch (Throwable e){
			e.printStackTrace();
			ImageLoader.getInstance().clearMemoryCache();
			SvgHash.getInstance().getMap().clear();
		}
		gpuImage.setFilter(new GPUImageFilterGroup(filters));

		// Applies the same 0.8 strength the scroller was preset to, then requests a draw.
		adjuster.adjust(0.8);
		gpuImage.requestRender();
	}

}
