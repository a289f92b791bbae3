/*
 * Flat record of a collected item; every field, counts and times included, is kept as a String.
 */
package com.wg.wagua.domain;

public class CollectInfo {
	public String point;
	public String id;
	public String publisher;
	public String detail;
	public String viewNum;
	public String pices;
	public String type;
	public String city;
	public String userNum;
	public String guaNum;
	public String uicon;
	public String unick;
	public String code;
	public String startTime;
	public String endTime;
	public String addTime;
	public String updateTime;
	public String titile;
}
