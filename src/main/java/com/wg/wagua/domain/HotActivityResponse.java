/*
 * Wraps a list of HotActivityInfo; the getter returns the stored list itself, null until set.
 */
package com.wg.wagua.domain;

import java.util.List;

public class HotActivityResponse {
	private List<HotActivityInfo> atys;

	public List<HotActivityInfo> getAtys() {
		return atys;
	}

	public void setAtys(List<HotActivityInfo> atys) {
		this.atys = atys;
	}
}
