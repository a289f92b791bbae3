package com.amap.api.services.geocoder;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

/**
 * Stand-in for AMap search SDK's GeocodeSearch (AMap's servers can't be reached here): geocoding
 * and reverse geocoding over the stand-in place table (Places). Results are posted to the main
 * thread with rCode 0 (success, as in the old SDK).
 */
public class GeocodeSearch {
	public static final String AMAP = "autonavi";

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	/** Reverse geocode: the nearest place within the radius, else the city around the point. */
	public void getFromLocationAsyn(final RegeocodeQuery query) {
		final RegeocodeResult result = new RegeocodeResult(
				new RegeocodeAddress(Places.address(query.getPoint(), query.getRadius())));
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.onRegeocodeSearched(result, 0);
			}
		});
	}

	/** Geocode: the city or place of that name (with or without 市), within the query's city if given. */
	public void getFromLocationNameAsyn(final GeocodeQuery query) {
		String name = query.getLocationName() == null ? "" : query.getLocationName().trim();
		List<GeocodeAddress> list = new ArrayList<GeocodeAddress>();
		for (Places.City c : Places.CITIES) {
			if (list.isEmpty() && Places.inCity(c, query.getCity()) && Places.sameName(c.name, name)) {
				list.add(new GeocodeAddress(c.point, c.name, Places.format(c, "")));
			}
		}
		for (Places.City c : Places.CITIES) {
			for (PoiItem p : c.places) {
				if (list.isEmpty() && Places.inCity(c, query.getCity()) && p.getTitle().equals(name)) {
					list.add(new GeocodeAddress(p.getLatLonPoint(), c.name, Places.format(c, p.getTitle())));
				}
			}
		}
		final GeocodeResult result = new GeocodeResult(list);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.onGeocodeSearched(result, 0);
			}
		});
	}

}
