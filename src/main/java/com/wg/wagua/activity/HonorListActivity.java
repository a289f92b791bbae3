/*
 * Lists the members linked to one 瓜, given by the guaId extra, in three sections, 瓜主, 挖到者 and 帮助者,
 * each opened by a header row. initData prepares the inflater, the image loader and an adapter
 * over the empty listData, then getData fetches the members once. On success the members are
 * appended, and a fresh MyListItem and adapter are built so the section counts match them.
 * MyListItem does not sort, so its headers assume the rows arrive with the owner's rows first,
 * then status "1" rows, then the rest.
 */
package com.wg.wagua.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wg.wagua.R;
import com.wg.wagua.adapter.ListItem;
import com.wg.wagua.adapter.ListItemObjAdapter;
import com.wg.wagua.common.BaseActivity;
import com.wg.wagua.domain.HonorInfo;
import com.wg.wagua.http.HttpCallBackListener;
import com.wg.wagua.utils.Constants;
import com.wg.wagua.utils.ImageLoderUtil;
import com.wg.wagua.view.listview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：{荣耀榜}界面，展示瓜主、挖到者和帮助者
 */
public class HonorListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.ll_title_left)
    private LinearLayout llLeftBack;
    @ViewInject(R.id.tv_title_content)
    private TextView tvTitle;
    @ViewInject(R.id.lv_honor_list)
    private XListView xListView;

    private static final String TAG = "HonorListActivity";
    /**
     * Read from the intent extras and appended to WAGUA_MEMBER to form the request URL; guaId 25
     * gives WAGUA_MEMBER + "25".
     */
    private int guaId;
    private ImageLoader mLoader;
    private DisplayImageOptions mOption;
    /**
     * Set in initData; MyListItem.getView inflates rows with it and loads icons through mLoader.
     */
    private LayoutInflater inflater;
    private List<HonorInfo> listData = new ArrayList<>();
    private ListItemObjAdapter<HonorInfo> adapter;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_honor_list);
        ViewUtils.inject(this);
    }

    @Override
    public void initView() {
        llLeftBack.setOnClickListener(this);
        tvTitle.setText("荣耀榜");
        xListView.setOnItemClickListener(this);
        // The members are fetched once, so neither pull-to-refresh nor load-more is offered.
        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        guaId = intent.getExtras().getInt("guaId");
        inflater = LayoutInflater.from(context);
        mLoader = ImageLoader.getInstance();
        mOption = ImageLoderUtil.getHeadRoundedImageOptions();
        // Built over the still-empty list, so its loop never runs and both counts are 0 until the
        // data arrives.
        adapter = new ListItemObjAdapter<HonorInfo>(context,listData,new MyListItem(listData));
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

    public void getData(){
        String url = Constants.WAGUA_MEMBER + guaId;
        LogUtils.e("url --> " + url);
        request.doQuestByGetMethod(url, new HttpCallBackListener() {
            @Override
            public void requestSuccess(String data) {
                LogUtils.e("data-->  " + data);
                try {
                    List<HonorInfo> list = new ArrayList<>();
                    if (list.size() > 0) list.clear();
                    JSONObject obj = new JSONObject(data);
                    // Without a members key, or with an empty array, the list and the adapter are
                    // left as they were.
                    if (obj.has("members")){
                        JSONArray array = obj.getJSONArray("members");
                        list = gson.fromJson(array.toString(),new TypeToken<List<HonorInfo>>(){}.getType());
                        if (list != null && list.size() > 0){
                            listData.addAll(list);
                            // The section counts are taken from the members, so the item is built anew.
                            adapter = new ListItemObjAdapter<HonorInfo>(context,listData,new MyListItem(listData));
                            xListView.setAdapter(adapter);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestFailed(String errorNo, String errorMsg) {
                LogUtils.e(errorNo + " : " + errorMsg);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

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

    /**
     * Holds a row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    class ViewHolder {
        ImageView ivIcon;
        TextView tvUserName,tvTime,tvTitle;
        LinearLayout llTitle;

        public ViewHolder(View view) {
            ivIcon = (ImageView) view.findViewById(R.id.iv_honor_icon);
            tvUserName = (TextView) view.findViewById(R.id.tv_honor_username);
            tvTime = (TextView) view.findViewById(R.id.tv_honor_time);
            tvTitle = (TextView) view.findViewById(R.id.tv_honor_title);
            llTitle = (LinearLayout) view.findViewById(R.id.ll_honor_title);
        }
    }

    class MyListItem implements ListItem {

        private List<HonorInfo> lists;
        /**
         * Both counts are computed once, from the list as it is when MyListItem is built (again
         * when the members arrive): the 瓜主 rows (those of row 0's user) and the 挖到者 rows.
         */
        private int guaZhuNum = 0;
        private int wadaoNum = 0;

        public MyListItem( List<HonorInfo> lists) {
            this.lists = lists;
            for (HonorInfo info:lists) {
                // The loop body only runs on a non-empty list, so get(0) always has a row; row 0
                // matches itself, which makes guaZhuNum at least 1.
                if (TextUtils.equals(lists.get(0).userId, info.userId)){
                    guaZhuNum++;
                }
                // Counted separately from the 瓜主 test, so a row of row 0's user with status "1"
                // adds to both counts.
                if ("1".equals(info.status)){ //挖到者
                    wadaoNum++;
                }
            }
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder ;
            // A null view means no recycled row, so list_item_honor is inflated and given a new
            // ViewHolder; otherwise the holder is taken from the tag.
            if (view == null){
                view = inflater.inflate(R.layout.list_item_honor,parent,false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }else{
                holder = (ViewHolder) view.getTag();
            }
            HonorInfo honorInfo = lists.get(position);
            String time = "";
            // Keeps the first 10 characters when addTime is longer than 10; an addTime of 10
            // characters or fewer leaves time empty.
            if (honorInfo.addTime.length() >10){
                time = honorInfo.addTime.substring(0,10);
            }
            // Section headers: position 0 is 瓜主, guaZhuNum is 挖到者 (if any) and guaZhuNum+wadaoNum
            // is 帮助者. With guaZhuNum 1 and wadaoNum 2, headers fall at 0, 1 and 3.
            if (position == 0){
                holder.llTitle.setVisibility(View.VISIBLE);
                holder.tvTitle.setText("瓜主");
                holder.tvTime.setText("发布时间 :"+time);
            }else if(position == guaZhuNum && wadaoNum > 0){
                holder.llTitle.setVisibility(View.VISIBLE);
                holder.tvTitle.setText("挖到者");
            }else if(position == guaZhuNum+wadaoNum){
                holder.llTitle.setVisibility(View.VISIBLE);
                holder.tvTitle.setText("帮助者");
            }else {
                // Rows are recycled, so a row that is not a section start must hide a header it
                // may have shown before.
                holder.llTitle.setVisibility(View.GONE);
            }

            // Status "1" shows 挖到时间; "-1" or "0" shows 帮助时间 except on row 0, which keeps the 发布时间
            // text set above.
            if ("1".equals(honorInfo.status)){
                holder.tvTime.setText("挖到时间 :"+time);
            }else if(("-1".equals(honorInfo.status)||"0".equals(honorInfo.status)) && position != 0){
                holder.tvTime.setText("帮助时间 :"+time);
            }
            mLoader.displayImage(honorInfo.uicon,holder.ivIcon,iconOptions);
            holder.tvUserName.setText(honorInfo.unick);
            return view;
        }
    }

}
