/*
 * Holds one process-wide Apache HttpClient backed by a pooled connection manager, so requests on
 * several threads can share connections.
 */
package com.wg.wagua.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * 全局共用的 HttpClient，连接池可供多个请求同时使用。
 */
public class WGHttpClient {

	private static HttpClient client;

	/**
	 * Synchronized lazy creation ensures only one client and pool are ever built. The pool allows
	 * 20 open connections in total and 10 to any single host route.
	 */
	public static synchronized HttpClient getInstance() {
		if (client == null) {
			PoolingClientConnectionManager manager = new PoolingClientConnectionManager();
			manager.setMaxTotal(20);
			manager.setDefaultMaxPerRoute(10);
			client = new DefaultHttpClient(manager);
		}
		return client;
	}
}
