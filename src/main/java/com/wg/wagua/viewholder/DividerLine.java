/*
 * Draws dividers of a settable size and colour, 1 px light grey by default, for RecyclerView
 * children. getItemOffsets reserves size pixels after each child, to the right or below depending
 * on mode. onDraw paints a rectangle into each attached child's gap, spanning the parent's padded
 * height or width.
 */
package com.wg.wagua.viewholder;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView divider. Mode VERTICAL (1): vertical lines between horizontally laid-out items;
 * HORIZONTAL (0): horizontal lines between vertically laid-out items.
 */
public class DividerLine extends RecyclerView.ItemDecoration {

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private int mode;
	private int size = 1;
	private Paint paint = new Paint();

	public DividerLine(int mode) {
		this.mode = mode;
		paint.setColor(0xffdddddd);
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setColor(int color) {
		paint.setColor(color);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (mode == VERTICAL) {
			// Every child gets the gap, the last one included. Any mode other than VERTICAL
			// behaves as HORIZONTAL.
			outRect.set(0, 0, size, 0);
		} else {
			outRect.set(0, 0, 0, size);
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
			if (mode == VERTICAL) {
				// Adding the translation keeps the line with its child while the child animates.
				int left = child.getRight() + lp.rightMargin + Math.round(child.getTranslationX());
				c.drawRect(left, parent.getPaddingTop(), left + size,
						parent.getHeight() - parent.getPaddingBottom(), paint);
			} else {
				int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
				c.drawRect(parent.getPaddingLeft(), top,
						parent.getWidth() - parent.getPaddingRight(), top + size, paint);
			}
		}
	}
}
