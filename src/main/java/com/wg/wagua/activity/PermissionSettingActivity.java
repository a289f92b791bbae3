/*
 * Lets the user pick public or private visibility for either an activity or a gua and returns the
 * choice as the boolean "isPrivate". The "from" extra picks the title and labels and which
 * caller's static isPrivate field sets the starting check. Tapping either radio button finishes at
 * once with RESULT_OK.
 */
package com.wg.wagua.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wg.wagua.R;
import com.wg.wagua.common.BaseActivity;

/**
 * 可见范围设置：from 1 = 活动，2 = 瓜；返回 boolean "isPrivate"
 *
 */
public class PermissionSettingActivity extends BaseActivity {

	@ViewInject(R.id.ll_title_left)
	private LinearLayout llLeftBack;
	@ViewInject(R.id.tv_title_content)
	private TextView tvTitle;
	@ViewInject(R.id.rb_permission_public)
	private RadioButton rbPublic;
	@ViewInject(R.id.rb_permission_private)
	private RadioButton rbPrivate;

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_permission_setting);
	}

	@Override
	public void initView() {
		ViewUtils.inject(this);
		llLeftBack.setOnClickListener(this);
		// onClick (not onCheckedChanged) so picking the already checked row also returns
		rbPublic.setOnClickListener(this);
		rbPrivate.setOnClickListener(this);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// A missing extra defaults to 2. Any value other than 1 is treated as the gua case.
		int from = getIntent().getIntExtra("from", 2);
		boolean isPrivate;
		if (from == 1) {
			tvTitle.setText("活动可见范围");
			rbPublic.setText("公开活动");
			rbPrivate.setText("私密活动");
			isPrivate = CreateActionActivity.isPrivate;
		} else {
			tvTitle.setText("瓜可见范围");
			rbPublic.setText("公开瓜");
			rbPrivate.setText("私密瓜");
			isPrivate = BuriedInfoActivity.isPrivate;
		}
		// 当前选择来自调用方的静态字段
		if (isPrivate) {
			rbPrivate.setChecked(true);
		} else {
			rbPublic.setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_title_left:
			// Leaving by the back arrow sets no result, so the caller receives Android's default
			// RESULT_CANCELED and its setting stays as it was.
			finish();
			break;
		case R.id.rb_permission_public:
			back(false);
			break;
		case R.id.rb_permission_private:
			back(true);
			break;
		}
	}

	/**
	 * Puts the picked visibility in the result under "isPrivate" and closes the page.
	 */
	private void back(boolean isPrivate) {
		setResult(RESULT_OK, new Intent().putExtra("isPrivate", isPrivate));
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
