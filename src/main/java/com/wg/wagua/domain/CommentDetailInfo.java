/*
 * A single comment with its parent gua embedded in gua as well as referenced by guaId.
 */
package com.wg.wagua.domain;

public class CommentDetailInfo {
	public String id;
	public String content;
	public HomeGuaListInfo gua;

	public String guaId;
	public String atyId;
	public String userId;
	public String type;
	public String pices;
	public String addTime;
	public String updateTime;
}
