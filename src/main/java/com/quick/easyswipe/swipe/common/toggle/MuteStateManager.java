/*
 * Flips the ringer between normal and silent through AudioManager, and keeps no state of its own:
 * every call reads the current ringer mode. The singleton ignores the Context passed to
 * getInstance; each method uses its own argument.
 */
package com.quick.easyswipe.swipe.common.toggle;

import android.content.Context;
import android.media.AudioManager;

import com.quick.easyswipe.R;

/**
 * The mute tool: switches the ringer between normal and silent.
 */
public class MuteStateManager {
    private static MuteStateManager instance;

    public static synchronized MuteStateManager getInstance(Context context) {
        if (instance == null) {
            instance = new MuteStateManager();
        }
        return instance;
    }

    private AudioManager getAudioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public boolean isMute(Context context) {
        // Any mode other than normal, vibrate included, counts as muted, so toggling from vibrate
        // goes to normal.
        return getAudioManager(context).getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    public void toggle(Context context) {
        getAudioManager(context).setRingerMode(isMute(context) ? AudioManager.RINGER_MODE_NORMAL : AudioManager.RINGER_MODE_SILENT);
    }

    public String getTitleState(Context context) {
        // Picks a different title string while muted, so the tool's label follows the ringer
        // state.
        return context.getString(isMute(context) ? R.string.swipe_mute_off_title : R.string.swipe_mute_title);
    }
}
