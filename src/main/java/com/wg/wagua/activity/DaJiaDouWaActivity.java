/*
 * Shows a paged, pull-to-refresh list of 瓜 entries requested for the user's city and saved
 * coordinates, and opens the detail screen for a tapped row. initData builds the adapter over
 * listData and calls getData. onRefresh resets page to 1 and onLoadMore raises it, and each then
 * calls getData again. The response callback parses the "guas" array into listData, sets isMore
 * from the page size and ends the list's refresh and load-more indicators. page, isMore and
 * listData are shared between these callbacks, so page must be set before each getData call.
 */
package com.wg.wagua.activity;

import android.os.Bundle;
import android.util.Log;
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
import com.wg.wagua.http.HttpParams;
import com.wg.wagua.utils.Constants;
import com.wg.wagua.utils.LocalDataUtil;
import com.wg.wagua.utils.MUtils;
import com.wg.wagua.utils.UserLoginInfoShared;
import com.wg.wagua.view.listview.XListView;
import com.wg.wagua.viewholder.HomeListItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：{大家都在挖}列表界面
 */
public class DaJiaDouWaActivity extends BaseActivity implements AdapterView.OnItemClickListener,XListView.IXListViewListener{


    @ViewInject(R.id.ll_title_left)
    private LinearLayout llLeftBack;
    @ViewInject(R.id.tv_title_content)
    private TextView tvTitle;
    @ViewInject(R.id.lv_mywagua_list)
    private XListView xListView;

    private static final String TAG = "DaJiaDouWaActivity";
    private ListItemObjAdapter<HomeGuaListInfo> adapter;
    /**
     * Read in initView from stored login info; getData reads its first two entries, so it must be
     * set before the first request.
     */
    private float[] latLng;
    /**
     * Controls the load-more footer: false until a full page arrives, and set false again on
     * refresh and on errors.
     */
    public boolean isMore = false;
    /**
     * 1-based page number sent with each request; onLoadMore raises it before fetching and a
     * failed load-more lowers it again.
     */
    private int page = 1;
    private int pagesize = 10;
    /**
     * Handed to both the adapter and HomeListItem, and only ever cleared or appended to, never
     * reassigned.
     */
    private List<HomeGuaListInfo> listData = new ArrayList<>();

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_mywagua);
        // Fills the @ViewInject fields; it must follow setContentView and come before tvTitle is
        // used on the next line.
        ViewUtils.inject(context);
        tvTitle.setText("大家都在挖");
    }

    @Override
    public void initView() {
        latLng = UserLoginInfoShared.getLatLng(context);
        //注册监听
        llLeftBack.setOnClickListener(this);
        xListView.setOnItemClickListener(this);
        xListView.setXListViewListener(this);
        xListView.setPullLoadEnable(isMore);
        // The label comes from the time kept under TAG, the same key stopLoad passes to
        // LocalDataUtil.saveTime.
        xListView.setRefreshTime(MUtils.getFriendlyTime(context,TAG));
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        adapter = new ListItemObjAdapter<HomeGuaListInfo>(context,listData,new HomeListItem(context,listData));
        xListView.setAdapter(adapter);
        getData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.ll_title_left: //左侧返回
                finish();
                break;
        }
    }

    private void getData() {
        // Parameters are added in a fixed order: city, three fixed numbers, both latLng entries,
        // then page and pagesize.
        HttpParams params = new HttpParams();
        params.add(UserLoginInfoShared.getCity(context));//城市
        params.add(2);
        params.add(-1);
        params.add(1);
        // latLng must hold at least two entries, or these two reads throw.
        params.add(latLng[0]);
        params.add(latLng[1]);
        params.add(page);//页码
        params.add(pagesize);//每页条数
        request.doQuestByGetMethod(Constants.WAGUA_EVERYBODY_LIST,params, parseWithEverybodyResult());
    }

    private HttpCallBackListener parseWithEverybodyResult() {
        return new HttpCallBackListener() {
            @Override
            public void requestSuccess(String data) {
                try {
                    List<HomeGuaListInfo> list = new ArrayList<>();
                    if (list.size() > 0) list.clear();
                    JSONObject obj = new JSONObject(data);
                    // getJSONArray throws when guas is missing or is not an array, and the catch
                    // then turns load-more off.
                    JSONArray array = obj.getJSONArray("guas");
                    Gson gson = new Gson();
                    list = gson.fromJson(array.toString(), new TypeToken<List<HomeGuaListInfo>>() {
                    }.getType());
                    // Page 1 replaces the list, even when empty; any later page is appended to it.
                    if (page == 1) {
                        listData.clear();
                    }
                    if (list != null && list.size() > 0) {
                        listData.addAll(list);
                        // A full page means more rows may exist. For example, 10 rows enable
                        // load-more and 7 rows disable it.
                        if ((list != null && list.size() >= pagesize)) {
                            isMore = true;
                        } else {
                            isMore = false;
                        }
                    } else {
                        isMore = false;
                    }
                    adapter.notifyDataSetChanged();
                    xListView.setPullLoadEnable(isMore);
                    stopLoad();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e("e.tostring  -> " + e.toString());
                    isMore = false;
                }
                // Runs after the try as well as after the catch, so a parse error still updates
                // the footer and stops both indicators.
                xListView.setPullLoadEnable(isMore);
                stopLoad();
            }

            @Override
            public void requestFailed(String errorNo, String errorMsg) {
                Log.e("11", errorNo + " ：" +errorMsg);
                // A failed load-more leaves the page to be asked for again.
                if (page > 1) {
                    page--;
                }
                stopLoad();
            }
        };
    }

    @Override
    public void onRefresh() {
        // Going back to page 1 makes the next success clear listData before adding the fresh rows.
        page = 1;
        xListView.setRefreshTime(MUtils.getFriendlyTime(context, TAG));
        isMore = false;
        getData();
    }

    @Override
    public void onLoadMore() {
        // Raised before the request: on page 2, pulling up asks for page 3, and a failure sets
        // page back to 2.
        page++;
        LogUtils.e("page --> " + page);
        getData();
    }

    public void stopLoad() {
        // Saves the current time under TAG for the next refresh label, then ends both indicators,
        // whichever one was running.
        LocalDataUtil.saveTime(context, TAG);
        xListView.stopRefresh();
        xListView.stopLoadMore();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listData != null && listData.size() > 0){
            // The click position is one ahead of the data index, so position 1 opens
            // listData.get(0).
            HomeGuaListInfo info = listData.get(position-1);

            //跳转瓜到详情页面
            Bundle bundle = new Bundle();
            bundle.putString("uid",info.publisher);
            bundle.putInt("guaId",info.id);
            MUtils.startActivity(context, WaGuaDetailsActivity.class,bundle);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the StatService call in onResume so Baidu Mobile Statistics can measure time
        // spent on this page.
        StatService.onPause(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
}
