/*
 * Settings page with two actions: feedback and logout. Feedback opens InFormActivity with "from"
 * set to 1. Logout is hidden for a user with no stored Id. When shown, it asks for confirmation
 * and then clears the stored login and restarts MainActivity as a guest.
 */
package com.wg.wagua.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wg.wagua.R;
import com.wg.wagua.common.BaseActivity;
import com.wg.wagua.utils.ChosePicDialog;
import com.wg.wagua.utils.MUtils;
import com.wg.wagua.utils.SPUtil;
import com.wg.wagua.utils.UserLoginInfoShared;

/**
 * 设置：意见反馈、退出登录
 *
 */
public class SettingActivity extends BaseActivity {

	@ViewInject(R.id.ll_title_left)
	private LinearLayout llLeftBack;
	@ViewInject(R.id.tv_title_content)
	private TextView tvTitle;
	@ViewInject(R.id.tv_setting_feedback)
	private TextView tvFeedback;
	@ViewInject(R.id.tv_setting_logout)
	private TextView tvLogout;

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_setting);
	}

	@Override
	public void initView() {
		ViewUtils.inject(this);
		llLeftBack.setOnClickListener(this);
		tvFeedback.setOnClickListener(this);
		tvLogout.setOnClickListener(this);
		tvTitle.setText("设置");
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// 未登录时不显示退出登录
		if (TextUtils.isEmpty(UserLoginInfoShared.getUserInfo(context).Id)) {
			tvLogout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_title_left:
			finish();
			break;
		case R.id.tv_setting_feedback:
			Bundle bundle = new Bundle();
			bundle.putInt("from", 1);// InFormActivity: 0 举报，其他 意见反馈
			MUtils.startActivity(context, InFormActivity.class, bundle);
			break;
		case R.id.tv_setting_logout:
			// Only confirm acts. Cancelling, pressing back or tapping outside leaves the user
			// logged in.
			ChosePicDialog.showRemindDialog(context, 2, "确定退出登录？", new ChosePicDialog.DialogClickListener() {
				@Override
				public void confirm() {
					logout();
				}

				@Override
				public void cancel() {
				}
			});
			break;
		}
	}

	/**
	 * 退出登录，回到游客首页
	 */
	private void logout() {
		// Both the login info and the stored user id are cleared before any page is rebuilt, so
		// the new MainActivity finds no user.
		UserLoginInfoShared.clearLoginInfo(context);
		SPUtil.clearData(context, SPUtil.USER_ID_NAME);
		// 关闭所有页面（含显示旧用户的 MainActivity），singleTask 的 MainActivity 才会以游客状态新建
		appManager.popAllActivityExcept();
		// With no classes passed, popAllActivityExcept closes every tracked page, this one
		// included. A new MainActivity is then started from this context.
		MUtils.startActivity(context, MainActivity.class);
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
