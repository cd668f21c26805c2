/*
 * Pages images in a ViewPager. The key for each page is its ImagePair object, and a page's view is
 * found by comparing its tag to that object by identity. Live views sit in views. Destroyed ones
 * have their images recycled and move to destroed, and instantiateItem takes views from there
 * before creating new ones. Index-based helpers go from images.get(i) to the live view carrying
 * that pair, so they find nothing for pages that are not instantiated.
 */
package com.app.beautycam.ui.shop.details;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.app.beautycam.service.model.FilterPacks;
import com.app.camlycore.R;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImagesAdapter extends PagerAdapter implements IconPagerAdapter {

	/**
	 * The adapter holds its own list, filled by addAll in the constructor and in setImages.
	 */
	private List<FilterPacks.ImagePair> images = new ArrayList<FilterPacks.ImagePair>();
	private List<ViewItem> views = new ArrayList<ViewItem>();
	private List<ViewItem> destroed = new ArrayList<ViewItem>();
	private Context context;

	public ImagesAdapter(Context context) {
		this.context = context;
	}

	public ImagesAdapter(List<FilterPacks.ImagePair> images, Context context) {
		this.images.addAll(images);
		this.context = context;
	}

	public void deselectAll() {
		for (ViewItem item : views) {
			item.hideOriginal();
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is found by identity of its tag. Its images are recycled and its links removed,
		// and it moves from the live list to the reuse pool.
		View needDestroy = getViewByObject(object);
		container.removeView(needDestroy);
		if (needDestroy != null) {
			ViewItem needDestroy1 = (ViewItem) needDestroy;
			needDestroy1.recycleImages();
			needDestroy1.removeLinks();
			views.remove(needDestroy1);
			destroed.add(needDestroy1);
		}
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public int getIconResId(int index) {
		return R.drawable.shop_details_pager;
	}

	/**
	 * Any failure returns null, such as an index out of range or a page that is not instantiated
	 * (its view lookup gives null).
	 */
	public Drawable getImageAfter(int index) {
		try {
			View view = getViewByIndex(index);
			ViewItem view1 = (ViewItem) view;
			return view1.getImageAfter().getDrawable();
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	public List<FilterPacks.ImagePair> getImages() {
		return images;
	}

	public View getViewByIndex(int i) {
		// An index outside images throws here. If the same ImagePair object appears twice, both
		// positions resolve to the first view tagged with it.
		Object obj = images.get(i);
		return getViewByObject(obj);
	}

	public void updateView(int i) {
		if (i < 0 || i >= getCount()) {
			return;
		}
		View view = getViewByIndex(i);
		if (view instanceof ViewItem) {
			ViewItem item = (ViewItem) view;
			// Re-applies the pair already stored in the tag, so the view reloads its images
			// without a change of data.
			item.setImagePair((FilterPacks.ImagePair) item.getTag());
		}
	}

	public void setImageAfter(int index, Drawable drw) {
		try {
			View view = getViewByIndex(index);
			ViewItem view1 = (ViewItem) view;
			view1.getImageAfter().setImageDrawable(drw);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private View getViewByObject(Object obj) {
		for (View view : views) {
			if (view.getTag() == obj) {
				return view;
			}
		}
		return null;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ViewItem view;
		// The pooled view at index 0 is taken first, and the pool shrinks by one.
		if (destroed.size() > 0) {
			view = destroed.get(0);
			destroed.remove(0);
		} else {
			view = new ViewItem(context);
		}

		// A pooled view may still be attached, and adding a view that has a parent throws. So it
		// is detached first.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}

		container.addView(view);

		// Removing before adding keeps each view in the list at most once.
		views.remove(view);
		views.add(view);
		Object obj = images.get(position);
		view.setTag(obj);
		view.setImagePair((FilterPacks.ImagePair) obj);
		// The returned key is the pair itself, which isViewFromObject compares by identity against
		// the tag set just above.
		return obj;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.getTag() == object;
	}

	/**
	 * Releases every pooled and live view and empties both lists. Afterwards, lookups by index
	 * return null until pages are instantiated again.
	 */
	public void onDestroy() {
		if (destroed != null) {
			for (ViewItem view : destroed) {
				if (view != null) {
					view.recycleImages();
					view.removeLinks();
				}
			}
			destroed.clear();
		}
		if (views != null) {
			for (ViewItem view : views) {
				if (view != null) {
					view.recycleImages();
					view.removeLinks();
				}
			}
			views.clear();
		}
	}

	/**
	 * Recycles every view except the one showing currentItem. Unlike onDestroy, the views stay in
	 * their lists.
	 */
	public void onClearImages(int currentItem) {
		View selectedView = getViewByIndex(currentItem);
		if (destroed != null) {
			for (ViewItem view : destroed) {
				if (view != null && selectedView != view) {
					view.recycleImages();
					view.removeLinks();
				}
			}
		}
		if (views != null) {
			for (ViewItem view : views) {
				if (view != null && selectedView != view) {
					view.recycleImages();
					view.removeLinks();
				}
			}
		}
	}

	public void setImages(List<FilterPacks.ImagePair> images1) {
		images.clear();
		images.addAll(images1);
	}

}
