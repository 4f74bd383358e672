/*
 * Single-method callback passing one string result back to its caller.
 */
package framework.util;

/**
 * 回调
 */
public interface ICallBackString {
    public void OnCallBack(String s);
}
