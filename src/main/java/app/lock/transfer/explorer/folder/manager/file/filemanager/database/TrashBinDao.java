/*
 * Keeps the trash bin's records in the trash_bin table, keyed by the unique mask path. selectAll
 * lists the newest rows first by row id. Single and batch inserts both replace a row with the same
 * mask path, and batchInsert wraps all of its inserts in one transaction.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment.TrashBinFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per trashed item: the stored (mask) path in the trash folder, the display path (trash
 * folder plus the original name) and the original path. Called from the main thread and from
 * workers, so every method holds the DAO's lock.
 */
public class TrashBinDao {
    private static final String TABLE = "trash_bin";
    private static final String MASK_PATH = "mask_path";
    private static final String REAL_PATH = "real_path";
    private static final String ORIGINAL_PATH = "original_path";

    private final SQLiteOpenHelper helper;

    TrashBinDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    static void createTable(SQLiteDatabase db) {
        // The UNIQUE mask_path is what lets INSERT OR REPLACE overwrite an entry instead of adding
        // a duplicate.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + MASK_PATH + " TEXT UNIQUE, " + REAL_PATH + " TEXT, " + ORIGINAL_PATH + " TEXT)");
    }

    public synchronized List<TrashBinFragment.DocWrap> selectAll() {
        List<TrashBinFragment.DocWrap> list = new ArrayList<>();
        // _id DESC puts the latest inserted row first. The columns are then read by index 0 to 2
        // in this select order.
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT " + MASK_PATH + ", " + REAL_PATH + ", "
                + ORIGINAL_PATH + " FROM " + TABLE + " ORDER BY _id DESC", null);
        try {
            while (cursor.moveToNext()) {
                list.add(new TrashBinFragment.DocWrap(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            // Closed in finally, even if building a DocWrap throws.
            cursor.close();
        }
        return list;
    }

    public synchronized void insert(TrashBinFragment.DocWrap docWrap) {
        insert(helper.getWritableDatabase(), docWrap);
    }

    public synchronized void batchInsert(List<TrashBinFragment.DocWrap> docWraps) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // All rows commit together, or none do if an insert throws before
        // setTransactionSuccessful.
        db.beginTransaction();
        try {
            for (TrashBinFragment.DocWrap docWrap : docWraps) {
                insert(db, docWrap);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void delete(TrashBinFragment.DocWrap docWrap) {
        // Deletes by mask path only; no error if no row matches.
        helper.getWritableDatabase().execSQL("DELETE FROM " + TABLE + " WHERE " + MASK_PATH + " = ?",
                new Object[]{docWrap.getMaskPath()});
    }

    private static void insert(SQLiteDatabase db, TrashBinFragment.DocWrap docWrap) {
        // A replaced row gets a new _id, so an item trashed again moves to the top of selectAll.
        db.execSQL("INSERT OR REPLACE INTO " + TABLE + " (" + MASK_PATH + ", " + REAL_PATH + ", " + ORIGINAL_PATH
                        + ") VALUES (?, ?, ?)",
                new Object[]{docWrap.getMaskPath(), docWrap.getFile().getPath(), docWrap.getOriginalPath()});
    }
}
