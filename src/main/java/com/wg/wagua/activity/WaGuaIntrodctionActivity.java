/*
 * Shows a gua's title and introduction text, taken from the "title" and "content" extras, under a
 * fixed page title. The title back arrow just closes the page.
 */
package com.wg.wagua.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wg.wagua.R;
import com.wg.wagua.common.BaseActivity;

/**
 * 瓜简介
 *
 */
public class WaGuaIntrodctionActivity extends BaseActivity {

	@ViewInject(R.id.ll_title_left)
	private LinearLayout llLeftBack;
	@ViewInject(R.id.tv_title_content)
	private TextView tvTitle;
	@ViewInject(R.id.tv_introduction_title)
	private TextView tvGuaTitle;
	@ViewInject(R.id.tv_introduction_content)
	private TextView tvContent;

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_wagua_introduction);
	}

	@Override
	public void initView() {
		ViewUtils.inject(this);
		llLeftBack.setOnClickListener(this);
		tvTitle.setText("简介");
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		Bundle bundle = getIntent().getExtras();
		// Without extras, both text views keep whatever the layout gives them. A missing key
		// yields null, which TextView shows as empty text.
		if (bundle != null) {
			tvGuaTitle.setText(bundle.getString("title"));
			tvContent.setText(bundle.getString("content"));
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_title_left:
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
