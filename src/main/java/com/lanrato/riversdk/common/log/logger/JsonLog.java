/*
 * Pretty-prints JSON text and writes it to Logcat at debug level, one prefixed line at a time,
 * between two LogUtils.printLine calls.
 */
package com.lanrato.riversdk.common.log.logger;

import android.util.Log;

import com.lanrato.riversdk.common.log.LogHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonLog {
	
	private static final int INDENT_SPACE = 4;//JSON格式化时空格数
	
	//格式化json
	private static String formatJson(String json){
		try {
			if(json.startsWith("{")){
				json = new JSONObject(json).toString(INDENT_SPACE);
			}else if(json.startsWith("[")){
				json = new JSONArray(json).toString(INDENT_SPACE);
			}
		} catch (JSONException e) {
			//Ignore
		}
		return json;
	}

	//输出json
	public static void printJson(String tag, String msg, String headString) {
		msg = formatJson(msg);
		LogUtils.printLine(tag, true);
		String[] lines = (headString + LogHelper.LINE_SEPARATOR + msg).split(LogHelper.LINE_SEPARATOR);
		for (String line : lines) {
			Log.d(tag, "\u2551 " + line);
		}
		LogUtils.printLine(tag, false);
	}

}
