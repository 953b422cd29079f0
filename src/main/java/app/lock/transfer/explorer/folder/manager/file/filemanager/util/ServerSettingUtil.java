/*
 * Parses the server parameter string into JSON on each call and reads settings out of it, falling
 * back to defaults for anything missing. A setting is read fresh each time, so a changed server
 * string takes effect on the next call.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.util;

import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.serversetting.BlockSetting;

import com.common.sdk.base.manager.ServerParamManager;

import org.json.JSONObject;

/**
 * Reads the app's settings out of the server config that ServerParamManager keeps. A setting the
 * config does not hold keeps its default.
 */
public class ServerSettingUtil {

    public static class SwipeSetting {
        public boolean isShowAd = true;
        public boolean isBlankClickCancelable = true;
        public boolean isDisplaySelf = false;
        public boolean isHideSelfInRecent = true;
        public long delayCloseTime = 0;
    }

    private static JSONObject getConfig() {
        try {
            // Any failure, such as a null or malformed string, gives an empty object, so every
            // setting takes its default.
            return new JSONObject(ServerParamManager.getInstance().getParamString());
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static SwipeSetting getSwipeSetting() {
        SwipeSetting setting = new SwipeSetting();
        JSONObject swipe = getConfig().optJSONObject("swipe_setting");
        if (swipe != null) {
            // Each key falls back to the field's own default. For example,
            // {"swipe_setting":{"is_show_ad":false}} turns off only isShowAd and leaves the other
            // four as declared.
            setting.isShowAd = swipe.optBoolean("is_show_ad", setting.isShowAd);
            setting.isBlankClickCancelable = swipe.optBoolean("blank_click_cancelable", setting.isBlankClickCancelable);
            setting.isDisplaySelf = swipe.optBoolean("display_self", setting.isDisplaySelf);
            setting.isHideSelfInRecent = swipe.optBoolean("hide_self_in_recent", setting.isHideSelfInRecent);
            setting.delayCloseTime = swipe.optLong("delay_close_time", setting.delayCloseTime);
        }
        return setting;
    }

    public static boolean isShowScreenLock() {
        return getConfig().optBoolean("is_show_screen_lock", true);
    }

    public static BlockSetting getNativeBlockSetting(String placement) {
        return getBlockSetting("native_block_setting", placement);
    }

    public static BlockSetting getBannerBlockSetting(String placement) {
        return getBlockSetting("banner_block_setting", placement);
    }

    private static BlockSetting getBlockSetting(String key, String placement) {
        BlockSetting setting = new BlockSetting();
        JSONObject settings = getConfig().optJSONObject(key);
        // The setting is looked up first by kind (native or banner), then by placement name.
        JSONObject block = settings != null ? settings.optJSONObject(placement) : null;
        if (block != null) {
            // Once the placement's object exists, a missing key gives false or 0, not the value
            // BlockSetting starts with. For example,
            // {"native_block_setting":{"home":{"is_open":true}}} gives is_open true and block_time
            // 0 for "home".
            setting.is_open = block.optBoolean("is_open", false);
            setting.block_time = block.optLong("block_time", 0);
        }
        return setting;
    }
}
