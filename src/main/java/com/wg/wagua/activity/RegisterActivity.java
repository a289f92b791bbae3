/*
 * Runs the sign-up form: the user picks an avatar, asks for an SMS code and submits a nickname,
 * phone, code and sex. An avatar from the camera or the gallery is shown at once and uploaded in
 * uploadImg, and the server's "fullPath" reply is kept in imageUrl. Submitting is refused until
 * imageUrl, the code and the nickname are all non-empty. getRegister then posts everything as one
 * JSON value, stores the returned userId and opens MainActivity. The get-code button is locked by
 * a countdown that the handler drives one second at a time, using the shared time field.
 */
package com.wg.wagua.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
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
import com.wg.wagua.http.HttpCallBackListener;
import com.wg.wagua.http.HttpParams;
import com.wg.wagua.utils.ChosePicDialog;
import com.wg.wagua.utils.Constants;
import com.wg.wagua.utils.FileUtil;
import com.wg.wagua.utils.ImageLoderUtil;
import com.wg.wagua.utils.ImageUtils;
import com.wg.wagua.utils.MUtils;
import com.wg.wagua.utils.SPUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页
 */
public class RegisterActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    @ViewInject(R.id.tv_title_content)
    private TextView tvTitle;// 标题头

    @ViewInject(R.id.ll_title_left)
    private LinearLayout llLeftBack; // 返回按钮

    @ViewInject(R.id.iv_register_icon)
    private ImageView ivIcon;
    
    @ViewInject(R.id.et_register_phone)
    private EditText etPhone;
    
    @ViewInject(R.id.et_register_get_code)
    private EditText etCode;
    
    @ViewInject(R.id.et_register_username)
    private EditText etUserName;
    
    @ViewInject(R.id.rg_regirster_sex)
    private RadioGroup rgSex;
    
    @ViewInject(R.id.rb_regirster_man)
    private RadioButton rbMan;
    
    @ViewInject(R.id.rb_regirster_woman)
    private RadioButton rbWoman;
    
    @ViewInject(R.id.btn_register_get_code)
    private Button btnGetCode;
    
    @ViewInject(R.id.btn_regirster_gotowagua)
    private Button btnWaGua;
    
    /**
     * Sent to the server as the sex value: 1 for the man button and 0 for the woman button. It
     * stays 1 until onCheckedChanged picks another option.
     */
    private int sex = 1;
    
    /**
     * 照相请求码
     */
    private static final int CAMERA_REQUEST_CODE = 0;
    
    /**
     * 相册请求码
     */
    private static final int IMAGE_REQUEST_CODE = 1;
    
    /**
     * Set before the camera is launched so that onActivityResult can find the file the camera
     * wrote into, because the result intent is not read for the camera case.
     */
    private String currentPhotoPath;
    
    private ImageLoader mLoader;
    
    private DisplayImageOptions mOption;
    
    /**
     * 图片url
     */
    private String imageUrl;
    
    /**
     * Seconds left on the get-code countdown; onClick sets it to 60 and each handler tick lowers
     * it by one.
     */
    private int time;
    
    /**
     * 操作UI
     */
    private Handler handler = new Handler() {
        // Message 3 is one countdown tick; every tick schedules the next by posting a runnable
        // that sends message 3 again, so the loop runs until time reaches zero.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3:
                	// With time at 60, the button shows 59 after one second and 0 after sixty
                	// seconds; the tick that then sees time == 0 restores the button.
                	if(time > 0){
                		handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                time = time - 1;
                                btnGetCode.setText("重新发送("+time+"s)");
                                btnGetCode.setClickable(false);
                                btnGetCode.setFocusable(false);
                                handler.sendEmptyMessage(3);
                            }
                        }, 1000);
                	}else{
                	    // Ends the loop: no new message is sent, and the button is made clickable
                	    // again so another code can be requested.
                	    btnGetCode.setText(R.string.register_code);
                	    btnGetCode.setClickable(true);
                        btnGetCode.setFocusable(true);
                	}
                    break;

                default:
                    break;
            }
        }
    }; 
    
    @Override
    public void initContentView() {
        setContentView(R.layout.activity_register);
    }

    @Override
    public void initView() {
        // Fills every @ViewInject field from the layout, so this must run before any listener is
        // attached to those views.
        ViewUtils.inject(this);
        llLeftBack.setOnClickListener(this);
        
        ivIcon.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);
        btnWaGua.setOnClickListener(this);
        rgSex.setOnCheckedChangeListener(this);
        
        tvTitle.setText("个人资料");
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mLoader = ImageLoader.getInstance();
        mOption = ImageLoderUtil.getHeadRoundedImageOptions();
    }

    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch(v.getId()){
        case R.id.ll_title_left:
            finish();
            break;
        case R.id.iv_register_icon:
            showTakePhotoDialog(); // 显示选择照相或是选择相册的照片设置头像
            break;
        case R.id.btn_register_get_code: // 获取验证码
        	// The counter is reset before the phone number is checked, but the countdown only
        	// starts once the number is non-empty.
        	time = 60;
        	String phone = etPhone.getText().toString();
        	if(TextUtils.isEmpty(phone)){
        		MUtils.toast(context, "电话号码不能为空");
        		return;
        	}
        	btnGetCode.setText("重新发送("+time+"s)");
        	btnGetCode.setClickable(false); // 倒计时期间不能再点
        	// Starts the countdown at the same moment as the request, so the button is locked even
        	// if the code request later fails.
        	handler.sendEmptyMessage(3); // 开始倒计时
        	getCode(phone); // 获取验证码
        	break;
        case R.id.btn_regirster_gotowagua:
        	String username = etUserName.getText().toString(); 
        	String phone1 = etPhone.getText().toString();
        	// The avatar is checked first; imageUrl is set only after a successful upload, so
        	// submitting is blocked while an upload is still running or after it failed.
        	if(TextUtils.isEmpty(imageUrl)){
                MUtils.toast(context, "头像不能为空");
                return;
            }
        	String myCode = etCode.getText().toString();
        	if(TextUtils.isEmpty(myCode)){
        		MUtils.toast(context, "验证码不能为空");
        		return;
        	}
        	if(TextUtils.isEmpty(username)){
        		MUtils.toast(context, "昵称不能为空");
        		return;
        	}
        	getRegister(imageUrl,phone1,myCode,username,sex); // 验证码由服务器核对
        	
        	break;
        }
    }
    
    /**
     * 获取验证码
     * @param phone
     */
    public void getCode(String phone){
        String url = Constants.WAGUA_LOGIN_CODE+phone;
        request.doQuestByGetMethod(url, new HttpCallBackListener() {
            
            @Override
            public void requestSuccess(String data) {
                LogUtils.e("data---> "+data); // 验证码经短信发出，不在回复里
            }
            
            @Override
            public void requestFailed(String errorNo, String errorMsg) {
                MUtils.toast(context, errorNo+" : "+errorMsg);
            }
        });
    }
    
    /**
     * 进行注册
     * @param imageUrl
     * @param phone
     * @param code
     * @param username
     * @param sex
     */
    public void getRegister(String imageUrl,String phone,String code,String username,int sex){
        // Packs the form into a map and sends it as a JSON string in the "value" field, with
        // "baseKey" set to "user", as one POST to the register endpoint.
        Map<String, Object> param = new HashMap<String,Object>();
        param.put("nick", username);
        param.put("icon", imageUrl);
        param.put("sex", sex);
        param.put("phone", phone);
        param.put("code", code);
        // Gson writes the map as one JSON object. Because sex is boxed as an Integer, it is
        // written as a number rather than a string.
        Gson gson = new Gson();
        String json = gson.toJson(param);
        HttpParams params = new HttpParams();
        params.putParams("baseKey", "user");
        params.putParams("value", json);
        request.doQuestByPostMethod(Constants.WAGUA_REGISTER, params, new HttpCallBackListener() {
            
            @Override
            public void requestSuccess(String data) {
                LogUtils.e("data --> "+data);
                
                try {
                    JSONObject obj = new JSONObject(data);
                    // getString throws when "userId" is absent, so such a reply goes to the catch
                    // block, and the screen neither saves anything nor moves on.
                    String userId = obj.getString("userId");
                    
                    // An empty userId is not saved, but the app still goes on to MainActivity.
                    if(!TextUtils.isEmpty(userId)){
                        SPUtil.saveContent(context, SPUtil.USER_ID_NAME, SPUtil.USER_ID_KEY, userId);
                    }
                    MUtils.startActivity(context, MainActivity.class);
                    finish();
                    
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
            }
            
            @Override
            public void requestFailed(String errorNo, String errorMsg) {
                LogUtils.e(errorNo+"  : "+errorMsg);
                // Only error "101" is shown to the user; every other failure code is written to
                // the log only.
                if("101".equals(errorNo)){
                    MUtils.toast(context, errorMsg); // 该帐号已经注册、验证码输入错误
                }
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick or capture is ignored, while super is still called below for
        // every result.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CAMERA_REQUEST_CODE: {// 照相
                    // The upload and the on-screen preview both use the same file that the camera
                    // wrote into.
                    uploadImg(currentPhotoPath);// 上传图片到服务器
                    String userIcon =  "file://" + currentPhotoPath ;
                    mLoader.displayImage(userIcon, ivIcon,mOption);
                    
                    break;
                }
                case IMAGE_REQUEST_CODE: { // 相册
                    String path = null;
                    if (data != null) {
                        Uri originalUri = data.getData();
                        path = ImageUtils.getPath(originalUri, this);
                    }
                    
                    // A null path covers both a missing result intent and a URI that ImageUtils
                    // could not resolve; an empty path is treated the same way.
                    if (path == null || path.equals("")) {
                        MUtils.toast(RegisterActivity.this, "图片获取失败");
                    } else {
                        
                        // 显示图片
                        String userIcon =  "file://" + path ;
                        mLoader.displayImage(userIcon, ivIcon,mOption);
                        // 上传一份副本，上传后删除的是副本而不是相册里的原图
                        uploadImg(ImageUtils.saveImage(ImageUtils.getimage(path)));// 上传图片到服务器
                    }
                    break;
                }
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Offers two choices: index 0 takes a photo and index 1 picks one from the gallery. Each
     * choice starts an activity whose result arrives in onActivityResult under its own request
     * code.
     */
    private void showTakePhotoDialog() {
        String[] items = { "拍照", "从相册中选择" };
       
        ChosePicDialog.showListDialog(context, items, new ChosePicDialog.MyDialogItemClickPositonListener() {
            
            @Override
            public void confirm(int position) {
                switch (position) {
                    case 0: {
                        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                        try {
                            File tempFile = ImageUtils.getTempImagePathFile("WaGuo/userMsg/img");
                            // The camera writes its full-size image to this temp file through
                            // EXTRA_OUTPUT, so onActivityResult reads the file rather than the
                            // intent.
                            currentPhotoPath = tempFile.getAbsolutePath();
                            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                            startActivityForResult(getImageByCamera, CAMERA_REQUEST_CODE);
                        } catch (Exception e) {
                            // If the temp file can't be created, the camera is not started and
                            // currentPhotoPath keeps its old value.
                            e.printStackTrace();
                        }

                        break;
                    }
                    
                    case 1: {
                        // Picks from the shared external image store; the chosen content URI comes
                        // back in the result intent's data.
                        Intent pickIntent = new Intent(Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(pickIntent, IMAGE_REQUEST_CODE);
                        break;
                    }
                    
                }
            }
        });

    }
    
    /**
     * 上传图片
     */
    public void uploadImg(final String path) {
        // Sends the file as the multipart field "file" while a loading dialog is shown. On success
        // the avatar URL is read from "fullPath" into imageUrl. The local file is deleted on
        // success and on failure, and the dialog is dismissed on both paths.
        MUtils.showLoadDialog(context, R.string.upload_str);
        RequestParams params = new RequestParams();
        params.addBodyParameter("file", new File(path));
        // Gives slow image uploads a timeout of 300000 ms, which is five minutes.
        HttpUtils httpUtils=new HttpUtils(300000);
        
        //禁用此次请求的cache
        httpUtils.configCurrentHttpCacheExpiry(0);
        //禁用缺省情况下的HttpCache
        httpUtils.configDefaultHttpCacheExpiry(0);
        //设置缓存大小0
        httpUtils.configHttpCacheSize(0);
          
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.WAGUA_UPLOAD_PICTHUMB,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String json = responseInfo.result;
                        LogUtils.e("responseInfo-->  "+json);
                        FileUtil.delectImage(context,2,path,null); // 删除本地的临时文件
                        try {
                            JSONObject obj = new JSONObject(json);
                            // imageUrl changes only when parsing succeeds; if a later upload
                            // fails, the earlier URL is kept and can still be submitted.
                            imageUrl = obj.getString("fullPath");
                            
                        } catch (JSONException e) {
                            e.printStackTrace();
                            MUtils.toast(context, "上传头像失败,请重新上传");
                        }
                        
                        MUtils.dismissProgressDialog();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        FileUtil.delectImage(context,2,path,null); // 删除本地的临时文件
                        MUtils.toast(context, "上传头像失败,请重新上传");
                        MUtils.dismissProgressDialog();
                    }
                });
        
    }
    
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An id that matches neither button leaves sex unchanged.
        switch(checkedId){
        case R.id.rb_regirster_man:
            sex = 1;
            break;
        case R.id.rb_regirster_woman:
            sex = 0;
            break;
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // The pause and resume calls to StatService are paired, so the statistics library can time
        // each visit to this page.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
}
