/*
 * Orders CachedAppInfo entries by their sort letters, placing every entry whose letters are "#"
 * after all others and comparing the rest as strings.
 */
package com.galtenor.kxqp.swipe;

import java.util.Comparator;

public class LetterComparator implements Comparator {

	public int compareLetters(CachedAppInfo c1, CachedAppInfo c2) {
		// When c2 is "#", c1 comes first unless it is also "#", in which case both are equal.
		if (c2.getSortLetters().equals("#")) {
			return c1.getSortLetters().equals("#") ? 0 : -1;
		} else if (c1.getSortLetters().equals("#")) {
			return 1;
		} else {
			return c1.getSortLetters().compareTo(c2.getSortLetters());
		}

	}

	@Override
	public int compare(Object lhs, Object rhs) {
		// Casts both arguments, so a non-CachedAppInfo object throws ClassCastException.
		return compareLetters((CachedAppInfo) lhs, (CachedAppInfo) rhs);
	}
}
