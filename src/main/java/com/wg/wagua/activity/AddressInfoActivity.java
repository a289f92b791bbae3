/*
 * Lets the user pick a nearby place as an address. It runs an AMap POI search within 2000 m of the
 * stored location and lists the results 10 per page with load more. initData reads the location,
 * and doSearchQuery then starts page 0. onPoiSearched appends each page's results. onLoadMore
 * calls nextSearch, which reuses the same query and PoiSearch with the next page number. A tap
 * returns "title snippet" as the "addr" extra with result code 1110 and closes the screen.
 */
package com.wg.wagua.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.poisearch.PoiSearch.OnPoiSearchListener;
import com.amap.api.services.poisearch.PoiSearch.SearchBound;
import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wg.wagua.R;
import com.wg.wagua.adapter.ListItem;
import com.wg.wagua.adapter.ListItemObjAdapter;
import com.wg.wagua.common.BaseActivity;
import com.wg.wagua.utils.LocalDataUtil;
import com.wg.wagua.utils.MUtils;
import com.wg.wagua.utils.UserLoginInfoShared;
import com.wg.wagua.view.listview.XListView;
import com.wg.wagua.view.listview.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址选择
 * 
 */
public class AddressInfoActivity extends BaseActivity implements
		OnPoiSearchListener, OnItemClickListener, IXListViewListener {
	private static final String TAG = "AddressInfoActivity";
	@ViewInject(R.id.ll_title_left)
	private LinearLayout llLeftBack;
	@ViewInject(R.id.ll_search_layout)
	private LinearLayout llSearch;
	@ViewInject(R.id.tv_title_right)
	private TextView tvRight;
	@ViewInject(R.id.tv_title_content)
	private TextView tvTitle;
	/**
	 * doSearchQuery creates these once. nextSearch reuses them and only changes the page number.
	 */
	private PoiSearch poiSearch;
	private PoiSearch.Query query;// Poi查询条件类
	private PoiResult poiResult; // poi返回的结果
	private List<PoiItem> poiItems;// poi数据
	@ViewInject(R.id.lv_adddressinfo)
	private XListView xListView;
	/**
	 * If this stays null, doSearchQuery sends no search at all.
	 */
	private LatLonPoint lp;
	private LayoutInflater inflater;
	private ListItemObjAdapter<PoiItem> adapter;
	/**
	 * This only sets the initial load-more state; nextSearch turns load more off after the last page.
	 */
	private boolean isMore = true;
	private List<PoiItem> listData = new ArrayList<PoiItem>();
	private String selectAddress = "";
	/**
	 * The page index starts at 0. nextSearch raises it before a request, and a failed answer
	 * lowers it again.
	 */
	private int currentPage = 0;

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_addressinfo);
		// MyListItem.getView uses this outer inflater, so it must be set before any row is drawn.
		inflater = LayoutInflater.from(context);
	}

	@Override
	public void initView() {
		ViewUtils.inject(this);
		llLeftBack.setOnClickListener(this);
		tvRight.setText("完成");
		tvRight.setOnClickListener(this);
		tvTitle.setText("地址编辑");
		llSearch.setVisibility(View.VISIBLE);
		llSearch.setOnClickListener(this);
		xListView.setOnItemClickListener(this);
		xListView.setXListViewListener(this);
		// Refresh is off and onRefresh is empty, so only load more pages the list.
		xListView.setPullRefreshEnable(false);
		xListView.setPullLoadEnable(isMore);
		xListView.setRefreshTime(MUtils.getFriendlyTime(context,
				"AddressInfoActivity"));
		adapter = new ListItemObjAdapter<PoiItem>(context, listData,
				new MyListItem(listData));
		xListView.setAdapter(adapter);

	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// The location must be read first, because doSearchQuery skips the search when lp is null.
		initData();
		doSearchQuery();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_title_left:
			finish();
			break;
		case R.id.ll_search_layout:
			// Opens the map search screen without waiting for a result.
			MUtils.startActivity(context, SearchMapAddressActivity.class);
			break;
		default:
			break;
		}
	}

	public void initData() {
		float[] latLng = UserLoginInfoShared.getLatLng(context);
		// LatLonPoint takes latitude first, so element 1 of the stored array is used as latitude
		// and element 0 as longitude.
		lp = new LatLonPoint(latLng[1], latLng[0]);
	}

	/**
	 * 开始进行poi搜索
	 */
	protected void doSearchQuery() {
		currentPage = 0;
		// The POI categories are joined by "|" into one type filter.
		String type = "汽车服务|汽车销售|汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施";
		query = new PoiSearch.Query("", type, "021");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示
														// poi搜索区域（空字符串代表全国）
		query.setPageSize(10);// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查询页码

		query.setLimitDiscount(false);
		query.setLimitGroupbuy(false);
		if (lp != null) {
			poiSearch = new PoiSearch(this, query);
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.setBound(new SearchBound(lp, 2000, true));// 设置搜索区域为以lp点为圆心，其周围2000米范围
			poiSearch.searchPOIAsyn();// 异步搜索
		}
	}

	/**
	 * POI信息查询回调方法
	 */
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// 0 is treated as success. 27 and 32 get specific messages, and any other code is appended
		// to the generic error text. Any answer ends the footer's loading state, and a failed
		// next page is asked for again on the next load more.
		xListView.stopLoadMore();
		// A failure undoes the page raise. For example, if page 2 fails, currentPage goes back to
		// 1 and the next load more asks for page 2 again.
		if (rCode != 0 && currentPage > 0) {
			currentPage--;
		}
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// An answer whose query differs from the current one is dropped without any
				// message.
				if (result.getQuery().equals(query)) { // 是否是同一条
					poiResult = result;
					poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
					List<SuggestionCity> suggestionCities = poiResult
							.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息
					if (poiItems != null && poiItems.size() > 0) {
						// Each page is appended, so after three pages the list holds up to 30
						// rows.
						listData.addAll(poiItems);
						adapter.notifyDataSetChanged();
						stopLoad();
					} else if (suggestionCities != null
							&& suggestionCities.size() > 0) {
						showSuggestCity(suggestionCities);
					} else {
						MUtils.toast(context, R.string.no_result);
					}
				}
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

	/**
	 * 下一页
	 */
	public void nextSearch() {
		// Before the first successful answer, poiResult is null and load more does nothing.
		if (query != null && poiSearch != null && poiResult != null) {
			// With 3 pages and currentPage 1, 2 > 1 holds, so page 2 is requested. With
			// currentPage 2, the test fails and load more ends.
			if (poiResult.getPageCount() - 1 > currentPage) {
				currentPage++;
				query.setPageNum(currentPage);// 设置查后一页
				poiSearch.searchPOIAsyn();
			} else {
				MUtils.toast(context, R.string.no_result);
				// The last page is shown: load more ends and its footer stops loading.
				xListView.setPullLoadEnable(false);
			}
		}
	}

	/**
	 * poi没有搜索到数据，返回一些推荐城市的信息
	 */
	private void showSuggestCity(List<SuggestionCity> cities) {
		// Builds a single toast that lists each suggested city's name and codes on its own line.
		String infomation = "推荐城市\n";
		for (int i = 0; i < cities.size(); i++) {
			infomation += "城市名称:" + cities.get(i).getCityName() + "城市区号:"
					+ cities.get(i).getCityCode() + "城市编码:"
					+ cities.get(i).getAdCode() + "\n";
		}
		MUtils.toast(context, infomation);

	}

	// ---------------- 加载更多 -----------------------
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		nextSearch();

	}

	public void stopLoad() {
		// The time is saved under the same key that initView passes to getFriendlyTime for the
		// list's time label.
		LocalDataUtil.saveTime(context, "AddressInfoActivity");
		xListView.stopRefresh();
		xListView.stopLoadMore();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (listData != null && listData.size() > 0) {
			PoiItem poiItem = listData.get(position - 1);
			// The title and snippet are joined by a space, so title "A" with snippet "B" gives "A
			// B".
			selectAddress = poiItem.getTitle() + " " + poiItem.getSnippet();
			if (TextUtils.isEmpty(selectAddress)) {
				MUtils.toast(context, "地址不能为空");
			} else {
				Intent intent = new Intent();
				intent.putExtra("addr", selectAddress);
				// The caller receives result code 1110 with the chosen address in the "addr"
				// extra.
				setResult(1110, intent);
				finish();
			}
		}

	}

	/**
	 * Binds one POI row: it inflates a row only when none is recycled and otherwise reuses the
	 * ViewHolder stored in the row's tag.
	 */
	class MyListItem implements ListItem {

		private List<PoiItem> poiItems;

		public MyListItem(List<PoiItem> poiItems) {
			this.poiItems = poiItems;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup arg2) {
			ViewHolder holder;
			if (contentView == null) {
				// The parent is passed for layout params, but attachToRoot is false because the
				// list view attaches the row itself.
				contentView = inflater.inflate(R.layout.list_item_address,
						arg2, false);
				holder = new ViewHolder(contentView);
				contentView.setTag(holder);
			} else {
				holder = (ViewHolder) contentView.getTag();
			}
			// Reads from listData, the same list the adapter counts, so positions match.
			PoiItem poiItem = poiItems.get(position);
			holder.tvTitle.setText(poiItem.getTitle());
			holder.tvSnippet.setText(poiItem.getSnippet());
			return contentView;
		}

	}

	/**
	 * Caches the row's two text views so that each rebind avoids findViewById.
	 */
	class ViewHolder {
		TextView tvTitle;
		TextView tvSnippet;

		public ViewHolder(View baseView) {
			tvTitle = (TextView) baseView.findViewById(R.id.tv_address_title);
			tvSnippet = (TextView) baseView
					.findViewById(R.id.tv_address_snippet);
		}
	}

    @Override
    protected void onPause() {
        super.onPause();
        // Reports pause and resume to the statistics library for this screen.
        StatService.onPause(this);
     };

     @Override
     protected void onResume() {
        super.onResume();
        StatService.onResume(this);
     };
}
