package com.wg.wagua.view.pulllv;

import android.content.Context;
import android.util.AttributeSet;

import com.wg.wagua.view.listview.XListView;

/**
 * Pull-to-refresh / load-more list reporting through OnListViewPullListener; same header and
 * footer as XListView (rows start at position 1).
 */
public class PullListView extends XListView {

	public PullListView(Context context) {
		super(context);
	}

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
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
