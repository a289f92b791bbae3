package com.wg.wagua.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wg.wagua.R;
import com.wg.wagua.common.BaseActivity;
import com.wg.wagua.http.HttpCallBackListener;
import com.wg.wagua.http.HttpParams;
import com.wg.wagua.utils.ChosePicDialog;
import com.wg.wagua.utils.Constants;
import com.wg.wagua.utils.DensityUtil;
import com.wg.wagua.utils.ImageUtils;
import com.wg.wagua.utils.MUtils;
import com.wg.wagua.utils.TakePhotoUtil;
import com.wg.wagua.utils.UserLoginInfoShared;
import com.wg.wagua.zixing.MipcaActivityCapture;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WaDaoOrNoActivity extends BaseActivity {

	@ViewInject(R.id.ll_title_left)
	private LinearLayout llLeftBack;

	@ViewInject(R.id.iv_wadao_add_image)
	private ImageView ivAddPic;

	@ViewInject(R.id.ll_wadao_add_image)
	private LinearLayout llAddImage;

	private LinearLayout.LayoutParams layoutParams;

	@ViewInject(R.id.tv_title_content)
	private TextView tvHeadTitle;

	@ViewInject(R.id.tv_title_right)
	private TextView tvRight;

	@ViewInject(R.id.tv_wadao_check)
	private TextView tvCheck;

	@ViewInject(R.id.et_wadao_content)
	private EditText etContent;

	/**
	 * Set from the "virtual" extra; it decides whether the auth check is required and whether
	 * `type` is 1 or 3.
	 */
	private boolean virtual;

	@ViewInject(R.id.rl_wadao_virtual)
	private RelativeLayout rlVirtual;

	@ViewInject(R.id.et_wadao_auth)
	private EditText etAuth;

	private String authCode;

	@ViewInject(R.id.tv_wadao_position)
	private TextView tvPosition;

	private int atyId;

	private String userId;

	/**
	 * Holds only server URLs from successful uploads; this is the list serialized into the reply,
	 * so failed uploads never reach it.
	 */
	private List<String> listPic = new ArrayList<String>();

	@ViewInject(R.id.iv_wadao_saomiao)
	private ImageView ivSaomiao;

	/**
	 * Sent as "type" in the reply body; initData sets it to 1 for virtual items and 3 otherwise.
	 */
	private int type = 1;

	private int guaId;
	/** 扫描跳转Activity RequestCode */
	private static final int SCANNIN_GREQUEST_CODE = 1;

	/**
	 * Changes only when the check button is tapped, so editing or scanning into `etAuth`
	 * afterwards keeps the last result until it is tapped again.
	 */
	private boolean isCheck = false;

	private List<String> nativePicList = new ArrayList<String>();

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_wadao_or_no);
		ViewUtils.inject(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void initView() {
		tvHeadTitle.setText("挖到");
		tvRight.setText("完成");
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setOnClickListener(this);

		llLeftBack.setOnClickListener(this);
		ivAddPic.setOnClickListener(this);
		tvCheck.setOnClickListener(this);
		ivSaomiao.setOnClickListener(this);

		int screenWidth = MUtils.getScreenWidth(context);
		// One square size is shared by the add button and every thumbnail; for example, a 1080 px
		// wide screen gives 270 x 270 px cells.
		layoutParams = new LinearLayout.LayoutParams(screenWidth / 4, screenWidth / 4);
		layoutParams.setMarginEnd(10);
		ivAddPic.setLayoutParams(layoutParams);

	}

	@Override
	public void initData(Bundle savedInstanceState) {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		virtual = bundle.getBoolean("virtual");
		if (virtual) {
			rlVirtual.setVisibility(View.VISIBLE);
			type = 1;
		} else {
			rlVirtual.setVisibility(View.GONE);
			type = 3;
		}

		guaId = bundle.getInt("guaId");

		try {
			// `atyId` arrives as a string; a missing or non-numeric value makes `parseInt` throw,
			// so it falls back to 0.
			atyId = Integer.parseInt(bundle.getString("atyId"));
		} catch (Exception e) {
			atyId = 0;
			e.printStackTrace();
		}
		authCode = bundle.getString("authCode");
		userId = bundle.getString("userId");
		String addr = bundle.getString("addr");
		tvPosition.setText("所在位置 ：" + addr);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_title_left:
			finish();
			break;
		case R.id.iv_wadao_saomiao:
			Intent intent = new Intent();
			intent.setClass(context, MipcaActivityCapture.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
			break;
		case R.id.tv_wadao_check:
			String auth = etAuth.getText().toString();
			// `auth` is never null, so a missing `authCode` can never match and verification
			// fails.
			if (auth.equals(authCode)) {
				tvCheck.setBackgroundResource(R.drawable.yanzheng_y);
				isCheck = true;
			} else {
				tvCheck.setBackgroundResource(R.drawable.yanzheng);
				isCheck = false;
			}
			break;
		case R.id.iv_wadao_add_image:
			TakePhotoUtil.showDialogMutil(context);
			break;
		case R.id.tv_title_right:
			// Checks run in order: auth for virtual items, non-empty text, then at least one
			// uploaded picture; the first failure shows a toast and stops.
			String content = etContent.getText().toString();
			if (virtual) {
				if (!isCheck) {
					MUtils.toast(context, "请输入正确的认证码");
					return;
				}
			}
			if (TextUtils.isEmpty(content)) {
				MUtils.toast(context, "评论内容不能为空");
				return;
			}
			if (listPic.size() <= 0) {
				MUtils.toast(context, "图片不能为空");
				return;
			}
			String pictrue = "";
			if (listPic.size() > 0) {
				Gson gson = new Gson();
				// Produces a JSON array string of server URLs such as ["u1","u2"], which the
				// confirm screen parses back into a list.
				pictrue = gson.toJson(listPic);
			}
			// The request is only started here; the activity then finishes without waiting for the
			// response.
			publishComment(content, pictrue);
			if (nativePicList != null && nativePicList.size() > 0) {
				nativePicList.clear();
			}
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Wraps all fields into one JSON string sent as "value" under baseKey "reply"; the user id
	 * comes from stored login info, not from the `userId` extra.
	 */
	public void publishComment(String content, String pices) {
		Map<String, Object> maps = new HashMap<String, Object>();
		maps.put("guaId", guaId);
		maps.put("content", content);
		maps.put("pices", pices);
		maps.put("atyId", atyId);
		maps.put("userId", UserLoginInfoShared.getUserInfo(context).Id);
		maps.put("type", type);
		Gson gson = new Gson();
		String json = gson.toJson(maps);
		HttpParams params = new HttpParams();
		params.putParams("baseKey", "reply");
		params.putParams("value", json);

		request.doQuestByPostMethod(Constants.WAGUA_COMMENT_REPLY, params,
				new HttpCallBackListener() {

					@Override
					public void requestSuccess(String data) {
						MUtils.dismissProgressDialog();
						try {
							LogUtils.e("data comment----> " + data);
							JSONObject obj = new JSONObject(data);
							if (obj.has("replyId")) {
								String replyId = obj.getString("replyId");
								LogUtils.e("replyId --> " + replyId);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void requestFailed(String errorNo, String errorMsg) {
						LogUtils.e(errorNo + "  :  " + errorMsg);
						// Error code "100" is logged but not shown to the user.
						if (!"100".equals(errorNo)) {
							MUtils.toast(context, errorMsg);
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Bundle bundle = null;
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			if (resultCode == RESULT_OK) {
				bundle = intent.getExtras();
				// Only fills the field; `isCheck` stays unchanged until the check button is
				// tapped.
				etAuth.setText(bundle.getString("result"));
			}
			return;
		case TakePhotoUtil.REQUEST_PICK:
			// 多选相册返回的图片路径
			ArrayList<String> images = intent == null ? null : intent
					.getStringArrayListExtra("com.ns.mutiphotochoser.extra.PHOTO_PATHS");
			if (images != null && images.size() > 0) {
				for (int index = 0; index < images.size(); index++) {
					ImageView ivTalk = new ImageView(context);
					ivTalk.setScaleType(ImageView.ScaleType.CENTER_CROP);
					ivTalk.setLayoutParams(layoutParams);
					String imageuri = "file://" + images.get(index);
					// The thumbnail shows the original file, while the saved copy at `imagePath`
					// is what gets uploaded.
					String imagePath = ImageUtils.saveImage(ImageUtils.getimage(images.get(index)));
					ivTalk.setOnClickListener(new MyClickListener());
					// The view must be inserted at index 0 before `uploadImg`, because `uploadImg`
					// tags `getChildAt(0)` with the local URL that deletion later relies on.
					llAddImage.addView(ivTalk, 0);
					uploadImg(2, imagePath, null);
					imageLoader.displayImage(imageuri, ivTalk, options);
				}
			}
			break;
		case TakePhotoUtil.REQUEST_CAMERA:
			break;
		default:
			return;
		}
		// 处理拍照或选图返回的单张图片
		int width = (DensityUtil.getWidthInPx(context) - DensityUtil
				.dip2px(context, 20)) / 4;
		Bitmap bitmap = TakePhotoUtil.dealActivityResult(context,
				requestCode, resultCode, intent, false, width);
		if (bitmap != null) {
			ImageView ivTalk = new ImageView(context);
			ivTalk.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ivTalk.setLayoutParams(layoutParams);
			ivTalk.setImageBitmap(bitmap);
			// The full bitmap is displayed, and the compressed one from `comp` is uploaded.
			Bitmap bmp = ImageUtils.comp(bitmap);
			ivTalk.setOnClickListener(new MyClickListener());
			llAddImage.addView(ivTalk, 0);
			uploadImg(1, null, bmp);
		}
	}

	public void uploadImg(final int type, String path, Bitmap bitmap) {
		MUtils.showLoadDialog(context, R.string.upload_str);
		RequestParams params = new RequestParams();
		if (type == 1) {// 来自拍照
			params.addBodyParameter("file",
					new File(TakePhotoUtil.bitmapToFileName(bitmap)));
			nativeUrl = "file://" + TakePhotoUtil.bitmapToFileName(bitmap);
		} else {
			params.addBodyParameter("file", new File(path));
			nativeUrl = "file://" + path;
		}
		llAddImage.getChildAt(0).setTag(nativeUrl);
		nativePicList.add(nativeUrl);
		// Remaining slots equal `MAXNUM` minus the photos added so far; for example, with `MAXNUM`
		// 9 and 3 photos this is 6, and at 0 the add button is hidden below.
		Constants.PICTURENUM = Constants.MAXNUM - this.nativePicList.size();
		if (nativePicList != null && nativePicList.size() >= Constants.MAXNUM) {
			ivAddPic.setVisibility(View.GONE);
		} else {
			ivAddPic.setVisibility(View.VISIBLE);
		}
		// The URL is copied into a final local because `nativeUrl` is overwritten by the next
		// upload before this one's callback runs.
		final String localUrl = nativeUrl;
		HttpUtils httpUtils = new HttpUtils(1000 * 60 * 5); // 设置超时时间为5分钟
		// 设置当前请求的缓存时间
		httpUtils.configCurrentHttpCacheExpiry(0);
		// 设置默认请求的缓存时间
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configHttpCacheSize(0); // 设置缓存大小为0，及不缓存
		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.WAGUA_UPLOAD_PICTHUMB,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						LogUtils.e("responseInfo-->  " + json);
						try {
							JSONObject jo = new JSONObject(json);
							String imageUrl = jo.getString("fullPath");
							listPic.add(imageUrl);
							// This local-to-server entry is what lets a deletion find and drop the
							// server URL from `listPic`.
							picMap.put(localUrl, imageUrl);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						MUtils.dismissProgressDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						MUtils.toast(context, "照片上传失败");
						LogUtils.e(error + " : " + msg);
						// 失败则以本地地址记录照片
						picMap.put(localUrl, localUrl);
						MUtils.dismissProgressDialog();
					}
				});
	}

	/**
	 * Deletes a thumbnail after confirmation. It removes its server URL from `listPic` only if
	 * `picMap` maps the tag to a different URL, meaning the upload succeeded. It then removes the
	 * local URL from `nativePicList`, recomputes the slot count, drops the view and shows the add
	 * button again when below `MAXNUM`.
	 */
	class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(final View v) {
			ChosePicDialog.showRemindDialog(context, 2, "是否删除选中照片？",
					new ChosePicDialog.DialogClickListener() {
						@Override
						public void confirm() {
							String tag = (String) v.getTag();
							// While the upload is still running there is no entry yet, so `delUrl`
							// is null and `listPic` is left alone; a failed upload maps to itself
							// and is skipped the same way.
							String delUrl = picMap.get(tag);
							if (!TextUtils.isEmpty(delUrl)
									&& !delUrl.equals(tag)) {
								int leng = listPic.size();
								if (leng > 0) {
									int pos = 0;
									for (int i = 0; i < leng; i++) {
										String setUrl = listPic.get(i);
										// Keeps the last matching index if the same URL appears
										// more than once.
										if (delUrl.equals(setUrl)) {
											pos = i;
										}
									}
									listPic.remove(pos);
								}
							}

							int nativePicSize = nativePicList.size();// 本地集合
							int pos = 0;
							if (nativePicSize > 0) {
								for (int i = 0; i < nativePicSize; i++) {
									if (!TextUtils.isEmpty(tag)
											&& tag
													.equals(nativePicList
															.get(i))) {
										pos = i;
									}
								}
								nativePicList.remove(pos);
								Constants.PICTURENUM = Constants.MAXNUM
										- nativePicList.size();
							}

							llAddImage.removeView(v);
							if(nativePicList.size() < Constants.MAXNUM) {
								ivAddPic.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void cancel() {
						}
					});

		}
	}

	/**
	 * The local URL of the most recent upload; each call to `uploadImg` overwrites it.
	 */
	private String nativeUrl = "";

	/**
	 * Maps each thumbnail's local URL to its server URL, or to itself when the upload failed.
	 */
	private Map<String, String> picMap = new HashMap<String, String>();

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

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Restores the shared slot count so the next screen that picks photos starts with the full
		// allowance.
		Constants.PICTURENUM = Constants.MAXNUM;
	}
}
