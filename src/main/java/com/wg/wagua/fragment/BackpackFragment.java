/*
 * Builds the backpack tab: a title bar, two saved-item counts, a three-row preview of each of two
 * remote lists, and a compass panel. onCreateView inflates and injects the views, then initView
 * wires clicks to this fragment. onStart calls initData, which reads the stored user, city and
 * coordinates, binds adapters to the preview lists and sends three GET requests. Each request's
 * callback refills its own list in place and notifies its adapter. onResume and onPause register
 * and unregister an orientation listener whose readings rotate the compass needle, and taps on
 * tiles or rows open other screens with bundle extras.
 */
package com.wg.wagua.fragment;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wg.wagua.R;
import com.wg.wagua.activity.ActivityActivity;
import com.wg.wagua.activity.ActivityDetailActivity;
import com.wg.wagua.activity.CollectListActivity;
import com.wg.wagua.activity.DaJiaDouWaActivity;
import com.wg.wagua.activity.NoticeActivity;
import com.wg.wagua.activity.WaGuaDetailsActivity;
import com.wg.wagua.adapter.ListItemObjAdapter;
import com.wg.wagua.common.BaseFragment;
import com.wg.wagua.common.WGApplication;
import com.wg.wagua.domain.GuaListResponse;
import com.wg.wagua.domain.HomeGuaListInfo;
import com.wg.wagua.domain.HotActivityInfo;
import com.wg.wagua.domain.HotActivityResponse;
import com.wg.wagua.domain.UserInfo;
import com.wg.wagua.http.HttpCallBackListener;
import com.wg.wagua.http.HttpParams;
import com.wg.wagua.utils.Constants;
import com.wg.wagua.utils.MUtils;
import com.wg.wagua.utils.UserLoginInfoShared;
import com.wg.wagua.view.listview.MyListView;
import com.wg.wagua.viewholder.ActivityListItem;
import com.wg.wagua.viewholder.HomeListItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 背包界面
 */
public class BackpackFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, SensorEventListener {
	@ViewInject(R.id.tv_title_content)
	private TextView tvTitle;
	@ViewInject(R.id.iv_title_right)
	ImageView iv_title_right;
	@ViewInject(R.id.ll_title_left)
	LinearLayout ll_title_left;
	@ViewInject(R.id.tv_count_collectGua)
	TextView tv_count_collectGua;
	@ViewInject(R.id.tv_count_collectActivity)
	TextView tv_count_collectActivity;
	@ViewInject(R.id.lv_everybody)
	MyListView lv_everybody;
	@ViewInject(R.id.lv_hot_activity)
	MyListView lv_hot_activity;
	@ViewInject(R.id.iv_reddot_gua)
	ImageView iv_reddot_gua;
	@ViewInject(R.id.iv_reddot_activity)
	ImageView iv_reddot_activity;

	@ViewInject(R.id.rl_everybody)
	RelativeLayout rl_everybody;
	@ViewInject(R.id.rl_hot_activity)
	RelativeLayout rl_hot_activity;
	@ViewInject(R.id.rl_collectGua)
	RelativeLayout rl_collectGua;
	@ViewInject(R.id.rl_collect_activity)
	RelativeLayout rl_collect_activity;
	@ViewInject(R.id.rl_zhinanzheng)
	RelativeLayout rl_zhinanzheng;
	@ViewInject(R.id.rl_znz)
	RelativeLayout rl_znz;
	private LayoutInflater mInflater;
	/**
	 * Of these, GSTATUS, GTYPE and TYPE_AUTO are sent as request values by getEveryBodyList.
	 */
	private static final String GSTATUS = "-1";
	private static final String GSTATUS0 = "0";
	private static final String GSTATUS1 = "1";
	private static final String GTYPE = "-1";
	private static final String GTYPE0 = "0";
	private static final String GTYPE1 = "1";
	private static final String GTYPE2 = "2";
	private static final String TYPE_DISTANCE = "0";
	private static final String TYPE_HOT = "1";
	private static final String TYPE_AUTO = "2";
	private static final String TYPE_GUA = "0";
	private static final String TYPE_ACTIVITY = "1";
	/**
	 * Both list requests ask for page 1 of this size, and both callbacks also keep at most three
	 * entries.
	 */
	private String pageSize = "3";
	private int pageIndex = 1;
	/**
	 * The adapter and ActivityListItem hold this same list object, so callbacks must clear and
	 * refill it rather than assign a new list, or the adapter would keep the old rows.
	 */
	private List<HotActivityInfo> hotActivityList = new ArrayList<HotActivityInfo>();
	/**
	 * Holds the latest full parsed activity list and is replaced on each successful response.
	 */
	private List<HotActivityInfo> activityList = new ArrayList<HotActivityInfo>();
	private ListItemObjAdapter<HotActivityInfo> activityAdapter;
	private List<HomeGuaListInfo> hotGuaList = new ArrayList<HomeGuaListInfo>();
	private List<HomeGuaListInfo> guaList = new ArrayList<HomeGuaListInfo>();
	private ListItemObjAdapter<HomeGuaListInfo> everyBodyAdapter;
	private boolean isFirst=false;
	/**
	 * These four fields are filled in initData; dx and dy are the stored coordinates as strings.
	 */
	private String id;
	private String city;
	private String dx;
	private String dy;
	@ViewInject(R.id.zhizheng)
	ImageView zhizheng;
	/**
	 * The last rotation target of the needle, which is the negated previous heading and the start
	 * angle of the next animation.
	 */
	private float currentDegree = 0f;
	private SensorManager sm;
	private View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_backpack, null);
		this.mInflater = inflater;
		isFirst=true;
		// Injection must come before initView, since the annotated fields stay null until it runs.
		ViewUtils.inject(this, view);
		initView();
		return view;
	}
	@Override
	public void onStart() {
		super.onStart();
		// initData runs on every start, so each return to this tab rebuilds the adapters and
		// resends all three requests. It also creates sm before onResume uses it.
		initData();
	}

	@Override
	public void initView() {
		// The fragment itself handles clicks, and onClick calls the base class handler first.
		rl_zhinanzheng.setOnClickListener(this);
		rl_collectGua.setOnClickListener(this);
		rl_collect_activity.setOnClickListener(this);
		rl_hot_activity.setOnClickListener(this);
		rl_everybody.setOnClickListener(this);
		lv_everybody.setOnItemClickListener(this);
		lv_hot_activity.setOnItemClickListener(this);
		ll_title_left.setVisibility(View.GONE);
		iv_title_right.setOnClickListener(this);
		iv_title_right.setVisibility(View.VISIBLE);
		tvTitle.setText("背包");
		iv_title_right.setImageResource(R.drawable.xiaoxi);
		rl_znz.setOnClickListener(this);
	}
	@Override
	public void initData() {
		sm = (SensorManager) getActivity().getSystemService(
				Context.SENSOR_SERVICE);
		 id =UserLoginInfoShared.getUserInfo(getActivity()).Id;
		 city = UserLoginInfoShared.getCity(getActivity());
		// Index 0 becomes dx and index 1 becomes dy; for example, 30.5f is rendered as "30.5".
		float[] latLng = UserLoginInfoShared.getLatLng(getActivity());
		dx = latLng[0] + "";
		dy = latLng[1] + "";
		// An empty stored id makes the field fall back to "58"; getData reads the id again into a
		// local and does not use this field.
		if(TextUtils.isEmpty(id)){
			id="58";
		}
		activityAdapter = new ListItemObjAdapter<HotActivityInfo>(
				WGApplication.getInstance(), hotActivityList,
				new ActivityListItem(getActivity(), hotActivityList));
		lv_hot_activity.setAdapter(activityAdapter);
		everyBodyAdapter = new ListItemObjAdapter<HomeGuaListInfo>(
				WGApplication.getInstance(), hotGuaList, new HomeListItem(
						getActivity(), hotGuaList));
		lv_everybody.setAdapter(everyBodyAdapter);
			// The three requests are not ordered against each other, and each callback updates
			// only its own views.
			getData();
			getHotActivityList();
			getEveryBodyList();
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(getActivity(), "BackpackFragment");
		// Registering here and unregistering in onPause keeps sensor updates limited to while the
		// fragment is resumed.
		sm.registerListener(this,
				sm.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_FASTEST);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(getActivity(), "BackpackFragment");

		sm.unregisterListener(this);
	}

	private void getEveryBodyList() {
		HttpParams params = new HttpParams();
		// Values are added in a fixed order: city (read from storage again rather than the city
		// field), sort type, status, type, the two coordinates, page index and page size.
		params.add(UserLoginInfoShared.getCity(getActivity()));
		params.add(TYPE_AUTO);
		params.add(GSTATUS);
		params.add(GTYPE);
		params.add(dx);
		params.add(dy);
		params.add(pageIndex + "");
		params.add(pageSize);
		// request and gson are inherited from BaseFragment.
		request.doQuestByGetMethod(Constants.WAGUA_EVERYBODY_LIST, params,
				parseWithEverybodyResult());
	}

	// 大家都在挂
	private HttpCallBackListener parseWithEverybodyResult() {
		return new HttpCallBackListener() {
			@Override
			public void requestSuccess(String response) {
				System.err.println("Everybody---"+response);
				if (!TextUtils.isEmpty(response)) {
					GuaListResponse entity = gson.fromJson(response, GuaListResponse.class);
					guaList = entity.getGuas();
					// The preview list is emptied in place before the new rows are copied in.
					if(hotGuaList!=null && hotGuaList.size()>0){
						hotGuaList.clear();
					}
					if(guaList!=null){
						// At most three rows are kept: a response of 5 copies items 0 to 2, while
						// a response of 3 or fewer is copied whole.
						if(guaList.size()>3){
							hotGuaList.add(guaList.get(0));
							hotGuaList.add(guaList.get(1));
							hotGuaList.add(guaList.get(2));
						}else{
							hotGuaList.addAll(guaList);
						}
						everyBodyAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void requestFailed(String errorNo, String strMsg) {
			}
		};
	}

	private void getHotActivityList() {
		HttpParams params = new HttpParams();
		// This request sends only the city captured in initData, the page index and the page size.
		params.add(city);
		params.add(pageIndex + "");
		params.add(pageSize);
		request.doQuestByGetMethod(Constants.WAGUA_ACTIVITY_LIST, params,
				parseWithHotActivityResult());
	}

	// 活动列表
	private HttpCallBackListener parseWithHotActivityResult() {
		return new HttpCallBackListener() {
			@Override
			public void requestSuccess(String response) {
				System.err.println("hotactivity-data:" + response);
				if (!TextUtils.isEmpty(response)) {
					HotActivityResponse entity = gson.fromJson(response,
							HotActivityResponse.class);
					activityList = entity.getAtys();
					if(hotActivityList!=null && hotActivityList.size()>0){
						hotActivityList.clear();
					}
						if(activityList!=null){
						// Same three-row cap as the everybody list: 5 items keep 0 to 2, and 2
						// items are copied whole.
						if(activityList.size()>3){
							hotActivityList.add(activityList.get(0));
							hotActivityList.add(activityList.get(1));
							hotActivityList.add(activityList.get(2));
						}else{
							hotActivityList.addAll(activityList);
						}
						activityAdapter.notifyDataSetChanged();
					}
				}
			}
			@Override
			public void requestFailed(String errorNo, String strMsg) {
			}
		};
	}

	// 获取用户信息
	public void getData() {
		// The local id hides the field, so the "58" fallback does not apply here.
		String id = UserLoginInfoShared.getUserInfo(getActivity()).Id;
		// The same id fills both path segments, so id "7" gives WAGUA_USER_INFO + "7/7".
		String url = Constants.WAGUA_USER_INFO + id + "/" + id;
		request.doQuestByGetMethod(url, new HttpCallBackListener() {
			@Override
			public void requestSuccess(String response) {
				try {
					// The response must be a JSON object with a "user" object; a parse error is
					// printed and the counts keep their previous text.
					JSONObject userJson = new JSONObject(response)
							.getJSONObject("user");
					Gson gson = new Gson();
					UserInfo userInfo = gson.fromJson(userJson.toString(),
							UserInfo.class);
					// 收藏的数量
					tv_count_collectActivity.setText("( "
							+ userInfo.keepAtyNum + " )");
					tv_count_collectGua.setText("( " + userInfo.keepGuaNum
							+ " )");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailed(String errorNo, String strMsg) {
				LogUtils.e(errorNo + " : " + strMsg);
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.ll_title_left:
			// When the compass panel is showing, this plays the exit animation and hides it.
			if (rl_znz.getVisibility() == View.VISIBLE) {
				rl_znz.startAnimation(AnimationUtils.loadAnimation(getActivity(),
						R.anim.dialog_exit_anim));
				rl_znz.setVisibility(View.GONE);
			}
			break;
		case R.id.rl_zhinanzheng:
			Animation ani = AnimationUtils.loadAnimation(getActivity(),
					R.anim.dialog_enter_anim);
			rl_znz.startAnimation(ani);
			rl_znz.setVisibility(View.VISIBLE);
			break;
		case R.id.rl_collect_activity:
			Bundle cBundle = new Bundle();
			// CollectListActivity receives type 1 for saved activities and type 0 for saved guas.
			cBundle.putInt("type", 1);
			MUtils.startActivity(getActivity(), CollectListActivity.class,
					cBundle);
			break;
		case R.id.rl_collectGua:
			cBundle = new Bundle();
			cBundle.putInt("type", 0);
			MUtils.startActivity(getActivity(), CollectListActivity.class,
					cBundle);
			break;
		case R.id.rl_hot_activity:
			Bundle bundle = new Bundle();
			bundle.putInt("from", 1);
			MUtils.startActivity(getActivity(), ActivityActivity.class, bundle);
			break;
		case R.id.rl_everybody:
			MUtils.startActivity(getActivity(), DaJiaDouWaActivity.class);
			break;
		case R.id.rl_znz:
			// Tapping the panel toggles it between VISIBLE and GONE; an INVISIBLE panel is left
			// unchanged.
			if (rl_znz.getVisibility() == View.VISIBLE) {
				rl_znz.setVisibility(View.GONE);
			} else if (rl_znz.getVisibility() == View.GONE) {
				rl_znz.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.iv_title_right:
			jumpActivity(getActivity(), NoticeActivity.class);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int parentId = parent.getId();
		switch (parentId) {
		case R.id.lv_hot_activity:
			// position indexes the list that backs the adapter, and the size check skips the
			// lookup when the list is empty.
			if (hotActivityList!= null
					&& hotActivityList.size() > 0) {
					HotActivityInfo inf = hotActivityList.get(position);
				Bundle bundle = new Bundle();
				bundle.putString("userId", inf.getPublisher());
				bundle.putString("atyId", inf.getId());
				MUtils.startActivity(getActivity(), ActivityDetailActivity.class,
						bundle);
			}
			break;
		case R.id.lv_everybody:
			if (hotGuaList != null && hotGuaList.size() > 0) {
				// The publisher goes in as "uid" and the numeric id as "guaId" for the detail
				// screen.
				HomeGuaListInfo info = hotGuaList.get(position);
				Bundle b = new Bundle();
				b.putString("uid",
						info.publisher);
				b.putInt("guaId", info.id);
				MUtils.startActivity(getActivity(), WaGuaDetailsActivity.class, b);
			}
			break;
		case R.id.iv_title_right:
			Intent i = new Intent(getActivity(), NoticeActivity.class);
			startActivity(i);
			break;
		}
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {// 重写onSensorChanged方法
		// For TYPE_ORIENTATION, values[0] is the azimuth in degrees.
		float degree = event.values[0];// 获取方位角
		// The start angle is the previous target. For example, a previous heading of 90 gives
		// currentDegree -90, so a new heading of 100 animates from -90 to -100.
		RotateAnimation ra = new RotateAnimation(currentDegree, -degree,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		// Readings arrive at SENSOR_DELAY_FASTEST, and each new 200 ms animation replaces the one
		// still running on the needle.
		ra.setDuration(200);
		zhizheng.startAnimation(ra);
		// The heading is stored negated, so the needle turns against the device's rotation.
		currentDegree = -degree;
	}
}
