/*
 * Loads UTF-8 properties from the classpath with every value trimmed. application.properties is
 * loaded once, when the class initialises, and getByKey reads from it.
 */
package com.common.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 读取类路径中的application.properties
 */
public class ConfigProperties {
	private static Properties properties=load("application.properties");
	
	/**
	 * 读取类路径中的配置文件，值去掉首尾空白
	 * @param file 文件名称
	 * @return 配置，文件不存在时为空
	 */
	public static Properties load(String file) {
		Properties properties=new Properties();
		// A missing resource gives a null stream and an empty result. Read errors are printed, and
		// whatever had been loaded so far is still returned.
		try(InputStream in=ConfigProperties.class.getClassLoader().getResourceAsStream(file)){
			if(in!=null) {
				properties.load(new InputStreamReader(in,StandardCharsets.UTF_8));
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		// Trimming runs after loading, so trailing spaces in the file never reach callers:
		// "maxTotal=8 " yields "8", which parseInt accepts.
		for(String key:properties.stringPropertyNames()) {
			properties.setProperty(key, properties.getProperty(key).trim());
		}
		return properties;
	}
	
	/**
	 * 获取application.properties中的配置
	 * @param key 配置项
	 * @return 值，不存在时为null
	 */
	public static String getByKey(String key) {
		return properties.getProperty(key);
	}
}
