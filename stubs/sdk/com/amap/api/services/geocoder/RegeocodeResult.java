package com.amap.api.services.geocoder;

/** Stand-in for AMap search SDK's RegeocodeResult: the address found for a point. */
public class RegeocodeResult {
	private RegeocodeAddress address;

	RegeocodeResult(RegeocodeAddress address) {
		this.address = address;
	}

	public RegeocodeAddress getRegeocodeAddress() {
		return address;
	}
}
