/*
 * Sorts cities for the lettered list by sortLetters, which must be non-null.
 */
package com.fenronor.utils;

import com.fenronor.bean.CarCity;

import java.util.Comparator;

/** Orders cities by their letter, A to Z, with "#" last. */
public class PinyinComparator implements Comparator<CarCity> {

	@Override
	public int compare(CarCity o1, CarCity o2) {
		boolean other1 = "#".equals(o1.getSortLetters());
		boolean other2 = "#".equals(o2.getSortLetters());
		if (other1 || other2) {
			// Two # values compare equal; a single # sorts after the other value, so # against B
			// gives 1.
			return other1 == other2 ? 0 : (other1 ? 1 : -1);
		}
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
}
