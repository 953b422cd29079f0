package com.common.sdk.base.util;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Compares times by calendar day in the fixed GMT+8 zone, regardless of the device's own time
 * zone.
 */
public class TimeUtil {


    /**
     * 获得当前是一年中的第几天
     * @return 一年中的第几天
     */
    public static int getTodayDayInYear(){
        Calendar gc = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        gc.setTimeInMillis(System.currentTimeMillis());
        return gc.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * True only when the millisecond time has the same year and day-of-year as now, both read in
     * GMT+8. Example: 23:30 and 00:30 the next day in GMT+8 count as different days.
     */
    public static boolean isSendToday(long time){
        Calendar gc = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        Calendar gcSend = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        gcSend.setTimeInMillis(time);
        int year = gc.get(Calendar.YEAR);
        int yearSend = gcSend.get(Calendar.YEAR);
        int day = gc.get(Calendar.DAY_OF_YEAR);
        int daySend = gcSend.get(Calendar.DAY_OF_YEAR);
        if(year == yearSend && daySend == day){
            return true;
        } else {
            return false;
        }
    }
}
