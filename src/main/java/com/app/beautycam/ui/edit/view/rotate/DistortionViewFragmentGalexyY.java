/*
 * A variant of the panel whose apply first enlarges the GL surface to the bitmap's pixel size
 * behind a black cover, reloads the image after 500 ms, and after 1000 ms runs the base apply,
 * then restores the surface's earlier size and removes the cover.
 */
package com.app.beautycam.ui.edit.view.rotate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.camlycore.R;

public class DistortionViewFragmentGalexyY extends DistortionViewFragment {
	public DistortionViewFragmentGalexyY(Context context) {
		super(context);
	}

	public DistortionViewFragmentGalexyY(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}

	public DistortionViewFragmentGalexyY(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onApplay() {
		
		// The cover hides the surface while it is drawn at the enlarged size.
		final View view=new View(getContext());
		view.setBackgroundColor(Color.BLACK);
		final FrameLayout frameLayout =(FrameLayout) findViewById(R.id.size_center);
		frameLayout.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		final Bitmap bitmap=activity.getBitmap();
		
		// set lai do lon theo bitmap
		FrameLayout.LayoutParams params=(FrameLayout.LayoutParams)glSurfaceView.getLayoutParams();
		// The earlier layout size is kept so it can be restored after the base apply.
		final int width=params.width;
		final int height=params.height;
		
		int w=bitmap.getWidth();
		int h=bitmap.getHeight();
		
		params.width=w;
		params.height=h;
		params.topMargin=0;
		params.bottomMargin=0;
		params.rightMargin=0;
		params.leftMargin=0;
		
		glSurfaceView.requestLayout();
		glSurfaceView.getParent().requestLayout();
		
		// Blocks taps for the whole delayed sequence; the base apply then sets and clears the flag
		// itself.
		isClickable=false;
		
		// set lai anh cho gpuimage, delay sau 0.5s
		new Handler().postDelayed(new Runnable() {
			@Override  
			public void run() {
				gpuImage.setImage(activity.getBitmap());
			}
		}, 500);
		
		// sau 1 giay ap dung filter, sau do set lai kich thuoc cho no
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The filtered bitmap is read while the surface is still at bitmap size; only then
				// are the old size and the cover undone.
				DistortionViewFragmentGalexyY.super.onApplay();
				ViewGroup.LayoutParams params=glSurfaceView.getLayoutParams();
				params.width=width;
				params.height=height;
				glSurfaceView.requestLayout();
				glSurfaceView.getParent().requestLayout();
				frameLayout.removeView(view);
			}
		}, 1000);
	}
}
