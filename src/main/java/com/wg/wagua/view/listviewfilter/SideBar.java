/*
 * Vertical index strip that draws A–Z and # in equal-height cells and maps the finger's y position
 * to a cell. While a touch moves, each newly entered letter goes to the optional listener and is
 * shown in the optional TextView. Lifting or cancelling clears the highlight and hides that
 * TextView.
 */
package com.wg.wagua.view.listviewfilter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧字母索引条 "A".."Z","#"; the touched letter is reported and shown in the given TextView.
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener listener;
	private TextView textView;
	/**
	 * -1 means no cell is highlighted; otherwise it is an index into LETTERS, drawn red.
	 */
	private int choose = -1;// 选中的字母
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener l) {
		listener = l;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.RED : Color.GRAY);
			// The baseline is the cell centre minus half of (ascent + descent). Because ascent is
			// negative, this centres the glyph vertically in its cell.
			canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell / 2 - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
		} else if (getHeight() > 0) {
			// Example: height 540 and 27 letters, with y = 45, gives 45/540*27 = 2.25, so cell 2,
			// "C". A y past the bottom, or more than a cell above the top, gives an index that the
			// check below drops.
			int c = (int) (event.getY() / getHeight() * LETTERS.length);
			// c != choose stops repeat reports while the finger stays in one cell.
			if (c != choose && c >= 0 && c < LETTERS.length) {
				choose = c;
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[c]);
				}
				if (textView != null) {
					textView.setText(LETTERS[c]);
					textView.setVisibility(View.VISIBLE);
				}
			}
		}
		invalidate();
		// Every event is consumed, so the strip keeps getting MOVE events after DOWN.
		return true;
	}
}
