/*
 * Coordinates the upload of stored analytics events. On creation, and whenever reissueLogEvent is
 * called, it moves pending rows in the local event table into the sending state, serialises them
 * to JSON and hands them to SendLogManager. A successful upload calls back onSuccessRequest, which
 * marks those rows as sent so the next reissue deletes them. The persisted key_is_send flag, set
 * while a request is in flight, keeps two uploads from overlapping.
 */
package com.common.sdk.base.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.common.sdk.base.data.ContentManager;
import com.common.sdk.base.model.LogModel;
import com.common.sdk.base.util.LogModelUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class LogCoreManager implements SendLogManager.OnSendLogEventListener {

    private static MyHandler handler;
    //维护此时需发送的数据
    private ArrayList<LogModel> dataList;
    private final long DELAY_LOG_TIME = 30 * 1000;
    private final long MAX_MAP_SIZE = 10;
    private LogEventDbManager logEventDbManager;
    private SendLogManager sendLogManager;
    private static LogCoreManager manager;
    private Context mContext;

    private LogCoreManager(Context context) {
        mContext = context;
        dataList = new ArrayList<>();
        handler = new MyHandler(this);
        logEventDbManager = LogEventDbManager.getManager(context);
        sendLogManager = new SendLogManager(mContext);
        sendLogManager.setListener(this);
        reissueLogEvent(context);
    }

    /**
     * Lazily creates one instance; the first caller's context is the one kept for the life of the
     * instance.
     */
    protected static LogCoreManager getManager(Context context) {
        if (manager == null) {
            synchronized (LogCoreManager.class) {
                if (manager == null) {
                    manager = new LogCoreManager(context);
                }
            }
        }
        return manager;
    }

    /**
     * Order matters: rows confirmed sent (type 1) are deleted, new rows (0) are promoted to 2,
     * then every row at 2 is sent, including any left there by a failed upload.
     */
    protected void reissueLogEvent(Context context) {
        if (ContentManager.getManager(context).getBoolean("key_is_send", false)) {
            return;
        }
        if (logEventDbManager == null) {
            logEventDbManager = LogEventDbManager.getManager(context);
        }
        logEventDbManager.deleteSendSuccessEvent();
        logEventDbManager.updateNeedSendData();
        ArrayList<LogModel> logList = logEventDbManager.queryWillSend();
        if (logList.size() > 0) {
            sendEventHandler(logList);
        }
    }

    private void sendEventHandler(ArrayList<LogModel> logList) {
        String logString = LogModelUtil.LogModelListToJson(logList);
        sendLogManager.sendLogOfHttp(logString);
        logList.clear();
    }

    private void sendEventHandler() {
        dataList.clear();
        reissueLogEvent(mContext);
    }

    @Override
    public void onSuccessRequest() {
        logEventDbManager.updateSendSuccess();
    }

    @Override
    public void onErrorRequest() {
    }

    /**
     * Holds the manager through a SoftReference and ignores messages once it has been cleared;
     * message 0 clears the in-memory list and reruns reissueLogEvent.
     */
    private static class MyHandler extends Handler {
        SoftReference<LogCoreManager> softReference;

        MyHandler(LogCoreManager manager) {
            softReference = new SoftReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (softReference.get() == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    softReference.get().sendEventHandler();
                    break;
                default:
            }
        }
    }
}
