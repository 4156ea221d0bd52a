/*
 * Builds, once and on first use, a registry of named javax.sql.DataSource objects from application
 * properties, an injected map and JNDI names, and hands out sources and connections by name. init
 * parses the configured list of names, picks a default pool type, registers each name that has a
 * url, adds JNDI lookups, then applies per-name schemas. Every getter calls init first, and init
 * and the getters are synchronized on the class. DBHelper reads isAutoWried to choose between a
 * transactional wrapper over the source and a plain connection.
 */
package com.common.dbcp;

import com.common.dbcp.impl.PropertyImpl;
import com.common.util.Common;
import com.common.util.ConfigProperties;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * 数据源连接池管理
 * 
 */
public class DBPool {
	/**
	 * Set only at the end of init, so an exception thrown partway leaves it false and the next
	 * call runs init again.
	 */
	private static boolean inited = false;
	
	/**
	 * Read when the class loads. If main.db is unset, init picks the first source with a url, then
	 * the first jndi name found.
	 */
	private static String defaultId = ConfigProperties.getByKey("main.db");
	
	private static Map<String, javax.sql.DataSource> dataSourceMap;
	
	/**
	 * Every source by name: injected ones copied at init, ones built from a url, and JNDI lookups.
	 */
	private static Map<String,javax.sql.DataSource> allSourceMap=new HashMap<String, javax.sql.DataSource>();
	
	/**
	 * DBHelper.getDBUtil copies this into each DBUtil it creates.
	 */
	public static boolean isPrintSQL = false;
	
	public static String getDefaultId() {
		init();
		return defaultId;
	}
	
	/**
	 * for spring injection
	 * @param dataSourceMap
	 */
	public static void setDataSourceMap(Map dataSourceMap) {
		// init copies this map into allSourceMap, so a map set after the first init is seen by
		// isAutoWried but not by getDataSource.
		DBPool.dataSourceMap = dataSourceMap;
	}
	
	public static boolean isAutoWried(String name) {
		//没有注入数据源时不生效
		return dataSourceMap!=null && dataSourceMap.containsKey(name);
	}
	  
	public static void main( String[] args )
    {
		init();
		ConfigProperties.getByKey("db");
	}
	
	/**
	 * 只初始化一次
	 */
	@SuppressWarnings("unchecked")
	public synchronized static void init(){
		if(inited)return;
		/*
		 * 配置项db指定数据源列表，未配置时使用默认列表：
		 * spring.datasource，然后是jdbc，最后是sde
		 */
		String db = Common.checkNull(ConfigProperties.getByKey("db")
				,"spring.datasource, [jdbc,dbcp], jdbc, [sde,dbcp], sde");
		/**
		 * 将中括号内的逗号替换成@，再移除所有中括号
		 * 1、不能将中括号转移成其他字符：因为匹配逗号的时候，要用来排除中括号中的逗号冲突问题
		 */
		db=db.replaceAll("(\\[[^\\[\\],\\s]*)\\s*,\\s*([^\\[\\],\\s]*\\])", "$1@$2").replaceAll("[\\[\\]]", "");
		
		// With the default setting the rewrite gives "spring.datasource, jdbc@dbcp, jdbc,
		// sde@dbcp, sde", so list holds five entries, some with a leading space, which later steps
		// trim.
		List<String> list=new ArrayList<String>(Arrays.asList(db.split(",")));
		int given=list.size();
		if(dataSourceMap!=null) {
			allSourceMap.putAll(dataSourceMap);
		}
		//dbcp:总的默认类型，如果没有找到，选取一个默认选择
		String dbcp=null,id=null;
		Map<String,Object> data=new HashMap<String,Object>();
		for (int i = 0; i < list.size(); i++) {
			String element=list.get(i);
			if(Common.isCheckNull(element)) {
				continue;
			}
			String[] sp=element.split("@");
			id=sp[0].trim();
			data.put(id, null);
		}
		
		// Because each name is removed just before its check, sde and jdbc with their @dbcp forms
		// are always appended; duplicates are skipped at registration.
		if(data.containsKey("sde")) {
			data.remove("sde");
		}
		if(!data.containsKey("sde")) {
			list.add("sde");
			list.add("sde@dbcp");
		}
		
		if(data.containsKey("jdbc")) {
			data.remove("jdbc");
		}
		if(!data.containsKey("jdbc")) {
			list.add("jdbc");
			list.add("jdbc@dbcp");
		}
		
		if(!data.containsKey("spring.datasource")) {
			list.add("spring.datasource");
			// The added names take the default list's order, after the configured ones.
			Collections.reverse(list.subList(given, list.size()));//逆序
		}

		//initialSize,如果这两个属性同时配置，自动选用第一个
		for (int i = 0; i < list.size()&&dbcp==null; i++) {
			String element=list.get(i);
			if(Common.isCheckNull(element)) {
				continue;
			}
			String[] sp=element.split("@");
			id=sp[0].trim();
			if(dbcp==null && sp.length>1) {
				dbcp=sp[1].trim();
			}
			
			if(dbcp==null && !Common.isCheckNull(ConfigProperties.getByKey(id+".initialSize"))) {
				dbcp=id;
			}
		}
		
		//每个数据源只注册一次
		Map<String,Object> unique=new HashMap<String,Object>();
		for (int i = 0; i < list.size(); i++) {
			String element=list.get(i);
			if(Common.isCheckNull(element)) {
				continue;
			}
			String[] sp=element.split("@");
			id=sp[0].trim();
			// Names without a url are skipped before the duplicate check, so they never become the
			// default.
			if(Common.isCheckNull(ConfigProperties.getByKey(id+".url"))) {
				continue;
			}
			
			String pool=null;
			if(sp.length>1)pool=sp[1].trim();
			if(pool==null) {
				pool=dbcp;
			}
			
			// Only the first entry per id is registered, so with the default list jdbc@dbcp fixes
			// jdbc's pool as dbcp before the bare jdbc entry is reached.
			if(unique.containsKey(id)) {
				continue;
			}
			unique.put(id, null);
			// Injected sources are already in allSourceMap from the copy above and are not
			// rebuilt.
			if(!isAutoWried(id)) {
				//重新创建新的链接
				javax.sql.DataSource ds=Configuration.regist(
	        			new PropertyImpl("application.properties",id,pool));
				allSourceMap.put(id, ds);
			}
			
			//选定第一个作为默认的数据源
			if(defaultId==null) {
				defaultId=id;
			}
		}
		
		/*
		 *  jndi异构数据源
		 */
		String jndis=ConfigProperties.getByKey("jndi");
		if(!Common.isCheckNull(jndis)) {
			// A failed lookup is printed and only that name is skipped; the rest are still tried.
			String[] split = jndis.split("\\s*,\\s*");
			for (int i=0;i<split.length;i++) {
				String jndiName=split[i];
			
				try {
					Context ctx = new InitialContext();
					javax.sql.DataSource ds = (javax.sql.DataSource)ctx.lookup("java:comp/env/"+jndiName);
					// Wrapping in this package's DataSource also lets the schema step below apply
					// to JNDI sources.
					ds = new DataSource(ds);
					allSourceMap.put(jndiName, ds);
					if(defaultId==null) {
						defaultId=jndiName;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		
		}
		/**
		 * 允许统一设置schema
		 */
		for(Map.Entry<String,javax.sql.DataSource> entry:allSourceMap.entrySet()) {
			String name=entry.getKey();
			javax.sql.DataSource ds=entry.getValue();
			String schema=ConfigProperties.getByKey(name+".schema");
			if(Common.isCheckNull(schema)) {
				continue;
			}
			// Only these two types get setSchema, called by reflection; other sources ignore a
			// configured schema.
			if(ds instanceof BasicDataSource || ds instanceof DataSource) {
				try {
					Method method=ds.getClass().getMethod("setSchema",String.class);
					method.invoke(ds, schema);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		inited=true;
	}
	
	/**
	 * 获取数据源
	 * @return 数据源，不存在时为null
	 */
	public synchronized static javax.sql.DataSource getDataSource(String name) {
		init();
		// An unknown name yields null after printing a notice; getConnection passes that on as a
		// null connection.
		javax.sql.DataSource ds=allSourceMap.get(name);
		if(ds==null){
			System.out.println("datasource '"+name+"' is null...");
		}
		return ds;
	}
	
	/**
	 * 获取默认数据源
	 */
	public synchronized static javax.sql.DataSource getDataSource(){
		return getDataSource(getDefaultId());
	}
	
	/**
	 * 获取数据库连接
	 * @return Connection
	 */
	public synchronized static Connection getConnection(String name){
		Connection con = null;
		try {
			// An unknown name, or an SQLException, leaves con null.
			javax.sql.DataSource ds = getDataSource(name);
			if(ds!=null)con = ds.getConnection();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return con;
	}
	
	public synchronized static Connection getConnection(){
		return getConnection(getDefaultId());
	}
	
	/**
	 * 终止数据库对象
	 * @param conn
	 */
	public static void close( Connection conn )
    {
        try
        {
            if ( conn != null && !conn.isClosed() )
            {
                conn.close();
            }
        }
        catch ( Exception e )
        {

        }
        finally
        {
            // The same check-and-close runs again in finally, so a close is retried after the
            // first attempt threw; all errors are swallowed.
            try
            {
                if ( conn != null && !conn.isClosed() )
                {
                    conn.close();
                }
            }
            catch ( SQLException e )
            {
                conn =null;
            }
            finally
            {
            	conn =null;
            }
        }
    }
}
