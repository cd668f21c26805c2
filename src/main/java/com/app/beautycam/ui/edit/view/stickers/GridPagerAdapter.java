/*
 * Feeds a ViewPager with one SvgListPanel page per SvgGroup, using the group object itself as the
 * page key. Panels are pooled: instantiateItem takes one from unusedPanels or creates one and
 * records it in allPanels, then tags it with its group. destroyItem puts the panel back in the
 * pool without removing it from the container.
 */
package com.app.beautycam.ui.edit.view.stickers;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class GridPagerAdapter extends PagerAdapter {

	private List<SvgGroup> groups = new ArrayList<>();

	private List<SvgListPanel> unusedPanels = new ArrayList<>();

	private List<SvgListPanel> allPanels = new ArrayList<>();

	public void addGroup(SvgGroup svgGroup) {
		groups.add(svgGroup);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Finds the panel by identity on its tag, so the object passed in must be the group that
		// instantiateItem returned.
		View view = getViewByObject(object);
		if (view != null) {
			// panels stay attached and are reused; reset them to an empty free group
			if(view instanceof SvgListPanel){
				SvgGroup group = new SvgGroup();
				group.setFree(true);
				group.setForShare(false);
				((SvgListPanel) view).updateSvgGroup(group);
			}
			view.setTag(null);
			unusedPanels.add(((SvgListPanel) view));
		}
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	public SvgListPanel getViewByObject(Object object) {
		for (SvgListPanel view : allPanels) {
			if (view.getTag() == object) {
				return view;
			}
		}
		return null;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Context context = container.getContext();
		SvgGroup group = groups.get(position);
		SvgListPanel panel;
		if (unusedPanels.size() > 0) {
			panel = unusedPanels.get(0);
			unusedPanels.remove(0);
		} else {
			panel = new SvgListPanel(context);
			allPanels.add(panel);

            Log.e("TAG","createPanel GridPagerAdapter");
		}
		panel.updateSvgGroup(group);
		panel.setTag(group);
		// Reused panels are never detached in destroyItem, so they still have a parent and must
		// not be added a second time.
		if (panel.getParent() == null) {
			container.addView(panel);
		}
		// The group, not the panel, is returned; isViewFromObject matches it against the panel tag
		// by identity.
		return group;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.getTag() == object;
	}

	@Override
	public void notifyDataSetChanged() {
		// Refreshes every panel ever created, pooled ones included, before the pager re-queries
		// its positions.
		for (SvgListPanel view : allPanels) {
			view.updateSvgGroup();
		}
		super.notifyDataSetChanged();
	}
}
