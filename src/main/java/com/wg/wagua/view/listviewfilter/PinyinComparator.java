/*
 * Sorts followed users by sortLetters, putting "@" before every other value and "#" after them,
 * and comparing other values as strings. Equal letters compare as 0, and so does a null element.
 */
package com.wg.wagua.view.listviewfilter;

import com.wg.wagua.domain.MyFocusListInfo;

import java.util.Comparator;

/**
 * Orders followed users by sortLetters: "@" first, "#" last, others alphabetically.
 */
public class PinyinComparator implements Comparator<MyFocusListInfo> {

	@Override
	public int compare(MyFocusListInfo o1, MyFocusListInfo o2) {
		if (o1 == null || o2 == null) {
			return 0;
		}
		if (o1.sortLetters.equals(o2.sortLetters)) {
			return 0;
		}
		if ("@".equals(o1.sortLetters) || "#".equals(o2.sortLetters)) {
			return -1;
		} else if ("#".equals(o1.sortLetters) || "@".equals(o2.sortLetters)) {
			return 1;
		} else {
			return o1.sortLetters.compareTo(o2.sortLetters);
		}
	}
}
