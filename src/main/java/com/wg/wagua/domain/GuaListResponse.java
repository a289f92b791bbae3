/*
 * Wraps a list of HomeGuaListInfo; the getter returns the stored list itself, null until set.
 */
package com.wg.wagua.domain;

import java.util.List;

public class GuaListResponse {
	private List<HomeGuaListInfo> guas;

	public List<HomeGuaListInfo> getGuas() {
		return guas;
	}

	public void setGuas(List<HomeGuaListInfo> guas) {
		this.guas = guas;
	}
}
