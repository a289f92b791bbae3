/*
 * Receives the outcome of an asynchronous HttpRequest call on the main thread.
 */
package com.wg.wagua.http;

public interface HttpCallBackListener {
	
	public void requestSuccess(final String data);
	
	public void requestFailed(String errorNo, String errorMsg);

}
