// Stand-in for the NetEase NIM SDK: the pending result of a request; the request is already done in
// process, so setCallback reports it at once (code 200 = success, else the failure code).
package com.netease.nimlib.sdk;

public class AbortableFuture<T> {
	private final T result;
	private final int code;

	public AbortableFuture(T result, int code) {
		this.result = result;
		this.code = code;
	}

	public void setCallback(RequestCallback<T> callback) {
		if (code == 200)
			callback.onSuccess(result);
		else
			callback.onFailed(code);
	}
}
