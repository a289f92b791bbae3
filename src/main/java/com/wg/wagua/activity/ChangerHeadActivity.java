/*
 * Lets the user replace their avatar in two stages. Picking a photo by camera or gallery shows it,
 * writes a copy through ImageUtils and uploads that copy; the fullPath from the upload response is
 * kept in imageUrl, and the copy is deleted. Pressing save then posts the user update with
 * imageUrl as the icon plus the cached nick, sex and sign, and on success stores the new icon in
 * the cached UserInfo and closes the screen. The path field carries the camera's output file from
 * the chooser dialog to onActivityResult, and save is refused until an upload has set imageUrl.
 */
package com.wg.wagua.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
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
import com.wg.wagua.domain.UserInfo;
import com.wg.wagua.http.HttpCallBackListener;
import com.wg.wagua.http.HttpParams;
import com.wg.wagua.utils.ChosePicDialog;
import com.wg.wagua.utils.Constants;
import com.wg.wagua.utils.FileUtil;
import com.wg.wagua.utils.ImageLoderUtil;
import com.wg.wagua.utils.ImageUtils;
import com.wg.wagua.utils.MUtils;
import com.wg.wagua.utils.UserLoginInfoShared;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置头像
 */
public class ChangerHeadActivity extends BaseActivity {

    /**
     * 拍照
     */
    private static final int CAMERA_REQUEST_CODE = 0;

    /**
     * 相册
     */
    private static final int IMAGE_REQUEST_CODE = 1;
    @ViewInject(R.id.btn_changerhead_select_image)
    private Button btnSelectImage;
    @ViewInject(R.id.btn_changerhead_save_image)
    private Button btnSavaImage;
    @ViewInject(R.id.iv_changerhead)
    private ImageView ivHead;

    /**
     * Server path of the last successful upload. It stays null until an upload succeeds, and a
     * later failed upload leaves the previous value.
     */
    private String imageUrl;
    private String currentPhotoPath;
    private DisplayImageOptions mOption;
    private ImageLoader mLoader;

    private UserInfo userInfo;

    /**
     * Written by the camera branch before the capture starts and by the gallery result, then read
     * in onActivityResult.
     */
    String path = null; // 图片全路径

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_changer_head);
        ViewUtils.inject(this);
    }

    @Override
    public void initView() {
        btnSelectImage.setOnClickListener(this);
        btnSavaImage.setOnClickListener(this);

        int width = MUtils.getScreenWidth(context);
        // Height is 1.05 times the screen width, truncated: a 1080-pixel width gives 1134.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, (int) (width * 1.05));
        ivHead.setLayoutParams(params);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mLoader = ImageLoader.getInstance();
        mOption = ImageLoderUtil.getImageOptions();
        // Shows the currently cached avatar and assumes a cached user. The same cached UserInfo is
        // then held in userInfo for savaData.
        mLoader.displayImage(UserLoginInfoShared.getUserInfo(context).icon, ivHead, mOption);
        this.userInfo = UserLoginInfoShared.getUserInfo(context);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_changerhead_select_image:
                showTakePhotoDialog();
                break;
            case R.id.btn_changerhead_save_image:
                // Save needs a finished upload: an empty imageUrl shows a prompt instead of
                // sending anything.
                if (!TextUtils.isEmpty(imageUrl)) {
                    savaData(imageUrl);
                } else {
                    MUtils.toast(context, "请选择头像");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 保存数据
     */
    public void savaData(final String imageUrl) {
        Map<String, Object> map = new HashMap<>();
        // Id goes in as the cached string, and sex as the cached boolean, so Gson writes sex as
        // true or false.
        map.put("id", UserLoginInfoShared.getUserInfo(context).Id);
        map.put("icon", imageUrl);
        map.put("nick", userInfo.nick);
        map.put("sex", userInfo.sex);
        map.put("sign", userInfo.sign);
        String json = gson.toJson(map);
        HttpParams params = new HttpParams();
        params.putParams("baseKey", "user");
        params.putParams("value", json);
        request.doQuestByPostMethod(Constants.WAGUA_USER_UPDATA, params, new HttpCallBackListener() {

            @Override
            public void requestSuccess(String data) {
                LogUtils.e("data  -> " + data);
                userInfo.icon = imageUrl; // 保存的资料也换成新头像，改基本信息时发回的是它
                UserLoginInfoShared.setLoginInfo(context, userInfo);
                // Closes only on success; on failure the screen stays open and the user can press
                // save again.
                ChangerHeadActivity.this.finish();
            }

            @Override
            public void requestFailed(String errorNo, String errorMsg) {
                LogUtils.e(errorNo + "  :  " + errorMsg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or capture does nothing, and path keeps whatever it held.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA_REQUEST_CODE:
                    mLoader.displayImage("file://" + path, ivHead, mOption);
                    // The bitmap is saved again through ImageUtils, and that new file, not the
                    // original, is the one uploaded.
                    Bitmap bitmap = ImageUtils.getimage(path);
                    String saveImage = ImageUtils.saveImage(bitmap);
                    uploadImg(saveImage);
                    break;
                case IMAGE_REQUEST_CODE:
                    // With no result data, path is not reassigned and keeps its previous value.
                    if (null != data) {
                        Uri originalUri = data.getData();
                        path = ImageUtils.getPath(originalUri, context);
                    }
                    // A null or empty path gives a failure toast and no upload.
                    if (path != null && !path.equals("")) {
                        mLoader.displayImage("file://" + path, ivHead, mOption);
                        bitmap = ImageUtils.getimage(path);
                        saveImage = ImageUtils.saveImage(bitmap);
                        uploadImg(saveImage);
                    } else {
                        MUtils.toast(context, "图片获取失败");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 选择拍照或相册的对话框
     */
    private void showTakePhotoDialog() {
        // Dialog positions follow this array: 0 launches the camera and 1 the gallery.
        String[] items = new String[]{"拍照", "从相册中选择"};
        ChosePicDialog.showListDialog(context, items, new ChosePicDialog.MyDialogItemClickPositonListener() {

            @Override
            public void confirm(int position) {
                switch (position) {
                    case 0:
                        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                        try {
                            // path is recorded before launching because onActivityResult needs it
                            // to find the capture. If the temp file cannot be made, the exception
                            // is printed and the camera is not started.
                            File f = ImageUtils.getTempImagePathFile("WaGuo/userMsg/img");
                            path = f.getAbsolutePath();
                            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
                            startActivityForResult(getImageByCamera, CAMERA_REQUEST_CODE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        // Picks from the shared images collection; the returned content Uri is
                        // turned into a file path in onActivityResult.
                        Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(i, IMAGE_REQUEST_CODE);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 上传文件
     */
    public void uploadImg(final String path) {
        // The loading dialog opened here is closed by both callbacks.
        MUtils.showLoadDialog(context, R.string.upload_str);
        RequestParams params = new RequestParams();
        params.addBodyParameter("file", new File(path));

        // Sets a timeout of 300 × 1000 ms, which is five minutes. The three calls below set cache
        // expiry and cache size to 0, so no response is served from cache.
        HttpUtils httpUtils = new HttpUtils(300 * 1000);
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.configDefaultHttpCacheExpiry(0);
        httpUtils.configHttpCacheSize(0);
        // Sends the file as a multipart body part named "file".
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.WAGUA_UPLOAD_PICTHUMBFANG, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                LogUtils.e("responseInfo-->  " + json);
                JSONObject obj;
                try {
                    obj = new JSONObject(json);
                    // A parse error leaves imageUrl as it was and tells the user. The local copy is
                    // still deleted and the dialog closed.
                    imageUrl = obj.getString("fullPath");
                } catch (JSONException e) {
                    e.printStackTrace();
                    MUtils.toast(context, "上传头像失败,请重新上传");
                }
                // 删除本地压缩图片
                FileUtil.delectImage(context, 2, path, null);
                MUtils.dismissProgressDialog();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failure leaves imageUrl as it was; the copy is deleted and the dialog closed,
                // as on success.
                MUtils.toast(context, "上传头像失败,请重新上传");
                MUtils.dismissProgressDialog();
                FileUtil.delectImage(context, 2, path, null);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event finishes the screen; repeats from a held key go to the
        // default handling. Finishing here drops any upload that has not been saved.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Baidu statistics tracking, paired with the call in onResume below.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
}
