/*
 * Confirms a buried gua by showing its serial number and, when present, its auth code. It reads
 * every value from the launching intent's extras. The detail button opens WaGuaDetailsActivity
 * with guaId passed as an int. The back and home buttons both restart MainActivity and close this
 * page.
 */
package com.wg.wagua.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wg.wagua.R;
import com.wg.wagua.common.BaseActivity;
import com.wg.wagua.utils.MUtils;

/**
 * 埋瓜成功：显示瓜编号和认证码
 *
 */
public class BuriedSuccessActivity extends BaseActivity {

	@ViewInject(R.id.ll_title_left)
	private LinearLayout llLeftBack;
	@ViewInject(R.id.tv_title_content)
	private TextView tvTitle;
	@ViewInject(R.id.tv_buried_success_serial)
	private TextView tvSerial;
	@ViewInject(R.id.ll_buried_success_auth)
	private LinearLayout llAuth;
	@ViewInject(R.id.tv_buried_success_auth)
	private TextView tvAuth;
	@ViewInject(R.id.btn_buried_success_detail)
	private Button btnDetail;
	@ViewInject(R.id.btn_buried_success_home)
	private Button btnHome;

	private String guaId;
	private String uid;

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_buried_success);
	}

	@Override
	public void initView() {
		ViewUtils.inject(this);
		llLeftBack.setOnClickListener(this);
		btnDetail.setOnClickListener(this);
		btnHome.setOnClickListener(this);
		tvTitle.setText("埋瓜成功");
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		Bundle bundle = getIntent().getExtras();
		// Falls back to an empty bundle so the getString calls below return their defaults instead
		// of failing on missing extras.
		if (bundle == null) {
			bundle = new Bundle();
		}
		tvSerial.setText("瓜编号：" + bundle.getString("serialNum", ""));
		String authCode = bundle.getString("authCode");
		if (TextUtils.isEmpty(authCode)) {
			// Without an auth code, the whole auth row is hidden rather than showing an empty
			// label.
			llAuth.setVisibility(View.GONE);
		} else {
			tvAuth.setText("认证码：" + authCode);
		}
		// guaId 在这里是 String（详情页读 int）
		guaId = bundle.getString("guaId");
		uid = bundle.getString("uid");
		// The button stays visible only for an all-digit id, so the Integer.parseInt in onClick
		// runs only on digit strings.
		if (guaId == null || !guaId.matches("\\d+")) {
			btnDetail.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_buried_success_detail:
			Bundle bundle = new Bundle();
			bundle.putInt("guaId", Integer.parseInt(guaId));
			bundle.putString("uid", uid);
			MUtils.startActivity(context, WaGuaDetailsActivity.class, bundle);
			finish();
			break;
		case R.id.ll_title_left:
		// Both the title back arrow and the home button lead to MainActivity, rather than just
		// closing this page.
		case R.id.btn_buried_success_home:
			MUtils.startActivity(context, MainActivity.class);
			finish();
			break;
		}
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
