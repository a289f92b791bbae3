package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's IUiListener: the outcome of a login, share or API call.
 */
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
