package com.amap.api.services.core;

/** Stand-in for AMap search SDK's SuggestionCity: a city suggested when a keyword search finds nothing. */
public class SuggestionCity {
	private String cityName;
	private String cityCode;
	private String adCode;

	public SuggestionCity(String cityName, String cityCode, String adCode) {
		this.cityName = cityName;
		this.cityCode = cityCode;
		this.adCode = adCode;
	}

	public String getCityName() {
		return cityName;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getAdCode() {
		return adCode;
	}
}
