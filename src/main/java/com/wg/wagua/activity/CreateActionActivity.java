package com.wg.wagua.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wg.wagua.R;
import com.wg.wagua.common.BaseActivity;
import com.wg.wagua.domain.SavaPictruesInfo;
import com.wg.wagua.http.HttpCallBackListener;
import com.wg.wagua.http.HttpParams;
import com.wg.wagua.utils.ChosePicDialog;
import com.wg.wagua.utils.Constants;
import com.wg.wagua.utils.DateUtil;
import com.wg.wagua.utils.DensityUtil;
import com.wg.wagua.utils.ImageUtils;
import com.wg.wagua.utils.MUtils;
import com.wg.wagua.utils.TakePhotoUtil;
import com.wg.wagua.utils.UserLoginInfoShared;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建活动
 */
public class CreateActionActivity extends BaseActivity {

	@ViewInject(R.id.ll_title_left)
	private LinearLayout llLeftBack;

	@ViewInject(R.id.tv_title_content)
	private TextView tvTitle;

	@ViewInject(R.id.ll_create_action_add_image)
	private LinearLayout llAddImage;

	@ViewInject(R.id.et_create_action_title)
	private EditText etTitle;

	@ViewInject(R.id.et_create_action_content)
	private EditText etContent;

	@ViewInject(R.id.et_create_action_person_num)
	private EditText etPersonNum;

	@ViewInject(R.id.tv_create_action_starttime)
	private TextView tvStartTime;

	@ViewInject(R.id.rl_create_action_starttime)
	private RelativeLayout rlStartTime;

	@ViewInject(R.id.rl_create_action_endtime)
	private RelativeLayout rlEndTime;

	@ViewInject(R.id.tv_create_action_endtime)
    private TextView tvEndTime;
	
	@ViewInject(R.id.rl_create_action_permission)
	private RelativeLayout rlPermission;
	
	@ViewInject(R.id.et_create_action_award_num)
	private EditText etAwardNum;

	@ViewInject(R.id.tv_create_action_guazhinum)
	private TextView tvCurGuaZhiNum;

	@ViewInject(R.id.tv_title_right)
	private TextView tvRight;

	// 添加图片
	@ViewInject(R.id.iv_create_action_addpic)
	private ImageView ivAddPic;
	
	/**
	 * One square size, a quarter of the screen width with a 10 px end margin. The add button and
	 * every thumbnail share this object, so changing it resizes all of them.
	 */
	private LinearLayout.LayoutParams layoutParams;
	private int screenWidth;
	/**
	 * Stored as "year-month-day" without zero padding, for example "2025-3-7". publishAction
	 * splits these strings on "-" and compares them field by field.
	 */
	private String startTime;
	private String endTime;
	/**
	 * Server paths of uploads that succeeded. This is the list sent as "pices"; photos whose
	 * upload failed are never added to it.
	 */
	private List<String> listPic = new ArrayList<>();
	/**
	 * Static, so a value chosen on the permission screen carries over to later instances of this
	 * screen. It defaults to true and is only changed by a result from request 1112.
	 */
	public static boolean isPrivate = true;

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_create_action);
	}

	@SuppressLint("NewApi")
	@Override
	public void initView() {
		ViewUtils.inject(context);
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setText("完成");
		tvTitle.setText("创建活动");

		rlEndTime.setOnClickListener(this);
		rlStartTime.setOnClickListener(this);
		ivAddPic.setOnClickListener(this);
		tvRight.setOnClickListener(this);
		llLeftBack.setOnClickListener(this);
		rlPermission.setOnClickListener(this);
		
		screenWidth = MUtils.getScreenWidth(context);
		// setMarginEnd needs API 17, which is why initView carries the NewApi suppression.
		layoutParams = new LinearLayout.LayoutParams(screenWidth / 4, screenWidth / 4);
		layoutParams.setMarginEnd(10);
		ivAddPic.setLayoutParams(layoutParams);
		
		// Shows the logged-in user's current point balance next to the award field.
		tvCurGuaZhiNum.setText(UserLoginInfoShared.getUserInfo(context).point);
		
		etTitle.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only warns with a toast; the text is not cut off. publishAction does not check
				// this length again.
				if (s.toString().length() > 30) {
					MUtils.toast(context, "标题长度不能大于30");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		etContent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().length() > 500) {
					MUtils.toast(context, "简介字数不能大于500");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	@Override
	public void initData(Bundle savedInstanceState) {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_title_left:
			this.finish();
			break;
			
		case R.id.iv_create_action_addpic:
			TakePhotoUtil.showDialogMutil(context);
			break;
			
		case R.id.rl_create_action_starttime:
			pickDate(1);
			break;
			
		case R.id.rl_create_action_endtime:
		    pickDate(2);
			break;
			
		case R.id.rl_create_action_permission:
			Intent intent = new Intent(context, PermissionSettingActivity.class);
			intent.putExtra("from", 1);
			startActivityForResult(intent, 1112);
			break;
			
		case R.id.tv_title_right:
			// Publishing starts only after the user confirms; cancelling leaves the form as it is.
			ChosePicDialog.showRemindDialog(context, 2, "确认发布？",
					new ChosePicDialog.DialogClickListener() {

						@Override
						public void confirm() {
							publishAction();
						}

						@Override
						public void cancel() {
						}
					});
			break;
		default:
			break;
		}
	}

	/**
	 * 发布活动
	 */
	public void publishAction() {
		String title = etTitle.getText().toString();
		if (TextUtils.isEmpty(title)) {
			MUtils.toast(context, "活动主题不能为空");
			return;
		}
		String detail = etContent.getText().toString();
		if (TextUtils.isEmpty(detail)) {
			MUtils.toast(context, "简介不能为空！");
			return;
		}
		// The placeholder text is rejected as well as an empty value. pickDate never stores it, so
		// in practice only an empty value fails here.
		if (TextUtils.isEmpty(startTime) || "开始日期必须大于当天".equals(startTime)) {
			MUtils.toast(context, "活动开始时间不能为空");
			return;
		}
		if (TextUtils.isEmpty(endTime)) {
			MUtils.toast(context, "活动结束时间不能为空！");
			return;
		}
		
		// Both strings were built by pickDate, so each splits into exactly three numeric parts.
		// Example: start "2025-3-7" and end "2025-3-5" share year and month, and day 5 < 7 is
		// rejected. Equal dates pass.
		String[] startT = startTime.split("-");
		String[] endT = endTime.split("-");
		int sy = Integer.parseInt(startT[0]);
		int sm = Integer.parseInt(startT[1]);
		int sd = Integer.parseInt(startT[2]);
		int ey = Integer.parseInt(endT[0]);
		int em = Integer.parseInt(endT[1]);
		int ed = Integer.parseInt(endT[2]);
		if (ey < sy) {
			MUtils.toast(context, "活动结束时间不能小于开始时间！");
			return;
		}
		if (ey == sy && em < sm) {
			MUtils.toast(context, "活动结束时间不能小于开始时间！");
			return;
		}
		if (ey == sy && em == sm && ed < sd) {
			MUtils.toast(context, "活动结束时间不能小于开始时间！");
			return;
		}
		
		String strPoint = etAwardNum.getText().toString();
		if (TextUtils.isEmpty(strPoint)) {
			MUtils.toast(context, "奖励瓜粽不能为空！");
			return;
		}
		// Both number fields take at most 9 digits (the layout's maxLength), so parseInt fits an int.
		int point  = Integer.parseInt(strPoint);
		
		String strUserNum = etPersonNum.getText().toString();
		if (TextUtils.isEmpty(strUserNum)) {
			MUtils.toast(context, "参与人数不能为空！");
			return;
		}
		int userNum = Integer.parseInt(strUserNum);
		// Requires at least one successfully uploaded photo. Thumbnails that are shown but whose
		// upload failed do not satisfy this check.
		if (listPic != null && listPic.size() <= 0) {
			MUtils.toast(context, "请选择图片");
			return;
		}

		Gson gson = new Gson();
		// The server path list is serialized to a JSON array string and nested inside the
		// parameter map. publicAction then serializes the whole map again.
		String json = gson.toJson(listPic);
		
		// The keys "titile" and "pices" are spelled exactly as the server request expects them.
		Map<String, Object> params = new HashMap<>();
		params.put("city", UserLoginInfoShared.getCity(context));
		params.put("titile", title);
		params.put("detail", detail);
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		params.put("pices", json);
		params.put("point", point);
		params.put("publisher", UserLoginInfoShared.getUserInfo(context).Id);
		params.put("type", UserLoginInfoShared.getUserInfo(context).type);
		params.put("userNum", userNum);
		params.put("privately", isPrivate);
		
		publicAction(params);
	}
	
	public void publicAction(Map<String, Object> params) {
		Gson gson = new Gson();
		String json = gson.toJson(params);
		
		HttpParams param = new HttpParams();
		// The whole form travels as one JSON string under "value", tagged with baseKey "aty".
		param.putParams("baseKey", "aty");
		param.putParams("value", json);

		request.doQuestByPostMethod(Constants.WAGUA_PUBLIC_ACTION, param,
				new HttpCallBackListener() {

					@Override
					public void requestSuccess(String data) {
						LogUtils.e("data --> " + data);
						try {
							JSONObject obj = new JSONObject(data);
							
							Bundle bundle = new Bundle();
							// Only a reply that contains "atyId" opens the detail screen. Missing
							// or unparsable data just shows a toast.
							if (obj.has("atyId")) {
								bundle.putString("atyId", obj.getString("atyId"));
								bundle.putString("userId", UserLoginInfoShared.getUserInfo(context).Id);
								MUtils.startActivity(context, ActivityDetailActivity.class, bundle);
							} else {
								MUtils.toast(context, "数据错误");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							MUtils.toast(context, "数据解析错误");
						}
						
						//将活动主题存入数据库
						Gson gson = new Gson();
						// The record is saved and the screen finishes even when the reply lacked
						// "atyId" or could not be parsed. The record holds the local photo paths
						// and the current title text.
						String picJson = gson.toJson(nativePicList);
						SavaPictruesInfo pictureInfo = new SavaPictruesInfo(System.currentTimeMillis(), picJson, DateUtil.getCurrDateTime(), etTitle.getText().toString());
						try {
							DbUtils db = DbUtils.create(context);
							db.save(pictureInfo);
						} catch (DbException e) {
							e.printStackTrace();
						}
						if (nativePicList != null && nativePicList.size() > 0) {
							nativePicList.clear();
						}
						
						// Finishing triggers onDestroy, which resets the global remaining-photo
						// count.
						CreateActionActivity.this.finish();
					}

					@Override
					public void requestFailed(String errorNo, String errorMsg) {
						LogUtils.e(errorNo + "  :  "+errorMsg);
						// Error code "100" is logged but no toast is shown.
						if (!"100".equals(errorNo)) {
							MUtils.toast(context, errorMsg);
						}
					}
				});
	}

	/**
	 * 选择时间
	 */
	public void pickDate(int start) {
		Calendar cal = Calendar.getInstance();

		// The date listener is null. The date is read from the picker when the positive button is
		// pressed, and the dialog opens on today's date.
		final DatePickerDialog mDialog = new DatePickerDialog(this, null,
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH));

		mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成",
				new DialogInterface.OnClickListener() {
					@SuppressLint("SimpleDateFormat")
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DatePicker datePiacker = mDialog.getDatePicker();
						int year = datePiacker.getYear();
						// DatePicker months are 0-based, so 1 is added to get calendar months 1 to
						// 12.
						int month = datePiacker.getMonth() + 1;
						int day = datePiacker.getDayOfMonth();
						
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy.MM.dd");
						Date curDate = new Date(System.currentTimeMillis());
						String today = formatter.format(curDate);
						// These stay 0 if today's string cannot be split into three numbers, and
						// then any picked date passes the check. The check compares
						// year*10000+month*100+day. For example, picking the next day after month
						// 12 day 31 gives 101 plus a year 10000 higher, so it is larger. Today
						// itself is rejected.
						int curY = 0;
						int curM = 0;
						int curD = 0;
						if (!TextUtils.isEmpty(today)) {
							String[] strTime = today.split("\\.");
							if (strTime != null && strTime.length == 3) {
								try {
									curY = Integer.parseInt(strTime[0]);
									curM = Integer.parseInt(strTime[1]);
									curD = Integer.parseInt(strTime[2]);
									
								} catch (Exception e) {
									e.printStackTrace();
									curY = 0;
									curM = 0;
									curD = 0;
								}
							}
						}
						
						// 比较 yyyyMMdd 形式的整数，选中日期须晚于当天
						if (year * 10000 + month * 100 + day <= curY * 10000 + curM * 100 + curD) {
							MUtils.toast(context, "日期必须大于当天");
							return;
						}
						
						// A start of 1 sets the start date; any other value sets the end date.
						if (start == 1) {
						    startTime = year + "-" + month + "-" + day;
							tvStartTime.setText(year + "年" + month + "月"
									+ day + "日");
						} else {
							endTime = year + "-" + month + "-" + day;
							tvEndTime.setText(year + "年" + month + "月"
									+ day + "日");
						}
					}
				});
		mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		mDialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Requests 1112 and the default code return right away. The photo-pick and camera codes
		// fall through to the common bitmap handling after the switch.
		switch(requestCode) {
		case 1112:
			if (data != null) {
				// If no data comes back, the previous isPrivate value is kept.
				isPrivate = data.getBooleanExtra("isPrivate", false);
			}
			return;
			
		case TakePhotoUtil.REQUEST_PICK:
			ArrayList<String> images = data != null
					? data.getStringArrayListExtra("com.ns.mutiphotochoser.extra.PHOTO_PATHS") : null;
			if (images != null && images.size() > 0) {
				for (int i = 0; i < images.size(); i++) {
					ImageView ivTalk = new ImageView(context);
					ivTalk.setScaleType(ImageView.ScaleType.CENTER_CROP);
					ivTalk.setLayoutParams(layoutParams);
					// Index 0 puts the newest thumbnail first. uploadImg relies on this, because
					// it tags getChildAt(0).
					llAddImage.addView(ivTalk, 0);
					int degree = ImageUtils.readPictureDegree(images.get(i));
					Bitmap bitmap = ImageUtils.rotaingImageView(degree, ImageUtils.getimage(images.get(i)));
					// The bitmap is rotated according to the file's orientation, then saved. The
					// saved file's path is what gets uploaded and later used as the thumbnail's
					// tag.
					String saveImage = ImageUtils.saveImage(bitmap);
					
					// 先展示图片，然后上传图片，并将地址保存在map中
					ivTalk.setImageBitmap(bitmap);
					ivTalk.setOnClickListener(new MyClickListener());
					uploadImg(2, saveImage, null);
				}
			}
			break;
			
		case TakePhotoUtil.REQUEST_CAMERA:
			break;
			
		default:
			return;
		}
		
		// Runs for both the pick and the camera request codes. Its width is a quarter of the
		// screen width less 20 dp.
		int picWidth = (DensityUtil.getWidthInPx(context) - DensityUtil.dip2px(context, 20F)) / 4;
		Bitmap bm = TakePhotoUtil.dealActivityResult(context, requestCode, resultCode, data, false, picWidth);
		if (bm != null) {
			ImageView ivTalk = new ImageView(context);
			ivTalk.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ivTalk.setLayoutParams(layoutParams);
			ivTalk.setImageBitmap(bm);
			llAddImage.addView(ivTalk, 0);
			// The image is compressed before upload. The uncompressed bitmap stays on screen.
			Bitmap bitmap = ImageUtils.comp(bm);
			
			//先展示图片，然后上传图片，并将地址保存在map中
			ivTalk.setOnClickListener(new MyClickListener());
			uploadImg(1, null, bitmap);
		}
	}
	
	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(final View v) {
			ChosePicDialog.showRemindDialog(context, 2, "是否删除选中照片？",
					new ChosePicDialog.DialogClickListener() {

						@Override
						public void confirm() {
							// A photo whose upload failed maps to its own local path, and one
							// whose reply had no "fullPath" has no entry at all. In both cases
							// only the local list and the view are updated.
							String tag = (String) v.getTag();
							String uploadedUrl = picMap.get(tag);
							// 上传失败时 map 中存的是本地地址本身，此时 listPic 中没有对应的网络地址
							if (!TextUtils.isEmpty(uploadedUrl) && !uploadedUrl.equals(tag)) {
								int size = listPic.size();
								if (size > 0) {
									int num = 0;
									for (int i = 0; i < size; i++) {
										if (uploadedUrl.equals(listPic.get(i))) {
											num = i;
										}
									}
									listPic.remove(num);
								}
							}
							int size = nativePicList.size();
							if (size > 0) {
								int num = 0;
								for (int i = 0; i < size; i++) {
									if (!TextUtils.isEmpty(tag) && tag.equals(nativePicList.get(i))) {
										num = i;
									}
								}
								nativePicList.remove(num);
								// Deleting frees one pick slot. For example, with MAXNUM 9 and 8
								// photos left, PICTURENUM becomes 1.
								Constants.PICTURENUM = Constants.MAXNUM - nativePicList.size();
							}

							llAddImage.removeView(v);

							// The add button is shown again once the row holds fewer than four
							// children.
							if (llAddImage.getChildCount() < 4) {
								ivAddPic.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void cancel() {
						}
					});
		}
	}

	private List<String> nativePicList = new ArrayList<>();
	private Map<String, String> picMap = new HashMap<>();
	/**
	 * The local URL of the latest upload; each upload's callbacks keep their own copy (localUrl).
	 */
	String nativeUrl = "";
	/**
	 * 上传图片
	 * @param type 1拍照  2多选图片
	 * @param path
	 * @param bm
	 */
	@SuppressWarnings("deprecation")
	public void uploadImg(int type, String path, Bitmap bm) {
		// One load dialog is shown per upload, and each callback dismisses it.
		MUtils.showLoadDialog(context, R.string.upload_str);
		RequestParams params = new RequestParams();
		if (type == 1) {
			// For a camera photo, the bitmap is written to a file. The same helper is then called
			// again to build the local URL.
			params.addBodyParameter("file",new File(TakePhotoUtil.bitmapToFileName(bm)));
			nativeUrl = "file://" + TakePhotoUtil.bitmapToFileName(bm);
		} else {
			params.addBodyParameter("file",new File(path));
			nativeUrl = "file://" + path;
		}
		
		//先添加到本地集合
		nativePicList.add(nativeUrl);
		// Requires that the caller has just inserted this photo's thumbnail at index 0. Otherwise
		// the tag lands on the wrong view and deleting it cannot be matched.
		llAddImage.getChildAt(0).setTag(nativeUrl);
		//设置图片可选数量
		Constants.PICTURENUM = Constants.MAXNUM - nativePicList.size();
		// Hides the add button once the number of local photos reaches MAXNUM.
		if (nativePicList != null && nativePicList.size() >= Constants.MAXNUM) {
			ivAddPic.setVisibility(View.GONE);
		}
		
		// The timeout is 5 × 60 × 1000 = 300000 ms. The three cache settings of 0 keep responses
		// from being cached.
		HttpUtils httpUtils = new HttpUtils(5 * 60 * 1000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configHttpCacheSize(0);
		// When several images are picked in one go, the loop calls uploadImg repeatedly and
		// overwrites nativeUrl before any reply arrives. Each callback therefore uses this copy.
		final String localUrl = nativeUrl;
		httpUtils.send(HttpRequest.HttpMethod.POST,
				Constants.WAGUA_UPLOAD_PICTHUMB, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						LogUtils.e("responseInfo-->  " + json);
						try {
							JSONObject obj = new JSONObject(json);
							String fullPath = obj.getString("fullPath");
							// Only a successful reply with "fullPath" adds to listPic. If the key
							// is missing, the user is told the upload failed.
							listPic.add(fullPath);
							picMap.put(localUrl, fullPath);
						} catch (JSONException e) {
							e.printStackTrace();
							MUtils.toast(context, "图片上传失败");
						}
						MUtils.dismissProgressDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						MUtils.toast(context, "图片上传失败");
						LogUtils.e(error + " : " + msg);
						// Maps the local path to itself so the delete handler can tell a failed
						// upload apart and skip listPic.
						picMap.put(localUrl, localUrl);
						MUtils.dismissProgressDialog();
					}
				});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// PICTURENUM is global, so it is reset to the full MAXNUM for the next screen that picks
		// photos.
		Constants.PICTURENUM = Constants.MAXNUM;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The statistics page session is paused and resumed together with the activity lifecycle.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

}
