/*
 * Shows one gua's details screen. It reads the gua id from a deep-link URI path or from the
 * "guaId" extra, fetches the details and the first comment page, and fills views, pictures, counts
 * and a map from the replies. setData is the hub: after getData parses the "gua" object, it sets
 * the up/down/keep flags and the owner or visitor layout, then starts reverse geocoding, the line
 * to the stored user position and the linked-activity lookup. To comment, images are first
 * uploaded one by one into listCommentPics; publishComment then sends the text, those URLs and
 * commentType, and reloads page 1. The map's location layer calls activate and deactivate, which
 * start and stop both the location client and the orientation sensor that rotates the position
 * marker.
 */
package com.wg.wagua.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.constant.WBConstants;
import com.tencent.tauth.Tencent;
import com.wg.wagua.R;
import com.wg.wagua.adapter.ListItemObjAdapter;
import com.wg.wagua.common.BaseActivity;
import com.wg.wagua.domain.CommentAllInfo;
import com.wg.wagua.domain.CommentListInfo;
import com.wg.wagua.domain.GuaDetailInfo;
import com.wg.wagua.domain.HotActivityInfo;
import com.wg.wagua.http.HttpCallBackListener;
import com.wg.wagua.http.HttpParams;
import com.wg.wagua.utils.ChosePicDialog;
import com.wg.wagua.utils.Constants;
import com.wg.wagua.utils.DensityUtil;
import com.wg.wagua.utils.FileUtil;
import com.wg.wagua.utils.ImageUtils;
import com.wg.wagua.utils.MUtils;
import com.wg.wagua.utils.QQShareListener;
import com.wg.wagua.utils.ShareUtils;
import com.wg.wagua.utils.TakePhotoUtil;
import com.wg.wagua.utils.UserLoginInfoShared;
import com.wg.wagua.utils.maputils.AMapUtil;
import com.wg.wagua.view.MultiDirectionSlidingDrawer;
import com.wg.wagua.view.listview.MyListView;
import com.wg.wagua.viewholder.CommentListItem;
import com.wg.wagua.viewholder.DividerLine;
import com.wg.wagua.viewholder.RecyclerOnItemClickListener;
import com.wg.wagua.viewholder.WaGuaDetailRecycleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 瓜详情页
 */


public class WaGuaDetailsActivity extends BaseActivity implements
		GeocodeSearch.OnGeocodeSearchListener, LocationSource, AMapLocationListener,
		IWeiboHandler.Response, AdapterView.OnItemClickListener, SensorEventListener {
	@ViewInject(R.id.ll_title_left)
	private LinearLayout llLeftBack;
	@ViewInject(R.id.tv_title_content)
	private TextView tvHeadTitle;

	@ViewInject(R.id.iv_wagua_detail_icon)
	private ImageView ivIcon;
	@ViewInject(R.id.tv_wagua_detail_username)
	private TextView tvUsername;
	@ViewInject(R.id.tv_wagua_detail_introduction)
	private TextView tvIntroduction;
	@ViewInject(R.id.tv_wagua_base_code)
	private TextView tvCode;
	@ViewInject(R.id.tv_wagua_base_title)
	private TextView tvTitle;
	@ViewInject(R.id.tv_wagua_base_time)
	private TextView tvTime;
	@ViewInject(R.id.tv_wagua_base_point)
	private TextView tvPoint;
	@ViewInject(R.id.tv_wagua_detail_action)
	private TextView tvAction;

	@ViewInject(R.id.tv_wagua_detail_auth)
	private TextView tvAuth;
	@ViewInject(R.id.ll_wagua_detail_auth)
	private LinearLayout llAuth;

	@ViewInject(R.id.tv_buriedinfo_text_address)
	private TextView tvAddrss;
	@ViewInject(R.id.tv_wagua_detail_longlat)
	private TextView tvLonglat;
	@ViewInject(R.id.tv_wagua_detail_preview_num)
	private TextView tvPreviewNum;
	@ViewInject(R.id.tv_wagua_detail_praise_num)
	private TextView tvPraiseNum;
	@ViewInject(R.id.tv_wagua_detail_down_num)
	private TextView tvDownNum;

	/**
	 * Backing list shared by the adapter and commentItem. getCommentList clears and refills this
	 * same instance in place, and onItemClick indexes it by list position, so it must never be
	 * replaced.
	 */
	private List<CommentListInfo> listComment = new ArrayList<CommentListInfo>();
	private ListItemObjAdapter<CommentListInfo> adapter;

	/**
	 * Last parsed details. It stays null until the first getData reply, which is why the click
	 * handlers check it before use.
	 */
	private GuaDetailInfo info;
	/**
	 * Row binder created in onStart; setData gives it the publisher id and then refreshes the
	 * adapter.
	 */
	private CommentListItem commentItem;
	@ViewInject(R.id.iv_title_right)
	private ImageView ivRight;
	@ViewInject(R.id.rv_wagua_picture)
	private RecyclerView recyclerView;
	private RecyclerView.LayoutManager mLayoutManager;

	private String userId;
	private String atyId;
	/**
	 * Local up/down state, loaded from hasUp/hasDown in setData. While one flag is set, the other
	 * button does nothing.
	 */
	private boolean isPraise = false;
	private boolean isDown = false;
	// 地图
	private GeocodeSearch geocoderSearch;
	private String addressName;
	private AMap aMap;
	@ViewInject(R.id.mv_activity_Detail_map)
	private MapView mapView;
	private Marker regeoMarker;
	private Polyline polyline;
	/**
	 * Gua position set in setData and read by onRegeocodeSearched, which centres the camera and
	 * moves regeoMarker to it.
	 */
	private LatLonPoint latLonPoint;
	private Animation animation;

	/**
	 * Sent as "type" with the next comment. It is 0 normally and 2 after the second entry of the
	 * dig menu is chosen, and it goes back to 0 when the publish call returns either way.
	 */
	private int commentType = 0;
	private int guaId;
	/**
	 * "0" when no user is logged in; the keep, dig and send handlers test for this value and open
	 * login instead.
	 */
	private String uid;

	// 发评论
	@ViewInject(R.id.et_send_comment_content)
	private EditText etContent;
	@ViewInject(R.id.iv_send_comment_selector_picture)
	private ImageView ivSendPicture;
	@ViewInject(R.id.iv_send_comment_send)
	private ImageView ivSend;

	private PopupWindow popupWindow;// popuwindow实例

	// listview item
	@ViewInject(R.id.mylistview_wagua_detail)
	private MyListView listView;

	// 导航信息
	@ViewInject(R.id.iv_activity_Detail_handle)
	private ImageView ivHandle;
	@ViewInject(R.id.sd_activity_Detail_map)
	private MultiDirectionSlidingDrawer slidingDrawer;
	@ViewInject(R.id.ll_wagua_detail_jianjie)
	private LinearLayout llIntroduction;
	// 评论图片
	@ViewInject(R.id.iv_comment_image)
	private ImageView ivCommentImage;
	@ViewInject(R.id.iv_comment_delect_image)
	private ImageView ivDelectImage;
	@ViewInject(R.id.rl_comment_image)
	private RelativeLayout rlCommentImage;
	@ViewInject(R.id.tv_comment_image_num)
	private TextView tvCommentImageNum;
	/**
	 * Count of uploads started for the pending comment, shown in tvCommentImageNum. It rises
	 * before each upload finishes, so it can be larger than listCommentPics.size() while uploads
	 * run or after one fails.
	 */
	private int num = 0;
	/**
	 * Full URLs returned by the upload endpoint. They are sent as a JSON array with the next
	 * comment and cleared after sending or on delete.
	 */
	private List<String> listCommentPics = new ArrayList<String>();
	// 瓜图
	private String imgUrl;
	// 布局填充器
	private LayoutInflater inflater;
	@ViewInject(R.id.rl_wagua_detail_icon_name)
	private RelativeLayout rlIconName;
	@ViewInject(R.id.tv_animation_praise)
	private TextView tvPraiseAnim;
	@ViewInject(R.id.tv_animation_down)
	private TextView tvDownAnim;
	@ViewInject(R.id.iv_wagua_detail_praise)
	private ImageView ivPraise;
	@ViewInject(R.id.iv_wagua_detail_down)
	private ImageView ivDown;
	@ViewInject(R.id.btn_wagua_detail_has_keep)
	private Button btnHasKeep;// 收藏按钮
	/**
	 * Keep state, mirrored by the button's text and colour; onClick flips it before the server
	 * answers.
	 */
	private boolean mHasKeep = false;
	@ViewInject(R.id.iv_wagua_detail_honor_list)
	private ImageView ivHonorList;
	@ViewInject(R.id.rl_wagua_detail_has_keep)
	private LinearLayout rlHasKeep;
	@ViewInject(R.id.iv_wagua_detail_xiaxian)
	private ImageView ivXiaXian;
	@ViewInject(R.id.btn_wagua_detail_wadao)
	private Button btnWadao;

	// 分享
	private ShareUtils shareUtils;
	/**
	 * Id taken from the last publishComment reply; it is only stored here.
	 */
	private String replyId;

	// 指南针相关
	private SensorManager mSensorManager;
	private Sensor mSensor;
	/**
	 * Set each time a heading is applied. onSensorChanged skips events that arrive less than
	 * TIME_SENSOR ms later, and with 0 every event passes this check.
	 */
	private long lastTime;
	private static final long TIME_SENSOR = 0;

	/**
	 * Last applied heading in whole degrees, between -180 and 180, already shifted by the screen
	 * rotation.
	 */
	private long mAngle;
	/**
	 * Marker for the device position; location fixes move it and sensor headings rotate it.
	 */
	private Marker mGPSMarker;

	/**
	 * Callback handed in by the map through activate. It is non-null only between activate and
	 * deactivate, and onLocationChanged forwards fixes only while it is set.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_wagua_details);
	}

	@Override
	public void initView() {
		// Binds every @ViewInject field. It must run before any of those views is used, including
		// in initListener below.
		ViewUtils.inject(this);
		shareUtils = new ShareUtils(context);
		inflater = LayoutInflater.from(context);
		// The picture strip scrolls horizontally, with a 10-unit light grey divider between items.
		mLayoutManager = new LinearLayoutManager(this);
		((LinearLayoutManager) mLayoutManager)
				.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(mLayoutManager);
		DividerLine dividerLine = new DividerLine(1);
		dividerLine.setSize(10);
		dividerLine.setColor(0xFFDDDDDD);
		recyclerView.addItemDecoration(dividerLine);
		initListener();
	}

	/**
	 * Every listed view goes to onClick, whose switch dispatches on the view id; the comment list
	 * goes to onItemClick.
	 */
	public void initListener() {
		llLeftBack.setOnClickListener(this);
		ivSend.setOnClickListener(this);
		// The right title icon is always shown; setData later sets its image for the owner menu or
		// for sharing.
		ivRight.setVisibility(View.VISIBLE);
		ivRight.setOnClickListener(this);
		ivSendPicture.setOnClickListener(this);
		rlIconName.setOnClickListener(this);
		btnWadao.setOnClickListener(this);
		ivDown.setOnClickListener(this);
		ivPraise.setOnClickListener(this);
		btnHasKeep.setOnClickListener(this);
		ivHonorList.setOnClickListener(this);
		llIntroduction.setOnClickListener(this);
		ivDelectImage.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// A Weibo share result is only handled here when the activity is being recreated.
		// Otherwise it arrives through onNewIntent.
		// The Weibo API exists only if MainActivity or a share created it (a deep link may come first).
		if (savedInstanceState != null && MainActivity.mWeiboShareAPI != null) {
			// 微博分享
			MainActivity.mWeiboShareAPI
					.handleWeiboResponse(getIntent(), this);
		}
		// 初始化指南针
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// The orientation sensor puts the azimuth in values[0]. It is registered only when the map
		// calls activate.
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		// Uses the injected mapView, so initView must have run first; savedInstanceState is passed
		// on so the map can restore its own state.
		initMap(savedInstanceState);

	}

	@Override
	protected void onStart() {
		// This runs every time the activity becomes visible. Each time it recreates the adapter
		// over the same listComment and requests the details and first comment page again, which
		// replaces the list.
		super.onStart();
		Intent intent = getIntent();
		Uri uri = intent.getData();
		// A data URI takes precedence over extras, and its last path segment is the gua id: path
		// "/gua/123" gives guaId 123. A non-numeric segment makes parseInt throw
		// NumberFormatException, and an empty segment skips loading.
		if(uri!=null){
			String path = uri.getPath();
			if(!TextUtils.isEmpty(path)){
				String id=path.substring(path.lastIndexOf("/") + 1, path.length());
				if(!TextUtils.isEmpty(id)){
					guaId=Integer
							.parseInt(id);
					// As in the extras branch below, an empty id becomes "0" (not logged in).
					uid = UserLoginInfoShared.getUserInfo(context).Id;
					if (TextUtils.isEmpty(uid)) {
						uid = "0";
					}
					animation = AnimationUtils.loadAnimation(this,
							R.anim.applaud_animation);
					// Assigning inside the constructor call keeps commentItem pointing at the
					// binder the adapter uses, so setData can set its publisher.
					adapter = new ListItemObjAdapter<CommentListInfo>(context,
							listComment, commentItem = new CommentListItem(context,
							listComment));
					listView.setAdapter(adapter);
					getData(guaId, uid);
					getCommentList(guaId, 1, 100);
				}
			}
		}else{
		// Without a URI the caller must supply extras, because getExtras() returns null when there
		// are none. A missing "guaId" key reads as 0.
		guaId = intent.getExtras().getInt("guaId");
		uid = UserLoginInfoShared.getUserInfo(context).Id;
		if (TextUtils.isEmpty(uid)) {
			uid = "0";
		}
		animation = AnimationUtils.loadAnimation(this,
				R.anim.applaud_animation);
		adapter = new ListItemObjAdapter<CommentListInfo>(context,
				listComment, commentItem = new CommentListItem(context,
				listComment));
		listView.setAdapter(adapter);
		getData(guaId, uid);
		getCommentList(guaId, 1, 100);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_comment_delect_image:// 删除评论上传的图片
			// Discards the pending pictures: resets the counter and drops the uploaded URLs before
			// they are ever sent.
			num = 0;
			rlCommentImage.setVisibility(View.GONE);
			if (listCommentPics != null && listCommentPics.size() > 0) {
				listCommentPics.clear();
			}
			break;
		case R.id.ll_title_left:// 返回
			finish();
			break;

		case R.id.iv_wagua_detail_honor_list:// 瓜荣誉榜
			Bundle Hbundle = new Bundle();
			Hbundle.putInt("guaId", guaId);
			MUtils.startActivity(context, HonorListActivity.class, Hbundle);
			break;

		case R.id.rl_wagua_detail_icon_name:// 埋瓜人信息
			// Needs the details reply for the publisher id; until it arrives the tap does nothing.
			if (info != null) {
				Bundle bundle = new Bundle();
				bundle.putString("friendId", info.publisher);
				MUtils.startActivity(context,
						FocusDetailActivity.class, bundle);
			}
			break;
		case R.id.ll_wagua_detail_jianjie:// 简介
			Bundle wBundle = new Bundle();
			if (info != null) {
				wBundle.putString("title", info.title);
				wBundle.putString("content", info.detail);
				MUtils.startActivity(context,
						WaGuaIntrodctionActivity.class, wBundle);
			}
			break;
		case R.id.btn_wagua_detail_has_keep:// 收藏
			// Guests ("0") are sent to login instead of toggling the keep state.
			if ("0".equals(uid)) {
				MUtils.startActivity(context, LoginActivity.class);
				overridePendingTransition(R.anim.activity_open, 0);
			} else {
				// The button state flips before the request goes out. A failed keep turns it back;
				// the unkeep call ignores the server's reply.
				if (mHasKeep) {
					mHasKeep = false;
					btnHasKeep.setText("收藏");
					btnHasKeep.setBackgroundResource(R.color.green02);
					delectCollect();
				} else {
					mHasKeep = true;
					btnHasKeep.setText("已收藏");
					btnHasKeep.setBackgroundResource(R.color.gray07);
					requestCollect();
				}
			}
			break;
		case R.id.btn_wagua_detail_wadao:// 挖到了
			if ("0".equals(uid)) {
				MUtils.startActivity(context, LoginActivity.class);
				overridePendingTransition(R.anim.activity_open, 0);
			} else {
				if (info != null) {
					// Status "2" counts as already offline, so the dig menu is refused with a
					// toast. Any other status opens the popup in dig mode (from = 1).
					if ("2".equals(info.status)) {
						MUtils.toast(context, "该瓜已下线");
					} else {
						showPopupWindow(btnWadao, 1);
					}
				}
			}
			break;
		case R.id.iv_wagua_detail_praise:// up
			// Up and down exclude each other: while a down is recorded an up tap does nothing, and
			// the down handler below mirrors this.
			if (isDown) {

			} else {
				if (isPraise) {
					MUtils.toast(context, "您已点赞");
				} else {
					// The flag is set before the request so that quick repeat taps cannot send a
					// second up; a failed up clears it. The floating "+1" view is hidden again
					// after 1000 ms.
					isPraise = true;
					tvPraiseAnim.setVisibility(View.VISIBLE);
					// The up and down views share the one animation that onStart loads.
					tvPraiseAnim.startAnimation(animation);
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							tvPraiseAnim.setVisibility(View.GONE);

						}
					}, 1000);
					requestPraise();
				}
			}
			break;
		case R.id.iv_wagua_detail_down:// down
			if (isPraise) {

			} else {
				if (isDown) {
					MUtils.toast(context, "您已Down");
				} else {
					isDown = true;
					tvDownAnim.setVisibility(View.VISIBLE);
					tvDownAnim.startAnimation(animation);
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							tvDownAnim.setVisibility(View.GONE);

						}
					}, 1000);
					requestDown();
				}
			}
			break;
		case R.id.iv_send_comment_selector_picture:// 选择图片
			// The chosen pictures come back in onActivityResult under TakePhotoUtil's request
			// codes.
			TakePhotoUtil.showDialogMutil(context);
			break;
		case R.id.iv_send_comment_send:// 发评论
			if ("0".equals(uid)) {
				MUtils.startActivity(context, LoginActivity.class);
				overridePendingTransition(R.anim.activity_open, 0);
			} else {
				// Only empty text is rejected, so pictures cannot be sent without text.
				String commentContent = etContent.getText().toString();
				if (TextUtils.isEmpty(commentContent)) {
					MUtils.toast(context, "评论内容不能为空");
				} else {
					// Stays an empty string when there are no pictures; otherwise it becomes a
					// JSON array of the uploaded URLs, such as ["u1","u2"].
					String picsJson = "";
					if (listCommentPics.size() > 0) {
						Gson gson = new Gson();
						picsJson = gson.toJson(listCommentPics);
					}
					// atyId is 0 from here, and the user id is read again from the stored login
					// rather than from the uid field.
					publishComment(guaId, commentContent, picsJson, 0,
							UserLoginInfoShared.getUserInfo(context).Id);
					// The input, pictures and counter are cleared right after the request is
					// queued, without waiting for the reply.
					etContent.setText("");
					if (listCommentPics != null) {
						listCommentPics.clear();
					}
					num = 0;
					rlCommentImage.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.iv_title_right:// 下线、分享
			// The publisher gets the popup in owner mode (from = 0: offline or share). Anyone else
			// shares at once, with the first picture as the image. Before the details load,
			// nothing happens.
			if (info != null && UserLoginInfoShared.getUserInfo(context).Id
					.equals(info.publisher)) {
				showPopupWindow(ivRight, 0);
			} else {
				if (info == null) {
				} else {
					shareUtils.share(this, 2, info.id, info.title,
							info.detail, imgUrl);
				}
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TakePhotoUtil.REQUEST_PICK:// 多图选择
			/**
			 * 当前选中的图片路径列表
			 */
			ArrayList<String> images = data == null ? null : data
					.getStringArrayListExtra("com.ns.mutiphotochoser.extra.PHOTO_PATHS");
			// Each chosen path is compressed by ImageUtils.getimage, saved to a new file and
			// uploaded as type 2 (a file path). The preview ends up showing the last image.
			if (images != null && images.size() > 0) {
				for (int i = 0; i < images.size(); i++) {
					Bitmap bitmap = ImageUtils.getimage(images.get(i));
					String saveImage = ImageUtils.saveImage(bitmap);
					uploadImg(2, saveImage, null);
					ivCommentImage.setImageBitmap(bitmap);
				}
			}
			break;
		case 10103:// QQ分享回调
			// Hands the result to the QQ SDK and returns, skipping the bitmap step below.
			Tencent.onActivityResultData(requestCode, resultCode, data,
					new QQShareListener(this));
			return;
		// Camera results fall through to the shared bitmap step below, as do pick results once
		// their loop ends.
		case TakePhotoUtil.REQUEST_CAMERA:
			break;
		default:
			return;
		}
		// A quarter of the screen width less 20 dp. For example, 1080 px at density 3 gives (1080
		// - 60) / 4 = 255 px.
		int picWidth = (DensityUtil.getWidthInPx(context) - DensityUtil
				.dip2px(context, 20)) / 4;
		Bitmap bm = TakePhotoUtil.dealActivityResult(context,
				requestCode, resultCode, data, false, picWidth);
		// A non-null bitmap is compressed and uploaded as type 1, which writes it to a file first.
		if (bm != null) {
			Bitmap bitmap = ImageUtils.comp(bm);
			ivCommentImage.setImageBitmap(bitmap);
			uploadImg(1, null, bitmap);
		}
	}

	/**
	 * The gua id and then the viewer id are appended as path parameters. The reply carries the
	 * viewer's own hasUp, hasDown and hasKeep, which setData reads.
	 */
	public void getData(int gid, String uid) {
		HttpParams params = new HttpParams();
		params.add(gid);
		params.add(uid);
		request.doQuestByGetMethod(Constants.WAGUA_EVERYBODY_LIST, params,
				new HttpCallBackListener() {

					@Override
					public void requestSuccess(String data) {
						try {
							JSONObject obj = new JSONObject(data);
							// A reply without a "gua" object leaves info and the screen as they
							// were; parse errors are only logged.
							if (obj.has("gua")) {
								JSONObject jsonObject = obj.getJSONObject("gua");
								Gson gson = new Gson();
								info = gson.fromJson(jsonObject
										.toString(), GuaDetailInfo.class);
								setData(info);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void requestFailed(String errorNo, String errorMsg) {
						LogUtils.e(errorNo + "  :  " + errorMsg);
					}
				});
	}

	/**
	 * Runs on each details reply. It sets the owner-or-visitor layout first, then flags and texts,
	 * then pictures, map position and the linked activity.
	 */
	@SuppressLint("NewApi")
	public void setData(GuaDetailInfo info) {
		// Gives the comment rows the publisher id and redraws them with it.
		commentItem.publisher = info.publisher;
		adapter.notifyDataSetChanged();
		// The owner sees no keep/dig row, sees the auth code, and the right icon opens the owner
		// menu. Visitors get keep and dig buttons of half the screen width minus 30 px each, for
		// example 510 px on a 1080 px screen, with 10 px inner margins.
		if (UserLoginInfoShared.getUserInfo(context).Id
				.equals(info.publisher)) {
			rlHasKeep.setVisibility(View.GONE);
			tvHeadTitle.setText("埋瓜信息");
			llAuth.setVisibility(View.VISIBLE);
			tvAuth.setText(info.authCode);
			ivRight.setImageResource(R.drawable.maigua_detail);
		} else {
			rlHasKeep.setVisibility(View.VISIBLE);
			int screenWidth = MUtils.getScreenWidth(context);
			LinearLayout.LayoutParams rlParmas = new LinearLayout.LayoutParams(
					screenWidth / 2 - 30, LinearLayout.LayoutParams.MATCH_PARENT);
			rlParmas.rightMargin = 10;
			btnHasKeep.setLayoutParams(rlParmas);
			LinearLayout.LayoutParams rlParma2 = new LinearLayout.LayoutParams(
					screenWidth / 2 - 30, LinearLayout.LayoutParams.MATCH_PARENT);
			rlParma2.leftMargin = 10;
			btnWadao.setLayoutParams(rlParma2);
			tvHeadTitle.setText(info.title);
			ivRight.setImageResource(R.drawable.share);
		}
		// Server state replaces any local tap state set before this reply arrived.
		isPraise = info.hasUp;
		isDown = info.hasDown;
		mHasKeep = info.hasKeep;
		tvTitle.setText(info.title);
		imageLoader.displayImage(info.uicon, ivIcon, options);
		tvUsername.setText(info.unick);
		if ("2".equals(info.status)) {
			ivXiaXian.setVisibility(View.VISIBLE);
		} else {
			ivXiaXian.setVisibility(View.GONE);
		}
		if (info.hasKeep) {
			btnHasKeep.setText("已收藏");
			btnHasKeep.setBackgroundResource(R.color.gray07);
		} else {
			btnHasKeep.setText("收藏");
			btnHasKeep.setBackgroundResource(R.color.green02);
		}
		if (info.virtual) {
			tvCode.setVisibility(View.VISIBLE);
		} else {
			tvCode.setVisibility(View.GONE);
		}

		tvTime.setText(info.addTime);
		tvPoint.setText(" x " + info.point);
		tvIntroduction.setText(info.detail);
		String dy = duFenMiao(info.dy);
		String dx = duFenMiao(info.dx);
		tvLonglat.setText("N  " + dy + " , E  " + dx);
		tvAddrss.setText(info.addr);

		tvPreviewNum.setText(info.viewNum);
		// A count of "0" leaves the view's existing text in place.
		if (!"0".equals(info.upNum)) {
			tvPraiseNum.setText(info.upNum);
		}
		if (!"0".equals(info.downNum)) {
			tvDownNum.setText(info.downNum);
		}
		// 获取瓜图
		if (!TextUtils.isEmpty(info.pices)) {
			try {
				Gson gson = new Gson();
				final List<String> picLIst = gson.fromJson(info.pices,
						new TypeToken<List<String>>() {
						}.getType());
				if (picLIst != null && picLIst.size() > 0) {
					imgUrl = picLIst.get(0);
					WaGuaDetailRecycleAdapter picAdapter = new WaGuaDetailRecycleAdapter(
							picLIst, context);
					recyclerView.setAdapter(picAdapter);
					picAdapter.setOnItemClickListener(new RecyclerOnItemClickListener() {

						@Override
						public void onItemClick(View view, int position) {
							MUtils.toastPictrueDialog(context, picLIst, position);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 获取地址
		double lon = 0;
		double lat = 0;
		if (!TextUtils.isEmpty(info.dx)) {
			lon = Double.parseDouble(info.dx);
		}
		if (!TextUtils.isEmpty(info.dy)) {
			lat = Double.parseDouble(info.dy);
		}
		// dx is longitude and dy latitude, matching the N and E labels above.
		latLonPoint = new LatLonPoint(lat, lon);
		getAddress(latLonPoint);
		getActionId(info.atyCode);
	}

	/**
	 * Turns decimal degrees into a degree-minute-second string by flooring each part. For example,
	 * "30.5" gives 30°, then 0.5 × 60 = 30′, then 0″, so "30°30′0″". Empty, null or unparseable
	 * input returns an empty string.
	 */
	public String duFenMiao(String str) {
		StringBuffer sbLat = new StringBuffer();
		if (!TextUtils.isEmpty(str)) {
			try {
				float dy = Float.parseFloat(str);
				float du = (float) Math.floor(dy);
				sbLat.append((int) du + "°");
				dy = (dy - du) * 60;
				int fen = (int) Math.floor(dy);
				sbLat.append(fen + "′");
				dy = (dy - fen) * 60;
				sbLat.append((int) Math.floor(dy) + "″");
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
		return sbLat.toString();
	}

	/**
	 * Shows a loading dialog that both callbacks dismiss. Gson turns the fields into one JSON
	 * string, posted under "value" with "baseKey" set to "reply".
	 */
	public void publishComment(final int guaId, final String content,
			final String pices, int atyId, final String userId) {
		MUtils.showLoadDialog(context, R.string.upload_str);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("guaId", guaId);
		params.put("content", content);
		params.put("pices", pices);
		params.put("atyId", atyId);
		params.put("userId", userId);
		params.put("type", commentType);
		Gson gson = new Gson();
		String json = gson.toJson(params);
		HttpParams param = new HttpParams();
		param.putParams("baseKey", "reply");
		param.putParams("value", json);
		request.doQuestByPostMethod(Constants.WAGUA_COMMENT_REPLY, param,
				new HttpCallBackListener() {

					@Override
					public void requestSuccess(String data) {
						commentType = 0;
						MUtils.dismissProgressDialog();
						try {
							JSONObject obj = new JSONObject(data);
							if (obj.has("replyId")) {
								replyId = obj.getString("replyId");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Reloads page 1, replacing the list so the new comment appears.
						getCommentList(guaId, 1, 100);

					}

					@Override
					public void requestFailed(String errorNo, String errorMsg) {
						commentType = 0;
						LogUtils.e(errorNo + "  :  " + errorMsg);
						MUtils.dismissProgressDialog();

					}
				});
	}

	/**
	 * Page 1 replaces listComment; later pages are appended to it.
	 * Only the page asked for is fetched, so page 1 of 100 shows at most 100 comments.
	 */
	public void getCommentList(int gid, int pageIndex, int pageSize) {
		HttpParams params = new HttpParams();
		params.add(gid);
		params.add(pageIndex);
		params.add(pageSize);
		request.doQuestByGetMethod(Constants.WAGUA_COMMENT_REPLY_LIST, params,
				new HttpCallBackListener() {

					@Override
					public void requestSuccess(String data) {
						// A reply without "replys" throws JSONException and leaves the list
						// unchanged. pageIndex is read inside the callback, so it must stay
						// effectively final.
						try {
							JSONObject object = new JSONObject(data)
									.getJSONObject("replys");
							Gson gson = new Gson();
							CommentAllInfo info = gson.fromJson(
									object.toString(), CommentAllInfo.class);
							if (pageIndex == 1) {
								listComment.clear();
							}
							listComment.addAll(info.list);
							adapter.notifyDataSetChanged();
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
	 * Posts a keep of object type 0 for this gua. On success the UI stays as onClick already set
	 * it; on failure the unkept look comes back.
	 */
	public void requestCollect() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", uid);
		param.put("type", 0);
		param.put("objId", guaId);
		Gson gson = new Gson();
		String json = gson.toJson(param);
		HttpParams params = new HttpParams();
		params.putParams("baseKey", "keep");
		params.putParams("value", json);
		request.doQuestByPostMethod(Constants.WAGUA_COMMENT_KEEP, params,
				new HttpCallBackListener() {

					@Override
					public void requestSuccess(String data) {
					}

					@Override
					public void requestFailed(String errorNo, String errorMsg) {
						mHasKeep = false;
						btnHasKeep.setText("收藏");
						btnHasKeep.setBackgroundResource(R.color.green02);
					}
				});
	}

	public void delectCollect() {
		HttpParams params = new HttpParams();
		// Removes the keep using ids in the URL path; uid 42 and guaId 7 give a path ending in
		// /42/0/7. The reply is only logged.
		String url = Constants.WAGUA_COMMENT_KEEP + "/" + uid + "/" + 0 + "/"
				+ guaId;
		request.doQuestByDelectMehtod(url, params, new HttpCallBackListener() {

			@Override
			public void requestSuccess(String data) {
				LogUtils.e("data --> " + data);
			}

			@Override
			public void requestFailed(String errorNo, String errorMsg) {
				LogUtils.e(errorNo + " : " + errorMsg);
			}
		});
	}

	public void getActionId(String code) {
		// The activity code is appended to the URL. Its title goes to tvAction, or a "no linked
		// activity" text when the reply has no "aty". Error number "100" leaves the text
		// unchanged.
		String url = Constants.WAGUA_GET_ACTION_ATYID + code;
		request.doQuestByGetMethod(url, new HttpCallBackListener() {

			@Override
			public void requestSuccess(String data) {
				try {
					JSONObject obj = new JSONObject(data);
					if (obj.has("aty")) {
						Gson gson = new Gson();
						actionInfo = gson.fromJson(obj.getJSONObject("aty")
								.toString(), HotActivityInfo.class);
						tvAction.setText(actionInfo.titile);
					} else {
						tvAction.setText("没有关联活动");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void requestFailed(String errorNo, String errorMsg) {
				if (!"100".equals(errorNo)) {
					tvAction.setText("没有关联活动");
				}
			}
		});
	}

	/**
	 * Last linked activity, replaced by each getActionId reply.
	 */
	private HotActivityInfo actionInfo;

	// 上传图片
	public void uploadImg(final int type, final String path, final Bitmap bm) {
		// The counter and preview row update before the request, so the badge counts uploads
		// started, not finished.
		num++;
		tvCommentImageNum.setText(num + "");
		rlCommentImage.setVisibility(View.VISIBLE);
		MUtils.showLoadDialog(context, R.string.upload_str);
		RequestParams params = new RequestParams();
		// Type 1 carries a bitmap that TakePhotoUtil writes to a file; any other type uploads the
		// file at path.
		if (type == 1) {
			params.addBodyParameter("file",
					new File(TakePhotoUtil.bitmapToFileName(bm)));
		} else {
			params.addBodyParameter("file", new File(path));
		}
		// 300 * 1000 ms gives a 300 s timeout, and HTTP caching is turned off for this client.
		HttpUtils httpUtils = new HttpUtils(300 * 1000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configHttpCacheSize(0);
		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.WAGUA_UPLOAD_PICTHUMB,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The local file is deleted through FileUtil whether the upload succeeds
						// or fails.
						FileUtil.delectImage(context, type, path, bm);
						String json = responseInfo.result;
						LogUtils.e("responseInfo-->  " + json);
						try {
							// Only the "fullPath" value is kept. A reply without it adds nothing
							// to listCommentPics, though the counter already counted it.
							String imageUrl = new JSONObject(json)
									.getString("fullPath");
							listCommentPics.add(imageUrl);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						MUtils.dismissProgressDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						FileUtil.delectImage(context, type, path, bm);
						MUtils.toast(context, "上传图片失败");
						LogUtils.e(error + " : " + msg);
						MUtils.dismissProgressDialog();
					}
				});
	}

	/**
	 * from selects the menu: 0 keeps the layout's owner labels, and 1 relabels the three entries
	 * for digging and shows the report entry in khaki. The same value goes to popuOnClick so each
	 * entry knows which menu it belongs to.
	 */
	private void showPopupWindow(View v, int from) {
		// pup bar
		View contentView = inflater.inflate(R.layout.popuwind_xiaxian, null);
		popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		TextView tvXiaXian = (TextView) contentView
				.findViewById(R.id.tv_popupWindow_xiaxian);
		TextView tvFenXiang = (TextView) contentView
				.findViewById(R.id.tv_popupWindow_fenxiang);
		TextView tvFeiYong = (TextView) contentView
				.findViewById(R.id.tv_popupWindow_beiyong);
		popuOnClick onClick = new popuOnClick(from);
		tvXiaXian.setOnClickListener(onClick);
		tvFenXiang.setOnClickListener(onClick);
		tvFeiYong.setOnClickListener(onClick);
		if (from == 1) {
			contentView.setBackgroundResource(R.drawable.wadao_bg);
			tvXiaXian.setText("挖到了");
			tvFenXiang.setText("没挖到");
			tvFeiYong.setText("举报");
			tvFeiYong.setVisibility(View.VISIBLE);
			int color = getResources().getColor(R.color.khaki01);
			tvFeiYong.setTextColor(color);
		}
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		// 设置可以点击区域之外会消失
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		int[] location = new int[2];
		location[0] = location[0] - 100;
		v.getLocationOnScreen(location);
		popupWindow.showAsDropDown(v);
		popupWindow.showAtLocation(contentView, Gravity.CENTER,
				location[0], location[1]);
	}

	// pup点击事件
	class popuOnClick implements View.OnClickListener {
		/**
		 * Menu mode set by showPopupWindow: 0 for the owner menu, 1 for the dig menu.
		 */
		private int from = 0;

		public popuOnClick(int from) {
			this.from = from;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_popupWindow_xiaxian:// 下线
				// In owner mode, only status "1" offers the confirm dialog that calls
				// requestOffline; other statuses toast that the gua is already offline.
				if (from == 0) {
					if ("1".equals(info.status)) {
						ChosePicDialog.showRemindDialog(context, 2,
								"确认下线该瓜？",
								new ChosePicDialog.DialogClickListener() {

									@Override
									public void confirm() {
										requestOffline();
									}

									@Override
									public void cancel() {

									}
								});
					} else {
						MUtils.toast(context, "该瓜已下线了");
					}
				} else {
					// In dig mode, only userStatus "-1" opens WaDaoOrNoActivity with the gua's
					// ids, virtual flag, auth code and address. Other values toast that the user
					// has already dug it.
					if (info != null) {
						if ("-1".equals(info.userStatus)) {
							Bundle wBundle = new Bundle();
							wBundle.putInt("guaId", guaId);
							wBundle.putString("atyId", info.atyId);
							wBundle.putBoolean("virtual", info.virtual);
							wBundle.putString("authCode", info.authCode);
							wBundle.putString("userId", info.publisher);
							wBundle.putString("addr", info.addr);
							MUtils.startActivity(context,
									WaDaoOrNoActivity.class, wBundle);
						} else {
							MUtils.toast(context, "该瓜您已挖");
						}
					} else {
						MUtils.toast(context, "数据为空！");
					}
				}
				break;
			case R.id.tv_popupWindow_fenxiang:// 分享
				// Owner mode shares. Dig mode opens the keyboard and sets commentType to 2, so the
				// next comment sent carries that type.
				if (from == 0) {
					if (info != null) {
						shareUtils.share(WaGuaDetailsActivity.this, 2,
								info.id, info.title, info.detail, imgUrl);
					}
				} else {
					if (info != null) {
						if ("-1".equals(info.userStatus)) {
							MUtils.KeyBoard(etContent, "open");
							commentType = 2;
						} else {
							MUtils.toast(context, "该瓜您挖过");
						}
					}
				}
				break;
			case R.id.tv_popupWindow_beiyong:// 举报
				// Reports object type "0". The ids go as strings, and "from" as the int 0.
				Bundle bundle = new Bundle();
				bundle.putString("type", "0");
				bundle.putString("objId", guaId + "");
				bundle.putString("uid", uid);
				bundle.putInt("from", 0);
				MUtils.startActivity(context, InFormActivity.class,
						bundle);
				break;

			default:
				break;
			}
			// Every entry closes the popup, including those that only show a toast.
			popupWindow.dismiss();
		}
	}

	public void requestOffline() {
		// Success only shows the offline badge; info.status keeps its old value until the details
		// are fetched again. Failures are ignored.
		String url = Constants.WAGUA_OFFLINE + guaId;
		request.doQuestByPostMethod(url, new HttpCallBackListener() {

			@Override
			public void requestSuccess(String data) {
				LogUtils.e("data --> " + data);
				MUtils.toast(context, "下线成功！");
				ivXiaXian.setVisibility(View.VISIBLE);
			}

			@Override
			public void requestFailed(String errorNo, String errorMsg) {
			}
		});

	}

	// up

	public void requestPraise() {
		// The gua id and viewer id go in the path: guaId 7 and uid 42 append "7/42". The reply's
		// "upNum" replaces the shown count, and a failure clears isPraise so the user can try
		// again.
		String url = Constants.WAGUA_UP + guaId + "/" + uid;
		request.doQuestByGetMethod(url, new HttpCallBackListener() {

			@Override
			public void requestSuccess(String data) {
				LogUtils.e("data -- > " + data);
				try {
					JSONObject obj = new JSONObject(data);
					if (obj.has("upNum")) {
						tvPraiseNum.setText(obj.getString("upNum"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailed(String errorNo, String errorMsg) {
				isPraise = false;
			}
		});
	}

	// down
	public void requestDown() {
		// Mirrors requestPraise with the down endpoint and "downNum"; a failure clears isDown.
		String url = Constants.WGUA_DOWN + guaId + "/" + uid;
		request.doQuestByGetMethod(url, new HttpCallBackListener() {

			@Override
			public void requestSuccess(String data) {
				LogUtils.e("data -- > " + data);
				try {
					JSONObject obj = new JSONObject(data);
					if (obj.has("downNum")) {
						tvDownNum.setText(obj.getString("downNum"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailed(String errorNo, String errorMsg) {
				isDown = false;
			}
		});
	}

	/** 初始化地图相关信息 */
	public void initMap(Bundle savedInstanceState) {
		// The map view needs its lifecycle forwarded: onCreate here, then onResume, onPause,
		// onSaveInstanceState and onDestroy below.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		init();
	}

	/** 初始化AMap对象 */
	private void init() {
		// The map object and the red geocode marker are created only on the first call; the code
		// after this block runs on every call.
		if (aMap == null) {
			aMap = mapView.getMap();

			regeoMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
					.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
		}

		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.bg_carousel)); // 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色
		myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
		// With the layer enabled, the map calls activate and deactivate on this activity, which
		// start and stop location updates and the compass sensor.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.getUiSettings().setScaleControlsEnabled(true);
		aMap.getUiSettings().setCompassEnabled(true);

		// The marker is anchored at its centre so that rotating it turns it in place.
		mGPSMarker = aMap.addMarker(new MarkerOptions()
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.location_marker))
				.anchor(0.5f, 0.5f));

		// Results come back to onRegeocodeSearched on this activity.
		geocoderSearch = new GeocodeSearch(this);

		geocoderSearch.setOnGeocodeSearchListener(this);
	}

	/**
	 * 响应逆地理编码
	 */
	public void getAddress(LatLonPoint latLonPoint) {
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		// The answer arrives in onRegeocodeSearched, which uses the latLonPoint field rather than
		// this parameter.
		geocoderSearch.getFromLocationAsyn(query);
		// The stored position array holds the longitude at index 0 and the latitude at index 1.
		// Each call replaces the red line from there to the gua.
		float[] latLng = UserLoginInfoShared.getLatLng(context);
		if (polyline != null) {
			polyline.remove();
		}
		// LatLng takes latitude first, so index 1 of the stored array comes before index 0.
		polyline = aMap.addPolyline((new PolylineOptions())
				.add(new LatLng(latLng[1], latLng[0]),
						new LatLng(latLonPoint.getLatitude(), latLonPoint
								.getLongitude())).color(Color.RED));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets the map view save its state into the same bundle that initMap later gets back.
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		StatService.onPause(this);
		// deactivate stops the client only when one exists; otherwise it just clears mListener, so
		// calling it again does nothing further.
		deactivate();
		deactivate();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The map view is torn down after the superclass; deactivate then releases any location
		// client still held.
		mapView.onDestroy();
		deactivate();
	}

	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Code 0 is success: addressName gets the formatted address plus a "nearby" suffix, the
		// camera zooms to level 10 on the gua, and regeoMarker moves there. Codes 27 and 32 have
		// their own message resources, and any other code is shown after a generic error text.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				addressName = result.getRegeocodeAddress().getFormatAddress()
						+ "附近";
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						AMapUtil.convertToLatLng(latLonPoint), 10));
				regeoMarker.setPosition(AMapUtil.convertToLatLng(latLonPoint));

			} else {
				MUtils.toast(context, R.string.no_result);
			}
		} else if (rCode == 27) {
			MUtils.toast(context, R.string.error_network);
		} else if (rCode == 32) {
			MUtils.toast(context, R.string.error_key);
		} else {
			MUtils.toast(context, getString(R.string.error_other) + rCode);
		}
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// The null check means repeat activations neither start a second client nor register the
		// sensor twice. The client runs in high-accuracy mode.
		if (mlocationClient == null) {
			mSensorManager.registerListener(this, mSensor,
					SensorManager.SENSOR_DELAY_NORMAL);
			mlocationClient = new AMapLocationClient(context);
			mLocationOption = new AMapLocationClientOption();
			mlocationClient.setLocationListener(this);
			mLocationOption
					.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();
		}
	}

	@Override
	public void deactivate() {
		// The callback is cleared first so that late fixes are dropped in onLocationChanged. The
		// client is destroyed, not just stopped, so the next activate builds a new one.
		mListener = null;
		if (mlocationClient != null) {
			mSensorManager.unregisterListener(this, mSensor);
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Fixes are ignored while the map has not activated this source. Error code 0 means
		// success; other codes are only logged.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);
				mGPSMarker.setPosition(new LatLng(amapLocation.getLatitude(),amapLocation.getLongitude()));
			} else {
				String errText = "定位失败," + amapLocation.getErrorCode() + ": "
						+ amapLocation.getErrorInfo();
				Log.e("AmapErr", errText);
			}
		}
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Only the three listed codes show a toast; other codes are ignored.
		switch (baseResp.errCode) {
		case WBConstants.ErrorCode.ERR_OK:// 成功
			MUtils.toast(this, "分享成功");
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:// 取消
			MUtils.toast(this, "取消分享");
			break;
		case WBConstants.ErrorCode.ERR_FAIL:// 失败
			MUtils.toast(this, "分享失败");
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
		// 来接收微博客户端返回的数据；执行成功，返回 true，并调用
		// {@link IWeiboHandler.Response#onResponse(BaseResponse)}；失败返回
		// false，不调用上述回调
		if (MainActivity.mWeiboShareAPI != null) MainActivity.mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping someone else's comment opens the keyboard and replaces any typed text with
		// "@nick" and a newline as a plain comment (type 0). Tapping one's own comment does
		// nothing.
		if (listComment != null && listComment.size() > 0) {
			CommentListInfo listInfo = listComment.get(position);
			if (UserLoginInfoShared.getUserInfo(context).Id
					.equals(String.valueOf(listInfo.userId))) {
				
			} else {
				MUtils.KeyBoard(etContent, "open");
				commentType = 0;
				String content = "@" + listComment.get(position).unick + "\n";
				etContent.setText(content);
			}
		}
	}
	@Override
	public void onSensorChanged(SensorEvent event) {

		if (System.currentTimeMillis() - lastTime < TIME_SENSOR) {
			return;
		}
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ORIENTATION:
			// values[0] is the azimuth in degrees. Adding the display rotation and wrapping into
			// -180..180 turns 350 + 90 = 440 into 440 % 360 = 80, and 270 + 0 into 270 - 360 =
			// -90.
			float x = event.values[0];
			x += getScreenRotationOnPhone(this);
			x %= 360.0F;
			if (x > 180.0F) {
				x -= 360.0F;
			} else if (x < -180.0F) {
				x += 360.0F;
			}
			// Drops any update within 3 degrees of the last angle, so the marker and map are not
			// redrawn.
			if (Math.abs(mAngle - x) < 3.0f) {
				return;
			}
			// The heading is stored truncated to whole degrees; the marker turns by its negative
			// and the map is redrawn.
			mAngle = (long) x;
			if (mGPSMarker != null) {
				mGPSMarker.setRotateAngle(-mAngle);
				aMap.invalidate();
			}
			// Only applied updates restart the TIME_SENSOR window.
			lastTime = System.currentTimeMillis();
			break;
		default:
			break;
		}

	}

	/**
	 * Maps the display rotation to the degrees added to the azimuth. ROTATION_270 gives -90 rather
	 * than 270, which the wrapping in onSensorChanged treats the same way. A null context or an
	 * unknown rotation gives 0.
	 */
	public static int getScreenRotationOnPhone(Context context) {
		if (context == null) {
			return 0;
		}
		final Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		switch (display.getRotation()) {
		case Surface.ROTATION_0:
			return 0;
		case Surface.ROTATION_90:
			return 90;
		case Surface.ROTATION_180:
			return 180;
		case Surface.ROTATION_270:
			return -90;
		}
		return 0;
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
