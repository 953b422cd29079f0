package app.lock.transfer.explorer.folder.manager.file.filemanager.util;

import android.content.Context;

import com.common.sdk.base.manager.AdPriorityManager;

import java.util.List;

/**
 * The ad platforms of a placement in priority order, as the SDK's AdPriorityManager holds them.
 */
public class PriorityAdsManager {

    public static List<String> getPriorityList(Context context, String placement) {
        return AdPriorityManager.getInstance().getPriorityList(placement);
    }
}
