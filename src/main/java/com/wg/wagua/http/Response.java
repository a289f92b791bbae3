/*
 * Result of one blocking request: responseJson holds the body text after a 200 reply, and
 * exception holds whatever failed. The tasks in HttpRequest check exception first and read
 * responseJson only when it is null.
 */
package com.wg.wagua.http;

import org.apache.http.Header;

public class Response {
	
	private Exception exception;
	
	private String responseJson;
	private Header[] headers;
	
	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	public String getResponseJson() {
		return responseJson;
	}

	public void setResponseJson(String responseJson) {
		this.responseJson = responseJson;
	}

	public Header[] getHeaders() {
		return headers;
	}

	public void setHeaders(Header[] headers) {
		this.headers = headers;
	}

}
