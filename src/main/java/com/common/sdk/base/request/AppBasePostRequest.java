/*
 * Builds the form body of a Volley string request. getParams gathers device, channel,
 * advertising-ID and install facts into one JSON object, sends its text as the "data" field, and
 * adds "sig", the MD5 of a fixed prefix plus that same text. Volley calls getParams when it
 * encodes the body, so the values reflect the moment of sending, not of construction. The stored
 * "key_from" value links requests: the first call that finds it empty fills it from the channel,
 * and later calls reuse it.
 */
package com.common.sdk.base.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.common.sdk.base.data.ContentManager;
import com.common.sdk.base.manager.AnalyticsManager;
import com.common.sdk.base.util.AdvertisingIdClient;
import com.common.sdk.base.util.DeviceUtils;
import com.common.sdk.base.util.EncryptUtils;
import com.common.sdk.base.util.TimeUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppBasePostRequest extends StringRequest{
    private Context mContext;

    /**
     * Volley reads getParams only for methods that carry a body, such as POST, so with another
     * method none of the fields below are sent.
     */
    public AppBasePostRequest(Context context, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        mContext = context;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String,String> map = new HashMap<String, String>();

        JSONObject json = new JSONObject();

        // Any exception inside is only printed, and the request still goes out with whatever the
        // map holds; a failure before "data" is put leaves the body empty.
        try {
            json.put("aid",DeviceUtils.getAndroidID(mContext));
            String ch = AnalyticsManager.getCh();
            json.put("ch",ch);
            json.put("sub_ch",AnalyticsManager.getSubCh());
            String from = ContentManager.getManager(mContext).getString("key_from","");
            // "from" is fixed on first use. An empty stored value is replaced by the channel, or
            // by "empty" when the channel is also empty, and written back, so later calls keep
            // sending it even if the channel changes. Example: stored "" and ch "abc" stores and
            // sends "abc".
            if(TextUtils.isEmpty(from)){
                if(TextUtils.isEmpty(ch)){
                    from = "empty";
                } else {
                    from = ch;
                }
                ContentManager.getManager(mContext).put("key_from", from);
            }
            json.put("from",from);

            String referrer = ContentManager.getManager(mContext).getString("key_referrer","");
            // A referrer is only sent once one has been stored; an empty string leaves the key
            // out.
            if(!"".equals(referrer)){
                json.put("referrer",referrer);
            }

            // Any failure of the advertising-ID lookup falls back to an empty gaid and ad_tracking
            // false, so the rest of the body is still built. With limit-ad-tracking on, the ID is
            // withheld and ad_tracking is false.
            try {
                AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
                boolean limitAdTracking = adInfo.isLimitAdTrackingEnabled();
                json.put("gaid", limitAdTracking ? "" : adInfo.getId());
                json.put("ad_tracking", !limitAdTracking);
            }catch (Exception e){
                json.put("gaid", "");
                json.put("ad_tracking",false);
            }
            json.put("type", "aid_sig_base");
            json.put("cid",DeviceUtils.getClientId(mContext.getApplicationContext()));
            json.put("ver",DeviceUtils.pkgVersion(mContext));
            json.put("model", DeviceUtils.getDeviceModel());
            json.put("cpu",DeviceUtils.getCpuName());
            json.put("osver",DeviceUtils.getOSVersion());
            json.put("return_ch",1);
            putNewUser(json);


            map.put("data",json.toString());
            // The signature covers the exact text placed in "data", so every field must be put
            // before this point to be covered.
            map.put("sig", EncryptUtils.MD5Encode("SIG_SALT_PLACEHOLDER" + json.toString()));

        } catch (Exception e){
            e.printStackTrace();
        }

        return map;
    }

    private void putNewUser(JSONObject json) throws JSONException {

        // new_user is 1 only when a non-zero first-launch time falls on the current calendar day
        // in GMT+8; a zero time gives 0 without calling isSendToday.
        if(AnalyticsManager.getFirstLaunchTime() != 0 && TimeUtil.isSendToday(AnalyticsManager.getFirstLaunchTime())){
            // 新用户
            json.put("new_user",1);
        } else {
            json.put("new_user",0);
        }
    }
}
