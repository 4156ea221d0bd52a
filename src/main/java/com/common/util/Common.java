/*
 * String helpers that treat null and whitespace-only strings as empty.
 */
package com.common.util;

/**
 * 常用工具
 */
public class Common {
	/**
	 * 空值时使用默认值
	 * @param value 值
	 * @param defaultValue 默认值
	 * @return value为null或空白时返回defaultValue
	 */
	public static String checkNull(String value,String defaultValue) {
		return isCheckNull(value)?defaultValue:value;
	}
	
	/**
	 * 是否为null或空白
	 */
	public static boolean isCheckNull(String value) {
		// trim removes every character up to U+0020, so a string of only tabs and spaces counts as
		// empty.
		return value==null || value.trim().isEmpty();
	}
}
