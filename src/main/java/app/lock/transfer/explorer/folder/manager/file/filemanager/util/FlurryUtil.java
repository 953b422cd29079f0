/*
 * Sends analytics events through FlurryAgent, each with a fixed event name and one string
 * parameter: the name of the screen shown, or the result of a permission prompt.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.util;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Flurry events: the screen shown and the answers to the permission requests.
 */
public class FlurryUtil {

    public static void flurryInterface(String name) {
        // Each call builds a new map that holds the single parameter sent with the event.
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        FlurryAgent.logEvent("interface", params);
    }

    public static void flurryPopupWindowPermission(String result) {
        Map<String, String> params = new HashMap<>();
        params.put("result", result);
        FlurryAgent.logEvent("popup_window_permission", params);
    }

    public static void flurryReadWritePermission(String result) {
        Map<String, String> params = new HashMap<>();
        params.put("result", result);
        FlurryAgent.logEvent("read_write_permission", params);
    }
}
