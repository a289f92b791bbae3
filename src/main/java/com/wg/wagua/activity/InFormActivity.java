/*
 * Shows one screen that sends either a report or a feedback message, chosen by the integer extra
 * "from": 0 selects report, and any other value selects feedback, which also changes the title and
 * hint. The 提交 button in the title bar reads the text box and rejects empty input. It then hands
 * the text to requestReport or requestFeddBack, each of which puts its fields in a map, turns it
 * into JSON with the inherited gson and posts it with a baseKey naming the record type. Replies
 * are only logged, and the screen stays open whatever the result.
 */
package com.wg.wagua.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wg.wagua.R;
import com.wg.wagua.common.BaseActivity;
import com.wg.wagua.http.HttpCallBackListener;
import com.wg.wagua.http.HttpParams;
import com.wg.wagua.utils.Constants;
import com.wg.wagua.utils.MUtils;
import com.wg.wagua.utils.UserLoginInfoShared;

import java.util.HashMap;
import java.util.Map;

/**
 * 举报与意见反馈
 *
 */
public class InFormActivity extends BaseActivity {

	@ViewInject(R.id.ll_title_left)
	private LinearLayout llLeftBack;
	@ViewInject(R.id.tv_title_content)
	private TextView tvHeadTitle;
	@ViewInject(R.id.et_inform_content)
	private EditText etContent;
	@ViewInject(R.id.tv_title_right)
	private TextView tvRight;

	/**
	 * Taken from the launching intent. type, objId and uid are used only when building a report,
	 * never for feedback.
	 */
	private int from;
	private String type;
	private String objId;
	private String uid;

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_inform);
	}

	@Override
	public void initView() {
		// Injection must come before the listener calls below, because the @ViewInject fields stay
		// unset until it runs.
		ViewUtils.inject(this);
		llLeftBack.setOnClickListener(this);
		tvRight.setOnClickListener(this);
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setText("提交");
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Bundle.getInt returns 0 for a missing key, so a caller that leaves out "from" gets the
		// report screen.
		from = bundle.getInt("from");	//从那个界面发来的，0:举报  其他:意见反馈
		type = bundle.getString("type");
		objId = bundle.getString("objId");
		uid = bundle.getString("uid");

		if (from == 0) {
			tvHeadTitle.setText("举报");
		}else {
			tvHeadTitle.setText("意见反馈");
			etContent.setHint("请输入反馈内容");
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.ll_title_left:
				finish();
				break;
			case R.id.tv_title_right:
				String content = etContent.getText().toString();
				// TextUtils.isEmpty only rejects null and "", so text made only of spaces passes
				// and is sent.
				if (TextUtils.isEmpty(content)) {
					MUtils.toast(context, "内容不能为空");
					return;
				}
				if (from == 0) {
					requestReport(content);
				}else {
					requestFeddBack(content);
				}
				break;
		}
	}

	/**
	 * Builds {userId, type, objId, content} from the intent extras plus the typed text. The whole
	 * object travels as one "value" field beside baseKey "report".
	 */
	public void requestReport(String content) {
		Map<String , Object> map = new HashMap<String, Object>();
		map.put("userId",uid);
		map.put("type", type);
		map.put("objId", objId);
		map.put("content",content);
		String json = gson.toJson(map);

		HttpParams params = new HttpParams();
		params.putParams("baseKey","report");
		params.putParams("value",json);
		request.doQuestByPostMethod(Constants.WAGURA_COMMON_REPORT, params, new HttpCallBackListener() {
			@Override
			public void requestSuccess(String data) {
				LogUtils.e("data --> "+ data);
			}

			@Override
			public void requestFailed(String errorNo, String errorMsg) {
				LogUtils.e(errorNo+"  : "+errorMsg);
			}
		});
	}

	/**
	 * 填写意见反馈
	 * @param content
     */
	public void requestFeddBack(String content) {
		// Unlike a report, the user id here comes from the stored login info, not from the intent.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", UserLoginInfoShared.getUserInfo(context).Id);
		map.put("content", content);
		String json = gson.toJson(map);
		HttpParams params = new HttpParams();
		params.putParams("baseKey", "feedBack");
		params.putParams("value", json);
		request.doQuestByPostMethod(Constants.WAGUA_COMMON_FEEDBACK, params, new HttpCallBackListener() {
			@Override
			public void requestSuccess(String data) {
				LogUtils.e("data --> "+ data);
			}

			@Override
			public void requestFailed(String errorNo, String errorMsg) {
				LogUtils.e(errorNo+"  : "+errorMsg);
			}
		});
	}

	/**
	 * Pause and resume are both forwarded to the statistics SDK so it can measure time spent on
	 * this page.
	 */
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
