/*
 * A notice text addressed to a userId, with add and update times.
 */
package com.wg.wagua.domain;

public class MessageInfo {
	public String id;
	public String userId;
	public String notice;
	public String addTime;
	public String updateTime;
}
