/*
 * Full gua record; beyond the list fields it carries userStatus and the flags hasDown, hasUp and
 * hasKeep. id and status are Strings here, whereas HomeGuaListInfo uses ints, so values need
 * conversion when copied across.
 */
package com.wg.wagua.domain;

public class GuaDetailInfo {
	public String id;
	public String atyId;
	public String publisher;
	public String title;
	public String addr;
	public String detail;
	public String viewNum;
	public String upNum;
	public String downNum;
	public String waNum;
	public String pices;
	public String type;
	public String location;
	public String dx;
	public String dy;
	public String city;
	public String status;
	public String atyCode;
	public String serialNum;
	public String uicon;
	public String unick;
	public String authCode;
	public String addTime;
	public String updateTime;
	public String userStatus;
	public boolean hasDown;
	public boolean hasUp;
	public boolean hasKeep;
	public boolean privately;
	public boolean virtual;
	public String point;
}
