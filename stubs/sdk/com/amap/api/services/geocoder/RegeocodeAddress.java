package com.amap.api.services.geocoder;

/**
 * Stand-in for AMap search SDK's RegeocodeAddress. As in AMap, the city is "" for the
 * municipalities (北京市, 上海市 ...: only the province is set); with no match every field is ""
 * and the formatted address is null.
 */
public class RegeocodeAddress {
	private String province = "";
	private String city = "";
	private String district = "";
	private String formatAddress;

	RegeocodeAddress(String[] address) {
		if (address != null) {
			province = address[0];
			city = address[1].equals(address[0]) ? "" : address[1];
			district = address[2];
			formatAddress = address[3];
		}
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getFormatAddress() {
		return formatAddress;
	}
}
