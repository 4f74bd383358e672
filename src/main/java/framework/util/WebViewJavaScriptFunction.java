package framework.util;

/**
 * Lets native code respond when page JavaScript calls in, identified by a tag.
 */
public interface WebViewJavaScriptFunction {

	/**
	 * 当html中有js要调用本地的方法的时候，就会调到该方法，这样可以在本地响应这个事件
	 */
	void onJsFunctionCalled(String tag);

}
