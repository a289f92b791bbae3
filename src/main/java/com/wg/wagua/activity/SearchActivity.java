/*
 * Runs a live search over published items: every change to the search field, and every editor
 * action, sends a keyword request. A successful reply replaces the contents of listSearch, which
 * is the list the adapter shows. Replies for an older keyword are dropped. When the field is
 * empty, the results list is hidden and the overlay shown; tapping the overlay, the delete text or
 * Back closes the screen. Tapping a result opens the detail screen with the item's publisher and
 * id.
 */
package com.wg.wagua.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索页面
 */
public class SearchActivity extends BaseActivity implements TextView.OnEditorActionListener,
        AdapterView.OnItemClickListener, TextWatcher {

    @ViewInject(R.id.et_search)
    private EditText etSearch;
    
    @ViewInject(R.id.tv_search_delect)
    private TextView tvDelect;
    
    @ViewInject(R.id.lv_search)
    private XListView xListView;
    
    @ViewInject(R.id.ll_transplay)
    private LinearLayout llTransplay;
    
    private ListItemObjAdapter<HomeGuaListInfo> adapterSearch;
    
    private List<HomeGuaListInfo> listSearch = new ArrayList<HomeGuaListInfo>();
    
    @Override
    public void initContentView() {
        setContentView(R.layout.activity_search_layout);
        // Injection runs right after setContentView, so the annotated ids are looked up in the
        // freshly inflated layout.
        ViewUtils.inject(this);
    }

    @Override
    public void initView() {
        xListView.setOnItemClickListener(this);
        llTransplay.setOnClickListener(this);
        tvDelect.setOnClickListener(this);
        etSearch.addTextChangedListener(this);
        etSearch.setOnEditorActionListener(this);
        // Pull-to-refresh and load-more are turned off, so results come only from the search
        // requests.
        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(false);
        
        // The adapter and the item view both hold the same listSearch instance, so clearing or
        // refilling it in place is what refreshes the rows.
        adapterSearch = new ListItemObjAdapter<HomeGuaListInfo>(this, listSearch, new HomeListItem(this,listSearch));
        xListView.setAdapter(adapterSearch);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        
    }
    
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_search_delect:
                finish();
                break;
            case R.id.ll_transplay:
                finish();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Search, send, next, done and none actions all count, as does an Enter key event; event
        // can be null for IME actions, so it is checked before use.
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_SEND ||
                actionId == EditorInfo.IME_ACTION_NEXT ||
                actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_NONE ||
                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            
            getSearchData(etSearch.getText().toString());
        }
        // Returning false leaves the action unconsumed, so the default editor handling still runs
        // after the search.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(listSearch != null && listSearch.size() > 0){
            // Indexes listSearch at position minus one; for example, a click reported at position
            // 1 opens listSearch.get(0).
            HomeGuaListInfo info = listSearch.get(position-1);
            Bundle bundle = new Bundle();
            bundle.putString("uid", info.publisher);
            bundle.putInt("guaId", info.id);
            MUtils.startActivity(this, WaGuaDetailsActivity.class,bundle );
        }
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // An empty field shows the overlay instead of the list, yet a request with the empty
        // keyword is still sent below.
        if(TextUtils.isEmpty(s.toString())){
            xListView.setVisibility(View.GONE);
            llTransplay.setVisibility(View.VISIBLE);
        }else{
            xListView.setVisibility(View.VISIBLE);
            llTransplay.setVisibility(View.GONE);
        }
        getSearchData(s.toString());
        
    }

    @Override
    public void afterTextChanged(Editable s) {
        
    }
    
    /**
     * 获取搜索列表
     */
    public void getSearchData(final String keyword){
        // The keyword is URL-encoded before it is appended, so spaces and non-ASCII text stay
        // inside the query.
        String url =  Constants.WAGUA_SOUSHU_GUA + android.net.Uri.encode(keyword);
        request.doQuestByGetMethod(url, new HttpCallBackListener() {
            
            @Override
            public void requestSuccess(String data) {
                // A reply to an older text, answering after a newer one, is dropped.
                if (!keyword.equals(etSearch.getText().toString())) {
                    return;
                }
                try {
                    List<HomeGuaListInfo> list = new ArrayList<HomeGuaListInfo>();
                    if(list.size() > 0){
                        list.clear();
                    }
                    // The old results are cleared before the reply is parsed, so a reply without a
                    // valid "guas" array leaves the list empty.
                    if(listSearch != null && listSearch.size() > 0){
                        listSearch.clear();
                    }
                    JSONObject obj = new JSONObject(data);
                    // Only the "guas" array is read; Gson maps each element to one
                    // HomeGuaListInfo.
                    JSONArray jsonArray = obj.getJSONArray("guas");
                    Gson gson = new Gson();
                    list = gson.fromJson(jsonArray.toString(), new TypeToken<List<HomeGuaListInfo>>() {}.getType());
                    
                    if(list.size() > 0){
                        listSearch.addAll(list);
                    }
                    // Called even when no results came back, so the rows cleared above disappear
                    // from the screen.
                    adapterSearch.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Refreshes the adapter after a parse error as well, so the emptied list is
                    // drawn instead of the stale rows.
                    adapterSearch.notifyDataSetChanged();
                }
            }
            
            @Override
            public void requestFailed(String errorNo, String errorMsg) {
                LogUtils.e(errorNo+" : "+errorMsg);
            }
        });
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back press event closes the screen and consumes the key; repeated key
        // events from a held button go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK  && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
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
