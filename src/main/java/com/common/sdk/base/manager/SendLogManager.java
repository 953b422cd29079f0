/*
 * Posts a JSON batch of log events to the event endpoint through a shared Volley queue and reports
 * the outcome to one listener. While a request is pending it keeps the persisted key_is_send flag
 * true, which LogCoreManager checks to avoid starting a second upload. Both response callbacks end
 * by setting the flag back to false.
 */
package com.common.sdk.base.manager;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.common.sdk.base.data.ContentManager;
import com.common.sdk.base.request.LogEventPostRequest;
import com.common.sdk.base.util.LogModelUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SendLogManager {

    /**
     * Static, so all instances share one queue, built from the application context on first use.
     */
    private static RequestQueue queue;

    private OnSendLogEventListener listener;
    private Context mContext;

    SendLogManager(Context context) {
        getQueue(context);
        this.mContext = context;
    }

    /**
     * The flag is set before the request is queued, so a reissue arriving meanwhile returns early.
     */
    public void sendLogOfHttp(String logString) {
        ContentManager.getManager(mContext).put("key_is_send", Boolean.valueOf(true));
        LogEventPostRequest request = new LogEventPostRequest(mContext, logString, 1,
                "http://event.sdk-backend.example/app_entry.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject json = new JSONObject(s);
                            JSONObject status = json.getJSONObject("status");
                            int code = status.getInt("code");
                            // Only status code 0 counts as success; the server timestamp is then
                            // stored through putLogEventOffset before the listener is told.
                            if (code == 0) {
                                long timestamp = status.getLong("timestamp");
                                LogModelUtil.putLogEventOffset(timestamp);
                                if (listener != null) {
                                    listener.onSuccessRequest();
                                }
                            } else if (listener != null) {
                                listener.onErrorRequest();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onErrorRequest();
                            }
                        }
                        ContentManager.getManager(mContext).put("key_is_send", Boolean.valueOf(false));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (listener != null) {
                    listener.onErrorRequest();
                }
                ContentManager.getManager(mContext).put("key_is_send", Boolean.valueOf(false));
            }
        });
        getQueue(mContext).add(request);
    }

    private RequestQueue getQueue(Context context) {
        if (queue == null) {
            synchronized (RequestQueue.class) {
                if (queue == null) {
                    queue = Volley.newRequestQueue(context.getApplicationContext());
                }
            }
        }
        return queue;
    }

    public interface OnSendLogEventListener {
        void onSuccessRequest();

        void onErrorRequest();
    }

    public void setListener(OnSendLogEventListener listener) {
        this.listener = listener;
    }

}
