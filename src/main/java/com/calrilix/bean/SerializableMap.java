/*
 * Wraps a HashMap so it can travel as one Serializable extra. Every value in the map must itself
 * be serializable when the object is written.
 */
package com.calrilix.bean;

import java.io.Serializable;
import java.util.HashMap;

/** 用 Intent 传 HashMap */
public class SerializableMap implements Serializable {
	private HashMap<String, Object> map;

	public HashMap<String, Object> getMap() {
		return map;
	}
	public void setMap(HashMap<String, Object> map) {
		this.map = map;
	}
}
