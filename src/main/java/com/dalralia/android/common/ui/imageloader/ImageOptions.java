/*
 * Holds the five transform settings that BitmapCache.decodeBitmap reads, and is part of each
 * CacheKey through equals and hashCode. Instances are mutable. Changing a field after an instance
 * is used in a key changes its hash, so the existing map entry would no longer be found.
 */
package com.dalralia.android.common.ui.imageloader;

public class ImageOptions {
	/**
	 * decodeBitmap turns any non-zero value into a 90 degree turn.
	 */
	private int rotation;
	private boolean showShadow;
	private boolean changeColor;
	/**
	 * Only applied when changeColor is true, but it still counts in equals, so options that differ
	 * only in color are cached separately.
	 */
	private int color;
	private boolean showReflection;

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public void setShowShadow(boolean showShadow) {
		this.showShadow = showShadow;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setChangeColor(boolean changeColor) {
		this.changeColor = changeColor;
	}

	public boolean isShowShadow() {
		return showShadow;
	}

	public void setShowReflection(boolean showReflection) {
		this.showReflection = showReflection;
	}

	public boolean isChangeColor() {
		return changeColor;
	}

	public int getColor() {
		return color;
	}

	public boolean isShowReflection() {
		return showReflection;
	}

	@Override
	public boolean equals(Object other) {
		if (other == null || !(other instanceof ImageOptions)) {
			return false;
		} else {
			ImageOptions otherOptions = (ImageOptions) other;
			// Compares all five fields, including color when changeColor is false.
			return (rotation == otherOptions.rotation
					&& showShadow == otherOptions.showShadow
					&& changeColor == otherOptions.changeColor
					&& color == otherOptions.color
					&& showReflection == otherOptions.showReflection);
		}
	}

	@Override
	public int hashCode() {
		// Mixes the same five fields that equals compares, with booleans as 1 or 0, so equal
		// options hash alike.
		int hash = 17;
		hash = 31 * hash + rotation;
		hash = 31 * hash + (showShadow ? 1 : 0);
		hash = 31 * hash + (changeColor ? 1 : 0);
		hash = 31 * hash + color;
		hash = 31 * hash + (showReflection ? 1 : 0);
		return hash;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Produces, for example, {rotate:0, showShadow:1, changeColor:0, color:0,
		// showReflection:0}.
		sb.append("{rotate:").append(rotation).append(", showShadow:")
				.append(showShadow ? "1" : "0").append(", changeColor:")
				.append(changeColor ? "1" : "0").append(", color:")
				.append(color).append(", showReflection:")
				.append(showReflection ? "1" : "0").append("}");
		return sb.toString();
	}

}
