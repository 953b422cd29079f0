/*
 * Serves the analytics_data table of DBHelper's database to ContentResolver calls. query, update
 * and delete pass straight to that table whatever the URI. insert updates the rows for an existing
 * key or inserts a new row. All operations use the db opened in onCreate.
 */
package com.common.sdk.base.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class MyContentProvider extends ContentProvider {
	DBHelper mDbHelper = null;
	SQLiteDatabase db = null;

	public MyContentProvider() {
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete("analytics_data", selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(final Uri uri, ContentValues values) {

		// 查询数据库中是否存在该条数据
		Cursor queryCursor = null;
		try {
			// Looks for rows that already have this key. Column 0 is rowid, which getLong(0) reads
			// below.
			queryCursor = db.query("analytics_data", new String[] { "rowid", "key" }, "key=?",
					new String[] { values.getAsString("key") }, null, null,
					null);
			// 是否存在该条 key对应值
			boolean isExitV = false;
			long existingId = 0;
			if (queryCursor != null) {
				while (queryCursor.moveToNext()) {
					if (queryCursor.getString(queryCursor.getColumnIndex("key"))
							.equals(values.getAsString("key"))) {
						isExitV = true;
						existingId = queryCursor.getLong(0);
						break;
					}
				}

			}
			long id = 0;
			if (isExitV) {
				int count = db.update(
						"analytics_data",
						values,
						"key=?",
						new String[]{values.getAsString("key")});
				// The update changes every row with this key, but the returned URI carries only
				// the first rowid found. If no row changed, the result is null.
				id = count > 0 ? existingId : 0;
			} else {
				id = db.insert("analytics_data", null, values);

			}

			if (id > 0) {
				Uri noteUri = ContentUris
						.withAppendedId(
								Uri.parse("content://com.analytics.data.106/analytics_data"),
								id);
				getContext().getContentResolver()
						.notifyChange(noteUri, null);
				return noteUri;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (queryCursor != null) {
				queryCursor.close();
			}
		}
		return null;

	}

	@Override
	public boolean onCreate() {
		mDbHelper = new DBHelper(this.getContext());
		// Opened once and kept in db for every later call.
		db = mDbHelper.getReadableDatabase();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = db.query("analytics_data", projection,
				selection, selectionArgs, null, null, sortOrder);
		// Ties the cursor to the caller's URI so it is told of changes notified there.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return db.update("analytics_data", values, selection, selectionArgs);
	}

}
