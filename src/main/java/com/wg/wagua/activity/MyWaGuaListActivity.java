/*
 * Shows the logged-in user's own posts in a list and opens the detail screen for a tapped post.
 * initData builds the adapter over listData and makes one request for the user id. The response's
 * guas array is parsed and appended to listData, which the adapter and its HomeListItem row
 * builder share, so notifyDataSetChanged is enough to show the rows. Pull refresh and load-more
 * are both turned off, so the list is filled by that single request.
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

public class MyWaGuaListActivity extends BaseActivity implements
	AdapterView.OnItemClickListener {
	private static final String TAG = "MyWaGuaActivity";
    @ViewInject(R.id.ll_title_left)
    private LinearLayout llLeftBack;
    @ViewInject(R.id.tv_title_content)
    private TextView tvTitle;
    private int page =1;
    private int pagesize = 10;
    @ViewInject(R.id.lv_mywagua_list)
    private XListView xListView;
 	private ListItemObjAdapter<HomeGuaListInfo> adapter;
	/**
	 * Shared by reference with the adapter and the row builder, so it must be changed in place,
	 * not replaced.
	 */
	private List<HomeGuaListInfo> listData = new ArrayList<HomeGuaListInfo>();

    @Override
    public void initContentView() {
	    setContentView(R.layout.activity_mywagua);
    }
   
    @Override
    public void initView() {
    	ViewUtils.inject(context);
    	llLeftBack.setOnClickListener(this);
    	 tvTitle.setText("我的挖瓜");
    	 xListView.setOnItemClickListener(this);
    	 xListView.setPullRefreshEnable(false);
    	 xListView.setPullLoadEnable(false);
    
    }
   
    @Override
    public void initData(Bundle savedInstanceState) {
    	 adapter = new ListItemObjAdapter<HomeGuaListInfo>(context, listData,
					new HomeListItem(context,listData));
		xListView.setAdapter(adapter);
		
    	getData();
    }
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.ll_title_left:
			finish();
			break;

		default:
			break;
		}
    
    }
    
    public void getData(){
    	String url =Constants.WAGUA_WAGUA_LIST+UserLoginInfoShared.getUserInfo(context).Id;
    	request.doQuestByGetMethod(url , new HttpCallBackListener() {
			
			@Override
			public void requestSuccess(String data) {
				
				try {
					List<HomeGuaListInfo> list = new ArrayList<HomeGuaListInfo>();
					if (list.size() > 0) {
						list.clear();
					}
					JSONObject obj = new JSONObject(data);
					// getJSONArray throws when guas is missing; the catch below then leaves the
					// list unchanged.
					JSONArray jsonArray = obj.getJSONArray("guas");
					Gson gson = new Gson();
					list = gson.fromJson(jsonArray.toString(),
							new TypeToken<List<HomeGuaListInfo>>() {
							}.getType());
					// Rows are appended and never cleared, so the list grows with each successful
					// response.
					if(list != null && list.size() >0){
						listData.addAll(list);
						adapter.notifyDataSetChanged();;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			
			@Override
			public void requestFailed(String errorNo, String errorMsg) {
				// Failures are only logged; the list stays as it was.
				LogUtils.e(errorNo + " : " + errorMsg);
			}
		});
    }
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (listData != null && listData.size() > 0) {
			// One is subtracted from the click position: a tap reported at position 1 reads
			// listData index 0.
			HomeGuaListInfo info = listData.get(position - 1);
			Bundle bundle = new Bundle();
			// The detail screen receives both the post id and its publisher.
			bundle.putInt("guaId", info.id);
			bundle.putString("uid", info.publisher);
			MUtils.startActivity(context, WaGuaDetailsActivity.class,
					bundle);
		}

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
