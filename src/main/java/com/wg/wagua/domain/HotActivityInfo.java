package com.wg.wagua.domain;

/**
 * An activity ("aty"); same fields as CollectInfo plus whether the current user keeps (collects) it.
 */
public class HotActivityInfo extends CollectInfo {
	public boolean hasKeep;

	public String getId() {
		return id;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getTitile() {
		return titile;
	}
}
