package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo SDK's BaseResponse: the Weibo app's answer to a share.
 */
public abstract class BaseResponse {
	public int errCode;
}
