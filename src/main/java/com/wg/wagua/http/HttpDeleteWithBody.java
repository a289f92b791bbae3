/*
 * An Apache HttpClient request that sends the DELETE method but, unlike the stock HttpDelete, can
 * carry an entity set through setEntity.
 */
package com.wg.wagua.http;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

/**
 * 可以带请求体的 DELETE 请求。
 */
public class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase {

	public HttpDeleteWithBody(String uri) {
		// URI.create throws IllegalArgumentException for a string that is not a valid URI.
		setURI(URI.create(uri));
	}

	@Override
	public String getMethod() {
		return "DELETE";
	}
}
