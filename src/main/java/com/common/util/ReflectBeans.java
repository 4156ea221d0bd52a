/*
 * Converts between maps and JavaBeans using java.beans introspection. Map-to-bean matching
 * lower-cases both the map keys and the property names, so NAME, name and Name all fill setName.
 * Numeric values are converted to the setter's numeric type. Bean-to-map reads every getter
 * declared below Object.
 */
package com.common.util;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * map与javabean的转换
 */
public class ReflectBeans {
	/**
	 * map转换成javabean，属性名称忽略大小写
	 * @param cls javabean类
	 * @param data 数据，为null时返回null
	 */
	public static <F> F convert(Class<F> cls,Map data) throws Exception {
		if(data==null)return null;
		Map<String,Object> values=new HashMap<String,Object>();
		for(Object key:data.keySet()) {
			// If two keys differ only in case, the one iterated last wins.
			values.put(String.valueOf(key).toLowerCase(), data.get(key));
		}
		// The class needs an accessible no-argument constructor.
		F bean=cls.getDeclaredConstructor().newInstance();
		for(PropertyDescriptor property:Introspector.getBeanInfo(cls).getPropertyDescriptors()) {
			Method setter=property.getWriteMethod();
			String name=property.getName().toLowerCase();
			// Properties without a setter or without a matching key keep the values the
			// constructor gave them.
			if(setter==null || !values.containsKey(name))continue;
			Class<?> type=property.getPropertyType();
			Object value=values.get(name);
			// A null can't go into a primitive setter, so it is skipped and the field keeps its
			// default.
			if(value==null && type.isPrimitive())continue;
			if(value instanceof Number) {
				Number number=(Number)value;
				// Example: a count(*) Long of 1 going into setScore(long) becomes a long, and an
				// Integer 3 going into setId(int) becomes an int. Other target types get the value
				// unchanged, so a mismatched type makes invoke throw IllegalArgumentException.
				if(type==int.class || type==Integer.class)value=number.intValue();
				else if(type==long.class || type==Long.class)value=number.longValue();
				else if(type==double.class || type==Double.class)value=number.doubleValue();
				else if(type==float.class || type==Float.class)value=number.floatValue();
				else if(type==short.class || type==Short.class)value=number.shortValue();
			}
			setter.invoke(bean, value);
		}
		return bean;
	}
	
	/**
	 * 每行数据转换成一个javabean
	 */
	public static <F> List<F> convert(Class<F> cls,List data) throws Exception {
		List<F> list=new ArrayList<F>();
		for(Object row:data) {
			// Each element must be a Map; a null element becomes a null bean.
			list.add(convert(cls, (Map)row));
		}
		return list;
	}
	
	/**
	 * javabean转换成map：属性名称与getter的值
	 */
	public static Map<String,Object> toMap(Object bean) throws Exception {
		Map<String,Object> map=new HashMap<String,Object>();
		// Stopping at Object.class leaves out getClass. Keys keep each property's own case, and
		// saveOrUpdate later lower-cases them.
		for(PropertyDescriptor property:Introspector.getBeanInfo(bean.getClass(),Object.class).getPropertyDescriptors()) {
			if(property.getReadMethod()!=null) {
				map.put(property.getName(), property.getReadMethod().invoke(bean));
			}
		}
		return map;
	}
}
