package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * Stand-in for AMap search SDK's RegeocodeQuery: a point and a search radius in metres (the
 * coordinate type is ignored: the table is in AMap coordinates).
 */
public class RegeocodeQuery {
	private LatLonPoint point;
	private float radius;

	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
		this.radius = radius;
	}

	public LatLonPoint getPoint() {
		return point;
	}

	public float getRadius() {
		return radius;
	}
}
