/*
 * Keeps the server-supplied configuration string, cached in memory and in preferences. It fetches
 * a fresh copy from the parameter endpoint when the cache is empty, when the screen is unlocked,
 * or when CommonSDK forces an update, and non-forced refreshes are throttled by the time of the
 * last successful fetch. An AtomicBoolean stops overlapping requests; a forced request made while
 * one is in flight is remembered and replayed five seconds after it finishes. Each successful
 * response also updates the analytics server time and country code and notifies CommonSDK's
 * listener.
 */
package com.common.sdk.base.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.common.sdk.base.data.ContentManager;
import com.common.sdk.base.request.ServerParamRequest;
import com.common.sdk.base.util.EncryptUtils;
import com.common.sdk.base.util.LogModelUtil;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class ServerParamManager {

    private long DEFAULT_UPDATE_MIN_INTERVAL = 4 * 60 * 60 * 1000;

    private static ServerParamManager instance;


    private Context mContext;
    private RequestQueue queue;
    private String dataString;
    private JSONObject dataObject;
    private AtomicBoolean mReloadDataImmediately;
    private AtomicBoolean isRequesting;

    private static final Handler handler = new Handler();

    public static ServerParamManager getInstance() {
        if (instance == null) {
            synchronized (ServerParamManager.class) {
                if (instance == null) {
                    instance = new ServerParamManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads CommonSDK.mContext, so CommonSDK.init must have stored it first; construction also
     * registers the unlock receiver and fetches config when none is cached.
     */
    private ServerParamManager() {
        isRequesting = new AtomicBoolean(false);
        mReloadDataImmediately = new AtomicBoolean(false);
        mContext = CommonSDK.mContext;
        registerReceive();
        initConfigData();
    }

    private void registerReceive() {
        // On each ACTION_USER_PRESENT, sent when the device is unlocked, it tries a throttled
        // refresh and resends pending log events.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                    tryRefreshData();
                    LogCoreManager.getManager(context).reissueLogEvent(context);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        mContext.registerReceiver(receiver, filter);
    }

    private void initConfigData() {
        if (TextUtils.isEmpty(getParamString())) {
            tryRefreshData();
        }
    }

    protected void tryRefreshData() {
        tryRefreshData(false);
    }

    /**
     * Non-forced calls return when the last successful fetch was under four hours ago: with the
     * last fetch at 10:00, a call at 13:00 is 3 h off and returns, while one at 14:30 proceeds.
     * Math.abs makes a clock set back by less than four hours also count as recent. When cached
     * data exists and the minute is 0 or 30, about half of such calls are also dropped at random.
     */
    protected void tryRefreshData(boolean isMustUpdate) {
        if (!isMustUpdate) {
            long lastTime = ContentManager.getManager(mContext).getLong("key_server_config_last_time", 0L);
            if (Math.abs(System.currentTimeMillis() - lastTime) < DEFAULT_UPDATE_MIN_INTERVAL) {
                return;
            }
            if (!TextUtils.isEmpty(getParamString())) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                if (calendar.get(Calendar.MINUTE) == 0 || calendar.get(Calendar.MINUTE) == 30) {
                    if (Math.random() > 0.5) {
                        return;
                    }
                }
            }
        }
        // While a request is in flight, a forced call only sets the reload flag and a normal call
        // is dropped.
        if (isRequesting.get()) {
            if (isMustUpdate) {
                mReloadDataImmediately.set(true);
            }
            return;
        }
        requestFromServer();
    }

    private void requestFromServer() {
        if (queue == null) {
            queue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        isRequesting.set(true);
        ServerParamRequest request = new ServerParamRequest(mContext, 1,
                "http://parameter.sdk-backend.example/app_return.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject status = json.getJSONObject("status");
                    // The timestamp is multiplied by 1000 before being passed on; it and the
                    // country code are applied even when code is not 0.
                    long timestamp = status.getLong("timestamp");
                    LogModelUtil.putLogEventOffset(timestamp);
                    if (timestamp > 0) {
                        AnalyticsManager.setLastServerTime(timestamp * 1000);
                    }
                    String countryCode = status.getString("country_code");
                    if (!TextUtils.isEmpty(countryCode)) {
                        AnalyticsManager.setCountryCode(countryCode);
                    }
                    int code = status.getInt("code");
                    if (code == 0) {
                        String data = json.getString("data");
                        // Data is decrypted only when the status carries encrypt equal to 1;
                        // otherwise it is stored as received.
                        if (status.has("encrypt") && status.getInt("encrypt") == 1) {
                            data = EncryptUtils.decrypt(data);
                        }
                        setParamString(data);
                        if (CommonSDK.initDataListener != null) {
                            CommonSDK.initDataListener.onServerParamChanged();
                        }
                        // The last-fetch time is saved only on success, so failed requests don't
                        // start the four-hour wait.
                        ContentManager.getManager(mContext).put("key_server_config_last_time", Long.valueOf(System.currentTimeMillis()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    isRequesting.set(false);
                    reloadDataMethod();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                isRequesting.set(false);
                reloadDataMethod();
            }
        });
        isRequesting.set(true);
        queue.add(request);
    }

    /**
     * Consumes the pending flag and schedules one forced refresh 5000 ms later on the static
     * handler.
     */
    private void reloadDataMethod() {
        if (mReloadDataImmediately.get()) {
            mReloadDataImmediately.set(false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tryRefreshData(true);
                }
            }, 5000);
        }

    }

    /**
     * Reloads from preferences only while the in-memory string is empty; a parse failure leaves
     * dataObject unchanged while the string is still returned.
     */
    public String getParamString() {
        if (TextUtils.isEmpty(dataString)) {
            dataString = ContentManager.getManager(mContext).getString("key_server_config_string", "");
            try {
                dataObject = new JSONObject(dataString);
            } catch (Exception e) {
            }
        }
        return dataString;
    }

    private void setParamString(String dataString) {
        ContentManager.getManager(mContext).put("key_server_config_string", dataString);
        this.dataString = dataString;
        try {
            dataObject = new JSONObject(this.dataString);
        } catch (Exception e) {
        }
    }
}
