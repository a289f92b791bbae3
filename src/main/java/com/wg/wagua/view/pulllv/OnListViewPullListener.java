/*
 * Callbacks for a list's pull-down refresh and pull-up load-more gestures.
 */
package com.wg.wagua.view.pulllv;

/**
 * 上下拖动列表监听器
 */
public interface OnListViewPullListener {
	void onRefresh();

	void onLoadMore();
}
