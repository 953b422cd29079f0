package app.lock.transfer.explorer.folder.manager.file.filemanager.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.lock.transfer.explorer.folder.manager.file.filemanager.FMApplication;

/**
 * Hands out the app's DAOs over one database. Type 0 is the trash bin; every caller gets the same
 * TrashBinDao, so its locks cover all threads.
 */
public class DaoFactory {
    private static final String DB_NAME = "file_manager.db";
    private static final int DB_VERSION = 1;

    private static DaoFactory instance;

    private final Context context;
    private final DBHelper helper;
    private TrashBinDao trashBinDao;

    private DaoFactory(Context context) {
        this.context = context;
        helper = new DBHelper(context);
    }

    public static synchronized DaoFactory getInstance() {
        // Built over the running application; a new application instance gets a new factory.
        if (instance == null || instance.context != FMApplication.getInstance()) {
            instance = new DaoFactory(FMApplication.getInstance());
        }
        return instance;
    }

    public synchronized Object createItemDao(int type) {
        switch (type) {
            case 0:
                if (trashBinDao == null) {
                    trashBinDao = new TrashBinDao(helper);
                }
                return trashBinDao;
            default:
                return null;
        }
    }

    private static class DBHelper extends SQLiteOpenHelper {
        DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            TrashBinDao.createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
