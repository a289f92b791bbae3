/*
 * Lists the user's saved items in an XListView, either HomeGuaListInfo entries (intent extra
 * "type" 0) or HotActivityInfo entries (any other value). Only the adapter and list for the chosen
 * kind are created, and getGuaData or getData fetches pages by GET from the saved-list endpoint.
 * The fields page and isMore are shared between the refresh and load-more handlers and the request
 * callbacks: page 1 replaces the list, higher pages append, and pull-to-load is turned on only
 * after a full page arrives. Every callback ends in stopLoad, which stops both indicators and
 * stores the refresh time.
 */
package com.wg.wagua.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wg.wagua.R;
import com.wg.wagua.adapter.ListItemObjAdapter;
import com.wg.wagua.common.BaseActivity;
import com.wg.wagua.domain.HomeGuaListInfo;
import com.wg.wagua.domain.HotActivityInfo;
import com.wg.wagua.http.HttpCallBackListener;
import com.wg.wagua.http.HttpParams;
import com.wg.wagua.utils.Constants;
import com.wg.wagua.utils.LocalDataUtil;
import com.wg.wagua.utils.MUtils;
import com.wg.wagua.utils.UserLoginInfoShared;
import com.wg.wagua.view.listview.XListView;
import com.wg.wagua.viewholder.ActivityListItem;
import com.wg.wagua.viewholder.HomeListItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏列表
 */
public class CollectListActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    /**
     * Also the key under which stopLoad saves the refresh time and under which initView and
     * onRefresh read it back.
     */
    private static final String TAG = "CollectListActivity";
    @ViewInject(R.id.ll_title_left)
    private LinearLayout llLeftBack;
    @ViewInject(R.id.tv_title_content)
    private TextView tvTitle;

    @ViewInject(R.id.lv_mywagua_list)
    private XListView xListView;

    /**
     * Kind of list taken from the intent: 0 for gua entries, anything else for activities. It is
     * set once in initData.
     */
    private int type;

    /**
     * Whether the last page was full; it drives setPullLoadEnable.
     */
    private boolean isMore = false;
    /**
     * 加载第几页
     */
    private int page = 1;
    /**
     * 每页加载条数
     */
    private int pagesize = 10;

    /**
     * Only one of the two adapters is created per screen, chosen by type; the other stays null.
     */
    private ListItemObjAdapter<HotActivityInfo> adapter;
    private List<HotActivityInfo> listData = new ArrayList<HotActivityInfo>();

    private ListItemObjAdapter<HomeGuaListInfo> guaAdapter;
    private List<HomeGuaListInfo> listGuaData = new ArrayList<HomeGuaListInfo>();

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_mywagua);
        ViewUtils.inject(this);
    }

    @Override
    public void initView() {
        llLeftBack.setOnClickListener(this);
        xListView.setOnItemClickListener(this);
        xListView.setXListViewListener(this);
        // Pull-to-load starts off and is turned on by a response that fills a page.
        xListView.setPullLoadEnable(isMore);
        xListView.setRefreshTime(MUtils.getFriendlyTime(context, TAG));
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Requires the starting intent to carry extras; with none, getExtras returns null and this
        // line throws. A missing "type" key reads as 0.
        type = intent.getExtras().getInt("type");
        if (type == 0) {
            tvTitle.setText("我收藏的瓜");
            guaAdapter = new ListItemObjAdapter<>(context, listGuaData, new HomeListItem(context, listGuaData));
            xListView.setAdapter(guaAdapter);
            getGuaData();
        } else {
            tvTitle.setText("我收藏的活动");
            adapter = new ListItemObjAdapter<HotActivityInfo>(context, listData, new ActivityListItem(context, listData));
            xListView.setAdapter(adapter);
            getData();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_title_left:
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Goes back to page 1 so that the callback clears the list before adding the fresh
        // results.
        page = 1;
        xListView.setRefreshTime(MUtils.getFriendlyTime(context, TAG));
        isMore = false;
        if (type == 0) {
            getGuaData();
        } else {
            getData();
        }
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request and stepped back if the request fails.
        page++;
        if (type == 0) {
            getGuaData();
        } else {
            getData();
        }
    }

    /**
     * 停止刷新
     */
    public void stopLoad() {
        // Saves the current time under TAG for the next setRefreshTime, then stops both the
        // refresh and the load-more animations, whichever one was running.
        LocalDataUtil.saveTime(context, TAG);
        xListView.stopRefresh();
        xListView.stopLoadMore();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        if (type == 0) {
            if (listGuaData != null && listGuaData.size() > 0) {
                // Row positions are one ahead of list indexes, so position 1 reads index 0. The
                // size check skips clicks while the list is empty.
                HomeGuaListInfo guaInfo = listGuaData.get(position - 1);
                bundle.putInt("guaId", guaInfo.id);
                bundle.putString("uid", guaInfo.publisher);

                // The gua detail screen gets an int guaId and the publisher as uid.
                MUtils.startActivity(context, WaGuaDetailsActivity.class, bundle);
            }
        } else {
            if (listData != null && listData.size() > 0) {
                // The activity detail screen gets publisher and id as strings under userId and
                // atyId.
                HotActivityInfo activityInfo = listData.get(position - 1);
                bundle.putString("userId", activityInfo.publisher);
                bundle.putString("atyId", activityInfo.id);
                MUtils.startActivity(context, ActivityDetailActivity.class, bundle);
            }
        }
    }

    /**
     * 加载收藏的活动
     */
    public void getData() {
        HttpParams params = new HttpParams();
        // Parameters are added in this order: user id, kind flag 1, page, page size. getGuaData
        // sends 0 as the flag instead.
        params.add(UserLoginInfoShared.getUserInfo(context).Id);
        params.add(1);
        params.add(page);
        params.add(pagesize);
        request.doQuestByGetMethod(Constants.WAGUA_COMMON_KEEP_LIST, params, new HttpCallBackListener() {

            @Override
            public void requestSuccess(String data) {
                List<HotActivityInfo> list = new ArrayList<HotActivityInfo>();
                if (list.size() > 0) {
                    list.clear();
                }
                try {
                    JSONObject obj = new JSONObject(data);
                    if (obj.has("keeps")) {
                        // Expects keeps.list to be an array. A missing list or malformed JSON
                        // throws, the exception is printed and the list stays as it was, and
                        // stopLoad still runs.
                        JSONArray jsonArray = obj.getJSONObject("keeps").getJSONArray("list");
                        // The TypeToken keeps the generic element type, so Gson builds
                        // HotActivityInfo objects rather than maps.
                        Type type = new TypeToken<List<HotActivityInfo>>() {
                        }.getType();
                        list = gson.fromJson(jsonArray.toString(), type);
                        // Page 1 replaces the shown items, even when empty; later pages append.
                        if (page == 1) {
                            listData.clear();
                        }
                        if (list != null && list.size() > 0) {
                            listData.addAll(list);
                            // With pagesize 10, a page of 10 items turns load-more on and a page
                            // of 7 turns it off; an empty page also turns it off.
                            if (list != null && list.size() >= pagesize) {
                                isMore = true;
                            } else {
                                isMore = false;
                            }

                        } else {
                            isMore = false;
                        }
                        adapter.notifyDataSetChanged();
                        // Reached only when the response has "keeps". Without that key, the list
                        // and the load-more state are left as they are.
                        xListView.setPullLoadEnable(isMore);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                stopLoad();
            }

            @Override
            public void requestFailed(String errorNo, String errorMsg) {

                // The list keeps its items; the failed page is asked for again next time.
                LogUtils.e(errorNo + "  :  " + errorMsg);
                // page never drops below 1. A failed load-more from page 2 to 3 returns page to 2,
                // while a failed refresh stays at 1.
                if (page > 1) {
                    page--;
                }
                stopLoad();
            }
        });
    }

    /**
     * 加载收藏的瓜
     */
    public void getGuaData() {
        // Same flow as getData but for gua entries: it sends flag 0 and fills listGuaData through
        // guaAdapter.
        HttpParams params = new HttpParams();
        params.add(UserLoginInfoShared.getUserInfo(context).Id);
        params.add(0);
        params.add(page);
        params.add(pagesize);
        request.doQuestByGetMethod(Constants.WAGUA_COMMON_KEEP_LIST, params, new HttpCallBackListener() {

            @Override
            public void requestSuccess(String data) {
                List<HomeGuaListInfo> list = new ArrayList<HomeGuaListInfo>();
                if (list.size() > 0) {
                    list.clear();
                }
                try {
                    JSONObject obj = new JSONObject(data);
                    if (obj.has("keeps")) {
                        JSONArray jsonArray = obj.getJSONObject("keeps").getJSONArray("list");
                        Type type = new TypeToken<List<HomeGuaListInfo>>() {
                        }.getType();
                        list = gson.fromJson(jsonArray.toString(), type);

                        // Page 1 clears first, so an empty first page shows an empty list.
                        if (page == 1) {
                            listGuaData.clear();
                        }
                        if (list != null && list.size() > 0) {
                            listGuaData.addAll(list);
                            // Same rule as getData: fewer than pagesize items means the last page
                            // has been reached.
                            if (list != null && list.size() >= pagesize) {
                                isMore = true;
                            } else {
                                isMore = false;
                            }

                        } else {
                            isMore = false;
                        }
                        guaAdapter.notifyDataSetChanged();
                        xListView.setPullLoadEnable(isMore);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                stopLoad();
            }

            @Override
            public void requestFailed(String errorNo, String errorMsg) {

                LogUtils.e(errorNo + "  :  " + errorMsg);
                // Same rollback as getData, keeping page at 1 or above.
                if (page > 1) {
                    page--;
                }
                stopLoad();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Baidu statistics page tracking, paired with the call in onResume.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
}
