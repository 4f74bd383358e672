// Stand-in for the NetEase NIM SDK: result callback of a request.
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {
	void onSuccess(T result);

	void onFailed(int code);

	void onException(Throwable exception);
}
