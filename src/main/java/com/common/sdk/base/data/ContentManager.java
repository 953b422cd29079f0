/*
 * Stores and reads typed key/value pairs in the analytics_data table through the content provider
 * at the fixed authority com.analytics.data.106, using one process-wide instance. getManager
 * builds that instance once, and its constructor checks the authority reported for the app,
 * throwing if it is "not set" or differs from the fixed one. Each put sends a row with key, value
 * and a type tag ("String", "Long", "Boolean" or "Integer"). Each typed getter reads the first row
 * for the key and returns its value only when the stored tag matches; otherwise it returns the
 * given default.
 */
package com.common.sdk.base.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.common.sdk.base.util.DeviceUtils;

/**
 * 内容提供者 管理器
 *
 */
public class ContentManager {
	/**
	 * Single shared instance, created lazily by getManager.
	 */
	private static ContentManager manager;
	/**
	 * Context from the first getManager call; later calls with other contexts do not replace it.
	 */
	private Context mContext;

	/**
	 * The check outside the lock skips locking once the instance exists. The second check inside
	 * the lock stops two threads from both constructing it. The context argument matters only on
	 * the first successful call.
	 */
	public static ContentManager getManager(Context context) {
		if (manager == null) {
			synchronized (ContentManager.class) {
				if (manager == null) {
					manager = new ContentManager(context);
				}
			}
		}
		return manager;
	}

	private ContentManager(Context context) {
		super();
		this.mContext = context;
		// The authority comes from DeviceUtils. An empty or null result skips both checks, so
		// construction succeeds.
		String authorities = DeviceUtils.getProviderAuthority(context);
		if (!TextUtils.isEmpty(authorities)) {
			if (authorities.equals("not set")) {
				// Thrown from the constructor, so it propagates out of getManager before manager
				// is assigned, and a later call tries again.
				throw new IllegalArgumentException(
						"com.common.sdk.base.data.MyContentProvider not found in AndroidManifest.xml, please read the doc again.");
			} else if (!authorities
					.equals("com.analytics.data.106")) {
				throw new IllegalArgumentException(
						"Authorities of MyContentProvider in AndroidManifest.xml is wrong, please change "
								+ authorities
								+ " to com.analytics.data.106");
			}
		}
	}

	/**
	 * 存储 字符串值
	 */
	public void put(String key, String value) {
		// Any exception from the resolver is swallowed, so on failure the value is silently not
		// stored.
		try {
			ContentValues values = new ContentValues();
			values.put("key", key);
			values.put("value", value);
			// The getters check this tag, so a key written here reads back as the caller's default
			// from getInt, getLong or getBoolean.
			values.put("type", "String");
			mContext.getContentResolver().insert(
					Uri.parse("content://com.analytics.data.106/analytics_data"),
					values);
		} catch (Exception e) {
		}
	}
	
	/**
	 * 存储 long值
	 */
	public void put(String key, Long value) {
		try {
			ContentValues values = new ContentValues();
			values.put("key", key);
			values.put("value", value);
			values.put("type", "Long");
			mContext.getContentResolver().insert(
					Uri.parse("content://com.analytics.data.106/analytics_data"),
					values);
		} catch (Exception e) {
		}
	}

	/**
	 * 存储 boolean布尔值
	 */
	public void put(String key, Boolean value) {
		try {
			ContentValues values = new ContentValues();
			values.put("key", key);
			values.put("value", value);
			// getBoolean reads this value back as text and treats only "1" or "true" as true.
			values.put("type", "Boolean");
			mContext.getContentResolver().insert(
					Uri.parse("content://com.analytics.data.106/analytics_data"),
					values);
		} catch (Exception e) {
		}
	}

	/**
	 * 存储 int值
	 */
	public void put(String key, Integer value) {
		try {
			ContentValues values = new ContentValues();
			values.put("key", key);
			values.put("value", value);
			values.put("type", "Integer");
			mContext.getContentResolver().insert(
					Uri.parse("content://com.analytics.data.106/analytics_data"),
					values);
		} catch (Exception e) {
		}
	}


	/**
	 * 
	 * 获取存储 string 值
	 * 
	 * 
	 * @param defautlt
	 * @return
	 * 
	 */
	public String getString(String key, String defautlt) {
		ContentResolver resolver = mContext.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = resolver.query(
					Uri.parse("content://com.analytics.data.106/analytics_data"),
					null, "key=?", new String[] { key }, null);
			// Only the first matching row is read, since moveToNext on a fresh cursor moves to row
			// 0. With no row, the default is returned unchanged.
			if (cursor != null && cursor.moveToNext()) {
				// 获取key对应的值
				String type = cursor.getString(cursor.getColumnIndex("type"));
				if ("String".equals(type)) {
					defautlt = cursor
							.getString(cursor.getColumnIndex("value"));
				} else {
					// The catch below takes this exception and only prints it, so a type mismatch
					// also returns the default.
					throw new IllegalArgumentException("数据类型错误");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including the mismatch exception, so the cursor is always
			// closed.
			if (cursor != null) {
				cursor.close();
			}
		}
		return defautlt;
	}

	/**
	 * 
	 * 获取存储 int 值
	 * 
	 * 
	 * @param defautlt
	 * @return
	 * 
	 */
	public int getInt(String key, int defautlt) {
		ContentResolver resolver = mContext.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = resolver.query(
					Uri.parse("content://com.analytics.data.106/analytics_data"),
					null, "key=?", new String[] { key }, null);
			if (cursor != null && cursor.moveToNext()) {
				// 获取key对应的值
				String type = cursor.getString(cursor.getColumnIndex("type"));
				// Example: after put("n", 5) the row is tagged "Integer", so getInt("n", 0)
				// returns 5, while getLong("n", 0) hits the mismatch and returns 0.
				if ("Integer".equals(type)) {
					defautlt = cursor.getInt(cursor.getColumnIndex("value"));
				} else {
					throw new IllegalArgumentException("数据类型错误");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return defautlt;
	}

	/**
	 * 
	 * 获取存储 long 值
	 * 
	 * 
	 * @param defautlt
	 * @return
	 * 
	 */
	public long getLong(String key, long defautlt) {
		ContentResolver resolver = mContext.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = resolver.query(
					Uri.parse("content://com.analytics.data.106/analytics_data"),
					null, "key=?", new String[] { key }, null);
			if (cursor != null && cursor.moveToNext()) {
				// 获取key对应的值
				String type = cursor.getString(cursor.getColumnIndex("type"));
				if ("Long".equals(type)) {
					defautlt = cursor.getLong(cursor.getColumnIndex("value"));
				} else {
					throw new IllegalArgumentException("数据类型错误");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return defautlt;
	}

	/**
	 * 
	 * 获取存储 boolean 值
	 * 
	 * 
	 * @param defautlt
	 * @return
	 * 
	 */
	public boolean getBoolean(String key, boolean defautlt) {
		ContentResolver resolver = mContext.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = resolver.query(
					Uri.parse("content://com.analytics.data.106/analytics_data"),
					null, "key=?", new String[] { key }, null);
			if (cursor != null && cursor.moveToNext()) {
				// 获取key对应的值
				String type = cursor.getString(cursor.getColumnIndex("type"));
				if ("Boolean".equals(type)) {
					// The value is read as a string and converted by StringToBoolean.
					defautlt = StringToBoolean(cursor.getString(cursor
							.getColumnIndex("value")));
				} else {
					throw new IllegalArgumentException("数据类型错误");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return defautlt;
	}

	public boolean contains(String key) {
		ContentResolver resolver = this.mContext.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = resolver.query(
					Uri.parse("content://com.analytics.data.106/analytics_data"),
					null, "key=?", new String[] { key }, null);
			// True for a row of any type tag; the finally block still closes the cursor before the
			// value is returned.
			if (cursor != null && cursor.moveToNext()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	private boolean StringToBoolean(String value) {
		// Any other text gives false, including null, "0" and "TRUE".
		if (value != null && (value.equals("1") || value.equals("true"))) {// 该值bolean 值时 ，为true
			return true;
		} else {
			return false;
		}

	}
	
}
