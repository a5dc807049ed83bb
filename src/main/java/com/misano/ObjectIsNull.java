/*
 * Returns true when a value is present and non-empty. Strings, String arrays, maps and collections
 * need at least one element, any other non-null object counts as present, and null gives false.
 */
package com.misano;

import java.util.Collection;
import java.util.Map;

public class ObjectIsNull {
	/**
	 * 判断是否非空
	 * @param object 参数 
	 * @return true 为该对象不为空
	 */
	public static boolean objectIsNull(Object  object){
		boolean flag=false;
		if(!(object==null)){
			if(object instanceof String){
				 flag=((String)object).length()>0;
				 return flag;
			}else if(object instanceof String[]){
				  flag=((String[]) object ).length>0;
				  return  flag;
			}else if(object instanceof Map){
				flag=((Map) object).size()>0;
				return  flag;
			}else if(object instanceof Collection){
				if(((Collection) object).size()>0&&!((Collection) object).isEmpty())
				flag=true;
				return  flag;
			}else{
				// 其他类型的非空对象
				return true;
			}
	    }
	return  flag;
  }
}
