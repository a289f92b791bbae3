package com.amap.api.services.geocoder;

import java.util.List;

/** Stand-in for AMap search SDK's GeocodeResult: the matches of a geocode search (empty if none). */
public class GeocodeResult {
	private List<GeocodeAddress> addresses;

	GeocodeResult(List<GeocodeAddress> addresses) {
		this.addresses = addresses;
	}

	public List<GeocodeAddress> getGeocodeAddressList() {
		return addresses;
	}
}
