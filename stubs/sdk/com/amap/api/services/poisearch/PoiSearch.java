package com.amap.api.services.poisearch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.SuggestionCity;

/**
 * Stand-in for AMap search SDK's PoiSearch (old API; AMap's servers can't be reached here): searches
 * the stand-in place table (Places). With a bound: the places within its radius (the query's city
 * is then ignored, as in AMap); without: the places of the query's city. The keyword, if any, must
 * occur in the title or address; the type list is ignored. Pages start at 0. The result is posted
 * to the main thread with rCode 0 (success, as in the old SDK).
 */
public class PoiSearch {
	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);
	}

	public static class Query {
		private String keyword;
		private String city;
		private int pageSize = 20;
		private int pageNum;

		public Query(String keyword, String type, String city) {
			this.keyword = keyword == null ? "" : keyword;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}

		/** No effect: the table has no discount or group-buy data. */
		public void setLimitDiscount(boolean limit) {
		}

		/** No effect: the table has no discount or group-buy data. */
		public void setLimitGroupbuy(boolean limit) {
		}
	}

	public static class SearchBound {
		private LatLonPoint center;
		private int radius;
		private boolean distanceSort;

		public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
			this.center = center;
			this.radius = radiusInMeters;
			this.distanceSort = isDistanceSort;
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public void searchPOIAsyn() {
		final Query q = query;
		ArrayList<PoiItem> all = new ArrayList<PoiItem>();
		List<SuggestionCity> suggestions = new ArrayList<SuggestionCity>();
		for (Places.City c : Places.CITIES) {
			int matches = 0;
			for (PoiItem p : c.places) {
				if (q.keyword.length() > 0 && !p.getTitle().contains(q.keyword) && !p.getSnippet().contains(q.keyword)) {
					continue;
				}
				matches++;
				if (bound != null ? Places.distance(bound.center, p.getLatLonPoint()) <= bound.radius
						: Places.inCity(c, q.city)) {
					all.add(p);
				}
			}
			if (matches > 0 && q.keyword.length() > 0) {
				suggestions.add(new SuggestionCity(c.name, c.cityCode, c.adCode));
			}
		}
		if (bound != null && bound.distanceSort) {
			final LatLonPoint center = bound.center;
			Collections.sort(all, new Comparator<PoiItem>() {
				@Override
				public int compare(PoiItem a, PoiItem b) {
					return Double.compare(Places.distance(center, a.getLatLonPoint()),
							Places.distance(center, b.getLatLonPoint()));
				}
			});
		}
		int size = Math.max(1, q.pageSize);
		ArrayList<PoiItem> page = new ArrayList<PoiItem>();
		for (int i = q.pageNum * size; i >= 0 && i < all.size() && i < (q.pageNum + 1) * size; i++) {
			page.add(all.get(i));
		}
		// As in AMap, suggested cities only come with a keyword search that found nothing.
		final PoiResult result = new PoiResult(q, page, all.isEmpty() ? suggestions : new ArrayList<SuggestionCity>(),
				(all.size() + size - 1) / size);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.onPoiSearched(result, 0);
			}
		});
	}
}
