/*
 * Shows another user's profile and lets the signed-in user follow or unfollow them, with two tabs
 * for that user's lists. initData reads friendId from the intent and the own id from login info,
 * requests the profile and adds the fragment for tag "0". After that, the radio group calls
 * change() to show or add the selected tab's fragment and hide the last one. The follow button
 * flips the shared isFocuse flag and its label locally, then sends a POST to follow or a DELETE to
 * unfollow. mLastFragmentTag ties addFragment to change, so addFragment must run first.
 */
package com.wg.wagua.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wg.wagua.R;
import com.wg.wagua.common.BaseActivity;
import com.wg.wagua.domain.UserInfo;
import com.wg.wagua.fragment.FocusDetailFragment;
import com.wg.wagua.http.HttpCallBackListener;
import com.wg.wagua.http.HttpParams;
import com.wg.wagua.utils.ChosePicDialog;
import com.wg.wagua.utils.Constants;
import com.wg.wagua.utils.MUtils;
import com.wg.wagua.utils.UserLoginInfoShared;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：关注用户的详情界面，可关注或取消关注，并切换查看ta的挖瓜和埋瓜
 */
public class FocusDetailActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    @ViewInject(R.id.ll_title_left)
    private LinearLayout llLeftBack;
    @ViewInject(R.id.fl_focus_fragment_comment)
    private FrameLayout flContent;
    @ViewInject(R.id.rg_focus)
    private RadioGroup rgFocus;
    @ViewInject(R.id.rb_focus_ta_wagua)
    private RadioButton rbWagua;
    @ViewInject(R.id.rb_focus_ta_maigua)
    private RadioButton rbMaigua;
    @ViewInject(R.id.iv_focus_icon)
    private ImageView ivIcon;
    @ViewInject(R.id.tv_focus_username)
    private TextView tvUsername;
    @ViewInject(R.id.tv_focus_add_focus)
    private TextView tvAddFocus;
    @ViewInject(R.id.tv_focus_signature)
    private TextView tvSignature;
    /**
     * Fragment tags that are also parsed as the list type for FocusDetailFragment, so they must
     * stay numeric strings: "1" gives type 1 and "0" type 0.
     */
    public static String TAG_TA_WAGUA = "1";
    public static String TAG_TA_MAIGUA = "0";
    /**
     * Tag of the fragment now shown; change() hides the fragment under it, so addFragment must set
     * it before any tab switch.
     */
    String mLastFragmentTag;             //tag 模式切换标示
    private String friendId;
    private UserInfo userInfo;
    private String userId;
    private boolean isFocuse = false;
    @Override
    public void initContentView() {
        setContentView(R.layout.activity_focus);
    }

    @Override
    public void initView() {
        // Injection happens here rather than in initContentView, and it must precede initListener,
        // which uses the injected views.
        ViewUtils.inject(this);
        initListener();
    }

    private void initListener() {
        rgFocus.setOnCheckedChangeListener(this);
        llLeftBack.setOnClickListener(this);
        tvAddFocus.setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // friendId is the viewed user: it goes to the profile request, to both follow requests and
        // to each fragment.
        friendId = intent.getExtras().getString("friendId");
        // The signed-in user's id, sent first in the profile request and as the owner in both
        // follow requests.
        userId = UserLoginInfoShared.getUserInfo(context).Id;
        getUserInfo();
        // getUserInfo is asynchronous, so the default 埋瓜 tab (tag "0") is added without waiting
        // for the profile.
        addFragment(TAG_TA_MAIGUA);
    }

    public void addFragment(String type){
        // Without the container nothing is added and mLastFragmentTag stays null.
        if (flContent != null){
            int listType = Integer.parseInt(type);
            FocusDetailFragment indexFragment = new FocusDetailFragment(listType,friendId);
            // The fragment is added under its tag so change() can find it again by the same
            // string. After a recreation the restored fragment is kept.
            if (getSupportFragmentManager().findFragmentByTag(type) == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.fl_focus_fragment_comment,indexFragment,type).addToBackStack(null).commit();
            }
            mLastFragmentTag = type;
        }
    }

    //切换不同类型的fragment
    private void change(String nowTag) {
        // Does nothing when nowTag is already current. Otherwise it shows the fragment kept under
        // nowTag, or adds a new one, and hides the last one in the same transaction. Example:
        // going from "0" to "1" the first time adds fragment "1" and hides "0"; going back to "0"
        // shows the kept one instead of building another.
        int listType = Integer.parseInt(nowTag);
        if (!nowTag.equals(mLastFragmentTag)) {
            FocusDetailFragment lastFragment = (FocusDetailFragment) getSupportFragmentManager().findFragmentByTag(mLastFragmentTag);
            if (getSupportFragmentManager().findFragmentByTag(nowTag) != null) {
                FocusDetailFragment fragmentNow = (FocusDetailFragment) getSupportFragmentManager().findFragmentByTag(nowTag);
                getSupportFragmentManager().beginTransaction().show(fragmentNow).hide(lastFragment).commit();
            } else {
                FocusDetailFragment fragment = new FocusDetailFragment(listType, friendId);
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.fl_focus_fragment_comment, fragment, nowTag)
                        .addToBackStack(null)
                        .hide(lastFragment)
                        .commit();
            }
            mLastFragmentTag = nowTag;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.ll_title_left: //左侧返回
                finish();
                break;
            case R.id.tv_focus_add_focus:
                // isFocuse starts false, then getUserInfo sets it from the server's hasFouce. A tap
                // flips it and the button label before the request; unfollowing only once confirmed.
                if (isFocuse){
                    // Unfollowing needs confirmation; cancel leaves the flag and the label
                    // unchanged.
                    ChosePicDialog.showRemindDialog(context, 2, "是否取消关注？", new ChosePicDialog.DialogClickListener() {
                        @Override
                        public void confirm() {
                            isFocuse = false;
                            tvAddFocus.setText("+关注");
                            tvAddFocus.setBackgroundResource(R.color.green02);
                            delectFocus();
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                }else{
                    // Following needs no confirmation: the flag and label change before the server
                    // answers, and both request callbacks only log the outcome.
                    isFocuse = true;
                    tvAddFocus.setText("取消关注");
                    tvAddFocus.setBackgroundResource(R.color.gray07);
                    //执行关注操作
                    addFocus();
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Besides switching fragments, moves the green underline to the checked button and clears
        // the other button's background.
        switch (checkedId){
            case R.id.rb_focus_ta_maigua:
                change(TAG_TA_MAIGUA);
                rbMaigua.setBackgroundResource(R.drawable.green_line);
                rbWagua.setBackgroundResource(android.R.color.transparent);
                break;
            case R.id.rb_focus_ta_wagua:
                change(TAG_TA_WAGUA);
                rbMaigua.setBackgroundResource(android.R.color.transparent);
                rbWagua.setBackgroundResource(R.drawable.green_line);
                break;
        }
    }

    public void getUserInfo(){
        // Asks for the profile with userId then friendId. On success it stores userInfo for
        // addFocus and takes isFocuse from hasFouce before drawing the header.
        HttpParams params = new HttpParams();
        params.add(userId);
        params.add(friendId);
        request.doQuestByGetMethod(Constants.WAGUA_USER_INFO, params, new HttpCallBackListener() {
            @Override
            public void requestSuccess(String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    object = object.getJSONObject("user");
                    Gson gson = new Gson();
                    userInfo = gson.fromJson(object.toString(), UserInfo.class);
                    isFocuse = userInfo.hasFouce;
                    setData(userInfo);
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

    public void setData(UserInfo userInfo){
        // Draws the header: a true sex flag picks the male drawable, otherwise the female one, and
        // the button label and colour follow hasFouce the same way onClick sets them.
        imageLoader.displayImage(userInfo.icon,ivIcon,iconOptions);
        tvUsername.setText(userInfo.nick);
        if (userInfo.sex){
            MUtils.setTextViewDrawable(context,R.drawable.fouse_man,tvUsername);
        }else{
            MUtils.setTextViewDrawable(context,R.drawable.fouse_woman,tvUsername);
        }
        tvSignature.setText(userInfo.sign);
        if (userInfo.hasFouce){
            tvAddFocus.setText("取消关注");
            tvAddFocus.setBackgroundResource(R.color.gray07);
        }else{
            tvAddFocus.setText("+关注");
            tvAddFocus.setBackgroundResource(R.color.green02);
        }
    }

    public void addFocus(){
        // The body always carries userId and fouceUserId; the viewed user's nick, icon and sign
        // are added only once getUserInfo has filled userInfo.
        Map<String,Object> param = new HashMap<>();
        param.put("userId",userId);
        param.put("fouceUserId",friendId);
        if (userInfo != null){
            param.put("fouceUserNick",userInfo.nick);
            param.put("fouceUserIcon",userInfo.icon);
            param.put("fouceUserSign",userInfo.sign);
        }
        // Serialised with the gson field from the base class and sent as the value beside baseKey
        // "friend".
        String json = gson.toJson(param);
        HttpParams params = new HttpParams();
        params.putParams("baseKey", "friend");
        params.putParams("value", json);
        request.doQuestByPostMethod(Constants.WAGUA_FOCUS_FRIEND, params, new HttpCallBackListener() {
            @Override
            public void requestSuccess(String data) {
                LogUtils.e("data --> " + data);
            }

            @Override
            public void requestFailed(String errorNo, String errorMsg) {
                LogUtils.e(errorNo + "  :  " + errorMsg);
            }
        });
    }

    public void delectFocus(){
        // The pair to unfollow is put in the path as WAGUA_FOCUS_FRIEND/userId/friendId, so no
        // params are sent.
        String url = Constants.WAGUA_FOCUS_FRIEND + "/" + userId + "/" + friendId;
        request.doQuestByDelectMehtod(url, null, new HttpCallBackListener() {
            @Override
            public void requestSuccess(String data) {
                LogUtils.e("data --> " + data);
            }

            @Override
            public void requestFailed(String errorNo, String errorMsg) {
                LogUtils.e(errorNo + "  :  " + errorMsg);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result ;
        // The first back press finishes the activity at once, instead of letting the default
        // handling pop the fragments added to the back stack. Repeats and other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume for Baidu Mobile Statistics page timing.
        StatService.onPause(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

}
