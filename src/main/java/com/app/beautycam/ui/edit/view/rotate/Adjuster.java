/*
 * Holds a GPUImage filter that subclasses drive from a percentage in adjust. range interpolates
 * linearly, so 0.5 between 0 and 2 gives 1.
 */
package com.app.beautycam.ui.edit.view.rotate;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public abstract class Adjuster<T extends GPUImageFilter> {
	protected T filter;
	public Adjuster(T filter){
		this.filter = filter;
	}
	public abstract void adjust(double percentage);
	public T getFilter() {
		return filter;
	}
	public float range(double percentage, double start, double end) {
		return (float) (((end - start) * percentage) + start);
	}
}
