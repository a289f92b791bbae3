/*
 * Shows a submitted reply so the item's owner can confirm it. The "notice" extra is a JSON string
 * giving `replyId` and a message. `getCommentDetail` fetches the reply by `replyId` and fills in
 * the address, auth code, text and a picture grid, and it stores `guaId`. It then chains `getData`
 * to load the poster's profile. The confirm button posts `guaId` and `replyId` only after `guaId`
 * has arrived, then closes the screen.
 */
package com.wg.wagua.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wg.wagua.R;
import com.wg.wagua.adapter.CommentPictureAdapter;
import com.wg.wagua.common.BaseActivity;
import com.wg.wagua.domain.CommentDetailInfo;
import com.wg.wagua.domain.UserInfo;
import com.wg.wagua.http.HttpCallBackListener;
import com.wg.wagua.utils.Constants;
import com.wg.wagua.utils.MUtils;
import com.wg.wagua.utils.UserLoginInfoShared;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认瓜
 */
public class WaGuaComfirmActivity extends BaseActivity {

	@ViewInject(R.id.tv_title_content)
	private TextView tvTitle;

	@ViewInject(R.id.iv_commfirm_icon)
	private ImageView ivIcon;

	@ViewInject(R.id.tv_comfirm_username)
	private TextView tvUsername;

	@ViewInject(R.id.tv_comfirm_position)
	private TextView tvPosition;

	@ViewInject(R.id.tv_comfirm_auth)
	private TextView tvAuth;

	@ViewInject(R.id.tv_comfirm_msg)
	private TextView tvMsg;

	@ViewInject(R.id.tv_comfirm_comment)
	private TextView tvComment;

	@ViewInject(R.id.gv_comfirm_image)
	private GridView gvImage;

	@ViewInject(R.id.btn_comfirm_comfirm)
	private Button btnComFirm;

	@ViewInject(R.id.ll_title_left)
	private LinearLayout llLeftBack;

	/**
	 * Null until the reply detail loads; it gates the confirm button.
	 */
	private String guaId;

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_comfirm);
		ViewUtils.inject(this);
	}

	@Override
	public void initView() {
		btnComFirm.setOnClickListener(this);
		llLeftBack.setOnClickListener(this);
		// A transparent selector, so tapping a grid cell draws no highlight.
		gvImage.setSelector(new ColorDrawable(0));
		tvTitle.setText("确认挖瓜");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_title_left:
			finish();
			break;
		case R.id.btn_comfirm_comfirm:
			// The gua id comes with the comment detail; until it has loaded there is nothing to confirm.
			if (guaId != null) {
				getComfirmGua();
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// If "notice" is empty or not valid JSON, `replyId` stays "" and the message stays blank,
		// but the detail request is still made.
		String notice = intent.getExtras().getString("notice");
		if (!TextUtils.isEmpty(notice)) {
			try {
				JSONObject jo = new JSONObject(notice);
				if (jo.has("replyId")) {
					replyId = jo.getString("replyId");
				}
				if (jo.has("text")) {
					String text = jo.getString("text");
					tvMsg.setText(text);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		getCommentDetail();
	}

	String replyId = "";

	public void getCommentDetail() {
		// The reply id is appended directly to the base URL, so an empty id requests the bare base
		// URL.
		String httpUrl = Constants.WAGUA_COMMENT_DETAIL + replyId;
		request.doQuestByGetMethod(httpUrl, new HttpCallBackListener() {

			@Override
			public void requestSuccess(String data) {
				LogUtils.e("data --> " + data);
				try {
					JSONObject jo = new JSONObject(data);
					if (jo.has("reply")) {
						JSONObject joReply = jo.getJSONObject("reply");
						CommentDetailInfo detailInfo = gson.fromJson(joReply.toString(),
								CommentDetailInfo.class);
						tvPosition.setText(detailInfo.gua.addr);
						// An empty auth code still shows the label, with nothing after it.
						if (!TextUtils.isEmpty(detailInfo.gua.authCode)) {
							tvAuth.setText("认证码 : " + detailInfo.gua.authCode);
						} else {
							tvAuth.setText("认证码 : ");
						}
						tvComment.setText(detailInfo.content);
						guaId = detailInfo.guaId;
						String pictrue = detailInfo.pices;
						if (!TextUtils.isEmpty(pictrue)) {
							try {
								Gson gson = new Gson();
								// `pices` holds a JSON array of URL strings, as built when the
								// reply was posted; any parse error is caught and logged, and the
								// grid stays empty.
								final List<String> listUrl = gson.fromJson(pictrue,
										new TypeToken<List<String>>() {
										}.getType());
								if (listUrl != null && listUrl.size() > 0) {
									CommentPictureAdapter adapter = new CommentPictureAdapter(
											context, listUrl);
									gvImage.setAdapter(adapter);
									gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(AdapterView<?> parent,
												View view, int position, long id) {
											// Opens a picture viewer over the whole list, starting
											// at the tapped image.
											MUtils.toastPictrueDialog(context, listUrl, position);
										}
									});
								}
							} catch (Exception e) {
								LogUtils.e("e.tostring --> " + e.toString());
								e.printStackTrace();
							}
						}
						String uid = detailInfo.userId;
						// The profile request is chained here because the poster's id is known
						// only from this response.
						getData(uid);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailed(String errorNo, String errorMsg) {
				LogUtils.e(errorMsg);
			}
		});
	}

	public void getData(String uid) {
		String userId = UserLoginInfoShared.getUserInfo(context).Id;
		// The path is base + current user id + "/" + poster id.
		String httpUrl = Constants.WAGUA_USER_INFO + userId + "/" + uid;
		request.doQuestByGetMethod(httpUrl, new HttpCallBackListener() {

			@Override
			public void requestSuccess(String data) {
				try {
					JSONObject jo = new JSONObject(data);
					JSONObject joUserInfo = jo.getJSONObject("user");
					Gson gson = new Gson();
					UserInfo userinfo = gson.fromJson(joUserInfo.toString(), UserInfo.class);
					imageLoader.displayImage(userinfo.icon, ivIcon, iconOptions);
					tvUsername.setText(userinfo.nick);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailed(String errorNo, String errorMsg) {
				LogUtils.e(errorNo + " : " + errorMsg);
			}
		});
	}

	/**
	 * 确认挖瓜
	 */
	public void getComfirmGua() {
		// Both ids go into the path; the confirm button calls this only once `guaId` is known, and
		// `finish` follows without waiting for the response.
		String httpUrl = Constants.WAGUA_COMFIRM + guaId + "/" + replyId;
		request.doQuestByPostMethod(httpUrl, new HttpCallBackListener() {

			@Override
			public void requestSuccess(String data) {
				LogUtils.e("data --挖到   -> " + data);
				MUtils.toast(context, "挖瓜成功");
			}

			@Override
			public void requestFailed(String errorNo, String errorMsg) {
				LogUtils.e(errorNo + "  :  " + errorMsg);
			}
		});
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
