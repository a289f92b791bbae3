/*
 * Holds the server base address and the REST endpoint URLs built from it, plus picture-count
 * limits. Every endpoint is SERVER plus a fixed path.
 */
package com.wg.wagua.utils;

/**
 * 服务器地址与常量。服务器地址取系统属性 wagua.server（默认本机）。
 */
public class Constants {

	/** 服务器根地址，以 "/" 结尾 */
	public static final String SERVER = base(System.getProperty("wagua.server", "http://localhost:8080/"));

	private static String base(String url) {
		return url.endsWith("/") ? url : url + "/";
	}

	/** 每次发布最多的图片数 */
	public static final int MAXNUM = 4;
	/** 还可以选择的图片数 */
	public static int PICTURENUM = MAXNUM;

	// 账号
	public static final String WAGUA_LOGIN_CODE = SERVER + "user/registerCode/";
	/**
	 * Paths ending in "/" are prefixes that take a further segment appended directly. Paths
	 * without one are complete URLs. All of these static fields are initialised in textual order,
	 * so they must stay below SERVER or they would read it as null.
	 */
	public static final String WAGUA_LOGIN2_CODE = SERVER + "user/loginCode/";
	public static final String WAGUA_REGISTER = SERVER + "user/register";
	public static final String WAGUA_GETUI = SERVER + "user/getui/";
	public static final String WAGUA_USER_INFO = SERVER + "user/info/";
	public static final String WAGUA_USER_UPDATA = SERVER + "user/update";
	public static final String WAGUA_UPLOAD_PICTHUMB = SERVER + "upload/picThumb";
	public static final String WAGUA_UPLOAD_PICTHUMBFANG = SERVER + "upload/picThumbFang";
	// 瓜
	public static final String WAGUA_HOME_LIST = SERVER + "gua/list/";
	public static final String WAGUA_EVERYBODY_LIST = SERVER + "gua/everybody/";
	public static final String WAGUA_SOUSHU_GUA = SERVER + "gua/search/";
	public static final String WAGUA_MAIGUA_LIST = SERVER + "gua/buried/";
	public static final String WAGUA_WAGUA_LIST = SERVER + "gua/dug/";
	public static final String WAGUA_PUBLISH_MAIGUA = SERVER + "gua/publish";
	public static final String WAGUA_OFFLINE = SERVER + "gua/offline/";
	public static final String WAGUA_UP = SERVER + "gua/up/";
	public static final String WGUA_DOWN = SERVER + "gua/down/";
	public static final String WAGUA_MEMBER = SERVER + "gua/member/";
	// 评论
	public static final String WAGUA_COMMENT_REPLY = SERVER + "reply/add";
	public static final String WAGUA_COMMENT_REPLY_LIST = SERVER + "reply/gua/";
	public static final String WAGUA_ACTION_COMMENT_LIST = SERVER + "reply/aty/";
	public static final String WAGUA_COMMENT_DETAIL = SERVER + "reply/detail/";
	public static final String WAGUA_COMFIRM = SERVER + "reply/confirm/";
	// 收藏、关注、消息
	public static final String WAGUA_COMMENT_KEEP = SERVER + "keep";
	public static final String WAGUA_COMMON_KEEP_LIST = SERVER + "keep/list/";
	public static final String WAGUA_FOCUS_FRIEND = SERVER + "friend";
	public static final String WAGUA_USER_FOCUS_LIST = SERVER + "friend/list/";
	public static final String WAGUA_USER_NOTICE = SERVER + "notice/list/";
	public static final String WAGURA_COMMON_REPORT = SERVER + "common/report";
	public static final String WAGUA_COMMON_FEEDBACK = SERVER + "common/feedback";
	// 活动
	public static final String WAGUA_ACTIVITY_LIST = SERVER + "aty/list/";
	public static final String WAGUA_MY_ACTIVITY_LIST = SERVER + "aty/mine/";
	public static final String WAGUA_ACTIVITY_DETAIL = SERVER + "aty/detail/";
	public static final String WAGUA_ACTIVITY_MEMBER = SERVER + "aty/member/";
	public static final String WAGUA_ACTION_GUANLIAN_GUA = SERVER + "aty/guas/";
	public static final String WAGUA_GET_ACTION_ATYID = SERVER + "aty/code/";
	public static final String WAGUA_PUBLIC_ACTION = SERVER + "aty/publish";
}
