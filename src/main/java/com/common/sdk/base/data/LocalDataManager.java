/*
 * Static access to the private SharedPreferences file "ADPRIORITY". setContext must run before any
 * getter or setter, because each one goes through sContext and a null context throws
 * NullPointerException. Each setter commits synchronously and ignores the result.
 */
package com.common.sdk.base.data;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalDataManager {
	private static Context sContext;
	public  static void setContext(Context context) {
		sContext = context;
	}
	
	public static SharedPreferences getSharedPreference(){
		return sContext.getSharedPreferences("ADPRIORITY", Context.MODE_PRIVATE);
	}
	
	/**
	 * 存储 boolean布尔值
	 */
	public static void setBoolean(String key, boolean value){
		getSharedPreference().edit().putBoolean(key, value).commit();
	}
	
	/**
	 * 存储 long值
	 */
	public static void setLong(String key, Long value){
		// The Long is unboxed here, so a null value throws NullPointerException.
		getSharedPreference().edit().putLong(key, value).commit();
	}
	
	/**
	 * 存储 字符串值
	 */
	public static void setString(String key, String value){
		getSharedPreference().edit().putString(key, value).commit();
	}
	
	
	
	public static boolean getBoolean(String key, boolean value){
		return getSharedPreference().getBoolean(key, value);
	}
	
	public static long getLong(String key, long value){
		return getSharedPreference().getLong(key, value);
	}
	
	public static String getString(String key, String value){
		return getSharedPreference().getString(key, value);
	}
}
