/*
 * Turns a stored Filter's list of Effect entries into GPUImage filters and installs them on a
 * GPUImage as one group. applayFilter sends each effect through createFilter, which picks a GPU
 * filter by the effect's type string (case-insensitive) and scales the effect's float value into
 * that filter's parameters. When the type is unknown or building fails, createFilter falls back to
 * a pass-through GPUImageFilter. sortFilters then reorders the list so two-input filters come
 * last, and the group is set on the GPUImage. The blur-based effects and noise read
 * gpuImage.getBitmapSrc() and give only a pass-through filter when it is null, so the source
 * bitmap must be set first.
 */
package com.app.beautycam.ui.edit.view.filter.applay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.app.beautycam.storage.FilterStorage;
import com.app.beautycam.storage.model.Effect;
import com.app.beautycam.storage.model.Filter;
import com.app.beautycam.ui.edit.EditActivity;
import com.app.beautycam.ui.edit.view.lights.Blur;
import com.app.beautycam.ui.edit.view.lights.VignetDrawable;
import com.app.beautycam.utils.gpufilters.GPUImageAnaglifFilter;
import com.app.beautycam.utils.gpufilters.GPUImageFaceBlurFilter;
import com.app.camlycore.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageClarityFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorDodgeBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDarkenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHardLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHdrFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLightenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLinearBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageNoiseBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.Rotation;

/**
 * Holds no fields, so one instance can be reused for any number of calls.
 */
public class FilterApplayer {

	/**
	 * Replaces whatever filter gpuImage had. createFilter never returns null, so before sorting
	 * the list holds exactly one filter per effect, later wrapped in a GPUImageFilterGroup.
	 */
	public void applayFilter(Filter filter, GPUImage gpuImage, EditActivity context){
		if(filter.getEffects().size() <= 0){
			// An empty effect list clears any previous look by installing the identity filter.
			gpuImage.setFilter(new GPUImageFilter());
			System.gc();
		}
		else{
			List<GPUImageFilter> filters = new ArrayList<GPUImageFilter>();
			GPUImageFilter f = null;
			for(Effect e: filter.getEffects()){
				f = createFilter(e,gpuImage,context);
				filters.add(f);
			}
			// Must run before the group is built, because sortFilters reorders this same list in
			// place and the group takes its pass order from it.
			sortFilters(filters);
			gpuImage.setFilter(new GPUImageFilterGroup(filters));
			clearFilters(filters);
			System.gc();
		}
	}

	private void clearFilters(List<GPUImageFilter> filters) {
		for(GPUImageFilter gpuImageFilter: filters){
			if(gpuImageFilter instanceof GPUImageTwoInputFilter){
			}
		}
	}

	/**
	 * Each branch returns as soon as it builds a filter. If a branch's inner try catches an error,
	 * or its guards fail without returning, control falls through to the later checks, which
	 * cannot match the same type. The call then ends at the final pass-through filter, as unknown
	 * types do.
	 */
	private GPUImageFilter createFilter(Effect effect, GPUImage gpuImage,Context context) {
		GPUImageFilter filter = null;
		try{
			if("brightness".equalsIgnoreCase(effect.getType())){
				// Scales the value by a quarter, e.g. 1.0 becomes a brightness of 0.25 and -0.4
				// becomes -0.1.
				float percentage = effect.getValueFloat()*0.25f;
				return new GPUImageBrightnessFilter(percentage);
			}
			if("sharpness".equalsIgnoreCase(effect.getType())){
				// Doubles the value: 0.5 gives a sharpness of 1.0.
				float percentage = effect.getValueFloat()*2f;
				return new GPUImageSharpenFilter(percentage);
			}
			if("contrast".equalsIgnoreCase(effect.getType())){
				float percentage = effect.getValueFloat();
				// Together with the next line this gives 1 + 0.45v - 0.225, so 0 maps to 0.775,
				// 0.5 to 1.0 and 1 to 1.225.
				percentage = 0.45f*percentage; 
				percentage = 1f+(percentage-0.225f);
				return new GPUImageContrastFilter(percentage);
			}
			if("saturation".equalsIgnoreCase(effect.getType())){
				float percentage = effect.getValueFloat();
				// Offsets by one, so 0 keeps saturation at 1.0 and -1 gives 0.
				percentage = percentage+1f;
				return new GPUImageSaturationFilter(percentage);
			}
			if("exposure".equalsIgnoreCase(effect.getType())){
				float percentage = effect.getValueFloat(); 
				// The value is passed through unscaled.
				return new GPUImageExposureFilter(percentage);
			}
			if("anaglyph".equalsIgnoreCase(effect.getType())){
				// A value of 1 gives a shift of 0.03.
				float percentage = effect.getValueFloat()*0.03f;
				GPUImageAnaglifFilter filer = new GPUImageAnaglifFilter();
				filer.setShift(percentage);
				return filer;
			}
			if("vignette".equalsIgnoreCase(effect.getType())){
				try{
					float percentage = effect.getValueFloat();
					// The sign is dropped, so -0.5 and 0.5 both give alpha (int)(255*0.5) = 127.
					percentage = Math.abs(percentage);
					int alpha = (int)(255f*percentage); 
					Bitmap bitmapSrc = gpuImage.getBitmapSrc();
					Bitmap vignet = VignetDrawable.createVignetBitmap(bitmapSrc, alpha,context);
					// When no vignette bitmap comes back, this branch returns nothing and the
					// effect ends as the pass-through filter.
					if(vignet != null){
						GPUImageOverlayBlendFilter filer = new GPUImageOverlayBlendFilter();
						filer.setBitmap(vignet);
						return filer;
					}
				}
				catch(Throwable ex){ex.printStackTrace();}
			}
			if("curves".equalsIgnoreCase(effect.getType())){
				try{
					GPUImageToneCurveFilter filter2 = new GPUImageToneCurveFilter();
					// If no curve file is found, the tone curve filter is still returned, with no
					// curve loaded from a file.
					File f = FilterStorage.getFilterFile(effect.getAcv(), context);
					if(f != null)
						filter2.setFromCurveFileInputStream(new FileInputStream(f));
					return filter2;
				}
				catch(Throwable ex){ex.printStackTrace();}
			}
			if("grayscale".equalsIgnoreCase(effect.getType())){
				return new GPUImageGrayscaleFilter();
			}
			if("blend".equalsIgnoreCase(effect.getType())){
				try{
					Bitmap blendImage = null;
					// Any exception while locating or decoding the layer is caught below, and the
					// effect then falls back to pass-through.
					File layer = FilterStorage.getFilterFile(effect.getLayer(), context);
					String layerPath = "file://"+layer.getAbsolutePath();
					Bitmap bitmapSrc = gpuImage.getBitmapSrc();
					// When the source bitmap is usable, the layer is decoded at the source's width
					// and height; otherwise the loader picks the size.
					if(bitmapSrc != null && !bitmapSrc.isRecycled()){
						blendImage = ImageLoader.getInstance().loadImageSync(layerPath, new ImageSize(bitmapSrc.getWidth(), bitmapSrc.getHeight()));
					}
					else
						blendImage = ImageLoader.getInstance().loadImageSync(layerPath);
					Rotation rot = effect.getLayerRotation();
					boolean flipHor = effect.isLayerFlipHorizontal();
					boolean flipVert = effect.isLayerFlipVertical();
					// The mode strings are distinct, so at most one check assigns filter; an
					// unknown mode leaves it null and the effect becomes pass-through.
					if("screen".equalsIgnoreCase(effect.getMode())){
						filter = new GPUImageScreenBlendFilter();
					}
					if("multiply".equalsIgnoreCase(effect.getMode())){
						filter = new GPUImageMultiplyBlendFilter();
					}
					if("overlay".equalsIgnoreCase(effect.getMode())){
						filter = new GPUImageOverlayBlendFilter();
					}
					if("darken".equalsIgnoreCase(effect.getMode())){
						filter = new GPUImageDarkenBlendFilter();
					}
					if("lighten".equalsIgnoreCase(effect.getMode())){
						filter = new GPUImageLightenBlendFilter();
					}
					if("normal".equalsIgnoreCase(effect.getMode())){
						filter = new GPUImageNormalBlendFilter();
					}
					if("colorburn".equalsIgnoreCase(effect.getMode())){
						filter = new GPUImageColorBurnBlendFilter();
					}
					if("colordodge".equalsIgnoreCase(effect.getMode())){
						filter = new GPUImageColorDodgeBlendFilter();
					}
					if("hardlight".equalsIgnoreCase(effect.getMode())){
						filter = new GPUImageHardLightBlendFilter();
					}
					if("linearburn".equalsIgnoreCase(effect.getMode())){
						filter = new GPUImageLinearBurnBlendFilter();
					}
					// Needs both a known mode and a decoded layer; the rotation and flips are set
					// on the blend filter along with the layer bitmap.
					if(filter != null && blendImage != null ){
						((GPUImageTwoInputFilter) filter).setRotation(rot, flipHor, flipVert);
						((GPUImageTwoInputFilter) filter).setBitmap(blendImage);
						return filter;
					}
				}catch(Throwable ex){ex.printStackTrace();}
			}
			if("shadows".equalsIgnoreCase(effect.getType())){
				try{
					float percentage = effect.getValueFloat();
					Bitmap bitmapSrc = gpuImage.getBitmapSrc();
					if(bitmapSrc != null && !bitmapSrc.isRecycled()){
						// Works on a 100x100 copy, so the pixel loop below reads 10,000 pixels
						// whatever the photo size.
						Bitmap blur = Bitmap.createScaledBitmap(gpuImage.getBitmapSrc(), 100, 100, true);
						Bitmap temp = Blur.blur(blur, 10);
						// The scaled copy is recycled only when Blur returned a different bitmap;
						// if Blur returned the same object, that object is still used as s.
						if(temp != null && temp != blur)
							blur.recycle();
						blur = temp;
						// A null blur result gives pass-through.
						if(blur == null)
							return new GPUImageFilter();
						Bitmap s = blur;
						GPUImageHighlightShadowBlurFilter filter2 = null;
						// average brightness of the blurred preview, inverted and clamped to [0, 1]
						double lightSum = 0;
						for(int i=0;i<s.getWidth();i++)
							for(int j=0;j<s.getHeight();j++){
								int p = s.getPixel(i, j);
								int d = Color.red(p) + Color.green(p) + Color.blue(p);
								// Each pixel adds its mean channel value scaled to 0..1, e.g.
								// (255+128+0)/3/255 ≈ 0.50.
								lightSum += 1d*d/3d/255d;
							}
						lightSum /= (s.getWidth()*s.getHeight());
						// An average of 0.6 gives 1 - 0.6 + 0.14 = 0.54; an average of 0.05 gives
						// 1.09, which the next lines clamp to 1.
						double lightBarier = 1d-lightSum+0.14d;
						lightBarier = Math.max(0, lightBarier);
						lightBarier = Math.min(lightBarier, 1);
						filter = filter2 = new GPUImageHighlightShadowBlurFilter();
						if(filter != null && s != null && gpuImage.getBitmapSrc() != null){
							filter2.setBitmap(s);
							filter2.setLightBarier((float)lightBarier);
							// Highlights stay at 1, so only the shadows amount carries the effect
							// value.
							filter2.setHighlights(1);
							filter2.setShadows(percentage);
							return filter;
						}
						else
							return new GPUImageFilter();
					}
					else
						return new GPUImageFilter();
				}catch(Throwable ex){ex.printStackTrace();}
			}
			if("highlights".equalsIgnoreCase(effect.getType())){
				try{
					float percentage = effect.getValueFloat();
					Bitmap bitmapSrc = gpuImage.getBitmapSrc();
					if(bitmapSrc != null && !bitmapSrc.isRecycled()){
						// Builds the same blurred preview and light barrier as the shadows branch.
						Bitmap blur = Bitmap.createScaledBitmap(gpuImage.getBitmapSrc(), 100, 100, true);
						Bitmap temp = Blur.blur(blur, 10);
						if(temp != null && temp != blur)
							blur.recycle();
						blur = temp;
						if(blur == null)
							return new GPUImageFilter();
						Bitmap s = blur;
						GPUImageHighlightShadowBlurFilter filter2 = null;
						double lightSum = 0;
						for(int i=0;i<s.getWidth();i++)
							for(int j=0;j<s.getHeight();j++){
								int p = s.getPixel(i, j);
								int d = Color.red(p) + Color.green(p) + Color.blue(p);
								lightSum += 1d*d/3d/255d;
							}
						lightSum /= (s.getWidth()*s.getHeight());
						double lightBarier = 1d-lightSum+0.14d;
						lightBarier = Math.max(0, lightBarier);
						lightBarier = Math.min(lightBarier, 1);
						filter = filter2 = new GPUImageHighlightShadowBlurFilter();
						if(filter != null && s != null && gpuImage.getBitmapSrc() != null){
							filter2.setBitmap(s);
							filter2.setLightBarier((float)lightBarier);
							// With the next two lines, e = (v + 1) / 2 * 0.95, so v in -1..1 gives
							// e in 0..0.95.
							float e = (float) (percentage+1d);
							e = (float) (e / 2d);
							e = (float) (e * 0.95d);
							// Values above 0.5 turn into negative highlights: v = 1 gives e =
							// 0.95, then -(1 - 0.9) = -0.1. Values at or below 0.5 are doubled: v
							// = 0 gives e = 0.475, so the highlights are 0.95.
							if(e > 0.5f){
								e = e - 0.5f;
								e *= 2f;
								e = 1f-e;
								e *= -1f;
							}else if(e <= 0.5f){
								e *= 2f;
							}
							// v = -1 makes e exactly 0, which yields a pass-through filter rather
							// than a zero-highlight filter.
							if(e==0)
								return new GPUImageFilter();
							else{
								filter2.setHighlights(e);
								filter2.setShadows(0);
								return filter;
							}
						}
						else
							return new GPUImageFilter();
					}
					else
						return new GPUImageFilter();
				}catch(Throwable ex){ex.printStackTrace();}
			}
			if("noise".equalsIgnoreCase(effect.getType())){
				try{
					float percentage = effect.getValueFloat();
					// The noise texture comes from a bundled drawable, not from the photo.
					Bitmap bitmapSrc = BitmapFactory.decodeResource(context.getResources(), R.drawable.noise);					
					GPUImageNoiseBlendFilter filter2 = new GPUImageNoiseBlendFilter();
					filter = filter2;
					if(filter != null && bitmapSrc != null && gpuImage.getBitmapSrc() != null){
						filter2.setBitmap(bitmapSrc);
						// The scale factors are the source size over 100, e.g. a 1200x800 source
						// gives 12 by 8.
						float dx = 1f*gpuImage.getBitmapSrc().getWidth()/(float)100d;
						float dy = 1f*gpuImage.getBitmapSrc().getHeight()/(float)100d;
						filter2.setScale(dx, dy);
						// Fresh random seeds on every call, so each apply configures the filter
						// differently.
						filter2.setRandomSeed((float)Math.random(),(float)Math.random());
						// Mix is 0.41 of the value, so 1 gives 0.41.
						percentage *= 0.41f;
						filter2.setMix(percentage);
						return filter;
					}
					else
						return new GPUImageFilter();
				}catch(Throwable ex){ex.printStackTrace();}
			}
			if("clarity".equalsIgnoreCase(effect.getType())){
				try{
					float percentage = effect.getValueFloat();
					Bitmap bitmapSrc = gpuImage.getBitmapSrc();
					if(bitmapSrc != null && !bitmapSrc.isRecycled()){
						Bitmap blur = Bitmap.createScaledBitmap(gpuImage.getBitmapSrc(), 100, 100, true);
						Bitmap temp = Blur.blur(blur, 10);
						if(temp != null && temp != blur)
							blur.recycle();
						blur = temp;
						if(blur == null)
							return new GPUImageFilter();
						Bitmap s = blur;
						GPUImageClarityFilter filter2 = null;
						double lightSum = 0;
						for(int i=0;i<s.getWidth();i++)
							for(int j=0;j<s.getHeight();j++){
								int p = s.getPixel(i, j);
								int d = Color.red(p) + Color.green(p) + Color.blue(p);
								lightSum += 1d*d/3d/255d;
							}
						lightSum /= (s.getWidth()*s.getHeight());
						double lightBarier = 1d-lightSum+0.14d;
						lightBarier = Math.max(0, lightBarier);
						lightBarier = Math.min(lightBarier, 1);
						// Clarity reuses the shadows branch's blurred preview and barrier and
						// passes the value unchanged as shadows, with highlights fixed at 1.
						filter = filter2 = new GPUImageClarityFilter();
						filter2.setBitmap(s);
						filter2.setLightBarier((float)lightBarier);
						filter2.setHighlights(1f);
						filter2.setShadows(percentage);
						return filter;
					}
					else
						return new GPUImageFilter();
				}catch(Throwable ex){ex.printStackTrace();}
			}
			if("hdr".equalsIgnoreCase(effect.getType())){
				try{
					float percentage = effect.getValueFloat();
					Bitmap bitmapSrc = gpuImage.getBitmapSrc();
					if(bitmapSrc != null && !bitmapSrc.isRecycled()){
						Bitmap blur = Bitmap.createScaledBitmap(gpuImage.getBitmapSrc(), 100, 100, true);
						Bitmap temp = Blur.blur(blur, 10);
						if(temp != null && temp != blur)
							blur.recycle();
						blur = temp;
						if(blur == null)
							return new GPUImageFilter();
						Bitmap s = blur;
						GPUImageHdrFilter filter2 = null;
						double lightSum = 0;
						for(int i=0;i<s.getWidth();i++)
							for(int j=0;j<s.getHeight();j++){
								int p = s.getPixel(i, j);
								int d = Color.red(p) + Color.green(p) + Color.blue(p);
								lightSum += 1d*d/3d/255d;
							}
						lightSum /= (s.getWidth()*s.getHeight());
						double lightBarier = 1d-lightSum+0.14d;
						lightBarier = Math.max(0, lightBarier);
						lightBarier = Math.min(lightBarier, 1);
						// Same setup as clarity, with the HDR filter in its place.
						filter = filter2 = new GPUImageHdrFilter();
						filter2.setBitmap(s);
						filter2.setLightBarier((float)lightBarier);
						filter2.setHighlights(1f);
						filter2.setShadows(percentage);
						return filter;
					}
					else
						return new GPUImageFilter();
				}catch(Throwable ex){ex.printStackTrace();}
			}
			if("noisereduction".equalsIgnoreCase(effect.getType())){
				try{
					float percentage = effect.getValueFloat();
					Bitmap bitmapSrc = gpuImage.getBitmapSrc();
					if(bitmapSrc != null && !bitmapSrc.isRecycled()){
						Bitmap blur = Bitmap.createScaledBitmap(gpuImage.getBitmapSrc(), 100, 100, true);
						Bitmap temp = Blur.blur(blur, 10);
						if(temp != null && temp != blur)
							blur.recycle();
						blur = temp;
						if(blur == null)
							return new GPUImageFilter();
						Bitmap s = blur;
						GPUImageFaceBlurFilter filter2 = null;
						double lightSum = 0;
						for(int i=0;i<s.getWidth();i++)
							for(int j=0;j<s.getHeight();j++){
								int p = s.getPixel(i, j);
								int d = Color.red(p) + Color.green(p) + Color.blue(p);
								lightSum += 1d*d/3d/255d;
							}
						lightSum /= (s.getWidth()*s.getHeight());
						double lightBarier = 1d-lightSum+0.14d;
						lightBarier = Math.max(0, lightBarier);
						lightBarier = Math.min(lightBarier, 1);
						filter = filter2 = new GPUImageFaceBlurFilter();
						filter2.setBitmap(s);
						filter2.setLightBarier((float)lightBarier);
						filter2.setHighlights(1f);
						// Shadows get 1 - 0.85v: v = 0 gives 1 and v = 1 gives 0.15.
						percentage *= 0.85f;
						percentage = 1f-percentage;
						filter2.setShadows(percentage);
						return filter;
					}
					else
						return new GPUImageFilter();
				}catch(Throwable ex){ex.printStackTrace();}
			}
		}
		catch(Throwable ex){ex.printStackTrace();}
		// Reached for unknown types, for branches that fell through, and after the outer handler
		// catches any Throwable, so callers always get a usable filter.
		return new GPUImageFilter();
	}

	// moves two-input (blend) filters to the end, each followed by a pass-through filter
	private void sortFilters(List<GPUImageFilter> filters) {
		// Both groups keep their original relative order, e.g. [A, Blend1, B, Blend2] becomes [A,
		// B, Blend1, pass, Blend2, pass].
		List<GPUImageFilter> first = new ArrayList<GPUImageFilter>();
		List<GPUImageFilter> last = new ArrayList<GPUImageFilter>();
		for(GPUImageFilter f: filters){
			if(f instanceof GPUImageTwoInputFilter){
				last.add(f);
				last.add(new GPUImageFilter());
			}
			else{
				first.add(f);
			}
		}
		// The list is rewritten in place because applayFilter passes this same list to the filter
		// group.
		filters.clear();
		filters.addAll(first);
		filters.addAll(last);

	}

}
