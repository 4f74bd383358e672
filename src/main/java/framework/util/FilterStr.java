/*
 * Tests against an ASCII letters-and-digits pattern; null and empty strings fail.
 */
package framework.util;

/**
 * 字符串过滤
 */
public class FilterStr {

	/** 只含数字和英文字母 */
	public static boolean checkOnlyNumAndLetter(String s) {
		return s != null && s.matches("[0-9A-Za-z]+");
	}
}
