package com.app.beautycam.utils.view;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * The image loader's view wrapper with a fixed target size and scale type, so an image is decoded
 * for that size even before the view is laid out. Without them it behaves as ImageViewAware.
 */
public class ImageViewAwareCenter extends ImageViewAware {

	private final int width;
	private final int height;
	private final ViewScaleType scaleType;

	public ImageViewAwareCenter(ImageView imageView) {
		this(imageView, 0, 0, null);
	}

	public ImageViewAwareCenter(ImageView imageView, int width, int height) {
		this(imageView, width, height, null);
	}

	public ImageViewAwareCenter(ImageView imageView, int width, int height, ViewScaleType scaleType) {
		super(imageView);
		this.width = width;
		this.height = height;
		this.scaleType = scaleType;
	}

	@Override
	public int getWidth() {
		return width > 0 ? width : super.getWidth();
	}

	@Override
	public int getHeight() {
		return height > 0 ? height : super.getHeight();
	}

	@Override
	public ViewScaleType getScaleType() {
		return scaleType != null ? scaleType : super.getScaleType();
	}
}
