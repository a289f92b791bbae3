package com.wg.wagua.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wg.wagua.R;
import com.wg.wagua.common.BaseActivity;
import com.wg.wagua.domain.HotActivityInfo;
import com.wg.wagua.domain.SavaPictruesInfo;
import com.wg.wagua.http.HttpCallBackListener;
import com.wg.wagua.http.HttpParams;
import com.wg.wagua.utils.ChosePicDialog;
import com.wg.wagua.utils.Constants;
import com.wg.wagua.utils.DateUtil;
import com.wg.wagua.utils.DensityUtil;
import com.wg.wagua.utils.ImageLoderUtil;
import com.wg.wagua.utils.ImageUtils;
import com.wg.wagua.utils.MUtils;
import com.wg.wagua.utils.TakePhotoUtil;
import com.wg.wagua.utils.UserLoginInfoShared;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 埋瓜信息
 */

public class BuriedInfoActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    @ViewInject(R.id.rl_buriedinfo_address)
    private RelativeLayout rlAddress;
    @ViewInject(R.id.rl_buriedinfo_longlat)
    private RelativeLayout rlLongLat;
    @ViewInject(R.id.rl_buriedinfo_code)
    private RelativeLayout rlCode;
    @ViewInject(R.id.rl_buriedinfo_action)
    private RelativeLayout rlAction;
    @ViewInject(R.id.rl_buriedinfo_permission)
    private RelativeLayout rlPermission;
    @ViewInject(R.id.rl_buriedinfo_integral)
    private RelativeLayout rlIntegral;

    @ViewInject(R.id.tv_buriedinfo_action_guanlian)
    private TextView tvAction;
    @ViewInject(R.id.tv_buriedinfo_text_address)
    private TextView tvAddress;
    @ViewInject(R.id.tv_buriedinfo_longlat_text)
    private TextView tvLongLat;
    @ViewInject(R.id.tv_buriedinfo_cur_integral)
    private TextView tvCurIntegral;
    @ViewInject(R.id.ll_title_left)
    private LinearLayout llLeftBack;
    @ViewInject(R.id.ll_buriedinfo_add_image)
    private LinearLayout llAddImage;
    @ViewInject(R.id.tv_title_content)
    private TextView tvTitle;
    @ViewInject(R.id.tv_title_right)
    private TextView tvRight;
    @ViewInject(R.id.iv_buriedinfo_add_image)
    private ImageView ivAddImage;
    @ViewInject(R.id.et_buriedinfo_integral)
    private EditText etIntegral;
    @ViewInject(R.id.et_buriedinfo_gua_name)
    private EditText etGuaName;
    @ViewInject(R.id.et_buriedinfo_gua_introduction)
    private EditText etGuaIntroduction;
    @ViewInject(R.id.cb_buriedinfo_iscode)
    private CheckBox cbIsCode;
    @ViewInject(R.id.et_buriedinfo_integral_people)
    private EditText etPeople;
    @ViewInject(R.id.tv_buriedinfo_integral_people)
    private TextView tvPeople;

    private ImageLoader mLoader;
    private DisplayImageOptions mOption;
    /**
     * Mirrors the cbIsCode check state through onCheckedChanged and is sent as "virtual" when
     * publishing.
     */
    private boolean isVirtual = false;
    /**
     * Static, so the value outlives this activity instance and is not reset when the screen
     * reopens; it is overwritten by the permission screen's result (request 1112) and sent as
     * "private".
     */
    public static boolean isPrivate = true;// 是否私有
    private String address;// 当前位置
    /**
     * Read once in onStart and then cleared to "", so a value set from outside overrides the
     * address label only one time.
     */
    public static String selectAddress = "";// 选择的位置
    /**
     * Read once in initData; index 0 is shown after "E" and sent as "dx", index 1 is shown after
     * "N" and sent as "dy".
     */
    private float[] latLng;

    /**
     * Shared by the add button and every thumbnail: a square a quarter of the screen wide with a
     * 10 px end margin.
     */
    private LinearLayout.LayoutParams layoutParams;
    private int screenWidth;

    /** 已上传图片的网络地址 **/
    private List<String> listPic=new ArrayList<String>();
    private List<String> nativePicList = new ArrayList<String>();

    /** 本地图片地址与上传后地址的对应关系 **/
    private Map<String,String> picMap = new HashMap<String,String>();
    /**
     * Holds only the latest local path; uploadImg copies it into a final local because another
     * upload can overwrite it before the earlier callback runs.
     */
    private String nativeUrl = "";

    /**
     * Null until a code lookup in getActionId succeeds; while set, the publish includes "atyId"
     * and a click on tvAction opens the activity detail.
     */
    private HotActivityInfo actionInfo;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_buriedinfo);
    }

    @Override
    public void initView() {
        // Must run first: every listener below is set on an injected field that is null before
        // injection.
        ViewUtils.inject(this);

        rlAddress.setOnClickListener(this);
        rlCode.setOnClickListener(this);
        rlAction.setOnClickListener(this);
        rlPermission.setOnClickListener(this);
        llLeftBack.setOnClickListener(this);
        tvTitle.setText("埋瓜信息");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setOnClickListener(this);
        tvRight.setText("发布");
        ivAddImage.setOnClickListener(this);
        cbIsCode.setOnCheckedChangeListener(this);
        tvAction.setOnClickListener(this);

        // Only warns: the toast fires on each change while the title has 30 or more characters,
        // but the text is neither cut nor blocked.
        etGuaName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = s.toString().length();
                if (length>=30){
                    MUtils.toast(context,"标题长度不能大于30");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same warning rule for the introduction, at 500 characters.
        etGuaIntroduction.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = s.toString().length();
                if (length>=500){
                    MUtils.toast(context, "简介长度不能大于500");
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

    @SuppressLint("NewApi")
    @Override
    public void initData(Bundle savedInstanceState) {
        mLoader = ImageLoader.getInstance();
        mOption = ImageLoderUtil.getImageOptions();

        screenWidth = MUtils.getScreenWidth(context);
        // Thumbnail side is a quarter of the screen width; for example, a 1080 px wide screen
        // gives 270 x 270 px.
        layoutParams = new LinearLayout.LayoutParams(screenWidth / 4, screenWidth / 4);
        // setMarginEnd exists only from API 17, which is why the method carries
        // @SuppressLint("NewApi").
        layoutParams.setMarginEnd(10);
        ivAddImage.setLayoutParams(layoutParams);

        // These stored values are read once; the coordinates sent on publish stay the same even if
        // another address is chosen later.
        latLng = UserLoginInfoShared.getLatLng(context);
        address = UserLoginInfoShared.getAddress(context);

        // Latitude (index 1) is labelled N and longitude (index 0) E; for example, 116.5 becomes
        // "116°30′0″".
        String n = duFenMiao("" + latLng[1]);
        String e = duFenMiao("" + latLng[0]);
        tvLongLat.setText("N" + " " + n + " , " + "E" + " " + e);

        tvAddress.setText(address);
        // Shows the user's current points as stored in the saved user info.
        tvCurIntegral.setText(UserLoginInfoShared.getUserInfo(context).point);



    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on first start and again on each return to this screen, so an address chosen
        // elsewhere appears here.
        if (!TextUtils.isEmpty(selectAddress)) {
            tvAddress.setText(selectAddress);
            selectAddress = "";
        }
    }

    /**
     * 将十进制度数转换为度分秒格式
     */
    public String duFenMiao(String str) {
        // Truncates with Math.floor at each step, so seconds are cut rather than rounded; for -1.5
        // it gives "-2°30′0″". An empty or unparseable string returns "".
        StringBuffer sbLat = new StringBuffer();

        if (!TextUtils.isEmpty(str)) {
            try {
                float dy = Float.parseFloat(str);
                int du = (int) Math.floor(dy);
                sbLat.append(du + "°");
                float fenMiao = (dy - du) * 60;
                int fen = (int) Math.floor(fenMiao);
                sbLat.append(fen + "′");
                int miao = (int) Math.floor((fenMiao - fen) * 60);
                sbLat.append(miao + "″");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sbLat.toString();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
        case R.id.ll_title_left:
            finish();
            break;
        // 地址
        case R.id.rl_buriedinfo_address:
            // Request 1110: the "addr" extra of the result replaces the address text in
            // onActivityResult.
            Intent intent = new Intent(context, AddressInfoActivity.class);
            startActivityForResult(intent, 1110);

            break;
        // 添加图片
        case R.id.iv_buriedinfo_add_image:

            // The chosen pictures come back in onActivityResult under TakePhotoUtil.REQUEST_PICK
            // or REQUEST_CAMERA.
            TakePhotoUtil.showDialogMutil(context);

            break;
        // 活动关联编码
        case R.id.rl_buriedinfo_action:

            // The code typed in the dialog is looked up on the server; an empty entry is ignored.
            ChosePicDialog.showRadioAcionDialog(context, new ChosePicDialog.DialogItemClickListener() {

                @Override
                public void confirm(String result) {
                    if (!TextUtils.isEmpty(result)) {
                        getActionId(result);
                    }
                }
            });

            break;
        case R.id.tv_buriedinfo_action_guanlian:
                // Does nothing until a code lookup has filled actionInfo; the publisher is passed
                // as "userId" and the activity id as "atyId".
                if(actionInfo!=null){
                    Bundle bundle = new Bundle();
                    bundle.putString("userId",actionInfo.getPublisher());
                    bundle.putString("atyId",actionInfo.getId());
                    MUtils.startActivity(context,ActivityDetailActivity.class,bundle);
                }
            break;
        // 可见范围设置
        case R.id.rl_buriedinfo_permission:
            // Request 1112 with "from" = 2; the returned "isPrivate" extra sets the static flag.
            Intent intent2 = new Intent(context, PermissionSettingActivity.class);
            intent2.putExtra("from",2);
            startActivityForResult(intent2, 1112);
            break;
        // 发布
        case R.id.tv_title_right:
            // Publishing starts only when the confirm button is pressed; cancel does nothing.
            ChosePicDialog.showRemindDialog(context, 2, "确认发布？", new ChosePicDialog.DialogClickListener() {

                @Override
                public void confirm() {
                    savaData();
                }

                @Override
                public void cancel() {

                }
            });

            break;

        default:
            break;
        }

    }

    /**
     * 发布
     */
    public void savaData() {
        // Each check shows a toast and returns before any request, in this order: points, title,
        // introduction, address, then at least one uploaded picture.
        String strPoint = etIntegral.getText().toString();
        if (TextUtils.isEmpty(strPoint)) {
            MUtils.toast(context, "积分不能为空");
            return;
        }
        // The field takes at most 9 digits (the layout's maxLength), so parseInt fits an int.
        int point = Integer.parseInt(strPoint);
        // Rejects zero and negative values after parsing.
        if (point <= 0) {
            MUtils.toast(context, "积分不能为0");
            return;
        }


        String title = etGuaName.getText().toString();
        if (TextUtils.isEmpty(title)) {
            MUtils.toast(context, "瓜的名称不能为空");
            return;
        }

        String detail = etGuaIntroduction.getText().toString();
        if (TextUtils.isEmpty(detail)) {
            MUtils.toast(context, "瓜的简介不能为空");
            return;
        }

        String addr = tvAddress.getText().toString();
        if (TextUtils.isEmpty(addr)) {
            MUtils.toast(context, "当前位置不能为空");
            return;
        }

        String id = UserLoginInfoShared.getUserInfo(context).Id;
        // Stays 0 when the stored user id is empty or not numeric; the parse error is only
        // printed.
        int publisher = 0;
        if (!TextUtils.isEmpty(id)) {
            try {
                publisher = Integer.parseInt(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String waPeople = etPeople.getText().toString();
        // Defaults to 1 when the people field is empty; the field is read even while hidden, so
        // any text left there is still sent.
        int waNum = 1;
        if (!TextUtils.isEmpty(waPeople)) {
            waNum = Integer.parseInt(waPeople);
        }

        String mtype = UserLoginInfoShared.getUserInfo(context).type;
        if (TextUtils.isEmpty(mtype)) {
            // A missing user type is sent as "0".
            mtype = "0";
        }

        // Counts only server paths in listPic, so pictures whose upload failed or has not finished
        // do not satisfy this check.
        if (listPic!=null&&listPic.size()<=0) {
            MUtils.toast(context,"请选择图片");
            return;
        }

        Gson gson = new Gson();
        // "pices" carries the list as a JSON array string nested inside the outer JSON; for
        // example, one path p is sent as the string ["p"].
        String json = gson.toJson(listPic);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("title", title);
        params.put("detail", detail);
        params.put("publisher", publisher);
        params.put("virtual", isVirtual);
        params.put("private", isPrivate);// 私有瓜
        params.put("type", mtype);
        params.put("city", UserLoginInfoShared.getCity(context));// 城市
        params.put("pices", json); // 图片
        params.put("addr", addr);
        // Coordinates are sent as strings built by concatenation with "".
        params.put("dx", latLng[0] + "");
        params.put("dy", latLng[1] + "");
        params.put("waNum", waNum);

        if (actionInfo != null) {
            // Links the gua to the activity found by the last successful code lookup.
            params.put("atyId", actionInfo.id);//发布到活动
        }
        params.put("point", point);
        publishData(params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requests 1112 and 1110 return early; REQUEST_PICK adds its pictures and then falls
        // through to the shared bitmap handling below, as REQUEST_CAMERA does; any other code
        // returns.
        super.onActivityResult(requestCode, resultCode, data);
        int picWidth;
        switch (requestCode) {
        case 1112:
            if (data!=null){
                // A result without the "isPrivate" extra sets the flag to false.
                isPrivate = data.getBooleanExtra("isPrivate",false);
            }
            return;
        case 1110:
            if (data != null) {
                String addr = data.getStringExtra("addr");
                tvAddress.setText(addr);
            }
            return;
        case TakePhotoUtil.REQUEST_PICK:
            if (data!=null){
                // The multi-photo chooser returns its paths under this extra key.
                ArrayList<String> images = data.getStringArrayListExtra("com.ns.mutiphotochoser.extra.PHOTO_PATHS");

                if (images!=null&&images.size()>0){
                    for (int i=0;i< images.size();i++){
                        ImageView ivTalk = new ImageView(context);
                        ivTalk.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ivTalk.setLayoutParams(layoutParams);
                        // Inserting at index 0 makes the new thumbnail the first child, which
                        // uploadImg relies on when it tags getChildAt(0), so insertion must come
                        // right before the upload call.
                        llAddImage.addView(ivTalk, 0);

                        // The picture is loaded and compressed by ImageUtils and saved again; that
                        // saved copy is uploaded, not the original file.
                        Bitmap bitmap = ImageUtils.getimage(images.get(i));
                        String saveImage = ImageUtils.saveImage(bitmap);
                        ivTalk.setOnClickListener(new MyClickListener());
                        ivTalk.setImageBitmap(bitmap);

                        uploadImg(2, saveImage, null);
                    }
                }

            }
            break;
        case TakePhotoUtil.REQUEST_CAMERA:
            break;
        default:
            return;
        }
        // Target width is the screen width minus 20 dp, split four ways; for example, 1080 px at
        // density 3 gives (1080 - 60) / 4 = 255 px.
        picWidth = (DensityUtil.getWidthInPx(context) - DensityUtil.dip2px(context, 20))/4;
        // A null bitmap means TakePhotoUtil produced nothing for this result, so no thumbnail is
        // added.
        Bitmap bm = TakePhotoUtil.dealActivityResult(context, requestCode, resultCode, data, false, picWidth);
        if (bm != null) {
            ImageView ivTalk = new ImageView(context);
            ivTalk.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ivTalk.setLayoutParams(layoutParams);
            llAddImage.addView(ivTalk, 0);

            // The compressed bitmap is both displayed and uploaded.
            Bitmap bitmap = ImageUtils.comp(bm);
            ivTalk.setImageBitmap(bitmap);
            ivTalk.setOnClickListener(new MyClickListener());
            // 上传图片
            uploadImg(1, null, bitmap);
        }
    }

    /**
     * 发布网络请求
     * @param params
     */
    public void publishData(Map<String, Object> params) {
        // The whole parameter map becomes one JSON string under "value", sent next to "baseKey" =
        // "gua".
        Gson gson = new Gson();
        String json = gson.toJson(params);
        HttpParams param = new HttpParams();
        param.putParams("baseKey", "gua");
        param.putParams("value", json);
        request.doQuestByPostMethod(Constants.WAGUA_PUBLISH_MAIGUA, param, new HttpCallBackListener() {

            @Override
            public void requestSuccess(String data) {
                LogUtils.e("data -- >  " + data);

                try {
                    Bundle bundle = new Bundle();
                    JSONObject obj = new JSONObject(data);
                    // Every key in the response is optional; only those present are passed on to
                    // the success screen.
                    if (obj.has("serialNum")) {
                        String serialNum = obj.getString("serialNum");
                        bundle.putString("serialNum", serialNum);
                    }
                    if (obj.has("guaId")) {
                        String guaId = obj.getString("guaId");
                        bundle.putString("guaId", guaId);
                    }
                    if (obj.has("authCode")) {
                        String authCode = obj.getString("authCode");
                        bundle.putString("authCode", authCode);
                        LogUtils.e("authCode -- > " + authCode);
                    }

                    String uid = "";
                    if (!TextUtils.isEmpty(UserLoginInfoShared.getUserInfo(context).Id)) {
                        uid = UserLoginInfoShared.getUserInfo(context).Id;
                    } else {
                        uid = UserLoginInfoShared.getUserInfo(context).Id;
                    }
                    bundle.putString("uid", uid);
                    MUtils.startActivity(context, BuriedSuccessActivity.class, bundle);
                    // The activity finishes, but the rest of this callback still runs, so the
                    // database save below goes ahead.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.e("e.tostring --> " + e.toString());
                }

                // The record holds the current time in milliseconds, the local paths as JSON, the
                // current date string and the title; it is saved even if the response above failed
                // to parse.
                Gson gson = new Gson();
                String picJson = gson.toJson(nativePicList);
                SavaPictruesInfo pictureInfo = new SavaPictruesInfo(System.currentTimeMillis(), picJson, DateUtil.getCurrDateTime(), etGuaName.getText().toString());
                try {
                    DbUtils db = DbUtils.create(context);
                    db.save(pictureInfo);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                // Cleared after saving so the stored paths are not counted again by this instance.
                if (nativePicList!=null&&nativePicList.size()>0){
                    nativePicList.clear();
                }

            }
            @Override
            public void requestFailed(String errorNo, String errorMsg) {
                LogUtils.e(errorNo + " : " + errorMsg);

                // Only error "101" is shown to the user; other failures are only logged.
                if ("101".equals(errorNo)) {
                    MUtils.toast(context, errorMsg);
                }
            }
        });

    }

    /**
     * 通过code查询活动
     * @param code
     */
    public void getActionId(String code) {
        // The code is appended straight to the endpoint path.
        String url = Constants.WAGUA_GET_ACTION_ATYID + code;
        request.doQuestByGetMethod(url, new HttpCallBackListener() {

            @Override
            public void requestSuccess(String data) {
                LogUtils.e("data --> " + data);
                try {
                    JSONObject obj = new JSONObject(data);
                    if (obj.has("aty")) {
                        Gson gson = new Gson();
                        // Replaces any earlier activity; a response without "aty" keeps the
                        // previous actionInfo and only shows a toast.
                        actionInfo = gson.fromJson(obj.getJSONObject("aty").toString(), HotActivityInfo.class);
                        tvAction.setText("活动 ： " + actionInfo.titile);

                    } else {
                        MUtils.toast(context, "找不到code此活动");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestFailed(String errorNo, String errorMsg) {
                // Error "100" is silent; any other error message is shown.
                if (!"100".equals(errorNo)) {
                    MUtils.toast(context, errorMsg);
                }
            }
        });
    }

    /**
     * 网络上传图片
     * 
     * @param type
     *            type==1 是拍照获取的图片
     */
    public void uploadImg(int type, String path, Bitmap bm) {
        // The loading dialog is dismissed in both the success and the failure callback.
        MUtils.showLoadDialog(context,R.string.upload_str);
        RequestParams params = new RequestParams();

        // Type 1 writes the bitmap to a file through TakePhotoUtil.bitmapToFileName; any other
        // type uploads the given path.
        if (type == 1) {
            params.addBodyParameter("file", new File(TakePhotoUtil.bitmapToFileName(bm)));
            nativeUrl="file://"+TakePhotoUtil.bitmapToFileName(bm);

        } else {
            params.addBodyParameter("file", new File(path));
            nativeUrl="file://"+path;

        }
        // Tags the thumbnail just inserted at index 0 with its local URL; the delete dialog uses
        // this tag to find its entries.
        llAddImage.getChildAt(0).setTag(nativeUrl);

        nativePicList.add(nativeUrl);
        // PICTURENUM holds the picture slots left; for example, with three pictures it becomes
        // MAXNUM - 3, and the add button hides once the count reaches MAXNUM.
        Constants.PICTURENUM = Constants.MAXNUM-nativePicList.size();

        if (nativePicList!=null&&nativePicList.size()>=Constants.MAXNUM){
            ivAddImage.setVisibility(View.GONE);
        }else {
            ivAddImage.setVisibility(View.VISIBLE);
        }

        // 本次上传对应的本地地址，避免多张图片同时上传时被覆盖
        final String uploadUrl = nativeUrl;

        // A timeout of 5 * 60000 ms, that is five minutes; the calls below turn off caching with a
        // zero expiry and zero cache size.
        HttpUtils httpUtils = new HttpUtils(5 * 60000);
        // 设置当前请求的缓存时间
        httpUtils.configCurrentHttpCacheExpiry(0 * 1000);
        httpUtils.configDefaultHttpCacheExpiry(0 * 1000);
        httpUtils.configHttpCacheSize(0);
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.WAGUA_UPLOAD_PICTHUMB, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                String json = responseInfo.result;
                LogUtils.e("responseInfo-->  " + json);

                try {
                    JSONObject obj = new JSONObject(json);
                    String imageUrl = obj.getString("fullPath");
                    // Server paths are added in the order uploads finish, which can differ from
                    // the order of the thumbnails.
                    listPic.add(imageUrl);

                    picMap.put(uploadUrl,imageUrl);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MUtils.dismissProgressDialog();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                MUtils.toast(context, "图片上传失败");
                // Mapping the local URL to itself marks the picture as not uploaded; the delete
                // dialog then leaves listPic unchanged.
                picMap.put(uploadUrl,uploadUrl);

                LogUtils.e(error + " : " + msg);
                MUtils.dismissProgressDialog();

            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked means virtual: the people field and its label show only in this state.
        if (isChecked) {
            etPeople.setVisibility(View.VISIBLE);
            tvPeople.setVisibility(View.VISIBLE);
            isVirtual = true;
        } else {
            etPeople.setVisibility(View.GONE);
            tvPeople.setVisibility(View.GONE);
            isVirtual = false;
        }
    }

    /**
     * Attached to each thumbnail: after confirmation it removes the picture from listPic (if
     * uploaded), from nativePicList and from the layout.
     */
    class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            ChosePicDialog.showRemindDialog(context, 2, "是否删除选中照片？", new ChosePicDialog.DialogClickListener() {

                @Override
                public void confirm() {
                    String tag = (String) v.getTag();

                    // Null while the upload is still running, because picMap gets an entry only
                    // when a callback fires.
                    String uploadedUrl = picMap.get(tag);
                    // 仅上传成功的图片（网络地址与本地地址不同）才在 listPic 中
                    if (!TextUtils.isEmpty(uploadedUrl)&&!uploadedUrl.equals(tag)){
                    int size = listPic.size();
                    if (size>0){
                    int num = 0;
                    // Keeps the last matching index, so with duplicate server paths the later one
                    // is removed.
                    for (int i = 0;i< listPic.size();i++){
                        if (uploadedUrl.equals(listPic.get(i))){
                            num = i;
                        }
                    }
                        listPic.remove(num);
                    }
                }

                int size = nativePicList.size();
                if (size>0){
                    int num = 0;
                    // Finds the local path the same way, again keeping the last match.
                    for (int i = 0;i<size;i++){
                        if (!TextUtils.isEmpty(tag)&&tag.equals(nativePicList.get(i))){
                            num = i;
                        }
                    }
                    nativePicList.remove(num);
                    Constants.PICTURENUM = Constants.MAXNUM-nativePicList.size();
                }
                    // Removing the view frees a slot, so the add button shows again once the count
                    // is below MAXNUM.
                    llAddImage.removeView(v);
                    // Counted from nativePicList, as in uploadImg (llAddImage also holds the add button).
                    if (nativePicList.size()<Constants.MAXNUM){
                        ivAddImage.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void cancel() {
                }
            });
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // PICTURENUM is static and shared, so it is reset to the full MAXNUM when this screen is
        // destroyed, for the next screen that picks pictures.
        Constants.PICTURENUM = Constants.MAXNUM;
    }

    @Override
    protected void onPause() {
        super.onPause();
        //百度页面统计
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //百度页面统计
        StatService.onResume(this);
    }
}
