/*
 * Comment row for lists; unlike CommentDetailInfo its id, atyId, userId and type are ints, and it
 * carries the poster's uicon and unick.
 */
package com.wg.wagua.domain;

public class CommentListInfo {

	public int id;
	public String content;
	public String guaId;
	public int atyId;
	public int userId;
	public int type;
	public String pices;
	public String addTime;
	public String updateTime;
	public String uicon;
	public String unick;
}
