/*
 * Shows one activity's detail screen. It takes the activity id from the last segment of a launch
 * URI path or from the "atyId" extra, then requests the detail, the first page of comments and the
 * member list, and sets up a map. The comment list and its item view share listComment, and the
 * detail response writes the publisher into that item view. Pictures chosen for a comment are
 * uploaded one by one, and their returned URLs are gathered in listCommentPics until the comment
 * is sent as JSON. Location fixes move a marker and the orientation sensor turns it, while Weibo
 * share results come back through onResponse.
 */
package com.wg.wagua.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.constant.WBConstants;
import com.wg.wagua.R;
import com.wg.wagua.adapter.ListItemObjAdapter;
import com.wg.wagua.common.BaseActivity;
import com.wg.wagua.domain.CommentAllInfo;
import com.wg.wagua.domain.CommentListInfo;
import com.wg.wagua.domain.HotActivityInfo;
import com.wg.wagua.domain.MermerInfo;
import com.wg.wagua.http.HttpCallBackListener;
import com.wg.wagua.http.HttpParams;
import com.wg.wagua.utils.Constants;
import com.wg.wagua.utils.DensityUtil;
import com.wg.wagua.utils.FileUtil;
import com.wg.wagua.utils.ImageUtils;
import com.wg.wagua.utils.MUtils;
import com.wg.wagua.utils.ShareUtils;
import com.wg.wagua.utils.TakePhotoUtil;
import com.wg.wagua.utils.UserLoginInfoShared;
import com.wg.wagua.utils.maputils.AMapUtil;
import com.wg.wagua.view.MultiDirectionSlidingDrawer;
import com.wg.wagua.view.listview.MyListView;
import com.wg.wagua.viewholder.CommentListItem;
import com.wg.wagua.viewholder.DividerLine;
import com.wg.wagua.viewholder.RecyclerOnItemClickListener;
import com.wg.wagua.viewholder.WaGuaDetailRecycleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情
 */
public class ActivityDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener, GeocodeSearch.OnGeocodeSearchListener, LocationSource, AMapLocationListener, IWeiboHandler.Response, SensorEventListener {
    @ViewInject(R.id.iv_activity_Detail_handle)
    private ImageView ivHandle;

    @ViewInject(R.id.mv_activity_Detail_map)
    private MapView mapView;//地图

    @ViewInject(R.id.tv_title_content)
    private TextView tvTitle;

    @ViewInject(R.id.tv_title_right)
    private TextView tvRight;

    @ViewInject(R.id.ll_title_left)
    private LinearLayout llLeftBack;

    @ViewInject(R.id.mylistview_action_detail_comment)
    private MyListView lvComment;

    @ViewInject(R.id.sd_activity_Detail_map)
    private MultiDirectionSlidingDrawer slidingDrawer;

    @ViewInject(R.id.et_send_comment_content)
    private EditText etContent;

    @ViewInject(R.id.iv_send_comment_send)
    private ImageView ivSend;

    @ViewInject(R.id.btn_action_detail_haskeep)
    private Button btnHaskeep;

    @ViewInject(R.id.ll_action_detail_canyuren_head)
    private LinearLayout llCanYuRenHead;

    @ViewInject(R.id.ll_action_detail_haskeep)
    private LinearLayout llHaskeep;

    @ViewInject(R.id.rl_action_detail_canyuren)
    private RelativeLayout rlCanyuRen;

    @ViewInject(R.id.rl_action_detail_guanlian)
    private RelativeLayout rl_guanlian;//关联卦子

    @ViewInject(R.id.tv_action_detail_time)
    private TextView tv_time;//时间

    @ViewInject(R.id.tv_action_detail_guazi)
    private TextView tv_guazi;

    @ViewInject(R.id.tv_action_detail_jianjie)
    private TextView tv_jianjie;

    @ViewInject(R.id.tv_action_detail_bianhao)
    private TextView tv_bianhao;

    @ViewInject(R.id.rv_activity_pictures)
    private RecyclerView recyclerView;

    @ViewInject(R.id.iv_send_comment_selector_picture)
    private ImageView ivSendPicture;

    @ViewInject(R.id.rl_comment_image)
    private RelativeLayout rlCommentImage;

    @ViewInject(R.id.iv_comment_delect_image)
    private ImageView ivDelectImage;

    @ViewInject(R.id.iv_comment_image)
    private ImageView ivCommentImage;

    @ViewInject(R.id.tv_comment_image_num)
    private TextView tvCommentImageNum;

    @ViewInject(R.id.ll_title)
    private LinearLayout ll_title;

    @ViewInject(R.id.iv_action_detail_guangfang)
    private ImageView iv_guangfang;

    @ViewInject(R.id.tv_action_detail_title)
    private TextView tvActionTitle;

    /**
     * Logged-in user id, set in initData. setData compares it with the publisher, and it must
     * parse as an integer when a comment is sent.
     */
    private String userId;

    private ShareUtils shareUtils;

    private ListItemObjAdapter<CommentListInfo> adapter;

    /**
     * Collected state as shown on the button. A click flips it at once, before the keep or delete
     * request answers, and setData resets it from the detail.
     */
    private boolean mHasKeep = false;

    /**
     * URLs returned by uploadImg for the comment being written. They are serialized to a JSON
     * array on send, then cleared on send or when the preview is removed.
     */
    private List<String> listCommentPics = new ArrayList<>();

    /**
     * Comment rows shared by adapter and commentItem. getCommentList appends to it, so a reload
     * must clear it first.
     */
    private List<CommentListInfo> listComment = new ArrayList<>();

    private LinearLayoutManager mLayoutManager;

    /**
     * Detail parsed by getData. It is null until that response parses, which is why the share and
     * linked-item clicks check it.
     */
    private HotActivityInfo hotActivityInfo;
    /**
     * Row view helper for comments. setData writes the publisher id into it and then refreshes the
     * list.
     */
    private CommentListItem commentItem;

    /**
     * Activity id kept as a string. It is parsed with Integer.parseInt for the comment requests,
     * so it must be a decimal integer.
     */
    private String atyId;

    //-------------地图-----------------
    private AMap aMap;

    /**
     * Map location callback, held only between activate and deactivate. onLocationChanged drops
     * fixes while it is null.
     */
    private LocationSource.OnLocationChangedListener mListener;
    /**
     * Built in activate and destroyed in deactivate. Its null state is what lets activate start a
     * fresh client and sensor listener again after deactivate.
     */
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private GeocodeSearch geocoderSearch;
    private Marker regeoMarker;
    /**
     * Last applied heading in whole degrees, within -180..180. The long cast in onSensorChanged
     * drops any fraction.
     */
    private long mAngle;
    /**
     * Marker that follows each good location fix and is turned by the heading.
     */
    private Marker mGPSMarker;
    boolean hasMusure = false;

    private String addressName;

    /**
     * Minimum milliseconds between heading updates. At 0 the time check in onSensorChanged lets
     * every event through unless the clock goes back.
     */
    private static final long TIME_SENSOR = 0;

    /**
     * Time of the last applied heading update. It is not advanced when a change under 3 degrees is
     * skipped.
     */
    private long lastTime;

    private Sensor mSensor;

    private SensorManager mSensorManager;
    /**
     * Comment paging. Nothing in this class changes these, so every getCommentList call asks for
     * the first ten comments.
     */
    private int page = 1;
    private int pagesize = 10;

    /**
     * Number of pictures attached to the draft comment, shown on the preview badge. It rises as
     * each upload starts, whether or not it succeeds, and is reset to 0 on send or delete.
     */
    private int num = 0;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_activity_detail);
        ViewUtils.inject(this);

    }

    @Override
    public void initView() {
        initListener();
        shareUtils = new ShareUtils(context);
        tvTitle.setText("活动详情");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("分享");
        tvRight.setOnClickListener(this);

        // The detail pictures scroll sideways in one row. setData attaches their adapter once the
        // detail arrives.
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        DividerLine dividerLine = new DividerLine(1);
        dividerLine.setSize(10);
        dividerLine.setColor(0xffdddddd);
        recyclerView.addItemDecoration(dividerLine);
        recyclerView.setLayoutManager(mLayoutManager);
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        // A restored instance may have been recreated while sharing to Weibo, so the launch intent
        // is checked for a share result.
        // The Weibo API exists only if MainActivity or a share created it (a deep link may come first).
        if (savedInstanceState != null && MainActivity.mWeiboShareAPI != null) {
            MainActivity.mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
        // TYPE_ORIENTATION gives the azimuth in values[0], which onSensorChanged uses to turn the
        // GPS marker. The listener is only registered in activate.
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        Intent intent = getIntent();
        if (intent == null) {
            MUtils.toast(context, "intent为空");
        } else {
            // A deep link carries the id as the last path segment, so a path /x/42 gives "42".
            // Without a URI the id comes from the "atyId" extra.
            Uri uridata = intent.getData();
            if (uridata != null) {
                String path = uridata.getPath();
                LogUtils.e("path --> " + path);
                if (!TextUtils.isEmpty(path)) {
                    atyId = path.substring(path.lastIndexOf("/") + 1, path.length());
                    LogUtils.e("atyId ------->  " + atyId);
                    // Both branches set things up in the same order. The adapter and commentItem
                    // must exist before getData, because its response calls setData, which writes
                    // to them.
                    userId = UserLoginInfoShared.getUserInfo(context).Id;
                    // 初始化适配器
                    adapter = new ListItemObjAdapter<CommentListInfo>(context, listComment, commentItem = new CommentListItem(context, listComment));
                    lvComment.setAdapter(adapter);
                    //获取评论列表
                    getCommentList(Integer.parseInt(atyId));
                    // 活动详情
                    getData(atyId, userId);
                    //活动成员
                    getMember();
                    // initMap also creates aMap and geocoderSearch, which setData reaches through
                    // getAddress.
                    initMap(savedInstanceState);
                }

            } else {
                // In-app launches pass the id as an extra, so getExtras must not be null on this
                // path.
                atyId = intent.getExtras().getString("atyId");
                userId = UserLoginInfoShared.getUserInfo(context).Id;
                // 初始化适配器
                adapter = new ListItemObjAdapter<CommentListInfo>(context, listComment, commentItem = new CommentListItem(context, listComment));
                lvComment.setAdapter(adapter);
                //获取评论列表
                getCommentList(Integer.parseInt(atyId));
                // 活动详情
                getData(atyId, userId);
                //活动成员
                getMember();
                initMap(savedInstanceState);
            }
        }
    }

    /**
     * All plain clicks go to onClick through this activity. The drawer listeners only swap the
     * handle image between the open and closed looks.
     */
    private void initListener() {
        ivHandle.setOnClickListener(this);
        llLeftBack.setOnClickListener(this);
        lvComment.setOnItemClickListener(this);
        ivSend.setOnClickListener(this);
        btnHaskeep.setOnClickListener(this);
        rlCanyuRen.setOnClickListener(this);
        rl_guanlian.setOnClickListener(this);
        ivSendPicture.setOnClickListener(this);
        ivDelectImage.setOnClickListener(this);
        slidingDrawer.setOnDrawerOpenListener(new MultiDirectionSlidingDrawer.OnDrawerOpenListener() {

            @Override
            public void onDrawerOpened() {
                ivHandle.setImageResource(R.drawable.title_bg);
            }
        });
        slidingDrawer.setOnDrawerCloseListener(new MultiDirectionSlidingDrawer.OnDrawerCloseListener() {

            @Override
            public void onDrawerClosed() {
                ivHandle.setImageResource(R.drawable.title_bg2);
            }
        });


    }

    /**
     * A gallery pick uploads each chosen file and then, like the camera code, asks
     * dealActivityResult for a bitmap to upload. Any other request code returns before that step.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TakePhotoUtil.REQUEST_PICK:
                // The picker returns file paths under this extra. Each is rescaled by
                // ImageUtils.getimage, saved to a new file and uploaded as type 2, and the preview
                // ends on the last one.
                ArrayList<String> images = data != null
                        ? data.getStringArrayListExtra("com.ns.mutiphotochoser.extra.PHOTO_PATHS") : null;
                if (images != null && images.size() > 0) {
                    for (int i = 0; i < images.size(); i++) {
                        String filePath = images.get(i);
                        Bitmap bitmap = ImageUtils.getimage(filePath);
                        String newFilePath = ImageUtils.saveImage(bitmap);
                        uploadImg(2, newFilePath, null);
                        ivCommentImage.setImageBitmap(bitmap);
                    }
                }
                break;
            case TakePhotoUtil.REQUEST_CAMERA:
                break;
            default:
                return;
        }
        // Target width is a quarter of the screen minus 20dp. A screen 1080 px wide at density 3
        // gives (1080 - 60) / 4 = 255 px.
        int picWidth = (DensityUtil.getWidthInPx(context) - DensityUtil.dip2px(context, 20)) / 4;
        // A non-null bitmap is compressed and uploaded as type 1, and uploadImg writes it to a
        // file itself.
        Bitmap bm = TakePhotoUtil.dealActivityResult(context, requestCode, resultCode, data, false, picWidth);
        if (bm != null) {
            bm = ImageUtils.comp(bm);
            uploadImg(1, null, bm);
            ivCommentImage.setImageBitmap(bm);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        String commentContent;
        switch (v.getId()) {
            // The button changes before the server answers. requestCollect sets the same collected
            // look again once its request succeeds.
            case R.id.btn_action_detail_haskeep:
                if (mHasKeep) {
                    mHasKeep = false;
                    btnHaskeep.setText("收藏");
                    btnHaskeep.setBackgroundResource(R.color.green02);
                    delectCollect();
                } else {
                    mHasKeep = true;
                    btnHaskeep.setText("已收藏");
                    btnHaskeep.setBackgroundResource(R.color.gray07);
                    requestCollect();
                }
                break;
            case R.id.rl_action_detail_canyuren:
                // MermerActivity gets the same "atyId" extra key that initData reads.
                Bundle Hbundle = new Bundle();
                Hbundle.putString("atyId", atyId);
                MUtils.startActivity(context, MermerActivity.class, Hbundle);
                break;
            case R.id.rl_action_detail_guanlian://关联卦子
                if (hotActivityInfo != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("atyId", hotActivityInfo.id);
                    MUtils.startActivity(context, ActivityRelevanceGua.class, bundle);
                }
                break;
            case R.id.tv_title_right://分享
                if (hotActivityInfo != null) {
                    // imageUrl is the first detail picture, or null when the detail had none.
                    shareUtils.share(this, 1, hotActivityInfo.id, hotActivityInfo.titile, hotActivityInfo.detail, imageUrl);
                }
                break;
            case R.id.iv_activity_Detail_handle:
                slidingDrawer.animateClose();
                break;
            case R.id.iv_comment_delect_image:
                // Removing the preview drops every uploaded URL and resets the badge count, so
                // nothing is attached on the next send.
                num = 0;
                rlCommentImage.setVisibility(View.GONE);
                if (listCommentPics != null && listCommentPics.size() > 0) {
                    listCommentPics.clear();
                }
                break;
            case R.id.ll_title_left:
                finish();
                break;
            case R.id.iv_send_comment_selector_picture:
                TakePhotoUtil.showDialogMutil(context);
                break;
            case R.id.iv_send_comment_send:
                // Empty text stops the send, even if pictures are attached.
                commentContent = etContent.getText().toString();
                if (TextUtils.isEmpty(commentContent)) {
                    MUtils.toast(context, "评论内容不能为空");
                    return;
                }
                // Pictures go as a JSON array string of URLs, such as ["u1","u2"], or as an empty
                // string when none were uploaded.
                String picsJson = "";
                if (listCommentPics.size() > 0) {
                    Gson gson = new Gson();
                    picsJson = gson.toJson(listCommentPics);
                }

                // Sends with guaId and type both 0. The draft text, pictures and badge are cleared
                // as soon as the request starts, without waiting for its answer.
                publishComment(0, commentContent, picsJson, Integer.parseInt(atyId), Integer.parseInt(userId), 0);
                if (listCommentPics != null && listCommentPics.size() > 0) {
                    listCommentPics.clear();
                }
                etContent.setText("");
                num = 0;
                rlCommentImage.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private String imageUrl;

    /**
     * Requests the detail with the activity id and the user id added in that order, and hands the
     * parsed "aty" object to setData. A missing "aty" object only logs, leaving hotActivityInfo as
     * it was.
     */
    public void getData(String atyId, String userId) {
        HttpParams params = new HttpParams();
        params.add(atyId);
        params.add(userId);
        request.doQuestByGetMethod(Constants.WAGUA_ACTIVITY_DETAIL, params, new HttpCallBackListener() {
            @Override
            public void requestSuccess(String data) {
                LogUtils.e("data --> " + data);
                try {
                    JSONObject object = new JSONObject(data);
                    JSONObject jsonObject = object.getJSONObject("aty");
                    hotActivityInfo = gson.fromJson(jsonObject.toString(), HotActivityInfo.class);
                    setData(hotActivityInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.e(e.toString());
                }
            }

            @Override
            public void requestFailed(String errorNo, String errorMsg) {
                LogUtils.e(errorNo + " : " + errorMsg);
            }
        });
    }

    /**
     * Fills every detail view from info. It then always reverse-geocodes the stored user location,
     * even when info is null.
     */
    public void setData(HotActivityInfo info) {
        if (info != null) {
            commentItem.publisher = info.publisher;
            adapter.notifyDataSetChanged();
            if (userId.equals(info.publisher)) {//说明是发布者 显示参与人信息 收藏隐藏
                rlCanyuRen.setVisibility(View.VISIBLE);
                llHaskeep.setVisibility(View.GONE);
            } else {
                rlCanyuRen.setVisibility(View.GONE);
                llHaskeep.setVisibility(View.VISIBLE);
            }
            tv_bianhao.setText(info.code);
            if ("1".equals(info.type)) {
                iv_guangfang.setVisibility(View.VISIBLE);
            } else {
                iv_guangfang.setVisibility(View.GONE);
            }
            tvActionTitle.setText(info.titile);
            String startTime = "";
            String endTime = "";
            // Dates keep their first ten characters, the yyyy-MM-dd part of a longer timestamp. A
            // value of ten characters or fewer shows as empty.
            if (!TextUtils.isEmpty(info.startTime) && info.startTime.length() > 10) {
                startTime = info.startTime.substring(0, 10);
            }

            if (!TextUtils.isEmpty(info.endTime) && info.endTime.length() > 10) {
                endTime = info.endTime.substring(0, 10);
            }

            tv_time.setText(startTime + " 至  " + endTime);
            tv_guazi.setText(" x" + info.point);
            tv_jianjie.setText(info.detail);

            // Syncs the toggle flag with the server so the first click flips the right way.
            mHasKeep = info.hasKeep;
            if (info.hasKeep) {
                btnHaskeep.setText("已收藏");
                btnHaskeep.setBackgroundResource(R.color.gray07);
            } else {
                btnHaskeep.setText("收藏");
                btnHaskeep.setBackgroundResource(R.color.green02);
            }
            // pices holds a JSON array of picture URLs. A parse failure is caught and leaves the
            // picture row unset.
            if (!TextUtils.isEmpty(info.pices)) {
                try {
                    Gson gson = new Gson();
                    final List<String> picLIst = gson.fromJson(info.pices, new TypeToken<List<String>>() {
                    }.getType());
                    if (picLIst != null && picLIst.size() > 0) {
                        // The first picture doubles as the share image.
                        imageUrl = picLIst.get(0);
                        WaGuaDetailRecycleAdapter adapter = new WaGuaDetailRecycleAdapter(picLIst, context);
                        recyclerView.setAdapter(adapter);
                        adapter.setOnItemClickListener(new RecyclerOnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                MUtils.toastPictrueDialog(context, picLIst, position);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Stored coordinates come as [longitude, latitude], hence the swapped indexes for
        // LatLonPoint(latitude, longitude).
        float[] latLng = UserLoginInfoShared.getLatLng(context);
        LatLonPoint latLonPoint = new LatLonPoint(latLng[1], latLng[0]);
        getAddress(latLonPoint);
    }

    /**
     * 发布评论
     */
    public void publishComment(int guaId, String content, String pices, final int atyId, int userId, int type) {
        // Shows a loading dialog that both callbacks dismiss. It then posts all fields as one JSON
        // object in "value", with baseKey "reply".
        MUtils.showLoadDialog(context, R.string.upload_str);
        Map<String, Object> params = new HashMap<>();
        params.put("guaId", guaId);
        params.put("content", content);
        params.put("pices", pices);
        params.put("atyId", atyId);
        params.put("userId", userId);
        params.put("type", type);
        Gson gson = new Gson();
        String json = gson.toJson(params);
        HttpParams param = new HttpParams();
        param.putParams("baseKey", "reply");
        param.putParams("value", json);
        request.doQuestByPostMethod(Constants.WAGUA_COMMENT_REPLY, param, new HttpCallBackListener() {
            @Override
            public void requestSuccess(String data) {
                MUtils.dismissProgressDialog();
                LogUtils.e("data comment---->  " + data);
                // Clears before reloading because getCommentList appends. Without it the list
                // would show duplicates. The list is told at once, as it must be of every change.
                if (listComment != null && listComment.size() > 0) {
                    listComment.clear();
                    adapter.notifyDataSetChanged();
                }
                getCommentList(atyId);
            }

            @Override
            public void requestFailed(String errorNo, String errorMsg) {
                LogUtils.e(errorNo + "  :  " + errorMsg);
                MUtils.dismissProgressDialog();
            }
        });
    }

    /**
     * 获取评论列表
     */
    public void getCommentList(int atyId) {
        // Asks for one page of comments by activity id, page and page size, in that order. It
        // appends the entries of "replys".list, so callers replacing the list must clear
        // listComment first. A JSON error leaves the list unchanged.
        HttpParams params = new HttpParams();
        params.add(atyId);
        params.add(page);
        params.add(pagesize);
        request.doQuestByGetMethod(Constants.WAGUA_ACTION_COMMENT_LIST, params, new HttpCallBackListener() {
            @Override
            public void requestSuccess(String data) {
                LogUtils.e("data comment -->" + data);
                try {
                    JSONObject object = new JSONObject(data);
                    JSONObject jsonObject = object.getJSONObject("replys");
                    Gson gson = new Gson();
                    CommentAllInfo info = gson.fromJson(jsonObject.toString(), CommentAllInfo.class);
                    listComment.addAll(info.list);
                    adapter.notifyDataSetChanged();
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

    /**
     * 请求收藏
     */
    public void requestCollect() {
        // Posts a keep record as JSON under baseKey "keep", with type 1 and objId set to the
        // activity id. hotActivityInfo must be loaded before this runs.
        Map<String, Object> param = new HashMap<>();
        param.put("userId", userId);
        param.put("type", 1);
        param.put("objId", hotActivityInfo.id);
        Gson gson = new Gson();
        String json = gson.toJson(param);
        HttpParams params = new HttpParams();
        params.putParams("baseKey", "keep");
        params.putParams("value", json);
        request.doQuestByPostMethod(Constants.WAGUA_COMMENT_KEEP, params, new HttpCallBackListener() {
            @Override
            public void requestSuccess(String data) {
                btnHaskeep.setText("已收藏");
                btnHaskeep.setBackgroundResource(R.color.gray07);
            }

            @Override
            public void requestFailed(String errorNo, String errorMsg) {

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * 取消收藏
     */
    public void delectCollect() {
        HttpParams params = new HttpParams();
        // Deletion names the same record through URL segments. With userId "7" and id "42" the
        // path ends in /7/1/42, where type 1 matches requestCollect.
        String url = Constants.WAGUA_COMMENT_KEEP + "/" + userId + "/" + 1 + "/" + hotActivityInfo.id;
        request.doQuestByDelectMehtod(url, params, new HttpCallBackListener() {
            @Override
            public void requestSuccess(String data) {
                LogUtils.e("data --> " + data);
            }

            @Override
            public void requestFailed(String errorNo, String errorMsg) {
                LogUtils.e(errorNo + " : " + errorMsg);
            }
        });
    }

    /**
     * 上传图片
     */

    public void uploadImg(final int type, final String path, final Bitmap bm) {
        // The counter and preview update before the upload starts, so the badge counts attempts.
        num++;
        tvCommentImageNum.setText("" + num);
        rlCommentImage.setVisibility(View.VISIBLE);
        MUtils.showLoadDialog(context, R.string.upload_str);
        RequestParams params = new RequestParams();
        if (type == 1) {
            // Type 1 means a bitmap, which TakePhotoUtil writes to a file. Any other type means an
            // existing file path.
            params.addBodyParameter("file", new File(TakePhotoUtil.bitmapToFileName(bm)));
        } else {
            params.addBodyParameter("file", new File(path));
        }
        // The argument is the xUtils connection timeout of 300000 ms, five minutes. The three
        // cache settings at 0 keep responses out of the HTTP cache.
        HttpUtils httpUtils = new HttpUtils(300000);
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.configDefaultHttpCacheExpiry(0);
        httpUtils.configHttpCacheSize(0);

        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.WAGUA_UPLOAD_PICTHUMB, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                //删除照片
                FileUtil.delectImage(context, type, path, bm);
                // Both callbacks delete the local copy. On success the server's "fullPath" joins
                // listCommentPics, while a missing key drops only this picture and num still
                // counts it.
                String json = responseInfo.result;
                LogUtils.e("responseInfo-->  " + json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String imageUrl = jsonObject.getString("fullPath");
                    listCommentPics.add(imageUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MUtils.dismissProgressDialog();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                MUtils.toast(context, "图片上传失败");
                FileUtil.delectImage(context, type, path, bm);
                LogUtils.e(error + " : " + msg);
                MUtils.dismissProgressDialog();
            }
        });
    }

    /**
     * 获取活动成员
     */
    public void getMember() {
        // The id is appended directly to WAGUA_ACTIVITY_MEMBER, with no separator added here.
        String url = Constants.WAGUA_ACTIVITY_MEMBER + atyId;
        request.doQuestByGetMethod(url, new HttpCallBackListener() {
            @Override
            public void requestSuccess(String data) {
                LogUtils.e("data---------> " + data);
                try {
                    JSONObject obj = new JSONObject(data);
                    if (obj.has("members")) {
                        Gson gson = new Gson();
                        JSONArray jsonArray = obj.getJSONArray("members");

                        List<MermerInfo> list = gson.fromJson(jsonArray.toString(), new TypeToken<List<MermerInfo>>() {
                        }.getType());
                        if (list != null) {
                            // Shows at most five avatars, so 8 members give 5, 3 give 3 and none
                            // gives 0. Each call appends to llCanYuRenHead without clearing it.
                            int size = 0;
                            if (list.size() > 5) {
                                size = 5;
                            } else if (list.size() > 0 && list.size() <= 5) {
                                size = list.size();
                            }
                            if (size > 0) {
                                for (int i = 0; i < size; i++) {
                                    MermerInfo info = list.get(i);
                                    ImageView iv = new ImageView(context);
                                    // 30 by 30 in LayoutParams is pixels, not dp.
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(30, 30);
                                    iv.setLayoutParams(params);
                                    imageLoader.displayImage(info.uicon, iv, iconOptions);
                                    llCanYuRenHead.addView(iv);
                                }
                            }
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

    //------------------地图--------------------------

    public void initMap(Bundle savedInstanceState) {
        // MapView must receive onCreate with the saved state before init calls getMap.
        mapView.onCreate(savedInstanceState);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // The red reverse-geocode marker is added only when aMap is first fetched, and
        // onRegeocodeSearched moves it.
        if (aMap == null) {
            aMap = mapView.getMap();
            regeoMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
        }
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // 自定义定位蓝点图标
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.bg_carousel));
        // 自定义精度范围的圆形边框颜色
        myLocationStyle.strokeColor(Color.BLACK);
        // 设置圆形的填充颜色
        myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
        //自定义精度范围的圆形边框宽度
        myLocationStyle.strokeWidth(1.0f);
        // 将自定义的 myLocationStyle 对象添加到地图上
        aMap.setMyLocationStyle(myLocationStyle);
        // This activity acts as the map's location source, so the map calls activate and
        // deactivate. Fixes flow through onLocationChanged to mListener.
        aMap.setLocationSource(this);
        // 设置默认定位按钮是否显示
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        // 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setMyLocationEnabled(true);
        mGPSMarker = aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory
                .fromResource(R.drawable.location_marker)).anchor(0.5f, 0.5f));
        // Reverse-geocode results come back to onRegeocodeSearched.
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
    }

    /**
     * 发起逆地理编码
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        // Starts the asynchronous lookup, then draws a green line from the stored location to the
        // given point. setData passes the stored location itself, so both ends match.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);
        float[] latLng = UserLoginInfoShared.getLatLng(context);
        aMap.addPolyline(new PolylineOptions().
                add(new LatLng(latLng[1], latLng[0]), new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude())).color(Color.GREEN));
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Map state saved here reaches mapView.onCreate through initMap after the activity is
        // recreated.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
        // The map view follows the activity lifecycle through these forwarded calls, and
        // StatService records the page visit.
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
        mapView.onPause();
        // Stopping location here destroys the client, so a later activate builds a new one.
        deactivate();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // deactivate repeats after onPause. Because it checks for a null client, the second call
        // only clears the fields.
        deactivate();
        // Releases the orientation listener that activate registered.
        mSensorManager.unregisterListener(this, mSensor);
    }


    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // rCode 0 means success, 27 and 32 map to the network and key error messages, and any
        // other code is shown after the generic error text. On success the camera zooms to level
        // 15 on the stored location, and the marker moves there.
        if (rCode == 0) {
            float[] latLng = UserLoginInfoShared.getLatLng(context);
            LatLonPoint latLonPoint = new LatLonPoint(latLng[1], latLng[0]);
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                addressName = result.getRegeocodeAddress().getFormatAddress()
                        + "附近";
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        AMapUtil.convertToLatLng(latLonPoint), 15));
                regeoMarker.setPosition(AMapUtil.convertToLatLng(latLonPoint));
            } else {
                MUtils.toast(context, R.string.no_result);
            }
        } else if (rCode == 27) {
            MUtils.toast(context, R.string.error_network);
        } else if (rCode == 32) {
            MUtils.toast(context, R.string.error_key);
        } else {
            MUtils.toast(context, getString(R.string.error_other) + rCode);
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes arrive only between activate and deactivate. Error code 0 is a good fix, and any
        // other code is logged.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                mGPSMarker.setPosition(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()));
            } else {
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // The sensor and client are set up only when no client exists. Unregistering first keeps a
        // single sensor registration across repeated activations.
        mListener = listener;
        if (mlocationClient == null) {
            mSensorManager.unregisterListener(this, mSensor);
            mSensorManager.registerListener(this,
                    mSensor, SensorManager.SENSOR_DELAY_NORMAL);
            mlocationClient = new AMapLocationClient(context);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            // 启动定位
            mlocationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // The sensor listener stays registered here, and only onDestroy removes it.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // Codes other than OK, cancel and fail show nothing.
        switch (baseResp.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                MUtils.toast(this, "分享成功");
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                MUtils.toast(this, "取消分享");
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                MUtils.toast(this, "分享失败");
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the activity is already running, the Weibo share result arrives as a new intent.
        if (MainActivity.mWeiboShareAPI != null) MainActivity.mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long curTime = System.currentTimeMillis();
        if (curTime - lastTime >= TIME_SENSOR) {
            switch (event.sensor.getType()) {
                case Sensor.TYPE_ORIENTATION:
                    // Heading is the azimuth plus the screen rotation, folded into -180..180.
                    // Azimuth 350 at rotation 90 gives 440 and then 80, while azimuth 200 at
                    // rotation 0 gives -160.
                    float x = event.values[0];
                    x += getScreenRotationOnPhone(this);
                    x %= 360.0F;
                    if (x > 180.0F)
                        x -= 360.0F;
                    else if (x < -180.0F)
                        x += 360.0F;
                    // 小于3度时不更新标记朝向
                    if (Math.abs(x - mAngle) < 3.0f) {
                        break;
                    }
                    // The long cast truncates toward zero, so 80.7 becomes 80. The marker is set
                    // to the negated heading and the map is redrawn.
                    mAngle = (long) x;
                    if (mGPSMarker != null) {
                        mGPSMarker.setRotateAngle(-mAngle);
                        aMap.invalidate();
                    }
                    // lastTime advances only after an applied update.
                    lastTime = curTime;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Maps the display rotation constant to degrees added to the azimuth. ROTATION_270 gives -90,
     * the same turn as 270 within -180..180, and a null context or unknown value gives 0.
     */
    public static int getScreenRotationOnPhone(Context context) {
        if (context != null) {
            final Display display = ((WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            switch (display.getRotation()) {
                case Surface.ROTATION_0:
                    return 0;
                case Surface.ROTATION_90:
                    return 90;
                case Surface.ROTATION_180:
                    return 180;
                case Surface.ROTATION_270:
                    return -90;
            }
        }
        return 0;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
