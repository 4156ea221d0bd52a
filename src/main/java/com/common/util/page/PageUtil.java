/*
 * Builds limit/offset pages on top of DBUtil.find, and can count the total through a count(*)
 * query wrapped around the original one. initPager accepts either a Pager or a request-style map
 * whose page and rows may be numbers or numeric strings.
 */
package com.common.util.page;

import com.common.util.Common;
import com.common.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 分页查询
 */
public class PageUtil {
	/**
	 * 获取分页对象
	 * @param pageobj Pager，或者含有page、rows、sort的map
	 */
	public static Pager initPager(Object pageobj) {
		if(pageobj instanceof Pager) {
			return (Pager)pageobj;
		}
		Map map=(Map)pageobj;
		Object sort=map.get("sort");
		return new Pager(toInt(map.get("page")), toInt(map.get("rows")), sort==null?null:sort.toString());
	}
	
	private static int toInt(Object value) {
		// Strings are trimmed and then parsed, so " 2" gives 2. A missing key makes toString throw
		// NullPointerException.
		return value instanceof Number?((Number)value).intValue():Integer.parseInt(value.toString().trim());
	}
	
	/**
	 * 查询结果的总条数
	 */
	public static long countResult(DBUtil db,String sql,List params) throws Exception {
		// The query is wrapped as a derived table aliased t, so its rows are counted as the query
		// returns them.
		Object count=db.findFirstColum("select count(*) from ("+sql+") t", params);
		return ((Number)count).longValue();
	}
	
	/**
	 * 分页查询，并统计总条数
	 */
	public static List<Map> findPage(DBUtil db,Pager pager,String sql,List params) throws Exception {
		return findPage(db, pager, sql, params, true);
	}
	
	/**
	 * 分页查询
	 * @param count 是否统计总条数并设置到pager
	 * @return 当前页的数据
	 */
	public static List<Map> findPage(DBUtil db,Pager pager,String sql,List params,boolean count) throws Exception {
		if(count) {
			// Counting happens before paging and overwrites any earlier total, including with
			// zero.
			pager.setTotal(countResult(db, sql, params));
		}
		if(!Common.isCheckNull(pager.getSort())) {
			// The sort text is appended to the end of the whole query as is; a blank sort adds
			// nothing.
			sql+=" order by "+pager.getSort();
		}
		// Copies params so that the caller's list, which may be immutable, is not changed by the
		// two extra values.
		List values=params==null?new ArrayList():new ArrayList(params);
		values.add(pager.getRows());
		// Offset for a 1-based page: page 2 with 2 rows per page gives limit 2 offset 2, which is
		// the third and fourth rows.
		values.add((pager.getPage()-1)*pager.getRows());
		return db.find(sql+" limit ? offset ?", values);
	}
}
