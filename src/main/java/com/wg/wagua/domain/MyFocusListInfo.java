/*
 * One followed user's id, nick, icon and sign, plus a sortLetters string.
 */
package com.wg.wagua.domain;

public class MyFocusListInfo {

	public String id;
	public String userId;
	public String fouceUserId;
	public String addTime;
	public String updateTime;
	public String fouceUserNick;
	public String fouceUserIcon;
	public String fouceUserSign;
	public String sortLetters;
}
