/*
 * No-argument callback; ReboundScrollView runs it on release, PutObjectSamples after a successful
 * upload.
 */
package framework.util;

/**
 * 回调: confirmed / done, no argument.
 */
public interface ICallBack {
	public void OnCallBack();
}
