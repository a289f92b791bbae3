/*
 * Searches for places near the user's saved location and hands the picked one back to the burying
 * page. The user types a keyword, then taps the search label or presses the keyboard's search
 * action to run a POI search. Results from the latest query replace listData and show as a title
 * and snippet in a two-line list. Picking a row writes the address into the static
 * BuriedInfoActivity.selectAddress and closes both AddressInfoActivity and this page.
 */
package com.wg.wagua.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.poisearch.PoiSearch.OnPoiSearchListener;
import com.amap.api.services.poisearch.PoiSearch.SearchBound;
import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wg.wagua.R;
import com.wg.wagua.common.BaseActivity;
import com.wg.wagua.utils.MUtils;
import com.wg.wagua.utils.UserLoginInfoShared;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索当前位置周边的地址，选中后交给 BuriedInfoActivity.selectAddress
 *
 */
public class SearchMapAddressActivity extends BaseActivity implements
		OnPoiSearchListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

	@ViewInject(R.id.ll_title_left)
	private LinearLayout llLeftBack;
	@ViewInject(R.id.tv_title_content)
	private TextView tvTitle;
	@ViewInject(R.id.et_search_map_address)
	private EditText etSearch;
	@ViewInject(R.id.tv_search_map_address)
	private TextView tvSearch;
	@ViewInject(R.id.lv_search_map_address)
	private ListView listView;

	/**
	 * The most recent query; onPoiSearched compares against it to drop replies to older searches.
	 */
	private PoiSearch.Query query;
	private LatLonPoint lp;
	private List<PoiItem> listData = new ArrayList<PoiItem>();
	private ArrayAdapter<PoiItem> adapter;

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_search_map_address);
	}

	@Override
	public void initView() {
		ViewUtils.inject(this);
		llLeftBack.setOnClickListener(this);
		tvSearch.setOnClickListener(this);
		etSearch.setOnEditorActionListener(this);
		listView.setOnItemClickListener(this);
		tvTitle.setText("搜索地址");
		adapter = new ArrayAdapter<PoiItem>(context, android.R.layout.simple_list_item_2,
				android.R.id.text1, listData) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView inflates simple_list_item_2 and fills text1 from toString; both
				// lines are then overwritten with the POI's title and snippet.
				View view = super.getView(position, convertView, parent);
				PoiItem item = getItem(position);
				((TextView) view.findViewById(android.R.id.text1)).setText(item.getTitle());
				((TextView) view.findViewById(android.R.id.text2)).setText(item.getSnippet());
				return view;
			}
		};
		listView.setAdapter(adapter);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// 与 AddressInfoActivity 相同：存的是 {经度, 纬度}
		float[] latLng = UserLoginInfoShared.getLatLng(context);
		// LatLonPoint takes latitude first, hence index 1 before index 0.
		lp = new LatLonPoint(latLng[1], latLng[0]);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_title_left:
			finish();
			break;
		case R.id.tv_search_map_address:
			doSearchQuery();
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the keyboard's search action is consumed. Any other action returns false, so the
		// EditText keeps its default handling.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			doSearchQuery();
			return true;
		}
		return false;
	}

	/**
	 * 在当前位置周边搜索关键字
	 */
	protected void doSearchQuery() {
		String keyword = etSearch.getText().toString().trim();
		if (TextUtils.isEmpty(keyword)) {
			MUtils.toast(context, "请输入地点名称");
			return;
		}
		// Each search asks for only the first page of up to 20 results, within the saved city, and
		// replaces the previous query.
		query = new PoiSearch.Query(keyword, "", UserLoginInfoShared.getCity(context));
		query.setPageSize(20);
		query.setPageNum(0);
		PoiSearch poiSearch = new PoiSearch(this, query);
		// Limits results to a 2000-metre circle around the saved location.
		poiSearch.setBound(new SearchBound(lp, 2000, true));
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// Any non-zero code is reported as a failure with the code shown, and the current list is
		// left unchanged.
		if (rCode != 0) {
			MUtils.toast(context, "搜索失败，错误码：" + rCode);
			return;
		}
		// 只处理最近一次搜索的结果
		if (result == null || result.getQuery() == null || !result.getQuery().equals(query)) {
			return;
		}
		// New results replace the old ones; they are not appended.
		listData.clear();
		if (result.getPois() != null) {
			listData.addAll(result.getPois());
		}
		adapter.notifyDataSetChanged();
		if (listData.isEmpty()) {
			MUtils.toast(context, "没有搜索到相关地址");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes listData, the same list the adapter shows.
		PoiItem poiItem = listData.get(position);
		// 与 AddressInfoActivity 相同的格式：标题 + 空格 + 详细地址
		BuriedInfoActivity.selectAddress = poiItem.getTitle() + " " + poiItem.getSnippet();
		// 地址编辑页也一起关闭，回到埋瓜页时 onStart 显示选中的地址
		appManager.finishActivity(AddressInfoActivity.class);
		finish();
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
