/*
 * Shows one tab of the home list and opens WaGuaDetailsActivity for a tapped row, or
 * SearchActivity from the search bar. When its view is created it copies the filter, city and
 * coordinates from the sibling fragment tagged "homepage", then builds one adapter over listData.
 * onStart reloads page 1 each time. Refresh, load more and outside callers all go through getData,
 * which records its arguments as the current filter so later pages reuse them. The callback clears
 * listData only for page 1, appends the results and notifies the adapter; a failed request steps
 * page back.
 */
package com.wg.wagua.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wg.wagua.R;
import com.wg.wagua.activity.SearchActivity;
import com.wg.wagua.activity.WaGuaDetailsActivity;
import com.wg.wagua.adapter.ListItemObjAdapter;
import com.wg.wagua.common.BaseFragment;
import com.wg.wagua.common.WGApplication;
import com.wg.wagua.domain.HomeGuaListInfo;
import com.wg.wagua.http.HttpCallBackListener;
import com.wg.wagua.http.HttpParams;
import com.wg.wagua.http.HttpRequest;
import com.wg.wagua.utils.Constants;
import com.wg.wagua.utils.LocalDataUtil;
import com.wg.wagua.utils.MUtils;
import com.wg.wagua.view.listview.XListView;
import com.wg.wagua.viewholder.HomeListItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the home list for the given type, filtered by gType and gStatus plus the home fragment's
 * city and coordinates, in pages of pagesize items.
 */
@SuppressLint("ValidFragment")
/**
 * 第一个 界面
 * 
 */
public class HomePageListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private static final String TAG = "HomePageListFragment";
	/**
	 * Set by the getData callback; true only when the last page brought at least pagesize items.
	 */
	public boolean isMore = false; // 是否还有更多数据
	public int page = 1; // 当前页码
	private int pagesize = 10; // 每页最大数量
	private LayoutInflater inflater;
	public List<HomeGuaListInfo> listData = new ArrayList<HomeGuaListInfo>();
	public ListItemObjAdapter<HomeGuaListInfo> adapter;
	private HttpRequest getReQuest;
	private View view;
	private HomePageFrament homePageFragment;

	@ViewInject(R.id.lv_home)
	private XListView xListView;

	private WGApplication app;

	/**
	 * 当前 城市
	 */
	public String myCity = "";

	/**
	 * 当前经度
	 */
	public String myLongitude = "";

	/**
	 * 当前纬度
	 */
	public String myLatitude = "";
	public float longitude;
	public float latitude;
	private int type;

	@ViewInject(R.id.ll_search_layout)
	private LinearLayout llSearch;

	/**
	 * Both filters start as the home fragment's current ones (-1 all) and follow getData.
	 */
	private int gType = -1;
	private int gStatus = -1;

	@SuppressLint("ValidFragment")
	public HomePageListFragment(int type) {
		// Sent with every request as the second parameter of getData.
		this.type = type;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		view = inflater.inflate(R.layout.fragment_homepagelist, container,
				false);
		app = WGApplication.getInstance();
		getReQuest = app.GetReQuest();
		// The home fragment (a sibling under MainFragment) holds the filter chosen in its popup and
		// the city (its title) and coordinates chosen on it; a tab opened later starts with them.
		homePageFragment = (HomePageFrament) getFragmentManager().findFragmentByTag("homepage");
		// Needs the fragment tagged "homepage" to be in the same FragmentManager when this view is
		// created, since its fields are read without a null check.
		gType = homePageFragment.gType;
		gStatus = homePageFragment.gStatus;
		// The city is the text currently shown in the home fragment's address view.
		myCity = homePageFragment.tvSelectAddress.getText().toString();
		myLongitude = homePageFragment.myLongitude;
		myLatitude = homePageFragment.myLatitude;

		initView();
		return view;
	}

	@Override
	public void initView() {
		ViewUtils.inject(this, view);
		llSearch.setVisibility(View.VISIBLE);
		llSearch.setOnClickListener(this);

		xListView.setOnItemClickListener(this);
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(isMore);
		xListView.setRefreshTime(MUtils.getFriendlyTime(getActivity(),
				"HomePageListFragment"));

		// One adapter serves the fragment's whole life over listData, and getData only notifies
		// it.
		adapter = new ListItemObjAdapter<HomeGuaListInfo>(getActivity(),
				listData, new HomeListItem(getActivity(), listData));

		xListView.setAdapter(adapter);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The list reloads from page 1 on every start, not only the first.
		page = 1;
		initData();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_search_layout: // 搜索按钮
			// 跳转到搜索界面
			MUtils.startActivity(getActivity(), SearchActivity.class);
			// Fade for the opened screen while this one holds.
			getActivity().overridePendingTransition(R.anim.fade, R.anim.hold);

			break;

		default:
			break;
		}
	}

	@Override
	public void initData() {
		// Uses the filter last recorded by getData, or the one copied from the home fragment.
		getData(gType, gStatus, myCity, myLongitude, myLatitude);
	}

	@Override
	public void onRefresh() {
		page = 1;
		xListView.setRefreshTime(MUtils.getFriendlyTime(getActivity(),
				"HomePageListFragment"));
		// Cleared before the response comes in, so load more stays off while page 1 loads.
		isMore = false;
		getData(gType, gStatus, myCity, myLongitude, myLatitude);
	}

	@Override
	public void onLoadMore() {
		page++;
		getData(gType, gStatus, myCity, myLongitude, myLatitude);
	}

	public void stopLoad() {
		LocalDataUtil.saveTime(getActivity(), "HomePageListFragment");
		xListView.stopRefresh();
		xListView.stopLoadMore();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (listData != null && listData.size() > 0) {
			// Position counts one row ahead of listData, so position 1 reads index 0.
			HomeGuaListInfo info = listData.get(position - 1);
			Bundle bundle = new Bundle();
			bundle.putString("uid", info.publisher);
			bundle.putInt("guaId", info.id);
			MUtils.startActivity(getActivity(), WaGuaDetailsActivity.class,
					bundle);
		}

	}

	/**
	 * 获取 瓜列表 网络数据
	 * 
	 * @param gTypeValue
	 *            瓜类型
	 * @param gStatusValue
	 *            搜索状态
	 * @param city
	 *            当前 城市
	 * @param longitude
	 *            当前 经度
	 * @param latitude
	 *            当前纬度
	 */
	public void getData(final int gTypeValue, final int gStatusValue,
			String city, String longitude, String latitude) {

		// Stored so that refresh, load more and onStart repeat the same query.
		myCity = city;
		myLongitude = longitude;
		myLatitude = latitude;
		gType = gTypeValue;
		gStatus = gStatusValue;
		HttpParams params = new HttpParams();
		// Parameters are sent in a fixed order: city, type, gType, gStatus, longitude, latitude,
		// page, pagesize.
		params.add(city);
		params.add(type);
		params.add(gTypeValue);
		params.add(gStatusValue);
		params.add(longitude + "");
		params.add(latitude + "");
		params.add(page);
		params.add(pagesize);

		getReQuest.doQuestByGetMethod(Constants.WAGUA_HOME_LIST, params,
				new HttpCallBackListener() {
					@Override
					public void requestSuccess(String data) {
						try {
							List<HomeGuaListInfo> list = new ArrayList<HomeGuaListInfo>();

							if (list.size() > 0) {
								list.clear();
							}

							JSONObject jsonObject = new JSONObject(data);
							JSONArray jsonArray = jsonObject
									.getJSONArray("guas");
							Gson gson = new Gson();
							list = gson.fromJson(jsonArray.toString(),
									new TypeToken<List<HomeGuaListInfo>>() {
									}.getType());
							// Only the first page clears the list, even when empty. Later pages
							// append, so page 3 adds its items after the 20 from pages 1 and 2.
							if (page == 1) {
								listData.clear();
							}
							if (list != null && list.size() > 0) {
								listData.addAll(list);

								// With pagesize 10, a page of 10 keeps load more on, while a page
								// of 4 turns it off.
								if (list != null && list.size() >= pagesize) {
									isMore = true;
								} else {
									isMore = false;
								}
							} else {
								isMore = false;
							}
							// The adapter was built over listData, so notifying it shows the
							// cleared or appended items.
							adapter.notifyDataSetChanged();

							xListView.setPullLoadEnable(isMore);
							stopLoad();
						} catch (Exception e) {
							e.printStackTrace();
							LogUtils.e("e.tostring  -> " + e.toString());
							isMore = false;
							xListView.setPullLoadEnable(isMore);
							stopLoad();
						}
					}

					@Override
					public void requestFailed(String errorNo, String errorMsg) {
						Log.e("11", errorNo + " ：" + errorMsg);
						// A failed load-more leaves the page to be asked for again.
						if (page > 1) {
							// A failed page 1 keeps page at 1 for the next refresh.
							page--;
						}
						stopLoad();
					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(getActivity(), TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(getActivity(), TAG);
	}
}
