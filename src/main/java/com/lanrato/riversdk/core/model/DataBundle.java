/*
 * Wraps an android Bundle with typed getters that return a default instead of failing on an empty
 * key or a missing entry. Values go in through the put and set methods and come out through the
 * matching get methods; getData exposes the same Bundle, so changes made through it are seen here.
 */
package com.lanrato.riversdk.core.model;

import android.os.Bundle;
import android.os.Parcelable;

import com.lanrato.riversdk.common.utils.StringVerifyUtil;

import java.io.Serializable;

public class DataBundle implements Serializable{
	private static final long serialVersionUID = 328173821738921798L;
	private final Bundle data;
	
	public DataBundle(){
		this.data = new Bundle();
	}
	
	public DataBundle(int capacity){
		this.data = new Bundle(capacity);
	}
	
	
	public DataBundle(Bundle datas){
		// The given bundle's entries are copied into a new Bundle, so adding keys to the argument
		// later does not affect this one; null or empty gives an empty bundle.
		this.data = new Bundle();
		if(datas != null && datas.size()> 0){
			this.data.putAll(datas);
		}
	}
	
	public void clear(){
		this.data.clear();
	}
	
	public String getStringData(String key){
		return getStringData(key,"");
	}
	
	public boolean getBoolData(String key){
		return getBoolData(key,false);
	}
	
	public int getIntData(String key){
		// -1 is also a valid stored value, so it cannot by itself signal a missing key.
		return getIntData(key,-1);
	}
	
	public Serializable getSerializableData(String key){		
		if(StringVerifyUtil.isEmpty(key)){
			return null;
		}
		if(!data.containsKey(key)){
			return null;
		}
		return data.getSerializable(key);
	}
	
	public Parcelable getParcelableData(String key){
		if(StringVerifyUtil.isEmpty(key)){
			return null;
		}
		if(!data.containsKey(key)){
			return null;
		}
		return data.getParcelable(key);
	}
	
	public Bundle getData(){
		return data;
	}

	
	
	public boolean getBoolData(String key,boolean defalutValue){
		if(StringVerifyUtil.isEmpty(key)){
			return defalutValue;
		}
		if(!data.containsKey(key)){
			return defalutValue;
		}
		// Bundle.getBoolean also returns the default when the key holds another type.
		return data.getBoolean(key,defalutValue);
	}
	
	public int getIntData(String key,int defalutValue){
		if(StringVerifyUtil.isEmpty(key)){
			return defalutValue;
		}
		if(!data.containsKey(key)){
			return defalutValue;
		}
		return data.getInt(key,defalutValue);
	}
	
	public String getStringData(String key,String defalutValue){
		if(StringVerifyUtil.isEmpty(key)){
			return defalutValue;
		}
		if(!data.containsKey(key)){
			return defalutValue;
		}
		// Any stored type is turned into text: an int 7 gives "7"; a null value gives the default.
		return data.get(key) != null ? data.get(key).toString() : defalutValue;
	}
	
	public void putStringData(String key, String value){
		data.putString(key, value);
	}
	
	public void putIntData(String key, int value){
		data.putInt(key, value);
	}
	
	public void putBoolData(String key, boolean value){
		data.putBoolean(key, value);
	}
	
	public void setParcelableData(String key,Parcelable value){
		if(StringVerifyUtil.isEmpty(key)){
			return;
		}
		// Null values are dropped rather than stored, unlike putStringData, which stores whatever
		// it is given.
		if(value != null){
			data.putParcelable(key, value);
		}
	}
	
	public void setSerializableData(String key,Serializable value){
		if(StringVerifyUtil.isEmpty(key)){
			return;
		}
		if(value != null){
			data.putSerializable(key, value);
		}
	}
	
	public void putBundle(Bundle bundle){
		if(bundle == null || bundle.size() == 0){
			return;
		}
		data.putAll(bundle);
	}
	
	public int size(){
		return data.size();
	}
	
	@Override
	public String toString() {
		return data.toString();
	}
}
