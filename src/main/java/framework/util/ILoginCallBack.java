/*
 * Callback run once a buyer login has succeeded, with no argument.
 */
package framework.util;

/**
 * 登录回调: runs once the buyer is logged in (DdUtil.userLogin).
 */
public interface ILoginCallBack {
	public void OnLogin();
}
