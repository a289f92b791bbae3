/*
 * Hosts the main screen: a DrawerLayout whose container holds a MainFragment tagged "main", plus a
 * SliderFragment taken from the layout as the navigation drawer. initData sets up the QQ, WeChat
 * and Weibo share objects in static fields and starts the push SDK. onPause sets isPause, and the
 * next onStart uses it to call MainFragment.onStart by hand. The slider gets the same treatment on
 * every start except the first. Activity results are passed on to the fragment found under
 * curFragmentTag.
 */
package com.wg.wagua.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.baidu.mobstat.StatService;
import com.igexin.sdk.PushManager;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.wg.wagua.R;
import com.wg.wagua.common.BaseActivity;
import com.wg.wagua.fragment.MainFragment;
import com.wg.wagua.fragment.SliderFragment;
import com.wg.wagua.utils.UserLoginInfoShared;

/**
 * 
 * 类描述：程序主界面
 *
 */
public class MainActivity extends BaseActivity {

	private DrawerLayout mDrawerLayout;
	private SliderFragment sliderFragment;

	public FragmentManager fragmentManager;
	public FragmentTransaction mFragmentTransaction;
	/**
	 * Both onStart and onActivityResult use this tag to look up the MainFragment. It only works
	 * while it equals the tag used in initView.
	 */
	public String curFragmentTag = "main";

	/**
	 * These are static so other classes can reach them. mTencent is created at most once per
	 * process because of the null check, while the WeChat and Weibo objects are rebuilt on every
	 * initData.
	 */
	public static Tencent mTencent;
	public static IWeiboShareAPI mWeiboShareAPI = null;
	public static IWXAPI wxApi;

	public boolean isPause = false;

	/**
	 * Keeps the first onStart from refreshing the slider, which has just been created.
	 */
	private boolean isFirst = true;

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_main);
	}

	@Override
	public void initView() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);// 获得drawerLayout对象

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);// 设置drawerLayout阴影

		fragmentManager = getSupportFragmentManager();

		// The tag "main" matches curFragmentTag, which is how onStart and onActivityResult find
		// this fragment again. After a recreation the restored fragment is kept.
		if (fragmentManager.findFragmentByTag("main") == null) {
			fragmentManager.beginTransaction()
					.add(R.id.container, new MainFragment(), "main").commit();
		}

		// The slider is looked up by id, not added here, so it has to be declared in
		// activity_main; otherwise sliderFragment is null when onStart reaches it.
		sliderFragment = (SliderFragment) fragmentManager
				.findFragmentById(R.id.navigation_drawer);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		if (null == mTencent) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);// 初始化qq
		}

		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		// The WeChat object is registered with the same app id it was created with.
		wxApi.registerApp("YOUR_WECHAT_APP_ID");// 微信分享

		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this,
				"YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();// 注册新浪分享

		// The application context is passed so the push SDK does not keep a reference to this
		// activity.
		PushManager.getInstance().initialize(this.getApplicationContext());
	}

	/**
	 * Only opens the start drawer; calling it while the drawer is open does nothing more.
	 */
	public void toggleOpen() {
		mDrawerLayout.openDrawer(GravityCompat.START);
	}

	@Override
	protected void onStart() {
		super.onStart();

		/* 首次进入时不主动刷新侧滑页面 */
		if (isFirst) {
			isFirst = false;
		} else {
			// Runs on every start after the first, including a return from another screen.
			sliderFragment.onStart();
		}

		/*
		 * 如果从另一个页面返回，需要主动调用onstart 保持滑动页面刷新，主动调用MainFragment中onstart()
		 */
		if (isPause) {
			isPause = false;
			// The cast assumes the fragment under curFragmentTag is a MainFragment, which holds
			// for the default "main".
			MainFragment f = (MainFragment) fragmentManager
					.findFragmentByTag(curFragmentTag);

			if (f != null) {
				f.onStart();
			}
		}

		// Each time this activity starts, every other activity on the appManager stack is closed
		// except MainActivity and SearchActivity.
		appManager.popAllActivityExcept(MainActivity.class,
				SearchActivity.class);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is handed to MainFragment by hand, after super has run, so the fragment sees
		// every request code that reaches this activity.
		MainFragment f = (MainFragment) fragmentManager
				.findFragmentByTag(curFragmentTag);
		if (f != null) {
			f.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		// 当activity不可见时，关闭slider
		mDrawerLayout.closeDrawers();
		isPause = true;// 用于在onStart中刷新MainFragment
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onDestroy() {
		// This runs after the framework teardown, so the stored city choice lasts only as long as
		// this activity.
		super.onDestroy();

		/*
		 * 清空选择的城市
		 */
		UserLoginInfoShared.clearSelectCity(context);
	}

}
