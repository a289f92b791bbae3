/*
 * Base for screens: onCreate fetches the shared application, HTTP client, Gson and image-loader
 * options, registers the activity with AppManager, then runs the three subclass hooks in a fixed
 * order, and onDestroy removes the activity from AppManager again.
 */
package com.wg.wagua.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wg.wagua.http.HttpRequest;
import com.wg.wagua.utils.AppManager;
import com.wg.wagua.utils.ImageLoderUtil;

public abstract class BaseActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Fixed alias of this activity, used to register with and remove from AppManager.
	 */
	public final Activity context = this;
	public WGApplication app;
	public HttpRequest request;
	public Gson gson;
	public ImageLoader imageLoader;
	public DisplayImageOptions options;
	public DisplayImageOptions iconOptions;
	public AppManager appManager;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = WGApplication.getInstance();
		request = app.GetReQuest();
		appManager = AppManager.getAppManager();
		appManager.addActivity(context);

		gson = new Gson();
		imageLoader = ImageLoader.getInstance();
		options = ImageLoderUtil.getImageOptions();
		iconOptions = ImageLoderUtil.getHeadRoundedImageOptions();
		// Hooks run in this order, so initContentView must set the layout before initView looks up
		// views; savedInstanceState is null on a first launch.
		initContentView();
		initView();
		initData(savedInstanceState);
	}

	public abstract void initContentView();

	public abstract void initView();

	public abstract void initData(Bundle savedInstanceState);

	public void onClick(View v) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// appManager is nulled right after removal, so nothing may use it once onDestroy has run.
		appManager.finishActivity(context);
		appManager = null;
	}

}
