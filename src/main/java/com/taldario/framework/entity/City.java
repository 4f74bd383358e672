/*
 * Keeps only name and id; the constructor takes pid and level and discards them.
 */
package com.taldario.framework.entity;

/**
 * 索引列表的一项 (城市 / 银行)
 */
public class City {
	public String name;
	public int id;

	/** 后两个参数为城市列表的层级信息, 银行列表不用 */
	public City(String name, int id, int pid, int level) {
		this.name = name;
		this.id = id;
	}
}
