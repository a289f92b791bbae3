package com.wg.wagua.view.citylistview;

/**
 * One city of the city list: its name and the first pinyin letter it is sorted by.
 */
public class SortModel {

	public String name;
	public String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
