/*
 * Wraps one writable SQLite database holding the event_data table, whose type column acts as a
 * send state. updateNeedSendData moves rows from 0 to 2, updateSendSuccess moves them from 2 to 1,
 * and deleteSendSuccessEvent removes rows at 1. queryWillSend reads the rows at 2 into LogModel
 * objects for upload.
 */
package com.common.sdk.base.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.common.sdk.base.data.DBHelper;
import com.common.sdk.base.model.LogModel;

import java.util.ArrayList;

public class LogEventDbManager {

    private static LogEventDbManager manager;

    private SQLiteDatabase db;

    /**
     * The database is opened once, when the singleton is built, and kept open for all later calls.
     */
    private LogEventDbManager(Context context) {
        db = new DBHelper(context).getWritableDatabase();
    }

    protected static LogEventDbManager getManager(Context context) {
        if (manager == null) {
            synchronized (LogEventDbManager.class) {
                if (manager == null) {
                    manager = new LogEventDbManager(context);
                }
            }
        }
        return manager;
    }

    /**
     * Returns an empty list rather than null when no rows are at type 2; columns are looked up by
     * name for each row.
     */
    protected ArrayList<LogModel> queryWillSend() {
        Cursor c = db.query("event_data", null, "type=?", new String[]{"2"}, null, null, null);
        ArrayList<LogModel> list = new ArrayList<>();
        while (c.moveToNext()) {
            LogModel logModel = new LogModel();
            logModel.setId(c.getInt(c.getColumnIndex("_id")));
            logModel.setName(c.getString(c.getColumnIndex("name")));
            logModel.setSendTime(c.getLong(c.getColumnIndex("send")));
            logModel.setStarTime(c.getLong(c.getColumnIndex("start_time")));
            logModel.setTimingTime(c.getLong(c.getColumnIndex("timing")));
            logModel.setData(c.getString(c.getColumnIndex("param")));
            logModel.setType(c.getString(c.getColumnIndex("type")));
            list.add(logModel);
        }
        c.close();
        return list;
    }

    protected void updateSendSuccess() {
        db.execSQL("UPDATE event_data SET type = '1' WHERE type = '2'");
    }

    protected void updateNeedSendData() {
        db.execSQL("UPDATE event_data SET type = '2' WHERE type = '0'");
    }

    protected void deleteSendSuccessEvent() {
        db.execSQL("DELETE FROM event_data WHERE type = '1'");
    }
}
