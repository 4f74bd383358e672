/*
 * A callback for a SlideButton's new on/off state.
 */
package framework.util;

public interface OnToggleStateChangeListener {

	public void onToggleStateChange(boolean on, SlideButton v);
}
