/*
 * Title bar view that inflates the layout_custom_title layout and adds it as its single child,
 * keeping references to the title, right and center text views and the left and right containers.
 * Both constructors run the same setup, so the view works from code or XML. Getters hand out the
 * inner views for direct changes, while the setters only change text or title size.
 */
package com.wg.wagua.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wg.wagua.R;

public class CustomTitleLayout extends RelativeLayout {
	private TextView tv_title, tv_right, tv_center;
	private LinearLayout layoutTitleLeft, layoutTitleRight;

	public CustomTitleLayout(Context context) {
		super(context);
		initLayout(context);
	}

	public CustomTitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
	}

	private void initLayout(Context context) {
		// Inflated with no parent, so the root's XML layout attributes are not applied and addView
		// gives it default layout params.
		View view = LayoutInflater.from(context).inflate(
				R.layout.layout_custom_title, null);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		// Looked up by the imgTitleRight id and cast to TextView, so that view must be a TextView
		// in the layout.
		tv_right = (TextView) view.findViewById(R.id.imgTitleRight);
		tv_center = (TextView) view.findViewById(R.id.tv_center);
		layoutTitleLeft = (LinearLayout) view
				.findViewById(R.id.layoutTitleLeft);
		layoutTitleRight = (LinearLayout) view
				.findViewById(R.id.layoutTitleRight);
		addView(view);
	}

	public TextView getTv_title() {
		return tv_title;
	}

	public TextView getTv_right() {
		return tv_right;
	}

	public TextView getTv_center() {
		return tv_center;
	}

	public LinearLayout getLayoutTitleLeft() {
		return layoutTitleLeft;
	}

	public LinearLayout getLayoutTitleRight() {
		return layoutTitleRight;
	}

	public void setTitleText(String text) {
		tv_title.setText(text);
	}

	public void setRightText(String text) {
		tv_right.setText(text);
	}

	public void setCenterText(String text) {
		tv_center.setText(text);
	}

	public void setTitleTextSize(int size) {
		// The int goes to setTextSize(float), which reads it as scaled pixels (sp).
		tv_title.setTextSize(size);
	}

}
