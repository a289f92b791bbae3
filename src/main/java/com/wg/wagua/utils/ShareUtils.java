package com.wg.wagua.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.Tencent;
import com.wg.wagua.activity.MainActivity;

/**
 * 分享活动（type 1）或卦子（type 2）的链接到微信、QQ、微博。
 * The link is SERVER + "activity/<id>" or "gua/<id>", the deep links the detail screens open.
 * The SDK instances are MainActivity's; they are created here when MainActivity never ran.
 */
public class ShareUtils {
	private final Context context;

	public ShareUtils(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void share(final Activity activity, int type, String id, final String title,
			final String content, final String imageUrl) {
		final String url = Constants.SERVER + (type == 1 ? "activity/" : "gua/") + id;
		String[] items = { "微信好友", "微信朋友圈", "QQ", "微博" };
		new AlertDialog.Builder(activity).setTitle("分享到")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0 || which == 1) {
							shareToWeiXin(activity, which == 1, url, title, content);
						} else if (which == 2) {
							shareToQQ(activity, url, title, content, imageUrl);
						} else {
							shareToWeibo(activity, url, title);
						}
					}
				}).show();
	}

	private void shareToWeiXin(Activity activity, boolean timeline, String url, String title,
			String content) {
		if (MainActivity.wxApi == null) {
			MainActivity.wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WEIXIN_APP_ID", true);
			MainActivity.wxApi.registerApp("YOUR_WEIXIN_APP_ID");
		}
		IWXAPI api = MainActivity.wxApi;
		if (!api.isWXAppInstalled()) {
			toast(activity, "您还没有安装微信，请先安装微信");
			return;
		}
		WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
		msg.title = title;
		msg.description = content;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// WXEntryActivity only handles share answers whose transaction is "wagua_detail".
		req.transaction = "wagua_detail";
		req.message = msg;
		req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		if (!api.sendReq(req)) {
			toast(activity, "分享失败");
		}
	}

	private void shareToQQ(Activity activity, String url, String title, String content,
			String imageUrl) {
		if (MainActivity.mTencent == null) {
			MainActivity.mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
		}
		// QQ SDK bundle keys (QQShare.SHARE_TO_QQ_*), default type 1 = link with picture.
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", content);
		params.putString("targetUrl", url);
		if (imageUrl != null) {
			params.putString("imageUrl", imageUrl);
		}
		MainActivity.mTencent.shareToQQ(activity, params, new QQShareListener(activity));
	}

	private void shareToWeibo(Activity activity, String url, String title) {
		if (MainActivity.mWeiboShareAPI == null) {
			MainActivity.mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, "YOUR_WEIBO_APP_KEY");
			MainActivity.mWeiboShareAPI.registerApp();
		}
		IWeiboShareAPI api = MainActivity.mWeiboShareAPI;
		if (!api.isWeiboAppInstalled()) {
			toast(activity, "您还没有安装微博，请先安装微博");
			return;
		}
		TextObject text = new TextObject();
		text.text = title + " " + url;
		WeiboMultiMessage msg = new WeiboMultiMessage();
		msg.textObject = text;
		SendMultiMessageToWeiboRequest req = new SendMultiMessageToWeiboRequest();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.multiMessage = msg;
		if (!api.sendRequest(activity, req)) {
			toast(activity, "分享失败");
		}
	}

	private static void toast(Activity activity, String text) {
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}
}
