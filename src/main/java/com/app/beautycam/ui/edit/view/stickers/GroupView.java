/*
 * Shows one sticker pack as a tile: a cover image from the app assets, plus a star badge and a
 * share badge. The badges depend on the SvgGroup stored by setSvgGroup, so that must be set before
 * updateStar, which otherwise hides both.
 */
package com.app.beautycam.ui.edit.view.stickers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.app.camlycore.R;
import com.caverock.androidsvg.SVGImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GroupView extends FrameLayout {
	private ImageView starView;

	private SVGImageView svgImageView;

	private SvgGroup svgGroup;

	private ImageView shareView;

	public SvgGroup getSvgGroup() {
		return svgGroup;
	}

	public GroupView(Context context) {
		super(context);
		init();
	}

	public GroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GroupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_shop_stickers_group, this);
		svgImageView = (SVGImageView) findViewById(R.id.imageView);
		starView = (ImageView) findViewById(R.id.star);
		shareView = (ImageView) findViewById(R.id.user);
		// The star starts visible; updateStar hides it again unless the group is paid.
		starView.setVisibility(View.VISIBLE);
	}

	public void setSvg(String systemName) {
		if (systemName.endsWith("png")) {
			ImageLoader.getInstance().displayImage("assets://" + systemName, svgImageView);
		} else {
			svgImageView.setImageAsset(systemName);
		}

	}

	public void setSvg(String systemName, int color) {
		// Same split as setSvg(String); the color only reaches the SVG path and is ignored for png
		// covers.
		if (systemName.endsWith("png")) {
			ImageLoader.getInstance().displayImage("assets://" + systemName, svgImageView);
		} else {
			svgImageView.setImageAsset(systemName, color);
		}
	}

	public void setSvgGroup(SvgGroup svgGroup) {
		this.svgGroup = svgGroup;
	}

	public void updateStar() {
		// Both badges are reset to hidden first, so a tile for a free, non-shared group shows
		// neither.
		starView.setVisibility(View.GONE);
		shareView.setVisibility(View.GONE);
		if (svgGroup != null) {
			if (!svgGroup.isFree()) {
				starView.setVisibility(View.VISIBLE);
			}
			if(svgGroup.isForShare()) {
				shareView.setVisibility(VISIBLE);
			}
		}
	}

}
