/*
 * Shows the items linked to one activity, whose id arrives as the "atyId" extra. initData reads
 * the id, binds the adapter to listData and calls getData once. getData sends a single GET
 * request, pulls the "guas" array out of the JSON reply, maps it with Gson and appends the rows.
 * Paging is off. Tapping a row opens its detail screen with the item's id and publisher.
 */
package com.wg.wagua.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.wg.wagua.view.listview.XListView;
import com.wg.wagua.viewholder.HomeListItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityRelevanceGua extends BaseActivity implements
      OnItemClickListener {
   private static final String TAG = "ActivityRelevanceGua";
   @ViewInject(R.id.ll_title_left)
   private LinearLayout llLeftBack;
   @ViewInject(R.id.lv_maigua_list)
   private XListView xListView;
   /**
    * Shared with the adapter and HomeListItem. It is only ever appended to, never cleared.
    */
   private List<HomeGuaListInfo> listData = new ArrayList<HomeGuaListInfo>();
   private ListItemObjAdapter<HomeGuaListInfo> adapter;
   @ViewInject(R.id.tv_title_content)
   private TextView tvTitle;
   private String atyId;

   @Override
   public void initContentView() {
      setContentView(R.layout.activity_maigualist);
   }

   @Override
   public void initView() {
      ViewUtils.inject(context);
      llLeftBack.setOnClickListener(this);
      tvTitle.setText("关联的瓜");
      xListView.setOnItemClickListener(this);
      // There is no paging here: the single request in getData is the only thing that fills the
      // list.
      xListView.setPullLoadEnable(false);
      // The refresh-time label is looked up under this screen's name as the key.
      xListView.setRefreshTime(MUtils.getFriendlyTime(context,
            "ActivityRelevanceGua"));
   };

   @Override
   public void initData(Bundle savedInstanceState) {
      Intent intent = getIntent();
      // The id is read once here, and getData appends it to the request URL.
      atyId = intent.getExtras().getString("atyId");

      adapter = new ListItemObjAdapter<HomeGuaListInfo>(context, listData,
            new HomeListItem(context, listData));
      xListView.setAdapter(adapter);

      getData();
   };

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

   public void getData() {
      String url = Constants.WAGUA_ACTION_GUANLIAN_GUA + atyId;

      request.doQuestByGetMethod(url, new HttpCallBackListener() {

         @Override
         public void requestSuccess(String data) {
            LogUtils.e("data -->  " + data);

            try {
               List<HomeGuaListInfo> list = new ArrayList<HomeGuaListInfo>();
               if (list.size() > 0) {
                  list.clear();
               }
               JSONObject jsonObject = new JSONObject(data);
               // Only the "guas" array is used. It is turned back into a string so that Gson can
               // map the whole array in one call.
               JSONArray jsonArray = jsonObject.getJSONArray("guas");
               Gson gson = new Gson();
               // The anonymous TypeToken subclass keeps the element type List<HomeGuaListInfo>,
               // which erasure would otherwise lose at runtime.
               list = gson.fromJson(jsonArray.toString(),
                     new TypeToken<List<HomeGuaListInfo>>() {
                     }.getType());
               // A null or empty result leaves the list and the view unchanged. Rows are appended,
               // and initData calls getData only once.
               if (list != null && list.size() > 0) {
                  listData.addAll(list);
                  adapter.notifyDataSetChanged();
               }

            } catch (Exception e) {
               // Bad JSON or a missing "guas" key lands here, and the list stays as it was.
               e.printStackTrace();
            }
         }

         @Override
         public void requestFailed(String errorNo, String errorMsg) {
            // A failed request is only logged, so the list stays empty.
            LogUtils.e(errorNo + " : " + errorMsg);

         }
      });
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position,
         long id) {
      if (listData != null && listData.size() > 0) {
         // The position is shifted by one, so a tap on position 1 opens listData[0].
         HomeGuaListInfo info = listData.get(position - 1);
         Bundle bundle = new Bundle();
         // The detail screen gets the numeric id as "guaId" and the publisher as "uid".
         bundle.putInt("guaId", info.id);
         bundle.putString("uid", info.publisher);
         MUtils.startActivity(context, WaGuaDetailsActivity.class, bundle);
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
