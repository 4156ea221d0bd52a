package com.common.util;

import java.util.Map;

/**
 * 逐行处理查询结果
 */
public interface MapRowMapper {
	/**
	 * @param row 一行数据
	 * @param rowNum 行号，从0开始
	 */
	void mapRow(Map row,int rowNum);
}
