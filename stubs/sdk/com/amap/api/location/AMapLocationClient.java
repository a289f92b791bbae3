package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

/**
 * Stand-in for AMap location SDK's AMapLocationClient (a device): reports the position set in the
 * system properties wagua.lat and wagua.lng, with city and address from the search stand-in's
 * place table. Without them every fix fails (error code 12), as on a device without a position.
 * Fixes arrive on the main thread: the first right after startLocation, then every interval.
 */
public class AMapLocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private boolean started;

	private final Runnable fix = new Runnable() {
		@Override
		public void run() {
			if (!started) return;
			if (listener != null) listener.onLocationChanged(locate(option.isNeedAddress()));
			if (started && option.getInterval() > 0) handler.postDelayed(this, option.getInterval());
		}
	};

	public AMapLocationClient(Context context) {
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		if (started) return;
		started = true;
		handler.post(fix);
	}

	public void stopLocation() {
		started = false;
		handler.removeCallbacks(fix);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	/** The current fix from the settings. */
	static AMapLocation locate(boolean needAddress) {
		AMapLocation location = new AMapLocation("lbs");
		try {
			location.setLatitude(Double.parseDouble(System.getProperty("wagua.lat")));
			location.setLongitude(Double.parseDouble(System.getProperty("wagua.lng")));
		} catch (RuntimeException e) { // not set or not a number
			location.setErrorCode(12);
			location.setErrorInfo("定位失败: 未设置位置 (wagua.lat / wagua.lng)");
			return location;
		}
		location.setTime(System.currentTimeMillis());
		location.setAccuracy(30);
		String[] address = Places.address(new LatLonPoint(location.getLatitude(), location.getLongitude()), 1000);
		if (needAddress && address != null) {
			location.setCity(address[1]);
			location.setAddress(address[3]);
		}
		return location;
	}
}
