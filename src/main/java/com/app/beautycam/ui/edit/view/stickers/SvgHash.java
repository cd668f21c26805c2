/*
 * A lazily created, process-wide map from string keys to picture drawables. Because it is a
 * WeakHashMap, an entry can vanish once nothing else references its key.
 */
package com.app.beautycam.ui.edit.view.stickers;

import android.graphics.drawable.PictureDrawable;

import java.util.Map;
import java.util.WeakHashMap;

public class SvgHash {

	private Map<String,PictureDrawable> map = new WeakHashMap<>();

	private static SvgHash instance;

	public static SvgHash getInstance(){
		if(instance == null){
			instance = new SvgHash();
		}
		return instance;
	}

	public Map<String,PictureDrawable> getMap(){
		return map;
	}
}
