// Stand-in for the NetEase NIM UIKit: options of a screen's tool bar.
package com.netease.nim.uikit.model;

public class ToolBarOptions {
	public int titleId;
}
