/*
 * Shows a paged list of HomeGuaListInfo items for one userId, loaded from one of two list URLs
 * picked by type, and opens WaGuaDetailsActivity for a tapped row. The two-argument constructor
 * stores type and userId as arguments, and onCreateView reads them back, injects the views and
 * sends the first request. Refresh resets page and isMore, and load more advances page. Both then
 * call getMaiGuaList, whose callback either replaces listData under a new adapter or appends to
 * it, depending on isMore, and then ends the list's loading state through stopLoad.
 */
package com.wg.wagua.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wg.wagua.R;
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
import com.wg.wagua.viewholder.GuaListItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注的 详情界面
 *
 */
public class FocusDetailFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {

	/**
	 * Page name passed to StatService on resume and pause.
	 */
	private final static String TAG = "FocusDetailFragment";
	/**
	 * Decides whether the next successful response appends (true) or replaces (false), and enables
	 * pull-to-load. It becomes true only after a page brings at least pagesize items.
	 */
	private boolean isMore = false; // 是否还有更多数据
	private int page = 1; // 当前页码
	private int pagesize = 10; // 每页最大数量
	private LayoutInflater inflater;
	private List<HomeGuaListInfo> listData = new ArrayList<HomeGuaListInfo>();
	private ListItemObjAdapter<HomeGuaListInfo> adapter;
	private HttpRequest getReQuest;
	private View view;
	private int type;

	@ViewInject(R.id.lv_home)
	private XListView xListView;
	private String userId;

	/** For the system, which recreates the fragment with its arguments (e.g. after a rotation). */
	public FocusDetailFragment() {
	}

	/**
	 * Kept in the arguments bundle so an instance the system recreates through the no-argument
	 * constructor still gets the same type and userId.
	 */
	public FocusDetailFragment(int type, String userId) {
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putString("userId", userId);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Needs arguments set by the two-argument constructor, since getArguments() returns null
		// when none were set.
		type = getArguments().getInt("type");
		userId = getArguments().getString("userId");
		view = inflater.inflate(R.layout.fragment_homepagelist, container,
				false);
		this.inflater = inflater;
		initView();
		initData();
		return view;
	}

	@Override
	public void initView() {

		ViewUtils.inject(this, view);

		xListView.setOnItemClickListener(this);
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(isMore);
		// Shows the time that stopLoad saves under the same key.
		xListView.setRefreshTime(MUtils.getFriendlyTime(getActivity(),
				"FocusDetailFragment"));

	}

	@Override
	public void initData() {
		WGApplication app = WGApplication.getInstance();
		getReQuest = app.GetReQuest();
		// getReQuest must be set before this first request, because getMaiGuaList sends through
		// it.
		getMaiGuaList();

	}

	@Override
	public void onRefresh() {
		page = 1;
		xListView.setRefreshTime(MUtils.getFriendlyTime(getActivity(),
				"FocusDetailFragment"));
		// Cleared so the response replaces listData instead of appending page 1 again.
		isMore = false;
		getMaiGuaList();
	}

	@Override
	public void onLoadMore() {
		page++;
		getMaiGuaList();
	}

	public void stopLoad() {
		// Saved under the key that initView and onRefresh read for the refresh time label.
		LocalDataUtil.saveTime(getActivity(), "FocusDetailFragment");
		xListView.stopRefresh();
		xListView.stopLoadMore();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if (listData != null && listData.size() > 0) {
			// Position counts one row ahead of listData, so position 1 maps to index 0.
			HomeGuaListInfo info = listData.get(position - 1);
			Bundle bundle = new Bundle();
			bundle.putString("uid", info.publisher);
			bundle.putInt("guaId", info.id);
			MUtils.startActivity(getActivity(), WaGuaDetailsActivity.class,
					bundle);
		}

	}

	/**
	 * The request parameters are userId, page and pagesize. A response without "guas", or with an
	 * empty array, leaves listData and the adapter as they were.
	 */
	public void getMaiGuaList() {

		HttpParams params = new HttpParams();
		params.add(userId);
		params.add(page);
		params.add(pagesize);
		LogUtils.e("Uid --> " + userId);
		String url = Constants.WAGUA_MAIGUA_LIST;
		// Type 0 selects WAGUA_MAIGUA_LIST, and any other value selects WAGUA_WAGUA_LIST.
		if (type == 0) {
			url = Constants.WAGUA_MAIGUA_LIST;
		} else {
			url = Constants.WAGUA_WAGUA_LIST;
		}

		getReQuest.doQuestByGetMethod(url, params, new HttpCallBackListener() {

			@Override
			public void requestSuccess(String data) {

				LogUtils.e("data --******> " + data);

				List<HomeGuaListInfo> list = new ArrayList<HomeGuaListInfo>();

				if (list.size() > 0) {
					list.clear();
				}

				try {

					JSONObject obj = new JSONObject(data);
					if (obj.has("guas")) {
						JSONArray array = obj.getJSONArray("guas");

						list = gson.fromJson(array.toString(),
								new TypeToken<List<HomeGuaListInfo>>() {
								}.getType());
						if (list != null && list.size() > 0) {
							// Load more after a full page appends to listData and the existing
							// adapter. Otherwise listData is refilled and a new adapter is set on
							// the list.
							if (isMore) {
								listData.addAll(list);
								if (adapter != null) {
									adapter.add(list);
								}
							} else {
								if (listData.size() > 0) {
									listData.clear();
								}
								listData.addAll(list);
								adapter = new ListItemObjAdapter<HomeGuaListInfo>(
										getActivity(), listData, new GuaListItem(
												getActivity(), listData));
								xListView.setAdapter(adapter);

							}
							// With pagesize 10, a page of 10 items leaves load more on, while a
							// page of 7 turns it off.
							if (list != null && list.size() >= pagesize) {
								isMore = true;
							} else {
								isMore = false;
							}

						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					LogUtils.e("e.tostring  -> " + e.toString());
					// A response that can't be parsed turns load more off.
					isMore = false;

				}

				// Runs after every success path, including a response without "guas", so the list
				// never stays in its loading state.
				xListView.setPullLoadEnable(isMore);
				stopLoad();
			}

			@Override
			public void requestFailed(String errorNo, String errorMsg) {
				LogUtils.e(errorNo + " : " + errorMsg);
				// The failed page is asked for again by the next load more.
				if (page > 1) {
					// A failed page 1 stays at 1. Later pages step back so the same page is asked
					// for again.
					page--;
				}
				stopLoad();
			}
		});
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
