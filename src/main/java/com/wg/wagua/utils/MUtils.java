package com.wg.wagua.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 常用小工具：提示、跳转、加载框、看大图、屏幕宽度、软键盘。
 */
public class MUtils {
	/** 当前的加载框，以及还没结束的上传数 */
	private static ProgressDialog progressDialog;
	private static Context dialogOwner;
	private static int loadCount;

	public static void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void toast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void startActivity(Context context, Class<?> cls) {
		startActivity(context, cls, null);
	}

	/**
	 * bundle 作为 Intent 的 extras，目标页用 getIntent().getExtras() 读取。
	 */
	public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 读取 LocalDataUtil.saveTime 以同一 key 保存的时间，转成“刚刚/x分钟前/x小时前/日期”。
	 */
	public static String getFriendlyTime(Context context, String key) {
		long time = LocalDataUtil.getTime(context, key);
		if (time <= 0) {
			return "从未刷新";
		}
		long minutes = (System.currentTimeMillis() - time) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
				.format(new Date(time));
	}

	/**
	 * 显示加载框。同时有几次上传时只显示一个，全部 dismissProgressDialog 后才关闭。
	 */
	public static void showLoadDialog(Context context, int resId) {
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		if (progressDialog != null && dialogOwner == context
				&& progressDialog.isShowing()) {
			loadCount++;
			progressDialog.setMessage(context.getString(resId));
			return;
		}
		dismiss();
		try {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(context.getString(resId));
			progressDialog.setCancelable(false);
			progressDialog.show();
			dialogOwner = context;
			loadCount = 1;
		} catch (RuntimeException e) {
			// 页面已关闭时无法显示
			progressDialog = null;
			loadCount = 0;
		}
	}

	public static void dismissProgressDialog() {
		if (loadCount > 1) {
			loadCount--;
			return;
		}
		dismiss();
	}

	private static void dismiss() {
		loadCount = 0;
		if (progressDialog == null) {
			return;
		}
		try {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (RuntimeException e) {
			// 所在页面已销毁
		}
		progressDialog = null;
		dialogOwner = null;
	}

	/**
	 * 全屏显示点中的图片，点击关闭。
	 */
	public static void toastPictrueDialog(Context context, List<String> urls, int position) {
		if (urls == null || position < 0 || position >= urls.size()) {
			return;
		}
		final Dialog dialog = new Dialog(context,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(imageView);
		ImageLoader.getInstance().displayImage(urls.get(position), imageView,
				ImageLoderUtil.getImageOptions());
		dialog.show();
	}

	/** 屏幕宽度（像素） */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 在文字右侧显示图标。
	 */
	public static void setTextViewDrawable(Context context, int drawableRes, TextView textView) {
		textView.setCompoundDrawablesWithIntrinsicBounds(null, null,
				context.getResources().getDrawable(drawableRes), null);
	}

	/**
	 * "open" 弹出软键盘，"close" 收起。
	 */
	public static void KeyBoard(EditText editText, String action) {
		InputMethodManager imm = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		if ("open".equals(action)) {
			editText.requestFocus();
			imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
		} else {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}
}
