/*
 * Serializes log models into JSON array text, and records in AnalyticsManager the offset between
 * the device clock and a given send time. Both helpers are static and keep no state of their own.
 */
package com.common.sdk.base.util;

import com.common.sdk.base.manager.AnalyticsManager;
import com.common.sdk.base.model.LogModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogModelUtil {
    public static String LogModelListToJson(ArrayList<LogModel> list){
        JSONArray jsonArray = new JSONArray();
        // An exception stops the loop silently and returns the array built so far, so a null or
        // empty list gives "[]".
        try{
            for (LogModel logModel :
                    list) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("event_name",logModel.getName());
                jsonObject.put("time",logModel.getSendTime());
                jsonObject.put("duration",logModel.getTimingTime());
                jsonObject.put("param",logModel.getData());
                jsonArray.put(jsonObject);
            }
        }catch (Exception e){
        }
        return jsonArray.toString();
    }

    /**
     * The argument is compared against the current time in seconds. Example: now 1000 and an
     * argument of 990 store an offset of 10.
     */
    public static void putLogEventOffset(long sendTimeToGoogle){
        long nowTime = System.currentTimeMillis() / 1000;
        AnalyticsManager.setOffset(nowTime - sendTimeToGoogle);
    }
}
