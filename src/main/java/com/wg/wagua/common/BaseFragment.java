/*
 * Base for map fragments: onCreate pulls the shared HTTP client and image loader from
 * WGApplication and makes a Gson, while subclasses supply initView and initData, which this class
 * does not call itself.
 */
package com.wg.wagua.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.amap.api.maps2d.SupportMapFragment;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wg.wagua.http.HttpRequest;
import com.wg.wagua.utils.ImageLoderUtil;

public abstract class BaseFragment extends SupportMapFragment implements
		View.OnClickListener {

	private WGApplication app;
	public HttpRequest request;
	public Gson gson;
	public ImageLoader imageLoader;
	public DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = WGApplication.getInstance();
		request = app.GetReQuest();
		gson = new Gson();
		imageLoader = ImageLoader.getInstance();
		options = ImageLoderUtil.getImageOptions();
	}

	public abstract void initView();

	public abstract void initData();

	@Override
	public void onClick(View v) {

	}

	/**
	 * The context argument only seeds the Intent; the launch goes through the fragment's own
	 * startActivity.
	 */
	public void jumpActivity(Context context, Class clazz) {
		Intent i = new Intent(context, clazz);
		startActivity(i);
	}

	/**
	 * Relies on getActivity(), so call it only while the fragment is attached.
	 */
	public void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

}
