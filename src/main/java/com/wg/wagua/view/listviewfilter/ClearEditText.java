/*
 * Text field that shows a grey cross at its right edge only while it holds text, and clears the
 * text when a touch is released over the cross's horizontal band. The cross is a Drawable drawn in
 * code. updateClear keeps it in the right compound-drawable slot, and it runs after construction
 * and on every text change.
 */
package com.wg.wagua.view.listviewfilter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a "×" on the right while it holds text; tapping the "×" clears the text.
 */
public class ClearEditText extends EditText {

	private Drawable clear;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The cross is 16dp square, e.g. 32 px at density 2. The stroke width is an eighth of
		// that, here 4 px.
		final int size = (int) (16 * context.getResources().getDisplayMetrics().density);
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xff999999);
		paint.setStrokeWidth(size / 8f);
		clear = new Drawable() {
			@Override
			public void draw(Canvas canvas) {
				Rect b = getBounds();
				canvas.drawLine(b.left, b.top, b.right, b.bottom, paint);
				canvas.drawLine(b.right, b.top, b.left, b.bottom, paint);
			}

			@Override
			public int getIntrinsicWidth() {
				return size;
			}

			@Override
			public int getIntrinsicHeight() {
				return size;
			}

			@Override
			public void setAlpha(int alpha) {
				paint.setAlpha(alpha);
			}

			@Override
			public void setColorFilter(ColorFilter cf) {
				paint.setColorFilter(cf);
			}

			@Override
			public int getOpacity() {
				return PixelFormat.TRANSLUCENT;
			}
		};
		// setCompoundDrawables uses the bounds as given, so without this the cross would have no
		// size.
		clear.setBounds(0, 0, size, size);
		updateClear();
	}

	private void updateClear() {
		Drawable[] d = getCompoundDrawables();
		// Keeps the left, top and bottom drawables already set and swaps only the right slot.
		setCompoundDrawables(d[0], d[1], length() > 0 ? clear : null, d[3]);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		if (clear != null) {// null while the super constructor sets the initial text
			updateClear();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The cross must be showing and x must lie between the start of the right
		// padding-plus-drawable area and the inner padding edge. y is not checked.
		if (event.getActionMasked() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getTotalPaddingRight()
				&& event.getX() <= getWidth() - getPaddingRight()) {
			// setText runs onTextChanged, which hides the cross again.
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
