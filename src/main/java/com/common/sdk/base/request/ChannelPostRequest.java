/*
 * Builds the body of a Volley string request that reports a caller-supplied referrer together with
 * channel, device and advertising-ID fields. getParams puts everything into one JSON object, sends
 * it as "data" and adds "sig", the MD5 of a fixed prefix followed by that JSON text. Unlike
 * AppBasePostRequest, it always sends new_user 1 and adds a nolog flag derived from the
 * first-launch time.
 */
package com.common.sdk.base.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.common.sdk.base.manager.AnalyticsManager;
import com.common.sdk.base.util.AdvertisingIdClient;
import com.common.sdk.base.util.DeviceUtils;
import com.common.sdk.base.util.EncryptUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChannelPostRequest extends StringRequest {

    private Context mContext;
    /**
     * Sent as given under "referrer"; a null value leaves the key out, since JSONObject.put with
     * null removes the mapping.
     */
    private String referrer;

    public ChannelPostRequest(Context context, String referrer,  int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        mContext = context;
        this.referrer = referrer;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String,String> map = new HashMap<String, String>();

        JSONObject json = new JSONObject();

        try {
            json.put("aid",DeviceUtils.getAndroidID(mContext.getApplicationContext()));
            json.put("ch",AnalyticsManager.getCh());
            json.put("sub_ch",AnalyticsManager.getSubCh());
            json.put("referrer",referrer);
            // Any exception here sends an empty gaid and ad_tracking false; when limit-ad-tracking
            // is on, the ID is withheld.
            try {
                AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext.getApplicationContext());
                boolean limitAdTracking = adInfo.isLimitAdTrackingEnabled();
                json.put("gaid", limitAdTracking ? "" : adInfo.getId());
                json.put("ad_tracking", !limitAdTracking);
            }catch (Exception e){
                json.put("gaid", "");
                json.put("ad_tracking",false);
            }
            json.put("type", "aid_sig_ch");
            json.put("cid",DeviceUtils.getClientId(mContext.getApplicationContext()));
            json.put("ver",DeviceUtils.pkgVersion(mContext));
            json.put("model", DeviceUtils.getDeviceModel());
            json.put("osver",DeviceUtils.getOSVersion());
            // nolog is "1" when the first-launch time is 0 and "0" otherwise; it is sent as a
            // string, while new_user and return_ch are numbers.
            if(AnalyticsManager.getFirstLaunchTime() == 0){
                json.put("nolog","1");
            } else {
                json.put("nolog","0");
            }
            json.put("return_ch",1);
            json.put("new_user",1);


            map.put("data",json.toString());
            map.put("sig", EncryptUtils.MD5Encode("SIG_SALT_PLACEHOLDER" + json.toString()));


        } catch (Exception e){
        }

        // Exceptions are dropped without logging. A failure before "data" is put yields an empty
        // map, and one between the two puts yields data without sig.
        return map;
    }
}
