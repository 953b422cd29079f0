/*
 * Records crashes to daily log files before passing them on. The singleton constructor saves the
 * previous default handler and installs itself in its place. On an uncaught exception it writes
 * the stack trace to external cache storage and deletes crash logs older than seven days. It then
 * hands the exception to the saved handler or, if there is none, kills the process.
 */
package com.common.sdk.base.manager;

import android.content.Context;
import android.os.Environment;
import android.os.Process;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UncaughtCrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * 2 × 1024 × 1024 = 2,097,152 bytes.
     */
    private final long LOG_THRESHOLD = 2 * 1024 * 1024;
    private Context mContext;
    private static UncaughtCrashHandler instance;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private UncaughtCrashHandler() {
        mContext = CommonSDK.mContext;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    protected static UncaughtCrashHandler getInstance() {
        if (instance == null) {
            synchronized (UncaughtCrashHandler.class) {
                if (instance == null) {
                    instance = new UncaughtCrashHandler();
                }
            }
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Any failure while writing or cleaning up is printed and swallowed, so the crash still
        // reaches the saved handler.
        try {
            saveCrashInfo2File(ex);
            deleteTimeOutLog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            Process.killProcess(Process.myPid());
            System.exit(1);
        }
    }

    private void saveCrashInfo2File(Throwable e) throws Exception {
        // Returns without writing when external storage isn't mounted or the log directory can't
        // be created.
        boolean isSDCardReady = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (!isSDCardReady) {
            return;
        }
        String logDirectory = mContext.getExternalCacheDir().getPath() + "/log";
        File logDir = new File(logDirectory);
        if (!logDir.exists()) {
            boolean isMkDirs = logDir.mkdirs();
            if (!isMkDirs) {
                return;
            }
        }
        long crashTime = System.currentTimeMillis();
        // One file per local calendar day, named from the date in yyyyMMdd form followed by
        // _crash.log.
        String fileName = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date(crashTime)) + "_crash.log";
        File logFile = new File(logDirectory, fileName);
        boolean isAppend = true;
        if (!logFile.exists()) {
            boolean isNewFile = logFile.createNewFile();
            if (isNewFile) {
                isAppend = true;
            } else {
                return;
            }
        } else {
            // A file already at or above 2 MiB is truncated rather than appended to, so this crash
            // starts it afresh.
            if (logFile.length() < LOG_THRESHOLD) {
                isAppend = true;
            } else {
                isAppend = false;
            }
        }
        PrintWriter printWriter = new PrintWriter(new BufferedWriter(new FileWriter(logFile, isAppend)));
        printWriter.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault()).format(new Date(crashTime)));
        e.printStackTrace(printWriter);
        printWriter.println();
        printWriter.close();
    }

    private void deleteTimeOutLog() throws Exception {
        String logDirectory = mContext.getExternalCacheDir().getPath() + "/log";
        File logFiles = new File(logDirectory);
        File[] files = logFiles.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.toLowerCase().endsWith("_crash.log");
            }
        });
        for (File file : files) {
            if (file.isFile()) {
                // The date is the part of the name before the first underscore; a file dated seven
                // days or less ago, measured from local midnight of that date, is kept.
                String timeString = file.getName().split("_")[0];
                long timestamp = new SimpleDateFormat("yyyyMMdd").parse(timeString).getTime();
                // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which still fits in an int.
                if (System.currentTimeMillis() - timestamp <= 7 * 24 * 60 * 60 * 1000) {
                    continue;
                }
                file.delete();
            }
        }
    }
}
