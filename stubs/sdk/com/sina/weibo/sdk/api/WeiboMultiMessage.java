package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's WeiboMultiMessage: the content of a Weibo share.
 */
public class WeiboMultiMessage {
	public TextObject textObject;
}
