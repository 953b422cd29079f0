/*
 * Opens the SQLite file test.db at schema version 3. It creates the analytics_data key/value table
 * used by the provider and an event_data table, both on first creation and, for event_data, on
 * upgrade from older versions.
 */
package com.common.sdk.base.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	public DBHelper(Context context) {
		// 版本为3
		super(context, "test.db", null, 3);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.createAnalyticsDb(db);
		this.createLogEventDb(db);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Case 1 falls through to case 2, so an upgrade from either version adds only event_data
		// and assumes analytics_data already exists. IF NOT EXISTS makes repeated creation
		// harmless.
		switch (oldVersion) {
		case 1:
		case 2:
			createLogEventDb(db);
			break;

		default:
			break;
		}
	}

	private void createAnalyticsDb(SQLiteDatabase db) {
		// 创建analytics_data表
		String sql = String
				.format("CREATE TABLE IF NOT EXISTS %s(%s INTEGER PRIMARY KEY AUTOINCREMENT,%s VARCHAR NOT NULL,%s,%s);",
						"analytics_data", "_id", "key", "value", "type");
		db.execSQL(sql);
	}

	
	
	private void createLogEventDb(SQLiteDatabase db) {
		String sql = String
				.format("CREATE TABLE IF NOT EXISTS %s(%s INTEGER PRIMARY KEY AUTOINCREMENT,%s VARCHAR NOT NULL,%s,%s,%s,%s,%s);",
						"event_data", "_id", "name", "start_time", "timing",
						"send", "param", "type");
		db.execSQL(sql);
	}
}
