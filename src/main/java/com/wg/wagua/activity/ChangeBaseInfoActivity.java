/*
 * Edits the logged-in user's nickname, signature and sex. The fields are filled from the cached
 * UserInfo, and the sex radio group keeps the int field sex current. The title-bar save button
 * posts all three values, plus the cached icon, as one JSON value to the user update endpoint.
 * Only when the server reports success is the cached UserInfo changed to match, so a failed save
 * leaves the cache as it was.
 */
package com.wg.wagua.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wg.wagua.R;
import com.wg.wagua.common.BaseActivity;
import com.wg.wagua.domain.UserInfo;
import com.wg.wagua.http.HttpCallBackListener;
import com.wg.wagua.http.HttpParams;
import com.wg.wagua.utils.Constants;
import com.wg.wagua.utils.MUtils;
import com.wg.wagua.utils.UserLoginInfoShared;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改基本信息
 */
public class ChangeBaseInfoActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    @ViewInject(R.id.ll_title_left)
    private LinearLayout llLeftBack;
    @ViewInject(R.id.tv_title_right)
    private TextView tvRight;
    @ViewInject(R.id.tv_title_content)
    private TextView tvTitle;
    @ViewInject(R.id.et_user_baseinfo_username)
    private EditText etUsername;
    @ViewInject(R.id.et_user_baseinfo_sing)
    private EditText etSing;
    @ViewInject(R.id.rb_user_baseinfo_man)
    private RadioButton rbMan;
    @ViewInject(R.id.rb_user_baseinfo_woman)
    private RadioButton rbWoman;
    @ViewInject(R.id.rg_ruser_baseinfo_sex)
    private RadioGroup rgSex;

    /**
     * 1:男 0:女
     */
    private int sex = 1;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_change_baseinfo);
        // Binds the @ViewInject fields by looking up their ids in the layout set just above, so it
        // must come after setContentView; before this call those fields are null.
        ViewUtils.inject(this);
    }

    @Override
    public void initView() {
        tvRight.setText("保存");
        tvTitle.setText("基本信息");
        tvRight.setVisibility(View.VISIBLE);
        llLeftBack.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        rgSex.setOnCheckedChangeListener(this);
        // Shows a toast on every change that leaves the nickname at 30 or more characters, such as
        // typing the 31st; the text is not cut, so a longer name can still be saved.
        etUsername.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() >= 30) {
                    MUtils.toast(context, "标题长度不能大于10");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same check for the signature, with the same 30-character threshold; it only warns.
        etSing.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() >= 30) {
                    MUtils.toast(context, "标题长度不能大于50");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // When no user is cached, the fields stay empty and sex keeps its default of 1.
        UserInfo userInfo = UserLoginInfoShared.getUserInfo(context);
        if (userInfo != null) {
            etUsername.setText(userInfo.nick);
            if (userInfo.sex) {
                // Checking a button in rgSex fires onCheckedChanged, which sets the sex field,
                // provided the listener was registered in initView beforehand.
                rbMan.setChecked(true);
            } else {
                rbWoman.setChecked(true);
            }
            etSing.setText(userInfo.sign);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_title_left:
                this.finish();
                break;
            case R.id.tv_title_right:
                // The text fields are read at click time; sex is already tracked by
                // onCheckedChanged.
                savaData(etUsername.getText().toString(), sex, etSing.getText().toString());
                break;
            default:
                break;
        }
    }

    /**
     * 保存数据
     */
    public void savaData(final String nick, final int sex, final String sigin) {
        Map<String, Object> map = new HashMap<>();
        // Requires a cached user whose Id string parses as an int; a null user or a non-numeric Id
        // throws here before any request is sent.
        map.put("id", Integer.parseInt(UserLoginInfoShared.getUserInfo(context).Id));
        map.put("nick", nick);
        map.put("sex", sex);
        map.put("sign", sigin);
        // The current icon is sent back unchanged so that the update keeps the avatar.
        map.put("icon", UserLoginInfoShared.getUserInfo(context).icon);

        // The whole map travels as a single JSON string in the "value" parameter rather than as
        // separate form fields.
        String json = gson.toJson(map);
        HttpParams params = new HttpParams();
        params.putParams("baseKey", "user");
        params.putParams("value", json);
        request.doQuestByPostMethod(Constants.WAGUA_USER_UPDATA, params, new HttpCallBackListener() {

            @Override
            public void requestSuccess(String data) {
                LogUtils.e("data  -> " + data);
                // 保存的资料也更新，换头像时发回的是新的昵称、性别和签名
                UserInfo userInfo = UserLoginInfoShared.getUserInfo(context);
                userInfo.nick = nick;
                // Turns the int back into the cache's boolean: 1 becomes true (man) and 0 becomes
                // false.
                userInfo.sex = sex == 1;
                userInfo.sign = sigin;
                UserLoginInfoShared.setLoginInfo(context, userInfo);
                // HttpRequest hands code "100" to requestSuccess, so the success toast belongs here.
                MUtils.toast(context, "修改成功");
            }

            @Override
            public void requestFailed(String errorNo, String errorMsg) {
                // A failure is only logged: there is no toast, and the cache keeps the old values.
                LogUtils.e(errorNo + "  :  " + errorMsg);
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Other ids, such as -1 when the group is cleared, leave sex unchanged.
        switch (checkedId) {
            case R.id.rb_user_baseinfo_man:
                sex = 1;
                break;
            case R.id.rb_user_baseinfo_woman:
                sex = 0;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses Baidu statistics page tracking, paired with the call in onResume below.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
}
