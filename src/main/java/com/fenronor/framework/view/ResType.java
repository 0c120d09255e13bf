/*
 * Constants only, with no fields or methods; their order fixes their ordinal values.
 */
package com.fenronor.framework.view;

/** The kinds of resource ResLoader.loadRes can load. */
public enum ResType {
	Animation, Boolean, Color, ColorStateList, Dimension, DimensionPixelOffset, DimensionPixelSize,
	Drawable, Integer, IntArray, Movie, String, StringArray, Text, TextArray, Xml
}
