/*
 * Links a gua, reply and user by String ids, with the user's uicon and unick.
 */
package com.wg.wagua.domain;

public class HonorInfo {
	public String id;
	public String guaId;
	public String replyId;
	public String userId;
	public String status;
	public String addTime;
	public String updateTime;

	public String uicon;
	public String unick;
}
