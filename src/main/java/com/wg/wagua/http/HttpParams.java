/*
 * Carries request arguments: map holds form fields for POST and DELETE bodies, list holds values
 * HttpRequest appends to a GET URL as path segments.
 */
package com.wg.wagua.http;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpParams {
	
	public Map<String, String> map = new HashMap<String, String>();
	public List<Object> list = new ArrayList<Object>();
	
	public void putParams(String key, Object value) {
		// A null value is stored as an empty string; putting an existing key replaces its earlier
		// value.
		map.put(key, valueOf(value));
	}
	
	private String valueOf(Object value) {
		return value != null ? value.toString() : "";
	}
	
	public void add(Object obj){
		this.list.add(obj);
	}

}
