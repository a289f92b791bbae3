/*
 * Member of an activity, with guaNum and finishGuaNum counts as ints.
 */
package com.wg.wagua.domain;

public class MermerInfo {
	public int id;
	public String userId;
	public int atyId;
	public int guaNum;
	public int finishGuaNum;
	public String uicon;
	public String unick;
}
