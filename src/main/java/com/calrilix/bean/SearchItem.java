/*
 * Stores one search text. The empty constructor leaves q null and id 0, and id has no setter here.
 */
package com.calrilix.bean;

/** 菜品搜索记录 (xUtils DbUtils 表, 主键 id) */
public class SearchItem {
	private int id;
	private String q;

	public SearchItem() {
	}

	public SearchItem(String q) {
		this.q = q;
	}

	public int getId() {
		return id;
	}
	public String getQ() {
		return q;
	}
}
