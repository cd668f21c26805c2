/*
 * Toggles one panel view between shown and hidden with an animation and keeps its own target flag,
 * which flips when an animation starts. switchSubPanel runs the hide animation, setting the view
 * GONE at its end, or shows the view and runs the show animation. showForce and hideForce set view
 * and flag at once, without animating.
 */
package com.app.beautycam.ui.edit.view.filter;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.app.beautycam.utils.view.SimpleAnimationListener;

import huhu.cat.meo.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class SubPanaelAnimationController {
	/**
	 * Target state: it can differ from the real visibility while a hide animation runs, which is
	 * why isVisible() and isVisibleVaraible() are separate.
	 */
	private AtomicBoolean isVisible;
	private View view;
	
	private static void switchSubPanel(final View v, final AtomicBoolean isV) {
		// Cancels any animation left from an earlier switch before starting the new one.
		v.clearAnimation();
		if (isV.get()) {
			v.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(v.getContext(), R.color.abc_search_url_text);
	        animation.setAnimationListener(new SimpleAnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					v.setVisibility(View.GONE);
				}
			});
			v.startAnimation(animation);
			isV.set(false);
		} else {
			v.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(v.getContext(), R.color.abc_secondary_text_material_dark);
	        animation.setAnimationListener(new SimpleAnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					v.setVisibility(View.VISIBLE);
				}
			});
	        v.startAnimation(animation);
			isV.set(true);
		}
	}
	public SubPanaelAnimationController(View view) {
		this.view = view;
		isVisible = new AtomicBoolean(false);
	}
	
	public SubPanaelAnimationController(View view, boolean isVisible) {
		this.view = view;
		this.isVisible = new AtomicBoolean(isVisible);
	}
	
	public View getView(){
		return view;
	}
	
	public void hideForce(){
		isVisible.set(false);
		view.setVisibility(View.GONE);
	}
	
	public boolean isVisible() {
		return view.getVisibility()==View.VISIBLE;
	}
	public boolean isVisibleVaraible() {
		return isVisible.get();
	}
	
	public void showForce(){
		isVisible.set(true);
		view.setVisibility(View.VISIBLE);
	}
	
	public void switchSubPanel() {
		switchSubPanel(view, isVisible);
	}
}
