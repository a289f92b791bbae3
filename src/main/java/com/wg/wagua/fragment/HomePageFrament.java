/*
 * Shows gua entries around a chosen place on a map and in a switchable list of
 * HomePageListFragment children. The map calls activate through LocationSource. That starts the
 * location client and the orientation sensor. The first fix sets the city and coordinates, loads
 * map markers with getData and reloads the visible list child. Afterwards, each finished camera
 * move is reverse-geocoded and a city picked in AllCityListActivity is geocoded; both results
 * update the city text and myLongitude/myLatitude and reload markers and list. Marker titles are
 * indexes into list, and onMarkerClick, render and onInfoWindowClick depend on that. The popup
 * filters gType and gStatus apply only to the list child.
 */
package com.wg.wagua.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wg.wagua.R;
import com.wg.wagua.activity.AllCityListActivity;
import com.wg.wagua.activity.LoginActivity;
import com.wg.wagua.activity.MainActivity;
import com.wg.wagua.activity.WaGuaDetailsActivity;
import com.wg.wagua.common.BaseFragment;
import com.wg.wagua.common.WGApplication;
import com.wg.wagua.domain.HomeGuaListInfo;
import com.wg.wagua.http.HttpCallBackListener;
import com.wg.wagua.http.HttpParams;
import com.wg.wagua.http.HttpRequest;
import com.wg.wagua.utils.Constants;
import com.wg.wagua.utils.ImageLoderUtil;
import com.wg.wagua.utils.MUtils;
import com.wg.wagua.utils.UserLoginInfoShared;
import com.wg.wagua.utils.maputils.AMapUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * HomePageFrament 首页
 * 
 */
public class HomePageFrament extends BaseFragment implements RadioGroup.OnCheckedChangeListener, LocationSource,
		AMapLocationListener, AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter,
		GeocodeSearch.OnGeocodeSearchListener, AMap.OnCameraChangeListener, SensorEventListener {
	// UI
	private View view;
	/**
	 * Obtained from mapView in init; once it is non-null, init does not run setUpMap again.
	 */
	private AMap aMap;
	private MapView mapView;
	private UiSettings mUiSettings;
	private GeocodeSearch geocoderSearch;
	private Marker geoMarker;
	// 传感器
	private Sensor mSensor; // GPS方向传感器
	private SensorManager mSensorManager; // GPS方向传感器管理
	/**
	 * Heading last applied to mGPSMarker, in whole degrees within -180..180; new readings are
	 * compared against it.
	 */
	private long mAngle;
	/**
	 * With zero, timeSpan >= TIME_SENSOR holds whenever the clock is not behind lastTime, so the
	 * 3-degree check in onSensorChanged does the throttling.
	 */
	private static final long TIME_SENSOR = 0;// 感应时间间隔
	/**
	 * Updated only when the marker is actually rotated.
	 */
	private long lastTime;
	//
	private Marker currentMarker;
	private HttpRequest getReQuest;
	private ImageLoader mLoader;
	private DisplayImageOptions mOption;
	private LayoutInflater inflater;
	/**
	 * Set by activate and cleared by deactivate; onLocationChanged forwards fixes to the map only
	 * while it is non-null.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Non-null from activate until deactivate; onResume and onPause restart and stop location only
	 * while it exists.
	 */
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	/**
	 * Own-location arrow, moved by onLocationChanged and rotated by onSensorChanged; it has no
	 * title, which onMarkerClick relies on.
	 */
	private Marker mGPSMarker;

	@ViewInject(R.id.iv_home_left_switch)
	private ImageView ivLeft;
	/**
	 * Public; its text is the city that every list reload passes to HomePageListFragment.getData.
	 */
	@ViewInject(R.id.tv_home_select_address)
	public TextView tvSelectAddress;

	@ViewInject(R.id.iv_home_map_right)
	private ImageView ivRight;

	@ViewInject(R.id.rl_home_page_title)
	private RelativeLayout rlTitle;
	@ViewInject(R.id.ll_home_list)
	private LinearLayout llList;
	@ViewInject(R.id.mv_home_map)
	private FrameLayout mvMap;

	@ViewInject(R.id.rg_home_type)
	private RadioGroup rgType;
	@ViewInject(R.id.ll_home_screening)
	private LinearLayout llScreeing;
	@ViewInject(R.id.iv_home_screening_arrow)
	private ImageView ivScreeningArrow;

	@ViewInject(R.id.fl_fragment_content)
	private FrameLayout flContent;

	private MainActivity activity;
	/**
	 * Each tag is both the fragment-manager tag of a list child and, through Integer.parseInt, the
	 * list type handed to its constructor, so the tags must stay numeric.
	 */
	private String TAG_ZHINENG = "2";
	private String TAG_REMEN = "1";
	private String TAG_JULI = "0";
	/**
	 * Tag of the list child now shown; empty until addFragment first adds one, and addFragment
	 * does nothing after that.
	 */
	private String mLastFragmentTag;
	/**
	 * onCreate sets it and the first onStart clears it, so only later onStart calls re-show and
	 * refresh the list child.
	 */
	private boolean isFirst = false;

	/**
	 * -1 means all. MyCheckedChange sets both values, gTypeShow and gStatusShow read them back
	 * into a new popup, and list reloads send them; the map request in getData always sends -1
	 * instead.
	 */
	public int gType = -1;
	public int gStatus = -1;

	private PopupWindow popupWindow;
	private RadioButton rbGTypeAll, rbGTypeGF, rbGTypeSJ, rbGTypeGR;
	private RadioButton rbGstatusAll, rbGstatusXS, rbGstatusXX;

	/**
	 * Replaced by a new list on each successful getData, not refilled, so marker titles always
	 * index the latest load.
	 */
	List<HomeGuaListInfo> list = new ArrayList<HomeGuaListInfo>();
	// The markers of the last load; their titles index into list, so each load replaces them.
	private List<Marker> guaMarkers = new ArrayList<Marker>();
	/**
	 * onActivityResult does not compare the request code; it acts on any result that carries data.
	 */
	public static final int CODE_CITY = 1011;

	/**
	 * True until the first successful fix after activation; deactivate sets it again so the next
	 * activation repeats the first-fix load.
	 */
	private boolean isFirstLoadMap = true;
	/**
	 * Set when the city list opens and cleared in onStart on return.
	 */
	public boolean isGotoAllCity = false;
	private String myCity = "";
	/**
	 * Decimal strings of the current centre, written by the first fix and by both geocode
	 * callbacks and sent with every list reload.
	 */
	public String myLongitude = "";
	public String myLatitude = "";
	/**
	 * Camera target stored by onCameraChangeFinish before getAddress; onRegeocodeSearched reads
	 * this field, not the result, for the coordinates it loads with.
	 */
	private LatLonPoint latLonPoint = null;
	private boolean isChanger = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isFirst = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_homepage, container, false);
		this.inflater = inflater;
		WGApplication app = WGApplication.getInstance();
		getReQuest = app.GetReQuest();
		mLoader = ImageLoader.getInstance();
		mOption = ImageLoderUtil.getImageOptions();
		mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
		// activate, which the map calls once its location layer is enabled in setUpMap, registers
		// against these, so they are fetched before initMap.
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

		initMap(savedInstanceState);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, re-injecting the views and listeners.
		initView();
		// 从activity回来时已经添加过fragment的不用再次添加了
		if (isFirst) {
			isFirst = false;

		} else {
			// Returning from another activity ends the city-list trip.
			isGotoAllCity = false;
			if (!TextUtils.isEmpty(mLastFragmentTag)) {
				HomePageListFragment lastFragment = (HomePageListFragment) getFragmentManager().findFragmentByTag(
						mLastFragmentTag);
				if (lastFragment != null) {
					getFragmentManager().beginTransaction().show(lastFragment).commit();
					// Calls the child's onStart directly so it refreshes along with being shown.
					lastFragment.onStart();
				}
			}
		}

	}

	@Override
	public void initView() {
		// Fills every @ViewInject field from view; those fields are null until this has run.
		ViewUtils.inject(this, view);
		ivLeft.setOnClickListener(this);
		ivRight.setOnClickListener(this);
		rgType.setOnCheckedChangeListener(this);
		llScreeing.setOnClickListener(this);
		tvSelectAddress.setOnClickListener(this);
	}

	@Override
	public void initData() {
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Attaching to any activity other than MainActivity fails here with ClassCastException.
		this.activity = ((MainActivity) activity);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			String city = data.getStringExtra("city");
			tvSelectAddress.setText(city);

			// Starts an asynchronous geocode of the chosen name; onGeocodeSearched moves the map
			// and reloads the data.
			getLatlon(city);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.iv_home_left_switch:

			// With a stored user id the parent MainFragment toggles open; otherwise the login
			// screen opens instead.
			MainFragment f = (MainFragment) getParentFragment();
			String userId = UserLoginInfoShared.getUserInfo(getActivity()).Id;
			if (!TextUtils.isEmpty(userId)) {
				f.toggleOpen();
			} else {
				MUtils.startActivity(getActivity(), LoginActivity.class);
				getActivity().overridePendingTransition(R.anim.activity_open, 0);
			}
			break;
		case R.id.tv_home_select_address:
			isGotoAllCity = true;
			Intent intent = new Intent(getActivity(), AllCityListActivity.class);
			startActivityForResult(intent, CODE_CITY);
			break;
		case R.id.iv_home_map_right:
			// Swaps map and list; an INVISIBLE list matches neither branch and nothing happens.
			// The first switch to the list adds the TAG_ZHINENG child.
			if (llList.getVisibility() == View.VISIBLE) {
				llList.setVisibility(View.GONE);
				mvMap.setVisibility(View.VISIBLE);
			} else if (llList.getVisibility() == View.GONE) {
				mvMap.setVisibility(View.GONE);
				llList.setVisibility(View.VISIBLE);
				addFragment(TAG_ZHINENG);
			}
			break;
		case R.id.ll_home_screening:
			showPopupWindow(rgType);
			break;
		default:
			break;
		}

	}

	/**
	 * radioGroup切换
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Each button only chooses a tag; change does the fragment swap and reload.
		switch (checkedId) {
		case R.id.rb_home_intelligence:
			change(TAG_ZHINENG);
			break;
		case R.id.rb_home_hot:
			change(TAG_REMEN);
			break;
		case R.id.rb_home_distance:
			change(TAG_JULI);
			break;
		default:
			break;
		}
	}

	public void addFragment(String type) {
		if (flContent != null) {

			// Only the first call adds a child; later ones return quietly because a tag is
			// recorded. Example: addFragment("2") adds a type-2 child tagged "2".
			if (TextUtils.isEmpty(mLastFragmentTag)) {
				int listType = Integer.parseInt(type);
				HomePageListFragment indexFragment = new HomePageListFragment(listType);
				getFragmentManager().beginTransaction().add(R.id.fl_fragment_content, indexFragment, type)
						.addToBackStack(null).commit();
				mLastFragmentTag = type;
			}
		}
	}

	/**
	 * 切换内容
	 * 
	 * @param nowTag
	 */
	private void change(String nowTag) {
		// Parsed before the comparison, so a non-numeric tag throws even when it is already shown.
		int listType = Integer.parseInt(nowTag);
		// Picking the tag already shown does nothing.
		if (!nowTag.equals(mLastFragmentTag)) {
			// 上一个
			HomePageListFragment lastFragment = (HomePageListFragment) getFragmentManager().findFragmentByTag(
					mLastFragmentTag);
			// 显示
			if (getFragmentManager().findFragmentByTag(nowTag) != null) {
				HomePageListFragment fragmentNow = (HomePageListFragment) getFragmentManager().findFragmentByTag(
						nowTag);
				// An existing child is shown again and reset to page 1, then reloaded with the
				// current filters, city text and coordinates.
				getFragmentManager().beginTransaction().show(fragmentNow).hide(lastFragment).commit();
				if (fragmentNow != null) {
					// 重新调用方法显示数据
					fragmentNow.isMore = false;
					fragmentNow.page = 1;
					fragmentNow.listData.clear();
					fragmentNow.adapter.notifyDataSetChanged();
					fragmentNow.getData(gType, gStatus, tvSelectAddress.getText().toString(), myLongitude, myLatitude);
				}

			} else {
				// 没有就重新创建
				HomePageListFragment fragment = new HomePageListFragment(listType);
				// A child made for the first time is added and the previous one hidden in one
				// transaction.
				getFragmentManager().beginTransaction().add(R.id.fl_fragment_content, fragment, nowTag)
						.addToBackStack(null).hide(lastFragment).commit();
			}
			mLastFragmentTag = nowTag;
		}

	}

	/**
	 * 显示筛选状态
	 */
	@SuppressWarnings("deprecation")
	private void showPopupWindow(View v) {
		// Inflated fresh on every open, so the radio button fields always point at the latest
		// popup.
		View contentView = inflater.inflate(R.layout.home_page_status, null);

		LinearLayout ll = (LinearLayout) contentView.findViewById(R.id.ll_popuwind_gray);
		RadioGroup rgGType = (RadioGroup) contentView.findViewById(R.id.rg_home_page_gtype);
		RadioGroup rgGStatus = (RadioGroup) contentView.findViewById(R.id.rg_home_page_gstatus);
		rbGTypeAll = (RadioButton) contentView.findViewById(R.id.rb_home_page_gtype_all);
		rbGTypeGF = (RadioButton) contentView.findViewById(R.id.rb_home_page_gtype_guanfang);
		rbGTypeSJ = (RadioButton) contentView.findViewById(R.id.rb_home_page_gtype_shangjia);
		rbGTypeGR = (RadioButton) contentView.findViewById(R.id.rb_home_page_gtype_geren);
		rbGstatusAll = (RadioButton) contentView.findViewById(R.id.rb_home_page_gstatus_all);
		rbGstatusXS = (RadioButton) contentView.findViewById(R.id.rb_home_page_gstatus_shangxian);
		rbGstatusXX = (RadioButton) contentView.findViewById(R.id.rb_home_page_gstatus_xiaxian);

		// The stored filters are checked before the listeners below are attached, so restoring
		// them does not trigger a reload.
		gTypeShow(gType);
		gStatusShow(gStatus);

		// One listener class serves both groups and tells them apart by group id.
		rgGType.setOnCheckedChangeListener(new MyCheckedChange());
		rgGStatus.setOnCheckedChangeListener(new MyCheckedChange());

		// Fills the screen and takes focus; the gray area ll closes it on tap.
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, true);
		// 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框

		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		int[] location = new int[2];
		// location[1] is the screen y of the type group, used as the vertical offset of
		// showAtLocation.
		v.getLocationOnScreen(location);

		popupWindow.showAsDropDown(v);
		popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, location[1]);

		ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Maps -1, 0, 1 and 2 onto the All, GR, SJ and GF buttons, the inverse of MyCheckedChange;
	 * other values leave the checks as they are.
	 */
	public void gTypeShow(int gType) {
		switch (gType) {

		case -1:// 全部
			rbGTypeAll.setChecked(true);
			rbGTypeGF.setChecked(false);
			rbGTypeSJ.setChecked(false);
			rbGTypeGR.setChecked(false);

			break;
		case 0:// 个人
			rbGTypeAll.setChecked(false);
			rbGTypeGF.setChecked(false);
			rbGTypeSJ.setChecked(false);
			rbGTypeGR.setChecked(true);

			break;
		case 1:// 商家
			rbGTypeAll.setChecked(false);
			rbGTypeGF.setChecked(false);
			rbGTypeSJ.setChecked(true);
			rbGTypeGR.setChecked(false);
			break;
		case 2:// 官方
			rbGTypeAll.setChecked(false);
			rbGTypeGF.setChecked(true);
			rbGTypeSJ.setChecked(false);
			rbGTypeGR.setChecked(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Maps -1, 0 and 1 onto the All, XX and XS buttons; other values change nothing.
	 */
	public void gStatusShow(int gStatus) {
		LogUtils.e("gStatus -->  " + gStatus);
		switch (gStatus) {

		case -1:// 全部
			rbGstatusAll.setChecked(true);
			rbGstatusXS.setChecked(false);
			rbGstatusXX.setChecked(false);

			break;
		case 0:// 下线
			rbGstatusAll.setChecked(false);
			rbGstatusXS.setChecked(false);
			rbGstatusXX.setChecked(true);

			break;
		case 1:// 上线
			rbGstatusAll.setChecked(false);
			rbGstatusXS.setChecked(true);
			rbGstatusXX.setChecked(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Stores the chosen filter, then reloads the shown list child from page 1 with both filters;
	 * the map markers are not reloaded.
	 */
	class MyCheckedChange implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (group.getId()) {
			case R.id.rg_home_page_gtype:
				switch (checkedId) {
				case R.id.rb_home_page_gtype_all:
					gType = -1;
					break;
				case R.id.rb_home_page_gtype_guanfang:
					gType = 2;

					break;
				case R.id.rb_home_page_gtype_shangjia:
					gType = 1;

					break;
				case R.id.rb_home_page_gtype_geren:
					gType = 0;

					break;
				default:
					break;
				}

				break;
			case R.id.rg_home_page_gstatus:
				switch (checkedId) {
				case R.id.rb_home_page_gstatus_all:
					gStatus = -1;

					break;
				case R.id.rb_home_page_gstatus_shangxian:
					gStatus = 1;

					break;
				case R.id.rb_home_page_gstatus_xiaxian:
					gStatus = 0;
					break;
				default:
					break;
				}

				break;
			default:
				break;
			}
			HomePageListFragment lastFragment = (HomePageListFragment) getFragmentManager().findFragmentByTag(
					mLastFragmentTag);
			if (lastFragment != null) {
				// 重新调用方法显示数据
				lastFragment.isMore = false;
				lastFragment.page = 1;
				lastFragment.listData.clear();
				lastFragment.adapter.notifyDataSetChanged();
				lastFragment.getData(gType, gStatus, tvSelectAddress.getText().toString(), myLongitude, myLatitude);
			}

		}

	}

	/**
	 * 初始化AMap对象
	 */
	public void initMap(Bundle savedInstanceState) {
		// mapView must receive onCreate with the saved state before getMap; the lifecycle methods
		// below forward resume, pause, save and destroy to it.
		mapView = (MapView) view.findViewById(R.id.mv_home_map);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		init();
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
			mUiSettings = aMap.getUiSettings();// 地图UI设置

			setUpMap();
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {

		// The style sets the SDK's location layer; mGPSMarker is a separate marker that this
		// fragment moves and rotates itself.
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		// 自定义系统定位小蓝点
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.bg_carousel));
		myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色
		mGPSMarker = aMap.addMarker(new MarkerOptions().icon(
				BitmapDescriptorFactory.fromResource(R.drawable.location_marker)).anchor(0.5f, 0.5f));
		// 自定义精度范围的圆形边框宽度
		myLocationStyle.strokeWidth(1);

		aMap.setMyLocationStyle(myLocationStyle);

		// Makes the map call activate and deactivate on this fragment.
		aMap.setLocationSource(this);// 设置定位监听
		mUiSettings.setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		mUiSettings.setCompassEnabled(false);
		mUiSettings.setScaleControlsEnabled(true);
		// 设置地图视角变化监听
		aMap.setOnCameraChangeListener(this);
		aMap.setOnMarkerClickListener(this);// Marker点击事件
		aMap.setOnInfoWindowClickListener(this); // 显示InfoWindow
		aMap.setInfoWindowAdapter(this);// 绘制信息窗口
		// Results of both lookups arrive in onGeocodeSearched and onRegeocodeSearched.
		geocoderSearch = new GeocodeSearch(getActivity());
		geocoderSearch.setOnGeocodeSearchListener(this);

		geoMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icon(
				BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));

		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
			// 点击地图时隐藏当前的信息窗口
			@Override
			public void onMapClick(LatLng arg0) {
				if (currentMarker != null) {
					currentMarker.hideInfoWindow();
				}
			}
		});
	}

	/**
	 * 定位成功后回调函数
	 */

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Fixes are ignored while deactivated; error code 0 counts as success and anything else is
		// only logged.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
				mGPSMarker.setPosition(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()));
				// Every successful fix, each 2000 ms, stores coordinates, address and city for
				// other screens.
				UserLoginInfoShared.setLatLng(getActivity(), amapLocation.getLongitude(), amapLocation.getLatitude());
				UserLoginInfoShared.setAddress(getActivity(), amapLocation.getAddress());
				// replace removes every "市" character from the city name before it is stored and
				// shown.
				String city = amapLocation.getCity().replace("市", "");
				UserLoginInfoShared.setCity(getActivity(), city);

				// Only the first fix after activation sets the city, loads markers and reloads the
				// list; later fixes just move the arrow and update the stored values.
				if (isFirstLoadMap) {
					isFirstLoadMap = false;
					tvSelectAddress.setText(city);
					myCity = city;
					myLongitude = amapLocation.getLongitude() + "";
					myLatitude = amapLocation.getLatitude() + "";

					getData(amapLocation.getLatitude(), amapLocation.getLongitude(), city);

					HomePageListFragment lastFragment = (HomePageListFragment) getFragmentManager().findFragmentByTag(
							mLastFragmentTag);
					if (lastFragment != null) {
						// 重新调用方法显示数据
						lastFragment.isMore = false;
						lastFragment.page = 1;
						lastFragment.listData.clear();
						lastFragment.adapter.notifyDataSetChanged();
						lastFragment.getData(gType, gStatus, tvSelectAddress.getText().toString(), myLongitude,
								myLatitude);
					}
				}
			} else {
				String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
				Log.e("AmapErr", errText);
			}
		}
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// The null check makes repeated activate calls reuse one client. The orientation listener
		// is registered only together with it and unregistered with it in deactivate (and in
		// onPause, until onResume).
		if (mlocationClient == null) {
			mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
			mlocationClient = new AMapLocationClient(getActivity());
			mLocationOption = new AMapLocationClientOption();
			// 设置定位监听
			mlocationClient.setLocationListener(this);
			// 设置为高精度定位模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// 设置定位参数
			mlocationClient.setLocationOption(mLocationOption);
			// needAddress matters because onLocationChanged reads getAddress and getCity; the
			// second setLocationOption applies it and the 2000 ms interval.
			mLocationOption.setNeedAddress(true);
			mLocationOption.setInterval(2000);
			mlocationClient.setLocationOption(mLocationOption);
			// 此方法为每隔固定时间会发起一次定位请求，
			// 并且在合适时间调用stopLocation()方法来取消定位请求
			mlocationClient.startLocation();
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Resets first-fix handling, stops the sensor and the client, and drops the client so
		// onResume and onPause skip it and activate builds a new one.
		mListener = null;
		isFirstLoadMap = true;
		if (mlocationClient != null) {
			mSensorManager.unregisterListener(this, mSensor);
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;

	}

	@Override
	public boolean onMarkerClick(Marker maker) {
		currentMarker = maker;
		// Only the gua markers carry an index title; a tap on the own-location arrow, which has none
		// and no info window to show, is consumed here.
		if (maker.getTitle() == null) {
			return true;
		}
		// The title is the decimal index the marker got in getData.
		int position = Integer.parseInt(maker.getTitle());
		HomeGuaListInfo info = list.get(position);
		// Returning false lets the map go on with its default handling, which shows the window
		// built by getInfoWindow.
		return false;
	}

	/**
	 * 点击小气泡信息窗口回调
	 */
	@Override
	public void onInfoWindowClick(Marker locationMarker) {

		// The marker title indexes list; the details screen gets the publisher id and gua id.
		if (list != null && list.size() > 0) {
			int position = Integer.parseInt(locationMarker.getTitle());

			HomeGuaListInfo info = list.get(position);
			Bundle bundle = new Bundle();
			bundle.putString("uid", info.publisher);
			bundle.putInt("guaId", info.id);
			MUtils.startActivity(getActivity(), WaGuaDetailsActivity.class, bundle);
		}
	}

	/**
	 * 绘制自定义InfoWindow信息窗口
	 */
	@Override
	public View getInfoContents(Marker marker) {
		// Both adapter methods inflate a new view and fill it the same way through render.
		View infoContent = inflater.inflate(R.layout.map_infowindow, null);
		render(marker, infoContent);
		return infoContent;
	}

	/**
	 * 绘制自定义InfoWindow信息窗口
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		View infoContent = inflater.inflate(R.layout.map_infowindow, null);
		render(marker, infoContent);
		return infoContent;
	}

	/**
	 * 自定义渲染view
	 * 
	 * @param marker
	 * @param view
	 */

	public void render(Marker marker, View view) {

		ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_infowindow_icon);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_windowinfo_title);
		TextView tvName = (TextView) view.findViewById(R.id.tv_windowinfo_name);
		TextView tvIntroducetion = (TextView) view.findViewById(R.id.tv_windowinfo_Introduction);
		TextView tvNum = (TextView) view.findViewById(R.id.tv_windowinfo_guazhi_num);

		// Valid only for gua markers, whose titles index the current list; getData removes older
		// markers, so the index cannot point into an earlier load.
		int position = Integer.parseInt(marker.getTitle());
		HomeGuaListInfo info = list.get(position);
		mLoader.displayImage(info.uicon, ivIcon, mOption);
		tvTitle.setText(info.title);
		tvName.setText("发布者:" + info.unick);
		tvIntroducetion.setText("简介+\n" + info.detail);
		tvNum.setText(info.point);

	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		// Location and heading, stopped in onPause, start again.
		if (mlocationClient != null) {
			mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
			mlocationClient.startLocation();
		}
		// Page timing for StatService, closed by onPageEnd in onPause.
		StatService.onPageStart(getActivity(), "HomePageFrament");
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		if (mlocationClient != null) {
			mSensorManager.unregisterListener(this, mSensor);
			mlocationClient.stopLocation();
		}
		StatService.onPageEnd(getActivity(), "HomePageFrament");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();

		// Stops location and the sensor once the map view is gone.
		deactivate();
	}

	/**
	 * 
	 * 联网获取数据
	 */
	public void getData(double latitude, double longitude, String city) {
		// 要传的数据
		HttpParams params = new HttpParams();
		// Positional parameters, so the order matters: city, type, status, sort, longitude,
		// latitude, page and page size. The map loads page 1 with up to 100 entries, unfiltered.
		params.add(city);
		params.add(-1);// 发布类型 -1全部
		params.add(-1);// 状态 -1全部
		params.add(-1);// 排序 -1全部 0距离近的 1热门的
		params.add(longitude + "");// 经度
		params.add(latitude + "");// 纬度
		params.add(1);// 页
		params.add(100);// 每页的数量

		getReQuest.doQuestByGetMethod(Constants.WAGUA_HOME_LIST, params, new HttpCallBackListener() {

			@Override
			public void requestSuccess(String data) {
				try {

					if (list.size() > 0) {
						list.clear();
					}
					JSONObject jsonObject = new JSONObject(data);
					JSONArray jsonArray = jsonObject.getJSONArray("guas");

					Gson gson = new Gson();
					list = gson.fromJson(jsonArray.toString(), new TypeToken<List<HomeGuaListInfo>>() {
					}.getType());
					// Old markers go before new ones are added, so every title on the map indexes
					// the new list.
					for (Marker m : guaMarkers) {
						m.remove();
					}
					guaMarkers.clear();
					int size = list.size();
					for (int i = 0; i < size; i++) {
						HomeGuaListInfo info = list.get(i);

						MarkerOptions markerOptions = new MarkerOptions();
						double lat = 0;
						double lng = 0;
						// dy is latitude and dx longitude; when either is empty the marker is
						// placed at 0,0.
						if (!TextUtils.isEmpty(info.dx) && !TextUtils.isEmpty(info.dy)) {
							lat = Double.parseDouble(info.dy);
							lng = Double.parseDouble(info.dx);
						}
						LatLng latLng = new LatLng(lat, lng);
						markerOptions.position(latLng);
						markerOptions.visible(true);

						// Types "0", "1" and "2" choose their icons; any other value keeps the
						// default icon.
						switch (info.type) {
						case "0":

							markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.gua_geren));

							break;
						case "1":
							markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.gua_shangjia));

							break;
						case "2":
							markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.gua_guanfang));

							break;
						default:
							break;
						}

						// The index becomes the title, e.g. the third entry gets "2".
						markerOptions.title(Integer.toString(i));
						guaMarkers.add(aMap.addMarker(markerOptions));

					}

				} catch (Exception e) {
					// A JSON or parse failure ends the loop; list already holds the new entries,
					// and markers added before the failure stay.
					e.printStackTrace();
					LogUtils.e("e.tostring  -> " + e.toString());
				}

			}

			@Override
			public void requestFailed(String errorNo, String errorMsg) {
				// A failed request is only logged, and the previous markers stay on the map.
				Log.e("11", errorNo + " ：" + errorMsg);
			}
		});

	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		if (rCode == 0) {
			if (result != null && result.getGeocodeAddressList() != null && result.getGeocodeAddressList().size() > 0) {

				GeocodeAddress address = result.getGeocodeAddressList().get(0);
				// The camera move ends in onCameraChangeFinish, which reverse-geocodes the new
				// centre and loads a second time from there.
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(AMapUtil.convertToLatLng(address.getLatLonPoint()),
						10));
				LatLonPoint latLonPoint = address.getLatLonPoint();
				String city = address.getCity().replace("市", "");
				tvSelectAddress.setText(city);
				myCity = city;
				myLongitude = latLonPoint.getLongitude() + "";
				myLatitude = latLonPoint.getLatitude() + "";

				// 重新获取附近的
				getData(latLonPoint.getLatitude(), latLonPoint.getLongitude(), city);

				// 正在显示线上的
				if (!TextUtils.isEmpty(mLastFragmentTag)) {
					HomePageListFragment lastFragment = (HomePageListFragment) getFragmentManager()
							.findFragmentByTag(mLastFragmentTag);
					if (lastFragment != null) {
						// 重新调用方法显示数据
						lastFragment.isMore = false;
						lastFragment.page = 1;
						lastFragment.listData.clear();
						lastFragment.adapter.notifyDataSetChanged();
						lastFragment.getData(gType, gStatus, tvSelectAddress.getText().toString(), myLongitude,
								myLatitude);
					}
				}

			} else {
				MUtils.toast(getActivity(), R.string.no_result);
			}
		} else if (rCode == 27) {
			MUtils.toast(getActivity(), R.string.error_network);
		} else if (rCode == 32) {
			MUtils.toast(getActivity(), R.string.error_key);
		} else {
			MUtils.toast(getActivity(), getString(R.string.error_other) + rCode);
		}

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				RegeocodeAddress address = result.getRegeocodeAddress();
				// Fallback order: city, then province, which also becomes the city sent, then
				// district, then formatted address. With the last two, city stays empty but is
				// still sent to getData.
				String city = address.getCity().replace("市", "");
				if (!TextUtils.isEmpty(city)) {
					tvSelectAddress.setText(city);
				} else {
					String province = address.getProvince().replaceAll("市", "");
					if (!TextUtils.isEmpty(province)) {
						tvSelectAddress.setText(province);
						city = province;
					} else {
						if (!TextUtils.isEmpty(address.getDistrict())) {
							tvSelectAddress.setText(address.getDistrict());
						} else {
							tvSelectAddress.setText(address.getFormatAddress());
						}

					}

				}

				myCity = city;
				myLongitude = latLonPoint.getLongitude() + "";
				myLatitude = latLonPoint.getLatitude() + "";

				// 重新获取附近的
				getData(latLonPoint.getLatitude(), latLonPoint.getLongitude(), city);
				// 正在显示线上的
				if (!TextUtils.isEmpty(mLastFragmentTag)) {
					HomePageListFragment lastFragment = (HomePageListFragment) getFragmentManager()
							.findFragmentByTag(mLastFragmentTag);
					if (lastFragment != null) {
						// 重新调用方法显示数据
						lastFragment.isMore = false;
						lastFragment.page = 1;
						lastFragment.listData.clear();
						lastFragment.adapter.notifyDataSetChanged();
						lastFragment.getData(gType, gStatus, tvSelectAddress.getText().toString(), myLongitude,
								myLatitude);
					}
				}

			} else {
				MUtils.toast(getActivity(), R.string.no_result);
			}
		} else if (rCode == 27) {
			MUtils.toast(getActivity(), R.string.error_network);
		} else if (rCode == 32) {
			MUtils.toast(getActivity(), R.string.error_key);
		} else {
			MUtils.toast(getActivity(), getString(R.string.error_other) + rCode);
		}
	}

	/**
	 * 响应逆地理编码
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		// The radius is in metres and the coordinates are in the AMap system; the parameter
		// shadows the field that the callback later reads.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 500000.0F, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火星坐标系还是GPS原生坐标系
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}

	/**
	 * 响应地理编码
	 */
	public void getLatlon(final String name) {
		GeocodeQuery query = new GeocodeQuery(name, "");// 第一个参数表示地址，第二个参数表示查找范围
		geocoderSearch.getFromLocationNameAsyn(query);// 设置异步地理编码请求
	}

	@Override
	public void onCameraChange(CameraPosition arg0) {
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {

		// Every finished move, user pans and animateCamera alike, triggers a reverse geocode that
		// reloads both markers and list.
		LatLng target = cameraPosition.target;

		latLonPoint = new LatLonPoint(target.latitude, target.longitude);
		getAddress(latLonPoint);

	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		long currentTime = System.currentTimeMillis();
		long timeSpan = currentTime - lastTime;

		if (timeSpan >= TIME_SENSOR) {
			switch (event.sensor.getType()) {
			case Sensor.TYPE_ORIENTATION:
				float x = event.values[0];
				// Adds the screen rotation and folds the result into -180..180. Example: azimuth
				// 350 with rotation 90 gives 440 % 360 = 80, and azimuth 300 with rotation 0 gives
				// 300 - 360 = -60.
				x += getScreenRotationOnPhone(getActivity());
				x %= 360.0F;
				if (x > 180.0F)
					x -= 360.0F;
				else if (x < -180.0F)
					x += 360.0F;
				// Changes of under 3 degrees from the last shown heading end the case here, so the
				// marker is not rotated and lastTime is not updated.
				if (Math.abs(mAngle - x) < 3.0f) {
					break;
				}
				// The cast drops the fraction, e.g. 80.7 becomes 80, and the marker is turned by
				// the negated angle.
				mAngle = (long) x;
				if (mGPSMarker != null) {
					mGPSMarker.setRotateAngle(-mAngle);
					aMap.invalidate();
				}

				lastTime = System.currentTimeMillis();
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Returns the display rotation in degrees, giving 270 as -90, the same turn modulo 360; a null
	 * context, as when the fragment is detached, gives 0.
	 */
	public static int getScreenRotationOnPhone(Context context) {

		if (context == null) {
			return 0;
		}
		final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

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
