/*
 * Keeps an ordered list of ad source names for each placement, which callers read through
 * getPriorityList, and backs it with a JSON string cached in LocalDataManager. The singleton's
 * constructor reads the device and package identifiers and parses any cached data into
 * priorityMap. Each getPriorityList call first runs getAdPriorityData, which posts to the server
 * only when the cache is over four hours old, missing, or a special refresh is asked for. The
 * response is decrypted and parsed into a new map that replaces priorityMap whole, and it is
 * stored along with the fetch time. isRequesting allows one fetch at a time, and a special request
 * that arrives during a fetch is replayed five seconds after that fetch ends.
 */
package com.common.sdk.base.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.common.sdk.base.data.LocalDataManager;
import com.common.sdk.base.util.EncryptUtils;
import com.common.sdk.base.util.LogModelUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdPriorityManager {
    private String androidID = "";
    private String packgeName = "";
    private int appVersion;
    private Context mContext;
    private static AdPriorityManager instance = null;
    /**
     * Maps a placement name to its ordered source names, with "DEFAULT" as the fallback key. It is
     * volatile so that the whole-map swap in parseData is seen by reader threads.
     */
    private volatile Map<String,List<String>> priorityMap;
    /**
     * True from just before the worker thread starts until its finally block runs.
     */
    private AtomicBoolean isRequesting = new AtomicBoolean(false);
    private long lastRefresh;
    /**
     * Remembers that a special refresh was asked for while a fetch was running, so
     * reloadDataMethod can replay it.
     */
    private AtomicBoolean mReloadDataImmediately = new AtomicBoolean(false);
    /**
     * A Handler built with no Looper argument binds to the Looper of the thread on which this
     * class is first initialised, so the delayed replay runs there.
     */
    private static final Handler mHandler = new Handler();
    /**
     * Keys are compared against placement + "_" + client ID in getPriorityList. The integer values
     * are not read in this class.
     */
    private static final Map<String,Integer> FORCE_REFRESH_PLACEMENT_SET = new HashMap<String,Integer>(){{
        put("CHARGING_BOTTOM_1", 1);
        put("CHARGING_NOTIFICATION_1", 1);
        put("QUICK_CHARGING_4", 4);
        put("QUICK_CHARGING_NOTIFICATION_4", 4);
        put("DAILY_REPORT_DETAIL_9", 9);
        put("QUICK_CHARGING_19", 19);
        put("CHARGING_NOTIFICATION_MANAGER_19", 19);
    }};

    /**
     * Needs CommonSDK.mContext to be set before the first getInstance call. If either package
     * lookup throws, appVersion stays 0 and LocalDataManager.setContext is not reached.
     */
    private AdPriorityManager() {
        this.mContext = CommonSDK.mContext;
        try {
            PackageManager pm = mContext.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            appVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
            LocalDataManager.setContext(mContext);
        } catch (Exception e) {
        }
        packgeName = mContext.getPackageName();
        androidID = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Starts empty, so lookups return null (or "none") until cached or fetched data has been
        // parsed.
        priorityMap = new ConcurrentHashMap<>();
        String localPriorityData = LocalDataManager.getString("Priority_Data","");
        if (!TextUtils.isEmpty(localPriorityData)) {
            parseData(localPriorityData);
        }

    }

    /**
     * Double-checked creation, so only the first caller pays for the constructor's package lookups
     * and cache parse.
     */
    public static AdPriorityManager getInstance() {
        if (instance == null) {
            synchronized (AdPriorityManager.class) {
                if (instance == null) {
                    instance = new AdPriorityManager();
                }
            }
        }
        return instance;
    }

    protected void getAdPriorityData() {
        getAdPriorityData(false);
    }
    /**
     * isSpecial skips the age check, and if a fetch is already running it schedules a replay
     * instead of being dropped.
     */
    protected void getAdPriorityData(boolean isSpecial) {

        if (mContext == null) {
            return;
        }

        long now = new Date().getTime();
        try {
            // The empty then-branch falls through to the fetch and the else returns. For example,
            // with the last fetch three hours ago and a non-empty cache, the call returns unless
            // isSpecial is set. If reading storage throws, the catch also falls through to the
            // fetch.
            lastRefresh = LocalDataManager.getLong("Priority_Data_Time",0);
            // Skip the request while cached data is younger than four hours
            if(isSpecial || now - lastRefresh >= 14400000L || lastRefresh <= 0 || TextUtils.isEmpty(LocalDataManager.getString("Priority_Data",""))){

            } else {
                return;
            }
        } catch (Exception e) {
        }

        if(isRequesting.get()){
            if(isSpecial) {
                mReloadDataImmediately.set(true);
            }
            return;
        }
        // Set before the thread starts, so calls made in the meantime see a fetch in flight.
        isRequesting.set(true);
        final String url = "http://ad.adserver.example/app_return.php";
        // Runs on its own thread because Android rejects network I/O on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL mURL = new URL(url);
                    conn = (HttpURLConnection) mURL.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setUseCaches(false);
                    conn.setReadTimeout(5000);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded" + ";charset=" + "UTF-8");
                    conn.connect();

                    // Request fields come from this manager's cached identifiers and from
                    // AnalyticsManager's stored attribution values.
                    JSONObject object = new JSONObject();
                    object.put("action", "native_ads_priority");
                    object.put("android_id", androidID);
                    object.put("pkg_name", packgeName);
                    object.put("client_id", AnalyticsManager.getClientID());
                    object.put("api_level", Build.VERSION.SDK_INT);
                    object.put("ver", appVersion);
                    object.put("first_launch", AnalyticsManager.getFirstLaunchTime());
                    object.put("ch", AnalyticsManager.getCh());
                    object.put("sub_ch", AnalyticsManager.getSubCh());
                    object.put("first_time",AnalyticsManager.getFirstServerTime());

                    String jsonString = object.toString();
                    // The body takes the form data=<URL-encoded JSON>&sig=<MD5 of the salt string
                    // plus the raw, unencoded JSON>, so the signature covers the JSON text before
                    // encoding.
                    jsonString = "data=" + URLEncoder.encode(jsonString, "UTF-8");

                    jsonString = jsonString + "&sig=" + EncryptUtils.MD5Encode("SIGN_SALT_PLACEHOLDER" + object.toString());

                    String postData = jsonString;
                    OutputStream outputStream = conn.getOutputStream();
                    outputStream.write(postData.getBytes());
                    outputStream.flush();
                    outputStream.close();

                    int responseCode = conn.getResponseCode();
                    // Any non-200 status leaves both the cache and its time untouched, so the next
                    // call tries again.
                    if (responseCode == 200) {
                        InputStream content = conn.getInputStream();
                        // Reads the stream until EOF in 1 KB chunks and decodes the collected
                        // bytes as UTF-8.
                        byte[] buffer = new byte[1024];
                        int len = content.read(buffer, 0, buffer.length);
                        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                        while (len != -1) {
                            outStream.write(buffer, 0, len);
                            len = content.read(buffer, 0, buffer.length);
                        }
                        String json = new String(outStream.toByteArray(), "UTF-8");
                        outStream.close();
                        JSONObject resObj = new JSONObject(json);
                        // The server timestamp is in seconds and is converted to milliseconds for
                        // the last-server-time record. Zero or a missing value skips that update.
                        long timestamp = resObj.optLong("timestamp", 0);
                        LogModelUtil.putLogEventOffset(timestamp);
                        if (timestamp > 0) {
                            AnalyticsManager.setLastServerTime(timestamp * 1000L);
                        }
                        if (resObj.optInt("code", -1) == 0) {
                            String encryptedData = resObj.optString("data", "");
                            String data = encryptedData;
                            // If decryption throws, the raw string from the response is parsed as
                            // it is.
                            try {
                                data = EncryptUtils.decrypt(encryptedData);
                            } catch (Exception e) {
                            }
                            if (mContext != null) {
                                // The map is re-parsed and re-saved only when the data has
                                // changed. The fetch time is refreshed in either case, which
                                // restarts the four-hour window, and the flag set next lifts the
                                // "none" answer in getPriorityList.
                                if(!LocalDataManager.getString("Priority_Data","").equals(data)){
                                    parseData(data);
                                    LocalDataManager.setString("Priority_Data",data);
                                }
                                LocalDataManager.setLong("Priority_Data_Time",new Date().getTime());
                                LocalDataManager.setBoolean("has_adjust_special_placement",true);
                            }
                        }
                    }
                } catch (Exception e) {
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                    // The finally block runs after success, failure or an exception, so the flag
                    // is always cleared and any pending special replay is checked.
                    isRequesting.set(false);
                    reloadDataMethod();
                }
            }
        }).start();
    }

    /**
     * Called on the worker thread. It clears the pending flag and posts, on the shared Handler, a
     * special fetch that runs 5000 ms later and bypasses the age check.
     */
    private void reloadDataMethod() {
        if(mReloadDataImmediately.get()) {
            mReloadDataImmediately.set(false);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getAdPriorityData(true);
                }
            }, 5000);
        }
    }


    /**
     * Builds a fresh map and assigns it only at the end, so malformed JSON or a non-array value
     * leaves the previous map in place. Empty entries are dropped: {"A":["x","","y"]} gives A →
     * [x, y].
     */
    private void parseData(String dataJson) {
        if(TextUtils.isEmpty(dataJson)) {
            return;
        }
        try {
            JSONObject root = new JSONObject(dataJson);
            Iterator<String> iterator = root.keys();

            Map<String,List<String>> newMap = new ConcurrentHashMap<>();

            while (iterator.hasNext()) {
                String key = iterator.next();
                JSONArray priorities = root.getJSONArray(key);
                List<String> list = new CopyOnWriteArrayList<>();
                for (int i = 0; i < priorities.length(); i++) {
                    String priority = priorities.getString(i);
                    if(!TextUtils.isEmpty(priority)) {
                        list.add(priority);
                    }
                }

                newMap.put(key,list);
            }
            priorityMap = newMap;

        } catch (Exception e) {
        }
    }

    public List<String> getPriorityList(String placement) {
        return getPriorityList(placement,true);
    }

    /**
     * Each call triggers getAdPriorityData, which returns at once while the cache is fresh. Until
     * a fetch has succeeded, a placement whose suffixed key is in the set gets a fixed-size
     * ["none"].
     */
    public List<String> getPriorityList(String placement,boolean withDefault) {
        getAdPriorityData();
        String placementKey = placement + "_" + AnalyticsManager.getClientID();
        List<String> defaultNoneList;
        if(!LocalDataManager.getBoolean("has_adjust_special_placement",false) && FORCE_REFRESH_PLACEMENT_SET.containsKey(placementKey)){
            defaultNoneList = Arrays.asList("none");
            return defaultNoneList;
        }
        // Returns the map's own list. The result can be null when the placement and "DEFAULT" are
        // both absent, or when withDefault is false.
        List<String> list = priorityMap.get(placement);
        if(list == null && withDefault) {
            list= priorityMap.get("DEFAULT");
        }
        return list;
    }
}
