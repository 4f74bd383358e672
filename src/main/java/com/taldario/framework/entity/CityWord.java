/*
 * Pairs a letter with its items. The list is stored as passed, so the caller's later edits show
 * here.
 */
package com.taldario.framework.entity;

import java.util.ArrayList;

/**
 * 索引列表的一组: 首字母 + 该字母下的项
 */
public class CityWord {
	public String word;
	public ArrayList<City> city;

	public CityWord(String word, ArrayList<City> city) {
		this.word = word;
		this.city = city;
	}
}
