/*
 * Decodes images for Universal Image Loader and picks a path from the string passed as the
 * downloader extra. "initialLoad" and "initialLoadCollage" go through a loop that retries after
 * OutOfMemoryError with a larger sample size; anything else gets one decode. Each decode reopens
 * the stream, reads size and EXIF data, resets the stream and decodes with the sample size from
 * prepareDecodingOptions. The base class then applies rotation, flip and exact scaling.
 */
package com.app.beautycam.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.nostra13.universalimageloader.utils.L;

import java.io.IOException;
import java.io.InputStream;

public class ImageDecoderSample extends BaseImageDecoder {

	public ImageDecoderSample(boolean loggingEnabled) {
		super(loggingEnabled);
	}

	@Override
	public Bitmap decode(ImageDecodingInfo decodingInfo) throws IOException {
		// Matching ignores case; a null or non-string extra falls through to the single decode.
		if (decodingInfo.getExtraForDownloader() instanceof String
				&& "initialLoad".equalsIgnoreCase((String) decodingInfo.getExtraForDownloader())) {
			return decodeWithScaling(decodingInfo, 10, false);
		} else if (decodingInfo.getExtraForDownloader() instanceof String
				&& "initialLoadCollage".equalsIgnoreCase((String) decodingInfo.getExtraForDownloader())) {
			return decodeWithScaling(decodingInfo, 10, true);
		} else {
			return this.loadImageOldType(decodingInfo);
		}

	}

	/**
	 * Tries offsets i = 0..maxScale, and only OutOfMemoryError causes a retry; at the last offset
	 * the error is rethrown. An IOException or a null bitmap ends the loop at once. With maxScale
	 * 10 and isAdditional false, the sample sizes are 0, 1, 2 up to 10, at most eleven decodes.
	 */
	public Bitmap decodeWithScaling(ImageDecodingInfo decodingInfo, int maxScale, boolean isAdditional)
			throws IOException {
		int i = 0;
		Bitmap bitmap = null;
		// retries with a larger sample size after each OutOfMemoryError
		while (i <= maxScale) {
			try {
				bitmap = this.tryLoadBitmap(decodingInfo, i, isAdditional);
				if (bitmap != null) {
					Log.e("TAG","bitmap.width="+bitmap.getWidth());
					Log.e("TAG","bitmap.height="+bitmap.getHeight());
				}
			} catch (java.lang.OutOfMemoryError e) {
				if (i == maxScale) {
					throw e;
				}
				++i;
				continue;
			}
			break;
		}
		return bitmap;
	}

	private Bitmap loadImageOldType(ImageDecodingInfo decodingInfo) throws IOException {
		Bitmap bitmap = null;
		InputStream imageStream = this.getImageStream(decodingInfo);

		ImageFileInfo imageInfo;
		try {
			imageInfo = this.defineImageSizeAndRotation(imageStream, decodingInfo);
			imageStream = this.resetStream(imageStream, decodingInfo);
			final BitmapFactory.Options decodingOptions = this.prepareDecodingOptions(imageInfo.imageSize, decodingInfo);
			bitmap = BitmapFactory.decodeStream(imageStream, null, decodingOptions);
		} finally {
			IoUtils.closeSilently(imageStream);
		}

		if (bitmap == null) {
			L.e(ERROR_CANT_DECODE_IMAGE, decodingInfo.getImageKey());
		} else if (imageInfo != null && imageInfo.exif != null) {
			bitmap = this.considerExactScaleAndOrientatiton(bitmap, decodingInfo, imageInfo.exif.rotation, imageInfo.exif.flipHorizontal);
		} else {
			bitmap = this.considerExactScaleAndOrientatiton(bitmap, decodingInfo, 0, false);
		}
		if (bitmap != null) {
			Log.e("TAG","bitmap.width="+bitmap.getWidth());
			Log.e("TAG","bitmap.height="+bitmap.getHeight());
		}
		return bitmap;
	}

	@Override
	protected BitmapFactory.Options prepareDecodingOptions(ImageSize imageSize, ImageDecodingInfo decodingInfo) {
		
		ImageSize targetSize = decodingInfo.getTargetSize();
		// Uses FIT_INSIDE without power-of-two rounding, so the sample can be any integer, such as
		// 3.
		int scale = ImageSizeUtils.computeImageSampleSize(imageSize, targetSize, ViewScaleType.FIT_INSIDE, false);

		if (scale > 1 && this.loggingEnabled) {
			L.d("Subsample original image (%1$s) to %2$s (scale = %3$d) [%4$s]", imageSize, imageSize.scaleDown(scale),
					scale, decodingInfo.getImageKey());
		}

		// Writes into the options object owned by decodingInfo. Each retry calls this again, so
		// inSampleSize is reset before tryLoadBitmap adds its offset instead of accumulating.
		BitmapFactory.Options decodingOptions = decodingInfo.getDecodingOptions();
		decodingOptions.inSampleSize = scale;
		return decodingOptions;
	}

	private Bitmap tryLoadBitmap(ImageDecodingInfo decodingInfo, int withAdditionalScale, boolean isAdditional)
			throws IOException {
		Bitmap bitmap = null;

		// Opens a fresh stream for each attempt, because the previous one is closed in the finally
		// block.
		InputStream imageStream = this.getImageStream(decodingInfo);

		ImageFileInfo imageInfo;
		BitmapFactory.Options decodingOptions;
		try {
			imageInfo = this.defineImageSizeAndRotation(imageStream, decodingInfo);
			// Reading the size and EXIF data consumes part of the stream, so it must be reset
			// before the real decode.
			imageStream = this.resetStream(imageStream, decodingInfo);
			decodingOptions = this.prepareDecodingOptions(imageInfo.imageSize, decodingInfo);

			int add = 0;
			// In additive mode the offset is stacked on the computed sample: with a computed
			// sample of 2, the attempts use 2, 3, 4 up to 12. Otherwise the offset alone is the
			// sample size.
			if (isAdditional) {
				add = decodingOptions.inSampleSize;
			}

			decodingOptions.inSampleSize = add + withAdditionalScale;

			bitmap = BitmapFactory.decodeStream(imageStream, null, decodingOptions);
		} finally {
			IoUtils.closeSilently(imageStream);
		}

		// A failed decode is logged and returned as null. Otherwise the bitmap is rotated or
		// flipped per EXIF when present and scaled to the exact target.
		if (bitmap == null) {
			L.e(ERROR_CANT_DECODE_IMAGE, decodingInfo.getImageKey());
		} else if (imageInfo != null && imageInfo.exif != null) {
			bitmap = this.considerExactScaleAndOrientatiton(bitmap, decodingInfo, imageInfo.exif.rotation, imageInfo.exif.flipHorizontal);
		} else {
			bitmap = this.considerExactScaleAndOrientatiton(bitmap, decodingInfo, 0, false);
		}
		return bitmap;
	}
}
