/*
 * Looks up one Android resource by its id and returns it as an Object, with the kind of lookup
 * chosen by a ResType constant. Primitive results come back boxed: Boolean, Integer, or Float for
 * getDimension.
 */
package com.fenronor.framework.view;

import android.content.Context;
import android.view.animation.AnimationUtils;

public class ResLoader {
	public static Object loadRes(ResType type, Context context, int id) {
		Object value = null;
		// A null context or an id below 1 returns null without any lookup; for example, id 0
		// yields null.
		if (context == null || id < 1) {
			return value;
		}

		// A null type throws NullPointerException here; a constant with no case falls to default
		// and returns null.
		switch (type) {
		case Animation:
			value = AnimationUtils.loadAnimation(context, id);
			break;
		case Boolean:
			value = context.getResources().getBoolean(id);
			break;
		case Color:
			// The int color comes back as an Integer.
			value = context.getResources().getColor(id);
			break;
		case ColorStateList:
			value = context.getResources().getColorStateList(id);
			break;
		case Dimension:
			// getDimension returns a float, boxed as Float, while the two pixel variants below
			// return Integer.
			value = context.getResources().getDimension(id);
			break;
		case DimensionPixelOffset:
			value = context.getResources().getDimensionPixelOffset(id);
			break;
		case DimensionPixelSize:
			value = context.getResources().getDimensionPixelSize(id);
			break;
		case Drawable:
			value = context.getResources().getDrawable(id);
			break;
		case Integer:
			value = context.getResources().getInteger(id);
			break;
		case IntArray:
			value = context.getResources().getIntArray(id);
			break;
		case Movie:
			value = context.getResources().getMovie(id);
			break;
		case String:
			value = context.getResources().getString(id);
			break;
		case StringArray:
			value = context.getResources().getStringArray(id);
			break;
		case Text:
			value = context.getResources().getText(id);
			break;
		case TextArray:
			value = context.getResources().getTextArray(id);
			break;
		case Xml:
			value = context.getResources().getXml(id);
			break;
		default:
			break;
		}
		return value;
	}

}
