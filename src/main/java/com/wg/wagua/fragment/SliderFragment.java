/*
 * Side drawer panel that shows the logged-in user's avatar, nickname, signature and counters, and
 * opens the matching screen when one of its rows is tapped. onCreateView binds the views by
 * annotation injection and fetches the profile if a user id is stored in preferences. onStart
 * fetches again on every later start, so the numbers refresh after the user comes back from
 * another screen. getData sends a GET through the shared HttpRequest, caches the parsed UserInfo
 * with UserLoginInfoShared and passes it to setData, which fills the views.
 */
package com.wg.wagua.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wg.wagua.R;
import com.wg.wagua.activity.ActivityActivity;
import com.wg.wagua.activity.ChangeBaseInfoActivity;
import com.wg.wagua.activity.ChangerHeadActivity;
import com.wg.wagua.activity.CreateActionActivity;
import com.wg.wagua.activity.MaiGuaListActivity;
import com.wg.wagua.activity.MyAlbumActivity;
import com.wg.wagua.activity.MyFocusActivity;
import com.wg.wagua.activity.MyWaGuaListActivity;
import com.wg.wagua.activity.SettingActivity;
import com.wg.wagua.common.WGApplication;
import com.wg.wagua.domain.UserInfo;
import com.wg.wagua.http.HttpCallBackListener;
import com.wg.wagua.http.HttpRequest;
import com.wg.wagua.utils.Constants;
import com.wg.wagua.utils.ImageLoderUtil;
import com.wg.wagua.utils.MUtils;
import com.wg.wagua.utils.SPUtil;
import com.wg.wagua.utils.UserLoginInfoShared;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 侧滑页面
 * 
 */
public class SliderFragment extends Fragment implements View.OnClickListener {
	@ViewInject(R.id.ll_sliding_main)
	private LinearLayout llMain;

	@ViewInject(R.id.ll_slide_my_wagua)
	private LinearLayout llWagua;

	@ViewInject(R.id.ll_slide_my_maigua)
	private LinearLayout llMaigua;

	@ViewInject(R.id.ll_slide_publish_action)
	private LinearLayout llAction;

	@ViewInject(R.id.ll_slide_my_album)
	private LinearLayout llAlbum;

	@ViewInject(R.id.ll_slide_my_attention)
	private LinearLayout llAttention;

	@ViewInject(R.id.ll_slide_setting)
	private LinearLayout llSetting;

	@ViewInject(R.id.iv_slide_user_icon)
	private ImageView ivIcon;
	@ViewInject(R.id.ll_slide_user_baseinfo)
	private LinearLayout llBaseinfo;

	@ViewInject(R.id.tv_slide_username)
	private TextView tvUsername;
	@ViewInject(R.id.tv_slide_create_action)
	private TextView tvCreateAction;

	@ViewInject(R.id.tv_slide_signature)
	private TextView tvSignture;

	@ViewInject(R.id.tv_home_slide_wagua_num)
	private TextView tvWaguaNum;

	@ViewInject(R.id.tv_home_slide_maigua_num)
	private TextView tvMaiguaNum;

	@ViewInject(R.id.tv_home_slide_guazhi_num)
	private TextView tvGuaZhiNum;

	@ViewInject(R.id.tv_home_slide_public_acition_num)
	private TextView tvActionNum;

	@ViewInject(R.id.iv_home_slide_wagua_point)
	private ImageView ivWaguaRedPoint;

	@ViewInject(R.id.iv_home_slide_wagua_point)
	private ImageView ivMaiguaRedPoint;

	private View view;

	private Context context;

	private WGApplication app;

	/**
	 * Set in onCreateView and cleared by the first onStart, so the start that directly follows
	 * view creation does not request the profile a second time.
	 */
	private boolean isFirst = false;

	/**
	 * Request helper from WGApplication; its callbacks arrive in AsyncTask.onPostExecute on the
	 * main thread, so setData can touch views directly.
	 */
	private HttpRequest getReQuest;
	private ImageLoader mLoader;
	private DisplayImageOptions mOption;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_slider, container, false);
		// Must run right after inflating and before initListener, since every @ViewInject field
		// stays null until injection fills it from this view.
		ViewUtils.inject(this, view);
		context = getActivity();
		app = WGApplication.getInstance();
		getReQuest = app.GetReQuest();
		mLoader = ImageLoader.getInstance();
		mOption = ImageLoderUtil.getHeadRoundedImageOptions();
		isFirst = true;
		initListener();

		// 请求服务器之前，通过sp保存的用户id查询是否登录
		if (!TextUtils.isEmpty(SPUtil.getStringContent(context,
				SPUtil.USER_ID_NAME, SPUtil.USER_ID_KEY))) {
			getData();
		}

		return view;

	}

	private void initListener() {
		llWagua.setOnClickListener(this);
		llMaigua.setOnClickListener(this);
		llAction.setOnClickListener(this);
		llAlbum.setOnClickListener(this);
		llAttention.setOnClickListener(this);
		llSetting.setOnClickListener(this);
		tvCreateAction.setOnClickListener(this);

		ivIcon.setOnClickListener(this);
		llBaseinfo.setOnClickListener(this);
		// Setting a listener makes the root layout clickable, so taps on its empty area are
		// consumed; onClick has no case for its id and falls to default.
		llMain.setOnClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// A fragment's onCreateView runs before its onStart, so the first pass only clears the
		// flag; a later start, such as returning from a screen opened in onClick, reloads the
		// profile if a user id is still stored.
		if (isFirst) {
			isFirst = false;
		} else {
			// 通过sp保存的用户id查询是否登录
			if (!TextUtils.isEmpty(SPUtil.getStringContent(context,
					SPUtil.USER_ID_NAME, SPUtil.USER_ID_KEY))) {
				getData();
			}
		}
	}

	public static interface NavigationDrawerCallbacks {
		/**
		 * Called when an item in the navigation drawer is selected.
		 */
		void onNavigationDrawerItemSelected(int position);
	}

	@Override
	public void onClick(View v) {
		Bundle bundleA;

		switch (v.getId()) {
		case R.id.tv_slide_create_action:
			MUtils.startActivity(getActivity(), CreateActionActivity.class);// 创建活动

			break;
		case R.id.iv_slide_user_icon: // 头像
			MUtils.startActivity(context, ChangerHeadActivity.class);
			break;
		case R.id.ll_slide_user_baseinfo:
			MUtils.startActivity(context, ChangeBaseInfoActivity.class);
			break;
		case R.id.ll_slide_my_wagua:
			MUtils.startActivity(context, MyWaGuaListActivity.class);
			break;
		case R.id.ll_slide_my_maigua:
			MUtils.startActivity(context, MaiGuaListActivity.class);
			break;

		case R.id.ll_slide_publish_action:
			bundleA = new Bundle();
			// The opened screen receives "from" = 0 in its extras.
			bundleA.putInt("from", 0);
			MUtils.startActivity(context, ActivityActivity.class, bundleA);
			break;

		case R.id.ll_slide_my_album:
			MUtils.startActivity(context, MyAlbumActivity.class);
			break;

		case R.id.ll_slide_my_attention:
			MUtils.startActivity(context, MyFocusActivity.class);
			break;

		case R.id.ll_slide_setting:
			MUtils.startActivity(context, SettingActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * 个人用户信息
	 */
	public void getData() {

		final String userId = SPUtil.getStringContent(context,
				SPUtil.USER_ID_NAME, SPUtil.USER_ID_KEY);
		// The id fills two path segments: for a stored id "42" the URL is WAGUA_USER_INFO +
		// "42/42", so any separator before them must already end WAGUA_USER_INFO.
		String uId = userId + "/" + userId;

		String url = Constants.WAGUA_USER_INFO + uId;

		// Success hands over only the envelope's "data" string, which must be a JSON object
		// holding a "user" object.
		getReQuest.doQuestByGetMethod(url, new HttpCallBackListener() {

			@Override
			public void requestSuccess(String data) {
				try {
					// Throws JSONException when "data" is not an object or lacks "user"; the catch
					// only prints the trace, leaving the views and cached login info unchanged.
					JSONObject object = new JSONObject(data)
							.getJSONObject("user");
					Gson gson = new Gson();
					UserInfo userInfo = gson.fromJson(object.toString(),
							UserInfo.class);
					// Cached before setData, so other screens reading UserLoginInfoShared see the
					// same values the drawer shows.
					UserLoginInfoShared.setLoginInfo(context, userInfo);
					setData(userInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void requestFailed(String errorNo, String errorMsg) {
				// errorNo is the server's code or "error" for a local fault; the drawer keeps what
				// it showed before.
				LogUtils.e(errorNo + " : " + errorMsg);

			}
		});
	}

	/**
	 * Null input is ignored; an empty icon URL shows the built-in placeholder instead of loading
	 * an image.
	 */
	public void setData(UserInfo userInfo) {
		if (userInfo != null) {
			if (!TextUtils.isEmpty(userInfo.icon)) {
				mLoader.displayImage(userInfo.icon, ivIcon, mOption);
			} else {
				ivIcon.setImageResource(R.drawable.img_pic);
			}
			tvUsername.setText(userInfo.nick);

			tvSignture.setText(userInfo.sign);

			tvWaguaNum.setText(userInfo.waGuaNum);

			tvMaiguaNum.setText(userInfo.pubGuaNum);

			tvGuaZhiNum.setText(userInfo.point);

			// For pubAtyNum 3 the label reads "( 3 )".
			tvActionNum.setText("( " + userInfo.pubAtyNum + " )");

		}
	}



	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd under the same page name in onPause, so StatService can time each
		// visit to this page.
		StatService.onPageStart(getActivity(), "SliderFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(getActivity(), "SliderFragment");
	}


}
