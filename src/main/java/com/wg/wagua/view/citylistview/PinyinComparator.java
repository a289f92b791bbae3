/*
 * Orders SortModel items by their sort letters: "@" goes first, "#" goes last, and other letters
 * follow String.compareTo; equal letters or a null item compare as 0.
 */
package com.wg.wagua.view.citylistview;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		if (o1 == null || o2 == null) {
			return 0;
		}
		if (o1.getSortLetters().equals(o2.getSortLetters())) {
			return 0;
		}
		if ("@".equals(o1.getSortLetters()) || "#".equals(o2.getSortLetters())) {
			return -1;
		} else if ("#".equals(o1.getSortLetters()) || "@".equals(o2.getSortLetters())) {
			return 1;
		} else {
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}

}
