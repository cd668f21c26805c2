package com.app.beautycam.ui.edit.view.stickers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PictureDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.app.beautycam.utils.Utils;
import com.app.camlycore.R;
import com.caverock.androidsvg.SVGImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SvgItemAdapter extends BaseAdapter {
	/**
	 * Tint colors for setImageAsset when the group color is not white: COLOR_FREE for free groups
	 * not meant for sharing, COLOR_PAID for all others.
	 */
	private static final int COLOR_PAID = 0xffffff;
	private static final int COLOR_FREE = 0xffffff;
	private Context context;
	/**
	 * Asset names shown in the grid. Only setItems adds to it and only clear empties it; each
	 * name's suffix decides its cell type.
	 */
	private List<String> items = new ArrayList<String>();
	private final static int TYPE_SVG = 0;
	private final static int TYPE_PNG = 1;
	private SvgGroup svgGroup;
	/**
	 * Set false after the first handled click and never reset here, so any later click does
	 * nothing.
	 */
	private boolean isClickable = true;
	/**
	 * PNG cells are cached in memory and on disk, and show a transparent placeholder while they
	 * load.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.showImageOnLoading(new ColorDrawable(0x00000000))
			.build();

	public SvgItemAdapter(Context context) {
		this.context = context;
	}

	public void clear() {
		items.clear();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		String name = items.get(position);
		if (name.endsWith("png")) {
			return TYPE_PNG;
		} else {
			return TYPE_SVG;
		}
	}

	public SvgGroup getSvgGroup() {
		return svgGroup;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This uses the same two types that getItemViewType returns, so the final null is never
		// reached.
		int type = getItemViewType(position);
		if (type == TYPE_SVG) {
			return getViewSvg(position, convertView);
		} else if (type == TYPE_PNG) {
			return getViewPng(position, convertView);
		}
		return null;
	}

	private View getViewPng(int position, View convertView) {
		SVGImageView imageView;
		// A recycled view is reused as it is. Only a new view gets the one-time setup of scale
		// type, software layer, background, padding and cache listener.
		if (convertView instanceof ImageView) {
			imageView = (SVGImageView) convertView;
		} else {
			Log.e("TAG", "createimage SvgItemAdapter");
			imageView = new SVGImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// A failure in setLayerType is printed and setup goes on, so the cell is still built.
			try {
				imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			imageView.setBackgroundResource(R.drawable.shop_sticker_select);
			int dp4 = (int) Utils.dpToPx(4f, context);
			imageView.setPadding(dp4, dp4, dp4, dp4);
			// cache every parsed svg so recycled cells can reuse it
			imageView.setSvgLoadListener(new SVGImageView.SvgLoadListener() {

				@Override
				public void onSvgLoaded(PictureDrawable drawable, String assetName) {
					SvgHash.getInstance().getMap().put(assetName, drawable);
				}
			});
		}
		String assetName = items.get(position);

		// Clearing first stops a recycled cell from showing its previous asset until the loader
		// delivers the new one.
		imageView.setImageDrawable(null);
		ImageLoader.getInstance().displayImage("assets://" + assetName, imageView, options);
		// Example: a 1080 px wide display with 4 columns gives 270 px square cells; 5 columns
		// gives 216 px through integer division.
		Rect rect = Utils.getDisplaySize(context);
		int width = rect.width();
		int thumbSize = width / svgGroup.getColumnsCount(context);
		imageView.setMaxHeight(thumbSize);
		imageView.setMaxWidth(thumbSize);
		imageView.setLayoutParams(new AbsListView.LayoutParams(thumbSize, thumbSize));

		return imageView;
	}

	private View getViewSvg(int position, View convertView) {
		SVGImageView imageView;

		if (convertView instanceof ImageView) {
			imageView = (SVGImageView) convertView;
		} else {
			Log.e("TAG", "createimage SvgItemAdapter");
			imageView = new SVGImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			try {
				imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			imageView.setBackgroundResource(R.drawable.shop_sticker_select);
			int dp4 = (int) Utils.dpToPx(4f, context);
			imageView.setPadding(dp4, dp4, dp4, dp4);
			// cache every parsed svg so recycled cells can reuse it
			imageView.setSvgLoadListener(new SVGImageView.SvgLoadListener() {

				@Override
				public void onSvgLoaded(PictureDrawable drawable, String assetName) {
					SvgHash.getInstance().getMap().put(assetName, drawable);
				}
			});
		}
		String assetName = items.get(position);

		imageView.setImageDrawable(null);

		// If the asset is in the cache, that drawable is used directly, and parsing and tinting
		// are skipped.
		PictureDrawable drawable = (PictureDrawable) SvgHash.getInstance().getMap().get(assetName);

		// On a cache miss, a transparent drawable holds the cell empty while the asset is
		// rendered.
		imageView.setImageDrawable(new ColorDrawable(0x00000000));

		if (drawable == null) {
			try {
				// A white group color always renders white. Otherwise the choice depends on the
				// group being free and not for sharing.
				if (svgGroup.getColor() == Color.WHITE) {
					imageView.setImageAsset(assetName, Color.WHITE);
				} else {
					if (svgGroup.isFree() && !svgGroup.isForShare()) {
						imageView.setImageAsset(assetName, COLOR_FREE);
					} else {
						imageView.setImageAsset(assetName, COLOR_PAID);
					}
				}
			} catch (Throwable e) {
				// If loading or parsing fails, the error is printed and the cell keeps the
				// transparent placeholder.
				e.printStackTrace();
			}
		} else {
			imageView.setImageDrawable(drawable);
		}

		Rect rect = Utils.getDisplaySize(context);
		int width = rect.width();
		int thumbSize = width / svgGroup.getColumnsCount(context);
		imageView.setMaxHeight(thumbSize);
		imageView.setMaxWidth(thumbSize);
		imageView.setLayoutParams(new AbsListView.LayoutParams(thumbSize, thumbSize));

		return imageView;
	}

	@Override
	public int getViewTypeCount() {
		// The two types match TYPE_SVG and TYPE_PNG, so the grid recycles PNG and SVG cells in
		// separate pools.
		return 2;
	}

	public void onItemClick(int position) {
		// Positions outside the list are ignored, including any click that comes after clear.
		if (position < 0 || position >= items.size()) {
			return;
		}

		final String assetPath = items.get(position);
		onItemClick(assetPath);
	}

	public void onItemClick(final String assetPath) {
		// only the first click is handled, the activity closes afterwards
		if (context instanceof Activity && isClickable) {
			isClickable = false;
			((Activity) context).sendBroadcast(new Intent("svg_choiced").putExtra("svg_name", assetPath).putExtra("svg_color", svgGroup.getColor()));
			((Activity) context).finish();
		}

	}

	public void setItems(SvgGroup svgGroup) {
		// setItems appends rather than replaces, so callers must clear first, as
		// SvgListPanel.updateSvgGroup does, or two groups get mixed.
		this.svgGroup = svgGroup;
		items.addAll(svgGroup.getItems());
	}
}
