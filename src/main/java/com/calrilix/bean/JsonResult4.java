/*
 * Holds one server JSON response decoded into four separate lists of rows keyed by strings, plus
 * an ordered info map from which callers read fields such as status and message. Every list starts
 * out empty rather than null, so a getter returns a usable list until a setter replaces it.
 */
package com.calrilix.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class JsonResult4<T> {
	@Deprecated
	private List<Map> resultMap=new ArrayList<Map>();
	private ArrayList<HashMap<String,Object>> resultList=new ArrayList<HashMap<String,Object>>();
	private ArrayList<HashMap<String,Object>> resultList2=new ArrayList<HashMap<String,Object>>();
	private ArrayList<HashMap<String,Object>> resultList3=new ArrayList<HashMap<String,Object>>();
	private ArrayList<HashMap<String,Object>> resultList4=new ArrayList<HashMap<String,Object>>();

	/**
	 * Insertion-ordered, so keys come back in the order they were put. Being a raw type, its
	 * values are untyped Objects.
	 */
	private LinkedHashMap infoMap = new LinkedHashMap();
	public LinkedHashMap getInfoMap() {
		return infoMap;
	}

	public void setInfoMap(LinkedHashMap infoMap) {
		this.infoMap = infoMap;
	}
	@Deprecated
	public List<Map> getResultMap() {
		return resultMap;
	}
	@Deprecated
	public void setResultMap(List<Map> resultMap) {
		this.resultMap = resultMap;
	}
	public ArrayList<HashMap<String, Object>> getResultList() {
		return resultList;
	}
	
	public void setResultList(ArrayList<HashMap<String, Object>> resultList) {
		this.resultList = resultList;
	}
	public ArrayList<HashMap<String, Object>> getResultList2() {
		return resultList2;
	}
	
	public void setResultList2(ArrayList<HashMap<String, Object>> resultList2) {
		this.resultList2 = resultList2;
	}
	
	/**
	 * Rebuilds the info map if a setter left it null, then stores the text under "errorMessage". A
	 * later call overwrites that key, so only the last message is kept.
	 */
	public void addErrorMessage(String errorMessage) {
		if (infoMap == null) {
			infoMap = new LinkedHashMap();
		}
		infoMap.put("errorMessage", errorMessage);
	}
	
	public ArrayList<HashMap<String, Object>> getResultList3() {
		return resultList3;
	}
	
	public void setResultList3(ArrayList<HashMap<String, Object>> resultList3) {
		this.resultList3 = resultList3;
	}
	
	public ArrayList<HashMap<String, Object>> getResultList4() {
		return resultList4;
	}
	
	public void setResultList4(ArrayList<HashMap<String, Object>> resultList4) {
		this.resultList4 = resultList4;
	}

}
