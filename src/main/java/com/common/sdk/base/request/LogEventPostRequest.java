/*
 * Builds the body of a Volley string request that uploads events. The caller's pre-serialized data
 * string is wrapped with device, package, time-zone and channel fields. The whole JSON text then
 * goes through EncryptUtils.encrypt and is sent as the single "data" field. No sig field is added,
 * unlike the other requests here.
 */
package com.common.sdk.base.request;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.common.sdk.base.manager.AnalyticsManager;
import com.common.sdk.base.util.DeviceUtils;
import com.common.sdk.base.util.EncryptUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class LogEventPostRequest extends StringRequest {

    private Context mContext;
    /**
     * Put under "map" as a string, so the server receives it as an escaped JSON string value, not
     * as a nested object or array.
     */
    private String data;

    public LogEventPostRequest(Context context, String data,int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        mContext = context;
        this.data = data;
    }
    @Override
    protected Map<String, String> getParams() {
        Map<String,String> map = new HashMap<String, String>();

        JSONObject json = new JSONObject();

        try {

            json.put("action","event_log");
            json.put("map",data);
            json.put("cid",DeviceUtils.getClientId(mContext.getApplicationContext()));
            json.put("aid",DeviceUtils.getAndroidID(mContext));
            json.put("ver",DeviceUtils.pkgVersion(mContext));
            json.put("timezone", getCurrentTimeZone());
            json.put("pkg_name",DeviceUtils.getPackageName(mContext));
            json.put("os_ver",DeviceUtils.getOSVersion());
            json.put("model_code", DeviceUtils.getDeviceModel());
            json.put("ch",AnalyticsManager.getCh());
            json.put("sub_ch",AnalyticsManager.getSubCh());

            // If serialization or encryption throws, the exception is printed and the map is
            // returned empty.
            map.put("data", EncryptUtils.encrypt(json.toString()));


        }catch (Exception e){
            e.printStackTrace();
        }
        return map;
    }
    /**
     * Returns the short standard-time name of the default zone, ignoring daylight saving; the text
     * depends on both the zone and the default locale.
     */
    private static String getCurrentTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        String strTz = tz.getDisplayName(false, TimeZone.SHORT);
        return strTz;
    }
}
