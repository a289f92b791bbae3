/*
 * Pairs a numeric id with an image URL given to the constructor.
 */
package com.wg.wagua.domain;

public class AlbumSelectDelectPictureInfo {
	public long id;

	public String imageUrl;

	public AlbumSelectDelectPictureInfo(long id, String imageUrl) {
		this.id = id;
		this.imageUrl = imageUrl;
	}
}
