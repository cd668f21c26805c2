/*
 * Holds one filter effect as loaded data: strings for acv, layer, mode and type, an optional
 * numeric value and rotatable flag, and the layer's current rotation and flip state. Filter
 * changes that state in place. Null-safe accessors turn missing flags and values into plain
 * defaults.
 */
package com.app.beautycam.storage.model;

import jp.co.cyberagent.android.gpuimage.Rotation;

public class Effect {

	private String acv;

	private String layer;

	private String mode;

	private Boolean rotatable;

	private String type;

	private Double value;

	private Rotation layerRotation = Rotation.NORMAL;

	private boolean isLayerFlipHorizontal = false;

	/**
	 * Unlike the horizontal flag, the vertical flip starts true. setDefaultRotation restores the
	 * same three values as these initializers.
	 */
	private boolean isLayerFlipVertical = true;

	public String getAcv() {
		return acv;
	}

	public String getLayer() {
		return layer;
	}

	public Rotation getLayerRotation() {
		return layerRotation;
	}

	public String getMode() {
		return mode;
	}

	public Boolean getRotatable() {
		return rotatable;
	}

	/**
	 * A null rotatable counts as false, so effects without the flag never take part in Filter's
	 * rotate and flip.
	 */
	public boolean getRotatableValue() {
		return rotatable == null ? false : rotatable.booleanValue();
	}

	public String getType() {
		return type;
	}

	public Double getValue() {
		return value;
	}

	/**
	 * A null value gives 0.
	 */
	public float getValueFloat() {
		return value == null ? 0 : value.floatValue();
	}

	public boolean isLayerFlipHorizontal() {
		return isLayerFlipHorizontal;
	}

	public boolean isLayerFlipVertical() {
		return isLayerFlipVertical;
	}

	public void setAcv(String acv) {
		this.acv = acv;
	}

	public void setDefaultRotation() {
		layerRotation = Rotation.NORMAL;
		isLayerFlipHorizontal = false;
		isLayerFlipVertical = true;
	}

	public void setLayer(String layer) {
		this.layer = layer;
	}

	public void setLayerFlipHorizontal(boolean isLayerFlipHorizontal) {
		this.isLayerFlipHorizontal = isLayerFlipHorizontal;
	}

	public void setLayerFlipVertical(boolean isLayerFlipVertical) {
		this.isLayerFlipVertical = isLayerFlipVertical;
	}

	public void setLayerRotation(Rotation layerRotation) {
		this.layerRotation = layerRotation;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public void setRotatable(Boolean rotatable) {
		this.rotatable = rotatable;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setValue(Double value) {
		this.value = value;
	}

}
