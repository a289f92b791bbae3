package com.amap.api.services.core;

/** Stand-in for AMap search SDK's PoiItem: one place of the stand-in table (see Places). */
public class PoiItem {
	private LatLonPoint point;
	private String title;
	private String snippet;
	final Places.City city;

	PoiItem(LatLonPoint point, String title, String snippet, Places.City city) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
		this.city = city;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
