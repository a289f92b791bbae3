/*
 * Shows the bury tab: a title bar with only its title and a single button. Tapping the button
 * opens the login screen with an opening transition when the stored user id is empty, and
 * BuriedInfoActivity otherwise. Resume and pause report page start and end to StatService.
 */
package com.wg.wagua.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wg.wagua.R;
import com.wg.wagua.activity.BuriedInfoActivity;
import com.wg.wagua.activity.LoginActivity;
import com.wg.wagua.common.BaseFragment;
import com.wg.wagua.utils.MUtils;
import com.wg.wagua.utils.UserLoginInfoShared;

/**
 * 埋瓜
 * @ClassName BuriedFragment
 */
public class BuriedFragment extends BaseFragment {
	@ViewInject(R.id.btn_fragment_buried)
	private Button btnBuried;
	@ViewInject(R.id.tv_title_content)
	private TextView tvTitle;
	@ViewInject(R.id.ll_title_left)
	private LinearLayout llLeftBack;
	@ViewInject(R.id.rl_title_right)
	private RelativeLayout rlRight;
	private View view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing the container with false applies its layout parameters without attaching the
		// view, which the fragment does itself.
		view = inflater.inflate(R.layout.fragment_buried, container, false);
		// Views must be injected before initView touches them.
		ViewUtils.inject(this, view);
		initView();
		return view;
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_fragment_buried:
			// An empty stored user id is treated as not logged in.
			if(TextUtils.isEmpty(UserLoginInfoShared.getUserInfo(getActivity()).Id)){
				MUtils.startActivity(getActivity(), LoginActivity.class);
				// The transition call comes right after the start call so that it applies to the
				// login screen opening.
				getActivity().overridePendingTransition(R.anim.activity_open, 0);
			}else{
				MUtils.startActivity(getActivity(), BuriedInfoActivity.class);
			}
			break;
		}
	}
	@Override
	public void initView() {
		llLeftBack.setVisibility(View.GONE);
		tvTitle.setText("埋瓜");
		rlRight.setVisibility(View.GONE);
		btnBuried.setOnClickListener(this);
	}
	@Override
	public void initData() {
		
	}
	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(getActivity(), "BuriedFragment");
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(getActivity(), "BuriedFragment");

	}
}
