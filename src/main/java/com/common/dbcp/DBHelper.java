package com.common.dbcp;

import com.common.thread.Executer;
import com.common.thread.Job;
import com.common.util.DBUtil;
import com.common.util.MapRowMapper;
import com.common.util.ReflectBeans;
import com.common.util.page.PageUtil;
import com.common.util.page.Pager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Static facade over DBUtil: every call opens its own DBUtil, runs one operation and closes it in
 * finally, so no connection or transaction spans two calls. Exceptions are printed and swallowed,
 * and callers get null, 0 or an empty string instead.
 */
public class DBHelper{
	/**
	 * 初始化连接池，会扫描配置文件获取当前连接池
	 */
	static {
		// Runs when this class loads, so pools exist before the first getDBUtil. Later DBPool.init
		// calls return early.
		DBPool.init();
	}
	
	public static DBUtil getDBUtil( String datasourceId ) {
		DBUtil db=null;
		// Names present in the injected data source map get a TransDBUtil over the DataSource. All
		// others get a DBUtil over a fresh Connection, which is null for an unknown name or if
		// getConnection hit an SQLException.
		if(DBPool.isAutoWried(datasourceId)) {
			db=new TransDBUtil(DBPool.getDataSource(datasourceId));	//自定义数据源事务
		}else {
			db=new DBUtil(DBPool.getConnection(datasourceId));
		}
		
		// The flag is copied at creation, so changing DBPool.isPrintSQL affects only DBUtil
		// objects made afterwards.
		db.isPrintSQL=DBPool.isPrintSQL;
		return db;
	}
	
	/**
	 * 获取默认数据库
	 * @return
	 */
	public static DBUtil getDBUtil(){
		return getDBUtil(DBPool.getDefaultId());
	}
	
	/**
	 * 根据数据库连接池名称，获取数据库连接池类型
	 * @param datasourceId
	 * @return
	 */
	public static String getDbType(String datasourceId) {
		//数据库类型
		String dbtype="";
		DBUtil db = null;
		try {
			db = getDBUtil(datasourceId);
			dbtype = db.getDbType();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null)db.close();
		}
		// Stays the empty string when the lookup fails.
		return dbtype;
	}
	
	/**
	 * 默认查询，使用默认连接池查询
	 * @param sql sql语句
	 * @param values 参数，可以为null
	 * @return
	 */
	public static List<Map> find(String sql,List values){
		DBUtil db = null;
		List<Map> data = null;
		try {
			//获取 db操作类
			db = getDBUtil();
			//执行sql语句
			data =db.find(sql, values);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null)db.close();
		}
		return data;
	}
	
	/**
	 * 查询语句
	 * @param datasourceId 数据库连接池名称
	 * @param sql sql语句
	 * @param values 参数，可以为null
	 * @return
	 */
	public static List<Map> find(String datasourceId,String sql,List values){
		DBUtil db = null;
		List<Map> data = null;
		try {
			//获取 db操作类
			db = getDBUtil(datasourceId);
			//执行sql语句
			data =db.find(sql, values);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null)db.close();
		}
		return data;
	}
	
	/**
	 * 分页查询
	 * @param page 第几页
	 * @param rows 请求数据条数
	 * @param sql sql语句
	 * @param params 参数，可以为null
	 * @return
	 */
	public static List<Map> find(int page,int rows,String sql,List params){
		DBUtil db = null;
		List<Map> data = null;
		try {
			//获取 db操作类
			db = getDBUtil();
			//执行sql语句
			data =db.find(page, rows, sql, params);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null)db.close();
		}
		return data;
	}
	
	/**
	 * 查询第一条数据
	 * @param datasourceId 数据库连接池名称
	 * @param sql sql语句
	 * @param values 参数，可以为null
	 * @return
	 */
	public static Map findFirst(String datasourceId,String sql,List values){
		DBUtil db = null;
		Map data = null;
		try {
			//获取 db操作类
			db = getDBUtil(datasourceId);
			data = db.findFirst(sql, values);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null)db.close();
		}
		return data;
	}
	
	/**
	 * 数据库查询第一条
	 * @param sql
	 * @param values
	 * @return
	 */
	public static Map findFirst(String sql,List values){
		DBUtil db = null;
		Map data = null;
		try {
			db = getDBUtil();
			data = db.findFirst(sql, values);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null)db.close();
		}
		return data;
	}
	
	/**
	 * 将map集合转换成javabean对象
	 * @param cls
	 * @param sql
	 * @param values
	 * @return
	 */
	public static <F> F findFirst(Class<F> cls,String sql,List values) {
		DBUtil db = null;
		F dest = null;
		try {
			db = getDBUtil();
			Map data=db.findFirst(sql, values);
			dest=ReflectBeans.convert(cls, data);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null)db.close();
		}
		return dest;
	}
	
	/**
	 * 将map集合转换成javabean对象
	 * @param datasourceId 数据库连接池名称
	 * @param cls 需要获取对象对应的javabean名称
	 * @param sql 数据库查询语句
	 * @param values 查询参数
	 * @return
	 */
	public static <F> F findFirst(String datasourceId,Class<F> cls,String sql,List values) {
		DBUtil db = null;
		F dest = null;
		try {
			//获取 db操作类
			db = getDBUtil(datasourceId);
			Map data=db.findFirst(sql, values);
			dest=ReflectBeans.convert(cls, data);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null)db.close();
		}
		return dest;
	}
	
	/**
	 * 查询第一条数据中第一列的数据
	 * @param datasourceId 连接池
	 * @param sql sql
	 * @param values 数组
	 * @return
	 */
	public static Object findFirstColum(String datasourceId,String sql,List values){
		DBUtil db = null;
		Object data = null;
		try {
			//获取 db操作类
			db = getDBUtil(datasourceId);
			data = db.findFirstColum(sql, values);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null)db.close();
		}
		return data;
	}
	
	/**
	 * 使用默认连接池查询第一条数据中第一列的数据
	 * @param sql
	 * @param values
	 * @return
	 */
	public static Object findFirstColum(String sql,List values){
		DBUtil db = null;
		Object data = null;
		try {
			db = getDBUtil();
			data = db.findFirstColum(sql, values);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null)db.close();
		}
		return data;
	}
	
	/**
	 * 查询key-value数据
	 * @param sql sql语句
	 * @param keyName map集合中key对象的字段名称
	 * @param valueName map集合中value对象的字段名称
	 * @param values 参数
	 * @return map集合
	 */
	public static Map findForMap(String sql,String keyName,String valueName,List values){
		DBUtil db = null;
		Map data = null;
		try {
			//获取 db操作类
			db = getDBUtil();
			//获取查询数据结果
			data = db.findForMap(sql, keyName, valueName, values);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null)db.close();
		}
		return data;
	}
	
	/**
	 * 查询key-value数据
	 * map集合的key：keyName字段的值
	 * map集合的value：valueName字段的值
	 * @param datasourceId 数据库连接池名称
	 * @param sql	运行sql语句  
	 * @param keyName 字段key
	 * @param valueName 字段value
	 * @param values 参数 可以为null
	 * @return
	 */
	public static Map findForMap(String datasourceId,String sql,String keyName,String valueName,List values){
		DBUtil db = null;
		Map data = null;
		try {
			//获取 db操作类
			db = getDBUtil(datasourceId);
			//获取查询数据结果
			data = db.findForMap(sql, keyName, valueName, values);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null)db.close();
		}
		return data;
	}
	
	/**
	 * 执行增删改的sql语句
	 * @param datasourceId 数据库连接池名称
	 * @param sql sql语句
	 * @param values 参数，可以为null
	 * @return 执行后创建，修改，删除覆盖条数
	 */
	public static int executeUpdate(String datasourceId,String sql,List values){
		DBUtil db = null;
		int result = 0;
		try {
			//获取 db操作类
			db = getDBUtil(datasourceId);
			//执行sql语句
			result =db.executeUpdate(sql, values);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null)db.close();
		}
		return result;
	}
	
	/**
	 * 使用默认连接池执行增删改sql语句
	 * @param sql
	 * @param values
	 * @return
	 */
	public static int executeUpdate(String sql,List values){
		DBUtil db = null;
		int result = 0;
		try {
			//获取 db操作类
			db = getDBUtil();
			//执行sql语句
			result =db.executeUpdate(sql, values);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null)db.close();
		}
		return result;
	}
	
	/**
	 * 批量执行多条sql语句
	 * 使用默认连接池
	 * 
	 * @param sqlList
	 * @return
	 */
	public static int[] executeBatch(List sqlList){
		DBUtil db = null;
		int[] result = null;
		try {
			//获取 db操作类
			db = getDBUtil();
			//执行sql语句
			result =db.executeBatch(sqlList);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null)db.close();
		}
		return result;
	}
	
	/**
	 * 批量执行多条sql语句
	 * 
	 * @param datasourceId 数据库连接池名称
	 * @param sqlList
	 * @return
	 */
	public static int[] executeBatch(String datasourceId,List sqlList){
		DBUtil db = null;
		int[] result = null;
		try {
			//获取 db操作类
			db = getDBUtil(datasourceId);
			//执行sql语句
			result =db.executeBatch(sqlList);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null)db.close();
		}
		return result;
	}
	
	/**
	 * 批量执行相同的预编译语句，使用默认连接池
	 * @param sql sql语句
	 * @param valuesList 多条数据库更新操作的参数
	 * @return
	 */
	public static int[] executePreBatch(String sql,List valuesList){
		DBUtil db = null;
		int[] result = null;
		try {
			//获取 db操作类
			db = getDBUtil();
			//执行sql语句
			result =db.executeBatch(sql, valuesList);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null)db.close();
		}
		return result;
	}
	
	/**
	 * 批量执行相同的预编译语句
	 * @param datasourceId 打开连接池的id
	 * @param sql sql语句
	 * @param valuesList 多条数据库更新操作的参数
	 * @return
	 */
	public static int[] executePreBatch(String datasourceId,String sql,List valuesList){
		DBUtil db = null;
		int[] result = null;
		try {
			//获取 db操作类
			db = getDBUtil(datasourceId);
			//执行sql语句
			result =db.executeBatch(sql, valuesList);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null)db.close();
		}
		return result;
	}
	
	/**
	 * 查询数据库，创建新的实例返回
	 * @param values 可以为null
	 * @param cls 返回的泛型集合类
	 * @param sql sql语句
	 * @return 泛型为cls
	 */
	public static <F> List<F> find(Class<F> cls,String sql,List values){
		DBUtil db = null;
		List<F> dest = null;
		try {
			//获取 db操作类
			db = getDBUtil();
			List data=db.find(sql, values);
			dest=ReflectBeans.convert(cls, data);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null)db.close();
		}
		return dest;
	}
	
	/**
	 * 查询数据库，创建新的实例返回
	 * @param datasourceId 连接池
	 * @param values 可以为null
	 * @param distClass 返回的泛型集合类
	 * @param sql sql语句
	 * @return 泛型为distClass
	 */
	public static <F> List<F> find(String datasourceId,Class<F> distClass,String sql,List values){
		DBUtil db = null;
		List<F> dest = null;
		try {
			//获取 db操作类
			db = getDBUtil(datasourceId);
			List data=db.find(sql, values);
			dest=ReflectBeans.convert(distClass, data);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null)db.close();
		}
		return dest;
	}
	
	/**
	 * 分页查询操作
	 * @param pageobj 分页需要数据
	 * @param sql sql语句
	 * @param values 参数
	 * @return 分页操作后数据集合
	 */
	public static List<Map> findPage(Object pageobj,String sql,List values){
		DBUtil db = null;
		List<Map> data = null;
		try {
			//获取 db操作类
			db = getDBUtil();
			Pager pager=PageUtil.initPager(pageobj);
			data=PageUtil.findPage(db, pager, sql, values);
			pager.addContent(data);
			// The rows are added to the pager and its content is returned. On failure the method
			// falls through and returns data, which is null if the query did not finish.
			return pager.getContent();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null)db.close();
		}
		return data;
	}
	
	/**
	 * 分页查询语句
	 * @param datasourceId 数据库连接池名称
	 * @param pageobj 分页操作包含数据
	 * @param sql sql语句
	 * @param values 参数，可以为null
	 * @return 查询后的list数据结果
	 */
	public static List<Map> findPage(String datasourceId,Object pageobj,String sql,List values){
		DBUtil db = null;
		List<Map> data = null;
		try {
			//获取 db操作类
			db = getDBUtil(datasourceId);
			
			Pager pager=PageUtil.initPager(pageobj);
			data=PageUtil.findPage(db, pager, sql, values);
			pager.addContent(data);
			
			// This overload returns the query rows themselves, while still adding them to the
			// pager.
			return data;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null)db.close();
		}
		return data;
	}
	
	/**
	 * 分页查询，结果转换成对象
	 * @param cls 泛型class：调用的泛型集合类
	 * @param pageobj 分页需要用的数据
	 * @param sql 查询sql语句
	 * @param values 查询参数
	 * @return
	 */
	public static <F> List<F> findPage(Class<F> cls,Object pageobj,String sql,List values) {
		DBUtil db = null;
		List<F> dest = null;
		try {
			//获取 db操作类
			db = getDBUtil();
			
			Pager pager=PageUtil.initPager(pageobj);
			List<Map> data=PageUtil.findPage(db, pager, sql, values);
			dest=ReflectBeans.convert(cls, data);
			// The converted beans, not the raw maps, go into the pager.
			pager.addContent(dest);
			
			return pager.getContent();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null)db.close();
		}
		return dest;
	}
	
	/**
	 * 分页查询，结果转换成对象
	 * @param datasourceId 数据库连接池名称
	 * @param pageobj 分页对象
	 * @param distClass 泛型：输出对象对应的javabean
	 * @param sql 输入对应查询的查询语句
	 * @param values	查询的values可以为null
	 * @return
	 */
	public static <F> List<F> findPage(String datasourceId,Class<F> distClass,Object pageobj,String sql,List values) {
		DBUtil db = null;
		List<F> dest = null;
		try {
			//获取 db操作类
			db = getDBUtil(datasourceId);
			Pager pager=PageUtil.initPager(pageobj);
			List<Map> data=PageUtil.findPage(db, pager, sql, values);
			dest=ReflectBeans.convert(distClass, data);
			pager.addContent(dest);
			return pager.getContent();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null)db.close();
		}
		return dest;
	}
	
	/**
	 * 保存数据，主键存在则更新
	 * 默认的主键对应的设置为id
	 * @param tableName 表名称
	 * @param objects 数据对象，支持bean和map，bean对应的属性名称等于sql语句对应的字段名称
	 * @return the number of rows affected
	 */
	public static <T> int save(String tableName,List<T> objects){
		// A null list returns 0 without opening a connection. Existing rows are matched on the
		// column "id". 0 is also returned on any failure, so it cannot tell "nothing saved" from
		// an error.
		if(objects==null)return 0;
		DBUtil db = null;
		try {
			db = getDBUtil();
			return db.saveOrUpdate(tableName,objects,"id");
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null)db.close();
		}
		return 0;
	}
	
	/**
	 * 数据更新操作，如果主键不存在则插入
	 * @param datasourceId 连接池名称
	 * @param tableName 表名称
	 * @param objects 对象
	 * @return 影响的条数，出错时为0
	 */
	public static <T> int save(String datasourceId,String tableName,List<T> objects){
		if(objects==null)return 0;
		DBUtil db = null;
		try {
			//获取 db操作类
			db = getDBUtil(datasourceId);
			return db.saveOrUpdate(tableName,objects,"id");
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null)db.close();
		}
		
		return 0;
	}
	
	/**
	 * Same as save(tableName, objects), but existing rows are matched on the given key columns
	 * instead of "id".
	 */
	public static <T> int save(String tableName,String[] pks,List<T> objects){
		if(objects==null)return 0;
		DBUtil db = null;
		try {
			db = getDBUtil();
			return db.saveOrUpdate(tableName,objects,pks);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null)db.close();
		}
		return 0;
	}
	
	/**
	 * 数据更新操作，如果主键不存在则插入
	 * @param datasourceId 连接池名称
	 * @param tableName 表名称
	 * @param pks 主键字段
	 * @param objects 对象
	 * @return 影响的条数，出错时为0
	 */
	public static <T> int save(String datasourceId,String tableName,String[] pks,List<T> objects){
		if(objects==null)return 0;
		DBUtil db = null;
		try {
			//获取 db操作类
			db = getDBUtil(datasourceId);
			return db.saveOrUpdate(tableName,objects,pks);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null)db.close();
		}
		
		return 0;
	}
	
	/**
	 * 数据库操作，删除
	 * @param datasourceId 连接池名称
	 * @param tableName 表名称
	 * @param key 主键字段名称
	 * @param values 对应的主键的id：仅仅支持一个主键的删除方式
	 * @return 影响的条数
	 */
	public static int deleteBy(String datasourceId,String tableName,String key,Object[] values){
		// Only the values are bound as parameters, while tableName and key go into the SQL text as
		// given. A null or empty array returns 0 before any connection is opened.
		if(values==null)return 0;
		StringBuffer sql=new StringBuffer("delete from "+tableName+" where ");
		List<Object> obj=new ArrayList<Object>();
		// One value gives "key=? ". Several give an IN list: values {5,7,9} with key "id" yield
		// "delete from t where id in (?,?,?)" with three bound parameters.
		if(values.length==1) {
			sql.append(key+"=? ");
			obj.add(values[0]);
		}else if(values.length>1) {
			sql.append(key+" in (");
			for (int i = 0; i < values.length; i++) {
				//使用参数占位符
				if(i==0) {
					sql.append("?");
				}else{
					sql.append(",?");
				}
				obj.add(values[i]);
			}
			sql.append(")");
		}else {
			return 0;
		}
		DBUtil db = null;
		try {
			//获取 db操作类
			db = getDBUtil(datasourceId);
			
			return db.executeUpdate(sql.toString(),obj);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null)db.close();
		}
		return 0;
	}
	
	/**
	 * 数据库操作，按id删除
	 * @param datasourceId 连接池名称
	 * @param tableName 表名称
	 * @param values 对应的主键的id
	 * @return 影响的条数
	 */
	public static int deleteBy(String datasourceId,String tableName,Object[] values){
		return deleteBy(datasourceId, tableName,"id",values);
	}
	
	public static int delete(String tableName,String key,Object[] values){
		return deleteBy(DBPool.getDefaultId(), tableName, key, values);
	}
	
	public static int delete(String tableName,Object[] values){
		return delete(tableName, "id", values);
	}
	
	/**
	 * 获取数据库元数据，默认连接池
	 * @param tableName 表名称
	 * @param cache 是否使用缓存
	 * @return 元数据
	 */
	public static Map getMetaData(String tableName,boolean cache){
		DBUtil db = null;
		try {
			db = getDBUtil();
			return db.getMetaData(tableName, cache);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null)db.close();
		}
		return null;
	}
	
	/**
	 * 获取表的主键名称，默认连接池
	 * @param tableName
	 * @return 名称数组
	 */
	public String[] getPrimaryKey(String tableName){
		DBUtil db = null;
		try {
			db = getDBUtil();
			return db.getPrimaryKey(tableName);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null)db.close();
		}
		return null;
	}
	
	/**
	 * 逐行处理查询结果
	 */
	public static void each(String datasourceId,String sql,List values, MapRowMapper mapRowMapper){
		DBUtil db = null;
		try {
			//获取 db操作类
			db = getDBUtil(datasourceId);
			// Rows reach mapRowMapper one at a time through db.query. The connection is closed
			// only after the whole result has been handed over.
			db.query(sql,values,mapRowMapper);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null)db.close();
		}
	}
	
	/**
	 * 逐行处理查询结果，使用默认连接池
	 */
	public static void each(String sql,List values, MapRowMapper mapRowMapper){
		each(DBPool.getDefaultId(), sql, values, mapRowMapper);
	}
	
	/**
	 * 获取查询到的 数据行数
	 * @param datasourceId 连接池
	 * @param sql 查询sql
	 * @param params 参数
	 * @return 查询到的结果总条数
	 */
	public static long countResult(String datasourceId,String sql,List params){
		DBUtil db = null;
		try {
			//获取 db操作类
			db = getDBUtil(datasourceId);
			return PageUtil.countResult(db, sql,params);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null)db.close();
		}
		// 0 is returned both for an empty result and for a failed count.
		return 0;
	}
	
	/**
	 * 内部分页查询
	 * @param datasourceId 数据库连接池名称
	 * @param pager 分页对象
	 * @param sql 分页内sql语句
	 * @param params 分页内参数，没有参数可以为null
	 * @param count 是否需要统计整个sql的结果集
	 * @return 查询后数据集合
	 * @throws Exception
	 */
	public static List<Map> findPage(String datasourceId,Pager pager,String sql,List params,boolean count) throws Exception{
		DBUtil db = null;
		List<Map> dest = null;
		try {
			//获取 db操作类
			db = getDBUtil(datasourceId);
			dest=PageUtil.findPage(db,pager,sql,params,count);
			return dest;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null)db.close();
		}
		return dest;
	}
	
	/**
	 * 所有数据查询：分页查询，每行数据交给线程job处理
	 * @param datasourceId 数据库连接池名称
	 * @param sql 需要查询的sql语句
	 * @param values 需要查询的参数列表，没有参数可以为null
	 * @param limit 每页查询条数
	 * @param job 线程job对象
	 */
	public static void each(String datasourceId,String sql,List values,int limit,Job job){
		Executer exe=null;
		try{
			//获取所有的数据
			long total=countResult(datasourceId, sql, values);
			// Page count rounds up: a total of 250 with a limit of 100 gives 3 pages. A limit of 0
			// gives 0 pages, and so does a failed count, so nothing is forked.
			int page=limit==0?0:(int)Math.ceil(total/(double)limit);
			// The worker count is the limit, capped at 100.
			int size=limit>100?100:limit;
			//create
			exe=new Executer(size);
			job.setExecuter(exe);
			for (int i = 1; i <= page && !exe.isStop(); i++) {
				//每一页的数据
				Pager pager=new Pager(i, limit, "");
				
				// count is false because the total is already known. A failed page comes back
				// null, so list.size() throws and the outer catch ends the whole run.
				List<Map> list=findPage(datasourceId, pager,sql, values, false);
				// An empty page ends the walk early, for example when rows were deleted after the
				// count.
				if(list.size()==0){
					break;
				}
				
				for (int j = 0; j < list.size()&&!exe.isStop(); j++) {
					//每一行的数据
					Map data=list.get(j);
					//add to job
					Job clone=job.clone();
					// Each row is forked as its own clone of job. setData gets the 1-based page
					// number, the 0-based row index within that page and the overall total.
					clone.setData(data,i,j,total);
					exe.fork(clone);
				}
			}
			//等待任务结束
			exe.waitlock();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Runs even when counting or paging throws, so the executer is closed on every path
			// once it has been created.
			if(exe!=null)exe.close();
		}
	}
	
	public static void each(String sql,List values,int limit,Job job) {
		each(DBPool.getDefaultId(), sql, values, limit, job);
	}
}
