package com.taldario.android.widget;

import java.util.HashMap;
import java.util.Map;

/**
 * 索引列表与侧边字母栏共用的状态
 */
public class CityConstant {
	/** 列表分组序号 -> 字母 */
	public static Map<Integer, String> index_letter = new HashMap<Integer, String>();
	/** 字母 -> 列表分组序号 */
	public static Map<String, Integer> letter_index = new HashMap<String, Integer>();
	/** 正在点按侧边字母栏 */
	public static boolean clicked;
}
