/*
 * Plain fields: a new fix starts with error code 0, "success" and empty city and address.
 */
package com.amap.api.location;

import android.location.Location;

/** Stand-in for AMap location SDK's AMapLocation: a fix with error code (0 = success), city and address. */
public class AMapLocation extends Location {
	private int errorCode;
	private String errorInfo = "success";
	private String city = "";
	private String address = "";

	public AMapLocation(String provider) {
		super(provider);
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
