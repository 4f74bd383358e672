/*
 * Callback receiving the index of the item the user chose.
 */
package framework.util;

/**
 * 选择回调: the index of the chosen item.
 */
public interface IChoiceCallBack {
	public void OnCallBack(int which);
}
