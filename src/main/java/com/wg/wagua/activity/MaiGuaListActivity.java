/*
 * Shows the logged-in user's list of HomeGuaListInfo entries fetched from the server, and opens
 * WaGuaDetailsActivity for a tapped entry. initView binds the injected views and turns off both
 * pull gestures. initData wraps listData in an adapter and then calls getData, whose GET callback
 * parses the reply and appends to that same listData before notifying the adapter. The adapter
 * must therefore exist before a reply can arrive, and onItemClick reads from the list the callback
 * filled.
 */
package com.wg.wagua.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wg.wagua.R;
import com.wg.wagua.adapter.ListItemObjAdapter;
import com.wg.wagua.common.BaseActivity;
import com.wg.wagua.domain.HomeGuaListInfo;
import com.wg.wagua.http.HttpCallBackListener;
import com.wg.wagua.utils.Constants;
import com.wg.wagua.utils.MUtils;
import com.wg.wagua.utils.UserLoginInfoShared;
import com.wg.wagua.view.listview.XListView;
import com.wg.wagua.viewholder.HomeListItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 类描述：瓜列表
 */
public class MaiGuaListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private static final String TAG = "MyWaGuaActivity";

	@ViewInject(value = R.id.ll_title_left)
	private LinearLayout llLeftBack;
	@ViewInject(value = R.id.tv_title_content)
	private TextView tvTitle;
	@ViewInject(value = R.id.lv_mywagua_list)
	private XListView xListView;

	private ListItemObjAdapter<HomeGuaListInfo> adapter;
	private int page = 0, pagesize = 10;
	/**
	 * One list is shared by the adapter, the HomeListItem row builder, the network callback and
	 * onItemClick, so all of them see the same rows.
	 */
	private List<HomeGuaListInfo> listData = new ArrayList<HomeGuaListInfo>();

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_mywagua);
	}

	@Override
	public void initView() {
		// Fills the @ViewInject fields. It must run before the listener calls below, or those
		// fields are still null.
		ViewUtils.inject(context);
		llLeftBack.setOnClickListener(this);
		tvTitle.setText("埋瓜列表");
		xListView.setOnItemClickListener(this);
		xListView.setXListViewListener(this);
		xListView.setPullRefreshEnable(false);
		xListView.setPullLoadEnable(false);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// The adapter is built before getData runs because the success callback calls
		// notifyDataSetChanged on it.
		adapter = new ListItemObjAdapter<HomeGuaListInfo>(context, listData,
				new HomeListItem(context, listData));
		xListView.setAdapter(adapter);

		getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_left:
			finish();
			break;
		}
	}

	public void getData() {
		// The user's Id is appended to the constant prefix. For an Id of 42, the request goes to
		// WAGUA_MAIGUA_LIST followed by "42".
		String url = Constants.WAGUA_MAIGUA_LIST
				+ UserLoginInfoShared.getUserInfo(context).Id;
		request.doQuestByGetMethod(url, new HttpCallBackListener() {

			@Override
			public void requestSuccess(String data) {
				LogUtils.e("data -->  " + data);
				try {
					List<HomeGuaListInfo> list = new ArrayList<HomeGuaListInfo>();
					if (list.size() > 0) {
						list.clear();
					}
					// The reply must be an object with a "guas" array. A missing key throws, the
					// catch below only prints it, and the list stays unchanged.
					JSONArray jsonArray = new JSONObject(data)
							.getJSONArray("guas");
					Gson gson = new Gson();
					list = gson.fromJson(jsonArray.toString(),
							new TypeToken<List<HomeGuaListInfo>>() {
							}.getType());
					// Results are appended rather than replacing old rows, so each successful call
					// adds its rows again.
					if (null != list && list.size() > 0) {
						listData.addAll(list);
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void requestFailed(String errorNo, String errorMsg) {
				// A failure is only logged, and the list keeps whatever it had.
				LogUtils.e(errorNo + " : " + errorMsg);
			}
		});
	}

	@Override
	public void onRefresh() {
		// 刷新下拉
	}

	@Override
	public void onLoadMore() {
		// 加载更多
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (listData != null && listData.size() > 0) {
			// The click position is shifted by one: a tap at position 1 reads listData index 0,
			// and a tap at position 0 would ask for index -1.
			HomeGuaListInfo info = listData.get(position - 1);
			Bundle bundle = new Bundle();
			bundle.putInt("guaId", info.id);
			// The detail screen receives the entry's id as "guaId" and its publisher as "uid".
			bundle.putString("uid", info.publisher);
			MUtils.startActivity(context, WaGuaDetailsActivity.class, bundle);

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The StatService pause and resume calls are paired with the activity's own onPause and
		// onResume.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

}
