/*
 * Shows a paged list of activities: the signed-in user's own published activities when the "from"
 * extra is 0, otherwise the activities for the user's saved city. initData reads "from", binds the
 * adapter to hotList and fires the first request. Pull-to-refresh and load-more post a delayed
 * request that reuses the same URL builder and callback. The callback parses the JSON, replaces or
 * extends hotList, and then calls stopLoad. pageIndex and requestFlag are shared by the pull
 * handlers and the callback, so they decide which page is asked for and whether a new request may
 * start.
 */
package com.wg.wagua.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wg.wagua.R;
import com.wg.wagua.adapter.ListItemObjAdapter;
import com.wg.wagua.common.BaseActivity;
import com.wg.wagua.common.WGApplication;
import com.wg.wagua.domain.HotActivityInfo;
import com.wg.wagua.domain.HotActivityResponse;
import com.wg.wagua.http.HttpCallBackListener;
import com.wg.wagua.utils.Constants;
import com.wg.wagua.utils.MUtils;
import com.wg.wagua.utils.UserLoginInfoShared;
import com.wg.wagua.view.pulllv.OnListViewPullListener;
import com.wg.wagua.view.pulllv.PullListView;
import com.wg.wagua.viewholder.ActivityListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 精彩活动
 *
 */
public class ActivityActivity extends BaseActivity implements
                OnItemClickListener, OnListViewPullListener {

        @ViewInject(R.id.lv_activity)
        PullListView lv;

        @ViewInject(R.id.ll_title_left)
        private LinearLayout llLeftBack;

        @ViewInject(R.id.tv_title_content)
        private TextView tvTitle;

        private String city;
        /**
         * Kept as text because it is only joined into the URL path, so each page asks for 10
         * items.
         */
        private String pageSize = "10";
        private String url;
        /**
         * Page numbers start at 1. Refresh resets this to 1, load more raises it before the
         * request, and a failed load more lowers it again.
         */
        private int pageIndex = 1;

        private ListItemObjAdapter<HotActivityInfo> activityAdapter;
        private LayoutInflater inflater;
        /**
         * The adapter and the row view both hold this same list object, so it is only changed in
         * place with clear and addAll, never replaced.
         */
        private List<HotActivityInfo> hotList = new ArrayList<HotActivityInfo>();
        /**
         * Holds just the last parsed page and is reassigned on each successful response.
         */
        private List<HotActivityInfo> activityList = new ArrayList<HotActivityInfo>();

        /**
         * Bundle.getInt returns 0 for a missing key, so an intent without "from" shows the user's
         * own list.
         */
        private int from;//0:我的活动  1.精彩活动

        /**
         * True while no request is in flight. The pull handlers only start a request when it is
         * true, and stopLoad sets it back, so gestures made during a pending request are dropped.
         */
        private boolean requestFlag = true;

        private Handler handler = new Handler();

        @Override
        public void initContentView() {
                setContentView(R.layout.activity_activity);
                // Injection must come after setContentView so the annotated fields can find their
                // views in the inflated layout.
                ViewUtils.inject(this);
        }

        @Override
        public void initView() {
                llLeftBack.setOnClickListener(this);

                lv.setOnItemClickListener(this);
                lv.setOnListViewPullListener(this);

                inflater = LayoutInflater.from(this);

        }

        @Override
        public void initData(Bundle savedInstanceState) {
                // The city is used only to build the URL for the city list.
                city = UserLoginInfoShared.getCity(context);
                Intent intent=getIntent();
                from=intent.getExtras().getInt("from");
                // The user's own list has no paging, so both pull gestures are turned off and only
                // the first request ever runs.
                if(from ==0){
                lv.setPullRefreshEnable(false);
                lv.setPullLoadEnable(false);
                }

                activityAdapter = new ListItemObjAdapter<HotActivityInfo>(
                                WGApplication.getInstance(), hotList,
                                new ActivityListItem(context, hotList));
                lv.setAdapter(activityAdapter);

                // 加载热门活动
                getHotActivityList();

        }

        @Override
        public void onRefresh() {
                if (requestFlag) {
                        requestFlag = false;
                        // The request starts 1000 ms after the gesture. requestFlag has already
                        // been cleared, so no second request can be queued in the meantime.
                        handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                        // 加载热门活动
                                        pageIndex = 1;
                                        // With pageIndex back at 1, the callback clears hotList
                                        // before adding, so refresh replaces the list instead of
                                        // extending it.
                                        getHotActivityList();
                                }
                        }, 1000);
                }
        }

        @Override
        public void onLoadMore() {
                if (requestFlag) {
                        requestFlag = false;
                        handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                        // Raised before the request so the URL asks for the next
                                        // page. requestFailed undoes this if the request fails.
                                        pageIndex++;
                                        // 加载热门活动
                                        getHotActivityList();
                                }
                        }, 1000);
                }
        }

        /**
         * Runs after every response, whether it succeeded or failed. It re-arms requestFlag and
         * ends both the refresh and load-more indicators.
         */
        private void stopLoad() {
                requestFlag = true;
                lv.stopLoadMore();
                lv.stopRefresh();

        }


        /**
         * 活动列表
         */
        private void getHotActivityList() {

        	// The title is set again on every request. The own-list URL ends with the user Id and
        	// carries no page.
        	if(from == 0){
        		tvTitle.setText("我发布的活动");
        		url = Constants.WAGUA_MY_ACTIVITY_LIST +UserLoginInfoShared.getUserInfo(context).Id;
        	}else{
        		tvTitle.setText("精彩活动");
        		// Uri.encode percent-encodes the city name. Page 2 builds a path ending in
        		// "/2/10".
        		url = Constants.WAGUA_ACTIVITY_LIST + android.net.Uri.encode(city) + "/" + pageIndex
                        + "/" + pageSize;
        	}

                request.doQuestByGetMethod(url, parseWithHotActivityResult());
        }

        /**
         * 精彩活动监听
         *
         * @return
         */
        private HttpCallBackListener parseWithHotActivityResult() {
                return new HttpCallBackListener() {

                        @Override
                        public void requestSuccess(String data) {
                                LogUtils.e("hotactivity-data:   " + data);

                                // An empty body leaves the list as it is, but stopLoad still runs
                                // below.
                                if (!TextUtils.isEmpty(data)) {
                                        HotActivityResponse obj = gson.fromJson(
                                                        data, HotActivityResponse.class);
                                        // Clearing the previous page's list does not touch
                                        // hotList, because addAll copied its elements.
                                        activityList.clear();
                                        // Page 1 replaces the contents and later pages append. For
                                        // example, refreshing after pages 1 to 3 (30 rows) leaves
                                        // only the 10 fresh rows.
                                        if (pageIndex == 1) {
                                                hotList.clear();
                                        }
                                        activityList = obj.getAtys();
                                        hotList.addAll(activityList);
                                        activityAdapter.notifyDataSetChanged();
                                }
                                stopLoad();
                        }

                        @Override
                        public void requestFailed(String errorNo, String errorMsg) {
                                // A failed load more is asked for again by the next pull.
                                if (pageIndex > 1) {
                                        pageIndex--;
                                }
                                stopLoad();
                        }
                };
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                        long id) {
                if (hotList != null && hotList.size() > 0) {
                        // The position is shifted by one before indexing, so a tap on position 1
                        // opens hotList[0].
                        HotActivityInfo info = hotList.get(position - 1);

                        Bundle bundle = new Bundle();
                        // The publisher and the activity id are passed under the keys "userId" and
                        // "atyId".
                        bundle.putString("userId", info.getPublisher());// 活动发布者
                        bundle.putString("atyId", info.getId());// 活动ID
                        MUtils.startActivity(context,
                                        ActivityDetailActivity.class, bundle);
                }
        }

        @Override
        public void onClick(View v) {
                // The base class handles the click first, and then the title's back area closes
                // the screen.
                super.onClick(v);
                switch (v.getId()) {
                case R.id.ll_title_left:
                        finish();
                        break;

                default:
                        break;
                }
        }

        @Override
        protected void onPause() {
                super.onPause();
                // Reports this screen's pause and resume to the statistics library so visits to it
                // are counted.
                StatService.onPause(this);
        };

        @Override
        protected void onResume() {
                super.onResume();
                StatService.onResume(this);
        };

}
