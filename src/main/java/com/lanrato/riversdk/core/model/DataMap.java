/*
 * Extends HashMap with getters that return null or a default instead of failing on an empty key or
 * an absent entry.
 */
package com.lanrato.riversdk.core.model;

import com.lanrato.riversdk.common.utils.StringVerifyUtil;

import java.io.Serializable;
import java.util.HashMap;

public class DataMap extends HashMap<String, Object> implements Serializable{

	private static final long serialVersionUID = 98899832910832190L;

	public DataMap(){
		super();
	}
	
	public DataMap(int capacity){
		super(capacity);
	}
	
	public String getStringData(String key){
		return getStringData(key,"");
	}
	
	public Object getObjectData(String key){		
		if(StringVerifyUtil.isEmpty(key)){
			return null;
		}
		if(!containsKey(key)){
			return null;
		}
		return get(key);
	}
	
	public String getStringData(String key,String defalutValue){
		if(StringVerifyUtil.isEmpty(key)){
			return defalutValue;
		}
		if(!containsKey(key)){
			return defalutValue;
		}
		// Any stored object becomes text through toString; a key mapped to null gives the default.
		return get(key) != null ? get(key).toString() : defalutValue;
	}
	
	public void putData(String key, String value){
		put(key, value);
	}
	
	public void putMap(HashMap<String, Object> map){
		// Null or empty maps are skipped; otherwise existing keys are overwritten.
		if(map == null || map.size() == 0){
			return;
		}
		putAll(map);
	}
}
