/*
 * A com.tencent.smtt WebView subclass that adds nothing; other code applies its settings.
 */
package framework.util;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * 腾讯 X5 内核的 WebView (设置由 BrowserActivity 完成)
 */
public class X5WebView extends WebView {

	public X5WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
