package com.wg.wagua.view.pulllv;

import android.content.Context;
import android.util.AttributeSet;

import com.wg.wagua.view.listview.XListView;

/**
 * Pull-to-refresh / load-more list reporting through OnListViewPullListener; same header and
 * footer as XListView (rows start at position 1). Unlike XListView both are on by default
 * (ActivityActivity turns them off only for its unpaged list).
 */
public class PullListView extends XListView {

	public PullListView(Context context) {
		super(context);
		setPullLoadEnable(true);
	}

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPullLoadEnable(true);
	}

	public void setOnListViewPullListener(final OnListViewPullListener l) {
		setXListViewListener(l == null ? null : new IXListViewListener() {
			@Override
			public void onRefresh() {
				l.onRefresh();
			}

			@Override
			public void onLoadMore() {
				l.onLoadMore();
			}
		});
	}
}
