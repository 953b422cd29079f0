package app.lock.transfer.explorer.folder.manager.file.filemanager.util;

import android.content.Context;

/**
 * Battery estimates for the charging screen. Times are in milliseconds.
 */
public class BatteryUtil {

    /** mAh, when the device does not tell its battery capacity */
    private static final double DEFAULT_CAPACITY = 3000;
    /** mA an idle phone draws on average */
    private static final int AVERAGE_DRAIN = 250;

    private static final long AC_TIME_FOR_ONE_PERCENT = 60 * 1000;
    private static final long USB_TIME_FOR_ONE_PERCENT = 3 * 60 * 1000;

    /**
     * The battery's capacity in mAh, from the system power profile.
     */
    public static double getBatteryCapacity(Context context) {
        try {
            Class<?> powerProfileClass = Class.forName("com.android.internal.os.PowerProfile");
            Object powerProfile = powerProfileClass.getConstructor(Context.class).newInstance(context);
            double capacity = (Double) powerProfileClass.getMethod("getBatteryCapacity").invoke(powerProfile);
            if (capacity > 0) {
                return capacity;
            }
        } catch (Throwable e) {
        }
        return DEFAULT_CAPACITY;
    }

    /**
     * @param ac true on a wall charger, false on USB or wireless
     */
    public static long getChargingTimeForOnePercent(boolean ac) {
        return ac ? AC_TIME_FOR_ONE_PERCENT : USB_TIME_FOR_ONE_PERCENT;
    }

    public static long getDisChargingTimeForOnePercent(Context context) {
        // capacity / 100 mAh per percent, drawn at AVERAGE_DRAIN mA
        return (long) (getBatteryCapacity(context) * 60 * 60 * 1000 / 100 / AVERAGE_DRAIN);
    }
}
