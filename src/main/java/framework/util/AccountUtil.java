/*
 * Asks for the cook's login password in an input dialog. onOk runs only when the trimmed entry
 * equals DdUtil.getCookPass. An empty or wrong entry shows a tip and ends there, and cancelling
 * does nothing.
 */
package framework.util;

import android.app.Activity;
import android.widget.EditText;

/**
 * 帐号安全: 进入收款帐号等页面前核对厨师登录密码
 */
public class AccountUtil {

	public static void CheckCookPass(final Activity act, final ICallBack onOk) {
		DdUtil.showInputDlg(act, "请输入登录密码", "", new ICallBackStr() {
			@Override
			public void OnCallBack(EditText edit) {
				String pass = DdUtil.getStr(edit.getText()).trim();
				if (pass.length() == 0) {
					DdUtil.showTip(act, "请输入密码");
				} else if (pass.equals(DdUtil.getCookPass(act))) {
					if (onOk != null)
						onOk.OnCallBack();
				} else {
					DdUtil.showTip(act, "密码错误");
				}
			}
		}, new ICallBackStr() {
			@Override
			public void OnCallBack(EditText edit) {
			}
		});
	}
}
