/*
 * A named list of Effect objects with operations that change layer orientation in place.
 * flipLayers and rotateLayers act only on effects whose getRotatableValue is true, while
 * setDefaultRotation resets every effect. Null list entries are skipped, and a null list makes
 * each operation a no-op and isRotatable false.
 */
package com.app.beautycam.storage.model;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.Rotation;

public class Filter {

	private List<Effect> effects = new ArrayList<Effect>();

	private String name = "no name";

	public void flipLayers(boolean isHorizontal) {
		if (effects == null)
			return;

		for (Effect rotate : effects) {
			if (rotate != null && rotate.getRotatableValue()) {

				boolean flipHorizontal = isHorizontal;
				// At a quarter turn the layer's axes are swapped, so the requested axis is
				// exchanged. For example, isHorizontal true on an effect at ROTATION_90 toggles
				// the vertical flag instead.
				if (rotate.getLayerRotation() == Rotation.ROTATION_90 || rotate.getLayerRotation() == Rotation.ROTATION_270)
					flipHorizontal = !isHorizontal;

				if (flipHorizontal)
					rotate.setLayerFlipHorizontal(!rotate.isLayerFlipHorizontal());
				else
					rotate.setLayerFlipVertical(!rotate.isLayerFlipVertical());
			}
		}
	}

	public List<Effect> getEffects() {
		return effects;
	}

	public CharSequence getName() {
		return name;
	}

	/**
	 * Steps one quarter turn back: NORMAL to ROTATION_270, 270 to 180, 180 to 90, and 90 to
	 * NORMAL, so four calls return to the start. Any other input, including null, gives null.
	 */
	private Rotation getNextRotateable(Rotation rotation) {
		return rotation == Rotation.NORMAL ? Rotation.ROTATION_270 : rotation == Rotation.ROTATION_90 ? Rotation.NORMAL
				: rotation == Rotation.ROTATION_180 ? Rotation.ROTATION_90
						: rotation == Rotation.ROTATION_270 ? Rotation.ROTATION_180 : null;
	}

	/**
	 * True as soon as one non-null effect is rotatable.
	 */
	public boolean isRotatable() {
		if (effects == null)
			return false;

		for (Effect rotate : effects) {
			if (rotate == null)
				continue;

			if (rotate.getRotatableValue()) {
				return true;
			}
		}
		return false;
	}

	public void rotateLayers() {
		if (effects == null)
			return;

		for (Effect rotate : effects) {
			if (rotate != null && rotate.getRotatableValue()) {
				rotate.setLayerRotation(getNextRotateable(rotate.getLayerRotation()));
			}
		}
	}

	public void setDefaultRotation() {
		if (effects == null)
			return;

		for (Effect rotate : effects) {
			if (rotate != null)
				rotate.setDefaultRotation();
		}
	}

	public void setEffects(List<Effect> effects) {
		this.effects = effects;
	}

	public void setName(String name) {
		this.name = name;
	}
}
