/*
 * Stores one remark text. The empty constructor leaves txt null and id 0, and id has no setter
 * here.
 */
package com.calrilix.bean;

/** 下单备注记录 (xUtils DbUtils 表, 主键 id) */
public class RemarkItem {
	private int id;
	private String txt;

	public RemarkItem() {
	}

	public RemarkItem(String txt) {
		this.txt = txt;
	}

	public int getId() {
		return id;
	}
	public String getTxt() {
		return txt;
	}
}
