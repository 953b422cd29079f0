/*
 * Holds install attribution values and server-time bookkeeping in static fields, each loaded
 * lazily from ContentManager storage and saved back there on every successful set. The launch and
 * activity hooks record the first launch time, the first install version and the launch count, and
 * once per day-of-year they post a base report through a shared Volley queue. postChannelData
 * handles Play install-referrer broadcasts: it classifies the referrer locally first, then posts
 * it and retries on network errors. Server responses carry a timestamp in seconds, which updates
 * the log offset and the first and last server times, and a code of 0 marks success. The saved
 * flags is_base_posting_data and key_is_posting_channel keep one post of each kind in flight.
 */
package com.common.sdk.base.manager;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.common.sdk.base.data.ChannelData;
import com.common.sdk.base.data.ContentManager;
import com.common.sdk.base.request.AppBasePostRequest;
import com.common.sdk.base.request.ChannelPostRequest;
import com.common.sdk.base.util.DeviceUtils;
import com.common.sdk.base.util.LogModelUtil;
import com.common.sdk.base.util.TimeUtil;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsManager {

    /**
     * Created lazily by getQueue and shared by every request in this class.
     */
    private static RequestQueue queue;
    /**
     * Schedules the delayed channel-post retries.
     */
    private static final Handler mHandler = new Handler();

    /**
     * Here the empty string means "not loaded yet", and the getters reload on empty or "empty".
     */
    private static String Ch = "",Sub_ch = "";
    private static long FirstLaunchTime = 0;
    private static long FirstServerTime = 0;
    private static long LastServerTime = 0;
    private static int FirstInstallVersion = 0;
    private static long LaunchNumber = 0;
    /**
     * Written only by setOffset and not read in this class.
     */
    private static long Offset = 0;
    private static String CountryCode = "";
    /**
     * In-memory copy of the saved posting flag. It stays null until a base post starts or
     * onServiceRestart runs in this process.
     */
    private static Boolean IS_BASE_POSTING_DATA = null;

    /**
     * Creates the queue early. CommonSDK.mContext must already be set.
     */
    protected static void init(){
        getQueue();
    }

    /**
     * Double-checked lock on RequestQueue.class. It uses the application context so the queue does
     * not hold on to a shorter-lived context.
     */
    private static RequestQueue getQueue() {
        if (queue == null) {
            synchronized (RequestQueue.class) {
                if (queue == null) {
                    queue = Volley.newRequestQueue(CommonSDK.mContext.getApplicationContext());
                }
            }

        }
        return queue;
    }


    /**
     * Records first-time values only while they are unset, then adds one to the launch count, so a
     * stored 4 becomes 5.
     */
    public static void onAppLaunch(){
        if (AnalyticsManager.getFirstLaunchTime() == 0) {
            AnalyticsManager.setFirstLaunchTime(System.currentTimeMillis());
        }
        if(getFirstInstallVersion() == 0) {
            AnalyticsManager.setFirstInstallVersion(DeviceUtils.pkgVersion(CommonSDK.mContext));
        }
        setLaunchNumber(getLaunchNumber() + 1);
    }

    public static void onUserActive(){
        if (AnalyticsManager.getFirstLaunchTime() == 0) {
            AnalyticsManager.setFirstLaunchTime(System.currentTimeMillis());
        }
        if(getFirstInstallVersion() == 0) {
            AnalyticsManager.setFirstInstallVersion(DeviceUtils.pkgVersion(CommonSDK.mContext));
        }
        // used_day_base holds the day-of-year of the last successful base post. Any other value
        // sends the report on a background thread.
        if (ContentManager.getManager(CommonSDK.mContext).getInt("used_day_base", 0) != TimeUtil.getTodayDayInYear()) {
            //需要上传base数据
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AnalyticsManager.sendBaseData();
                }
            }).start();
        }
    }

    /**
     * Synchronized, and also guarded by the saved flag, so concurrent or repeated callers start at
     * most one post. base_post_success is reset to false first so onServiceRestart can spot an
     * unfinished post.
     */
    private static synchronized void sendBaseData() {
        final ContentManager manager = ContentManager.getManager(CommonSDK.mContext);
        if (!manager.getBoolean("is_base_posting_data", false)) {
            manager.put("is_base_posting_data", true);
            IS_BASE_POSTING_DATA = true;
            ContentManager.getManager(CommonSDK.mContext).put("base_post_success", false);
            String url = "http://analysis.adserver.example/app_api.php";
            AppBasePostRequest postRequest = new AppBasePostRequest(CommonSDK.mContext, Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        JSONObject js = new JSONObject(s);
                        // getLong and getInt throw when a key is missing, and the catch then
                        // clears the posting flag.
                        long timestamp = js.getLong("timestamp");
                        //更新已使用的天偏移值
                        LogModelUtil.putLogEventOffset(timestamp);

                        // The first server time is written only once. setLastServerTime ignores
                        // values that do not move it forward.
                        if(timestamp>0){
                            if(AnalyticsManager.getFirstServerTime() == 0){
                                AnalyticsManager.setFirstServerTime(timestamp*1000L);
                            }
                            AnalyticsManager.setLastServerTime(timestamp*1000L);
                        }
                        int code = js.getInt("code");
                        // Only code 0 marks today as done. Any other code clears the flag, and the
                        // next active call sends again.
                        if (code == 0) {
                            ContentManager.getManager(CommonSDK.mContext).put("used_day_base", TimeUtil.getTodayDayInYear());
                            ContentManager.getManager(CommonSDK.mContext).put("base_post_success", true);
                        }
                        manager.put("is_base_posting_data", false);
                        IS_BASE_POSTING_DATA = false;
                    } catch (Exception e) {
                        manager.put("is_base_posting_data", false);
                        IS_BASE_POSTING_DATA = false;
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A network error clears the flag as well, so every outcome releases the
                    // guard.
                    manager.put("is_base_posting_data", false);
                    IS_BASE_POSTING_DATA = false;
                }
            });
            getQueue().add(postRequest);
        }
    }



    /**
     * Acts only when a base post was started at some time (the key exists), was not recorded as a
     * success, and is not running in this process. It clears the saved flag, which would otherwise
     * block sendBaseData if it had been stored as true, and then retries through onUserActive,
     * which still checks the day.
     */
    public static void onServiceRestart() {
        if (ContentManager.getManager(CommonSDK.mContext).contains("base_post_success")) {
            if (!ContentManager.getManager(CommonSDK.mContext).getBoolean("base_post_success", false)) {
                if (IS_BASE_POSTING_DATA == null || !IS_BASE_POSTING_DATA) {
                    ContentManager.getManager(CommonSDK.mContext).put("is_base_posting_data", false);
                    IS_BASE_POSTING_DATA = false;
                    AnalyticsManager.onUserActive();
                }
            }
        }
    }

    /**
     * A fixed value, sent in the ad request and appended to placement keys in AdPriorityManager.
     */
    public static int getClientID(){
        return 106;
    }


    /**
     * Handles only the install-referrer action that carries a referrer extra. The value is
     * URL-decoded, stored, classified locally at once, and then posted in the background. Any
     * exception is swallowed.
     */
    public static void postChannelData(Intent intent) {
        try {
            if ("com.android.vending.INSTALL_REFERRER"
                    .equals(intent.getAction())) {
                if (intent.hasExtra("referrer")) {

                    final String referrer = URLDecoder.decode(intent.getStringExtra("referrer"), "UTF-8");

                    ContentManager.getManager(CommonSDK.mContext).put("key_referrer", referrer);
                    //装好后先进行本地解析
                    packageLocalData(referrer);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AnalyticsManager.sendChannelData(referrer, 0);
                        }
                    }).start();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Retries (errorIndex > 0) skip the in-flight check because the flag they would see belongs to
     * their own earlier attempt.
     */
    private static void sendChannelData(final String referrer, final int errorIndex) {
        final boolean isPosting = ContentManager.getManager(CommonSDK.mContext).getBoolean("key_is_posting_channel", false);
        if (errorIndex > 0 || !isPosting) {
            ContentManager.getManager(CommonSDK.mContext).put("key_is_posting_channel", true);
            String url = "http://analysis.adserver.example/app_api.php";
            ChannelPostRequest postRequest = new ChannelPostRequest(CommonSDK.mContext, referrer, Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        JSONObject js = new JSONObject(s);
                        long timestamp = js.getLong("timestamp");
                        //更新已使用的天偏移值
                        LogModelUtil.putLogEventOffset(timestamp);

                        if(timestamp>0){
                            if(AnalyticsManager.getFirstServerTime() == 0){
                                AnalyticsManager.setFirstServerTime(timestamp*1000L);
                            }
                            AnalyticsManager.setLastServerTime(timestamp*1000L);
                        }
                        int code = js.getInt("code");
                        if (code == 0) {
                            ChannelData channelData = packageData(js);
                            String save_Ch = getCh();
                            String save_sub_ch = getSubCh();

                            // Since && binds tighter than ||, the update happens when either the
                            // non-null channel or the non-null sub channel differs from the stored
                            // one. Both are then set together, and the setters ignore empty or
                            // "empty" values.
                            if (channelData.getChannel() != null && !channelData.getChannel().equals(save_Ch) || channelData.getSubCh() != null &&  !channelData.getSubCh().equals(save_sub_ch)) {
                                AnalyticsManager.setCh(channelData.getChannel());
                                AnalyticsManager.setSubCh(channelData.getSubCh());

                                CommonSDK.updateOtherSDK();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Clears the flag after every response that reaches this listener, whether
                        // it was parsed or not.
                        ContentManager.getManager(CommonSDK.mContext).put("key_is_posting_channel", false);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Attempts 0, 1 and 2 each retry 5000 ms after failing. When attempt 3 fails,
                    // the flag is cleared and the retries stop, which gives four tries in all.
                    if (errorIndex < 3) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AnalyticsManager.sendChannelData(referrer, errorIndex + 1);
                            }
                        }, 5000);
                    } else {
                        ContentManager.getManager(CommonSDK.mContext).put("key_is_posting_channel", false);
                    }
                }
            });
            getQueue().add(postRequest);
        }
    }


    /**
     * Throws JSONException when msg, ch or sub_ch is missing, and the response listener's catch
     * handles it.
     */
    private static ChannelData packageData(JSONObject js) throws JSONException {
        JSONObject msg = js.getJSONObject("msg");

        String ch = msg.getString("ch");
        String subCh = msg.getString("sub_ch");
        ChannelData channelData = new ChannelData();
        channelData.setChannel(ch);
        channelData.setSubCh(subCh);
        return channelData;
    }

    /**
     * Tries the rules in order: an explicit channel key, then any campaign-style keys (channel
     * lion_adw), then utm_source with utm_medium, and otherwise other_ads. For example,
     * utm_source=google-play&utm_medium=organic gives gp_new with an empty sub channel, which
     * setSubCh ignores, so the earlier sub channel stays.
     */
    protected static void packageLocalData(String referrer) {
        Map<String, String> hashMap = convertToMap(referrer);
        String channel = "other_ads";
        String subChannel = "";

        if (hashMap.containsKey("channel")) {
            channel = hashMap.get("channel");
            if (hashMap.containsKey("sub_ch")) {
                subChannel = hashMap.get("sub_ch");
            }
        } else if (hashMap.containsKey("campaignid") || hashMap.containsKey("loc_physical_ms") || hashMap.containsKey("network")
                || hashMap.containsKey("conv") || hashMap.containsKey("pcampaignid")) {
            channel = "lion_adw";
            if (hashMap.containsKey("campaignid")) {
                subChannel = hashMap.get("campaignid");
            } else if (hashMap.containsKey("pcampaignid")) {
                subChannel = hashMap.get("pcampaignid");
            } else {
                subChannel = "unknown";
            }
        } else if (hashMap.containsKey("utm_source") && hashMap.containsKey("utm_medium")) {
            if(hashMap.get("utm_source").equalsIgnoreCase("google-play") && hashMap.get("utm_medium").equalsIgnoreCase("organic")){
                channel = "gp_new";
                subChannel = "";
            } else {
                channel = "facebook";
                subChannel = hashMap.get("utm_medium");
            }
        }
        // Spaces become underscores, so sub_ch=x y is stored as x_y.
        String _subChannel = subChannel.replaceAll(" ","_");

        setCh(channel);
        setSubCh(_subChannel);
        // Runs even when the values did not change.
        CommonSDK.updateOtherSDK();
    }


    /**
     * Splits on & and then on =, keeping only pieces that give exactly two parts. "a=b=c" is
     * dropped, "a=" is dropped because split removes the trailing empty string, and a later
     * duplicate key overwrites an earlier one.
     */
    private static Map<String, String> convertToMap(String data) {
        Map<String, String> hashMap = new HashMap<>();
        String[] items = data.split("&");
        for (String str : items) {
            String[] strs = str.split("=");
            if (strs.length == 2) {
                hashMap.put(strs[0], strs[1]);
            }
        }
        return hashMap;
    }


    /**
     * Empty values and any case of "empty" are ignored, so a stored channel is never cleared
     * through this method.
     */
    protected static void setCh(String CH) {
        if (!TextUtils.isEmpty(CH) && !"empty".equalsIgnoreCase(CH)) {
            ContentManager.getManager(CommonSDK.mContext).put("key_channel", CH);
            Ch = CH;
        }
    }

    /**
     * When nothing is cached, the value comes from DeviceUtils.getChannel rather than from the
     * stored key_channel.
     */
    public static String getCh() {
        if (TextUtils.isEmpty(Ch) || "empty".equals(Ch))
            Ch = DeviceUtils.getChannel(CommonSDK.mContext);
        return Ch;
    }

    protected static void setSubCh(String SUB_CH) {
        if (!TextUtils.isEmpty(SUB_CH) && !"empty".equalsIgnoreCase(SUB_CH)) {
            ContentManager.getManager(CommonSDK.mContext).put("key_sub_channel", SUB_CH);
            Sub_ch = SUB_CH;
        }
    }

    /**
     * With nothing stored this returns "empty" and reads storage again on the next call.
     */
    public static String getSubCh() {
        if (TextUtils.isEmpty(Sub_ch) || "empty".equals(Sub_ch))
            Sub_ch = ContentManager.getManager(CommonSDK.mContext).getString("key_sub_channel", "empty");
        return Sub_ch;
    }

    /**
     * Non-positive times are ignored. The getter treats 0 as unset and rereads storage until it
     * finds a non-zero value.
     */
    protected static void setFirstLaunchTime(long time) {
        if (time > 0) {
            ContentManager.getManager(CommonSDK.mContext).put("key_firstLaunch_time", time);
            FirstLaunchTime = time;
        }
    }

    public static long getFirstLaunchTime() {
        if (FirstLaunchTime == 0)
            FirstLaunchTime = ContentManager.getManager(CommonSDK.mContext).getLong("key_firstLaunch_time", 0);
        return FirstLaunchTime;
    }

    protected static void setFirstServerTime(long time) {
        if (time > 0) {
            ContentManager.getManager(CommonSDK.mContext).put("key_first_server_time", time);
            FirstServerTime = time;
        }
    }

    public static long getFirstServerTime() {
        if (FirstServerTime == 0)
            FirstServerTime = ContentManager.getManager(CommonSDK.mContext).getLong("key_first_server_time", 0);
        return FirstServerTime;
    }

    /**
     * Only moves forward: with 1000 stored, passing 900 is ignored.
     */
    protected static void setLastServerTime(long time) {
        if (time > getLastServerTime()) {
            ContentManager.getManager(CommonSDK.mContext).put("key_last_server_time", time);
            LastServerTime = time;
        }
    }

    public static long getLastServerTime() {
        if (LastServerTime == 0)
            LastServerTime = ContentManager.getManager(CommonSDK.mContext).getLong("key_last_server_time", 0);
        return LastServerTime;
    }

    /**
     * Only positive versions are stored, so a failed version lookup that gives 0 leaves the value
     * unset for a later retry.
     */
    protected static void setFirstInstallVersion(int version) {
        if (version > 0) {
            ContentManager.getManager(CommonSDK.mContext).put("key_first_install_version", version);
            FirstInstallVersion = version;
        }
    }

    public static int getFirstInstallVersion() {
        if (FirstInstallVersion == 0)
            FirstInstallVersion = ContentManager.getManager(CommonSDK.mContext).getInt("key_first_install_version", 0);
        return FirstInstallVersion;
    }

    /**
     * Non-positive counts are ignored.
     */
    protected static void setLaunchNumber(long number) {
        if (number > 0) {
            ContentManager.getManager(CommonSDK.mContext).put("key_launch_number", number);
            LaunchNumber = number;
        }
    }

    public static long getLaunchNumber() {
        if (LaunchNumber == 0) {
            LaunchNumber = ContentManager.getManager(CommonSDK.mContext).getLong("key_launch_number", 0);
        }
        return LaunchNumber;
    }

    /**
     * Empty codes are ignored. No getter for this value is defined in this class.
     */
    protected static void setCountryCode(String code) {
        if (!TextUtils.isEmpty(code)) {
            ContentManager.getManager(CommonSDK.mContext).put("key_country_code", code);
            CountryCode = code;
        }
    }

    /**
     * Stores any value, including zero or a negative one, and updates the static copy.
     */
    public static void setOffset(long off){
        ContentManager.getManager(CommonSDK.mContext).put("key_offset", off);
        Offset = off;
    }

}
