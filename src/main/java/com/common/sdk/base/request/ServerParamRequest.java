/*
 * Builds the body of a Volley string request that asks the server for configuration. getParams
 * fills one JSON object with channel, device and package fields plus action "get_config", sends it
 * as "data" and adds "sig", the MD5 of a fixed prefix followed by that JSON text. The class also
 * carries static copies of the device-model formatter and the time-zone lookup; their code matches
 * DeviceUtils.getDeviceModel and LogEventPostRequest.getCurrentTimeZone.
 */
package com.common.sdk.base.request;

import android.content.Context;
import android.os.Build;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.common.sdk.base.manager.AnalyticsManager;
import com.common.sdk.base.util.DeviceUtils;
import com.common.sdk.base.util.EncryptUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class ServerParamRequest extends StringRequest{

    private Context mContext;
    public ServerParamRequest(Context context,int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        mContext = context;
    }


    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String,String> map = new HashMap<String, String>();

        JSONObject json = new JSONObject();

        try {
            json.put("aid",DeviceUtils.getAndroidID(mContext.getApplicationContext()));
            json.put("ch",AnalyticsManager.getCh());
            json.put("sub_ch",AnalyticsManager.getSubCh());
            json.put("cid",DeviceUtils.getClientId(mContext.getApplicationContext()));
            json.put("ver",DeviceUtils.pkgVersion(mContext));
            json.put("model", DeviceUtils.getDeviceModel());
            json.put("osver",DeviceUtils.getOSVersion());
            json.put("action", "get_config");
            json.put("pkg_name", mContext.getPackageName());
            // model and model_code are built from the same Build fields by the same steps, once
            // through DeviceUtils and once through the local copy.
            json.put("model_code",getDeviceModel());
            json.put("timezone", getCurrentTimeZone());

            map.put("data",json.toString());
            map.put("sig", EncryptUtils.MD5Encode("SIG_SALT_PLACEHOLDER" + json.toString()));
        } catch (Exception e){
        }

        // Exceptions are dropped silently, so the returned map may be empty or lack sig.
        return map;
    }
    /**
     * Prefixes the upper-cased manufacturer to the model, after cutting a repeated manufacturer
     * name from the model's start. An empty manufacturer falls back to the brand, then to
     * "UNKNOWN". Example: "HTC" with model "HTCOne" has no separator, so only the name is cut,
     * giving "HTC One"; "Xiaomi" with "Mi 9" has no prefix match, giving "XIAOMI Mi 9".
     */
    public static String getDeviceModel(){
        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer != null && manufacturer.isEmpty()) {
            manufacturer = Build.BRAND;
            if (manufacturer != null && manufacturer.isEmpty()) {
                manufacturer = "UNKNOWN";
            }
        }
        // The name is matched case-insensitively, followed by a space, underscore or hyphen; the
        // separator is cut along with it, hence length + 1.
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase() + " ") || model.toLowerCase().startsWith(manufacturer.toLowerCase() + "_") || model.toLowerCase().startsWith(manufacturer.toLowerCase() + "-")) {
            model = model.substring(manufacturer.length() + 1);
        } else {
            if (model.toLowerCase().startsWith(manufacturer.toLowerCase()))
                model = model.substring(manufacturer.length());
        }
        return manufacturer.toUpperCase() + " " + model;
    }

    /**
     * 获取当前时区
     */
    public static String getCurrentTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        String strTz = tz.getDisplayName(false, TimeZone.SHORT);
        return strTz;
    }
}
