package com.amap.api.services.geocoder;

/** Stand-in for AMap search SDK's GeocodeQuery: a place or city name, optionally within a city ("" = all). */
public class GeocodeQuery {
	private String locationName;
	private String city;

	public GeocodeQuery(String locationName, String city) {
		this.locationName = locationName;
		this.city = city;
	}

	public String getLocationName() {
		return locationName;
	}

	public String getCity() {
		return city;
	}
}
