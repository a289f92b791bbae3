/*
 * Gua summary for list screens; it adds a distance String not in GuaDetailInfo and lacks that
 * class's has* flags. id and status are ints, while the other counts stay Strings.
 */
package com.wg.wagua.domain;

public class HomeGuaListInfo {
	public String point;
	public int id;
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
	public String distance;
	public int status;
	public String serialNum;
	public String uicon;
	public String unick;
	public String authCode;
	public String addTime;
	public String updateTime;
	public boolean privately;
	public String atyCode;
	public boolean virtual;
}
