package com.wg.wagua.utils;

import android.app.Activity;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * QQ 分享结果：提示成功、取消或失败原因。
 */
public class QQShareListener implements IUiListener {
	private final Activity activity;

	public QQShareListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(Object response) {
		toast("分享成功");
	}

	@Override
	public void onError(UiError e) {
		toast("分享失败: " + e.errorDetail);
	}

	@Override
	public void onCancel() {
		toast("分享取消");
	}

	private void toast(String text) {
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}
}
