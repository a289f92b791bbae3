/*
 * Saved picture row; WGApplication creates its table in wagua_db at startup.
 */
package com.wg.wagua.domain;

public class SavaPictruesInfo {
	public long id;

	public String imagePath;

	public String time;

	public String title;

	/**
	 * Empty constructor alongside the full one, so instances can exist before fields are set.
	 */
	public SavaPictruesInfo() {
	}

	public SavaPictruesInfo(long id, String imagePath, String time, String title) {
		this.id = id;
		this.imagePath = imagePath;
		this.time = time;
		this.title = title;
	}
}
