package com.wg.wagua.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Vertical drawer: first child is the handle, second the content. Starts open; closing collapses
 * the content. A tap on the handle opens a closed drawer (and closes an open one when the handle
 * has no click listener of its own).
 */
public class MultiDirectionSlidingDrawer extends LinearLayout {

	public interface OnDrawerOpenListener {
		void onDrawerOpened();
	}

	public interface OnDrawerCloseListener {
		void onDrawerClosed();
	}

	private OnDrawerOpenListener openListener;
	private OnDrawerCloseListener closeListener;
	private boolean open = true, animating, tapping;
	private int contentHeight;// 打开时内容的高度

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener l) {
		openListener = l;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener l) {
		closeListener = l;
	}

	public void animateClose() {
		View content = getChildAt(1);
		if (open && !animating && content != null) {
			contentHeight = content.getHeight();
			animateContent(content, contentHeight, false);
		}
	}

	public void animateOpen() {
		View content = getChildAt(1);
		if (!open && !animating && content != null) {
			content.setVisibility(VISIBLE);
			animateContent(content, 0, true);
		}
	}

	private void animateContent(final View content, int from, final boolean opening) {
		final ViewGroup.LayoutParams lp = content.getLayoutParams();
		final int layoutHeight = lp.height;
		ValueAnimator va = ValueAnimator.ofInt(from, opening ? contentHeight : 0);
		va.setDuration(300);
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator a) {
				lp.height = (Integer) a.getAnimatedValue();
				content.setLayoutParams(lp);
			}
		});
		va.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator a) {
				animating = false;
				open = opening;
				lp.height = layoutHeight;// back to the layout's own height
				content.setLayoutParams(lp);
				if (opening) {
					if (openListener != null) {
						openListener.onDrawerOpened();
					}
				} else {
					content.setVisibility(GONE);
					if (closeListener != null) {
						closeListener.onDrawerClosed();
					}
				}
			}
		});
		animating = true;
		va.start();
	}

	private boolean onHandle(MotionEvent ev) {
		View handle = getChildAt(0);
		return handle != null && !animating && (!open || !handle.hasOnClickListeners())
				&& ev.getX() >= handle.getLeft() && ev.getX() < handle.getRight()
				&& ev.getY() >= handle.getTop() && ev.getY() < handle.getBottom();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			tapping = onHandle(ev);
		}
		return tapping;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!tapping) {
			return super.onTouchEvent(ev);
		}
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			tapping = false;
			if (action == MotionEvent.ACTION_UP && onHandle(ev)) {
				if (open) {
					animateClose();
				} else {
					animateOpen();
				}
			}
		}
		return true;
	}
}
