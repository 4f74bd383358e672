/*
 * Callback that hands two strings back to the caller.
 */
package framework.util;

public interface ICallBackStr_str {
    public void OnCallBack(String edit, String str);
}
