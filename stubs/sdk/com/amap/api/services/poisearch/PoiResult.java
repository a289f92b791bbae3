package com.amap.api.services.poisearch;

import java.util.ArrayList;
import java.util.List;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

/** Stand-in for AMap search SDK's PoiResult: one page of a POI search. */
public class PoiResult {
	private PoiSearch.Query query;
	private ArrayList<PoiItem> pois;
	private List<SuggestionCity> suggestionCities;
	private int pageCount;

	PoiResult(PoiSearch.Query query, ArrayList<PoiItem> pois, List<SuggestionCity> suggestionCities, int pageCount) {
		this.query = query;
		this.pois = pois;
		this.suggestionCities = suggestionCities;
		this.pageCount = pageCount;
	}

	public PoiSearch.Query getQuery() {
		return query;
	}

	public ArrayList<PoiItem> getPois() {
		return pois;
	}

	public List<SuggestionCity> getSearchSuggestionCitys() {
		return suggestionCities;
	}

	/** Number of pages (page numbers run from 0 to getPageCount() - 1). */
	public int getPageCount() {
		return pageCount;
	}
}
