/*
 * User profile; counts such as pubGuaNum and point are held as Strings, while sex and hasFouce are
 * booleans.
 */
package com.wg.wagua.domain;

public class UserInfo {

	public String Id;
	public String icon;
	public String keepAtyNum;
	public String keepGuaNum;
	public String nick;
	public String phone;
	public String point;
	public String pubAtyNum;
	public String pubGuaNum;
	public boolean sex;
	public String type;
	public String waGuaNum;
	public String AddTime;
	public String UpdateTime;
	public String sign;
	public boolean hasFouce;
}
