package com.app.beautycam.utils.view;

import android.view.animation.Animation;

/**
 * An AnimationListener that does nothing; subclasses override only the callbacks they need.
 */
public class SimpleAnimationListener implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
		// nothing by default
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// nothing by default
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// nothing by default
	}
}
