/*
 * Wraps one JDBC connection with helpers for parameterised queries, updates, batches, paging and
 * metadata. Every parameterised statement goes through prepare, which prints it when isPrintSQL is
 * set and binds the list by position. query streams rows as ordered maps keyed by column label,
 * and find, findFirst, findFirstColum and findForMap all build on it. Column types are cached
 * process-wide, keyed by connection URL plus table name. saveOrUpdate uses that cache to map
 * loosely named keys to real columns before choosing between update and insert. close passes the
 * connection to DBPool, and subclasses may release it differently.
 */
package com.common.util;

import com.common.dbcp.DBPool;
import com.common.util.page.PageUtil;
import com.common.util.page.Pager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 数据库操作：一个连接上的查询、更新、批量执行与元数据
 */
public class DBUtil {
	/**
	 * 元数据缓存：数据库url与表名称对应的字段类型
	 */
	private static Map<String,Map<String,String>> metaCache=new ConcurrentHashMap<String,Map<String,String>>();
	
	/**
	 * Protected so that subclasses such as TransDBUtil can release it in their own way.
	 */
	protected Connection conn;
	
	/**
	 * 执行前打印sql语句与参数
	 */
	public boolean isPrintSQL=false;
	
	public DBUtil(Connection conn) {
		this.conn=conn;
	}
	
	/**
	 * 关闭连接
	 */
	public void close() {
		DBPool.close(conn);
	}
	
	/**
	 * 数据库类型，小写：h2，mysql，postgresql...
	 */
	public String getDbType() throws SQLException {
		// Lower-cased product name: for example, H2 becomes h2.
		return conn.getMetaData().getDatabaseProductName().toLowerCase();
	}
	
	/**
	 * 创建预编译语句，按顺序设置参数
	 */
	private PreparedStatement prepare(String sql,List values) throws SQLException {
		print(sql, values);
		PreparedStatement ps=conn.prepareStatement(sql);
		set(ps, values);
		return ps;
	}
	
	private void set(PreparedStatement ps,List values) throws SQLException {
		// A null list binds nothing. Index i goes to JDBC parameter i+1 because JDBC parameters
		// are 1-based, so [5,"a"] binds ?1=5 and ?2="a".
		for (int i = 0; values!=null && i < values.size(); i++) {
			ps.setObject(i+1, values.get(i));
		}
	}
	
	private void print(String sql,List values) {
		if(isPrintSQL) {
			// Prints, for example, "select * from users where id=? [1]". The list part is left out
			// when values is null.
			System.out.println(sql+(values==null?"":" "+values));
		}
	}
	
	/**
	 * 查询，每行数据交给mapRowMapper，不保存结果
	 */
	public void query(String sql,List values,MapRowMapper mapRowMapper) throws SQLException {
		// The statement and result set both close when iteration ends or when the mapper throws.
		// The mapper only receives detached maps and never sees the ResultSet.
		try(PreparedStatement ps=prepare(sql, values);ResultSet rs=ps.executeQuery()){
			ResultSetMetaData meta=rs.getMetaData();
			for (int num = 0; rs.next(); num++) {
				// LinkedHashMap keeps the select-list order, and findFirstColum relies on that
				// order to take the first column.
				Map row=new LinkedHashMap();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					// Uses the column label, so the alias in "name as NAME" becomes the key. When
					// two labels are the same, only the later column's value is kept.
					row.put(meta.getColumnLabel(i), rs.getObject(i));
				}
				mapRowMapper.mapRow(row, num);
			}
		}
	}
	
	/**
	 * 查询
	 * @return 每行一个map，key为字段名称
	 */
	public List<Map> find(String sql,List values) throws SQLException {
		List<Map> data=new ArrayList<Map>();
		query(sql, values, (row,num)->data.add(row));
		return data;
	}
	
	/**
	 * 分页查询，不统计总条数
	 */
	public List<Map> find(int page,int rows,String sql,List values) throws Exception {
		// Delegates to PageUtil with no sort and no total count. Pages are 1-based: page 2 with 10
		// rows per page skips the first 10 rows.
		return PageUtil.findPage(this, new Pager(page, rows, null), sql, values, false);
	}
	
	/**
	 * 第一条数据，没有时为null
	 */
	public Map findFirst(String sql,List values) throws SQLException {
		List<Map> data=find(sql, values);
		// Every row is still fetched; only the first one is returned.
		return data.isEmpty()?null:data.get(0);
	}
	
	/**
	 * 第一条数据的第一列，没有时为null
	 */
	public Object findFirstColum(String sql,List values) throws SQLException {
		Map data=findFirst(sql, values);
		// Takes the first entry in select-list order. If that column is SQL NULL, the result is
		// null, the same as when there is no row at all.
		return data==null?null:data.values().iterator().next();
	}
	
	/**
	 * key-value数据：keyName字段的值对应valueName字段的值
	 */
	public Map findForMap(String sql,String keyName,String valueName,List values) throws SQLException {
		Map map=new LinkedHashMap();
		for(Map row:find(sql, values)) {
			// Duplicate keys keep the value from the last row but stay at the position where the
			// key was first seen.
			map.put(row.get(keyName), row.get(valueName));
		}
		return map;
	}
	
	/**
	 * 执行增删改
	 * @return 影响的条数
	 */
	public int executeUpdate(String sql,List values) throws SQLException {
		try(PreparedStatement ps=prepare(sql, values)){
			return ps.executeUpdate();
		}
	}
	
	/**
	 * 批量执行多条sql语句
	 */
	public int[] executeBatch(List sqlList) throws SQLException {
		// A plain statement: each entry's toString is sent as is, and the returned array holds one
		// update count per entry, in order.
		try(Statement st=conn.createStatement()){
			for(Object sql:sqlList) {
				print(sql.toString(), null);
				st.addBatch(sql.toString());
			}
			return st.executeBatch();
		}
	}
	
	/**
	 * 批量执行预编译语句，valuesList中每个List执行一次
	 */
	public int[] executeBatch(String sql,List valuesList) throws SQLException {
		try(PreparedStatement ps=conn.prepareStatement(sql)){
			for(Object values:valuesList) {
				print(sql, (List)values);
				set(ps, (List)values);
				ps.addBatch();
			}
			return ps.executeBatch();
		}
	}
	
	/**
	 * 表的字段名称与字段类型
	 * @param cache 是否使用之前读取的结果
	 */
	public Map getMetaData(String tableName,boolean cache) throws SQLException {
		// The key joins the URL, a slash and the table name, so tables with the same name on
		// different databases get separate cache entries.
		String key=conn.getMetaData().getURL()+"/"+tableName;
		// With cache false the table is read again, and the fresh result replaces the cached
		// entry.
		if(cache && metaCache.containsKey(key)) {
			return metaCache.get(key);
		}
		Map<String,String> meta=new LinkedHashMap<String,String>();
		// "where 1=0" returns no rows but full column metadata, so the read costs the same
		// whatever the table's size.
		try(PreparedStatement ps=prepare("select * from "+tableName+" where 1=0", null);ResultSet rs=ps.executeQuery()){
			ResultSetMetaData data=rs.getMetaData();
			for (int i = 1; i <= data.getColumnCount(); i++) {
				// Keys come from getColumnName, the underlying column rather than its label, in
				// table order.
				meta.put(data.getColumnName(i), data.getColumnTypeName(i));
			}
		}
		metaCache.put(key, meta);
		return meta;
	}
	
	/**
	 * 表的主键字段名称
	 */
	public String[] getPrimaryKey(String tableName) throws SQLException {
		List<String> keys=new ArrayList<String>();
		// Searches the connection's current catalog and schema. Each key column comes back as one
		// row, so a table without a primary key yields an empty array.
		try(ResultSet rs=conn.getMetaData().getPrimaryKeys(conn.getCatalog(), conn.getSchema(), tableName)){
			while(rs.next()) {
				keys.add(rs.getString("COLUMN_NAME"));
			}
		}
		return keys.toArray(new String[0]);
	}
	
	/**
	 * 保存数据，主键存在则更新
	 */
	public int saveOrUpdate(String tableName,List objects,String pk) throws Exception {
		return saveOrUpdate(tableName, objects, new String[]{pk});
	}
	
	/**
	 * 保存数据：主键都有值且数据存在时更新，否则插入（不插入null值）
	 * @param objects map或javabean，只使用表中存在的字段
	 * @param pks 主键字段
	 * @return 影响的条数
	 */
	public int saveOrUpdate(String tableName,List objects,String[] pks) throws Exception {
		Map<String,String> columns=new LinkedHashMap<String,String>();
		// Builds a lookup from lower-case name to real column name out of the cached metadata, so
		// "ID" and "id" in the input both reach the same column.
		for(Object column:getMetaData(tableName, true).keySet()) {
			columns.put(column.toString().toLowerCase(), column.toString());
		}
		int num=0;
		for(Object object:objects) {
			// Beans are turned into property maps first; properties with no matching column are
			// dropped just below.
			Map data=object instanceof Map?(Map)object:ReflectBeans.toMap(object);
			Map<String,Object> row=new LinkedHashMap<String,Object>();
			for(Object key:data.keySet()) {
				String column=columns.get(String.valueOf(key).toLowerCase());
				// A key that is not a column of the table is ignored: for example, "unknown" in a
				// map is never written.
				if(column!=null)row.put(column, data.get(key));
			}
			List<String> keys=new ArrayList<String>();
			List<Object> keyValues=new ArrayList<Object>();
			for(String pk:pks) {
				String column=columns.get(pk.toLowerCase());
				keys.add(column);
				keyValues.add(row.get(column));
			}
			// For pks {a,b} this yields " where a=? and b=?", bound with keyValues in the same
			// order.
			String where=" where "+String.join("=? and ", keys)+"=?";
			List<String> names=new ArrayList<String>();
			List<Object> values=new ArrayList<Object>();
			String sql;
			// Updates only when every key has a value and the count query finds a matching row.
			// Otherwise it falls through to an insert, which is how rows whose auto-increment key
			// is null get inserted.
			if(!keyValues.contains(null) && ((Number)findFirstColum("select count(*) from "+tableName+where, keyValues)).longValue()>0) {
				for(Map.Entry<String,Object> entry:row.entrySet()) {
					// Key columns are left out of the set list and appended last, to match the
					// placeholders in the where clause. Null values in this branch are written as
					// NULL.
					if(!keys.contains(entry.getKey())) {
						names.add(entry.getKey()+"=?");
						values.add(entry.getValue());
					}
				}
				values.addAll(keyValues);
				sql="update "+tableName+" set "+String.join(",", names)+where;
			}else {
				List<String> marks=new ArrayList<String>();
				for(Map.Entry<String,Object> entry:row.entrySet()) {
					// The insert skips null values so that column defaults and auto-increment
					// apply: a missing age gets the table's default.
					if(entry.getValue()!=null) {
						names.add(entry.getKey());
						marks.add("?");
						values.add(entry.getValue());
					}
				}
				sql="insert into "+tableName+" ("+String.join(",", names)+") values ("+String.join(",", marks)+")";
			}
			// Each object runs its own statement, and the total adds up the affected rows across
			// all objects.
			num+=executeUpdate(sql, values);
		}
		return num;
	}
}
