/*
 * Feeds a list of filter packs to a list view, one row per pack showing its name, its filter count
 * and a cover image. Rows use a Holder stored in the view tag, so recycled views skip inflation.
 * Every returned row is remembered in allViews so that onDestroy can release the images and clear
 * the tags.
 */
package com.app.beautycam.ui.shop.details;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.beautycam.service.model.FilterPacks;
import com.app.beautycam.utils.Utils;
import com.app.beautycam.utils.view.ImageViewAwareCenter;
import com.app.camlycore.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShopBunbleAdapter extends BaseAdapter {

	private List<FilterPacks.Pack> list = new ArrayList<FilterPacks.Pack>();
	private DisplayImageOptions options;
	private Context context;
	private Set<View> allViews = new HashSet<View>();

	public ShopBunbleAdapter(Context context) {
		// Covers are cached in memory and on disk, a flat color shows while loading, and the extra
		// string is passed to the image downloader.
		this.options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.extraForDownloader("initialLoadCollage")
				.showImageOnLoading(new ColorDrawable(Color.parseColor("#d9e3e9"))).build();
		this.context = context;
	}

	public ShopBunbleAdapter(List<FilterPacks.Pack> list, Context context) {
		this(context);
		// This constructor keeps the caller's list object, so a later setList clears and refills
		// that same list.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder h;
		// A view is reused only when its tag is a Holder. Views cleared by onDestroy have a null
		// tag, so they are inflated again.
		if (convertView != null && convertView.getTag() instanceof Holder) {
			h = (Holder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(R.layout.view_shop_details_bundle_item, null);
			h = new Holder();
			h.title = (TextView) convertView.findViewById(R.id.title);
			h.count = (TextView) convertView.findViewById(R.id.count);
			h.background = (ImageView) convertView.findViewById(R.id.background);

			convertView.setTag(h);
		}

		FilterPacks.Pack m = list.get(position);

		{ // init title
			String title = m.getName();
			h.title.setText(title);
		}

		{ // init count
			Integer count = m.getCountFilters();
			if (count != null) {
				String filter1 = context.getString(huhu.cat.meo.R.id.wrap_content);
				String filter2 = context.getString(R.string.shop_item_count_ending1);
				String filter3 = context.getString(R.string.shop_item_count_ending2);
				// The count and three ending strings go to Utils.numberEnding. The returned string
				// is then used as a format pattern with the count as its argument.
				String text = Utils.numberEnding(count.intValue(), new String[] { filter1, filter2, filter3 });
				text = String.format(text, count.intValue());
				h.count.setText(text);
				h.count.setVisibility(View.VISIBLE);
			} else {
				h.count.setVisibility(View.GONE);
			}
		}

		String url = m.getCoverUrl();

		{
			int h2, w2;
			w2 = h.background.getWidth();
			if (w2 <= 0) {
				w2 = Utils.getDisplaySize(context).width();
			}
			h2 = h.background.getHeight();
			if (h2 <= 0) {
				h2 = (int) Utils.dpToPx(60, context);
			}
			// Height is always derived from width at 375:800, overriding the measured or 60dp
			// height above. Example: width 1080 gives 375 * 1080 / 800 = 506.
			h2 = 375 * w2 / 800;
			ImageLoader.getInstance().displayImage(url, new ImageViewAwareCenter(h.background, w2, h2, ViewScaleType.CROP),
					options);
		}
		// A set, so a recycled view returned many times is stored once.
		allViews.add(convertView);
		return convertView;
	}

	public void onDestroy() {
		// Each image is recycled and replaced with a transparent drawable. Clearing the tag then
		// stops getView from reusing these views as they are.
		for (View view : allViews) {
			if (view.getTag() instanceof Holder) {
				Holder h = (Holder) view.getTag();
				Utils.resycleView(h.background);
				h.background.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
			view.setTag(null);
		}
	}

	public void setList(List<FilterPacks.Pack> list1) {
		list.clear();
		list.addAll(list1);
	}

	private class Holder {
		public TextView title;
		public TextView count;
		public ImageView background;
	}

}
