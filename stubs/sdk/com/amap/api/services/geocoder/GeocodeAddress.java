package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/** Stand-in for AMap search SDK's GeocodeAddress: one match of a geocode search. */
public class GeocodeAddress {
	private LatLonPoint point;
	private String city;
	private String formatAddress;

	GeocodeAddress(LatLonPoint point, String city, String formatAddress) {
		this.point = point;
		this.city = city;
		this.formatAddress = formatAddress;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	public String getCity() {
		return city;
	}

	public String getFormatAddress() {
		return formatAddress;
	}
}
